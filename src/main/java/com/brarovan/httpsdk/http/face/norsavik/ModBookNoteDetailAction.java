/*
 * Sends a new remark for one entry (noteDetailId) of a note (noteId) on behalf of the phone number
 * held in ActionConstant. It reports OK(TRUE) on resultCode 1000, or ERROR with the server's
 * message otherwise.
 */
package com.brarovan.httpsdk.http.face.norsavik;

import android.content.Context;

import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.constant.ResultCode;
import com.brarovan.httpsdk.http.base.AbstractHttpPostNorsavik;
import com.brarovan.httpsdk.http.callback.ActionListener;

import java.util.HashMap;

import logic.util.AppConfig;

import org.json.JSONObject;

/**
 * 修改笔记中一条的备注
 */
public class ModBookNoteDetailAction extends AbstractHttpPostNorsavik {

	private String noteId;
	private String noteDetailId;
	private String remark;

	public ModBookNoteDetailAction(Context context, String noteId, String noteDetailId, String remark,
			ActionListener listener) {
		super(context, "modBookNoteDetail.do", listener);
		this.noteId = noteId;
		this.noteDetailId = noteDetailId;
		this.remark = remark;
	}

	@Override
	public void getParameter(HashMap<String, String> parameter_map) {
		// The static phone_number is read when getParameter runs, not when the action is built, so
		// it follows whatever number is stored at that moment.
		parameter_map.put("account", ActionConstant.phone_number);
		parameter_map.put("enterpriseId", AppConfig.getEnterpriseId());
		parameter_map.put("noteId", noteId);
		parameter_map.put("noteDetailId", noteDetailId);
		parameter_map.put("remark", remark);
		// The remark and enterprise id are sent but left out of the cid input. For example, phone
		// "138", noteId "7" and detail "9" give cid("13879").
		parameter_map.put("cid", cid(ActionConstant.phone_number + noteId + noteDetailId));
	}

	@Override
	protected void doRequestHeader(HashMap<String, String> header_map) {
	}

	@Override
	public void doResponseXml(String xml) {
		int resultCode = -1;
		try {
			JSONObject json = new JSONObject(xml);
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
