/*
 * Serves as a base activity that keeps a static list of live activities and takes the task service
 * from the application at creation. Event dispatch posts Runnables on the activity's handler,
 * which after the given delay call the overridable handlePopEvent and handlePushEvent hooks; both
 * hooks are empty here. Pause and resume pass page statistics to QASNetStat and MobclickAgent.
 */
package com.norsavik.android.sfreader;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.norsavik.android.sfreader.main.ZQBinder;
import com.quavivex.android.sfreader.util.QASNetStat;
import com.tgx.tina.android.task.ATaskService;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;

import logic.util.logutil.LogUtil;

public class BaseBusinessActivity extends AppCompatActivity {

    public static final String BUNDLE_DATA = "bundle_data";
    public static final String CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
    public static final int REGISTER_REQUEST_CODE = 118;

    /**
     * Static, so it is shared by all subclasses; it is filled in onCreate and emptied by finish,
     * finishAll or onDestroy.
     */
    public static LinkedList<Activity> activityList = new LinkedList<Activity>();
    /**
     * Copied from the application object in onCreate, so it is null before that.
     */
    public ATaskService mAService;

    /**
     * Handles no messages itself; it is the queue for the delayed Runnables posted by the dispatch
     * methods and by finish. It uses the Looper of the thread that creates the activity.
     */
    public Handler updateUIHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
        }
    };

    public Handler getUIHandler() {
        return updateUIHandler;
    }

    /**
     * Runs handlePopEvent on the handler's thread after delayMillis. Unlike dispatchPushEvent it
     * is not final, so subclasses may change how pop events are scheduled.
     */
    public void dispatchPopEvent(final int nEvent, final ZQBinder.BinderData data, long delayMillis) {
        updateUIHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                handlePopEvent(nEvent, data);
            }
        }, delayMillis);
    }

    public final void dispatchPushEvent(final int nEvent, final ZQBinder.BinderData data, long delayMillis) {
        updateUIHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                handlePushEvent(nEvent, data);
            }
        }, delayMillis);
    }

    //实现对堆栈的activity添加和移除
    //可用来关闭所有activity或直接关闭堆栈中的某个activity

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activityList.add(this);
        // Requires the Application to be a ZQReaderApp; otherwise the cast throws
        // ClassCastException.
        mAService = ((ZQReaderApp) getApplication()).mAService;
        LogUtil.onError(this);
        LogUtil.isApplicationDebug(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Removal is posted rather than done inline because removing from the list while iterating
        // over it would throw ConcurrentModificationException.
        for (final Activity a : activityList) {
            if (a.equals(this)) {
                updateUIHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        activityList.remove(a);
                    }
                });
            }
        }
    }

    /**
     * Sends event 18 through ZQBinder to every registered activity, then empties the list, so
     * later removals from finish or onDestroy find nothing to remove.
     */
    public void finishAll() {
        for (final Activity activity : activityList) {
            ZQBinder.dispatchPopEvent(activity, 18, null, 0L);
        }
        activityList.clear();
    }

    public void handlePopEvent(int nEvent, ZQBinder.BinderData data) {
    }

    public void handlePushEvent(int nEvent, ZQBinder.BinderData data) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemID = item.getItemId();
        // The action bar home button acts like the back key; the super call still runs afterwards.
        if (android.R.id.home == itemID) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity if finish has not already done so; removing an absent element
        // changes nothing.
        activityList.remove(this);
        LogUtil.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pages are reported by the class's simple name, so two subclasses with the same simple
        // name are counted as one page.
        QASNetStat.getInstance().onPausePage(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        QASNetStat.getInstance().onResumePage();
        MobclickAgent.onResume(this);
    }
}
