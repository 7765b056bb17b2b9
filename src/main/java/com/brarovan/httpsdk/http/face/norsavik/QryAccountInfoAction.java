/*
 * Queries one account's profile for a given enterprise and delivers it to the listener as a
 * UserBean. The account and enterprise id come from the constructor, which also calls
 * cancelShowSysNetErrorToast. getParameter sends both values. doResponseXml copies the string
 * fields through getString and converts remainder on its own.
 */
package com.brarovan.httpsdk.http.face.norsavik;

import android.content.Context;

import com.brarovan.httpsdk.http.base.AbstractHttpPostNorsavik;
import com.brarovan.httpsdk.http.callback.ActionListener;

import java.util.HashMap;

import logic.bean.UserBean;

import org.json.JSONException;
import org.json.JSONObject;

public class QryAccountInfoAction extends AbstractHttpPostNorsavik {
	private String account = "";
	private String enterpriseId = "";

	public QryAccountInfoAction(Context context, String account, String enterpriseId, ActionListener listener) {
		super(context, "qryAccountInfo.do", listener);
		this.account = account;
		this.enterpriseId = enterpriseId;
		this.cancelShowSysNetErrorToast();
	}
	
	@Override
	public void getParameter(HashMap<String, String> parameter_map) {
		parameter_map.put("account", account);
		parameter_map.put("enterpriseId", enterpriseId);
		// Only the account goes into the cid input, not the enterprise id.
		parameter_map.put("cid", cid(account));
	}

	/**
	 * Returns "" when the key is absent or getString throws. A missing field therefore leaves an
	 * empty string instead of failing the whole parse.
	 */
	private String getString(JSONObject obj, String key) {
		String value = "";
		if(obj.has(key)) {
			try {
				value = obj.getString(key);
			} catch (JSONException e) {
				e.printStackTrace();
				value = "";
			}
		}
		return value;
	}
	
	@Override
	public void doResponseXml(String xml) {
		println("qryAccountInfo return:" + xml);
		int ok = -1;
		try {
			JSONObject json = new JSONObject(xml);
			ok = json.getInt("resultCode");
			if (ok == 1000) {
				// Unlike the per-field reads, a missing returnObject throws and ends in ERROR with
				// code 1000, which is already stored in ok.
				JSONObject returnObject = json.getJSONObject("returnObject");
				UserBean bean = new UserBean();
				bean.account   = getString(returnObject, "account");
				bean.age       = getString(returnObject, "age");
				bean.birthday  = getString(returnObject, "birthday");
				bean.closeTime = getString(returnObject, "closeTime");
				bean.department= getString(returnObject, "department");
				bean.headImage = getString(returnObject, "headImage");
				bean.imsi      = getString(returnObject, "imsi");
				bean.nickName  = getString(returnObject, "nickName");
				bean.password  = getString(returnObject, "password");
				bean.sex       = getString(returnObject, "sex");
				bean.staffId   = getString(returnObject, "staffId");
				bean.staffName = getString(returnObject, "staffName");
				bean.staffPhone= getString(returnObject, "staffPhone");
				bean.staffPosition = getString(returnObject, "staffPosition");
				bean.status    = getString(returnObject, "status");
				// Set only when present and not JSON null; otherwise remainder keeps the UserBean
				// default.
				if(returnObject.has("remainder") && !returnObject.isNull("remainder")) {
					// Integer division by 100 drops the fraction, so 1234 becomes "12" and 99
					// becomes "0".
					bean.remainder = returnObject.getInt("remainder") / 100 + "";
				}
				listener.OK(bean);
			} else {
				listener.ERROR(ok, xml);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			listener.ERROR(ok, xml);
		}
	}

	@Override
	protected void doRequestHeader(HashMap<String, String> header_map) {
	}

	@Override
	public void dispose(){
		
	}
}
