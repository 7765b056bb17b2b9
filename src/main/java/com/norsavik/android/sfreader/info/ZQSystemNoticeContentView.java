/*
 * Shows one system notice as plain text. On event 14 it takes the launching intent from the event
 * data and titles the toolbar. If the intent holds an unread message id, it hands a
 * ReadMsgByViewIdAction, tagged as a message notice, to ZQThreadDispatcher. The notice text comes
 * from the intent's notice extra.
 */
package com.norsavik.android.sfreader.info;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.main.ZQBinder;
import com.norsavik.android.sfreader.main.ZQUtils;
import com.norsavik.android.sfreader.pool.ZQThreadDispatcher;
import com.brarovan.httpsdk.bean.From_tag_enum;
import com.brarovan.httpsdk.http.callback.ActionListenerStub;
import com.brarovan.httpsdk.http.face.norsavik.ReadMsgByViewIdAction;

public class ZQSystemNoticeContentView extends FrameLayout {
	public static ZQSystemNoticeContentView newZQSystemNoticeContentView(Context c) {
		return new ZQSystemNoticeContentView(c);
	}
	
    Context mContext;
	private ZQSystemNoticeContentView(Context c) {
		super(c);

        mContext = c;
        buildLayoutTree(c);
	}
	
    private void buildLayoutTree(Context c) {
		View v = View.inflate(c, R.layout.zq_system_notice_layout, null);
		addView(v, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void handleEvent(int nEvent, ZQBinder.BinderData data) {
		// 14: 初始化数据事件
		if (14 == nEvent) {
			handleInitData(data);
		}
	}

    protected void handleInitData(ZQBinder.BinderData data) {
        Context c = mContext;
        // The event object has to be an Intent; any other type fails this cast with
        // ClassCastException.
        Intent in = (Intent) data.getObject();
        ZQUtils.buildToolBar((AppCompatActivity)c, "系统通知");

        // 标记消息已读，失败不做处理
		if (in.hasExtra("NoRead_MsgViewId")) {
 			ZQThreadDispatcher.dispatch(new ReadMsgByViewIdAction(c, in.getStringExtra("NoRead_MsgViewId")
                     ,From_tag_enum.MSGNOTICE,new ActionListenerStub()));
		}

        ((TextView)findViewById(R.id.zqSystemNoticeText)).setText(in.getStringExtra("notice"));
    }
}
