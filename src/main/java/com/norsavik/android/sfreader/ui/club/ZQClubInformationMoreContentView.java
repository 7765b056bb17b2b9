/*
 * Loads and lists the news items of one column inside a frame layout. Init event 14 reads the
 * column id and name from the launching intent, sets the toolbar title and dispatches a list query
 * with a listener. The listener's callbacks reach the Handler mH, which fills the shared list and
 * switches between the progress, empty, error and list views. Tapping a row stores the item in
 * ZQUtils and raises pop event 60 for video items or event 42 with the news id for all others.
 */
package com.norsavik.android.sfreader.ui.club;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.main.ZQBinder;
import com.norsavik.android.sfreader.main.ZQUtils;
import com.norsavik.android.sfreader.pool.ZQThreadDispatcher;
import com.norsavik.android.sfreader.widget.asyncimageview.SmartImageView;
import com.brarovan.httpsdk.bean.From_tag_enum;
import com.brarovan.httpsdk.bean.NewEnterpriseInfo;
import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.http.callback.ActionListenerStub;
import com.brarovan.httpsdk.http.face.norsavik.QryEnterpriseNewsListByColumnIdAction;
import com.brarovan.httpsdk.util.Util;

import java.util.ArrayList;

import logic.util.Utils;

public class ZQClubInformationMoreContentView extends FrameLayout{

	Context mContext;
	/**
	 * Backing list for NewsAdapter, shared between the listener and the adapter. The listener
	 * changes it only inside a Runnable posted to mH, so the changes run on the same thread as the
	 * adapter's reads.
	 */
	ArrayList<NewEnterpriseInfo.NewEnterpriseColumn> enterpriseNewsColumns;
	NewsAdapter mListAdapter;

	ListView mListView;
	View vProgress;
	View ivEmpty;
	View ivError;
	TextView tvWithoutBook;

	public static ZQClubInformationMoreContentView newZQClubInformationMoreContentView(Context c){
		return new ZQClubInformationMoreContentView(c);
	}

	private ZQClubInformationMoreContentView(Context c){
		super(c);
		mContext = c;
		buildLayoutTree(c);
	}

	private void buildLayoutTree(Context c){

		View v = View.inflate(c, R.layout.enterprise_news_more, null);
		// Both -1 values are MATCH_PARENT, so the inflated layout fills this view.
		addView(v, new FrameLayout.LayoutParams(-1, -1));

		enterpriseNewsColumns = new ArrayList<>();
		mListAdapter = new NewsAdapter();

		mListView = (ListView) v.findViewById(R.id.enterprise_news_more_list);
		mListView.setAdapter(mListAdapter);

		vProgress = v.findViewById(R.id.enterprise_news_progress);
		// The progress view stays visible until mH handles the first result or failure message.
		vProgress.setVisibility(View.VISIBLE);

		ivEmpty = v.findViewById(R.id.enterprise_news_empty);
		ivError = v.findViewById(R.id.enterprise_news_error);

		tvWithoutBook = (TextView) v.findViewById(R.id.enterprise_news_no_book);
		// Hidden here, and made visible only by updateCloudUI when the list is empty.
		tvWithoutBook.setVisibility(View.GONE);
	}

	public void handleEvent(int nEvent, ZQBinder.BinderData data){

		if(14 == nEvent){  // init event

			handleInitData(data);
		}
	}

	protected void handleInitData(ZQBinder.BinderData data){

		Context c = mContext;
		Intent intent = (Intent) data.getObject();
		// A key that is missing yields an empty string, so an empty name falls back to the fixed
		// title below.
		String id = intent.getExtras().getString("column_id",""), name = intent.getExtras().getString("column_name","");
		// The cast requires the view to have been created with an AppCompatActivity as its
		// context.
		ZQUtils.buildToolBar((AppCompatActivity) c, Util.isNotEmpty(name) ? name : "企业资讯");//企业新闻

		ZQThreadDispatcher.dispatch(new QryEnterpriseNewsListByColumnIdAction(c, ActionConstant.phone_number, "1", "100", id, From_tag_enum.INFORMATION, new QryActionListener()));
	}

	private class QryActionListener extends ActionListenerStub{

		@Override
		public void OK(final Object o){
			mH.post(new Runnable() {
				@Override
				public void run() {
					// Clearing first means each successful result replaces the previous rows
					// rather than adding to them.
					enterpriseNewsColumns.clear();

					if(o instanceof NewEnterpriseInfo){
						NewEnterpriseInfo temp = (NewEnterpriseInfo) o;
						// A null or empty result list leaves the collection empty, so message 4172
						// then shows the empty view.
						if(temp.list != null && !temp.list.isEmpty()){
							enterpriseNewsColumns.addAll(temp.list);
						}
					}
					// Sent from inside the posted Runnable, so the view update is queued after the
					// list has been refilled.
					mH.sendEmptyMessage(4172);
				}
			});
		}

		@Override
		public void ERROR(int resultCode, String message){
			// Server errors and HTTP errors both lead to the same failure state, message 4173.
			mH.sendEmptyMessage(4173);
		}

		@Override
		public void HTTPERROR(int cod){
			mH.sendEmptyMessage(4173);
		}
	}

	/**
	 * The no-argument Handler constructor binds mH to the looper of the thread that builds this
	 * view.
	 */
	protected Handler mH = new Handler(){

		@Override
		public void handleMessage(Message m){

			int what = m.what;
			if(4172 == what){  // news loaded
				vProgress.setVisibility(GONE);

				// With rows present, both placeholder views are hidden. With none, only the empty
				// view is shown, and the error view stays hidden.
				if(enterpriseNewsColumns.size() > 0){
					ivEmpty.setVisibility(GONE);
					ivError.setVisibility(GONE);

					mListAdapter.notifyDataSetChanged();
				}
				else{
					ivError.setVisibility(GONE);
					mListAdapter.notifyDataSetChanged();

					ivEmpty.setVisibility(VISIBLE);
				}
			}
			else if(4173 == what){  // news loading failed
				vProgress.setVisibility(GONE);
				// Clearing here stops rows from an earlier successful load from staying on screen
				// beside the error view.
				enterpriseNewsColumns.clear();
				mListAdapter.notifyDataSetChanged();

				ivEmpty.setVisibility(GONE);
				ivError.setVisibility(VISIBLE);
			}else if(4154 == what){
				updateCloudUI();
			}
		}
	};

	protected void updateCloudUI(){
		vProgress.setVisibility(GONE);
		tvWithoutBook.setVisibility(enterpriseNewsColumns.size() > 0 ? GONE : VISIBLE);mListAdapter.notifyDataSetChanged();

	}

	protected class NewsAdapter extends BaseAdapter{

		@Override
		public int getCount(){
			// The check for an empty list returns the same value as size(), so the count always
			// equals the list size.
			return enterpriseNewsColumns.isEmpty() ? 0 : enterpriseNewsColumns.size();
		}

		@Override
		public Object getItem(int position){
			// A null item is never rendered, because getCount is 0 whenever the list is empty.
			return enterpriseNewsColumns.isEmpty() ? null : enterpriseNewsColumns.get(position);
		}

		@Override
		public long getItemId(int position){
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent){
			ViewHolder viewHolder;
			// A new row inflates its layout and caches its child views in a ViewHolder tag; a
			// recycled row reuses that tag.
			if(null == convertView){
				viewHolder = new ViewHolder();
				convertView = View.inflate(mContext, R.layout.information_layout, null);
				viewHolder.ivImage = (SmartImageView) convertView.findViewById(R.id.information_layout_rlay_cover_iv);
				viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.information_layout_rlay_title_tv);
				viewHolder.tvSource = (TextView) convertView.findViewById(R.id.information_layout_rlay_type_tv);
				viewHolder.tvTime = (TextView) convertView.findViewById(R.id.information_layout_rlay_time_tv);
				viewHolder.ivMask = (ImageView) convertView.findViewById(R.id.information_layout_rlay_cover_iv_mask);
				viewHolder.tvIntroduce = (TextView) convertView.findViewById(R.id.information_layout_rlay_introduce_tv);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final NewEnterpriseInfo.NewEnterpriseColumn columnInfo = (NewEnterpriseInfo.NewEnterpriseColumn) getItem(position);
			// The listener is set again on every bind, so a recycled row opens the item now shown
			// in it rather than the earlier one.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					gotoNewsDetailPage(columnInfo);
				}
			});

			// A bodyForms value of "2" shows the mask over the cover. The same value sends a tap
			// to the video player in gotoNewsDetailPage.
			if(!TextUtils.isEmpty(columnInfo.bodyForms) && columnInfo.bodyForms.equals("2")){
				viewHolder.ivMask.setVisibility(View.VISIBLE);
			}else{
				viewHolder.ivMask.setVisibility(View.GONE);
			}

			if(TextUtils.isEmpty(columnInfo.title)){
				viewHolder.tvTitle.setText("空标题");
			}else{
				viewHolder.tvTitle.setText(columnInfo.title);
			}
			if(TextUtils.isEmpty(columnInfo.source)){
				viewHolder.tvSource.setVisibility(View.GONE);
			}else{
				viewHolder.tvSource.setVisibility(View.VISIBLE);
				viewHolder.tvSource.setText("来源: "+columnInfo.source);
			}
			// The default cover is set on every bind, so a recycled row whose item has no picUrl
			// does not keep the previous row's image.
			viewHolder.ivImage.setImageBitmap(ZQUtils.getDefaultBookCover());
			if(TextUtils.isEmpty(columnInfo.publicTime)){
				viewHolder.tvTime.setText("00:00:00");
			}else{
				// publicTime is parsed into a Date, and its millisecond value is formatted by
				// Utils.getTimeByDuration.
				viewHolder.tvTime.setText(Utils.getTimeByDuration(Utils.getStringtoDate(columnInfo.publicTime).getTime()));
			}

			if(TextUtils.isEmpty(columnInfo.shortDesc)){
				viewHolder.tvIntroduce.setVisibility(View.GONE);
			} else {
				viewHolder.tvIntroduce.setVisibility(View.VISIBLE);
				viewHolder.tvIntroduce.setText(columnInfo.shortDesc);
			}
			if(!TextUtils.isEmpty(columnInfo.picUrl)){
				viewHolder.ivImage.setVisibility(View.VISIBLE);
				// The URL is rewritten before loading, for example ".../fileDown.do?id=7" becomes
				// ".../downFile.do?id=7".
				viewHolder.ivImage.setImageUrl(columnInfo.picUrl.replace("fileDown.do","downFile.do"));
			}

			return convertView;
		}
	}

	void gotoNewsDetailPage(NewEnterpriseInfo.NewEnterpriseColumn columnInfo){
		// The item is stored before either event is dispatched, so it is already set when the
		// hosting activity opens the next page.
		ZQUtils.setClubEnterpriseColumnInfo(columnInfo);
		if("2".equals(columnInfo.bodyForms)){//如果是视频类型  播放视频
			ZQBinder.dispatchPopEvent(mContext, 60, new ZQBinder.BinderData().setObject(columnInfo.video), 0);
		}else{
			// Appending an empty string turns newsId into the string that the activity passes on
			// as message_id.
			ZQBinder.dispatchPopEvent(mContext, 42, new ZQBinder.BinderData().setString(columnInfo.newsId + ""), 0);
		}
	}

	/**
	 * Holds the child views of one row, so they are looked up only when the row is first inflated.
	 */
	private static final class ViewHolder {
		SmartImageView ivImage;
		TextView tvTitle;
		TextView tvSource;
		TextView tvTime;
		ImageView ivMask;
		TextView tvIntroduce;
	}

}
