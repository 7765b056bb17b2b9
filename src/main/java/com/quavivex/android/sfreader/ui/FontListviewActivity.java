/*
 * Shows a list of fonts from FontManager, lets the user pick one, and reports the pick to other
 * screens when the activity closes. onCreate registers with the EventBus, reads the night flag
 * from the launch intent and builds the list. List taps change FontManager's target font, and
 * download-info events repaint the list. onDestroy posts an EVT_FONT_TYPE_FACE event and
 * unregisters. The target is reset to the preferred font whenever the list is built, so onDestroy
 * can compare the two to tell whether a new font was chosen here.
 */
package com.quavivex.android.sfreader.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norsavik.android.sfreader.R;
import com.quavivex.android.sfreader.widgets.FontListAdapter;
import com.pelrotra.sfreader.font.FontDB;
import com.pelrotra.sfreader.font.FontManager;
import com.pelrotra.sfreader.utils.UIEvent;

import de.greenrobot.event.EventBus;

import java.util.List;

public class FontListviewActivity extends BaseActivity {

	private static final String EXTRA_IS_NIGHT = "EXTRA_IS_NIGHT";
	private FontListAdapter mFontListAdapter;
	private boolean isNight = false;
	
	/**
	 * Puts the night flag in the intent extra that onCreate reads back, where a missing extra
	 * counts as false.
	 */
	public static void openFontListviewActivity(Context ctx, Boolean isNight) {
		Intent intent = new Intent(ctx, FontListviewActivity.class);
		intent.putExtra(EXTRA_IS_NIGHT, isNight);
		ctx.startActivity(intent);
	}
	@Override
	protected View newContentView(Bundle savedInstanceState) {
		View view = LayoutInflater.from(this).inflate(R.layout.listview, null);
		return view;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		isNight = getIntent().getBooleanExtra(EXTRA_IS_NIGHT, false);
		initListView();
	}
	
	private void initListView() {
		ListView fontListView = (ListView) findViewById(R.id.listView);
		fontListView.setDivider(getResources().getDrawable(R.drawable.divider_with_padding));
		List<FontDB.FontRecord> fontList = FontManager.getInstance().getFontRecordList();
		if (isNight) {
			fontListView.setBackgroundColor(getResources().getColor(R.color.reading_night_bg));
		}
		// The adapter is created once; if this method runs again while the adapter exists, it gets
		// the new list and night flag instead.
		if (mFontListAdapter == null) {
			mFontListAdapter = new FontListAdapter(this, fontList, "%.1fM", getString(R.string.system_default), isNight);
		} else {
			mFontListAdapter.updateList(fontList, isNight);
		}
		fontListView.setAdapter(mFontListAdapter);
		// Starting from the preferred font means that any difference found in onDestroy comes from
		// a tap on this screen.
		FontManager.setTargetFont(FontManager.getPreferedFont());
		fontListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object o = mFontListAdapter.getItem(position);
				if (o instanceof FontDB.FontRecord) {
					FontDB.FontRecord fr = (FontDB.FontRecord) o;
					// Only records whose state is 1 can be picked; taps on other rows do nothing.
					if (fr.state == 1) {
						// The system default entry maps to no font file
						if (getString(R.string.system_default).equals(fr.name)) {
							fr = null;
						}
						FontManager.setTargetFont(FontManager.getFontPathByUrl(fr));
						// Repaints the rows so they show the new target font.
						mFontListAdapter.notifyDataSetChanged();
					}
				}
			}
		});
	}
	
	@Override
	protected String getContentTitle() {
		return getString(R.string.font_setting_title);
	}

	public void onEventMainThread(UIEvent event){
        if(TextUtils.equals(event.getEvent(),"EVT_FONT_DOWNLOAD_INFO_CHANGE")){
            if(mFontListAdapter != null){
                mFontListAdapter.notifyDataSetChanged();
            }
        }
    }
	
    @Override
	protected void onDestroy() {
		super.onDestroy();
		// Posts the record found for the target path when the target is non-empty and differs from
		// the preferred font; otherwise the event carries null.
		if(!TextUtils.isEmpty(FontManager.getTargetFont()) && !TextUtils.equals(FontManager.getTargetFont(), FontManager.getPreferedFont())) {
			EventBus.getDefault().post(new UIEvent("EVT_FONT_TYPE_FACE", FontManager.getInstance().findFontRecordByPath(FontManager.getTargetFont())));
		} else {
			EventBus.getDefault().post(new UIEvent("EVT_FONT_TYPE_FACE", null));
		}
        EventBus.getDefault().unregister(this);
        mFontListAdapter = null;
    }
}
