/*
 * Shows guide images in a full-screen pager and reveals an enter button on the last page.
 * Construction inflates the layout and prepares a gesture detector, a fling threshold and the
 * image list, but the pager is filled only when handleEvent receives event 14. On the last page,
 * either the enter button or a long leftward fling marks first launch as done, stores the current
 * version and dispatches pop event 12.
 */
package com.norsavik.android.sfreader.guide;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.main.ZQBinder;
import com.norsavik.android.sfreader.main.ZQBinder.BinderData;
import com.norsavik.android.sfreader.main.ZQUtils;
import com.norsavik.android.sfreader.utils.SESharedPerferencesUtil;
import com.norsavik.android.sfreader.widget.BasePagerAdapter;

import java.util.ArrayList;

import logic.util.AppConfig;

public class ZQPageGuideContentView extends FrameLayout implements ViewPager.OnPageChangeListener{
	Context mContext;
	private ArrayList<View> imageViews = new ArrayList<View>();
	private ViewPager viewPager;
	private PagerAdapter pagerAdapter;
	/**
	 * Drawable ids, one per page, in page order.
	 */
	private int[] images;
	/**
	 * Updated in onPageSelected and read by the fling check to know whether the last page is
	 * showing.
	 */
	private int currentItem = 0;
	private Button tbn_enter;
	private GestureDetector gestureDetector;
	/**
	 * A third of the screen width, e.g. 360 px on a 1080 px screen; a fling must cover at least
	 * this much horizontally.
	 */
	private int flaggingWidth;

	private ZQPageGuideContentView(Context c) {
		super(c);
		mContext = c;
		buildLayoutTree(c);
	}

	public static ZQPageGuideContentView newZQPageGuideContentView(
			Context c) {
		return new ZQPageGuideContentView(c);
	}

	private void buildLayoutTree(Context c) {
		View v = View.inflate(c, R.layout.guide_page, null);
		addView(v, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		gestureDetector = new GestureDetector(c, new GuideViewTouch());
		flaggingWidth = ZQUtils.getScreenWidth()/3;
		images = new int[] { R.drawable.guide_page1,
				R.drawable.guide_page2, R.drawable.guide_page3 };
	}
	
	public void handleEvent(int nEvent, BinderData data) {
		if (14 == nEvent) {
			handleInitData();
		}
	}
	
	private void handleInitData(){
		final Context c = mContext;
		viewPager = (ViewPager)findViewById(R.id.guide_vp);
		tbn_enter = (Button) findViewById(R.id.tbn_enter);

        for(int i:images){
        	ImageView imageView = new ImageView(c);
        	imageView.setPadding(2, 0, 2, 0);
        	imageView.setBackgroundResource(i);
        	imageViews.add(imageView);
        }
        pagerAdapter = new BasePagerAdapter(imageViews);
        viewPager.setAdapter(pagerAdapter);
        // 设置监听
        viewPager.setOnPageChangeListener(this);
        viewPager.setPageTransformer(true, ZQUtils.getPagerTransformer());
        viewPager.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A fling the detector accepts turns the event into ACTION_CANCEL; returning false
				// still passes it to the pager, which then drops the drag.
				if (gestureDetector.onTouchEvent(event)) {
					event.setAction(MotionEvent.ACTION_CANCEL);
				}
				return false;
			}
			
		});
        
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(this);

		tbn_enter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SESharedPerferencesUtil.getInstance(c, 0L).setIsFirstIn(false);
				SESharedPerferencesUtil.getInstance(c, 0L).setOldVersion(AppConfig.getCurApkVersion());
				ZQBinder.dispatchPopEvent(c, 12, null, 0L);
			}
		});
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int i) {
		// With three images the button shows only at index 2 and is hidden, not removed,
		// elsewhere.
		if(i == imageViews.size() - 1){
			tbn_enter.setVisibility(View.VISIBLE);
		}else{
			tbn_enter.setVisibility(View.INVISIBLE);
		}
        currentItem = i;
	}
	
	private class GuideViewTouch extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			boolean isFling = false;
			final Context c = mContext;
			// ViewPager已经在最后一个界面，可以继续判断
			if (currentItem == images.length - 1) {
				// 必须要X方向大幅移动，才判断为滑动屏幕 &&Y方向没有大的移动才行
				if (Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY()
						- e2.getY())
						&& ((e1.getX() - e2.getX()) <= -flaggingWidth
								|| (e1.getX() - e2.getX()) >= flaggingWidth)) {
					// The outer test needs mostly horizontal movement of at least the threshold
					// either way; only start minus end, positive, counts here: threshold 360, x
					// from 900 to 400 gives 500 and enters, while 400 to 900 gives -500 and does
					// not.
					if ((e1.getX() - e2.getX()) >= flaggingWidth) {
						isFling = true;
						SESharedPerferencesUtil.getInstance(c, 0L).setIsFirstIn(false);
						SESharedPerferencesUtil.getInstance(c, 0L).setOldVersion(AppConfig.getCurApkVersion());
						ZQBinder.dispatchPopEvent(c, 12, null, 0L);
					}
				}
			}
			// True makes onTouch cancel the event.
			return isFling;

		}

	}
}
