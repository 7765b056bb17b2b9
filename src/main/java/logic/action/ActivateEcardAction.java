/*
 * Builds the activateEcard.do POST that activates an enterprise reading card. getParameter fills
 * the form fields, adding the enterprise id and a cid derived from the account, check code, card
 * number and type. doResponseXml parses the reply as JSON and reports to the listener.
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
 * 激活企业阅读卡：OK 带回服务器的结果说明
 */
public class ActivateEcardAction extends AbstractHttpPostNorsavik {

	private String id;
	private String checkCode;
	private String cardNumber;
	private String type;
	private String phoneAuth;
	private String phone;

	/**
	 * @param id        激活的账号
	 * @param type      Qycard_Enum 的值
	 * @param phoneAuth "1" 已登录用户为 phone（或自己）激活，"0" 未登录
	 * @param phone     为他人激活时的手机号，否则为空
	 */
	public ActivateEcardAction(Context context, String id, String checkCode, String cardNumber, String type,
			String phoneAuth, String phone, ActionListener listener) {
		super(context, "activateEcard.do", listener);
		this.id = id;
		this.checkCode = checkCode;
		this.cardNumber = cardNumber;
		this.type = type;
		this.phoneAuth = phoneAuth;
		this.phone = phone;
	}

	@Override
	public void getParameter(HashMap<String, String> parameter_map) {
		parameter_map.put("id", id);
		parameter_map.put("checkCode", checkCode);
		parameter_map.put("cardNumber", cardNumber);
		parameter_map.put("type", type);
		parameter_map.put("phoneAuth", phoneAuth);
		parameter_map.put("phone", phone);
		parameter_map.put("enterpriseId", AppConfig.getEnterpriseId());
		// The cid input joins the four values in this order, and a null value is joined as the
		// text "null".
		parameter_map.put("cid", cid(id + checkCode + cardNumber + type));
	}

	@Override
	protected void doRequestHeader(HashMap<String, String> header_map) {
	}

	@Override
	public void doResponseXml(String xml) {
		println("activateEcard return:" + xml);
		// Starting at -1 means a reply that is not JSON or lacks resultCode is reported as
		// ERROR(-1, "激活失败").
		int resultCode = -1;
		try {
			JSONObject json = new JSONObject(xml);
			resultCode = json.getInt("resultCode");
			if (resultCode == 1000) {
				listener.OK(json.getString("returnObject"));
			} else {
				String message = getErrorMessage(json, resultCode);
				// An empty server message falls back to the default failure text.
				listener.ERROR(resultCode, message.length() > 0 ? message : "激活失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			listener.ERROR(resultCode, "激活失败");
		}
	}

	@Override
	public void dispose() {
	}
}
