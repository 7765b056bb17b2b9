package com.norsavik.android.sfreader.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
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
import com.norsavik.android.sfreader.dialog.QyCardActivateLoginedDialog;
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

/**
 * Enterprise card activation for a signed-in user, the twin of QyCardNoLoginActivity on the same
 * screen. The card is activated for the signed-in account; a different phone number typed in the
 * form receives the SMS code and is sent along as the phone to bind. After success
 * QyCardActivateLoginedDialog is shown, and its button (message 4207) closes this screen.
 */
public class QyCardLoginedActivity extends BaseBusinessActivity implements View.OnClickListener {

	private static final int MSG_FINISH = 4207;
	private static final int MSG_COUNTDOWN = 1;
	private static final int VALIDATE_SEC = 60;

	private Context mContext;
	private EditText etAccount, etCheckCode, etCardNumber;
	private ImageView ivAccountClear, ivCheckCodeClear, ivCardNumberClear;
	private TextView tvActivate, tvSendCode, tvSendCodeAgain, tvSendCodeSuccessed;
	private int mSecondsLeft;

	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_FINISH:
				finish();
				break;
			case MSG_COUNTDOWN:
				mSecondsLeft--;
				if (mSecondsLeft > 0) {
					tvSendCodeAgain.setText("重新获取(" + mSecondsLeft + "s)");
					sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
				} else {
					tvSendCodeAgain.setVisibility(View.GONE);
					tvSendCodeSuccessed.setVisibility(View.GONE);
					tvSendCode.setVisibility(View.VISIBLE);
					tvSendCode.setEnabled(true);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public Handler getUIHandler() {
		return myHandler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qycard_activate_nologin);
		mContext = this;
		tvActivate = (TextView) findViewById(R.id.qycard_activate_nologin_card_btn);
		etAccount = (EditText) findViewById(R.id.qycard_activate_nologin_account_tv);
		etCheckCode = (EditText) findViewById(R.id.qycard_activate_nologin_code_et);
		etCardNumber = (EditText) findViewById(R.id.qycard_activate_nologin_card_number_et);
		tvSendCode = (TextView) findViewById(R.id.qycard_activate_nologin_send_code_tv);
		tvSendCodeAgain = (TextView) findViewById(R.id.qycard_activate_nologin_send_code_again_tv);
		tvSendCodeSuccessed = (TextView) findViewById(R.id.qycard_activate_nologin_send_code_successed_tv);
		ivAccountClear = (ImageView) findViewById(R.id.qycard_activate_nologin_account_clear_iv);
		ivCheckCodeClear = (ImageView) findViewById(R.id.qycard_activate_nologin_code_clear_iv);
		ivCardNumberClear = (ImageView) findViewById(R.id.qycard_activate_nologin_card_number_clear_iv);
		tvSendCodeAgain.setVisibility(View.GONE);
		tvSendCodeSuccessed.setVisibility(View.GONE);
		etAccount.setText(ActionConstant.phone_number);

		WebView wvRegulation = (WebView) findViewById(R.id.qycard_activate_nologin_regulation_wv);
		wvRegulation.getSettings().setJavaScriptEnabled(true);
		wvRegulation.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				view.setVisibility(View.GONE);
			}
		});
		wvRegulation.loadUrl(NetUtil.mapUrl("http://203.0.113.10/static/zqsw/file/zqswshenming/hints.html"));
		ZQUtils.buildToolBar(this, getString(R.string.activate_text));

		tvActivate.setOnClickListener(this);
		tvSendCode.setOnClickListener(this);
		ivAccountClear.setOnClickListener(this);
		ivCheckCodeClear.setOnClickListener(this);
		ivCardNumberClear.setOnClickListener(this);
		watchClear(etAccount, ivAccountClear);
		watchClear(etCheckCode, ivCheckCodeClear);
		watchClear(etCardNumber, ivCardNumberClear);
	}

	@Override
	protected void onDestroy() {
		myHandler.removeMessages(MSG_COUNTDOWN);
		super.onDestroy();
	}

	/** Shows the clear button of a field only while the field has text. */
	private void watchClear(EditText et, final View clear) {
		clear.setVisibility(Util.isEmpty(et.getText().toString()) ? View.GONE : View.VISIBLE);
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				clear.setVisibility(Util.isEmpty(s.toString()) ? View.GONE : View.VISIBLE);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.qycard_activate_nologin_account_clear_iv:
			etAccount.setText("");
			break;
		case R.id.qycard_activate_nologin_code_clear_iv:
			etCheckCode.setText("");
			break;
		case R.id.qycard_activate_nologin_card_number_clear_iv:
			etCardNumber.setText("");
			break;
		case R.id.qycard_activate_nologin_send_code_tv:
			getCode();
			break;
		case R.id.qycard_activate_nologin_card_btn:
			if (NetWorkUtil.isNetAvailable(this)) {
				activate();
			} else {
				new NetworkDialog(this).show();
			}
			break;
		default:
			break;
		}
	}

	private void getCode() {
		String account = etAccount.getText().toString().trim();
		if (Utils.isEmpty(account)) {
			Utils.ToastShow(this, "请输入手机号");
		} else if (!Utils.isMobile(account)) {
			Utils.ToastShow(this, "请输入正确的手机号");
		} else {
			tvSendCode.setEnabled(false);
			ZQThreadDispatcher.dispatch(new GetQyCradCodeAction(mContext, account, new ActionListener() {
				@Override
				public void OK(Object obj) {
					myHandler.post(new Runnable() {
						public void run() {
							Utils.ToastShow(mContext, "验证码已发送到您的手机上");
							tvSendCode.setVisibility(View.GONE);
							tvSendCodeSuccessed.setVisibility(View.VISIBLE);
							tvSendCodeAgain.setVisibility(View.VISIBLE);
							tvSendCodeAgain.setEnabled(false);
							mSecondsLeft = VALIDATE_SEC + 1;
							myHandler.removeMessages(MSG_COUNTDOWN);
							myHandler.sendEmptyMessage(MSG_COUNTDOWN);
						}
					});
				}

				@Override
				public void ERROR(int resultCode, final String message) {
					myHandler.post(new Runnable() {
						public void run() {
							tvSendCode.setEnabled(true);
							Utils.showToast(mContext, message);
						}
					});
				}

				@Override
				public void HTTPERROR(int statusCode) {
					myHandler.post(new Runnable() {
						public void run() {
							tvSendCode.setEnabled(true);
							Utils.showToast(mContext, "请求超时，请重试！");
						}
					});
				}
			}));
		}
	}

	private void activate() {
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
			// The card always goes to the signed-in account; another number is the phone to bind.
			String phone = ActionConstant.phone_number.equals(account) ? "" : account;
			ZQThreadDispatcher.dispatch(new ActivateEcardAction(mContext, ActionConstant.phone_number, checkCode,
					cardNumber, Qycard_Enum.ACTIVATE.getValue(), "1", phone, new ActionListener() {
						@Override
						public void OK(Object obj) {
							final String message = (String) obj;
							myHandler.post(new Runnable() {
								@Override
								public void run() {
									new QyCardActivateLoginedDialog(QyCardLoginedActivity.this, message).show();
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
					}));
		}
	}
}
