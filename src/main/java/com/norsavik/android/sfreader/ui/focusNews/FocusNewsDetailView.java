/*
 * Shows one highlighted news item. The layout is inflated with the body hidden behind a progress
 * indicator. The item arrives through setData, and the title, date, source and HTML body appear
 * only when refreshUI runs with non-null data. Event 14 builds the toolbar and triggers that
 * refresh, while event 61 opens a popup that switches the body among three text sizes held in
 * crrentFontSize. Images inside the HTML are resolved by the inner getter: a cached file is used
 * directly, otherwise a placeholder is returned while an AsyncTask downloads, saves and swaps in
 * the picture.
 */
package com.norsavik.android.sfreader.ui.focusNews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.main.ZQBinder;
import com.norsavik.android.sfreader.main.ZQUtils;
import com.norsavik.android.sfreader.utils.ScreenUtil;
import com.quavivex.android.sfreader.data.FocusNews;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import logic.hzdracom.reader.http.DownLoadPicture;
import logic.util.FileUtil;
import logic.util.SDcardUtil;

/**
 * @描述 亮点新闻详情
 */
public class FocusNewsDetailView extends FrameLayout {


	/**
	 * Sizes are in scaled pixels, as setTextSize(float) reads them. The popup compares
	 * crrentFontSize with these exact values, which works because it is only ever assigned one of
	 * the three.
	 */
	private static final float FONT_SIZE_SMALL = 14F;//字体大小小
	private static final float FONT_SIZE_NORMAL = 17F;//字体大小 标准
	private static final float FONT_SIZE_BIG = 21F;//字体大小大

	Context mContext;

	//视图
	TextView mNewsTitleTv;
	TextView mNewsDateTv;
	TextView mNewsFromTv;
	TextView mNewsContentTv;

    //隐藏的视图 加载完后再显示
    View mFocusNewsDetailLay;
    View mFouceNewsDetailProgress;


	/**
	 * Outlives each popup, so every new popup reads it to highlight the current choice.
	 */
	float crrentFontSize = FONT_SIZE_NORMAL;

	PopupWindow fontSettingPop;
	View fontSettingRoot;

	//数据
	FocusNews newsDetailInfo;
	//亮点新闻的id
	String focusNewsId;

	/**
	 * initView runs before the id is stored, so inflation cannot depend on it. setData must be
	 * called before refreshUI for any content to appear.
	 */
	public FocusNewsDetailView(Context context, String focusNewsId) {
		super(context);
		mContext = context;
		initView();

		this.focusNewsId=focusNewsId;
	}

	//外部设置数据
	public void setData(FocusNews tempFocusNews){
		this.newsDetailInfo=tempFocusNews;
	}




	private void initView() {
		View v= View.inflate(mContext, R.layout.focus_news_detail_view, null);

		addView(v, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT
			, FrameLayout.LayoutParams.MATCH_PARENT));

		fontSettingRoot=findViewById(R.id.fontSettingRoot);

		mNewsTitleTv=(TextView)findViewById(R.id.foucusNewsCase1Title);
		mNewsDateTv=(TextView)findViewById(R.id.foucusNewsCase1Date);
		mNewsFromTv=(TextView)findViewById(R.id.foucusNewsCase1From);
		mNewsContentTv=(TextView)findViewById(R.id.focusNewsContent);

		// Must follow the lookup of mNewsContentTv, since setFontSize writes straight to it.
		setFontSize(crrentFontSize);

        mFocusNewsDetailLay=findViewById(R.id.focusNewsDetailLay);
        mFouceNewsDetailProgress=findViewById(R.id.fouceNewsDetailProgress);

        // The body stays hidden and the progress indicator shown until refreshUI has data.
        mFocusNewsDetailLay.setVisibility(View.GONE);
        mFouceNewsDetailProgress.setVisibility(View.VISIBLE);

	}

    //刷新ui
    public void refreshUI(){
        // With no data set, nothing changes and the progress indicator keeps showing.
        if(newsDetailInfo!=null){
            mNewsTitleTv.setText(newsDetailInfo.getTitle());
            mNewsDateTv.setText(newsDetailInfo.getNewsDate());
            mNewsFromTv.setText(newsDetailInfo.getComeFrom());


            // LinkMovementMethod makes links in the HTML clickable. The getter receives the source
            // of every img tag and has no placeholder drawable.
            mNewsContentTv.setMovementMethod(LinkMovementMethod.getInstance());
            mNewsContentTv.setText(Html.fromHtml(newsDetailInfo.getContent(),
                new HtmlImageGetter(mNewsContentTv, null), null));

            mFocusNewsDetailLay.setVisibility(View.VISIBLE);
            mFouceNewsDetailProgress.setVisibility(View.GONE);

        }


    }

	//数据处理
	public void handleEvent(int nEvent, ZQBinder.BinderData data) {
		switch (nEvent) {
			// Casts the context to AppCompatActivity, so this view must be created with such an
			// activity as its context.
			case 14: {
				//初始化工具栏
				ZQUtils.buildToolBar((AppCompatActivity) mContext,mContext.getString(R.string.focus_news_detail_title));

                refreshUI();

				break;
			}
			case 61:{
				//弹出字体大小设置
				showFontSettingPop();
				break;
			}

		}
	}

	public void showFontSettingPop(){
		// A fresh popup is built on each call and replaces the field.
		fontSettingPop = new PopupWindow(mContext);

		// 设置布局视图
		View moreTabView = LayoutInflater.from(mContext).inflate(R.layout.focus_news_font_setting_popwindow, null);

		// Width follows the anchor; an anchor not yet laid out has width 0.
		fontSettingPop.setWidth(fontSettingRoot.getWidth());
		fontSettingPop.setHeight(ZQUtils.dp2px(50));

		// 点击其他地方的时候，消失掉
		fontSettingPop.setFocusable(true);
		fontSettingPop.setOutsideTouchable(true);
		// 设置PopupWindow的视图内容
		fontSettingPop.setContentView(moreTabView);
		// 点击空白区域消失
		fontSettingPop.setBackgroundDrawable(new ColorDrawable(0));

		final TextView smallSetting=(TextView)moreTabView.findViewById(R.id.font_setting_small);
		final TextView normalSetting=(TextView)moreTabView.findViewById(R.id.font_setting_normal);
		final TextView bigSetting=(TextView)moreTabView.findViewById(R.id.font_setting_big);

		//初始设置状态
		if(FONT_SIZE_SMALL==crrentFontSize){
			smallSetting.setTextColor(getResources().getColor(R.color.white));
			normalSetting.setTextColor(getResources().getColor(R.color.gray));
			bigSetting.setTextColor(getResources().getColor(R.color.gray));
		}else if(FONT_SIZE_NORMAL==crrentFontSize){
			smallSetting.setTextColor(getResources().getColor(R.color.gray));
			normalSetting.setTextColor(getResources().getColor(R.color.white));
			bigSetting.setTextColor(getResources().getColor(R.color.gray));
		}else if(FONT_SIZE_BIG==crrentFontSize){
			smallSetting.setTextColor(getResources().getColor(R.color.gray));
			normalSetting.setTextColor(getResources().getColor(R.color.gray));
			bigSetting.setTextColor(getResources().getColor(R.color.white));
		}


		View.OnClickListener onClickListener=new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				switch (v.getId()){
					case R.id.font_setting_small:{
						// Each choice updates the shared size, resizes the body at once and
						// recolours the labels, and the popup stays open.
						crrentFontSize=FONT_SIZE_SMALL;
						setFontSize(crrentFontSize);
						//刷新界面
						smallSetting.setTextColor(getResources().getColor(R.color.white));
						normalSetting.setTextColor(getResources().getColor(R.color.gray));
						bigSetting.setTextColor(getResources().getColor(R.color.gray));
						break;
					}
					case R.id.font_setting_normal:{
						crrentFontSize=FONT_SIZE_NORMAL;
						setFontSize(crrentFontSize);

						//刷新界面
						smallSetting.setTextColor(getResources().getColor(R.color.gray));
						normalSetting.setTextColor(getResources().getColor(R.color.white));
						bigSetting.setTextColor(getResources().getColor(R.color.gray));

						break;
					}
					case R.id.font_setting_big:{
						crrentFontSize=FONT_SIZE_BIG;
						setFontSize(crrentFontSize);

						//刷新界面
						smallSetting.setTextColor(getResources().getColor(R.color.gray));
						normalSetting.setTextColor(getResources().getColor(R.color.gray));
						bigSetting.setTextColor(getResources().getColor(R.color.white));

						break;
					}
				}

			}
		};

		smallSetting.setOnClickListener(onClickListener);
		normalSetting.setOnClickListener(onClickListener);
		bigSetting.setOnClickListener(onClickListener);

		// Drops below fontSettingRoot, aligned to its left edge.
		fontSettingPop.showAsDropDown(fontSettingRoot);
	}

	//设置字体大小
	private void setFontSize(float fontSizeSP){
		// Only the body changes size; title, date and source keep their layout sizes.
		mNewsContentTv.setTextSize(fontSizeSP);
	}



	//--------------------------------------------------------------------
	//富文本加载图片显示
	protected class HtmlImageGetter implements Html.ImageGetter {
		/**
		 * The text that is set again when an image arrives, and the placeholder shown until then.
		 */
		private TextView _htmlText;
		private Drawable _defaultDrawable;

		public HtmlImageGetter(TextView htmlText, Drawable defaultDrawable) {
			this._htmlText = htmlText;
			this._defaultDrawable = defaultDrawable;
		}
		@SuppressWarnings("deprecation")
		@Override
		public Drawable getDrawable(String imgUrl) {
			Drawable imageDrawable;//新闻详情中的图片
			String imgKey=imgUrl;

			imgKey = String.valueOf(imgKey.hashCode());
			String path = SDcardUtil.getImagePath(mContext).getPath();
			String imgName = imgUrl.replaceFirst("[?#].*$", "");
			imgName = imgName.substring(imgName.lastIndexOf("/") + 1);
			String imgX = imgName.substring(imgName.lastIndexOf(".")+1, imgName.length());

			imgKey = path + "/" + imgKey + "." + imgX;//为图片设置唯一key

			if (FileUtil.exists(imgKey)) {
				imageDrawable = FileUtil.getImageDrawable(imgKey);
				if(imageDrawable != null) {
					//加载图片尺寸调整，防止缩略图导致显示有问题
					int w = imageDrawable.getIntrinsicWidth();
					int h = imageDrawable.getIntrinsicHeight();

					// Scales to the screen width minus 100 px while keeping the aspect ratio: a
					// 200x100 image on a 1080 px screen gives multiple 4.9 and bounds 980x490.
					float multiple = (float)(ScreenUtil.screenWidth - 100) * 1.0f / (float)w;
					imageDrawable.setBounds(0, 0, ScreenUtil.screenWidth - 100,    (int) (h * multiple));
					return imageDrawable;
				}

			}

			// On a cache miss or an undecodable file, a placeholder wrapper is returned at once
			// and the download starts. The file path and the URL are passed in that order.
			URLDrawable urlDrawable = new URLDrawable(_defaultDrawable);
			AsyncThread asyncLoadImage = new AsyncThread(urlDrawable);
			asyncLoadImage.execute(new String[] { imgKey, imgUrl });
			imageDrawable = urlDrawable;

			return imageDrawable;
		}
		protected class AsyncThread extends
			AsyncTask<String, Integer, Drawable> {
			private URLDrawable _drawable;
			private String imgKey;
			public AsyncThread(URLDrawable drawable) {
				this._drawable = drawable;
			}
			@Override
			protected Drawable doInBackground(String... params) {
				// The order matches the execute call in getDrawable: the file path first, then the
				// URL.
				imgKey = params[0];
				String urlString = params[1];
				Drawable drawable = null;
				InputStream inps = DownLoadPicture.getInputStream(urlString);
				if (inps != null) {
					File saved;
					try {
						// The stream is closed whether or not the save succeeds. The file is
						// decoded only when saveFile returned it.
						saved = saveFile(imgKey, inps);
					} finally {
						try {
							inps.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					drawable = saved != null ? Drawable.createFromPath(imgKey) : null;
				} else {
					// Without a stream, the wrapper itself is returned; its draw skips a drawable
					// equal to itself, so nothing extra is painted.
					drawable = _drawable;
				}
				return drawable;
			}
			@Override
			public void onProgressUpdate(Integer... values) {
			}
			@Override
			protected void onPostExecute(Drawable result) {
				// Runs on the main thread. The result is sized to the screen width, and setting
				// the text again makes the layout re-measure the image span. A null result leaves
				// the wrapper's bounds unchanged.
				_drawable.setDrawable(result, true);
				_htmlText.setText(_htmlText.getText());
			}
		}
		/**
		 * Copies the stream into the file in 1 KB chunks. Returns null if the image directory is
		 * absent, or on an IO error after deleting the partial file.
		 */
		public File saveFile(String file, InputStream inputStream) {
			OutputStream outSm = null;
			File outFile = null;
			try {
				outFile = new File(file);
				if(FileUtil.exists(SDcardUtil.getImagePath(mContext).getPath())) {
					if (!outFile.exists()) {
						outFile.createNewFile();
					}
					// Opening the stream truncates any existing content, so a new download
					// replaces the old file.
					outSm = new FileOutputStream(outFile);

					byte[] buffer = new byte[1024];
					int len;
					while ((len = inputStream.read(buffer)) != -1) {
						outSm.write(buffer, 0, len);
					}
					outSm.flush();
				} else {
					//图片目录不存在时不保存
					outFile = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
				if (outFile != null) {
					outFile.delete();
				}
				outFile = null;
			} finally {
				try {
					if (outSm != null) {
						outSm.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return outFile;
		}

		/**
		 * The text layout reserves space by this wrapper's own bounds, while draw paints the inner
		 * drawable on top. The suppression covers the deprecated no-argument BitmapDrawable
		 * constructor.
		 */
		@SuppressWarnings("deprecation")
		protected class URLDrawable extends BitmapDrawable {
			private Drawable drawable;
			public URLDrawable(Drawable defaultDraw) {
				// With a null placeholder, nothing is set and the wrapper keeps its default empty
				// bounds until a download finishes.
				setDrawable(defaultDraw, false);
			}
			@Override
			public void draw(Canvas canvas) {
				super.draw(canvas);
				// The self check stops draw from recursing when the task returned this wrapper as
				// its result.
				if (drawable != null && drawable != this)
					drawable.draw(canvas);
			}
			private void setDrawable(Drawable ndrawable, boolean fitSize) {
				drawable = ndrawable;
				if (drawable != null) {
					// With fitSize, both wrapper and inner drawable get the screen-width scaling
					// used in getDrawable; otherwise both take the inner drawable's intrinsic
					// size.
					if (fitSize) {
						//加载图片尺寸调整，防止缩略图导致显示有问题
						int w = drawable.getIntrinsicWidth();
						int h = drawable.getIntrinsicHeight();
						float multiple = (float)(ScreenUtil.screenWidth - 100) * 1.0f / (float)w;
						this.setBounds(0, 0, ScreenUtil.screenWidth - 100, (int) (h * multiple));
						drawable.setBounds(0, 0,ScreenUtil.screenWidth - 100, (int) (h * multiple));
					} else {
						this.setBounds(0, 0, drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
						drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
					}
				}
			}
		}


	}



}
