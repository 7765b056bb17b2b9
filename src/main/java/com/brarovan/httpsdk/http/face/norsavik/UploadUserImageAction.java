/*
 * Uploads the file at filePath as the user's head image. getParameter reads the whole file,
 * Base64-encodes it without line breaks and sends it with the file name, the phone number held in
 * ActionConstant and the enterprise id. A reply with resultCode 1000 yields OK with
 * returnObject.headImage, while other codes or parse failures yield ERROR.
 */
package com.brarovan.httpsdk.http.face.norsavik;

import android.content.Context;

import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.constant.ResultCode;
import com.brarovan.httpsdk.http.base.AbstractHttpPostNorsavik;
import com.brarovan.httpsdk.http.callback.ActionListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import logic.util.AppConfig;

import org.json.JSONObject;

/**
 * 上传头像（JPEG 文件，以 Base64 放在表单项 image 中）
 */
public class UploadUserImageAction extends AbstractHttpPostNorsavik {

	private String filePath;

	public UploadUserImageAction(Context context, String filePath, ActionListener listener) {
		super(context, "uploadUserImage.do", listener);
		this.filePath = filePath;
	}

	@Override
	public void getParameter(HashMap<String, String> parameter_map) {
		parameter_map.put("account", ActionConstant.phone_number);
		parameter_map.put("enterpriseId", AppConfig.getEnterpriseId());
		// Only the last path segment is sent, so "/sdcard/a/head.jpg" gives "head.jpg".
		parameter_map.put("fileName", new File(filePath).getName());
		// The file is read each time getParameter runs, on the calling thread. An unreadable file
		// gives an empty image value instead of an exception, so the request is still built.
		parameter_map.put("image", readImage());
		// The cid input leaves out both the image and the file name.
		parameter_map.put("cid", cid(ActionConstant.phone_number + AppConfig.getEnterpriseId()));
	}

	/**
	 * Copies the file into memory in 4096-byte chunks and then encodes all of it at once, and
	 * NO_WRAP keeps the Base64 text on one line. Any IOException makes it return "".
	 */
	private String readImage() {
		InputStream in = null;
		try {
			in = new FileInputStream(filePath);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			return android.util.Base64.encodeToString(bytes.toByteArray(), android.util.Base64.NO_WRAP);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			// The stream is closed on every path, and a failure while closing is ignored so it
			// cannot replace the returned value.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	@Override
	protected void doRequestHeader(HashMap<String, String> header_map) {
	}

	/**
	 * OK hands over the address of the stored head image (returnObject.headImage).
	 */
	@Override
	public void doResponseXml(String xml) {
		println("uploadUserImage return:" + xml);
		int resultCode = -1;
		try {
			JSONObject json = new JSONObject(xml);
			resultCode = json.getInt("resultCode");
			if (resultCode == 1000) {
				// Throws if returnObject or headImage is missing, and that reaches the catch as
				// ERROR(1000, ...).
				listener.OK(json.getJSONObject("returnObject").getString("headImage"));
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
