/*
 * Shows the comments on one target, named by the targetType and targetValue extras, in a
 * pull-to-refresh list with a comment box below it. getData dispatches a QryCommentListAction off
 * the main thread. Its listener stores the page in resultInfo and sends message 4214 to handler,
 * whose setData merges that page into commentList and refreshes the adapter. Long-pressing a
 * comment whose account equals ActionConstant.phone_number opens a delete popup at the last touch
 * point. The delete result comes back as 4218 or 4221, and both reload the list with getData(-1).
 * getUIHandler exposes the same handler, so messages sent through it reach the same switch.
 */
package com.norsavik.android.sfreader.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norsavik.android.sfreader.BaseBusinessActivity;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.dialog.NoNetDialog;
import com.norsavik.android.sfreader.main.ZQUtils;
import com.norsavik.android.sfreader.pool.ZQThreadDispatcher;
import com.norsavik.android.sfreader.utils.ScreenUtil;
import com.norsavik.android.sfreader.widget.CircleImageView;
import com.norsavik.android.sfreader.widget.CommentView;
import com.norsavik.android.sfreader.widget.ListenSoftInputMethodLinearLayout;
import com.norsavik.android.sfreader.widget.LoadingView;
import com.norsavik.android.sfreader.widget.xlistview.XListView;
import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.http.callback.ActionListener;
import com.brarovan.httpsdk.http.face.DelCommentAction;
import com.brarovan.httpsdk.http.face.QryCommentListAction;

import java.util.ArrayList;
import java.util.List;

import logic.bean.ZQCommentBean;
import logic.util.DateUtil;
import logic.util.ImageUtil;
import logic.util.NetWorkUtil;
import logic.util.Utils;

/**
 * 评论列表界面
 */
public class CommentListActivity extends BaseBusinessActivity implements View.OnClickListener, XListView.IXListViewListener {

	private Context context;
	private XListView xListView;
	private CommentView commentView;
	/**
	 * Latest page from the query listener, held until setData copies it into commentList and
	 * empties it.
	 */
	private List<ZQCommentBean> resultInfo;
	/**
	 * Everything shown so far, in the order the server returned it; the adapter reads this list
	 * directly.
	 */
	private List<ZQCommentBean> commentList;
	private long refrushTime;
	/**
	 * Timestamp cursor for the next query: 0 for a fresh load, otherwise the timestamp of the last
	 * loaded comment.
	 */
	private long currentCommentTime = 0;
	/**
	 * Page size; a load-more page shorter than this marks the end of the list.
	 */
	private int pageNumber = 10;
	private String targetType;
	private String targetValue;
	private String commentNum;
	private LoadingView loadingView;
	private ImageView goTop;
	private CommentListAdapter commentListAdapter;
	private boolean inputMethodIsShow = false;

	private boolean isCommented = false;
	/**
	 * Set by a long press on someone else's comment so the click that follows it does not open the
	 * keyboard.
	 */
	private boolean isLongClick = false;
	GestureDetector mGestureDetector;

	/**
	 * Raw screen coordinates of the latest touch on the list, used to place the delete popup.
	 */
	private float x;
	private float y;
	private ListenSoftInputMethodLinearLayout root_view;
	private BaseBusinessActivity bActivity;
	Bundle bundle;

	/**
	 * Without extras there is no target to query, so the screen closes at once. Otherwise findView
	 * runs before initLoadingView and addListener, which use the list and comment box it looks up,
	 * and the first load runs with flag 0.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_list);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		bActivity = this;
		context = this;
		resultInfo = new ArrayList<ZQCommentBean>();
		commentList = new ArrayList<ZQCommentBean>();
		commentListAdapter = new CommentListAdapter();
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			targetType = bundle.getString("targetType");
			targetValue = bundle.getString("targetValue");
			commentNum = bundle.getString("commentNum");
			findView();
			initLoadingView();
			addListener();
			ZQUtils.buildToolBar(CommentListActivity.this, getString(R.string.comment_title_text));
			getData(0);
		} else {
			this.finish();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (commentView!=null) {
			commentView.hideInputMethod();
		}
	}
	
	/**
	 * The list stays hidden behind the loading view at status 0 until the first page arrives; both
	 * the empty view and the failed view retry through ViewClick.
	 */
	private void initLoadingView() {
		loadingView = (LoadingView) findViewById(R.id.comment_list_loading_view);
		loadingView.setDefaultConfig();
		loadingView.setEmptyClickListener(new ViewClick());
		loadingView.setFailClickListener(new ViewClick());
		loadingView.changeLoadingStatus(0);
		loadingView.setVisibility(View.VISIBLE);
		xListView.setVisibility(View.GONE);
		goTop = (ImageView) findViewById(R.id.comment_go_top);
	}

	@Override
	public Handler getUIHandler() {
		return handler;
	}

	private void findView() {
		root_view = (ListenSoftInputMethodLinearLayout) findViewById(R.id.root_view);
		xListView = (XListView) findViewById(R.id.comment_list_lv);
		commentView = (CommentView) findViewById(R.id.comment_list_comment_view);
		// Keeps keyboard visibility current, which decides whether a tap on a comment closes the
		// keyboard or opens it.
		root_view.setOnSoftInputMethodListener(new ListenSoftInputMethodLinearLayout.OnSoftInputMethodListener() {
			@Override
			public void OnSoftInputMethodChanged(boolean isShow) {
				inputMethodIsShow = isShow;
			}
		});
	}

	private void addListener() {
		goTop.setOnClickListener(this);
		xListView.setPullLoadEnable(true);
		xListView.hideLoadMore();
		xListView.setXListViewListener(this);

		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With the keyboard up, a tap on any row only resets the box to comment on the
				// target itself and closes the keyboard.
				if (inputMethodIsShow) {
					commentView.setDefaultHint();
					commentView.setCommentParams(bActivity, targetType, targetValue);
					commentView.hideInputMethod();
				} else {
					final ZQCommentBean info = (ZQCommentBean) parent.getAdapter().getItem(position);
					// Tapping one's own comment resets the box to the default target as well. The
					// keyboard then opens unless this tap ends a long press, and the flag is
					// cleared for the next tap.
					if(ActionConstant.phone_number.equals(info.getCommentUserAccount())){
						commentView.setDefaultHint();
						commentView.setCommentParams(bActivity, targetType, targetValue);
					}
					if (!isLongClick) {
						commentView.showInputMethod();
					} 
					isLongClick= false;
				} 
			}
		});
		xListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				ZQCommentBean cb = (ZQCommentBean) parent.getAdapter().getItem(position);
				// Only comments whose account matches ActionConstant.phone_number get the delete
				// popup. Returning false leaves the press unconsumed, which is why isLongClick
				// must hold back the keyboard on the click that can follow.
				if (ActionConstant.phone_number.equals(cb.commentUserAccount)) {
					showPopWindow(position, view);
				} else {
					isLongClick = true;
				}
				return false;
			}
		});
		xListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the position is recorded; returning false lets the list go on handling the
				// touch.
				x = event.getRawX();
				y = event.getRawY();
				return false;
			}
		});
		commentView.setCommentParams(bActivity, targetType, targetValue);
	}

	private void showPopWindow(final int position, View v) {
		final View view = bActivity.getLayoutInflater().inflate(R.layout.del_comment_title_dialog, null);
		final PopupWindow pop = new PopupWindow(view, ScreenUtil.dip2px(85), ScreenUtil.dip2px(44));
		view.findViewById(R.id.delete_comment_rl).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// One is subtracted to turn the list row into a commentList index, so row 3
				// deletes commentList.get(2).
				deleteMsg(position - 1);
				pop.dismiss();
			}
		});
		// A background drawable together with outside touchability lets a tap outside the popup
		// dismiss it.
		pop.setBackgroundDrawable(new BitmapDrawable()); 
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		// Centres the popup horizontally on the touch point: it starts half its 85 dp width left
		// of x, with its top edge at y.
		int num = pop.getWidth() / 2;
		pop.showAtLocation(v, Gravity.NO_GRAVITY, (int)x-num, (int)y);
	}

	/**
	 * Deletes by comment id and author account. A success returns on handler as 4218, and a
	 * failure as 4221, with the server message in obj when ERROR is called.
	 */
	private void deleteMsg(int position) {
		ZQThreadDispatcher.dispatch(new DelCommentAction(context, targetType, targetValue, commentList.get(position).getId(), commentList.get(position).getCommentUserAccount(), new ActionListener() {

			@Override
			public void OK(Object obj) {
				Message msg = new Message();
				msg.what = 4218;
				handler.sendMessage(msg);
			}

			@Override
			public void HTTPERROR(int statusCode) {
				Message msg = new Message();
				msg.what = 4221;
				handler.sendMessage(msg);
			}

			@Override
			public void ERROR(int resultCode, String message) {
				Message msg = new Message();
				msg.what = 4221;
				msg.obj = message;
				handler.sendMessage(msg);
			}
		}));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_go_top:
			handler.post(new Runnable() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						public void run() {
							xListView.smoothScrollToPosition(0);
						}
					});
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * Reports RESULT_OK to the caller whenever the user backs out.
	 */
	@Override
	public void onBackPressed() {
		setReturnResult();
		super.onBackPressed();
	}

	private void setReturnResult() {
		setResult(Activity.RESULT_OK);
	}

	/**
	 * 设置UI展示的数据
	 * 
	 * @param msg
	 *            待展示的数据
	 */
	public void setData(Message msg) {
		// msg.obj holds the load flag passed to getData: 0 first load, 1 refresh, 2 load more, -1
		// reload.
		if (null != msg) {
			int flag = Integer.valueOf(msg.obj.toString());
			if (2 == flag) {
				// A load-more page with fewer than pageNumber items, for example 4 of 10, means
				// nothing older is left, so the footer shows the end-of-data hint.
				if (resultInfo == null || resultInfo.isEmpty() || resultInfo.size() < pageNumber) {
					xListView.setReadyHint("没有更多数据了");
				}
			}
			if (resultInfo != null && !resultInfo.isEmpty()) {
				// Only a non-empty page changes commentList. Load more appends and every other
				// flag replaces the list, while an empty page leaves what is shown unchanged.
				if (commentList != null && flag != 2) {
					commentList.clear();
				}
				commentList.addAll(resultInfo);
				resultInfo.clear();
			}
			// With nothing to show, the loading view switches to status 1 and the keyboard opens
			// so the user can post the first comment.
			if (commentList == null || commentList.isEmpty() || commentList.size() == 0) {
				loadingView.changeLoadingStatus(1);
				commentView.showInputMethod();
			} else {
				// The adapter is attached and the list made visible only for the first load and
				// reloads; refresh and load more reuse the adapter already attached.
				if (flag == 0 || -1 == flag) {
					xListView.setAdapter(commentListAdapter);
					loadingView.setVisibility(View.GONE);
					xListView.setVisibility(View.VISIBLE);
				}
				commentListAdapter.notifyDataSetChanged();
			}
			xListView.stopRefresh();
			xListView.stopLoadMore();
			xListView.hideLoadMore();
		}
	}

	/**
	 * 获取评论者的昵称，如果没有就去手机号
	 * 
	 * @param bean
	 *            评论的对象
	 * @return 评论者的昵称
	 */
	private String getNickName(ZQCommentBean bean) {
		String result = "";
		if (null == bean) {
			result = "";
		} else {
			// Prefers the nickname, then the formatted account, then an empty string.
			if (Utils.isNotEmpty(bean.commentUserNick)) {
				result = bean.commentUserNick;
			} else {
				String account = bean.commentUserAccount;
				if (Utils.isEmpty(account)) {
					result = "";
				} else {
					result = Utils.formatPhone(account);
				}
			}
		}
		return result;
	}

	/**
	 * 获取评论者的评论内容
	 * 
	 * @param bean
	 *            评论内容
	 * @return
	 */
	private String getContent(ZQCommentBean bean) {
		String result = "";
		if (null == bean) {
			result = "";
		} else {
			result = bean.commentContent;
		}
		return result;
	}

	@Override
	public void onRefresh() {
		xListView.setReadyHint("");
		xListView.setPullLoadEnable(true);
		getData(1);
	}

	@Override
	public void onLoadMore() {
		getData(2);
	}

	/**
	 * 获取当前模块需要展示的数据
	 * 
	 * @param flg
	 *            标志（0：默认加载；1：下拉刷新；2：上拉加载；-1：重新加载当前列表）
	 */
	public void getData(int flg) {
		// flg 2 asks for pageNumber comments older than the last loaded one. 0 and 1 restart from
		// cursor 0 and stamp the refresh time. -1 also queries from 0 but asks for
		// commentList.size() + 1 items, so with 25 loaded it requests 26 and fetches the whole
		// visible list again in one call.
		long queryTime = 0;
		if (NetWorkUtil.isNetAvailable(context)) {
			if (flg == 2) {
				currentCommentTime = commentList.get(commentList.size() - 1).getTimestamp();
			} else {
				currentCommentTime = 0;
				refrushTime = System.currentTimeMillis();
				xListView.setRefreshTime(DateUtil.getRegionTime(refrushTime));
			}
			ZQThreadDispatcher.dispatch(new QryCommentListAction(context, targetType, targetValue, queryTime = flg == -1 ? queryTime : currentCommentTime, flg == -1 ? commentList.size() + 1 : pageNumber, new getCommentListActionListener(flg)));
		} else {
			// Offline, the first load shows a dialog; other loads show a toast and stop the list's
			// refresh and load-more indicators.
			if (flg == 0) {
				new NoNetDialog(context).show();
			} else {
				Utils.showToast(bActivity, "请检查网络");
				xListView.stopRefresh();
				xListView.stopLoadMore();
			}
		}
	}

	/**
	 * Carries the load flag of one request so the OK message can tell setData how to merge the
	 * page.
	 */
	private class getCommentListActionListener implements ActionListener {
		private int flag;

		/**
		 * 构造函数
		 * 
		 * @param flag
		 *            数据获取标识</br>（0：第一次加载；1：刷新；2：加载更多；）
		 */
		private getCommentListActionListener(int flag) {
			this.flag = flag;
		}

		@Override
		public void OK(Object obj) {
			// resultInfo is read only once the 4214 message reaches handler, so setData picks up
			// this page.
			resultInfo = (List<ZQCommentBean>) obj;
			Message msg = new Message();
			msg.what = 4214;
			msg.obj = flag;
			handler.sendMessage(msg);
		}

		@Override
		public void ERROR(int resultCode, String message) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Utils.showToast(context, message);
					xListView.stopRefresh();
					xListView.stopLoadMore();
					// A cursor of 0 means this was not a load more, so the loading view switches
					// to its failed status -1 with its retry click. A failed load more only stops
					// the footer.
					if (0 == currentCommentTime) {
						loadingView.changeLoadingStatus(-1);
					}
				}
			});
		}

		@Override
		public void HTTPERROR(int statusCode) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					xListView.stopRefresh();
					xListView.stopLoadMore();
					if (0 == currentCommentTime) {
						loadingView.changeLoadingStatus(-1);
					}
				}
			});
		}
	}

	private class CommentListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return (commentList == null ? 0 : commentList.size());
		}

		@Override
		public Object getItem(int position) {
			return (commentList == null ? null : commentList.get(position));
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: the holder is stored as the view's tag when the row is first
			// inflated and read back when the view is reused.
			CommentListHolder holder = new CommentListHolder();

			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.comment_list_item, null);
				holder.ivHeadImg = (CircleImageView) convertView.findViewById(R.id.comment_list_item_head_img);
				holder.tvName = (TextView) convertView.findViewById(R.id.comment_list_item_name_tv);
				holder.tvTime = (TextView) convertView.findViewById(R.id.comment_list_item_time_tv);
				holder.tvContext = (TextView) convertView.findViewById(R.id.comment_list_item_context_tv);
				convertView.setTag(holder);
			} else {
				holder = (CommentListHolder) convertView.getTag();
			}

			ZQCommentBean commentBean = (ZQCommentBean) getItem(position);
			holder.tvName.setText(getNickName(commentBean));
			holder.tvTime.setText(DateUtil.getRegionTime(commentBean.timestamp));
			holder.tvContext.setText(getContent(commentBean));

			// Without a head image URL the row shows the default head picture; with one, ImageUtil
			// loads it into the circle view.
			if (Utils.isNotEmpty(commentBean.commentUserHeadImage)) {
				ImageUtil.loadWebUrl(commentBean.commentUserHeadImage, holder.ivHeadImg);
			} else {
				holder.ivHeadImg.setImageResource(R.drawable.comment_list_default_head_img);
			}

			return convertView;
		}
	}

	private class CommentListHolder {
		CircleImageView ivHeadImg;
		TextView tvName;
		TextView tvTime;
		TextView tvContext;
	}

	private class ViewClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Retry from the empty or failed view: shows the loading status again, hides the list
			// and repeats the first load.
			loadingView.changeLoadingStatus(0);
			loadingView.setVisibility(View.VISIBLE);
			xListView.setVisibility(View.GONE);
			getData(0);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 4214:
				setData(msg);
				break;
			// Marks that a comment was posted and reloads the whole list so the new comment
			// appears.
			case 4215:
				isCommented = true;
				getData(-1);
				Utils.showToast(context, "评论成功");
				break;
			case 4216:
				Utils.showToast(context, "评论失败");
				break;
			case 4218:
				Utils.showToast(context, "评论删除成功");
				// If the only loaded comment was just deleted, the list is cleared here, because a
				// reload returning an empty page would leave commentList untouched. The loading
				// view is shown in its place.
				if (resultInfo.size() == 0 && commentList.size() == 1) {
					commentList.clear();
					loadingView.setVisibility(View.VISIBLE);
					xListView.setVisibility(View.GONE);
				}
				getData(-1);
				break;
			// A failed delete also reloads, so the list matches the server again.
			case 4221:
				Utils.showToast(context, "评论删除失败");
				getData(-1);
				break;
			default:
				break;
			}
		}
	};
}
