/*
 * Presents an available app update and starts either installation or download. setVersionInfo
 * fills the text views, builds the expected APK path under the app's external folder, checks
 * whether a finished download is already there, and adjusts the buttons for a forced or optional
 * update. The OK button installs a finished file, starts UpdateApkService to download it, or for a
 * forced update hands the path to a ForceUpdateClickListener. A shared-preferences flag records a
 * completed download and decides whether a file on disk counts as finished.
 */
package com.norsavik.android.sfreader.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.service.UpdateApkService;
import com.norsavik.android.sfreader.utils.SESharedPerferencesUtil;
import com.brarovan.httpsdk.constant.ActionConstant;

import java.io.File;

import logic.hzdracom.reader.bean.VersionInfo;
import logic.util.AppConfig;
import logic.util.Utils;

public class VersionDialog extends Dialog {
    private VersionInfo versionInfo;
    private Button vOk;
    private View vDivider;
    private View vCancel;
    private TextView tvVersion;
    private TextView tvSize;
    private TextView tvContent;
    public static long downloadId = 0L;//下载id
    private String localPath = Environment.getExternalStorageDirectory().getPath() + "/" + AppConfig.getHomeFilePath();
    private String filePath = null;
    private boolean is_existed;
    private Context context;
    /**
     * When set, OK follows the normal install or download path even for a forced update.
     */
    private Boolean manualUpdate=false;

    public VersionDialog(Context context) {
        super(context, R.style.Theme_Dialog_Alert_Base);
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.context = context;
        filePath = "";

        findViews();
        setListeners();

    }

    /**
     * Must be called before the dialog is shown, because clickOk and checkFileIsExisted read
     * versionInfo.
     */
    public void setVersionInfo(VersionInfo versionInfo) {
        this.versionInfo = versionInfo;
        tvVersion.setText(versionInfo.versionCode);
        tvSize.setText(versionInfo.sizeInfo + "M");
        tvContent.setText(versionInfo.descInfo);
        filePath = localPath + getApkName(String.valueOf(versionInfo.versionCode2));
        // This check also deletes a file that exists but is not marked as fully downloaded.
        is_existed = checkFileIsExisted(filePath);
        if (is_existed) {
            vOk.setText("立即安装");
        }

        // A forced update hides the cancel button and divider and stops an outside touch from
        // closing the dialog.
        if (versionInfo.isForce) {
            setCanceledOnTouchOutside(false);
            vDivider.setVisibility(View.GONE);
            vCancel.setVisibility(View.GONE);
            if (is_existed) {
                vOk.setText("立即安装");
            } else {
                vOk.setText("立即升级");
            }
        } else {
            if (is_existed) {
                vOk.setText("立即安装");
                ((TextView) vCancel).setText("以后在说");
            } else {
                setCanceledOnTouchOutside(true);
                vDivider.setVisibility(View.VISIBLE);
                vCancel.setVisibility(View.VISIBLE);
            }
        }
    }

    private void findViews() {
        View v = LayoutInflater.from(context).inflate(R.layout.version_dialog, null);

        tvVersion = (TextView) v.findViewById(R.id.version_dialog_version);
        tvSize = (TextView) v.findViewById(R.id.version_dialog_size);
        tvContent = (TextView) v.findViewById(R.id.version_dialog_content);
        vOk = (Button) v.findViewById(R.id.version_dialog_ok);
        vDivider = v.findViewById(R.id.version_dialog_divider);
        vCancel = v.findViewById(R.id.version_dialog_cancel);
        setContentView(v);
    }

    private void setListeners() {
        ClickListener l = new ClickListener();
        vOk.setOnClickListener(l);
        vCancel.setOnClickListener(l);
    }

    public void setManualUpdate(){
        manualUpdate=true;
    }
    private class ClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.version_dialog_ok:
                    clickOk();
                    break;
                case R.id.version_dialog_cancel:
                    clickCancel();
                    break;
                default:
                    break;
            }
        }

    }

    public void clickOk() {
        dismiss();
        // Forced updates go to ForceUpdate unless setManualUpdate was called.
        if (versionInfo.isForce && !manualUpdate) {
            ForceUpdate();
        } else {
            if (is_existed) {
                Utils.setupApp(getContext(), filePath);

            } else {
                if (versionInfo.fileUrl != null) {
                    // Clears the completed flag before the download starts, so checkFileIsExisted
                    // will not take a partial file as finished.
                    SESharedPerferencesUtil.getInstance(context, ActionConstant.user_id).setUpdateVersionDownLoadComplete(false);
                    // Hands the version and target path to the service through setURL before the
                    // start intent is sent.
                    UpdateApkService.setURL(versionInfo, filePath);
                    Intent msgIntent = new Intent(context, UpdateApkService.class);
                    context.startService(msgIntent);
                }

            }
        }
    }

    boolean checkFileIsExisted(String filePath) {
        File fileDir = new File(localPath);
        if (!fileDir.exists()) {
            // mkdir creates only the last folder, so the parent path must already exist.
            fileDir.mkdir();
        }
        File file = new File(filePath);
        if (file.exists()) {
            // True only when the file exists, its name is the APK name for versionCode2, and the
            // stored flag says the download completed.
            if (file.getName().equals(getApkName("" + versionInfo.versionCode2))&&SESharedPerferencesUtil.getInstance(getContext(), ActionConstant.user_id).getUpdateVersionHaveDownLoadComplete()) {
                return true;
            } else {
                // Any other file at that path is removed so a fresh download can replace it.
                file.delete();
                return false;
            }
        }
        return false;
    }

    void clickCancel() {
        dismiss();
    }

    @Override
    public void cancel() {
        super.cancel();

    }

    @Override
    public void show() {
        super.show();

    }

    /**
     * 强制升级
     */
    private void ForceUpdate() {
        if (is_existed) {
            Utils.setupApp(getContext(), filePath);
        } else {
            // With no fileUrl, a forced update without a local file only closes the dialog.
            if (versionInfo.fileUrl != null) {
                dismiss();
                if (listener != null) {
                    listener.ForceUpdateClick(filePath);
                } else {
                    Toast.makeText(getContext(), "没有点击事件", Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

    private String getApkName(String version) {
        // Used both for the download path and for the name check in checkFileIsExisted, so the two
        // always agree.
        return AppConfig.defaultApkFileName + version + ".apk";

    }

    private ForceUpdateClickListener listener;

    public void SetForceUpdateClick(ForceUpdateClickListener listener) {
        this.listener = listener;
    }

    public interface ForceUpdateClickListener {
        void ForceUpdateClick(String filePath);

    }
}
