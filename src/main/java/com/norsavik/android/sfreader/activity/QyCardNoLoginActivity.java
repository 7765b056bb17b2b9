/*
 * Lets a user who is not logged in activate a card: they enter a phone number, request a
 * verification code, then submit the code and the card number. Both requests go out as actions
 * through ZQThreadDispatcher, and their listeners post UI work back onto myHandler. After a code
 * is sent, the send time is saved to SharedPreferences. validateRegTime reads that time back to
 * run a 60-second countdown on the resend label, driven by runnables that re-post themselves and
 * are tracked in view tags. When the countdown ends, message 1234567 to myHandler swaps the resend
 * label back for the send label.
 */
package com.norsavik.android.sfreader.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsavik.android.sfreader.BaseBusinessActivity;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.dialog.NetworkDialog;
import com.norsavik.android.sfreader.dialog.QyCardActivateDialog;
import com.norsavik.android.sfreader.main.ZQUtils;
import com.norsavik.android.sfreader.pool.ZQThreadDispatcher;
import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.http.callback.ActionListener;
import com.brarovan.httpsdk.util.NetUtil;
import com.brarovan.httpsdk.util.Util;

import logic.action.ActivateEcardAction;
import logic.action.GetQyCradCodeAction;
import logic.beanenum.Qycard_Enum;
import logic.util.NetWorkUtil;
import logic.util.Utils;

public class QyCardNoLoginActivity extends BaseBusinessActivity implements
		View.OnClickListener {

	/**
	 * SharedPreferences file used by getLongValue and putLongValue; the code-send timestamp is
	 * kept here under RETRIEVE_TIME.
	 */
	public static final String NAME = "food_xml";
	private Context mContext;
	private ImageView ivAccountClear, ivCheckCodeClear, ivCardNumberClear;
	private TextView tvActivate, tvSendCode, tvSendCodeAgain,
			tvSendCodeSuccessed;

	private EditText etAccount, etCheckCode, etCardNumber;

	private WebView wvRegulation;
	/**
	 * Countdown length in seconds; validateRegTime also falls back to it when a caller passes zero
	 * or a negative length.
	 */
	private final static int VALIDATE_SEC = 60;// 默认60秒
	/**
	 * View-tag keys shared by all instances: tagDoing holds the queued countdown runnable, tagText
	 * the label's original text, and tagTime the elapsed milliseconds. They stay 0 until
	 * validateRegTime first resolves them, and tagDoing == 0 is what tells it resolution has not
	 * run yet.
	 */
	static int tagDoing = 0;
	static int tagText = 0;
	static int tagTime = 0;
	protected String RETRIEVE_TIME = "retrieve_key";
	/**
	 * Read from the "frompage" extra and left at 0 when no extras are passed; check() uses 0 to
	 * send the entered number as the id.
	 */
	private int fromType;
	private QyCardNoLoginActivity bActivity;

	/**
	 * Runs on the UI thread. Case 1234567 is sent by doEnable when the countdown finishes and
	 * restores the original send label; case 4206 hides the success hint and closes the screen.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4206:
				tvSendCodeSuccessed.setVisibility(View.GONE);
				finish();
				break;
			case 1234567:
				tvSendCodeAgain.setVisibility(View.GONE);
				tvSendCode.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qycard_activate_nologin);
		this.bActivity = this;
		this.mContext = this;
		Bundle countBundle = getIntent().getExtras();
		if (countBundle != null) {
			fromType = countBundle.getInt("frompage");
		}
		initView();
		setLinstener();
	}

	private void initView() {
		tvActivate = (TextView) findViewById(R.id.qycard_activate_nologin_card_btn);
		etAccount = (EditText) findViewById(R.id.qycard_activate_nologin_account_tv);
		etCheckCode = (EditText) findViewById(R.id.qycard_activate_nologin_code_et);
		etCardNumber = (EditText) findViewById(R.id.qycard_activate_nologin_card_number_et);
		tvSendCode = (TextView) findViewById(R.id.qycard_activate_nologin_send_code_tv);
		tvSendCodeAgain = (TextView) findViewById(R.id.qycard_activate_nologin_send_code_again_tv);
		tvSendCodeSuccessed = (TextView) findViewById(R.id.qycard_activate_nologin_send_code_successed_tv);
		tvActivate.setVisibility(View.VISIBLE);
		tvSendCode.setVisibility(View.VISIBLE);
		tvSendCodeAgain.setVisibility(View.GONE);
		tvSendCodeSuccessed.setVisibility(View.GONE);
		ivAccountClear = (ImageView) findViewById(R.id.qycard_activate_nologin_account_clear_iv);
		ivCheckCodeClear = (ImageView) findViewById(R.id.qycard_activate_nologin_code_clear_iv);
		ivCardNumberClear = (ImageView) findViewById(R.id.qycard_activate_nologin_card_number_clear_iv);
		wvRegulation = (WebView) findViewById(R.id.qycard_activate_nologin_regulation_wv);
		// The rules page is loaded through NetUtil.mapUrl. Links tapped inside it load into the
		// same view, and a load error hides the view entirely.
		wvRegulation.getSettings().setJavaScriptEnabled(true);
		wvRegulation
				.loadUrl(NetUtil.mapUrl("http://203.0.113.10/static/zqsw/file/zqswshenming/hints.html"));
		wvRegulation.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				wvRegulation.loadUrl(url);
				return true;
			};

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				view.setVisibility(View.GONE);
			}
		});
		ZQUtils.buildToolBar(this, getString(R.string.activate_text));
	}

	/**
	 * Each clear icon is driven two ways: typing shows it whenever its field is non-empty, and a
	 * focus change shows it only for the focused field when that field holds non-blank text.
	 */
	private void setLinstener() {
		tvActivate.setOnClickListener(this);
		tvSendCode.setOnClickListener(this);
		tvSendCodeAgain.setOnClickListener(this);
		ivAccountClear.setOnClickListener(this);
		ivCheckCodeClear.setOnClickListener(this);
		ivCardNumberClear.setOnClickListener(this);

		etAccount.addTextChangedListener(new TextChangedListener(
				ivAccountClear));
		etCheckCode.addTextChangedListener(new TextChangedListener(
				ivCheckCodeClear));
		etCardNumber.addTextChangedListener(new TextChangedListener(
				ivCardNumberClear));

		etAccount.setOnFocusChangeListener(new FocusChangeListener(etAccount,
				ivAccountClear));
		etCheckCode.setOnFocusChangeListener(new FocusChangeListener(
				etCheckCode, ivCheckCodeClear));
		etCardNumber.setOnFocusChangeListener(new FocusChangeListener(
				etCardNumber, ivCardNumberClear));
	}

	/**
	 * Exposes myHandler so that code holding the activity, doEnable included, can post to the UI
	 * thread.
	 */
	@Override
	public Handler getUIHandler() {
		return myHandler;
	}

	@Override
	public void onClick(View v) {

		// Only five ids are handled; tvSendCodeAgain also has this listener but falls into
		// default.
		switch (v.getId()) {
		case R.id.qycard_activate_nologin_account_clear_iv:
			etAccount.setText("");
			ivAccountClear.setVisibility(View.GONE);
			break;
		case R.id.qycard_activate_nologin_send_code_tv:
			clickGetcode();
			break;
		case R.id.qycard_activate_nologin_code_clear_iv:
			etCheckCode.setText("");
			ivCheckCodeClear.setVisibility(View.GONE);
			break;
		case R.id.qycard_activate_nologin_card_number_clear_iv:
			etCardNumber.setText("");
			ivCardNumberClear.setVisibility(View.GONE);
			break;
		case R.id.qycard_activate_nologin_card_btn:
			gotoActivate();
			break;

		default:
			break;
		}
	}

	/**
	 * Checks connectivity first, so no activation request is dispatched while offline; a
	 * NetworkDialog is shown instead.
	 */
	private void gotoActivate() {
		if (NetWorkUtil.isNetAvailable(this)) {
			check();
		} else {
			new NetworkDialog(this).show();
		}
	}

	/**
	 * Validates in order and stops at the first failure with a toast: phone present, phone
	 * well-formed, code present, card number present. Only the phone is trimmed; the code and the
	 * card number are sent as typed.
	 */
	private void check() {
		String account = etAccount.getText().toString().trim();
		String checkCode = etCheckCode.getText().toString();
		String cardNumber = etCardNumber.getText().toString();

		if (Utils.isEmpty(account)) {
			Utils.showToast(mContext, "请输入手机号");
		} else if (!Utils.isMobile(account)) {
			Utils.showToast(mContext, "请输入正确的手机号");
		} else if (Utils.isEmpty(checkCode)) {
			Utils.showToast(mContext, "请输入验证码");
		} else if (Utils.isEmpty(cardNumber)) {
			Utils.showToast(mContext, "请输入充值卡号");
		} else {
			String id;
			String phone;
			String phone_auth;
			// With fromType 0 the entered number is the id and phone_auth is "0". Otherwise the id
			// is ActionConstant.phone_number with phone_auth "1", and the entered number goes out
			// as phone only when it differs from that id; entering that same number sends phone as
			// "".
			if (fromType == 0) {
				id = account;
				phone = "";
				phone_auth = "0";
			} else {
				if (ActionConstant.phone_number.equals(account)) {
					id = ActionConstant.phone_number;
					phone = "";
					phone_auth = "1";
				} else {
					id = ActionConstant.phone_number;
					phone = account;
					phone_auth = "1";
				}
			}

			ZQThreadDispatcher.dispatch(new ActivateEcardAction(mContext, id,
					checkCode, cardNumber, Qycard_Enum.ACTIVATE.getValue(),
					phone_auth, phone, new MActionListener()));
		}
	}

	private void clickGetcode() {
		String mAccount = etAccount.getText().toString().trim();
		if (Utils.isEmpty(mAccount)) {
			Utils.ToastShow(bActivity, "请输入手机号");
		} else if (!Utils.isMobile(mAccount)) {
			Utils.ToastShow(bActivity, "请输入正确的手机号");
		} else {
			// Runs only after the same phone checks as check(); the result arrives in MyAction.
			ZQThreadDispatcher.dispatch(new GetQyCradCodeAction(mContext,
					mAccount, new MyAction()));
		}
	}

	/**
	 * Listener for the activation request. Each callback posts to myHandler so that dialogs and
	 * toasts run on the UI thread; OK treats its argument as the server message String and shows
	 * it in a QyCardActivateDialog.
	 */
	class MActionListener implements ActionListener {

		@Override
		public void OK(Object obj) {
			final String message = (String) obj;
			myHandler.post(new Runnable() {
				@Override
				public void run() {
					QyCardActivateDialog dialog = new QyCardActivateDialog(
							bActivity, message);
					dialog.show();
				}
			});
		}

		@Override
		public void ERROR(int resultCode, final String message) {
			myHandler.post(new Runnable() {
				@Override
				public void run() {
					Utils.showToast(mContext, message);
				}
			});
		}

		@Override
		public void HTTPERROR(int statusCode) {
			myHandler.post(new Runnable() {
				@Override
				public void run() {
					Utils.showToast(mContext, "请求超时，请重试！");
				}
			});
		}
	}

	/**
	 * Listener for the code request. On success the send label is replaced by the disabled resend
	 * label and the countdown starts; on a server error the send label is restored and enabled.
	 */
	private class MyAction implements ActionListener {

		@Override
		public void OK(Object obj) {
			bActivity.getUIHandler().post(new Runnable() {
				public void run() {
					tvSendCode.setVisibility(View.GONE);
					tvSendCodeAgain.setVisibility(View.VISIBLE);
					tvSendCodeAgain.setEnabled(false);
					Utils.ToastShow(mContext, "验证码已发送到您的手机上");
					tvSendCodeSuccessed.setVisibility(View.VISIBLE);
					// Must be written before validateRegTime runs, because that method reads the
					// time back. With nothing stored it would compute elapsed time from 0, which
					// lies far outside the window, so no countdown would start.
					putLongValue(mContext, RETRIEVE_TIME,
							System.currentTimeMillis());
					validateRegTime(tvSendCodeAgain, RETRIEVE_TIME);
				}
			});

		}

		@Override
		public void ERROR(int resultCode, String message) {
			bActivity.getUIHandler().post(new Runnable() {
				public void run() {
					tvSendCode.setVisibility(View.VISIBLE);
					tvSendCodeAgain.setVisibility(View.GONE);
					tvSendCode.setEnabled(true);
				}
			});
		}

		@Override
		public void HTTPERROR(int statusCode) {

		}
	}

	/**
	 * Shows the clear icon only while its field has focus and holds non-blank text; losing focus
	 * always hides it.
	 */
	private class FocusChangeListener implements
			android.view.View.OnFocusChangeListener {

		View view;
		EditText et;

		public FocusChangeListener(EditText et, View imageView) {
			this.view = imageView;
			this.et = et;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {

			view.setVisibility(hasFocus
					&& Util.isNotEmpty(et.getText().toString().trim()) ? View.VISIBLE
					: View.GONE);
		}
	}

	/**
	 * Toggles the clear icon on every edit: visible for any non-empty text, spaces included, and
	 * hidden when the field is empty.
	 */
	private class TextChangedListener implements TextWatcher {

		View view;

		public TextChangedListener(View imageView) {
			this.view = imageView;
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			view.setVisibility(Util.isEmpty(s.toString()) ? View.GONE
					: View.VISIBLE);

		}

	}

	public static long toLong(Object tag) {
		return toLong(tag, 0);
	}

	/**
	 * Returns def when parsing fails for any reason, including a null tag, whose toString throws
	 * inside the try.
	 */
	public static long toLong(Object tag, long def) {
		long num = def;
		try {
			num = Long.parseLong(tag.toString());
		} catch (Exception e) {
		}
		return num;
	}

	public static long getLongValue(Context context, String xmlKey, long defValue) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				NAME, Context.MODE_PRIVATE);
		return sharedPreferences.getLong(xmlKey, defValue);
	}

	public static void putLongValue(Context context, String key, long value) {
		SharedPreferences.Editor sharedPreferencesEditor = context
				.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
		sharedPreferencesEditor.putLong(key, value).commit();
	}

	public synchronized boolean validateRegTime(final TextView tv, String key) {
		return validateRegTime(this.bActivity, tv, key, VALIDATE_SEC);
	}

	/**
	 * 重复发送验证
	 * 
	 * @param activity
	 * @param tv
	 *            需要倒计时的TextView
	 * @param key
	 *            必须自己自定义
	 * @param validate_second
	 * @return
	 */
	public synchronized boolean validateRegTime(BaseBusinessActivity activity,
			final TextView tv, String key, long validate_second) {
		// Becomes true only when a new countdown starts; false when the window has passed or a
		// countdown is already running on tv.
		boolean isTimerCounting = false;
		if (tagDoing == 0) {
			// 取前三个 R.id 值作为 View 的 tag key
			try {
				// If the reflective lookup fails before tagDoing is set, the keys stay 0 and this
				// block runs again on the next call.
				@SuppressWarnings("rawtypes")
				Class clz = Class.forName(tv.getContext().getPackageName()
						+ ".R$id");
				Object fs = clz.newInstance();
				tagDoing = Integer.parseInt(clz.getDeclaredFields()[0].get(fs)
						.toString());
				tagText = Integer.parseInt(clz.getDeclaredFields()[1].get(fs)
						.toString());
				tagTime = Integer.parseInt(clz.getDeclaredFields()[2].get(fs)
						.toString());
			} catch (Exception ex) {
			}
		}
		// Saves the label's current text so that doEnable can restore it when the countdown ends.
		tv.setTag(tagText, tv.getText().toString());
		// Worked case: a code sent at T and checked at T+5000 gives passTime 5000, which is within
		// 60000, so the countdown starts from 5 seconds elapsed.
		long fftime = toLong(getLongValue(tv.getContext(), key, 0));
		long ctime = System.currentTimeMillis();
		long passTime = ctime - fftime;
		if (validate_second <= 0) { // validate_second 时间为0 默认
			validate_second = VALIDATE_SEC;
		}
		// A non-null tagDoing tag means a countdown runnable is already queued on this view, so a
		// second one is not started.
		if (passTime <= 1000 * validate_second
				&& tv.getTag(tagDoing) == null) {
			isTimerCounting = true;
			this.doEnable(this.bActivity, passTime, tv, validate_second);// 执行重复发生验证
		}
		return isTimerCounting;
	}

	/**
	 * Advances the countdown one second per step. While passTime is within the window, it stores
	 * passTime under tagTime and queues a runnable for one second later; that runnable shows the
	 * remaining seconds and calls doEnable again with passTime + 1000. Starting from 0, the label
	 * shows 60s after one second, then 59s, and so on down to 0s at passTime 60000. The next call,
	 * with 61000, restores the saved text, re-enables tv, clears tagDoing and sends 1234567.
	 */
	private synchronized void doEnable(final BaseBusinessActivity activity,
			final long passTime, final TextView tv,
			final long validate_second) {
		tv.setEnabled(false);
		tv.setTag(tagTime, passTime);
		if (passTime <= (1000 * validate_second)) {
			Runnable action = new Runnable() {
				@Override
				public void run() {
					long remainTime = validate_second
							- ((Long) (tv.getTag(tagTime))).longValue()
							/ (1000);
					tv.setText(Html.fromHtml("<FONT COLOR='#007aff'>重新获取</FONT>"
							+ "<br>" + "<FONT COLOR='#007aff'>" + remainTime
							+ "s</FONT>"));
					doEnable(bActivity, passTime + 1000, tv, validate_second);
				}
			};
			// The queued runnable is stored under tagDoing so that validateRegTime can tell a
			// countdown is already in progress.
			tv.setTag(tagDoing, action);
			tv.postDelayed(action, 1000);
		} else {
			tv.setText(tv.getTag(tagText).toString());
			tv.setEnabled(true);
			tv.setTag(tagDoing, null);
			bActivity.getUIHandler().sendEmptyMessage(1234567);
		}
	}

}
