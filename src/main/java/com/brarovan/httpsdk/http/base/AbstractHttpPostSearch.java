package com.brarovan.httpsdk.http.base;

import android.content.Context;

import com.brarovan.httpsdk.http.callback.ActionListener;

import org.apache.commons.httpclient.NameValuePair;

import java.net.HttpURLConnection;
import java.util.HashMap;

/**
 * Query actions whose form body is given as name/value pairs; answered with the JSON envelope.
 */
public abstract class AbstractHttpPostSearch extends AbstractHttpPost {

	/** Slots of the body handed to getParametersBody. */
	protected static final int BODY_SIZE = 5;

	protected AbstractHttpPostSearch(Context context, String actionName, ActionListener listener) {
		super(context, actionName, listener);
	}

	public abstract void getParametersBody(NameValuePair[] data);

	public abstract void doResponseXml(String xml);

	@Override
	protected void collectParameters(HashMap<String, String> parameter_map) {
		NameValuePair[] data = new NameValuePair[BODY_SIZE];
		getParametersBody(data);
		for (NameValuePair pair : data) {
			if (pair != null && pair.getName() != null) {
				parameter_map.put(pair.getName(), pair.getValue());
			}
		}
	}

	@Override
	protected void handleResponse(HttpURLConnection connection, String body) {
		doResponseXml(body);
	}
}
