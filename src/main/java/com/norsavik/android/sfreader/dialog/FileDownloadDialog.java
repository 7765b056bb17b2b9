/*
 * Two-button dialog with a title and message that reports the user's choice to an
 * OnFileDownloadListener. Its views are inflated in onCreate, which Dialog runs on the first
 * show() or create(), so setTitleAndContent works only after that. Neither button dismisses the
 * dialog, and the listener decides what happens next.
 */
package com.norsavik.android.sfreader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;

public class FileDownloadDialog extends Dialog implements View.OnClickListener {
    private Button confirmBtn;
    private Button cancelBtn;
    private Context context;
    private TextView titleTv, contentTv;
    private OnFileDownloadListener onFileDownloadListener;

    public FileDownloadDialog(@NonNull Context context) {
        // Defaults to the shared common_dialog style.
        this(context, R.style.common_dialog);
    }

    public FileDownloadDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_file_download, null);
        titleTv = (TextView) view.findViewById(R.id.title_tv);
        contentTv = (TextView) view.findViewById(R.id.content_tv);
        confirmBtn = (Button) view.findViewById(R.id.confirm_btn);
        confirmBtn.setOnClickListener(this);
        cancelBtn = (Button) view.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(this);
        setContentView(view);
    }

    /**
     * titleTv and contentTv stay null until onCreate has run.
     */
    public void setTitleAndContent(String title, String content) {
        titleTv.setText(title);
        contentTv.setText(content);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_btn:
                // With no listener set, a tap does nothing and the dialog stays open.
                if (onFileDownloadListener != null)
                    onFileDownloadListener.ok();
                break;
            case R.id.cancel_btn:
                if (onFileDownloadListener != null)
                    onFileDownloadListener.cancel();
                break;
        }
    }

    public void setOnFileDownloadListener(OnFileDownloadListener onFileDownloadListener) {
        this.onFileDownloadListener = onFileDownloadListener;
    }

    /**
     * ok is called for the confirm button and cancel for the cancel button; closing by back key or
     * an outside touch reaches neither.
     */
    public interface OnFileDownloadListener {
        void ok();

        void cancel();
    }
}
