/*
 * Settings panel that inflates view_font_settings into itself, wires each button to its own
 * onClick, and styles those buttons from the shared Configuration's line spacing, font family and
 * text size. Clicks do nothing until setListener has been called. Each accepted change is written
 * to Configuration first, then reported to the listener, then shown by re-running
 * updateCurrentUIStatus, so the buttons always reflect what was stored.
 */
package com.pelrotra.epubreader.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.norsavik.android.sfreader.R;
import com.pelrotra.epub.reader.Configuration;
import com.pelrotra.epub.reader.Configuration.ChineseFontFamily;

public class FontSettingsView extends LinearLayout implements View.OnClickListener {

	/**
	 * Text size bounds: fontSizePlus and fontSizeSub clamp to them, and updateCurrentUIStatus
	 * disables whichever button would go past them.
	 */
	private static final int MIN_FONT_SIZE = 12;
	private static final int MAX_FONT_SIZE = 25;
	
	/**
	 * Line spacing values stored in Configuration and passed to updateParaHeight; a button shows
	 * pressed only when the stored value equals one of these exactly, so any other stored value
	 * leaves all three unpressed.
	 */
	private static final int LINE_SPACE_1 = 0;
	private static final int LINE_SPACE_2 = 8;
	private static final int LINE_SPACE_3 = 16;
	
	
	public static interface FontSettingsListener {
		public void updateFontSize(int size);
		public void updateColorTheme(int theme);
		public void updateParaHeight(int paraHeight);
		public void updateFontFamily(String family);
	}
	
	/**
	 * Stays null until setListener; the change methods call it without a null check and rely on
	 * the early return in onClick.
	 */
	FontSettingsListener listener;
	
	public void setListener(FontSettingsListener listener) {
		this.listener = listener;
	}
	
	public FontSettingsView(Context context) {
		super(context);
		Init(context);
	}

	public FontSettingsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init(context);
	}
	
	Button fontSizePlus;
	Button fontSizeSub;
	
	ImageButton btnLineSpace1, btnLineSpace2, btnLineSpace3;
	
	Button btnFontFamily1, btnFontFamily2, btnFontFamily3; 
	
	Configuration config;
	
	/**
	 * Runs from both constructors. The layout must be inflated before the findViewById calls,
	 * which would return null otherwise. config must exist before the closing
	 * updateCurrentUIStatus call.
	 */
	private void Init(Context context) {
		config = Configuration.createInstance(getContext());
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_font_settings, this);
		
		fontSizePlus = (Button)findViewById(R.id.btnFontSizePlus);
		fontSizeSub = (Button)findViewById(R.id.btnFontSizeSub);
		fontSizePlus.setOnClickListener(this);
		fontSizeSub.setOnClickListener(this);
		
		btnLineSpace1 = (ImageButton)findViewById(R.id.btnLineSpace1);
		btnLineSpace2 = (ImageButton)findViewById(R.id.btnLineSpace2);
		btnLineSpace3 = (ImageButton)findViewById(R.id.btnLineSpace3);
		btnLineSpace1.setOnClickListener(this);
		btnLineSpace2.setOnClickListener(this);
		btnLineSpace3.setOnClickListener(this);
		
		btnFontFamily1 = (Button)findViewById(R.id.btnFontFamily1);
		btnFontFamily1.setOnClickListener(this);
		btnFontFamily2 = (Button)findViewById(R.id.btnFontFamily2);
		btnFontFamily2.setOnClickListener(this);
		btnFontFamily3 = (Button)findViewById(R.id.btnFontFamily3);
		btnFontFamily3.setOnClickListener(this);
		
		updateCurrentUIStatus();
	}

	@Override
	public void onClick(View v) {
		if (listener == null) return;
		
		switch (v.getId()) {
		case R.id.btnFontSizePlus:
			fontSizePlus();
			break;
		case R.id.btnFontSizeSub:
			fontSizeSub();
			break;
		case R.id.btnLineSpace1:
			changeLineSpace(LINE_SPACE_1);
			break;
		case R.id.btnLineSpace2:
			changeLineSpace(LINE_SPACE_2);
			break;
		case R.id.btnLineSpace3:
			changeLineSpace(LINE_SPACE_3);
			break;
		case R.id.btnFontFamily1:
			changeFontFamily(ChineseFontFamily.DEFAULT);
			break;
		case R.id.btnFontFamily2:
			changeFontFamily(ChineseFontFamily.KAITI);
			break;
		case R.id.btnFontFamily3:
			changeFontFamily(ChineseFontFamily.SONGTI);
			break;
		default:
				break;
		}
	}
	
	/**
	 * Restyles every control from the current Configuration values and changes no settings, so it
	 * can be called again at any time to resync.
	 */
	public void updateCurrentUIStatus() {
		
		if (config.getLineSpacing() == LINE_SPACE_1) {
			btnLineSpace1.setImageResource(R.drawable.linespace_1_pressed);
			btnLineSpace2.setImageResource(R.drawable.linespace_2);
			btnLineSpace3.setImageResource(R.drawable.linespace_3);
		} else if (config.getLineSpacing() == LINE_SPACE_2) {
			btnLineSpace1.setImageResource(R.drawable.linespace_1);
			btnLineSpace2.setImageResource(R.drawable.linespace_2_pressed);
			btnLineSpace3.setImageResource(R.drawable.linespace_3);
		} else if (config.getLineSpacing() == LINE_SPACE_3) {
			btnLineSpace1.setImageResource(R.drawable.linespace_1);
			btnLineSpace2.setImageResource(R.drawable.linespace_2);
			btnLineSpace3.setImageResource(R.drawable.linespace_3_pressed);
		}
		
		int colorSelected = Color.rgb(0, 104, 183);
		int colorUnSelected = Color.rgb(128, 128, 128);
		
		// These names must match the strings changeFontFamily stores; any other stored name falls
		// through to the else branch and highlights the first button.
		if (config.getDefaultFontFamilyName().equals("Default")) {
			btnFontFamily1.setTextColor(colorSelected);
			btnFontFamily2.setTextColor(colorUnSelected);
			btnFontFamily3.setTextColor(colorUnSelected);
		}
		else if (config.getDefaultFontFamilyName().equals("simkai")) {
			btnFontFamily1.setTextColor(colorUnSelected);
			btnFontFamily2.setTextColor(colorSelected);
			btnFontFamily3.setTextColor(colorUnSelected);
		}
		else if (config.getDefaultFontFamilyName().equals("STSONG")) {
			btnFontFamily1.setTextColor(colorUnSelected);
			btnFontFamily2.setTextColor(colorUnSelected);
			btnFontFamily3.setTextColor(colorSelected);
		}
		else {
			btnFontFamily1.setTextColor(colorSelected);
			btnFontFamily2.setTextColor(colorUnSelected);
			btnFontFamily3.setTextColor(colorUnSelected);
		}
		
		// The maximum is checked first, so a size at or above 25 disables plus, and one at or
		// below 12 disables minus.
		if (config.getTextSize() >= MAX_FONT_SIZE) {
			fontSizePlus.setEnabled(false);
			fontSizeSub.setEnabled(true);
			fontSizePlus.setTextColor(colorUnSelected);
			fontSizeSub.setTextColor(colorSelected);
		} else if (config.getTextSize() <= MIN_FONT_SIZE) {
			fontSizePlus.setEnabled(true);
			fontSizeSub.setEnabled(false);
			fontSizePlus.setTextColor(colorSelected);
			fontSizeSub.setTextColor(colorUnSelected);
		} else {
			fontSizePlus.setEnabled(true);
			fontSizeSub.setEnabled(true);
			fontSizePlus.setTextColor(colorSelected);
			fontSizeSub.setTextColor(colorSelected);
		}
	}
	
	/**
	 * Unlike changeLineSpace, choosing the font that is already selected still saves it and
	 * notifies the listener.
	 */
	private void changeFontFamily(ChineseFontFamily font) {
		String fontName = "Default";
		switch(font) {
		case DEFAULT:
			fontName = "Default"; 
			break;
		case KAITI:
			fontName = "simkai";
			break;
		case SONGTI:
			fontName = "STSONG";
			break;
		}
		
		config.setDefaultFontFamily(fontName);
		listener.updateFontFamily(fontName);
		updateCurrentUIStatus();
	}
	
	/**
	 * Tapping the already pressed spacing is a no-op: nothing is saved, reported or redrawn.
	 */
	private void changeLineSpace(int space) {
		if (config.getLineSpacing() != space) {
			config.setLineSpacing(space);
			listener.updateParaHeight(space);
			updateCurrentUIStatus();
		}
	}
	
	/**
	 * Steps by 3 and clamps at the maximum: 12 goes to 15, 18, 21, 24, then 25. The guard ignores
	 * presses once the size is already 25 or more.
	 */
	private void fontSizePlus() {
		if (config.getTextSize() < MAX_FONT_SIZE) {
			int newfontSize = config.getTextSize() + 3;
			if (newfontSize > MAX_FONT_SIZE) {
				newfontSize = MAX_FONT_SIZE;
			}

			config.setTextSize(newfontSize);
			listener.updateFontSize(newfontSize);
			updateCurrentUIStatus();
		}
	}
	
	/**
	 * Steps down by 3 and clamps at the minimum: 25 goes to 22, 19, 16, 13, then 12.
	 */
	private void fontSizeSub() {
		if (config.getTextSize() > MIN_FONT_SIZE) {
			int newfontSize = config.getTextSize() - 3;
			if (newfontSize < MIN_FONT_SIZE) {
				newfontSize = MIN_FONT_SIZE;
			}
			
			config.setTextSize(newfontSize);
			listener.updateFontSize(newfontSize);
			updateCurrentUIStatus();
		}
	}


}
