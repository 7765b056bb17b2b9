/*
 * Shows a cloud-stored document as swipeable page images in a full-screen pager. The CloudReadFile
 * passed in the launching intent supplies the page count, which sizes the adapter, and a base URL,
 * which gets a page number appended for each image request. Pages are inflated lazily and cached
 * in a position-keyed map until the pager destroys them. Each page loads through the image loader
 * with a spinner and a tap-to-retry failure view. A tap on a page toggles the top and bottom bars
 * with slide animations, and the image loader runs in a low configuration while the screen is open
 * and is restored to normal on destroy, when the viewing time is also reported.
 */
package com.norsavik.android.sfreader.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsavik.android.sfreader.BaseBusinessActivity;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.utils.ScreenUtil;
import com.norsavik.android.sfreader.widget.photoview.HackyViewPager;
import com.norsavik.android.sfreader.widget.photoview.PhotoViewAttacher;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.brarovan.httpsdk.bean.CloudReadFile;
import com.brarovan.httpsdk.bean.CommentPraiseShareTotalNumBean;

import java.util.HashMap;

import logic.action.AddViewPointAction;
import logic.util.ImageUtil;
import logic.util.Utils;

public class ZQCloudReadActivity extends BaseBusinessActivity implements View.OnClickListener, PhotoViewAttacher.OnViewTapListener {

	/**
	 * Always this activity; the image-load callbacks use it as the context for the failure toast.
	 */
	private BaseBusinessActivity bActivity;
	
	private ImageView ivTitleBack;
	private TextView tvTitle;
	private View topLayout;
	private String commentNum;
	private TextView tvLongIntro;

	private CloudReadFile file;
	private HackyViewPager viewPager;
	/**
	 * Page views keyed by zero-based position. instantiateItem fills it, destroyItem removes
	 * entries, and onPageSelected reads from it, so a selected page must already be instantiated.
	 */
	private HashMap<Integer, View> views;
	/**
	 * True while the top and bottom bars are visible; updateView flips it before choosing which
	 * animations to run.
	 */
	private boolean showInfo = true;
	private String targetValue;
	
	private CommentPraiseShareTotalNumBean commentpraiseNum;
	
	private MyPagerAdapter pagerAdapter;
	
	/**
	 * Zoom helper for the currently selected page only; replaced on each page change and cleaned
	 * up in onDestroy. Pages built in instantiateItem get their own local attachers.
	 */
	private PhotoViewAttacher attacher;
	
	private TextView tvName;
	private View bottomLayout;

	private TranslateAnimation mShowTopAnimation;
	private TranslateAnimation mHideTopAnimation;
	private TranslateAnimation mShowBottomAnimation;
	private TranslateAnimation mHideBottomAnimation;

	/**
	 * Wall-clock start in milliseconds, used by onDestroy to compute how long the document stayed
	 * open.
	 */
	private long startTime;
	private Context context;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//全屏
    	setContentView(R.layout.cloudread);
    	startTime = System.currentTimeMillis();
		bActivity=this;
		context=this;
		// Without a file there is nothing to display, so the activity finishes and returns before
		// any view lookup; file stays null and onDestroy then skips the timing event.
		if(getIntent().hasExtra("CloudReadFile")){
			file = (CloudReadFile) getIntent().getSerializableExtra("CloudReadFile");
		} else {
			finish();
			return;
		}
		Bundle extras = getIntent().getExtras();
		//在此处增加一个targetValue
		if(extras!=null){
			targetValue = extras.getString("targetValue");
			commentNum = extras.getString("commentNum");
		}
		// The loader is torn down and rebuilt with its low configuration for this screen;
		// onDestroy reverses this with the normal configuration.
		ImageUtil.destroyImageLoader();
		ImageUtil.initImageLoader_low(this);
		
		// Order matters: findViews fills the fields that setListeners and initData use, and
		// initData needs file to set the title and page count.
		findViews();
		setListeners();
		initData();
		initAnimation();
		// The result is OK regardless of how the user leaves the screen.
		setResult(Activity.RESULT_OK);
	}
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	ImageUtil.destroyImageLoader();
    	ImageUtil.initImageLoader_normal(this);
    	ImageLoader.getInstance().clearMemoryCache();
    	if (attacher != null)
    		attacher.cleanup();
    	// Example: opened at 1000 ms and closed at 6000 ms gives t = 5000, reported as
    	// "cloudStorageContentOpen_" + id + "_5000".
    	long endTime = System.currentTimeMillis();
		long t = endTime - startTime;
		if (file != null)
			AddViewPointAction.start("cloudStorageContentOpen_" + file.id + "_" + t);
    }
	
	/**
	 * Hides the image and failure view, shows and starts the spinner, then loads the URL into img.
	 * On failure it toasts and shows the failure view, which instantiateItem wires to call this
	 * method again with the same arguments; on success it reveals the image.
	 */
	private void loading(final ImageView img, final ImageView loading, final View fail, String url, final PhotoViewAttacher attacher) {
		img.setVisibility(View.GONE);
		fail.setVisibility(View.GONE);
		loading.setVisibility(View.VISIBLE);
		// The spinner's background must be an AnimationDrawable or this cast throws.
		final AnimationDrawable drawable = (AnimationDrawable) loading.getBackground();
		drawable.start();
		ImageUtil.loadWebUrl(url, img, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				Utils.showToast(bActivity, "加载失败");
				img.setVisibility(View.GONE);
				loading.setVisibility(View.GONE);
				fail.setVisibility(View.VISIBLE);
			}
			@Override
			public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
				drawable.stop();
				img.setVisibility(View.VISIBLE);
				loading.setVisibility(View.GONE);
				// Recomputes the zoom matrix so the attacher fits the bitmap that was just set.
				attacher.update();
			}
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}
	
	/**
	 * Builds the page label from a one-based position, e.g. getTitle(3, 10) gives "3/10页".
	 */
	private String getTitle(int position, int pages) {
		StringBuffer sb = new StringBuffer();
		sb.append(position);
		sb.append("/");
		sb.append(pages);
		sb.append("页");
		return sb.toString();
	}
	
	/**
	 * Appends size and page parameters starting with "?". Width is the screen width if above 1080,
	 * else doubled; height likewise against 1920. Example: 720x1280, page 3 gives url +
	 * "?c=1&w=1440&h=2560&p=3"; exactly 1080 wide gives w=2160.
	 */
	private String appendImageUrl(String url, int page) {
		StringBuffer sb = new StringBuffer(url);
		sb.append("?c=1&w=");
		int sUserDenX = ScreenUtil.densityDpi;
		int sDenX = ScreenUtil.screenWidth > 1080 ? ScreenUtil.screenWidth : ScreenUtil.screenWidth * 2;
		System.out.println( "当前屏幕密度："+sUserDenX);
		System.out.println( "当前屏幕宽度："+sDenX);
		sb.append(sDenX);
		sb.append("&h=");
		int sDenY = ScreenUtil.screenHeight > 1920 ? ScreenUtil.screenHeight : ScreenUtil.screenHeight * 2;
		System.out.println( "当前屏幕高度："+sDenY);
		sb.append(sDenY);
		sb.append("&p=");
		sb.append(page);
		return sb.toString();
	}
	
	@Override 
	protected void onResume() { 
		super.onResume();
	}
	
	/**
	 * The title starts at page 1 of file.pages, and the page listener is registered before the
	 * adapter is set.
	 */
	private void initData() {
		views = new HashMap<Integer, View>();
		showInfo = true;
		tvTitle.setText(getTitle(1, file.pages));
		tvName.setText(file.title);
		tvLongIntro.setText(file.shortDesc);
		viewPager.setOnPageChangeListener(new PagerChangeListener());
		pagerAdapter = new MyPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
	}

	private void findViews() {
		ivTitleBack = (ImageView) findViewById(R.id.cloudread_title_back);
		tvTitle = (TextView) findViewById(R.id.cloudread_title_name);
		tvLongIntro = (TextView) findViewById(R.id.cloudread_bottom_long_intro);
		viewPager = (HackyViewPager) findViewById(R.id.cloudread_vp);
		tvName = (TextView) findViewById(R.id.cloudread_bottom_title);
		topLayout = findViewById(R.id.cloudread_top_layout);
		bottomLayout = findViewById(R.id.cloudread_bottom_layout);
	}
	
	private void setListeners() {
		ivTitleBack.setOnClickListener(this);
		// Clicks on the pager reach onClick but only the back button is handled there; page taps
		// arrive through onViewTap from the attachers.
		viewPager.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cloudread_title_back :
				finish();
				break;
			default :
				break;
		}
	}
	
	/**
	 * RELATIVE_TO_SELF fractions move each bar by its own height: the top bar slides between -1
	 * (fully above) and 0, the bottom bar between +1 (fully below) and 0, each over 500 ms.
	 */
	private void initAnimation() {
		mShowTopAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, -1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		mHideTopAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
		mShowTopAnimation.setDuration(500L);
		mHideTopAnimation.setDuration(500L);

		mShowBottomAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		mHideBottomAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
		mShowBottomAnimation.setDuration(500L);
		mHideBottomAnimation.setDuration(500L);
	}
	
	/** 更新显示 */
	@SuppressWarnings("deprecation")
	private void updateView() {
		// The flag is flipped first, so the first tap after start (bars shown) hides them.
		showInfo = !showInfo;
		if (showInfo) {
			topLayout.startAnimation(mShowTopAnimation);
			bottomLayout.startAnimation(mShowBottomAnimation);
			
			// Visibility is set to the final state right after the animation starts.
			topLayout.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.VISIBLE);
		} else {
			topLayout.startAnimation(mHideTopAnimation);
			bottomLayout.startAnimation(mHideBottomAnimation);
			
			topLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onViewTap(View view, float x, float y) {
		updateView();
	}
	
	private class PagerChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		@Override
		public void onPageSelected(int position) {
			// position is zero-based and matches the keys used in views.
			ImageView img = (ImageView) views.get(position).findViewById(R.id.cloudread_item_img);
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			// The previous page's attacher is cleaned up before a new one is bound to this page's
			// image and routed to onViewTap.
			if (attacher != null)
				attacher.cleanup();
			attacher = new PhotoViewAttacher(img);
			attacher.setOnViewTapListener(ZQCloudReadActivity.this);
			attacher.update();
			// Converts to one-based for display, so position 0 shows "1/N页".
			tvTitle.setText(getTitle(position + 1, file.pages));
			if (attacher != null)
				attacher.update();
		}
	}

	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Page count comes straight from the file; zero pages gives an empty pager.
			return file.pages;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// A cached view is reused without reloading; a new one requests page position + 1.
			View view = views.get(position);
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.cloudread_item, null);
				final ImageView img = (ImageView) view.findViewById(R.id.cloudread_item_img);
				final ImageView ivLoading = (ImageView) view.findViewById(R.id.cloudread_item_loading_img);
				final View failLayout = view.findViewById(R.id.cloudread_item_fail_layout);
				final String url = appendImageUrl(file.pdfFileUrl, position + 1);
				final PhotoViewAttacher attacher = new PhotoViewAttacher(img);
				attacher.setOnViewTapListener(ZQCloudReadActivity.this);
				// The failure layout retries with the same URL and attacher captured here.
				failLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loading(img, ivLoading, failLayout, url, attacher);
					}
				});
				loading(img, ivLoading, failLayout, url, attacher);
				views.put(position, view);
			}
			// Detaches the view before adding it, since addView rejects a view that already has a
			// parent.
			if (view.getParent() != null) {
				container.removeView(view);
			}
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Dropping the cache entry means returning to this page later inflates a fresh view
			// and reloads its image.
			views.remove(position);
			((ViewPager) container).removeView((View) object);
		}
	}
	
}
