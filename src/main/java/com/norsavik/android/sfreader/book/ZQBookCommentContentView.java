/*
 * Shows a book's comments with a box for posting a new one. On event 14, handleInitData reads the
 * ZQBookInfo from the Intent, then starts the comment-count query and the first-page query, each
 * through ZQThreadDispatcher. Every result listener posts to mH, so mCommentBeanList, the adapter
 * and the views change only on mH's thread. The first page and the refresh after a post replace
 * mCommentBeanList through GetCommentListActionListener, while load-more appends pages keyed on
 * the last comment's timestamp. While the view is attached to a window, mH also polls the scroll
 * position to toggle a back-to-top button.
 */
package com.norsavik.android.sfreader.book;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.main.ZQBinder;
import com.norsavik.android.sfreader.main.ZQUtils;
import com.norsavik.android.sfreader.pool.ZQThreadDispatcher;
import com.norsavik.android.sfreader.widget.ZQBaseLoadMoreListView;
import com.quavivex.android.sfreader.util.ToastUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.brarovan.httpsdk.bean.ZQBookInfo;
import com.brarovan.httpsdk.http.callback.ActionListenerStub;
import com.brarovan.httpsdk.http.face.AddCommentAction;
import com.brarovan.httpsdk.http.face.QryCommentListAction;
import com.brarovan.httpsdk.http.face.QryCommentListCountAction;

import java.util.ArrayList;
import java.util.List;

import logic.action.AddViewPointAction;
import logic.bean.ZQCommentBean;
import logic.util.DateUtil;
import logic.util.ImageUtil;
import logic.util.Utils;

public class ZQBookCommentContentView extends FrameLayout {
	
	Context mContext;
	ZQBookInfo mBookInfo;
	/**
	 * Replaced wholesale by GetCommentListActionListener and appended to by load-more; the adapter
	 * reads this field on every call, so either change appears after notifyDataSetChanged.
	 */
	List<ZQCommentBean> mCommentBeanList = new ArrayList<ZQCommentBean>();
	ZQBookCommentListAdapter mListAdapter;
	ZQBaseLoadMoreListView mListView;
	
	/**
	 * Message 0 polls every 5 seconds for the back-to-top button and reschedules itself, so
	 * polling continues while the view is attached to a window.
	 */
	protected Handler mH = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			if (0x0 == what) {
				// The button appears once the first visible row index is 5 or more, e.g. after
				// scrolling past five comments; because the check runs every 5 s, it can trail
				// scrolling by up to that long.
				if (5 <= mListView.getFirstVisiblePosition()) {
					findViewById(R.id.zqListViewGoTop).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.zqListViewGoTop).setVisibility(View.GONE);
				}
				sendEmptyMessageDelayed(0, 5000);
			}
		};
	};
	
	private ZQBookCommentContentView(Context context) {
		super(context);
		mContext = context;
		buildLayoutTree(context);
	}
	
	public static ZQBookCommentContentView newZQBookCommentContentView(Context context) {
		return new ZQBookCommentContentView(context);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Starts the polling loop; onDetachedFromWindow removes pending message 0 so the loop
		// stops and no longer touches this view.
		mH.sendEmptyMessageDelayed(0, 5000);
	}

	@Override
	protected void onDetachedFromWindow() {
		mH.removeMessages(0);
		super.onDetachedFromWindow();
	}

	private void buildLayoutTree(Context context) {
		View aLeaf = View.inflate(context, R.layout.zq_book_comment_layout, null);
		addView(aLeaf, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, 
				FrameLayout.LayoutParams.MATCH_PARENT));
		
		aLeaf.findViewById(R.id.zqListViewGoTop).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mListView.smoothScrollToPosition(0);
			}
		});

		// mListView is assigned during construction, before any message 0 can fire, because
		// polling only begins once the view is attached.
		mListView = (ZQBaseLoadMoreListView) findViewById(R.id.zqBookCommentListView);
		mListAdapter = new ZQBookCommentListAdapter();
		mListView.setAdapter(mListAdapter);
		mListView.setListViewCallback(new ZQBaseLoadMoreListView.ZQBaseLoadMoreListViewCallback() {
			@Override
			public void onLoadMore() {
				// Paging uses the last loaded comment's timestamp as the cursor and asks for 10
				// more; reading the last element requires at least one comment to be loaded
				// already.
				ZQCommentBean bean = mCommentBeanList.get(mCommentBeanList.size() - 1);
				ZQThreadDispatcher.dispatch(new QryCommentListAction(mContext, "1", mBookInfo.bookId, bean.timestamp, 10,
						new ActionListenerStub() {
							@Override
							public void OK(final Object obj) {
								mH.post(new Runnable() {
									@Override
									public void run() {
										List<ZQCommentBean> list = (List<ZQCommentBean>) obj;
										// An empty page sends message 8 to the list view after 100
										// ms; a non-empty one appends and sends 7, the same
										// message that follows a full reload.
										if (list.isEmpty()) {
											mListView.getHandler().sendEmptyMessageDelayed(8, 100);
										} else {
											mCommentBeanList.addAll(list);
											mListAdapter.notifyDataSetChanged();
											mListView.getHandler().sendEmptyMessage(7);
										}
									}
								});
							}
						}));
			}
		});
	}
	
	public void handleEvent(int nEvent, ZQBinder.BinderData aData) {
		if (14 == nEvent) {
			handleInitData(aData);
		}
	}

	protected void handleInitData(ZQBinder.BinderData aData) {
		final Context context = mContext;
		final Intent intent = (Intent) aData.getObject();

		ZQUtils.buildToolBar((AppCompatActivity) context, context.getString(R.string.comment_all));
		// mBookInfo must be set before loadBookCommentCount and the queries below, since they all
		// read its bookId.
		mBookInfo = (ZQBookInfo) intent.getExtras().getSerializable("zq_bookinfo");

		loadBookCommentCount();
		final EditText etInput = (EditText) findViewById(R.id.zqBookCommentInput);
		final TextView textCount = (TextView) findViewById(R.id.zqCommentTextCount);
		etInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// The counter is not capped: typing 230 characters shows "230/200", and the submit
				// check then rejects the text.
				textCount.setText(s.length() + "/200");
			}
		});
		findViewById(R.id.zqBookCommentSubmit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Emptiness is judged on the trimmed text but the 200 limit on the raw length, so
				// 198 letters plus three spaces is refused even though only the trimmed text would
				// be sent.
				String input = etInput.getText().toString().trim();
				if (input.isEmpty()) {
					Utils.ToastShow(context, "请输入评论内容");
					return;
				}
				if (etInput.getText().length() >200) {
					Utils.ToastShow(context, "亲，你的字数已超出");
					return ;
				}
				ZQThreadDispatcher.dispatch(new AddCommentAction(context, "1", mBookInfo.bookId, input, null, null, null,
						new ActionListenerStub() {
							@Override
							public void OK(Object obj) {
								mH.post(new Runnable() {
									@Override
									public void run() {
										// After a successful post the count is reloaded, the box
										// is cleared and a view point is recorded for this book.
										loadBookCommentCount();
										ToastUtil.showToast(context, "发表评论成功");
										etInput.setText("");
										AddViewPointAction.start("contentDetailComment_"+mBookInfo.bookId);
										
										// Requests one more item than is currently loaded, e.g. 20
										// loaded gives a request for 21, and the listener then
										// replaces the whole list.
										ZQThreadDispatcher.dispatch(new QryCommentListAction(context, "1", mBookInfo.bookId, 
												0, mCommentBeanList.size() + 1, new GetCommentListActionListener()));
									}
								});
							}
						}));
			}
		});

		// First page: 10 comments, with 0 in the slot where load-more passes a timestamp cursor.
		ZQThreadDispatcher.dispatch(new QryCommentListAction(context, "1", mBookInfo.bookId, 
				0, 10, new GetCommentListActionListener()));
	}
	
	protected void loadBookCommentCount() {
		final Context context = mContext;
		// Passes the same 0 and 10 as the first-page query; only the Integer result is used, and
		// it is written into the count header on mH's thread.
		ZQThreadDispatcher.dispatch(new QryCommentListCountAction(context, "1", mBookInfo.bookId, 
				0, 10, new ActionListenerStub() {
					@Override
					public void OK(Object obj) {
						final int count = ((Integer)obj).intValue();
						mH.post(new Runnable() {
							@Override
							public void run() {
								((TextView)findViewById(R.id.zqBookCommentCount)).setText("本书共" + count + "条评论");
							}
						});
					}
				}));
	}
	
	protected class GetCommentListActionListener extends ActionListenerStub {
		@Override
		public void OK(final Object aObj) {
			mH.post(new Runnable() {
				@Override
				public void run() {
					// Swaps in the returned list rather than appending to it, which also drops any
					// pages added by load-more.
					mCommentBeanList = (List<ZQCommentBean>) aObj;
					mListAdapter.notifyDataSetChanged();
					mListView.getHandler().sendEmptyMessage(7);
				}
			});
		}
	}
	
	protected class ZQBookCommentListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mCommentBeanList.size();
		}

		@Override
		public Object getItem(int position) {
			return mCommentBeanList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ZQListViewHolder holder;
			if (null == convertView) {
				holder = new ZQListViewHolder();
				convertView = View.inflate(mContext, R.layout.zq_book_comment_list_item, null);
				holder.ivAvatar = (ImageView) convertView.findViewById(R.id.zqBookCommentListItemAvatar);
				
				holder.tvTime = (TextView) convertView.findViewById(R.id.zqBookCommentListItemTime);
				holder.tvName = (TextView) convertView.findViewById(R.id.zqBookCommentListItemName);
				holder.tvContent = (TextView) convertView.findViewById(R.id.zqBookCommentListItemContent);
				
				convertView.setTag(holder);
			} else {
				holder = (ZQListViewHolder) convertView.getTag();
			}
			
			ZQCommentBean bean = mCommentBeanList.get(position);
			// Remote avatars are rounded in the load callback on whichever view the loader
			// returns; without a URL, the default drawable is decoded and rounded on every bind.
			if (null != bean.commentUserHeadImage && !bean.commentUserHeadImage.isEmpty()) {
				ImageUtil.loadWebUrl(bean.commentUserHeadImage, holder.ivAvatar, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {}
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}
					@Override
					public void onLoadingCancelled(String imageUri, View view) {}
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						loadedImage = Utils.getRoundBitmap(loadedImage);
						((ImageView) view).setImageBitmap(loadedImage);
					}
				});
			} else {
				Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.zq_user_avatar_default);
				bmp = Utils.getRoundBitmap(bmp);
				holder.ivAvatar.setImageBitmap(bmp);
			}
			
			holder.tvContent.setText(bean.commentContent);
			holder.tvTime.setText(DateUtil.getRegionTime(bean.timestamp));
			holder.tvName.setText(ZQUtils.getCommentPublisherName(bean));
			
			return convertView;
		}
		
	}

	/**
	 * Caches a row's child views in its tag so that recycled rows skip findViewById.
	 */
	private static final class ZQListViewHolder {
		ImageView ivAvatar;
		TextView tvName;
		TextView tvTime;
		TextView tvContent;
	}
	
}
