package com.quavivex.android.sfreader.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavivex.android.util.LogUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageLoader{
	private static final String TAG = ImageLoader.class.getSimpleName();
	
	private final static String TEMP_URL_SCHEME = "temp";
	public final static String TEMP_URL_PRE = TEMP_URL_SCHEME+"://";
	private final static long IMG_MAX_SIZE = 256*1024;

	public ImageLoader(Context context){
	}

	public void setImageViewBitmap(String url, String imageId, ImageView imageView, int defaultImgRes) {
		if (TextUtils.isEmpty(url)) {
			Bitmap bitmap = loadInLocal(url, imageId);
			if (bitmap == null) {
				com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("drawable://" + defaultImgRes, imageView);
			}else{
				imageView.setImageBitmap(bitmap);
			}
		}else{
			// With a URL, the default resource covers the empty, failed and loading states;
			// caching is on disk only, and the view is reset before loading so a reused view does
			// not keep its previous image.
			DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(defaultImgRes).showImageOnFail(defaultImgRes).showImageOnLoading(defaultImgRes).cacheInMemory(false).cacheOnDisk(true).resetViewBeforeLoading(true).build();
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView , options);
		}
	}
	
	public void setImageViewBitmap(String url, String imageId, ImageView imageView, TextView textView, String text, int defualtResId) {
		setImageViewBitmap(url, imageId, imageView, textView, text, null, defualtResId);
	}
	
	/**
	 * contentView is accepted but not passed on, so this takes the path above rather than the
	 * tag-checked asynchronous one.
	 */
	public void setImageViewBitmap(String url, String imageId, ImageView imageView, View contentView, int defualtResId){
		setImageViewBitmap(url, imageId, imageView, defualtResId);
	}

	/**
	 * 当下载失败时textView将显示text的文字
	 */
	private void setImageViewBitmap(String url, String imageId, ImageView imageView, TextView textView, String text, View contentView, int defualtResId) {
		url = repairUrl(url, imageId);
		LogUtil.v(TAG, "imageID: "+imageId+"  imageUrl: "+url);
		
		// The name comes from CommonUtil.subEndString on the URL, or from imageId when that yields
		// empty; it becomes the view's tag and the key checked in the callback.
		String imageName = getImageName(url, imageId);
		LogUtil.v(TAG, "imageName: "+imageName);
		imageView.setTag(imageName);
		
		loadImage(url, imageName, new ImageCallback() {
			public void imageLoaded(Bitmap bitmap, String imageUrl, String imageId) {
				if(bitmap==null){
					LogUtil.v(TAG, "imageLoaded bitmap is null");
				}else{
					LogUtil.v(TAG, "imageLoaded set bitmap");
				}
				ImageView imageView2 = null;
				// The callback's imageId is the name passed to loadImage; if a later request has
				// re-tagged the view in the meantime, the bitmap is discarded.
				if(imageId.equals(imageView.getTag())){
					imageView2 = imageView;
				}
				if(imageView2!=null){
					setImageViewBitmap(imageView2, bitmap, defualtResId, textView, text);
				}
			}
		});
	}
	
	public void loadImage(String url, String imageName, final ImageCallback callback){
		// An empty URL is replaced using imageName as the id; a non-empty one passes through
		// unchanged.
		url = repairUrl(url, imageName);

		com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				if(callback!=null){
					callback.imageLoaded(null, imageUri, imageName);
				}
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if(callback!=null){
					callback.imageLoaded(loadedImage, imageUri, imageName);
				}
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				if(callback!=null){
					callback.imageLoaded(null, imageUri, imageName);
				}
			}
		});
	}
	
	public Bitmap loadInLocal(String url, String imageId){
		url = repairUrl(url, imageId);
		// Blocks the calling thread until the library decodes or fails, returning null on failure.
		return com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync(url);
	}

	public interface ImageCallback {
		public void imageLoaded(Bitmap bitmap, String url, String imgId);
	}

	private void setImageViewBitmap(ImageView imageView, Bitmap bitmap, int defualtResId, TextView textView, String text) {
		if (bitmap != null) {
			LogUtil.v(TAG, "setImageViewBitmap bitmap is not null");
			imageView.setImageBitmap(bitmap);
			if (textView != null) {
				textView.setVisibility(View.GONE);
			}
		} else {
			LogUtil.v(TAG, "setImageViewBitmap default bitmap");
			imageView.setImageResource(defualtResId);
			// The label is still shown when text is null, as an empty string.
			if (text == null) text = "";
			if (textView != null) {
				textView.setVisibility(View.VISIBLE);
				textView.setText(text);
			}
		}
	}
	
	protected String repairUrl(String url , String contentId){
		if(TextUtils.isEmpty(url)){
			url = TEMP_URL_PRE +contentId;
		}
		return url;
	}
	
	protected String getImageName(String imageUrl , String contentId){
		String imageName = CommonUtil.subEndString(imageUrl, "/", ".");
		if(TextUtils.isEmpty(imageName)){
			imageName = contentId;
		}
		return imageName;
	}
	
}
