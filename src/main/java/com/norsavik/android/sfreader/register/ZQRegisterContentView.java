/*
 * Runs a two-step phone registration screen inside a FrameLayout. In step one the user enters a
 * phone number, requests an SMS check code and submits it for validation. In step two the user
 * sets a password, registers, and is then logged in with the same account and password, with an
 * enterprise lookup first in multi-enterprise mode. Network actions go through ZQThreadDispatcher,
 * and their listeners post UI updates as runnables on the handler mH. The fields mAccount,
 * mPassword, registerStep and currEnterpriseInfo carry state from one step and callback to the
 * next.
 */
package com.norsavik.android.sfreader.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.dialog.IDialogClickListener;
import com.norsavik.android.sfreader.dialog.LoginChooseEnterpriseDialog;
import com.norsavik.android.sfreader.dialog.NetworkDialog;
import com.norsavik.android.sfreader.main.ZQBinder;
import com.norsavik.android.sfreader.main.ZQUtils;
import com.norsavik.android.sfreader.pool.ZQThreadDispatcher;
import com.norsavik.android.sfreader.utils.SESharedPerferencesUtil;
import com.brarovan.httpsdk.bean.EnterpriseInfo;
import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.constant.ResultCode;
import com.brarovan.httpsdk.http.callback.ActionListener;
import com.brarovan.httpsdk.http.face.norsavik.QryEnterpriseListByAccountAction;
import com.brarovan.httpsdk.http.face.norsavik.UserGetCheckCodeAction;
import com.brarovan.httpsdk.http.face.norsavik.UserLoginAction;
import com.brarovan.httpsdk.http.face.norsavik.UserRegisterAction;
import com.brarovan.httpsdk.http.face.norsavik.UserValidateCheckCodeAction;
import com.brarovan.httpsdk.util.NetUtil;
import com.brarovan.httpsdk.util.Util;

import java.util.List;

import logic.action.AddViewPointAction;
import logic.bean.UserBean;
import logic.dao.external.User_Dao;
import logic.util.AppConfig;
import logic.util.NetWorkUtil;
import logic.util.Utils;

public class ZQRegisterContentView extends FrameLayout{
	/**
	 * 重新获取验证码的倒计时秒数
	 */
	private static final int DEFAULT_MAX_PERIOD = 60;
	private EditText et_account;
	private EditText et_checkcode;
	private EditText et_password;
	private EditText et_confirmpwd;
	private TextView tv_getcheckcode;
	private TextView tv_errorhint;
	private LinearLayout ll_getcheckcode;
	private LinearLayout ll_sendedthecheckcode;
	private LinearLayout ll_setpassword;

	private LinearLayout ll_progress;

	/**
	 * Set by getCheckCode or submitCheckCode, then reused unchanged by the register and login
	 * requests and by gotoLoginView.
	 */
	private String mAccount;
	private String mCheckCode;
	/**
	 * Captured by setPassWord once validation passes, and sent again as the login password after
	 * registration succeeds.
	 */
	private String mPassword;
	private String mConfirmPassword;
	/**
	 * 1 shows the phone/check-code panel and 2 shows the password panel; the register button and
	 * swithcUI branch only on these two values.
	 */
	private int registerStep = 1;
	
	/**
	 * 控制发送按键点击的倒数运行次数
	 */
	private int currentRunTime;
	
	InputMethodManager mInputMethodManager;
	Context mContext;

	private User_Dao userDao;
	/**
	 * Last-logged-in user read once at construction; after a later login it decides whether the
	 * new password is copied into that record.
	 */
	private UserBean user;
	/**
	 * 当前选中/加载中的企业
	 */
	private EnterpriseInfo currEnterpriseInfo;
	
	/**
	 * Private; instances are created through newZQRegisterContentView.
	 */
	private ZQRegisterContentView(Context c){
		super(c);
		mContext = c;
		buildLayoutTree(c);
	}
	
	public static ZQRegisterContentView newZQRegisterContentView(Context c){
		ZQRegisterContentView rst = new ZQRegisterContentView(c);
		return rst;
	}
	
	/**
	 * The inflated layout is added as a child before any findViewById call, because those lookups
	 * search this view's children; reversing the order would return null views.
	 */
	private void buildLayoutTree(Context c){
		View v = View.inflate(c,R.layout.register_layout,null);
		this.addView(v,new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		registerStep = 1;
		// "input_method" is the value of Context.INPUT_METHOD_SERVICE.
		mInputMethodManager = ((InputMethodManager)c.getSystemService("input_method"));
		
		et_account = (EditText) findViewById(R.id.et_account);
		et_checkcode = (EditText) findViewById(R.id.et_checkcode);
		et_password = (EditText) findViewById(R.id.et_password);
		et_confirmpwd = (EditText) findViewById(R.id.et_confirmpwd);
		tv_getcheckcode = (TextView) findViewById(R.id.tv_getcheckcode);
		tv_errorhint = (TextView) findViewById(R.id.tv_errorhint);
		findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The same button submits the check code in step 1 and the password in step 2.
				if(registerStep == 1){
					submitCheckCode();
				}else if(registerStep == 2){
					setPassWord();
				}
			}});
		ll_getcheckcode = (LinearLayout) findViewById(R.id.ll_getcheckcode);
		ll_sendedthecheckcode = (LinearLayout) findViewById(R.id.ll_sendedthecheckcode);
		ll_setpassword = (LinearLayout) findViewById(R.id.ll_setpassword);
		ll_progress = (LinearLayout) findViewById(R.id.ll_progress);
		
		tv_getcheckcode.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				getCheckCode();
			}});
		userDao = new User_Dao(c);
		user = userDao.getLastLoginUserBean();
	}
	
	/**
	 * Only event 14 is handled; every other event number is ignored.
	 */
	public void handleEvent(int nEvent,ZQBinder.BinderData data){
		if(14 == nEvent){
			handleInitData(data);
		}
	}
	
	protected void handleInitData(ZQBinder.BinderData data) {
		Context c = this.mContext;
		// The binder payload must be an Intent; a null or empty "zq_usercode" extra becomes an
		// empty account field.
		Intent databud = (Intent)data.getObject();
		String account = databud.getStringExtra("zq_usercode");
		if(Utils.isEmpty(account)){
			account = "";
		}
		et_account.setText(account);
		et_account.requestFocus();
		
		// The cast requires the hosting context to be an AppCompatActivity.
		ZQUtils.buildToolBar((AppCompatActivity) c, "新用户注册");
	}
	
	protected void showLoading(){
		ll_progress.setVisibility(View.VISIBLE);
	}
	
	protected void closeLoading(){
		ll_progress.setVisibility(View.GONE);
	}
	
	/**
	 * Validates the number, then sends the code request and locks both the button and the account
	 * field so the number cannot change while the request is in flight. GetCheckCodeActionListener
	 * later starts the countdown or unlocks them again.
	 */
	private void getCheckCode() {
		Context c = this.mContext;
		mAccount = et_account.getText().toString().trim();
		if (Utils.isEmpty(mAccount)){
			Utils.showToast(c,"请输入手机号");
		}else if (!Utils.isMobile(mAccount)) {
			Utils.showToast(c,"请输入正确的手机号");
		}else if (!NetWorkUtil.isNetAvailable(this.mContext)){
			Utils.hideInputMethodManager(mInputMethodManager, et_account);
			new NetworkDialog(c).show();
			return;
		} else {
			ZQThreadDispatcher.dispatch(new UserGetCheckCodeAction(c,mAccount,new GetCheckCodeActionListener()));
			changeGetButtonGray();
		}
	}

	/**
	 * Shows the same greyed look as setGetCodeButton, but starts no countdown; restoreGetButton
	 * undoes it if the request fails.
	 */
	private void changeGetButtonGray(){
		showLoading();
		tv_getcheckcode.setClickable(false);
		et_account.setEnabled(false);
		tv_getcheckcode.setBackgroundResource(R.drawable.bg_regetcheckcode);
		tv_getcheckcode.setTextColor(0xffffffff);
	}
	
	private void restoreGetButton(){
		closeLoading();
		tv_getcheckcode.setClickable(true);
		et_account.setEnabled(true);
		tv_getcheckcode.setBackgroundResource(R.drawable.bg_getcheckcode);
		tv_getcheckcode.setTextColor(0xFF33B5E6);
	}
	
	/**
	 * 验证验证码
	 */
	private void submitCheckCode() {
		Context c = this.mContext;
		String tempAccount = et_account.getText().toString().trim();

		// Format checks run again only when no number was stored yet or the field now differs from
		// it; a number that already passed getCheckCode and was not edited skips straight to the
		// code check.
		if (Utils.isEmpty(mAccount)||!mAccount.equals(tempAccount)) {
			mAccount = tempAccount;
			if (Utils.isEmpty(mAccount)) {
				Utils.showToast(c, "请输入手机号");
				return;
			}
			if (!Utils.isMobile(mAccount)) {
				Utils.showToast(c, "请输入正确的手机号");
				return;
			}
		}
		
		mCheckCode = et_checkcode.getText().toString().trim();
		if (Utils.isEmpty(mCheckCode)) {
			Utils.showToast(c,"请输入验证码");
		} else if (!NetWorkUtil.isNetAvailable(this.mContext)) {
			Utils.showToast(c,"没有网络");
		} else {
			ZQThreadDispatcher.dispatch(new UserValidateCheckCodeAction(c, mAccount,
					mCheckCode, new ValidateCheckCodeActionListener()));
			showLoading();
		}
	}
	
	/**
	 * 注册专用，用于设置密码
	 */
	private void setPassWord() {
		// Checks run in order (empty, length, empty confirmation, mismatch, network), and the
		// first failure is shown both as a toast and in tv_errorhint. The length is measured after
		// trimming and is inclusive: 5 characters are rejected, while 6 and 16 are accepted.
		Context c = this.mContext;
		mPassword = et_password.getText().toString().trim();
		if (Utils.isEmpty(mPassword)){
			Utils.showToast(c,"密码不能为空");
			tv_errorhint.setText("密码不能为空");
		}else if (mPassword.length() < 6 || mPassword.length() > 16){
			Utils.showToast(c,"密码为6-16位哦");
			tv_errorhint.setText("密码为6-16位哦");
		}else if (Utils.isEmpty(mConfirmPassword = et_confirmpwd.getText().toString().trim())){
			Utils.showToast(c,"确认密码不能为空");
			tv_errorhint.setText("确认密码不能为空");
		}else if (!mPassword.equals(mConfirmPassword)){
			Utils.showToast(c,"两次输入的密码不一致");
			tv_errorhint.setText("两次输入的密码不一致");
		}else if (!NetWorkUtil.isNetAvailable(this.mContext))
			Utils.showToast(c,"没有网络");
		else {
			ZQThreadDispatcher.dispatch(new UserRegisterAction(c, mAccount,
					mPassword, new RegisterActionListener()));
			showLoading();
		}
	}
	
	/**
	 * Toggles between steps 1 and 2, swapping the visible panel, toolbar title and focused field;
	 * any other registerStep value changes nothing.
	 */
	private void swithcUI(){
		Context c = mContext;
		if(this.registerStep == 1){
			this.registerStep = 2;
			ZQUtils.buildToolBar((AppCompatActivity) c, "设置密码");
			ll_getcheckcode.setVisibility(View.GONE);
			ll_setpassword.setVisibility(View.VISIBLE);
			et_password.requestFocus();
			Utils.showInputMethodManager(this.mContext);
		}else if(this.registerStep == 2){
			this.registerStep = 1;
			ZQUtils.buildToolBar((AppCompatActivity) c, "新用户注册");
			ll_getcheckcode.setVisibility(View.VISIBLE);
			ll_setpassword.setVisibility(View.GONE);
			et_account.requestFocus();
			Utils.showInputMethodManager(this.mContext);
		}
	}
	
	/**
	 * Logs in with the credentials just registered. In multi-enterprise mode the enterprise list
	 * is fetched first and EnterpriseAccountAction continues the login; otherwise the login is
	 * dispatched directly.
	 */
	private void login() {
		// 判断是否多企业版
		if (AppConfig.isMultiEnterprise()) {
			ZQThreadDispatcher.dispatch(new QryEnterpriseListByAccountAction(

			this.mContext, mAccount, AppConfig.getKeyChannelType(), mPassword,

			"1",

			new EnterpriseAccountAction()));
		} else {
			ZQThreadDispatcher.dispatch(new UserLoginAction(
					this.mContext,
					"1",
					mAccount, mPassword, new UserLoginActionListener()));
		}
	}
	
	class RegisterActionListener implements ActionListener {

		@Override
		public void OK(Object result) {
			// The loading overlay is left visible here because the login that follows is still
			// running; the login listeners close it.
			mH.post(new Runnable() {
				@Override
				public void run() {
					Utils.hideInputMethodManager(mInputMethodManager, et_password);
					login();
					AddViewPointAction.start("userRegister");
				}
			});
		}
		@Override
		public void ERROR(final int resultCode, String msg) {
			mH.post(new Runnable() {
				@Override
				public void run() {
					closeLoading();
					if(resultCode == 1108){
						Utils.showToast(mContext,
								"此账号已存在，请退出并重新注册");
					}else{
						// Codes with no text in ResultCode fall back to a generic failure message.
						String hintStr = ResultCode.getResultText(resultCode);
						if(Utils.isEmpty(hintStr)){
							hintStr = "注册失败, 请重试";
						}
						Utils.showToast(mContext,hintStr);
					}
				}
			});
		}
		@Override
		public void HTTPERROR(int code) {
			mH.post(new Runnable() {
				@Override
				public void run() {
					closeLoading();
					Utils.showToast(mContext,"网络连接超时，请稍后再试!");
				}
			});
		}
	}
	
	class GetCheckCodeActionListener implements ActionListener {

		@Override
		public void OK(Object result) {
			// Success starts the 60-second countdown through setGetCodeButton and reveals the
			// code-sent panel.
			mH.post(new Runnable() {
				@Override
				public void run() {
					closeLoading();
					setGetCodeButton();
					ll_sendedthecheckcode.setVisibility(View.VISIBLE);
					et_checkcode.requestFocus();
				}
			});
		}

		@Override
		public void ERROR(final int resultCode, String msg) {
			mH.post(new Runnable() {
				@Override
				public void run() {
					Context c = mContext;
					// Any failure unlocks the button and the account field so the user can correct
					// the number or retry.
					restoreGetButton();
					if(resultCode == 1108){
						Utils.showToast(c,
								"该号码已注册，您可以用手机号直接登录");
						// Selecting all on focus lets the user overwrite the already-registered
						// number in one go.
						et_account.setSelectAllOnFocus(true);
						et_account.requestFocus();
					}else if (resultCode == 2104) {// 校验码请求过于频繁
						Utils.showToast(c,"校验码请求太频繁");
					}else if(resultCode == 1002){
						Utils.showToast(c,"请输入正确的手机号");
					}else{
						String hintStr = ResultCode.getResultText(resultCode);
						if(Utils.isEmpty(hintStr)){
							hintStr = "获取验证码失败";
						}
						Utils.showToast(c,hintStr);
					}
				}
			});
		}
		@Override
		public void HTTPERROR(int code) {
			mH.post(new Runnable() {
				@Override
				public void run() {
					Utils.showToast(mContext,"网络连接超时，请稍后再试!");
					restoreGetButton();
				}
			});
		}
	}
	
	/**
	 * 验证验证码监听类
	 *
	 */
	class ValidateCheckCodeActionListener implements ActionListener {
		@Override
		public void OK(Object result) {
			// A valid code moves the screen from step 1 to step 2.
			mH.post(new Runnable() {
				@Override
				public void run() {
					closeLoading();
					swithcUI();
				}
			});
		}

		@Override
		public void ERROR(final int resultCode, String msg) {
			mH.post(new Runnable() {
				@Override
				public void run() {
					closeLoading();
					// Recognised codes fall through to a shared toast and refocus the check-code
					// field with its text selected; unrecognised codes show their own toast and
					// return before the refocus.
					String hintInfo = "";// 提示语
					if (resultCode == 2102) {// 验证码已失效
						hintInfo = "验证码已失效，请重新获取";
					} else if (resultCode == 2103) {// 验证码错误
						hintInfo = "验证码错误";
					} else if (resultCode == 1002) {// 手机号不正确
						hintInfo = "请输入正确的手机号";
					} else if(resultCode == 9999){// 注册人数已满
						hintInfo = "注册人数已满";
					} else {
						String hintStr = ResultCode.getResultText(resultCode);
						if(Utils.isEmpty(hintStr)){
							hintStr = "检验验证码失败, 请重试";
						}
						Utils.showToast(mContext,hintStr);
						return;
					}
					Utils.showToast(mContext,hintInfo);
					et_checkcode.setSelectAllOnFocus(true);
					et_checkcode.requestFocus();
				}
			});
		}
		/**
		 * 对网络连接超时的时候提示
		 */
		@Override
		public void HTTPERROR(int code) {
			mH.post(new Runnable() {
				@Override
				public void run() {
					Utils.showToast(mContext,"网络连接超时，请稍后再试!");
					closeLoading();
				}
			});
		}
	}

	class UserLoginActionListener implements ActionListener {
		@Override
		public void OK(Object result) {
			// The result is expected to be a String; only "AuthenticateByOtherWayAction" triggers
			// the post-login work, and any other value is ignored.
			String oper = (String) result;
				
			if (oper.equals("AuthenticateByOtherWayAction")) {
				mH.post(new Runnable() {
					@Override
					public void run() {
						Context c = mContext;
						setAppInfo(currEnterpriseInfo);
						// The account, user id, credentials and token saved here are read from
						// ActionConstant static fields.
						SESharedPerferencesUtil.getInstance(c, ActionConstant.user_id).setLoginAccount(mAccount);
						SESharedPerferencesUtil.getInstance(c, ActionConstant.user_id).setUserID(ActionConstant.user_id);
						userDao.addUser(ActionConstant.user_id,ActionConstant.phone_number, NetUtil.getImsi(mContext),ActionConstant.pwd,ActionConstant.login_token);
						
						userDao.setLastLoginUser(ActionConstant.user_id);
						//设置上次登录的企业ID
						SESharedPerferencesUtil.getInstance(c, ActionConstant.user_id).setLastLoginEnterpriseId(AppConfig.getEnterpriseId());
						//上一个帐号密码为空时，把新登录的密码写进帐号数据
						if((user!=null)&&Utils.isEmpty(user.password)&&!Utils.isEmpty(ActionConstant.pwd)){
							userDao.modifyPassword(ActionConstant.user_id, ActionConstant.pwd);
						}

						closeLoading();

						ZQBinder.dispatchPopEvent(c, 18, null, 0L);
					}
				});
			}
		}

		@Override
		public void HTTPERROR(int resultCode) {
			mH.post(new Runnable() {
				@Override
				public void run() {
					closeLoading();
					Utils.showToast(mContext, "网络连接超时，请稍后再试!");
					gotoLoginView();
				}
			});
		}

		@Override
		public void ERROR(final int resultCode, final String msg) {
			mH.post(new Runnable() {
				@Override
				public void run() {
					if(resultCode == 1106
							|| resultCode == 1107){
						Utils.showToast(mContext,ResultCode.getLoginErrorText(resultCode));
					}else{
						Utils.showToast(mContext,"登录失败，跳转到登录页面重试");
					}
					closeLoading();
					gotoLoginView();
				}
			});
		}		
	}

	protected class EnterpriseAccountAction implements ActionListener {
		@Override
		public void OK(Object result) {
			// More than one enterprise opens a chooser on mH, and the choice continues in
			// DialogClick. Exactly one is recorded as current and stored in
			// ActionConstant.enterprise_number before logging in. A null or empty list logs in
			// without recording an enterprise.
			final List<EnterpriseInfo> infos = (List<EnterpriseInfo>) result;
			if ((infos != null) && (infos.size() > 1)) {
				mH.post(new Runnable() {
					@Override
					public void run() {
						LoginChooseEnterpriseDialog dialog = new LoginChooseEnterpriseDialog(mContext, new DialogClick(), mH);
						dialog.setEnterprises(infos);
						dialog.show();
					}
				});
			} else {
				if (infos != null && infos.size() == 1 ) {
					currEnterpriseInfo = infos.get(0);
					// 记录当前选中的企业
					ActionConstant.enterprise_number = infos.get(0).getEnterpriseId();
					
				}
				// This login is dispatched directly from the listener, not through mH.
				ZQThreadDispatcher.dispatch(new UserLoginAction(
						mContext,
						"1",
						mAccount, mPassword,
						new UserLoginActionListener()));
			}
		}

		@Override
		public void ERROR(final int resultCode, final String msg) {
			mH.post(new Runnable() {
				@Override
				public void run() {
					Utils.showToast(mContext,ResultCode.getResultText(resultCode));
					closeLoading();
					gotoLoginView();
				}
			});
		}
		@Override
		public void HTTPERROR(int code) {
			mH.post(new Runnable() {
				@Override
				public void run() {
					Utils.showToast(mContext,"网络连接超时，请稍后再试!");
					closeLoading();
					gotoLoginView();
				}
			});
		}
	}
	
	private class DialogClick implements IDialogClickListener {

		@Override
		public void ok(EnterpriseInfo info) {
			// Records the chosen enterprise so the login listener can pass it to setAppInfo;
			// cancel takes no action.
			currEnterpriseInfo = info;

			ZQThreadDispatcher.dispatch(new UserLoginAction(mContext,
					"1", mAccount, mPassword,
					new UserLoginActionListener()));
			
		}

		@Override
		public void cancel() {
		}
	}
	
	private void setAppInfo(EnterpriseInfo info) {
		// A null enterprise, or a null name or logo URL, skips the reads.
		if (info != null) {
			if (Util.isNotEmpty(info.getEnterpriseName())) {
				info.getEnterpriseName();
			}
			if (Util.isNotEmpty(info.getLogoUrl())) {
				info.getLogoUrl();
			}
		}
	}
	
	private void gotoLoginView(){
		Utils.showToast(this.mContext,"登录失败，跳转到登录页重试");
		Bundle bdata = new Bundle();
		// "zq_usercode" is the same key handleInitData reads to prefill the account field.
		bdata.putString("zq_usercode", mAccount);
		bdata.putString("zq_password", mPassword);
	}
	
	/**
	 * 运行一分钟的倒数 - 用来控制发送按键
	 *
	 */
	protected class TimeRunningThread extends Thread{

		@Override
		public void run() {
			// The counter is decremented by mH, not by this thread, so the loop ends only after
			// the handler has brought it to 0. With DEFAULT_MAX_PERIOD 60, the first tick shows
			// 60s and leaves 59.
			while(currentRunTime > 0){
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mH.sendEmptyMessage(1);
			}
			// Message 2 makes mH restore the button after the countdown ends.
			mH.sendEmptyMessage(2);
		}
	}
	
	/**
	 * Created on the thread that constructs the view, so its messages and posted runnables run
	 * there. Message 1 shows the remaining seconds and then decrements currentRunTime; message 2
	 * resets the button.
	 */
	protected Handler mH = new Handler(){
		@Override
		public void handleMessage(Message m) {
			int what = m.what;
			if(1 == what){
				tv_getcheckcode.setText("重新获取 "+(currentRunTime--)+"s");
			}else if(2 == what){
				resetGetCodeButton();
			}
		}
	};
	
	private void setGetCodeButton(){
		// The counter must be set before the thread starts; at 0 the loop would exit at once and
		// reset the button immediately.
		currentRunTime = DEFAULT_MAX_PERIOD;
		tv_getcheckcode.setClickable(false);
		new TimeRunningThread().start();
		et_account.setEnabled(false);
		tv_getcheckcode.setBackgroundResource(R.drawable.bg_regetcheckcode);
		tv_getcheckcode.setTextColor(0xffffffff);
	}
	
	/**
	 * Unlike restoreGetButton, this also sets the retry label and leaves the loading overlay
	 * untouched.
	 */
	private void resetGetCodeButton(){
		tv_getcheckcode.setClickable(true);
		tv_getcheckcode.setText("重新获取");
		et_account.setEnabled(true);
		tv_getcheckcode.setBackgroundResource(R.drawable.bg_getcheckcode);
		tv_getcheckcode.setTextColor(0xFF33B5E6);
	}
}
