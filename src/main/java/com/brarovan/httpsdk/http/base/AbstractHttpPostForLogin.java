package com.brarovan.httpsdk.http.base;

import android.content.Context;

import com.brarovan.httpsdk.http.callback.ActionListener;
import com.brarovan.httpsdk.util.Util;
import com.brarovan.httpsdk.util.norsavik.Base64;

import java.net.HttpURLConnection;
import java.util.HashMap;

/**
 * Login and register actions. The result of a login is the response header "result-code"
 * (0 = success, 0 when absent); the body is handed over as it is.
 */
public abstract class AbstractHttpPostForLogin extends AbstractHttpPost {

	private static final String CLIENT_HASH_KEY = "<CLIENT_HASH_KEY>";

	protected AbstractHttpPostForLogin(Context context, String actionName, ActionListener listener) {
		super(context, actionName, listener);
	}

	public abstract void getParameter(HashMap<String, String> parameter_map);

	public abstract void doResponseXml(int resultCode, String msg);

	@Override
	protected void collectParameters(HashMap<String, String> parameter_map) {
		getParameter(parameter_map);
	}

	@Override
	protected void handleResponse(HttpURLConnection connection, String body) {
		int resultCode = 0;
		String header = connection.getHeaderField("result-code");
		if (Util.isNotEmpty(header)) {
			try {
				resultCode = Integer.parseInt(header.trim());
			} catch (NumberFormatException e) {
				resultCode = -1;
			}
		}
		doResponseXml(resultCode, body);
	}

	/**
	 * Hash that ties a client login to the user id it was issued for.
	 */
	protected String clientHash(String s) {
		return Base64.base64Encode(s, CLIENT_HASH_KEY, "UTF-8");
	}
}
