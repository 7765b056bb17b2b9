/*
 * Reads magazines page by page on top of the SMIL reader screen. newReaderContentView supplies a
 * MagazineReadView. Its chapter callbacks call the base class's gotoPreChapter and
 * gotoNextChapter, and its page-change callback fills a sliding text drawer with the page's text.
 * onCreate inflates that drawer into the reader content layout. The other overrides pass chapter
 * data, set-navigation flags, bitmaps, page numbers and touches on to the read view. They turn off
 * the catalog, settings, font zoom and pull features and keep lightness adjustment on. The back
 * key closes an open drawer before doing anything else.
 */
package com.quavivex.android.sfreader.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;
import com.quavivex.android.sfreader.magazine2.MagazineReadView;
import com.quavivex.android.sfreader.magazine2.SmilPageData;
import com.quavivex.android.sfreader.util.PreferencesUtil;
import com.quavivex.android.sfreader.widgets.AbsBaseReadView;
import com.quavivex.bookformats.ceb.streammagazine.PageData;
import com.pelrotra.sfreader.soundreader.MSCSpeechService;

/**
 * 期刊阅读界面
 * 
 */
public class MagazineReaderActivity extends SmilReaderActivity {

	private MagazineReadView magazineReadView;
	private TextView mContentTextView;
	private SlidingDrawer mTextSlidingDrawer;

	@Override
	protected View newReaderContentView() {
		magazineReadView = new MagazineReadView(this);
		magazineReadView.setTurnChapterListener(new AbsBaseReadView.TurnChapterListener() {
			@Override
			public void preChapter() {
				gotoPreChapter();
			}

			@Override
			public void nextChapter() {
				gotoNextChapter();
			}

			@Override
			public void onCurrentPageChange(int currentPage, int totalPage) {
				closeTextSlidingDrawer();
				String content = magazineReadView.getContentText();
				if (TextUtils.isEmpty(content)) {
					mTextSlidingDrawer.setVisibility(View.GONE);
				} else {
					mTextSlidingDrawer.setVisibility(View.VISIBLE);
					((ScrollView) mTextSlidingDrawer.getContent().findViewById(R.id.reader_text_content_sd_content_scroll)).scrollTo(0, 0);
				}
				mContentTextView.setText(content);
			}
		});
		magazineReadView.setPrevNextSetCallBack(newPrevNextSetCallBack());
		return magazineReadView;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTextSlidingDrawer();
	}

	@Override
	protected void setFontSize(int fontSize) {
		// The size is read from the stored reading preference rather than taken from the argument,
		// so the drawer text follows the saved setting.
		mContentTextView.setTextSize(PreferencesUtil.getInstance(this).getReadTextSize());
	}
	
	@Override
	protected void setChapterData(SmilPageData pageData, int chapterIndex) {
		// The second argument is true when moving back: curChapter 3 and chapterIndex 2 give true.
		// The third argument is chapterIndex plus one, which is 3 here.
		magazineReadView.setPageData(pageData, curChapter > chapterIndex, chapterIndex + 1);
	}

	@Override
	protected void sethasPrevSet(boolean value, boolean isNeedupdate) {
		magazineReadView.sethasPrevSet(value, isNeedupdate);
	}

	@Override
	protected void sethasNextSet(boolean value, boolean isNeedupdate) {
		magazineReadView.sethasNextSet(value, isNeedupdate);
	}

	@Override
	protected boolean isBookViewAnimFinish() {
		// Falls back to the superclass while the read view has not yet been created.
		return magazineReadView != null ? magazineReadView.isStartAnimFinished() : super.isBookViewAnimFinish();
	}

	@Override
	protected Bitmap getCurrentPageBitmap() {
		return magazineReadView.getCurrentPageBitmap();
	}

	private void initTextSlidingDrawer() {
		// The drawer layout is attached to the reader content layout, so the activity's
		// findViewById calls that follow can find its views.
		getLayoutInflater().inflate(R.layout.reader_text_content_lay, getReaderContentLay());
		mTextSlidingDrawer = (SlidingDrawer) findViewById(R.id.reader_text_content_sd);
		mContentTextView = (TextView)mTextSlidingDrawer.findViewById(R.id.reader_text_content_sd_content_tv);
		mContentTextView.setTextSize(PreferencesUtil.getInstance(this).getReadTextSize());
		// The down tag only closes the drawer; it does nothing when the drawer is already closed.
		mTextSlidingDrawer.findViewById(R.id.reader_text_content_sd_tag_down).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mTextSlidingDrawer.isOpened()) {
					mTextSlidingDrawer.animateClose();
				}
			}
		});
		mTextSlidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			@Override
			public void onDrawerOpened() {
				((ImageView)mTextSlidingDrawer.getHandle()).setImageResource(R.drawable.reader_text_sliding_drawer_trans);
				((ImageView)mTextSlidingDrawer.findViewById(R.id.reader_text_content_sd_tag_down)).setImageResource(R.drawable.reader_text_sliding_drawer_tag_down);
				// The drawer is clickable while open so it takes touches over the page, and
				// clearing this on close leaves the page beneath it touchable.
				mTextSlidingDrawer.setClickable(true);
			}
		});
		mTextSlidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() {
				((ImageView)mTextSlidingDrawer.getHandle()).setImageResource(R.drawable.reader_text_sliding_drawer_tag);
				((ImageView)mTextSlidingDrawer.findViewById(R.id.reader_text_content_sd_tag_down)).setImageResource(R.drawable.reader_text_sliding_drawer_trans);
				mTextSlidingDrawer.setClickable(false);
			}
		});
		final ScrollView scrollView = (ScrollView) findViewById(R.id.reader_text_content_sd_content_scroll);
		// Close the drawer when the text is pulled down while already scrolled to the top
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			// Hold the last pointer y and the last move's change for the current gesture;
			// ACTION_DOWN resets both.
			float mLastY = 0;
			float mVariation = 0;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mLastY = event.getY();
					mVariation = 0;
					break;
				case MotionEvent.ACTION_UP:
					// Closes the drawer only when the last move went downward, the text is
					// scrolled to its top and the drawer is open. For example, a move from y 100
					// to y 130 gives a change of 30, which counts as downward.
					if (mVariation > 0 && scrollView.getScrollY() == 0
							&& mTextSlidingDrawer.isOpened()) {
						mTextSlidingDrawer.animateClose();
					}
					break;
				case MotionEvent.ACTION_MOVE:
					mVariation = event.getY() - mLastY;
					mLastY = event.getY();
					break;

				default:
					break;
				}
				
				// Returning false lets the scroll view still handle the same events and scroll.
				return false;
			}
		});
	}
	
	/**
	 * Returns true only when an open drawer was closed, which onKeyDown uses to consume the back
	 * key.
	 */
	public boolean closeTextSlidingDrawer() {
		boolean result = false;
		if (mTextSlidingDrawer.isOpened()) {
			result = true;
			mTextSlidingDrawer.animateClose();
		}
		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK && closeTextSlidingDrawer()){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected boolean allowPull() {
		return false;
	}

	@Override
	protected void onFillFootView(ViewGroup footViewLayout) {
		View view = LayoutInflater.from(this).inflate(R.layout.reader_pagenums_with_clock_lay, null);
		view.findViewById(R.id.pagenum_cdc).setBackgroundResource(R.drawable.reader_pagenums_bg_up);
		footViewLayout.addView(view);
		// Full width and aligned to the parent's top left, so the footer layout sits at the top of
		// its parent.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		footViewLayout.setLayoutParams(lp);
		footViewLayout.requestLayout();
	}

	@Override
	protected boolean isTurnLightnessEnabled() {
		return true;
	}

	@Override
	protected boolean isShowCatalogViewEnabled() {
		return false;
	}

	@Override
	protected boolean isShowSettingsViewEnabled() {
		return false;
	}
	
	@Override
	protected boolean isZoomFontSizeEnabled() {
		return false;
	}

	@Override
	public void destroy() {
		// The superclass cleanup runs first, and the read view's resources are then released if
		// the view exists.
		super.destroy();
		if(magazineReadView != null){
			magazineReadView.releaseRes();
		}
	}

	@Override
	protected void setPageNums(int pageNums) {
		if(magazineReadView != null){
			magazineReadView.setShowPageNums(pageNums);
		}
	}

	@Override
	protected boolean touchEvent(MotionEvent event) {
		return magazineReadView != null ? magazineReadView.touchEvent(event) : false;
	}

	@Override
	protected PageData getPageData() {
		// Magazines supply neither page data nor a speech listener, so callers receive null.
		return null;
	}

	@Override
	protected MSCSpeechService.MSCListener getMSCListener() {
		return null;
	}
}
