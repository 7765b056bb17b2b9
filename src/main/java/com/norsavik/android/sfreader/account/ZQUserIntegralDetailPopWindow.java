/*
 * Shows a pop-up list of page numbers, one row per page, over the detail screen. show works on a
 * single static PopupWindow: it builds one from totalPage when none is held, closes one that is
 * showing, and reshows one that is held but hidden. Tapping a row sends pop event 0 with the
 * zero-based row through ZQBinder. The detail activity's handlePopEvent turns that row into a page
 * and calls dismiss.
 */
package com.norsavik.android.sfreader.account;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.main.ZQBinder;
import com.norsavik.android.sfreader.main.ZQUtils;

public class ZQUserIntegralDetailPopWindow {
	/**
	 * This is cleared whenever the window closes, including by an outside touch or the back key,
	 * and the next show() then builds a fresh list from its totalPage.
	 */
	static PopupWindow mWindow = null;

	/**
	 * Clears mWindow after closing, so the next show builds a new list from the totalPage it is
	 * given.
	 */
	public static void dismiss() {
		if (null != mWindow) {
			mWindow.dismiss();
			mWindow = null;
		}
	}

	public static void show(View parent, Context c, int totalPage) {
		// A window still showing is closed by a second call. A closed window has already been
		// dropped by its dismiss listener, so the next call builds a new one from totalPage.
		if (null != mWindow) {
			if (mWindow.isShowing()) {
				mWindow.dismiss();
			} else {
				// Uses the same offsets as the first-show call below, so a reshown window appears
				// in the same place.
				mWindow.showAtLocation(parent, Gravity.CENTER_HORIZONTAL, ZQUtils.dp2px(36), ZQUtils.dp2px(220));
			}
		} else {
			View v = View.inflate(c, R.layout.zq_user_integral_detail_pop_layout, null);
			RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.zqUserIntegralDetailPopRecyclerView);
			recyclerView.setLayoutManager(new LinearLayoutManager(c));
			recyclerView.setAdapter(new __RecyclerViewDataAdapter(c, totalPage));
			recyclerView.setHasFixedSize(true);

			mWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			mWindow.setContentView(v);
			mWindow.setAnimationStyle(R.style.WeiboDialog);
			mWindow.setBackgroundDrawable(c.getResources().getDrawable(R.drawable.dialog_weibo_bg));
			// Outside touch plus focus let a tap outside or the back key close the window, which
			// then runs the dismiss listener.
			mWindow.setOutsideTouchable(true);
			mWindow.setFocusable(true);
			final PopupWindow window = mWindow;
			mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// Compares against the window captured at creation, so a listener from an
					// older window cannot clear a newer one held in mWindow.
					if (mWindow == window) {
						mWindow = null;
					}
				}
			});
			mWindow.showAtLocation(parent, Gravity.CENTER_HORIZONTAL, ZQUtils.dp2px(36), ZQUtils.dp2px(220));
		}
	}

	protected static class __RecyclerViewDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		Context mContext;
		int mTotalPages;

		__RecyclerViewDataAdapter(Context c, int totalPages) {
			mContext = c;
			mTotalPages = totalPages;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			Context c = mContext;
			View view = LayoutInflater.from(c).inflate(R.layout.zq_user_integral_detail_pop_item, parent, false);
			return new RecyclerViewHolder_Item(view);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			RecyclerViewHolder_Item item = (RecyclerViewHolder_Item) holder;
			item.updateData(position);
		}

		@Override
		public int getItemCount() {
			// One row per page; a totalPage of 0 gives an empty list.
			return mTotalPages;
		}

		protected class RecyclerViewHolder_Item extends RecyclerView.ViewHolder {
			private View mItemView;
			private TextView mItemText;

			public RecyclerViewHolder_Item(View itemView) {
				super(itemView);
				mItemView = itemView;
				mItemText = (TextView) itemView.findViewById(R.id.zqUserIntegralDetailPopItemText);
			}

			public void updateData(final int position) {
				// Row text is one-based, so position 0 reads "第1页".
				int _position = position + 1;
				mItemText.setText("第" + _position + "页");
				mItemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Sends the zero-based position; handlePopEvent adds 1 to get the page.
						ZQBinder.dispatchPopEvent(mContext, 0, new ZQBinder.BinderData().setInt(position), 0L);
					}
				});
			}
		}
	}
}
