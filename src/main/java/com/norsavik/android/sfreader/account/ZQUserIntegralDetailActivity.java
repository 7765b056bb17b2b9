/*
 * Shows the user's point entries one page at a time. onCreate defers initViewData through mH, and
 * initViewData wires the list and page bar, then starts the first query. The query callbacks
 * replace mUserIntegratioinDetailInfo and redraw through updateLayoutWithData. The left and right
 * arrows and the pop window's page choice all change curPage on that shared object and call
 * switchIntegralDetailPage, which empties the list, shows the list spinner and queries again. The
 * adapter reads listInfos and curPage from the same object, so the screen shows whatever the last
 * response held.
 */
package com.norsavik.android.sfreader.account;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.ToolBarActivity;
import com.norsavik.android.sfreader.main.ZQBinder;
import com.norsavik.android.sfreader.pool.ZQThreadDispatcher;
import com.quavivex.android.sfreader.util.ToastUtil;
import com.brarovan.httpsdk.bean.UserIntegrationDetailInfo;
import com.brarovan.httpsdk.http.callback.ActionListenerStub;
import com.brarovan.httpsdk.http.face.norsavik.UserIntegrationDetailAction;

/**
 * 积分明细界面
 */
public class ZQUserIntegralDetailActivity extends ToolBarActivity {
	/**
	 * Text color for an arrow that cannot move further; CAN_SWITCH_COLOR marks a usable arrow and
	 * the current page number.
	 */
	private static final int CAN_NOT_SWITCH_COLOR = 0xFF333333;
	private static final int CAN_SWITCH_COLOR = 0xFF71D2F5;
	/**
	 * The first request reads curPage from this fresh object. Each successful response replaces
	 * the whole object, so curPage and totalPage afterward are the values the response carried.
	 */
	UserIntegrationDetailInfo mUserIntegratioinDetailInfo = new UserIntegrationDetailInfo();
	Context mContext;
	RecyclerView mRecyclerView;
	LinearLayoutManager mLinearLayoutManager;
	ZQUserIntegralDetailRecyclerViewDataAdapter mRecyclerViewDataAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zq_user_integral_detail);
		initToolBar(R.string.zq_account_integral_detail);
		// Posting to mH runs initViewData after onCreate returns, on the thread that created the
		// handler.
		mH.post(new Runnable() {
			@Override
			public void run() {
				initViewData();
			}
		});
	}

	@Override
	public void handlePopEvent(int nEvent, ZQBinder.BinderData data) {
		// Event 0 comes from the page pop window and carries the zero-based row, so row 2 becomes
		// page 3.
		if (0 == nEvent) {
			// Select Page.
			mUserIntegratioinDetailInfo.curPage = data.getInt() + 1;
			switchIntegralDetailPage();
			ZQUserIntegralDetailPopWindow.dismiss();
		}
	}

	protected void initViewData() {
		mContext = this;
		mRecyclerView = (RecyclerView) findViewById(R.id.zqUserIntegralDetailRecyclerView);
		mLinearLayoutManager = new LinearLayoutManager(this);
		mRecyclerViewDataAdapter = new ZQUserIntegralDetailRecyclerViewDataAdapter();

		// 将创建的布局管理器设置到RecyclerView中
		mRecyclerView.setLayoutManager(mLinearLayoutManager);
		// 将创建的适配器设置到recyclerview中
		mRecyclerView.setAdapter(mRecyclerViewDataAdapter);
		mRecyclerView.setHasFixedSize(true);

		// Until the first response arrives, only the full-screen spinner is visible and the
		// content layout stays hidden.
		findViewById(R.id.zqUserIntegralDetailLayout).setVisibility(View.GONE);
		findViewById(R.id.zqUserIntegralDetailLoadProgress).setVisibility(View.VISIBLE);
		findViewById(R.id.zqUserIntegralDetailBarPageSwitch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the current totalPage, but a pop window still held from an earlier show
				// keeps the page count it was built with.
				ZQUserIntegralDetailPopWindow.show(findViewById(R.id.zqUserIntegralDetailBarPageSwitch), mContext, mUserIntegratioinDetailInfo.totalPage);
			}
		});
		findViewById(R.id.zqUserIntegralDetailBarLeftIcon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only moves back from page 2 or later, so curPage never drops below 1 here.
				if (1 < mUserIntegratioinDetailInfo.curPage) {
					mUserIntegratioinDetailInfo.curPage--;
					switchIntegralDetailPage();
				}
			}
		});
		findViewById(R.id.zqUserIntegralDetailBarRightIcon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only moves forward while curPage is below totalPage; with totalPage 3 and
				// curPage 3 the tap does nothing.
				if (mUserIntegratioinDetailInfo.totalPage > mUserIntegratioinDetailInfo.curPage) {
					mUserIntegratioinDetailInfo.curPage++;
					switchIntegralDetailPage();
				}
			}
		});
		dispatchQueryIfNeeded(true);
	}

	protected void dispatchQueryIfNeeded(final boolean firstQuery) {
		final ZQUserIntegralDetailActivity activity = this;
		// The request is built from curPage as it is at this moment, so callers must set curPage
		// before calling.
		ZQThreadDispatcher.dispatch(new UserIntegrationDetailAction(ZQUserIntegralDetailActivity.this, mUserIntegratioinDetailInfo.curPage, new ActionListenerStub() {
			@Override
			public void OK(final Object obj) {
				// Each callback posts its work to mH, so the view changes run on the handler's
				// thread rather than on whatever thread invokes the listener.
				mH.post(new Runnable() {
					@Override
					public void run() {
						mUserIntegratioinDetailInfo = (UserIntegrationDetailInfo) obj;
						// A first query hides the full-screen spinner and reveals the layout only
						// when rows came back. Later queries only hide the list spinner that
						// switchIntegralDetailPage showed.
						if (firstQuery) {
							if (mUserIntegratioinDetailInfo.listInfos.isEmpty()) {
								// Show no-data toast.
								ToastUtil.showToast(activity, R.string.zq_user_integral_detail_nodata);
							} else {
								// Show Total View.
								findViewById(R.id.zqUserIntegralDetailLayout).setVisibility(View.VISIBLE);
							}
							findViewById(R.id.zqUserIntegralDetailLoadProgress).setVisibility(View.GONE);
						} else {
							if (mUserIntegratioinDetailInfo.listInfos.isEmpty()) {
								ToastUtil.showToast(activity, R.string.zq_user_integral_detail_nodata);
							}
							findViewById(R.id.zqUserIntegralDetailRecyclerLoadProgress).setVisibility(View.GONE);
						}
						updateLayoutWithData();
					}
				});
			}

			@Override
			public void ERROR(int resultCode, String message) {
				mH.post(new Runnable() {
					@Override
					public void run() {
						// On failure mUserIntegratioinDetailInfo is kept. After a page switch,
						// curPage therefore stays at the requested page with the empty list that
						// switchIntegralDetailPage left.
						ToastUtil.showToast(activity, R.string.zq_user_integral_detail_fail);
						if (firstQuery) {
							findViewById(R.id.zqUserIntegralDetailLoadProgress).setVisibility(View.GONE);
						} else {
							findViewById(R.id.zqUserIntegralDetailRecyclerLoadProgress).setVisibility(View.GONE);
						}
					}
				});
			}

			@Override
			public void HTTPERROR(int statusCode) {
				mH.post(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showToast(activity, R.string.zq_user_integral_detail_fail);
						if (firstQuery) {
							findViewById(R.id.zqUserIntegralDetailLoadProgress).setVisibility(View.GONE);
						} else {
							findViewById(R.id.zqUserIntegralDetailRecyclerLoadProgress).setVisibility(View.GONE);
						}
					}
				});
			}
		}));
	}

	protected void updateLayoutWithData() {
		TextView barLeftIcon = (TextView) findViewById(R.id.zqUserIntegralDetailBarLeftIcon);
		TextView barRightIcon = (TextView) findViewById(R.id.zqUserIntegralDetailBarRightIcon);
		TextView barPageShow = (TextView) findViewById(R.id.zqUserIntegralDetailBarPageShow);

		// The arrow colors mirror the click checks: left is muted on page 1, and right is muted
		// when curPage equals totalPage.
		if (1 == mUserIntegratioinDetailInfo.curPage) {
			barLeftIcon.setTextColor(CAN_NOT_SWITCH_COLOR);
		} else {
			barLeftIcon.setTextColor(CAN_SWITCH_COLOR);
		}
		if (mUserIntegratioinDetailInfo.totalPage == mUserIntegratioinDetailInfo.curPage) {
			barRightIcon.setTextColor(CAN_NOT_SWITCH_COLOR);
		} else {
			barRightIcon.setTextColor(CAN_SWITCH_COLOR);
		}
		String curPage = mUserIntegratioinDetailInfo.curPage + "";
		// With curPage 2 and totalPage 5 this builds "2 /共5页" and colors only the leading "2". The
		// span length comes from curPage, so a multi-digit page number is colored in full.
		SpannableStringBuilder pageShow = new SpannableStringBuilder(curPage + " /共" + mUserIntegratioinDetailInfo.totalPage + "页");
		pageShow.setSpan(new ForegroundColorSpan(CAN_SWITCH_COLOR), 0, curPage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		barPageShow.setText(pageShow);
		// Rebinds every row from listInfos; right after switchIntegralDetailPage this shows an
		// empty list.
		mRecyclerViewDataAdapter.notifyDataSetChanged();
	}

	protected void switchIntegralDetailPage() {
		// Clearing before the request means no rows from the old page stay visible while the new
		// page loads.
		mUserIntegratioinDetailInfo.listInfos.clear();
		findViewById(R.id.zqUserIntegralDetailRecyclerLoadProgress).setVisibility(View.VISIBLE);
		updateLayoutWithData();
		dispatchQueryIfNeeded(false);
	}

	protected class ZQUserIntegralDetailRecyclerViewDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			Context c = mContext;
			View view = LayoutInflater.from(c).inflate(R.layout.zq_user_integral_detail_item, parent, false);
			return new RecyclerViewHolder_Item(view);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// Positions run from 0 to listInfos.size() minus 1, matching what getItemCount
			// reports.
			UserIntegrationDetailInfo.UserIntegrationDetailListInfo data = mUserIntegratioinDetailInfo.listInfos.get(position);
			RecyclerViewHolder_Item item = (RecyclerViewHolder_Item) holder;
			item.updateData(data, position);
		}

		@Override
		public int getItemCount() {
			return mUserIntegratioinDetailInfo.listInfos.size();
		}

		protected class RecyclerViewHolder_Item extends RecyclerView.ViewHolder {
			private TextView mItemType;
			private TextView mItemTime;
			private TextView mItemNumber;

			public RecyclerViewHolder_Item(View itemView) {
				super(itemView);
				mItemType = (TextView) itemView.findViewById(R.id.zqUserIntegralDetailItemType);
				mItemTime = (TextView) itemView.findViewById(R.id.zqUserIntegralDetailItemTime);
				mItemNumber = (TextView) itemView.findViewById(R.id.zqUserIntegralDetailItemNumber);
			}

			public void updateData(UserIntegrationDetailInfo.UserIntegrationDetailListInfo data, int position) {
				// Numbers rows across pages at ten per page: page 3, position 0 gives 21.
				int index = (mUserIntegratioinDetailInfo.curPage - 1) * 10 + position + 1;
				mItemType.setText(index + "." + data.getintegrationTypeString());
				// Only an add-or-sub value of 1 gets a plus sign; every other value is shown with
				// a minus.
				if (1 == data.getAddOrSub()) {
					mItemNumber.setText("+" + data.getIntegration() + "积分");
				} else {
					mItemNumber.setText("-" + data.getIntegration() + "积分");
				}
				// Keeps the text before the first space; a value with no space is shown whole.
				mItemTime.setText(data.getModifyTime().split(" ")[0]);
			}
		}
	}

	/**
	 * handleMessage does nothing, so the handler only runs posted Runnables.
	 */
	protected Handler mH = new Handler() {
		@Override
		public void handleMessage(Message msg) {

		}
	};
}
