/*
 * Dialog for eye-protect mode in which the user sets screen brightness with a seek bar from 0 to
 * 100. The initial value is taken from the system brightness and also stored in the static
 * mKeepBrightnessValue. Moving the bar previews the brightness as a fraction of the progress.
 * Confirming switches the app to night mode with eye mode on, applies the value through
 * ScreenBrightnessTool and keeps it. Cancelling previews the kept value again and closes the
 * dialog.
 */
package com.norsavik.android.sfreader.ui.shelf;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.ZQReaderApp;
import com.quavivex.android.sfreader.util.ToastUtil;
import com.quavivex.android.sfreader.widgets.AlertDialog;
import com.pelrotra.sfreader.utils.ScreenBrightnessTool;

/**
 * 护眼对话框
 *
 */
public class ZQEyeProtectDialog extends AlertDialog {

    private Activity mActivity;

    SeekBar mSeekBar;

    private int brightnessValue;

    /**
     * Static, so it is shared by every instance; it holds the last confirmed or initial value and
     * is what cancel returns to.
     */
    static int mKeepBrightnessValue;

    private ScreenBrightnessTool tool;

    public static void show(Activity activity) {
        ZQEyeProtectDialog dialog = new ZQEyeProtectDialog(activity);
        // initView has already set mKeepBrightnessValue from the system brightness, so this puts
        // the bar at that value.
        dialog.mSeekBar.setProgress(mKeepBrightnessValue);
        dialog.show();
    }


    public ZQEyeProtectDialog(Activity activity) {
        super(activity);
        mActivity = activity;
        initView();
    }


    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.protected_eye_dialog, null);
        setContentLayout(view);
        setContent(R.string.btn_text_eye);
        View.OnClickListener okOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZQReaderApp.getInstance().night();
                ZQReaderApp.getInstance().setEyeMode(true);
                //设置屏幕亮度
                tool.setBrightness(brightnessValue);
                //保存当前亮度值，取消时用于恢复
                mKeepBrightnessValue = brightnessValue;
                //应用护眼模式
                ToastUtil.showToastWithStatus(getContext(), R.string.btn_text_eye, true);
            }
        };
        View.OnClickListener cancelOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //重新显示回之前的亮度
                brightnessValue = mKeepBrightnessValue;
                // Progress is turned into a fraction for the preview; 45 becomes 0.45.
                ScreenBrightnessTool.brightnessPreviewFromPercent(mActivity, (float) (brightnessValue / 100.00));
                dismiss(); //关闭对话框
            }
        };
        setButton(R.string.btn_text_confirm, okOnClickListener, R.string.btn_text_cancel, cancelOnClickListener);
        showContent(true);
        showContentLayout(true);

        mSeekBar = (SeekBar) view.findViewById(R.id.brightness_seek);
        SeekBar seekBar = mSeekBar;
        tool = ScreenBrightnessTool.Builder(mActivity);

        /**调节进度条上的seekbar,让seekbar的值和设置调节的值相配合**/
        int oldValue = tool.getSystemBrightness();
        // A negative system brightness, or a converted value of 0 or less, starts the bar at 0.
        if (oldValue < 0) { //没有设置过亮度
            seekBar.setProgress(0);
            brightnessValue = 0;
        } else {
            //如果设置过亮度
            if (getSeekBarValue(oldValue) <= 0) {
                seekBar.setProgress(0); //因为计算出来如果是小于0，基本上属于0
                brightnessValue = 0;
            } else {
                seekBar.setProgress(getSeekBarValue(oldValue));
                brightnessValue = getSeekBarValue(oldValue);
            }
        }
        mKeepBrightnessValue = brightnessValue;
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each change, whether from the user or from code, previews the new brightness at
                // once and records it for confirm.
                ScreenBrightnessTool.brightnessPreviewFromPercent(mActivity, (float) (progress / 100.00));
                brightnessValue = progress;
            }
        });
    }

    /**
     * Maps a system brightness to bar progress with integer division: 255 gives 100, 120 gives 0,
     * and 100 gives -14, which initView treats as 0.
     */
    private int getSeekBarValue(int bri) {
        int mid = 135;
        return (bri - 120) * 100 / mid;
    }

}
