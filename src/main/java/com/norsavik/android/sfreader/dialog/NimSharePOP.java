/*
 * Popup that shares a book, news item, file or reading note to a chat. It shows a cover and the
 * item name, takes a message, and on the share tap starts NimShareActivity with all the data and
 * closes. The two constructors differ in whether a book type or note details are given, which sets
 * isNote and picks the NimShareActivity.start variant. The popup is built and shown from the
 * constructor, centred over the decor view of the first non-paused activity found by reflection,
 * or over the given view if none is found. The activity's window is dimmed while it is open.
 */
package com.norsavik.android.sfreader.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.main.ZQUtils;
import com.norsavik.android.sfreader.ui.nim.NimShareActivity;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

public class NimSharePOP extends PopupWindow {
    private Activity mActivity;
    private View contentView, parent;
    private ImageView shareImg;
    private TextView nameTv, label;
    private EditText shareInput;
    private LinearLayout shareBtn;
    private String url, name, id, note, contentMsg, chapterId, position, bookType;
    /**
     * True only for the note constructor, where bookType stays null.
     */
    private Boolean isNote = false;

    public NimSharePOP(View rootParent, String bookType, String id, String name, String url) {
        super(rootParent.getContext());
        this.parent = rootParent;
        this.bookType = bookType;
        this.id = id;
        this.url = url;
        this.name = name;
        isNote = false;
        initView();
    }

    public NimSharePOP(View rootParent, String id, String name, String url, String note, String contentMsg, String chapterId, String position) {
        super(rootParent.getContext());
        this.parent = rootParent;
        this.id = id;
        this.url = url;
        this.name = name;
        this.note = note;
        this.contentMsg = contentMsg;
        this.chapterId = chapterId;
        this.position = position;
        isNote = true;
        initView();
    }

    private void initView() {
        try {
            // Reflection failures are printed and leave mActivity null; the popup then sits over
            // rootParent and no dimming takes place.
            mActivity = getGlobeActivity();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        if (mActivity != null) {
            parent = mActivity.getWindow().getDecorView();
        }

        contentView = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_nim_share, null);
        setContentView(contentView);
        setAnimationStyle(R.style.popwin_push_anim);
        setOutsideTouchable(true);
        setFocusable(true);
        Drawable bgDrawable = parent.getContext().getResources().getDrawable(R.drawable.zq_nim_share_pop_white_bg);
        setBackgroundDrawable(bgDrawable);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        shareImg = (ImageView) contentView.findViewById(R.id.pop_nim_share_image);
        label = (TextView) contentView.findViewById(R.id.share_left_label);
        // A cover URL wins; without one, type "3", "4" or "6" shows the news cover and label, "5"
        // shows the file cover and label, and any other type keeps the layout's defaults.
        if (null != url && !url.isEmpty()) {
            ZQUtils.displayImageAsync(url, shareImg, false);
        } else if ("4".equals(bookType) || "6".equals(bookType) || "3".equals(bookType)) {
            label.setText("分享新闻.");
            shareImg.setImageResource(R.drawable.share_type_news_cover);
        } else if ("5".equals(bookType)) {
            label.setText("分享文件.");
            shareImg.setImageResource(R.drawable.share_type_file_cover);
        }

        // Shown before the name, input and button are bound; those views are set up right after.
        showAtLocation(parent, Gravity.CENTER, 0, 0);
        nameTv = (TextView) contentView.findViewById(R.id.pop_nim_share_tv);
        // The name is wrapped in 《 》 book-title marks.
        nameTv.setText("把" + "《" + name + "》");
        shareInput = (EditText) contentView.findViewById(R.id.sharePopInput);
        shareBtn = (LinearLayout) contentView.findViewById(R.id.pop_nim_share_btn);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String inputStr = shareInput.getText().toString();
                // The text typed in the input is sent as the share message in both variants.
                if (isNote) {
                    NimShareActivity.start(parent.getContext(), id, name, url, note, contentMsg, chapterId, position, inputStr);
                } else {
                    if ("4".equals(bookType) || "3".equals(bookType)) {
                        NimShareActivity.start(parent.getContext(), bookType, id, name, url, inputStr);
                    } else if ("5".equals(bookType)) {
                        NimShareActivity.start(parent.getContext(), bookType, id, name, url, inputStr);
                    } else {
                        NimShareActivity.start(parent.getContext(), bookType, id, name, url, inputStr);
                    }
                }
                dismiss();
                // Restores full opacity after dismiss; the dismiss listener also restores it for
                // every other way the popup closes.
                backgroundAlpha(1f);
            }
        });
        // Dims the activity window to 70% opacity while the popup is open; popOnDismissListener
        // sets it back to 1.
        backgroundAlpha(0.7f);
        setOnDismissListener(new NimSharePOP.popOnDismissListener());
    }

    class popOnDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }
    }

    /**
     * 设置背景透明
     */
    public void backgroundAlpha(float bgAlpha) {
        try {
            // When no activity was found mActivity is null; the exception is caught and printed,
            // so the window is left unchanged.
            WindowManager.LayoutParams lp = mActivity.getWindow()
                    .getAttributes();
            lp.alpha = bgAlpha;
            mActivity.getWindow().setAttributes(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取当前的Activity
     */
    @SuppressWarnings({ "unchecked" })
    public static Activity getGlobeActivity() throws ClassNotFoundException,
            IllegalArgumentException, SecurityException, IllegalAccessException,
            InvocationTargetException, NoSuchMethodException,
            NoSuchFieldException {
        Activity mActivity = null;
        // Reads the app's activity records through hidden ActivityThread fields (mActivities,
        // paused, activity); a missing field throws NoSuchFieldException to the caller.
        Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
        Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
        Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
        activitiesField.setAccessible(true);
        Map<Object, Object> activities = (Map<Object, Object>) activitiesField.get(activityThread);
        // Returns the first record, in the map's iteration order, whose paused flag is false, or
        // null when all are paused or the map is empty.
        for (Object activityRecord : activities.values()) {
            Class<?> activityRecordClass = activityRecord.getClass();
            Field pausedField = activityRecordClass.getDeclaredField("paused");
            pausedField.setAccessible(true);
            if (!pausedField.getBoolean(activityRecord)) {
                Field activityField = activityRecordClass.getDeclaredField("activity");
                activityField.setAccessible(true);
                mActivity = (Activity) activityField.get(activityRecord);
                break;
            }
        }
        return mActivity;
    }

}
