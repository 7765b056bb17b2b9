/*
 * Writes one MessageInfo to the message store on the task service, then tells the activity to
 * refresh. start submits an InsertMessageTask whose run inserts through Message_Dao and commits an
 * empty AddBookAnnotionResult. handleResult matches that result's serial (131091) and exCaught
 * matches the task's (-131091). Both post message 4180 to the activity's updateUIHandler, so the
 * activity gets the same signal whether a result or a failure comes back.
 */
package logic.action;

import android.content.Context;
import android.os.Message;

import base.tina.core.log.LogPrinter;
import base.tina.core.task.Task;
import base.tina.core.task.TaskService;
import base.tina.core.task.infc.ITaskResult;
import base.tina.core.task.infc.ITaskRun;

import com.norsavik.android.sfreader.BaseBusinessActivity;

import logic.dao.external.Message_Dao;
import logic.external.base.AbstractAsyncUIData;
import logic.external.base.AsyncUIAction;
import logic.hzdracom.reader.bean.MessageInfo;

public class InsertReadingMessageAction<T extends BaseBusinessActivity> extends
		AsyncUIAction<T> {
	public InsertReadingMessageAction(T bActivity) {
		super(bActivity);
	}

	@Override
	public boolean exCaught(ITaskResult taskResult, TaskService taskService) {
		boolean exhand = true;
		switch (taskResult.getSerialNum()) {
		case InsertMessageTask.SerialNum:
			LogPrinter.d(null, "InsertMessageTask error!");
			Message msg = Message.obtain();
			msg.what = 4180;
			bActivity.updateUIHandler.sendMessage(msg);
			break;
		default:
			exhand = false;
			break;
		}
		return exhand;
	}

	@Override
	public boolean handleResult(ITaskResult taskResult, TaskService taskService) {
		boolean bhandle = true;
		switch (taskResult.getSerialNum()) {
		case AddBookAnnotionResult.SerialNum:
			Message msg = Message.obtain();
			msg.what = 4180;
			bActivity.updateUIHandler.sendMessage(msg);
			break;
		default:
			bhandle = false;
			break;
		}
		return bhandle;
	}

	@Override
	public void create() {

	}

	@Override
	public <E> void start(E object) {
		// The argument must be a MessageInfo; any other type throws ClassCastException here.
		MessageInfo messageList = (MessageInfo) object;

		((BaseBusinessActivity) bActivity).mAService.requestService(
				new InsertMessageTask(bActivity, messageList), false,
				getBindSerial());
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	public class InsertMessageTask extends Task {
		public static final int SerialNum = -131091;
		Message_Dao message_Dao;
		private MessageInfo messageList;

		public InsertMessageTask(Context mContext, MessageInfo messageList) {
			super(0);
			this.messageList = messageList;
			// The activity passed in start doubles as the Context for Message_Dao.Instance.
			this.message_Dao = Message_Dao.Instance(mContext);
		}

		@Override
		public void run() throws Exception {
			AddBookAnnotionResult result = new AddBookAnnotionResult();
			// The insert's outcome is not recorded; the committed result carries only its serial
			// number.
			message_Dao.insertMessage(messageList);
			commitResult(result, ITaskRun.CommitAction.WAKE_UP);
		}

		@Override
		public int getSerialNum() {
			return SerialNum;
		}
	}

	public static class AddBookAnnotionResult extends AbstractAsyncUIData {

		public static final int SerialNum = 131091;

		@Override
		public int getSerialNum() {
			return SerialNum;
		}
	}
}
