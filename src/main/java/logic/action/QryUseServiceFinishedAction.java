/*
 * Asks the server whether the current account's reading service is about to end or has ended. The
 * account is the global ActionConstant.phone_number, and the cid is computed from that number
 * followed by the enterprise id. On result code 1000 the listener gets the reminder text from
 * doResponseXml; any other code, or a parse failure, goes to ERROR.
 */
package logic.action;

import android.content.Context;

import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.constant.ResultCode;
import com.brarovan.httpsdk.http.base.AbstractHttpPostNorsavik;
import com.brarovan.httpsdk.http.callback.ActionListener;

import java.util.HashMap;

import logic.util.AppConfig;

import org.json.JSONObject;

/**
 * 查询阅读服务（套餐）是否即将或已经到期：OK 带回提示语，未到期时为空字符串
 */
public class QryUseServiceFinishedAction extends AbstractHttpPostNorsavik {

	public QryUseServiceFinishedAction(Context context, ActionListener listener) {
		super(context, "qryUseServiceFinished.do", listener);
		cancelShowSysNetErrorToast();
	}

	@Override
	public void getParameter(HashMap<String, String> parameter_map) {
		parameter_map.put("account", ActionConstant.phone_number);
		parameter_map.put("enterpriseId", AppConfig.getEnterpriseId());
		parameter_map.put("cid", cid(ActionConstant.phone_number + AppConfig.getEnterpriseId()));
	}

	@Override
	protected void doRequestHeader(HashMap<String, String> header_map) {
	}

	@Override
	public void doResponseXml(String xml) {
		// Stays -1 when parsing fails before the code is read, so ERROR then carries -1.
		int resultCode = -1;
		try {
			JSONObject json = new JSONObject(xml);
			resultCode = json.getInt("resultCode");
			if (resultCode == 1000) {
				// isNull is true both for a missing key and for JSON null, so on success the
				// listener always receives a String, and an empty one means no reminder.
				listener.OK(json.isNull("returnObject") ? "" : json.getString("returnObject"));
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
