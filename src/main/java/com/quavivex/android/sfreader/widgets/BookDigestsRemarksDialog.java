/*
 * Shows a dialog for writing a remark on a text excerpt and picking one of five highlight colors,
 * then storing it through the text-select handler. onCreate resolves the excerpt, either the one
 * passed in or the handler's current one, and shows its text and any existing remark. It builds
 * two parallel lists of color views and color values, and preColorView selects the entry matching
 * the excerpt's color and wires the two buttons. Color clicks update mColor and mColorIndex and
 * move the selection marker. Saving inserts or updates the excerpt and notifies the close
 * listener, and sharing saves first and then hands the excerpt to the share listener.
 */
package com.quavivex.android.sfreader.widgets;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norsavik.android.sfreader.R;
import com.quavivex.android.sfreader.entity.BookDigests;
import com.quavivex.android.sfreader.widgets.text.AbsTextSelectHandler;
import com.pelrotra.sfreader.utils.UmengUtil;

import java.util.ArrayList;
import java.util.Date;

public class BookDigestsRemarksDialog extends AlertDialog {

	public static final int LAYOUT_MARGIN = 5;
	public static final int HSPAC = 5;
	private AbsTextSelectHandler mTextSelectHandler;
	private BookDigests mBookDigests;
	private EditText mRemarks_et;
	private RelativeLayout mActionGreen;
	private RelativeLayout mActionOrange;
	private RelativeLayout mActionBlue;
	private RelativeLayout mActionPurple;
	private RelativeLayout mActionRed;
	/**
	 * Color option views, kept in the same order as mColors so that one index picks a view and its
	 * matching color.
	 */
	ArrayList<RelativeLayout> mColorActions;
	ArrayList<Integer> mColors;
	/**
	 * A value of -1 means no color is chosen, and saveNote then leaves the excerpt's stored
	 * background color as it is.
	 */
	private int mColor = -1;
	/**
	 * Shared index into mColorActions and mColors, and -1 until a color is resolved.
	 */
	int mColorIndex = -1;
	private Activity mContext;
	private View contentView;
	private OnDialogShareListener mDialogShareListener;
	
	/**
	 * Without an excerpt argument, onCreate falls back to the handler's current excerpt.
	 */
	public BookDigestsRemarksDialog(Activity context, int theme, AbsTextSelectHandler textSelectHandler) {
		super(context);
		mTextSelectHandler = textSelectHandler;
		mContext = context;

	}
	public BookDigestsRemarksDialog(Activity context, int theme, AbsTextSelectHandler textSelectHandler, BookDigests bookDigests) {
		super(context);
		mTextSelectHandler = textSelectHandler;
		mContext = context;
		mBookDigests = bookDigests;
	}
	public void setDialogShareListener(OnDialogShareListener onDialogShareListener){
		mDialogShareListener = onDialogShareListener;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mColorActions = new ArrayList<RelativeLayout>();
		mColors = new ArrayList<Integer>();
		
		contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_edit_bookdigest_remarks, null);

		setContentLayout(contentView);

		mRemarks_et = (EditText) contentView.findViewById(R.id.remarks_edit);
		EditText content = (EditText) contentView.findViewById(R.id.digests_content);
		// Editing the handler's current excerpt when none was supplied to the constructor.
		if (mBookDigests == null) {
			mBookDigests = mTextSelectHandler.getCurrentBookDigests();
		}
			
		// The excerpt text is fetched from the handler only when the excerpt carries none yet.
		if (mBookDigests.getContent() == null) {
			mBookDigests.setContent(mTextSelectHandler.getData(mBookDigests));
		}
		content.setText(mBookDigests.getContent());
		if(mBookDigests.getMsg()!=null){
			mRemarks_et.setText(mBookDigests.getMsg());
		}
		if (mBookDigests != null) {
			// The stored background color is turned into a list position later, in preColorView.
			mColor = mBookDigests.getBGColor();
		}
		

		mActionOrange = (RelativeLayout) contentView.findViewById(R.id.lay_action_orange);
		mActionGreen = (RelativeLayout) contentView.findViewById(R.id.lay_action_green);
		mActionBlue = (RelativeLayout) contentView.findViewById(R.id.lay_action_blue);
		mActionPurple = (RelativeLayout) contentView.findViewById(R.id.lay_action_purple);
		mActionRed = (RelativeLayout) contentView.findViewById(R.id.lay_action_red);
		
		mActionOrange.setOnClickListener(colorClickLinstener);
		mActionGreen.setOnClickListener(colorClickLinstener);
		mActionBlue.setOnClickListener(colorClickLinstener);
		mActionPurple.setOnClickListener(colorClickLinstener);
		mActionRed.setOnClickListener(colorClickLinstener);
		
		// This order must match the order of the colors added below, because clicks map a view
		// index straight to a color index.
		mColorActions.add(mActionOrange);
		mColorActions.add(mActionGreen);
		mColorActions.add(mActionBlue);
		mColorActions.add(mActionPurple);
		mColorActions.add(mActionRed);
		
		mColors.add(BookDigestsPopWin.COLOR_ORANGE);
		mColors.add(BookDigestsPopWin.COLOR_GREEN);
		mColors.add(BookDigestsPopWin.COLOR_BLUE);
		mColors.add(BookDigestsPopWin.COLOR_PURPLE);
		mColors.add(BookDigestsPopWin.COLOR_RED);
		
		// the second child of each color action is its selection marker
		mActionOrange.getChildAt(1).setVisibility(View.VISIBLE);

		// Replaces the default orange marker with the marker of the excerpt's own color and
		// attaches the button listeners.
		preColorView();
	}

	private View.OnClickListener colorClickLinstener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The clicked view's position in mColorActions is also its color's position in
			// mColors; for example, the blue view gives index 2 and COLOR_BLUE.
			mColorIndex = mColorActions.indexOf(v);
			mColor = mColors.get(mColorIndex);
			updateColorUI();
		}
	};

	private void preColorView() {
		if (mTextSelectHandler != null && mBookDigests != null) {

			// For example, an excerpt whose color is COLOR_PURPLE gets index 3, while a color not
			// in the list gives -1 and falls back to orange at index 0.
			mColorIndex = mColors.indexOf(mColor);
			if(mColorIndex == -1 ){
				mColorIndex = 0;
				mColor = mColors.get(0);
			}
			updateColorUI();
		}

		View.OnClickListener okOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveNote();
			}
		};
		View.OnClickListener shareOnClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				saveNote();
				// saveNote has already shown a toast and skipped saving for an empty remark, so
				// sharing is skipped as well.
				if (mRemarks_et.getText().toString().isEmpty()) {
					return;
				}
				mDialogShareListener.onShareListener(mBookDigests);
			}
		};
		// The save-and-share label is paired with the share listener, and the save label with the
		// plain save listener.
		setButton(R.string.btn_text_save_and_share, shareOnClickListener, R.string.btn_text_save, okOnClickListener);
	}

	/**
	 * Requires a non-empty remark, then copies the remark and chosen color into the excerpt,
	 * clears the handler's selection and persists the excerpt.
	 */
	private void saveNote() {

		UmengUtil.onEvent(mContext, "TextSelectorMenu_Note");
		String marksEdt = mRemarks_et.getText().toString();
		if (marksEdt == null || marksEdt.isEmpty()) {
			Toast.makeText(mContext, mContext.getResources().getString(R.string.please_add_bookdigest), Toast.LENGTH_LONG).show();
			return;
		}
		mBookDigests.setMsg(marksEdt);
		if (mColor != -1) {
			mBookDigests.setBGColor(mColor);
		}
		if(mTextSelectHandler.isSelect()){
			mTextSelectHandler.setSelect(false);
		}

		// An id of -1 marks an excerpt that is not stored yet, so it gets the current time in
		// milliseconds and is inserted; any other id is updated in place.
		if (mBookDigests.getId() == -1) {
			mBookDigests.setDate(new Date().getTime());
			mTextSelectHandler.saveBookDigests(mBookDigests);
		} else {
			mTextSelectHandler.updateBookDigests(mBookDigests);
		}

		closeDialog(true);
	}

	/**
	 * Shows child 1 of the chosen color view and hides it in the other four, and does nothing
	 * while the index is negative.
	 */
	private void updateColorUI() {
		if (mColorIndex >= 0) {
			for (int i = 0; i < mColorActions.size(); i++) {

				if (i == mColorIndex) {
					((RelativeLayout) mColorActions.get(i)).getChildAt(1).setVisibility(View.VISIBLE);
				} else {
					((RelativeLayout) mColorActions.get(i)).getChildAt(1).setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	public interface OnCloseDialogLisenter {
		public void onCloseDialog(boolean isCloseDialog);
	}

	private OnCloseDialogLisenter mOnCloseDialogLisenter;

	public void setOnCloseDialogLisenter(OnCloseDialogLisenter onCloseDialog) {
		mOnCloseDialogLisenter = onCloseDialog;
	}

	/**
	 * Only forwards to the registered listener, if there is one, and does not dismiss the dialog
	 * itself.
	 */
	private void closeDialog(boolean isCloseDialog) {
		if (mOnCloseDialogLisenter != null) {
			mOnCloseDialogLisenter.onCloseDialog(isCloseDialog);
		}
	}
	
	/**
	 * Receives the excerpt after it has been saved with a non-empty remark.
	 */
	public static interface OnDialogShareListener{
		public void onShareListener(BookDigests bookDigests);
	}

}
