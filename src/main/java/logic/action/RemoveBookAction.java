/*
 * Removes one shelf book by id. start reads the id from a Bundle and queues a RemoveBookTask on
 * the activity's task service; the task deletes the book through BookMarks_Dao and commits a
 * RemoveBookResult. handleResult or exCaught then sends message 4131 to the handler. Success and
 * failure send the same what code with no payload, so the receiver cannot tell them apart from the
 * message alone.
 */
package logic.action;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import base.tina.core.log.LogPrinter;
import base.tina.core.task.Task;
import base.tina.core.task.TaskService;
import base.tina.core.task.infc.ITaskResult;
import base.tina.core.task.infc.ITaskRun;

import com.norsavik.android.sfreader.BaseBusinessActivity;

import logic.dao.external.BookMarks_Dao;
import logic.external.base.AbstractAsyncUIData;
import logic.external.base.AsyncUIAction;

public class RemoveBookAction<T extends BaseBusinessActivity> extends AsyncUIAction<T> {

    protected Handler mH;

    public RemoveBookAction(T bActivity, Handler handler) {
        super(bActivity);
        this.mH = handler;
    }
    @SuppressWarnings("rawtypes")
    @Override
    public boolean exCaught(ITaskResult result, TaskService service) {
        boolean b = true;
        // Errors are matched on the task's serial (the negative one), not the result's; returning
        // false reports that this action did not handle the error.
        switch (result.getSerialNum()) {
            case RemoveBookTask.SerialNum:
                LogPrinter.d("", "RemoveBookTask error");
                mH.sendMessage(mH.obtainMessage(4131));
                break;
            default:
                b = false;
        }
        return b;
    }
    @SuppressWarnings("rawtypes")
    @Override
    public boolean handleResult(ITaskResult result, TaskService service) {
        boolean b = true;
        // Only RemoveBookResult is matched; the int from removeBookById stored in its result field
        // is not read here.
        if (RemoveBookResult.SerialNum == result.getSerialNum()) {
            Message m = mH.obtainMessage(4131);
            mH.sendMessage(m);
        } else {
            b = false;
        }
        return b;
    }
    @Override
    public void create() {
      
    }
    @Override
    public <E> void start(E bundle) {
        Bundle bun = (Bundle) bundle;
        // A Bundle without "bookid" yields a null id, which is passed on to removeBookById
        // unchanged.
        String bookId = bun.getString("bookid");

        //添加task
        ((BaseBusinessActivity) bActivity).mAService.requestService(new RemoveBookTask(bActivity, bookId), getBindSerial());
    }

    public static class RemoveBookResult extends AbstractAsyncUIData {
        public final static int SerialNum = 131087;   
        int result;
        @Override
        public int getSerialNum() {
            return SerialNum;
        }
    
        @Override
        public void dispose() {
            super.dispose();  
        }
    }

    public class RemoveBookTask extends Task {
      
        /**
         * Negation of RemoveBookResult.SerialNum, so the task and its result carry distinct
         * serials.
         */
        public final static int SerialNum = -131087;
    
        BookMarks_Dao dao;
        String id;

        public RemoveBookTask(Context context, String bookId) {
            super(0);
            this.dao = new BookMarks_Dao(context);
            id = bookId;
        }

        @Override
        public void run() throws Exception {
            RemoveBookResult result = new RemoveBookResult();
            int dbResult = dao.removeBookById(id);
            result.result = dbResult;
            commitResult(result, ITaskRun.CommitAction.WAKE_UP);
        }
        @Override
        public int getSerialNum() {
            return SerialNum;
        }
    }
}
