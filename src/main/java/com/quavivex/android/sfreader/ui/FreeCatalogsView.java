/*
 * Builds a five-tab pager of free catalogs inside a panel. The constructor inflates the tab layout
 * into this view and then hands the ViewPagerTabHost the inner adapter. For each position from 0
 * to 4, the adapter supplies a tab label, a tag string and a CommonCatalogView made by newTabView.
 * onCreate selects the first tab and opens the TAG_FREEBOOK path record. onDestroy releases the
 * tab host, removes the child views and destroys that path record, closing what onCreate opened.
 */
package com.quavivex.android.sfreader.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;
import com.quavivex.android.sfreader.data.CatalogInfo;
import com.quavivex.android.sfreader.util.PathRecordUtil;
import com.quavivex.android.widget.BaseViewPagerTabHostAdapter;
import com.quavivex.android.widget.ViewPagerTabHost;

public class FreeCatalogsView extends BasePanelView {
	private static final String VIEW_TAG_PUBLIC = "Public";
	private static final String VIEW_TAG_ORIGINAL = "Original";
	private static final String VIEW_TAG_VOICE = "Voice";
	private static final String VIEW_TAG_MAGAZINE = "Magazine";
	private static final String VIEW_TAG_CARTOON = "Cartoon";
	/**
	 * These ids must follow the same order as getIndicator and getTab, because all three are
	 * indexed by the same tab position.
	 */
	private static final int VIEW_ID_PUBLIC = 0;
	private static final int VIEW_ID_ORIGINAL = 1;
	private static final int VIEW_ID_VOICE = 2;
	private static final int VIEW_ID_MAGAZINE = 3;
	private static final int VIEW_ID_CARTOON = 4;
	
	private CatalogInfo catalogInfo;
	private LayoutInflater inflater;
	private Activity mContext;
	private ViewPagerTabHost mTabHost;
	private ViewPagerAdapter mViewPagerAdapter;
	private String channelID;
	
	public FreeCatalogsView(Activity context, CatalogInfo mCatalogInfo, String mChannelID) {
		super(context);
		inflater = LayoutInflater.from(context);
		// Inflated with attachToRoot set to true before initTabHost runs, because that method
		// looks up the tab host among these children.
		inflater.inflate(R.layout.viewpager_tab_view, this, true);
		this.mContext = context;
		this.catalogInfo = mCatalogInfo;
		this.channelID = mChannelID;
		initTabHost();
	}
	
	public void initTabHost() {
		mTabHost = (ViewPagerTabHost) findViewById(android.R.id.tabhost);
		mViewPagerAdapter = new ViewPagerAdapter();
		mTabHost.setAdapter(mViewPagerAdapter);
		Drawable drawable = getResources().getDrawable(R.drawable.slider_bottom_bg);
		// The slider drawable is handed to the tab host's own setup.
		mTabHost.slideTabWidgetinitialize(drawable);
	}
	
	class ViewPagerAdapter extends BaseViewPagerTabHostAdapter {

		@Override
		public View getIndicator(int position) {
			{
				View indicatorView = null;
				// Positions outside 0 to 4 return null; getCount keeps the pager inside that
				// range.
				if(position==0){
					indicatorView =  newIndicator(R.string.tab_item_free_public);
				}else if(position==1){
					indicatorView =  newIndicator(R.string.tab_item_free_reader);
				}else if(position==2){
					indicatorView =  newIndicator(R.string.tab_item_free_audios);
				}else if(position==3){
					indicatorView =  newIndicator(R.string.tab_item_free_magazine);
				}else if(position==4){
					indicatorView =  newIndicator(R.string.tab_item_free_cartoon);
				}
				return indicatorView;
			}
		}

		@Override
		public String getTab(int position) {
			String tab = null;
			if(position==0){
				tab=VIEW_TAG_PUBLIC;
			}else if(position==1){
				tab=VIEW_TAG_ORIGINAL;
			}else if(position==2){
				tab=VIEW_TAG_VOICE;
			}else if(position==3){
				tab=VIEW_TAG_MAGAZINE;
			}else if(position==4){
				tab=VIEW_TAG_CARTOON;
			}
			return tab;
		}

		@Override
		public int getCount() {
			// Must stay equal to the number of positions handled in getIndicator, getTab and
			// newTabView.
			return 5;
		}

		@Override
		public View getItemView(ViewGroup container, int position) {
			return newTabView(position);
		}
	}
	
	private View newIndicator(int strId) {
		View view = View.inflate(mContext, R.layout.viewpager_tab_item_with_icon, null);
		TextView tv = (TextView) view.findViewById(R.id.tab_item_tv);
		// The label gets the platform title id so that lookups by android.R.id.title find it, and
		// setText then loads the string resource.
		tv.setId(android.R.id.title);
		tv.setText(strId);
		return view;
	}

	private View newTabView(int id) {
		View view = null;
		if (id == VIEW_ID_PUBLIC) {
			// Every tab passes "2" as the fourth argument and its own resource key name as the
			// last one.
			view = new CommonCatalogView(mContext, catalogInfo, channelID, "2", "catalog_fee_type_free_public");
		} else if (id == VIEW_ID_ORIGINAL) {
			view = new CommonCatalogView(mContext, catalogInfo, channelID, "2", "catalog_fee_type_free_original");
		} else if (id == VIEW_ID_VOICE) {
			view = new CommonCatalogView(mContext, catalogInfo, channelID,"2", "catalog_fee_type_free_voice");
		} else if (id == VIEW_ID_MAGAZINE) {
			// Unlike the other tabs, the magazine tab passes "3" where the others pass the panel's
			// channel id.
			view = new CommonCatalogView(mContext, catalogInfo, "3","2", "catalog_fee_type_free_magazine");
		} else if (id == VIEW_ID_CARTOON) {
			view = new CommonCatalogView(mContext, catalogInfo, channelID,"2", "catalog_fee_type_free_cartoon");
		}
		if (view != null) {
			// The tag is the tab position, for example 3 for the magazine tab.
			view.setTag(id);
		}
		return view;
	}
	
	@Override
	public void onCreate() {
		mTabHost.setCurrentTab(0);
		PathRecordUtil.getInstance().createPath(PathRecordUtil.TAG_FREEBOOK);
	}
	@Override
	public void onDestroy() {
		mTabHost.releaseRes();
		// Removing the child views after releasing the tab host leaves the panel empty.
		removeAllViews();
		PathRecordUtil.getInstance().destoryPath(PathRecordUtil.TAG_FREEBOOK);
	}
}
