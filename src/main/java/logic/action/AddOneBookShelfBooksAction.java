/*
 * Adds one local file to the bookshelf database off the UI thread and announces the change. start
 * builds a BookInfoBean from a File and submits an AddBookShelfBooksTask through the activity's
 * mAService. The task's run inserts the bean with bookList_Dao and commits an
 * AddBookShelfBooksResult carrying the insert's boolean. handleResult recognises that result by
 * its serial number and, on success, reloads a book and broadcasts a change; exCaught only logs
 * failures of the task.
 */
package logic.action;

import android.content.Context;
import android.text.TextUtils;

import base.tina.core.task.Task;
import base.tina.core.task.TaskService;
import base.tina.core.task.infc.ITaskResult;
import base.tina.core.task.infc.ITaskRun;

import com.norsavik.android.sfreader.BaseBusinessActivity;
import com.brarovan.httpsdk.constant.ActionConstant;

import java.io.File;

import logic.dao.external.BookMarks_Dao;
import logic.external.base.AbstractAsyncUIData;
import logic.external.base.AsyncUIAction;
import logic.hzdracom.reader.bean.BookInfoBean;
import logic.hzdracom.reader.data.SharedStatic;
import logic.util.BroadcastUtil;
import logic.util.logutil.LogUtil;

public class AddOneBookShelfBooksAction<T extends BaseBusinessActivity>
        extends AsyncUIAction<T> {

    private BookMarks_Dao bookList_Dao;

    private Context mContext;

    public AddOneBookShelfBooksAction(T bActivity) {
        super(bActivity);
        mContext = bActivity;

        bookList_Dao = new BookMarks_Dao(mContext);
    }

    @Override
    public boolean handleResult(ITaskResult taskResult, TaskService taskService) {
        boolean ret = true;

        int serialNum = taskResult.getSerialNum();
        // Results are matched by serial number: only AddBookShelfBooksResult (131074) is handled
        // here, and any other serial makes the method return false.
        if (AddBookShelfBooksResult.SerialNum == serialNum) {
            AddBookShelfBooksResult result = (AddBookShelfBooksResult) taskResult;
            if (result.result) {
                // The book is reloaded by SharedStatic.bookId and the current user id, not by the
                // path just inserted; if no row matches, no broadcast is sent.
                BookInfoBean info = bookList_Dao.getBookById(SharedStatic.bookId, ActionConstant.user_id);
                if (null != info) {
                    BroadcastUtil.booksDataChange(mContext, 3, info.getId());
                }
            }
        } else {
            ret = false;
        }

        return ret;
    }


    @Override
    public boolean exCaught(ITaskResult taskResult, TaskService arg1) {
        boolean ret = true;
        // Failures are keyed by the task's serial number (-131074), the negation of the result's
        // 131074.
        switch (taskResult.getSerialNum()) {
            case AddBookShelfBooksTask.SerialNum:
                LogUtil.d("luhuhai", this.getClass().getName() + "exceptionCaught");
                break;
            default:
                ret = false;
                break;

        }
        return ret;
    }

    @Override
    public void create() {

    }

    @Override
    public <E> void start(E object) {
        // Any object that is not a File is ignored and no task is submitted.
        if (object instanceof File) {
            File file = (File) object;

            BookInfoBean bookInfoBean = new BookInfoBean();
            // The file's full path serves as the book id.
            bookInfoBean.setId(file.getPath());
            String name = file.getName();
            // Content type "0" is set only for names ending in lowercase .txt or .umd; a name such
            // as BOOK.TXT, or one with another extension, leaves it unset.
            if (!TextUtils.isEmpty(name) && (name.endsWith(".txt") || name.endsWith(".umd"))) {
                bookInfoBean.setContentType(String.valueOf(0));
            }
            bookInfoBean.setName(file.getName());
            bookInfoBean.setAuthor("佚名");
            bookInfoBean.setType(4);
            bookInfoBean.setCover(null);
            // The current time is stored negated, so a book added later gets a smaller value than
            // one added earlier.
            bookInfoBean.setLastTime(-System.currentTimeMillis());

            ((BaseBusinessActivity) bActivity).mAService.requestService(new AddBookShelfBooksTask(bookInfoBean), true, getBindSerial());
        }
    }

    final class AddBookShelfBooksTask extends Task {

        public static final int SerialNum = -131074;
        BookInfoBean bookInfoBean;

        public AddBookShelfBooksTask(BookInfoBean bookInfoBean) {
            super(0);
            this.bookInfoBean = bookInfoBean;
        }

        @Override
        public void initTask() {

            this.isBloker = true;
            super.initTask();
        }

        @Override
        public void run() throws Exception {
            AddBookShelfBooksResult result = new AddBookShelfBooksResult();
            // The DAO's boolean becomes result.result, which handleResult checks before it reloads
            // and broadcasts.
            result.result = bookList_Dao.addOneLockBookInfo_(bookInfoBean);
            commitResult(result, ITaskRun.CommitAction.WAKE_UP);
        }

        @Override
        public int getSerialNum() {
            return SerialNum;
        }
    }

    public static class AddBookShelfBooksResult extends
            AbstractAsyncUIData {

        public static final int SerialNum = 131074;

        @Override
        public int getSerialNum() {
            return SerialNum;
        }

        @Override
        public void dispose() {
            super.dispose();

        }

        /**
         * Defaults to false until run assigns the insert's outcome.
         */
        boolean result;

    }

}
