/*
 * Renders one highlighted-news list row in one of three layouts fixed at construction by viewType:
 * no image, one image, or a row of several images. The constructor turns the dp sizes into pixels,
 * builds the image-loading options and inflates the chosen layout, looking up only that layout's
 * views. Callers set the data and then call refreshUI, which hides the row on null data and
 * otherwise chooses a show method by the actual picture count. Tapping the row opens the detail
 * screen with the item's id and title.
 */
package com.norsavik.android.sfreader.ui.focusNews;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.activity.FocusNewsDetailActivity;
import com.norsavik.android.sfreader.main.ZQUtils;
import com.quavivex.android.sfreader.data.FocusNewsSimpleInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * @描述 亮点新闻列表项
 */
public class FocusNewsListItemView extends FrameLayout {
	
	/**
	 * Any other viewType value falls back to the no-image layout in buildLayoutTree.
	 */
	public static final int VIEW_TYPE_NO_IMG=1;//没有图片
	public static final int VIEW_TYPE_ONE_IMG=2;//一张图片
	public static final int VIEW_TYPE_MORE_THAN_ONE_IMG=3;//两张及以上图片
	
	int viewType=VIEW_TYPE_NO_IMG;//视图的类型初始为没有图片
	
	Context mContext;
	//内容视图
	View mContentView;
	
	
	//无图视图的控件
	TextView mCase2Title;
	TextView mCase2Date;
	TextView mCase2From;
	
	//一张图的视图控件
	ImageView mCase1FirstImg;
	TextView mCase1Title;
	TextView mCase1Date;
	TextView mCase1From;
	
	//具体使用几张图片是根据瀑布流数据源决定
	TextView mCase3Title;
	TextView mCase3Date;
	TextView mCase3From;
	LinearLayout mCase3ImgsLay;
	
	/**
	 * Pixel values are computed once in the constructor. Half the margin sits on each side of the
	 * gap between adjacent images, so the whole gap equals PICTURE_MARGIN_DP_SIZE.
	 */
	int pictureMaxHeight;
	int pictureMarginSize;
	int halfPictureMarginSize;
	public static final int PICTURE_MAX_HEIGHT_DP_SIZE=80;
	public static final int PICTURE_MARGIN_DP_SIZE=16;//图片的间隔
	
	//数据
	FocusNewsSimpleInfo data;

	DisplayImageOptions option;

	public FocusNewsListItemView(Context context, int viewType) {
		super(context);
		this.mContext=context;
		this.viewType=viewType;
		
		pictureMaxHeight=ZQUtils.dp2px(PICTURE_MAX_HEIGHT_DP_SIZE);
		pictureMarginSize=ZQUtils.dp2px(PICTURE_MARGIN_DP_SIZE);
		halfPictureMarginSize=pictureMarginSize/2;
		// 使用DisplayImageOption.Builder()创建DisplayImageOptions
        DisplayImageOptions.Builder optionBuilder = new DisplayImageOptions.Builder();
        // Failed loads, empty URIs and loads in progress all show the default cover. Images are
        // cached on disk but not in memory.
        optionBuilder.showImageOnFail(new BitmapDrawable(mContext.getResources(), ZQUtils.getDefaultFocusNewsCover()))
        		.showImageForEmptyUri(new BitmapDrawable(mContext.getResources(),ZQUtils.getDefaultFocusNewsCover()))
        		.showImageOnLoading(new BitmapDrawable(mContext.getResources(), ZQUtils.getDefaultFocusNewsCover()))
                .cacheOnDisk(true)
                .cacheInMemory(false);
        option = optionBuilder.build();
        

		buildLayoutTree();
	}
	
	//设置数据
	public void setData(FocusNewsSimpleInfo data) {
		this.data = data;
	}
	
	
	//创建不带图片操作的视图
	private void buildCaseNoImg() {
		mCase2Title=(TextView)mContentView.findViewById(R.id.foucusNewsCase2Title);
		mCase2Date=(TextView)mContentView.findViewById(R.id.foucusNewsCase2Date);
		mCase2From=(TextView)mContentView.findViewById(R.id.foucusNewsCase2From);
    }
	
	//创建带一张图片操作的视图
	private void buildCaseOneImg() {
		mCase1FirstImg = (ImageView)mContentView.findViewById(R.id.firstImg);
		// The default cover shows until the loader replaces it, and the height is capped at 80 dp.
		mCase1FirstImg.setImageBitmap(ZQUtils.getDefaultNewsCover());
		mCase1FirstImg.setMaxHeight(pictureMaxHeight);
		mCase1Title=(TextView)mContentView.findViewById(R.id.foucusNewsCase1Title);
		mCase1Date=(TextView)mContentView.findViewById(R.id.foucusNewsCase1Date);
		mCase1From=(TextView)mContentView.findViewById(R.id.foucusNewsCase1From);
    }
	
	//创建带大于一张图片操作的视图
	private void buildCaseOneThanOneImg() {
		
		mCase3Title=(TextView)mContentView.findViewById(R.id.foucusNewsCase3Title);
		mCase3Date=(TextView)mContentView.findViewById(R.id.foucusNewsCase3Date);
		mCase3From=(TextView)mContentView.findViewById(R.id.foucusNewsCase3From);
		mCase3ImgsLay=(LinearLayout)mContentView.findViewById(R.id.focusNewsCase3ImgsLay);
	
	}
	
	//创建页面显示布局树
	protected void buildLayoutTree() {
		switch (viewType) {
		case VIEW_TYPE_NO_IMG: {
			mContentView = View.inflate(mContext,R.layout.focus_news_list_item_no_img, null);
			addView(mContentView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			
			buildCaseNoImg();
			
			break;
		}
		case VIEW_TYPE_ONE_IMG: {
			mContentView = View.inflate(mContext,R.layout.focus_news_list_item_one_img, null);
			addView(mContentView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			
			buildCaseOneImg();
			
			break;
		}
		case VIEW_TYPE_MORE_THAN_ONE_IMG: {
			mContentView = View.inflate(mContext,R.layout.focus_news_list_item_more_than_one_img, null);
			addView(mContentView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			
			buildCaseOneThanOneImg();
			
			break;
		}

		default:
			mContentView = View.inflate(mContext,R.layout.focus_news_list_item_no_img, null);
			addView(mContentView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			
			buildCaseNoImg();
			
			break;
		}
		
		//设置点击一个item的事件响应
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(data!=null){
					FocusNewsDetailActivity.openFocusNewsDetailActivity(mContext, 
							data.getNewsId(), data.getTitle());
				}
			}
		});
		
	}
	
	//刷新数据,必须调用
	public void refreshUI() {
		// A null picture list counts as zero. The show method chosen by count must match the
		// layout chosen by viewType, because each one only uses the views of its own layout.
		if (data == null) {
			setVisibility(View.GONE);
		} else {
			setVisibility(View.VISIBLE);
			
			//-------pictures----------
			int count=0;
			if(data.getPictures()!=null){
				count=data.getPictures().size();
			}
			
			if(count==0){
				//无图
				showNoImg();
			}else if(count==1){
				//一张图片
				showOneImg();
			}else if(count>1){
				//多于一张图片
				showMoreThanOneImg();
			}
			
		}
	}
	
	//显示一张图片
	private void showOneImg() {
		//图片的url路径
		mCase1FirstImg.setVisibility(View.VISIBLE);
		ImageLoader.getInstance().displayImage(data.getPictures().get(0),
				mCase1FirstImg, option);
		mCase1Title.setText(data.getTitle());
		mCase1Date.setText(data.getNewsDate());
		mCase1From.setText(data.getComeFrom());
	}
	
	//无图处理
	private void showNoImg(){
		mCase2Title.setText(data.getTitle());
		mCase2Date.setText(data.getNewsDate());
		mCase2From.setText(data.getComeFrom());
	}

    //大于一张图片
    private void showMoreThanOneImg(){
    	int count=data.getPictures().size();
		// 每次都要重新设置
		mCase3ImgsLay.removeAllViews();
		mCase3ImgsLay.setPadding(0, 0, 0, 0);
		
		if(count==0){
			mCase3ImgsLay.setVisibility(View.GONE);
		}else{
			mCase3ImgsLay.setVisibility(View.VISIBLE);
		}
		
		for (int i = 0; i < count; i++) {
			
			ImageView tempImageView = new ImageView(mContext);
			// Width 0 with weight 1 gives every image an equal share of the row's width.
			LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(0,LayoutParams.WRAP_CONTENT,1f);
			
			tempImageView .setLayoutParams(layoutParams);
			
			tempImageView .setContentDescription("");
			tempImageView .setAdjustViewBounds(true);
			tempImageView .setMaxHeight(pictureMaxHeight);
			tempImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			// For three images and a 16 dp gap: the first gets 8 dp on the right, the middle 8 dp
			// on each side, and the last 8 dp on the left. Each gap is then 16 dp and the outer
			// edges stay flush.
			if(i==0){
				//最前一图
				layoutParams.setMargins(0, 0, halfPictureMarginSize, 0);
			}else if(i<count-1){
				//中间图片
				layoutParams.setMargins(halfPictureMarginSize, 0, halfPictureMarginSize, 0);
			}else if(i==count-1){
				//最后一张图
				layoutParams.setMargins(halfPictureMarginSize, 0, 0, 0);
			}
			
			//异步加载显示图片
			ImageLoader.getInstance().displayImage(data.getPictures().get(i),
					tempImageView, option);
			
			// Images are added in list order, so the first URL sits at the left.
			mCase3ImgsLay.addView(tempImageView);
			
		}
    	
    	
    	// Text is set after the images, and fills the same three fields as the other layouts.
    	mCase3Title.setText(data.getTitle());
		mCase3Date.setText(data.getNewsDate());
		mCase3From.setText(data.getComeFrom());
    }
	
}
