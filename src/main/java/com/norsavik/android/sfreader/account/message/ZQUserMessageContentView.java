/*
 * Builds the message list screen. On creation it shows a spinner, fetches messages in the
 * background and fills a ListView whose adapter reads straight from mMessageList. Tapping a row
 * marks it read on the server and opens a target chosen by its URL or type, mostly by sending pop
 * events to the hosting activity. Long-pressing a row opens the delete popup, whose choice arrives
 * at handleEvent as event 58. That event asks for confirmation before deleting one message or all
 * of them. Server calls run through ZQThreadDispatcher, and their results are posted back to the
 * main thread through mH.
 */
package com.norsavik.android.sfreader.account.message;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.activity.WebActivity;
import com.norsavik.android.sfreader.main.ZQBinder;
import com.norsavik.android.sfreader.main.ZQUtils;
import com.norsavik.android.sfreader.pool.ZQThreadDispatcher;
import com.norsavik.android.sfreader.ui.bookstore.LookAsideDetailActivity;
import com.norsavik.android.sfreader.ui.topic.TopicDetailActivity;
import com.quavivex.android.sfreader.util.CommonUtil;
import com.brarovan.httpsdk.bean.From_tag_enum;
import com.brarovan.httpsdk.bean.ZQBookInfo;
import com.brarovan.httpsdk.bean.ZQUserMessageBean;
import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.http.callback.ActionListenerStub;
import com.brarovan.httpsdk.http.face.norsavik.DelMsgByViewIdAction;
import com.brarovan.httpsdk.http.face.norsavik.QryMsgListAction;
import com.brarovan.httpsdk.http.face.norsavik.ReadMsgByViewIdAction;

import java.util.ArrayList;
import java.util.Date;

import logic.action.AddViewPointAction;
import logic.hzdracom.reader.bean.MessageInfo;
import logic.util.Utils;

public class ZQUserMessageContentView extends FrameLayout {
	
	/**
	 * Backing list for the adapter. A successful query replaces it and deletes shrink it in place,
	 * so its indexes are the ListView row positions.
	 */
	ArrayList<MessageInfo> mMessageList = new ArrayList<MessageInfo>();
	Context mContext;
	ZQUserMessageListAdapter mListAdapter;
	Dialog mConfirmDialog;	
	/**
	 * Bound to the main looper, so posted runnables and toasts run on the UI thread whatever
	 * thread the network callback uses. what 4179 reports an empty result and 4247 a failed query.
	 */
	Handler mH = new Handler(Looper.getMainLooper()) {		
		
		public void handleMessage(Message msg) {
			if(4179 == msg.what) {
				Utils.showToast(mContext, "当前没有消息");
			} else if(4247 == msg.what) {
				Utils.showToast(mContext, "获取消息失败");
			}
		};
	};
	private View mProgress;
	
	private ZQUserMessageContentView(Context context) {
		super(context);
		mContext = context;
		buildLayoutTree(context);
	}
	
	public static ZQUserMessageContentView newZQUserMessageContentView(Context context) {
		return new ZQUserMessageContentView(context);
	}
	
	private void buildLayoutTree(Context context) {
		final View rootView = View.inflate(context, R.layout.zq_user_message_layout, null);
		addView(rootView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		// The spinner is visible from the start and is hidden in each of the three query
		// callbacks.
		mProgress = rootView.findViewById(R.id.zqRoadProgress);
		mProgress.setVisibility(View.VISIBLE);
		initListView(rootView);
		
		// The query starts as soon as the view is built, so initListView must run first to create
		// the adapter.
		dispatchQueryIfNeeded();
		
	}
	
	private void initListView(View rootView) {
		ListView listView = (ListView) rootView.findViewById(R.id.zqUserMessageList);
		mListAdapter = new ZQUserMessageListAdapter();
		listView.setAdapter(mListAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final Context context = mContext;
				// The row position is used as an index into mMessageList, matching how the adapter
				// maps rows.
				MessageInfo info = mMessageList.get(position);
				AddViewPointAction.start("userProfileMessageOpen_"+info.id);
				// Only unread messages trigger the server read call. read is set to 1 at the end
				// of this handler, so a second tap skips the call and the row repaints in the
				// lighter colors.
				if( info.read == 0 ) {
					handleReadMessage(info);
				}
				// A non-empty URL takes priority over the type. Otherwise types 1 and 8 open the
				// first attached book, 4 shows the notice text, and 6 and 0 pass contentId as a
				// string. Types 7 and 9 open their detail screens directly. Any other type opens
				// nothing but is still marked read.
				if(Utils.isNotEmpty(info.addressUrl)) { // link to url
					handleOpenUrlPage(info);
				} else if( 1==info.type || 8==info.type ) {
					// A missing or empty book list shows a toast instead of opening a book.
					if( info.booklist!=null && info.booklist.size()>0 ) {
					  ZQBookInfo bookInfo = info.booklist.get(0);
					  ZQBinder.dispatchPopEvent(context, 44, 
							  new ZQBinder.BinderData().setObject(bookInfo), 0);
					} else {
						Utils.showToast(context, "该书已下架");//there is no book inside it 			
					}
				} else if( 4==info.type  ) {
					ZQBinder.dispatchPopEvent(context, 57, 
							new ZQBinder.BinderData().setString(info.content), 0);
				} else if( 6==info.type  ) {
					ZQBinder.dispatchPopEvent(context, 60,
							new ZQBinder.BinderData().setString(""+info.contentId), 0);
				}else if(7==info.type){
					TopicDetailActivity.start((Context)mContext,""+info.contentId, info.title);
				}else if( 9==info.type ) { //戳你看一看
					LookAsideDetailActivity.start(context, info.contentId);
				}else  if(info.type == 0){
					ZQBinder.dispatchPopEvent(context, 42,
							new ZQBinder.BinderData().setString(""+info.contentId), 0);
				}
				
				
				//更改已读,更新状态
				info.read = 1;
			}
			
		});
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(final AdapterView<?> adapterView,
					final View clickView,int position,
					final long id) {
				// The position travels with event 58, so a single delete applies to the
				// long-pressed row.
				ZQUserMessagePopWindow.show(clickView,mContext,58, position);
				return true;
			}
		});
	}

	/**
	 * 12300 re-runs the query, 58 carries the popup's delete choice, and 14 builds the toolbar.
	 * That toolbar cast requires mContext to be an AppCompatActivity.
	 */
	public void handleEvent(int nEvent, ZQBinder.BinderData data) {
		if( 12300 == nEvent){
			dispatchQueryIfNeeded();
		} else if( 58 == nEvent) {
			handleConfirmDelete(data);
		} else if( 14 == nEvent) {
			ZQUtils.buildToolBar((AppCompatActivity)mContext, mContext.getString(R.string.zq_account_message));
		}
	}

	protected void handleConfirmDelete(final ZQBinder.BinderData data) {
		int msgId = R.string.zq_user_message_pop_delete_confirm;
		// Index -1 is the popup's delete-all marker and selects the delete-all confirmation text.
		// Any other value confirms a single delete.
		if( -1 == data.getInt()) {
			msgId = R.string.zq_user_message_pop_deleteall_confirm;
		}
		mConfirmDialog = CommonUtil.createSpecialConfirmDialog2((Activity)mContext,
				 msgId, new CommonUtil.ConfirmListener(){
                public void onClick(View v) {
                    mConfirmDialog.dismiss();
                    // Deletion happens only after the user confirms; cancel just closes the
                    // dialog.
                    handleDeleteMessage(data);
                }
            }, new CommonUtil.CancelListener() {
                public void onClick(View v) {
                    mConfirmDialog.dismiss();
                }
            }, R.string.sure, R.string.cancel);
        mConfirmDialog.show();
		
	}
	
	protected void handleDeleteMessage(ZQBinder.BinderData data) {
		final Context context = mContext;
		int index = data.getInt();
		if( -1 == index ) {// delete all
			int len = mMessageList.size();
			// One server delete is sent per message with a stub listener, and the local list is
			// cleared right away without waiting for replies.
			for(int i=0; i<len; i++){
				MessageInfo info = mMessageList.get(i);
				final DelMsgByViewIdAction action = new DelMsgByViewIdAction(context,
						String.valueOf(info.msgViewId), new ActionListenerStub());
				ZQThreadDispatcher.dispatch(action);
			}
			mMessageList.clear();
		} else {
			// The index comes from the long-pressed row, so it must still be valid for the current
			// list.
			MessageInfo info = mMessageList.get(index);
			final DelMsgByViewIdAction action = new DelMsgByViewIdAction(context,
					String.valueOf(info.msgViewId), new ActionListenerStub());
			ZQThreadDispatcher.dispatch(action);	
			mMessageList.remove(index);		
		}
		// The toast and the redraw follow the local removal directly, not the server replies.
		Utils.showToast(context, "成功删除消息");
        mListAdapter.notifyDataSetChanged();
        mH.sendEmptyMessageDelayed(0, 50);
        
	}

	protected void dispatchQueryIfNeeded() {
		final Context context = mContext;
		// Each callback of this listener posts to mH before touching any view.
		final QryMsgListAction action = new QryMsgListAction(context,
				ActionConstant.phone_number, 0, 4, 1, "100",
				From_tag_enum.MSGNEWS, new ActionListenerStub() {

					@Override
					public void OK(Object object) {
						final ZQUserMessageBean messageData = (ZQUserMessageBean) object;
						mH.post(new Runnable() {

							@Override
							public void run() {
								mProgress.setVisibility(View.GONE);
								// A null result or an empty columns list keeps the old list, sends
								// what 4179 and reveals the empty-state view.
								if (messageData==null||messageData.columns.isEmpty()) {
									mH.sendEmptyMessage(4179);
									findViewById(R.id.zqUserMessageEmpty).setVisibility(View.VISIBLE);
									return;
								}
								// Replacing the reference is enough because the adapter reads
								// mMessageList on every call, and notifyDataSetChanged then
								// redraws.
								mMessageList = messageData.columns;
								mListAdapter.notifyDataSetChanged();
							}
						});

					}

					@Override
					public void ERROR(int errorCode, String errorMessage) {
						mH.post(new Runnable() {
							
							@Override
							public void run() {
								mProgress.setVisibility(View.GONE);
								// HTTP errors end the same way as server errors: the spinner is
								// hidden and the failure toast is sent via what 4247.
								mH.sendEmptyMessage(4247);		
							}
						});
						
					}

					@Override
					public void HTTPERROR(int httpCode) {
						mH.post(new Runnable() {
							
							@Override
							public void run() {
								mProgress.setVisibility(View.GONE);
								mH.sendEmptyMessage(4247);		
							}
						});
					}

				});

		ZQThreadDispatcher.dispatch(action);
	}
	

	protected void handleOpenUrlPage(MessageInfo info) {
		final Context context = mContext;
		// The web page receives the message title, its URL and the MSGNEWS from tag as extras.
		final Intent intent = new Intent(context, WebActivity.class);
		intent.putExtra("title", info.title);
		intent.putExtra("url", info.addressUrl);
		intent.putExtra("from_tag", From_tag_enum.MSGNEWS
				.getValue());
		context.startActivity(intent);
	}

	protected void handleReadMessage(MessageInfo info) {
		final Context context = mContext;
		// Marks the message read on the server and ignores the result. The local read flag is set
		// by the click handler, not here.
		final ReadMsgByViewIdAction action = new ReadMsgByViewIdAction(
				context, String.valueOf(info.msgViewId),
				From_tag_enum.MSGNEWSNOTICE, new ActionListenerStub());
		ZQThreadDispatcher.dispatch(action);
        mListAdapter.notifyDataSetChanged();
        mH.sendEmptyMessageDelayed(0, 1000);
	}

	protected class ZQUserMessageListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mMessageList.size();
		}

		@Override
		public Object getItem(int postion) {
			return mMessageList.get(postion);
		}

		@Override
		public long getItemId(int postion) {
			return postion;
		}

		@Override
		public View getView(int postion, View contentView, ViewGroup viewParent) {
			ZQMessageHolder holder;
			View rView = contentView;
			// Rows are recycled. A new row is inflated and its views are cached in a holder stored
			// as the tag, while a reused row takes its holder back.
			if (rView == null) {
				holder = new ZQMessageHolder();
				rView = View.inflate(mContext,
						R.layout.zq_user_message_list_item, null);
				holder.ivImage = (ImageView) rView
						.findViewById(R.id.zqUserMessageListItemImage);
				holder.tvContent = (TextView) rView
						.findViewById(R.id.zqUserMessageListItemContent);
				holder.tvTime = (TextView) rView
						.findViewById(R.id.zqUserMessageListItemTime);
				holder.tvTitle = (TextView) rView
						.findViewById(R.id.zqUserMessageListItemTitle);
				rView.setTag(holder);
			} else {
				holder = (ZQMessageHolder) rView.getTag();
			}
			// The first row gets its own icon background, and every other row uses my_sms.
			if (postion == 0) {
                holder.ivImage
                        .setBackgroundResource(R.drawable.my_sms_top);
            } else {
                holder.ivImage
                        .setBackgroundResource(R.drawable.my_sms);
            }
			final MessageInfo info = mMessageList.get(postion);
			//更改已读文字颜色 灰色为已读 黑色为未读
			//read, 1-read, 0-notread
			if( 1==info.read ){
				// Both branches set all three colors on every bind, so a recycled row never keeps
				// the previous message's colors.
				holder.tvContent.setTextColor(0xffa9a9a9);
				holder.tvTime.setTextColor(0xffa9a9a9);
				holder.tvTitle.setTextColor(0xff999999);
			} else {
				holder.tvContent.setTextColor(0xff555555);
				holder.tvTime.setTextColor(0xff555555);
				holder.tvTitle.setTextColor(0xff555555);
			}
			holder.tvTitle.setText(info.title);
			holder.tvContent.setText(info.shortMsg);
			// lastMsgTime is parsed to a Date, and its millisecond value is shown as a
			// duration-style time.
			Date date = Utils.getStringtoDate(info.lastMsgTime);
			holder.tvTime.setText(Utils.getDateTimeByDuration(date.getTime()));
			return rView;
		}
	}
	
	private static final class ZQMessageHolder {
        ImageView ivImage;
        TextView tvContent, tvTime, tvTitle;
	}

}
