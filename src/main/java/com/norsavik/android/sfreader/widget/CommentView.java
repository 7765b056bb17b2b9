/*
 * The constructor builds the bar in code and wires the send button to sendComment. sendComment
 * checks the text, the target and the network, disables the button and dispatches an
 * AddCommentAction. The action's callbacks re-enable the button through post, so the widget
 * changes run on the view's thread whichever thread calls back, and send a result code to the
 * activity's UI handler. setCommentParams has to come first, because without an activity or target
 * value a tap on send does nothing.
 */
package com.norsavik.android.sfreader.widget;

import android.content.Context;
import android.os.Handler;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsavik.android.sfreader.BaseBusinessActivity;
import com.norsavik.android.sfreader.pool.ZQThreadDispatcher;
import com.brarovan.httpsdk.http.callback.ActionListener;
import com.brarovan.httpsdk.http.face.AddCommentAction;

import logic.util.NetWorkUtil;
import logic.util.Utils;

/**
 * Comment input bar: an edit box and a send button. Sending posts the text as a comment on the
 * target set by setCommentParams and reports to that activity's UI handler: 4215 when the comment
 * was added, 4216 when it failed.
 */
public class CommentView extends LinearLayout {

    public static final int MSG_COMMENT_OK = 4215;
    public static final int MSG_COMMENT_FAIL = 4216;
    /**
     * LengthFilter stops typed or pasted text at 200 characters.
     */
    private static final int MAX_LENGTH = 200;

    private EditText mInput;
    private TextView mSend;
    private BaseBusinessActivity mActivity;
    private String mTargetType;
    private String mTargetValue;

    public CommentView(Context context) {
        this(context, null);
    }

    public CommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = dp(8);
        setPadding(pad, pad, pad, pad);
        setBackgroundColor(0xfff7f7f7);

        mInput = new EditText(context);
        mInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mInput.setMaxLines(4);
        mInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH)});
        // Width 0 with weight 1 gives the box all the width the send button leaves.
        addView(mInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        mSend = new TextView(context);
        mSend.setText("发送");
        mSend.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mSend.setTextColor(0xff007aff);
        mSend.setGravity(Gravity.CENTER);
        mSend.setPadding(dp(12), dp(6), dp(12), dp(6));
        addView(mSend, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mSend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });
        setDefaultHint();
    }

    private int dp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Only activity and targetValue are checked before sending, so a null targetType is passed on
     * as it is.
     */
    public void setCommentParams(BaseBusinessActivity activity, String targetType, String targetValue) {
        mActivity = activity;
        mTargetType = targetType;
        mTargetValue = targetValue;
    }

    public void setDefaultHint() {
        mInput.setHint("写下你的评论...");
    }

    public void showInputMethod() {
        mInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(mInput, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mInput.getWindowToken(), 0);
        }
        mInput.clearFocus();
    }

    private void sendComment() {
        final Context context = getContext();
        // The text is trimmed, so whitespace alone counts as empty and gets the prompt toast.
        final String content = mInput.getText().toString().trim();
        if (content.isEmpty()) {
            Utils.showToast(context, "请输入评论内容");
            return;
        }
        // With no target set, the tap is silently ignored.
        if (mActivity == null || mTargetValue == null) {
            return;
        }
        if (!NetWorkUtil.isNetAvailable(context)) {
            Utils.showToast(context, "请检查网络");
            return;
        }
        // Stays disabled until a callback re-enables it, so repeated taps cannot post the same
        // comment twice while a request is running.
        mSend.setEnabled(false);
        // Held in a final local, so the callbacks report to the activity this request was made for
        // even if setCommentParams changes mActivity later.
        final BaseBusinessActivity activity = mActivity;
        ZQThreadDispatcher.dispatch(new AddCommentAction(activity, mTargetType, mTargetValue, content, null, null, null,
                new ActionListener() {
                    @Override
                    public void OK(Object obj) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                // Only on success is the text cleared and the keyboard hidden. On
                                // either failure the text stays, so the user can send again.
                                mSend.setEnabled(true);
                                mInput.setText("");
                                hideInputMethod();
                            }
                        });
                        // Sent directly rather than posted, since a Handler accepts messages from
                        // any thread.
                        sendResult(activity, MSG_COMMENT_OK);
                    }

                    @Override
                    public void ERROR(int resultCode, String message) {
                        enableSend();
                        sendResult(activity, MSG_COMMENT_FAIL);
                    }

                    @Override
                    public void HTTPERROR(int statusCode) {
                        enableSend();
                        sendResult(activity, MSG_COMMENT_FAIL);
                    }
                }));
    }

    private void enableSend() {
        post(new Runnable() {
            @Override
            public void run() {
                mSend.setEnabled(true);
            }
        });
    }

    private static void sendResult(BaseBusinessActivity activity, int what) {
        // With no UI handler, the result is simply dropped.
        Handler h = activity.getUIHandler();
        if (h != null) {
            h.sendEmptyMessage(what);
        }
    }
}
