/*
 * Builds the login screen as a FrameLayout. It fills the account and password fields from the
 * local user table and per-user preferences, then starts login requests on a worker thread. Clicks
 * arrive through onClick. A login request reports back through this view's own OK/ERROR/HTTPERROR;
 * in multi-enterprise mode it first goes through EnterpriseAccountAction, which looks up the
 * account's enterprises. Result callbacks post their UI work onto mH, and setEnable(false) and
 * setEnable(true) wrap each request so the form cannot be submitted again while one is running.
 * The account-switch popup only opens once event 14 has reached handleEvent, because
 * handleInitData is the only place that loads the users list.
 */
package com.norsavik.android.sfreader.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.dialog.IDialogClickListener;
import com.norsavik.android.sfreader.dialog.IDialogCommonClickListener;
import com.norsavik.android.sfreader.dialog.LoginChooseEnterpriseDialog;
import com.norsavik.android.sfreader.dialog.NetworkDialog;
import com.norsavik.android.sfreader.dialog.ServiceTimeOutDialog;
import com.norsavik.android.sfreader.main.ZQBinder;
import com.norsavik.android.sfreader.main.ZQUtils;
import com.norsavik.android.sfreader.pool.ZQThreadDispatcher;
import com.norsavik.android.sfreader.utils.SESharedPerferencesUtil;
import com.norsavik.android.sfreader.utils.UIUtil;
import com.quavivex.android.sfreader.cache.DataCache;
import com.brarovan.httpsdk.bean.EnterpriseInfo;
import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.constant.ResultCode;
import com.brarovan.httpsdk.http.callback.ActionListener;
import com.brarovan.httpsdk.http.face.norsavik.QryEnterpriseListByAccountAction;
import com.brarovan.httpsdk.http.face.norsavik.UserLoginAction;
import com.brarovan.httpsdk.util.NetUtil;

import java.util.ArrayList;
import java.util.List;

import logic.action.AddViewPointAction;
import logic.bean.UserBean;
import logic.dao.external.User_Dao;
import logic.hzdracom.reader.data.SharedStatic;
import logic.util.AppConfig;
import logic.util.NetWorkUtil;
import logic.util.Utils;

/**
 * Serves as the click listener, the item listener for the account popup, and the callback for its
 * own login requests.
 */
public class ZQLoginContentView extends FrameLayout implements View.OnClickListener, ActionListener, AdapterView.OnItemClickListener {

	/** 上下文 */
	Context mContext;
	/** 输入用户账号 */
	private AutoCompleteTextView etUser;
	/** 输入用户密码 */
	private EditText etPassword;
	/** 注册 */
	private TextView tvRegister;
	/** 登录 */
	private TextView tvLogin;
	/**
	 * Checked state is written to the user row whenever it is toggled, and again after a
	 * successful login.
	 */
	private CheckBox cbRememberPwd;
	private TextView tvForgetPwd;
	/**
	 * Shown only when AppConfig.getEcardShow() is true, and disabled together with the rest of the
	 * form during a login.
	 */
	private RelativeLayout tvQyCardActivate;

	/** 动作监听器 */
	private ActionListener mActionListener;
	/** 输入法管理器 */
	InputMethodManager mInputMethodManager;
	/** 用户数据库 */
	private User_Dao userDao;

	/** 通过注册服务跳转标志 */
	private boolean isRegistered = false;
	/** 使用注册账号登录 */
	private Bundle mAccountAndPwd;
	/**
	 * Rebuilt on every tap of the switch-account icon; picking a row or deleting one dismisses it.
	 */
	private PopupWindow moreAccountPup;
	/**
	 * Replaced each time the popup is built; onItemClick reads the tapped user from it.
	 */
	private LoginChangeAccountAdapter mAdapter;
	/** 当前用户 */
	UserBean user;
	/** 所有用户 */
	ArrayList<UserBean> users;
	/**
	 * Visible only when a last-login user exists.
	 */
	ImageView ivChangeAccount;
	/** 切换用户栏 */
	RelativeLayout rlUser;

	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * creates the view. Callbacks post UI work onto it, and dialogs that receive it send the
	 * message codes handled below.
	 */
	Handler mH = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
			// Codes 0 and 4210 both dispatch pop event 16, the same event a successful login
			// dispatches.
			case 4210:
				ZQBinder.dispatchPopEvent(mContext, 16, null, 0);
				break;
			// Starts a login with the current field text, passing the password untrimmed; results
			// come back to this view.
			case 4204:
				setEnable(false);
				// 调用登录接口
				ZQThreadDispatcher.dispatch(new UserLoginAction(mContext, "1", etUser.getText().toString(), etPassword.getText().toString(), mActionListener));
				break;
			case 4205:
				setEnable(true);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Private, so newZQLoginContentView is the only way to create the view. The layout is built
	 * first, then the listener is pointed back at this instance.
	 */
	private ZQLoginContentView(Context context) {
		super(context);
		mContext = context;
		buildLayoutTree(context);

		// Requests started from mH and from EnterpriseAccountAction use mActionListener, so their
		// results reach this view's OK/ERROR/HTTPERROR.
		mActionListener = this;
	}

	public static ZQLoginContentView newZQLoginContentView(Context context) {
		ZQLoginContentView loginContent = new ZQLoginContentView(context);
		return loginContent;
	}

	/**
	 * Creates the DAO, inflates the layout at full size, wires the click listeners, and applies
	 * the config flags that hide or show the register and card rows.
	 */
	private void buildLayoutTree(Context context) {

		userDao = new User_Dao(context);
		mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

		View inflate = View.inflate(context, R.layout.zq_login_layout, null);
		addView(inflate, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		etUser = (AutoCompleteTextView) findViewById(R.id.user_accout_autotv);
		etPassword = (EditText) findViewById(R.id.user_password_et);
		tvRegister = (TextView) findViewById(R.id.register_tv);
		tvLogin = (TextView) findViewById(R.id.login_tv);
		cbRememberPwd = (CheckBox) findViewById(R.id.remember_pwd_cb);
		tvForgetPwd = (TextView) findViewById(R.id.forget_pwd_tv);
		ivChangeAccount = (ImageView) findViewById(R.id.change_user_account_iv);
		rlUser = (RelativeLayout) findViewById(R.id.login_user_rl);
		tvQyCardActivate = (RelativeLayout) findViewById(R.id.qycard_activate_rl);

		cbRememberPwd.setOnClickListener(this);
		tvForgetPwd.setOnClickListener(this);
		tvRegister.setOnClickListener(this);
		tvLogin.setOnClickListener(this);
		ivChangeAccount.setOnClickListener(this);

		tvQyCardActivate.setOnClickListener(this);

		if (AppConfig.getRegistShow()) {
			tvRegister.setVisibility(View.VISIBLE);
		} else {
			tvRegister.setVisibility(View.GONE);
		}
		if (AppConfig.getEcardShow()) {
			tvQyCardActivate.setVisibility(View.VISIBLE);
		} else {
			tvQyCardActivate.setVisibility(View.GONE);
		}
		// Loaded here so the checkbox listener below has a user row to update even before
		// handleInitData runs.
		user = userDao.getLastLoginUserBean();

		etUser.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable e) {
				// 清空账号时同时清空密码
				if (e.toString().length() == 0) {
					etPassword.setText("");

				}

			}
		});
		// Each toggle writes a preference keyed by the current ActionConstant.user_id and sets the
		// keep-password flag on the last-login user row. When no user is stored, only the
		// preference is written.
		cbRememberPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					SESharedPerferencesUtil.getInstance(context, ActionConstant.user_id).setIsRememberPwd(false);
					// 修改该用户为记住密码的状态
					if (user != null) {
						userDao.changeIskeekPwd(user.user_id, true);
					}
				} else {
					if (user != null) {

						userDao.changeIskeekPwd(user.user_id, false);
					}
					SESharedPerferencesUtil.getInstance(context, ActionConstant.user_id).setIsRememberPwd(true);
				}
			}
		});
	}

	/**
	 * Event 14 refills the form. Event 12289 only stores the "bundle_data" extra and sets
	 * isRegistered, so the registered account shows up on the next refill; a null intent is
	 * ignored.
	 */
	public void handleEvent(int nEvent, ZQBinder.BinderData oBinderData) {
		if (14 == nEvent) {
			handleInitData();
		} else if (12289 == nEvent) {

			Intent data = (Intent) oBinderData.getObject();
			if (null != data) {
				Bundle bdata = data.getBundleExtra("bundle_data");

				isRegistered = true;
				this.mAccountAndPwd = bdata;
			}
		}

	}

	/**
	 * Clears the login token, then fills the form in a fixed order: the last-login user, then the
	 * registration bundle, then a cleared password if hasModifyPwdFinish is set. For example, a
	 * kept-password user plus a registration bundle ends with the bundle's account and password.
	 * If hasModifyPwdFinish is also set, the password ends up empty.
	 */
	protected void handleInitData() {
		Context context = mContext;
		ActionConstant.login_token = "";
		if (SESharedPerferencesUtil.getInstance(context, ActionConstant.user_id).getIsRememberPwd()) {
			if (Utils.isEmpty(SESharedPerferencesUtil.getInstance(context, ActionConstant.user_id).getLoginAccount())) {
				etUser.setText(SESharedPerferencesUtil.getInstance(context, ActionConstant.user_id).getLoginAccount());
				etPassword.setText("");
				SESharedPerferencesUtil.getInstance(context, ActionConstant.user_id).setPhoneNumber("");
			}
		}
		user = userDao.getLastLoginUserBean();
		users = userDao.getAllUser();
		if (user != null) {
			ivChangeAccount.setVisibility(View.VISIBLE);
			// The display name comes from the per-user preference and falls back to the account
			// when it is empty; the adapter and onItemClick use the same rule.
			String name = SESharedPerferencesUtil.getInstance(context, user.user_id).getLoginName();
			if (name.isEmpty()) {
				name = user.account;
			}
			if (user.iskeeppwd) {
				cbRememberPwd.setChecked(true);
				etUser.setText(name);
				etPassword.setText(user.password);
			} else {
				cbRememberPwd.setChecked(false);
				etUser.setText(name);
				etPassword.setText("");
			}
		} else {
			ivChangeAccount.setVisibility(View.GONE);
			etUser.setText("");
			etPassword.setText("");
		}
		// isRegistered is used once; it is reset here so later refills fall back to the stored
		// user.
		if (isRegistered) {
			isRegistered = false;
			if (mAccountAndPwd != null) {
				etUser.setText(mAccountAndPwd.getString("zq_usercode"));
				etPassword.setText(mAccountAndPwd.getString("zq_password"));
			}
		}
		if (SharedStatic.hasModifyPwdFinish) {
			etPassword.setText("");
		}
	}

	@Override
	public void onClick(View v) {
		Context context = mContext;
		switch (v.getId()) {
		// Opens the popup only when handleInitData has loaded at least one user.
		case R.id.change_user_account_iv:
			if (users != null && users.size() > 0) {
				woinitPup(users);
			}

			break;

		case R.id.forget_pwd_tv:
			ZQBinder.dispatchPopEvent(context, 19, null, 0);
			break;
		case R.id.login_tv:
			// NetUtil.isNetworkConnected chooses between online and offline login. After the field
			// checks, NetWorkUtil.isNetAvailable still decides whether a request is sent.
			if (NetUtil.isNetworkConnected(context)) {
				String userCode = etUser.getText().toString();
				String pwd = etPassword.getText().toString();

				// These checks use the raw text, so a password of a single space passes here and
				// is then sent as an empty string after trim().
				if (userCode.equals("")) {
					UIUtil.showMessageText(context, "请输入账号");
					return;
				}
				if (pwd.equals("")) {
					UIUtil.showMessageText(context, "请输入密码");
					return;
				}
				if (NetWorkUtil.isNetAvailable(context)) {
					Utils.hideInputMethodManager(mInputMethodManager, etUser);
					Utils.hideInputMethodManager(mInputMethodManager, etPassword);
					// Disabled before sending. The error callbacks, the dialog cancel listeners
					// and handler code 4205 enable the form again.
					setEnable(false);
					// In multi-enterprise mode the account's enterprise list is fetched first, and
					// EnterpriseAccountAction continues the login from there.
					if (AppConfig.isMultiEnterprise()) {
						ZQThreadDispatcher.dispatch(new QryEnterpriseListByAccountAction(context, userCode,
								AppConfig.getKeyChannelType(), etPassword.getText().toString().trim(), "1", new EnterpriseAccountAction()));
						return;
					}
					ZQThreadDispatcher.dispatch(new UserLoginAction(context, "1", etUser.getText().toString(),
							etPassword.getText().toString().trim(), mActionListener));
				} else {
					UIUtil.showMessageText(context, "网络未连接，请检查网络设置！");
				}
			} else {
				// 本地登录
				user = userDao.getLastLoginUserBean();
				if (user != null) {
					ActionConstant.phone_number = user.account;
					ActionConstant.user_id = user.user_id;
					ActionConstant.login_token = user.loginToken;
					new NetworkDialog(context, context.getResources().getString(R.string.offline_read), mH).show();
				} else {
					new NetworkDialog(context).show();
				}
			}
			break;
		case R.id.register_tv:
			ZQBinder.dispatchPopEvent(context, 17, null, 0);
			break;
		case R.id.qycard_activate_rl:
			ZQBinder.dispatchPopEvent(context, 15, null, 0);
			break;
		}

	}

	/**
	 * Disables or enables every input along with the login button, and swaps the button label
	 * between the login text and the in-progress text.
	 */
	private void setEnable(boolean isEnable) {
		etUser.setEnabled(isEnable);
		etPassword.setEnabled(isEnable);
		tvForgetPwd.setEnabled(isEnable);
		tvLogin.setEnabled(isEnable);
		cbRememberPwd.setEnabled(isEnable);
		tvLogin.setText(isEnable ? "登录" : "正在登录...");
		tvQyCardActivate.setEnabled(isEnable);
	}

	/**
	 * Builds a new list popup as wide as the account field and anchors it just below that field.
	 * It is focusable and outside-touchable, with a background drawable set.
	 */
	private void woinitPup(ArrayList<UserBean> users) {
		final Context context = mContext;

		View pupView = View.inflate(context, R.layout.login_change_account_dialog, null);

		ListView list = (ListView) pupView.findViewById(R.id.login_change_account_listview);
		list.setOnItemClickListener(this);
		list.setFocusable(true);
		list.setFocusableInTouchMode(true);
		list.setDivider(new ColorDrawable(Color.GRAY));
		// A cache color hint of 0 stops the list drawing a solid color behind rows while
		// scrolling.
		list.setCacheColorHint(0);
		list.setDividerHeight(1);// 设置分割线的高度
		mAdapter = new LoginChangeAccountAdapter(context, users);
		list.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		moreAccountPup = new PopupWindow(pupView, etUser.getWidth(), LayoutParams.WRAP_CONTENT);
		moreAccountPup.setFocusable(true);
		moreAccountPup.setOutsideTouchable(true);
		moreAccountPup.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.login_change_account_bg));
		moreAccountPup.showAsDropDown(etUser, 0, 0);
	}

	/**
	 * Holds a reference to the users list; setParams swaps in a reloaded list after a delete.
	 */
	protected class LoginChangeAccountAdapter extends BaseAdapter {

		Context mContext;
		public ArrayList<UserBean> params;
		UserBean itemBean;

		public LoginChangeAccountAdapter(Context context, ArrayList<UserBean> params) {
			mContext = context;
			this.params = params;
		}

		public void setParams(ArrayList<UserBean> params) {
			this.params = params;
		}

		@Override
		public int getCount() {
			return params == null ? 0 : params.size();
		}

		@Override
		public UserBean getItem(int position) {
			// Returns null only when no list is set; otherwise the position must be within the
			// list.
			return params == null ? null : params.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses row views through a holder kept in the view tag. itemBean is overwritten on every
		 * call, so each delete button keeps its user id in its own tag instead of reading itemBean
		 * when clicked.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Context context = mContext;
			DeviceViewHolder mViewHolder;
			if (convertView == null) {
				mViewHolder = new DeviceViewHolder();

				convertView = View.inflate(context, R.layout.login_change_account_item, null);
				mViewHolder.name = (TextView) convertView.findViewById(R.id.login_change_account_tv);
				mViewHolder.delete = (ImageView) convertView.findViewById(R.id.login_change_account_delete_tv);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (DeviceViewHolder) convertView.getTag();
			}
			itemBean = getItem(position);
			String name = SESharedPerferencesUtil.getInstance(context, itemBean.user_id).getLoginName();
			if (name.isEmpty()) {
				name = itemBean.account;
			}
			mViewHolder.name.setText(name);
			// Read back at 426 as a Long, so each row deletes its own user no matter which row was
			// bound last.
			mViewHolder.delete.setTag(Long.valueOf(itemBean.user_id));
			mViewHolder.delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Deleting clears both fields, closes the popup, removes the user row, reloads
					// the users, and refreshes the adapter for the next time the popup opens.
					etUser.setText("");
					etPassword.setText("");
					moreAccountPup.dismiss();
					long beanid = (Long) v.getTag();
					userDao.delUser(beanid);
					users = userDao.getAllUser();
					if (users == null) {
						ivChangeAccount.setVisibility(View.GONE);
					}
					mAdapter.setParams(users);
					mAdapter.notifyDataSetChanged();

				}
			});
			return convertView;
		}

		class DeviceViewHolder {
			public TextView name;
			public ImageView delete;
		}
	}

	/**
	 * Fills the account with the display name and the stored password. If the tapped row is at
	 * position 0 and hasModifyPwdFinish is set, the password is then cleared.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		UserBean bean = mAdapter.getItem(position);
		if (bean != null) {
			moreAccountPup.dismiss();
			String name = SESharedPerferencesUtil.getInstance(mContext, bean.user_id).getLoginName();
			if (name.isEmpty()) {
				name = bean.account;
			}
			etUser.setText(name);
			etPassword.setText(bean.password);
			if (position == 0) {
				if (SharedStatic.hasModifyPwdFinish) {
					etPassword.setText("");
				}
			}
		}
	}

	@Override
	public void OK(Object obj) {
		if (((String) obj).equals("AuthenticateByOtherWayAction")) {
			final Context context = mContext;
			mH.post(new Runnable() {
				@Override
				public void run() {
					SESharedPerferencesUtil.getInstance(context, ActionConstant.user_id).setLoginAccount(etUser.getText().toString());
					SESharedPerferencesUtil.getInstance(context, ActionConstant.user_id).setUserID(ActionConstant.user_id);
					SESharedPerferencesUtil.getInstance(context, ActionConstant.user_id).setLoginName(ActionConstant.user_name);
					// Runs first so the keep-password and last-login updates that follow act on
					// the stored row for this id.
					userDao.addUser(ActionConstant.user_id, ActionConstant.phone_number, NetUtil.getImsi(context), ActionConstant.pwd,
							ActionConstant.login_token);
					DataCache.getInstance().setUserID(ActionConstant.user_id + "");
					DataCache.getInstance().setPhoneNumber(ActionConstant.phone_number + "");

					if (cbRememberPwd.isChecked()) {
						userDao.changeIskeekPwd(ActionConstant.user_id, true);
					} else {
						userDao.changeIskeekPwd(ActionConstant.user_id, false);
					}
					userDao.setLastLoginUser(ActionConstant.user_id);
					SESharedPerferencesUtil.getInstance(context, ActionConstant.user_id).setLastLoginEnterpriseId(AppConfig.getEnterpriseId());
					if (user != null) {
						// Fills in a stored password only when the earlier last-login user had
						// none and the new password is not empty.
						if (Utils.isEmpty(user.password) && !Utils.isEmpty(ActionConstant.pwd)) {
							userDao.modifyPassword(ActionConstant.user_id, ActionConstant.pwd);
						}
					}
					Utils.hideInputMethodManager(mInputMethodManager, etUser);
					// Dispatched only after the session has been saved, then the app is marked
					// online.
					ZQBinder.dispatchPopEvent(context, 16, null, 0);
					ZQUtils.setOnLineStatus(true);
				}
			});
		}

		if (SharedStatic.hasModifyPwdFinish) {
			SharedStatic.hasModifyPwdFinish = false;
		}

		if (NetWorkUtil.isNetAvailable(mContext)) {
			AddViewPointAction.start("userLogin");
		}
	}

	@Override
	public void HTTPERROR(int statusCode) {
		UIUtil.showMessageText(mContext, mH, "服务器异常或本地网络信号不佳, 请稍后再试!");
		mH.post(new Runnable() {
			@Override
			public void run() {
				setEnable(true);
			}
		});
	}

	@Override
	public void ERROR(final int resultCode, final String msg) {
		mH.post(new Runnable() {
			@Override
			public void run() {
				final Context context = mContext;
				if (resultCode == 1106 || resultCode == 1107) {
					// 服务到期
					if (!AppConfig.getEcardShow() && AppConfig.getRegistShow()) {
						UIUtil.showMessageText(context, mH, ResultCode.getLoginErrorText(resultCode));
					} else {
						ServiceTimeOutDialog dialog = new ServiceTimeOutDialog(context, new ServiceDialogClickListener());
						dialog.setContent("您的阅读权限已到期");
						dialog.show();
					}
				} else if (resultCode == 1006) {
					if (AppConfig.getRegistShow()) {

					}
					setEnable(true);
					UIUtil.showMessageText(context, mH, ResultCode.getLoginErrorText(resultCode));
				} else if (resultCode == 1101) {
					setEnable(true);
					UIUtil.showMessageText(context, mH, ResultCode.getLoginErrorText(resultCode));
				} else if (resultCode == 1102) {
					setEnable(true);
					UIUtil.showMessageText(context, mH, ResultCode.getLoginErrorText(resultCode));
				}
				setEnable(true);
			}
		});
	}

	/**
	 * Both buttons re-enable the form; ok also dispatches event 15, the same event the card row's
	 * click sends.
	 */
	private class ServiceDialogClickListener implements IDialogCommonClickListener {

		@Override
		public void cancel() {
			setEnable(true);
		}

		@Override
		public void ok() {
			setEnable(true);
			ZQBinder.dispatchPopEvent(mContext, 15, null, 0);
		}

	}

	/**
	 * Given to the enterprise chooser; cancel re-enables the form.
	 */
	private class DialogClick implements IDialogClickListener {
		@Override
		public void ok(EnterpriseInfo selectedInfo) {
			// The dialog's dismiss sends 4204, whose handler logs in; a login here too opened main twice.
			setEnable(false);
		}

		@Override
		public void cancel() {
			setEnable(true);

		}
	}

	/** 单位客户多企业登录回调 */
	protected class EnterpriseAccountAction implements ActionListener {

		@SuppressWarnings("unchecked")
		@Override
		public void OK(Object objResult) {
			final List<EnterpriseInfo> infos = (List<EnterpriseInfo>) objResult;
			final Context context = mContext;

			if (infos != null && infos.size() > 1) {

				mH.post(new Runnable() {
					@Override
					public void run() {
						LoginChooseEnterpriseDialog dialog = new LoginChooseEnterpriseDialog(mContext, new DialogClick(), mH);
						dialog.setEnterprises(infos);
						dialog.show();
					}
				});
			} else {
				if (infos != null && infos.size() == 1) {
					ActionConstant.enterprise_number = infos.get(0).getEnterpriseId();
				}
				// Started directly from this callback with the password untrimmed; the result goes
				// to this view's OK/ERROR.
				ZQThreadDispatcher.dispatch(new UserLoginAction(context, "1", etUser.getText().toString(),
						etPassword.getText().toString(), mActionListener));
			}

		}

		@Override
		public void ERROR(int errorCode, String msg) {
			// Takes the message text from getResultText, not from the login-specific
			// getLoginErrorText used in ERROR above.
			UIUtil.showMessageText(mContext, mH, ResultCode.getResultText(errorCode));
			mH.post(new Runnable() {
				@Override
				public void run() {
					setEnable(true);
				}
			});

		}

		@Override
		public void HTTPERROR(int statusCode) {

			UIUtil.showMessageText(mContext, mH, "服务器异常或本地网络信号不佳, 请稍后再试!");
			mH.post(new Runnable() {
				@Override
				public void run() {
					setEnable(true);
				}
			});
		}

	}
}
