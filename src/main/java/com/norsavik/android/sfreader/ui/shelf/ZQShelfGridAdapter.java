/*
 * Binds a list of BookInfoBean to shelf grid cells and reuses inflated cells through a ViewHolder
 * stored as the view's tag. For each position, getView resets the cover to the default bitmap and
 * shows check marks when the per-user preferences report edit state. It then trims a known suffix
 * from local book names, starts an async cover load for online books, and fills the progress label
 * from saved chapter or page indexes. The preference object is fetched again on every bind using
 * the main activity. The download widgets are hidden only while SharedStatic.isLoading is 0 or 2.
 */
package com.norsavik.android.sfreader.ui.shelf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.main.ZQUtils;
import com.norsavik.android.sfreader.utils.SESharedPerferencesUtil;
import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.util.Util;

import java.util.ArrayList;
import java.util.List;

import logic.hzdracom.reader.bean.BookInfoBean;
import logic.hzdracom.reader.data.SharedStatic;

public class ZQShelfGridAdapter extends BaseAdapter {
	private Context mContext;
	private List<BookInfoBean> mShelfBookList = new ArrayList<>();
	private SESharedPerferencesUtil mPrefs;
	/**
	 * Suffixes that getView strips from local book names; only the first entry the name ends with
	 * is applied.
	 */
	private final ArrayList<String> FileSuffix = new ArrayList<>();
	public ZQShelfGridAdapter(Context context, List<BookInfoBean> shelfBookList) {
		mShelfBookList = shelfBookList;
		mContext = context;
		mPrefs = SESharedPerferencesUtil.getInstance(mContext,ActionConstant.user_id);
	}	
	@Override
	public int getCount() {
		return mShelfBookList.size();
	}
	
	@Override
	public Object getItem(int position) {
		// Returns null for any position at or past the end of the list instead of throwing.
		return position<mShelfBookList.size() ? mShelfBookList.get(position) : null;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = mContext;
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.book_download_grid_item, null);
			holder.itemView = convertView.findViewById(R.id.readshelf_item_layout);
			holder.ivCover = (ImageView)convertView.findViewById(R.id.zqShelfItemCover);
			holder.ivRecommend = (ImageView)convertView.findViewById(R.id.read_shelf_grid_item_recommend);
			holder.tvRecent = (TextView)convertView.findViewById(R.id.read_shelf_grid_item_recent_books);
			holder.tvRecent.setVisibility(View.GONE);
			holder.tvName = (TextView)convertView.findViewById(R.id.zqShelfItemBookName);
			holder.Book_type = (ImageView)convertView.findViewById(R.id.zqShelfItemBookType);
			
			holder.vPlaying = convertView.findViewById(R.id.bookshelf_play_flag);
			holder.ivPlay = (ImageView) convertView.findViewById(R.id.bookself_page_play_iv);
			holder.ivPlay.setImageResource(R.drawable.music_playing_flag);
			
			holder.tvIHaveAlreadRead = (TextView)convertView.findViewById(R.id.zqShelfItemIHaveAlreadyRead);
			holder.tvHowManyPeopleReading = (TextView)convertView.findViewById(R.id.zqShelfItemHowManyPeopleReading);
			
			
			holder.vImgsfl = convertView.findViewById(R.id.download_imgs);
			holder.ivOnOff = (ImageView)convertView.findViewById(R.id.download_start_stop);
			holder.loadBar = (ProgressBar)convertView.findViewById(R.id.download_progress_bar);
			holder.tvDownloadPercent = (TextView)convertView.findViewById(R.id.zqShelfItemDownloadPercent);
			holder.llOnOff = convertView.findViewById(R.id.download_start);
			holder.ivCheckState = (ImageView)convertView.findViewById(R.id.zqShelfItemCheckState);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// The cover is tagged with its row position so that the async cover load below is only
		// started when the tag read back matches this position.
		holder.ivCover.setTag(Integer.valueOf(position));
		BookInfoBean bean = (BookInfoBean) getItem(position);
		// A recycled cell would otherwise keep showing the previous book's cover until the new
		// image arrives, so the default cover is set first.
		holder.ivCover.setImageBitmap(ZQUtils.getDefaultBookCover());
		
		// The preferences are fetched again on each bind using the main activity and the current
		// user id, so the edit state and saved indexes reflect the latest values.
		mPrefs = SESharedPerferencesUtil.getInstance(ZQUtils.getMainActivity(),ActionConstant.user_id);
		/**
		 * 判断编辑状态是否显示选择图标
		 */
		if (mPrefs.getEditState()) {
			holder.ivCheckState.setVisibility(View.VISIBLE);
			if (bean.getChecked()) {
				holder.ivCheckState.setImageResource(R.drawable.shelf_item_checked);
			} else {
				holder.ivCheckState.setImageResource(R.drawable.shelf_item_unchecked);
			}
		} else {
			holder.ivCheckState.setVisibility(View.GONE);
		}
		
		
		
		if (bean.getStatus()==4) {//本地书籍
			String str = bean.getName();
			// Example: with ".txt" in FileSuffix, "Story.txt" is shown as "Story"; replace removes
			// every occurrence of that suffix string, not only the trailing one.
			for(String strName : FileSuffix){
				if(str.endsWith(strName)){
					str = str.replace(strName, "");
					break;
				}
			}
			holder.tvName.setText(str);
			
		} else {//网络书籍
			holder.tvName.setText(bean.getName());
			int tagPosition = -1;
			try {
				// A tag that is not a number is logged and leaves tagPosition at -1, which skips
				// the cover load.
				tagPosition = holder.ivCover.getTag()==null ? -1 : Integer.valueOf(holder.ivCover.getTag().toString());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			if(Util.isNotEmpty(bean.getLogoUrl())&&(tagPosition==position)){
				ZQUtils.displayImageAsync(bean.getLogoUrl(), holder.ivCover, false);
			}
		}
		// Called for every bean, so the type icon and playing indicator are reset even on recycled
		// cells.
		setBookTypeIcon(bean, holder.Book_type, holder.vPlaying);
		
		 if(bean.getType()==2){//书籍的类型为音频书籍,显示音频书籍的已阅读到第几章
			long chapterIndex = mPrefs.getAudioId(Integer.valueOf(bean.getId()));
	        // -1 means no saved position; otherwise the stored index is zero-based, so a stored 0
	        // is shown as chapter 1.
	        if(chapterIndex==-1){
	        	holder.tvIHaveAlreadRead.setText("未听");
	        }else{
	        	++chapterIndex;
	        	holder.tvIHaveAlreadRead.setText("已收听"+chapterIndex+"章");
	        }
		}else if(4==bean.getStatus()){//本地书籍
			// The progress key is the name up to its last '.'. A name with no '.' is used whole.
			String bookName = bean.getName().lastIndexOf(".") < 0 ? bean.getName() : (String) bean.getName().subSequence(0, bean.getName().lastIndexOf("."));
			// Example: a local book named "Novel.v2.txt" looks up its page index under "Novel.v2".
			int chapterIndex = mPrefs.getCurrentChapterIndex(bookName);
			if(chapterIndex < 0){
				holder.tvIHaveAlreadRead.setText("未读");
		    }else{
		    	chapterIndex+=1;
				holder.tvIHaveAlreadRead.setText("已阅读"+chapterIndex+"页");
			}
		}else{
			// Online books are keyed by their id as a string; a negative index means nothing has
			// been read yet, and type 3 counts pages while other types count chapters, so a stored
			// 4 shows "已阅读5章".
			int chapterIndex = mPrefs.getCurrentChapterIndex(""+bean.getId());
	        
			if(chapterIndex < 0){
				holder.tvIHaveAlreadRead.setText("未读");
		    }else{
		    	chapterIndex+=1;
		    	if( 3==bean.getType()){
		    		holder.tvIHaveAlreadRead.setText("已阅读"+chapterIndex+"页");	
		    	} else {
		    		holder.tvIHaveAlreadRead.setText("已阅读"+chapterIndex+"章");
		    	}
			}             
		}
		// For other loading states nothing is changed here, so these views keep whatever
		// visibility the recycled cell already had.
		if(SharedStatic.isLoading == 2 || SharedStatic.isLoading == 0){
			holder.vImgsfl.setVisibility(View.GONE);
			holder.tvDownloadPercent.setVisibility(View.GONE);
			holder.tvIHaveAlreadRead.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	/**
	 * Shows the type icon only for type 2 books and always hides the playing indicator.
	 */
	private void setBookTypeIcon(BookInfoBean bean, ImageView typeIcon, View vPlaying) {
		typeIcon.setVisibility(View.VISIBLE);
		vPlaying.setVisibility(View.GONE);
		if (2==bean.getType()) {
			typeIcon.setBackgroundResource(R.drawable.readshelf_music_type);
			
		} else {
			typeIcon.setVisibility(View.GONE);
		}
	}
	/**
	 * Child views are looked up once when a cell is inflated, then read back through the cell's
	 * tag on reuse.
	 */
	static class ViewHolder{
		TextView tvIHaveAlreadRead; //- 我已阅读到第几章
		TextView tvHowManyPeopleReading; //书籍有多少人在阅读
		ImageView ivCover;
		ImageView ivRecommend; //是否推荐的图标
		ImageView ivPlay;
		TextView tvRecent; //最近阅读书籍的图标，及显示最近阅读
		TextView tvName; //显示书籍的名称
		ImageView Book_type; //显示书籍的类型
		View vPlaying; // 正在播放中的动画图标
		
		View itemView; //每个item的整个布局
		
		
		View vImgsfl; //下载的图标的布局
		ImageView ivOnOff; //开始下载的图标
		ProgressBar loadBar;//下载的进度条
		TextView tvDownloadPercent;//显示下载的百分比
		View llOnOff; //正在下载或等待下载中的布局
		
		ImageView ivCheckState;	//编辑状态
	}
}
