/*
 * Cartoon reader activity that plugs a MagazineReadView into the SmilReaderActivity framework and
 * forwards chapter data, typeface, touch events, prev/next-set flags and page bitmaps to it. The
 * view is created in newReaderContentView. Several forwarding methods use it without a null check,
 * so they rely on that method having run first. Chapter-turn callbacks from the view flow back
 * into gotoPreChapter and gotoNextChapter. Catalog, settings, font zoom and pull are switched off,
 * and lightness turning is on.
 */
package com.quavivex.android.sfreader.ui;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import com.quavivex.android.sfreader.magazine2.MagazineReadView;
import com.quavivex.android.sfreader.magazine2.SmilPageData;
import com.quavivex.android.sfreader.widgets.AbsBaseReadView;
import com.quavivex.bookformats.ceb.streammagazine.PageData;
import com.pelrotra.sfreader.soundreader.MSCSpeechService;

@SuppressWarnings("deprecation")
public class CartoonReaderActivity extends SmilReaderActivity{
	private MagazineReadView magazineReadView;

	@Override
	protected View newReaderContentView() {
		magazineReadView = new MagazineReadView(this);
		magazineReadView.setTurnChapterListener(new AbsBaseReadView.TurnChapterListener() {

			@Override
			public void preChapter() {
				gotoPreChapter();
			}

			@Override
			public void onCurrentPageChange(int currentPage, int totalPage) {
			}

			@Override
			public void nextChapter() {
				gotoNextChapter();
			}
		});
		magazineReadView.setPrevNextSetCallBack(newPrevNextSetCallBack());
		return magazineReadView;
	}

	@Override
	protected void sethasPrevSet(boolean hasPrevSet, boolean isNeedupdate) {
		magazineReadView.sethasPrevSet(hasPrevSet, isNeedupdate);
	}

	@Override
	protected void sethasNextSet(boolean hasNextSet, boolean isNeedupdate) {
		magazineReadView.sethasNextSet(hasNextSet, isNeedupdate);
	}
	
	@Override
	protected void setPageNums(int pageNums) {
		if(magazineReadView != null){
			magazineReadView.setShowPageNums(pageNums);
		}
	}
	
	@Override
	protected boolean touchEvent(MotionEvent ev) {
		if(magazineReadView != null){
			return magazineReadView.touchEvent(ev);
		}
		return false;
	}
	
	@Override
	public void destroy() {
		super.destroy();
		if(magazineReadView != null){
			magazineReadView.releaseRes();
		}
	}
	
	@Override
	protected void setChapterData(SmilPageData pageData, int nListIndex) throws Exception{
		// The boolean is true when the loaded index lies before curChapter, and the index is
		// passed shifted up by one; for example, curChapter 3 and nListIndex 2 give true and 3.
		magazineReadView.setPageData(pageData, curChapter>nListIndex, nListIndex+1);
	}
	
	@Override
	protected void setFontTypeface(Typeface tf){
		magazineReadView.setFontTypeface(tf);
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
	protected boolean isTurnLightnessEnabled(){
		return true;
	}
	
	@Override
	protected Bitmap getCurrentPageBitmap(){
		return magazineReadView.getCurrentPageBitmap();
	}

	@Override
	protected boolean isZoomFontSizeEnabled() {
		return false;
	}

	@Override
	protected boolean allowPull() {
		return false;
	}

	@Override
	protected MSCSpeechService.MSCListener getMSCListener() {
		// No speech listener is supplied, so callers receive null.
		return null;
	}

	@Override
	protected PageData getPageData() {
		return null;
	}
}
