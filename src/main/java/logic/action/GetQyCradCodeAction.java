/*
 * Requests an SMS verification code for activating an enterprise reading card. The constructor
 * fixes the "getEcardCode.do" endpoint and the phone number, getParameter fills the post fields,
 * and doResponseXml turns the JSON reply into a single listener call: OK with Boolean.TRUE for
 * result code 1000, or ERROR otherwise.
 */
package logic.action;

import android.content.Context;

import com.brarovan.httpsdk.constant.ResultCode;
import com.brarovan.httpsdk.http.base.AbstractHttpPostNorsavik;
import com.brarovan.httpsdk.http.callback.ActionListener;

import java.util.HashMap;

import logic.util.AppConfig;

import org.json.JSONObject;

/**
 * 企业阅读卡激活：向手机号发送短信验证码
 */
public class GetQyCradCodeAction extends AbstractHttpPostNorsavik {

	private String phone;

	public GetQyCradCodeAction(Context context, String phone, ActionListener listener) {
		super(context, "getEcardCode.do", listener);
		this.phone = phone;
	}

	@Override
	public void getParameter(HashMap<String, String> parameter_map) {
		parameter_map.put("phone", phone);
		parameter_map.put("enterpriseId", AppConfig.getEnterpriseId());
		parameter_map.put("clientType", "ZQSW_Android_2_2");
		// Computed from the phone number followed by the enterprise id, which are the same two
		// values sent in the fields above and joined in that order.
		parameter_map.put("cid", cid(phone + AppConfig.getEnterpriseId()));
	}

	@Override
	protected void doRequestHeader(HashMap<String, String> header_map) {
	}

	@Override
	public void doResponseXml(String xml) {
		int resultCode = -1;
		try {
			JSONObject json = new JSONObject(xml);
			// If the reply is not JSON or has no numeric resultCode, the code jumps to the catch
			// with resultCode still -1, and ResultCode supplies the text for -1.
			resultCode = json.getInt("resultCode");
			if (resultCode == 1000) {
				listener.OK(Boolean.TRUE);
			} else {
				listener.ERROR(resultCode, getErrorMessage(json, resultCode));
			}
		} catch (Exception e) {
			e.printStackTrace();
			listener.ERROR(resultCode, ResultCode.getResultText(resultCode));
		}
	}

	@Override
	public void dispose() {
	}
}
