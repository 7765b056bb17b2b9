/*
 * Shows the detail screen for one cloud file, identified by the numeric id in the launch intent. A
 * header holds the cover, title, upvote count, read and download buttons and the comment box, and
 * the comment list sits below it. A pull-to-refresh dispatches the file query, and its success
 * fills the header before fetching the comments and the user's praise state. Every listener posts
 * its view changes through getUIHandler(). Reading time is measured from readTimeStamp and
 * reported when the built-in reader returns or when WPS broadcasts that a file closed.
 */
package com.norsavik.android.sfreader.ui.bookstore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.aigestudio.downloader.interfaces.SimpleDListener;

import com.norsavik.android.sfreader.BaseBusinessActivity;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.activity.ZQCloudReadActivity;
import com.norsavik.android.sfreader.dialog.FileDownloadDialog;
import com.norsavik.android.sfreader.dialog.NimSharePOP;
import com.norsavik.android.sfreader.main.ZQUtils;
import com.norsavik.android.sfreader.pool.ZQThreadDispatcher;
import com.norsavik.android.sfreader.utils.LookAsidePlugin;
import com.norsavik.android.sfreader.widget.ProgressBarButton;
import com.norsavik.android.sfreader.widget.recyclerview.RefreshRecyclerView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brarovan.httpsdk.bean.CloudReadFile;
import com.brarovan.httpsdk.bean.CommentPraiseShareTotalNumBean;
import com.brarovan.httpsdk.bean.From_tag_enum;
import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.http.callback.ActionListener;
import com.brarovan.httpsdk.http.callback.ActionListenerStub;
import com.brarovan.httpsdk.http.callback.EmptyActionListener;
import com.brarovan.httpsdk.http.face.AddCommentAction;
import com.brarovan.httpsdk.http.face.AddPariseAction;
import com.brarovan.httpsdk.http.face.QryCommentListAction;
import com.brarovan.httpsdk.http.face.QryCommentPraiseShareTotalNum;
import com.brarovan.httpsdk.http.face.norsavik.QryCloudFileByIdAction;
import com.brarovan.httpsdk.http.face.norsavik.ReadMsgByViewIdAction;

import java.io.File;
import java.util.List;

import logic.action.AddViewPointAction;
import logic.bean.ZQCommentBean;

public class LookAsideDetailActivity extends BaseBusinessActivity implements View.OnClickListener, RefreshRecyclerView.RefreshListener {

    /**
     * Mirrors the server's praise state for this file, and is written only through setUpVote.
     * While it is true, a tap on the upvote view shows a toast instead of sending another praise
     * request.
     */
    private boolean isUpVote;

    /**
     * Read from the "file_id" extra, where -1 means the extra was absent. Its string form is the
     * target id in every request here and is also part of the view-point event names.
     */
    private long fileId;

    private RefreshRecyclerView refreshRecyclerView;
    private View headerView;
    private ImageView fileCover;
    private TextView upvoteTv;
    private ImageView shareIv;
    private TextView fileTv;
    private TextView suggestTv;
    private ProgressBarButton defaultReadBtn;
    private ProgressBarButton wpsReadBtn;
    private ProgressBarButton wpsDownloadBtn;
    private TextView totalCommentNumTv;
    private EditText commentEt;
    private TextView totalWordTv;
    private Button submitBtn;
    private CommentAdapter commentAdapter;

    /**
     * Both download fields stay null until initCloudFileData runs. downloadTitle joins title and
     * extension, so title "Report" with ext "pdf" gives "Report.pdf", the name used to find or
     * save the local copy.
     */
    private String downloadUrl;
    private String downloadTitle;

    /**
     * Handed whole to ZQCloudReadActivity, and null until the file query succeeds.
     */
    private CloudReadFile cloudReadFile;

    /**
     * Start of the current reading session in milliseconds. Elapsed time is computed as now minus
     * this value, both in onActivityResult and in wpsReceiver.
     */
    private long readTimeStamp;

    /**
     * Launches the screen with the id under the same "file_id" key that initView reads back.
     */
    public static void start(Context context, long fileId) {
        Intent intent = new Intent();
        intent.setClass(context, LookAsideDetailActivity.class);
        intent.putExtra("file_id", fileId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lookaside_detail);

        initView();
    }

    private void initView() {
        Intent intent = getIntent();
        fileId = intent.getLongExtra("file_id", -1);

        // finish() does not return, so the rest of initView still runs. This means the receiver is
        // still registered, and onDestroy's unregisterReceiver still has a registration to undo.
        if (fileId == -1) {
            finish();
        }

        ZQUtils.buildToolBar(this, "详情页");

        refreshRecyclerView = findViewById(R.id.refresh_view);

        // The header is inflated against the RecyclerView without attaching it, so the adapter can
        // place it as the first row. It stays INVISIBLE until file data arrives.
        headerView = getLayoutInflater().inflate(R.layout.recycler_lookaside_header, refreshRecyclerView, false);
        fileCover = headerView.findViewById(R.id.file_cover);
        upvoteTv = headerView.findViewById(R.id.file_upvote);
        upvoteTv.setOnClickListener(this);
        shareIv = headerView.findViewById(R.id.file_share);
        shareIv.setOnClickListener(this);
        fileTv = headerView.findViewById(R.id.file_title);
        suggestTv = headerView.findViewById(R.id.file_read_suggest);
        wpsDownloadBtn = headerView.findViewById(R.id.file_download);
        wpsDownloadBtn.setOnClickListener(this);
        defaultReadBtn = headerView.findViewById(R.id.file_read);
        defaultReadBtn.setOnClickListener(this);
        wpsReadBtn = headerView.findViewById(R.id.file_wps_read);
        wpsReadBtn.setOnClickListener(this);
        totalCommentNumTv = headerView.findViewById(R.id.file_comment_num);
        commentEt = headerView.findViewById(R.id.file_comment_et);
        totalWordTv = headerView.findViewById(R.id.file_comment_count);
        submitBtn = headerView.findViewById(R.id.file_comment_submit);
        submitBtn.setOnClickListener(this);
        headerView.setVisibility(View.INVISIBLE);

        commentAdapter = new CommentAdapter(this);
        commentAdapter.setHeaderView(headerView);
        refreshRecyclerView.setAdapter(commentAdapter);
        refreshRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        refreshRecyclerView.setRefreshListener(this);
        // Load-more is off because the comments come in one request sized from the file's comment
        // count. The file query is dispatched only from onSwipeRefresh, so the header fills only
        // once a refresh fires.
        refreshRecyclerView.setLoadEnable(false);
        refreshRecyclerView.startSwipeAfterViewCreate();

        commentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the current length against 200, for example 37 characters gives "37/200".
                totalWordTv.setText(s.length() + "/200");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // When the screen was opened from a notice carrying a message view id, that message is
        // marked read, and the result is discarded through EmptyActionListener.
        if (intent.hasExtra("NoRead_MsgViewId")) {
            ZQThreadDispatcher.dispatch(new ReadMsgByViewIdAction(this, intent.getStringExtra("NoRead_MsgViewId"), From_tag_enum.MSGNOTICE, new EmptyActionListener()));
        }

        // Paired with the unregisterReceiver call in onDestroy.
        registerWpsBroadCast();
    }

    /**
     * Runs on the UI thread after CloudFileListener posts it. It fills and reveals the header,
     * stops the refresh spinner and stores the download info, then dispatches the comment-list and
     * praise-state queries.
     */
    private void initCloudFileData(CloudReadFile file) {
        setFileIcon(file.coverUrl, file.originalExt);
        fileTv.setText(file.title);
        upvoteTv.setText(String.valueOf(file.priseNum));
        totalCommentNumTv.setText(getString(R.string.lookaside_total_comment, file.commentNum));

        headerView.setVisibility(View.VISIBLE);
        refreshRecyclerView.notifySwipeFinish();

        downloadUrl = file.fileUrl;
        downloadTitle = file.title + "." + file.originalExt;
        cloudReadFile = file;

        // Asks for page 0 with a size of commentNum + 1 so that every known comment arrives at
        // once; for example, 12 comments requests 13. The literal "2" is the same one passed to
        // every comment, praise and share request in this class.
        ZQThreadDispatcher.dispatch(new QryCommentListAction(this, "2", String.valueOf(fileId), 0, file.commentNum + 1, new CommentListListener()));

        // Only isPrised is read from the totals bean, and it sets the upvote icon and flag.
        ZQThreadDispatcher.dispatch(new QryCommentPraiseShareTotalNum(this, "2", String.valueOf(fileId), new ActionListenerStub() {
            @Override
            public void OK(final Object obj) {
                final CommentPraiseShareTotalNumBean bean = (CommentPraiseShareTotalNumBean) obj;
                getUIHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        setUpVote(bean.isPrised());
                    }
                });
            }
        }));
    }

    /**
     * Keeps the flag and the icon in step; the text count is updated separately by
     * UpvoteActionListener.
     */
    private void setUpVote(boolean upvote) {
        isUpVote = upvote;
        if (upvote) {
            upvoteTv.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.ic_upvote_done), null, null, null);
        } else {
            upvoteTv.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.ic_upvote), null, null, null);
        }
    }

    /**
     * A non-empty URL is loaded with ImageLoader. Otherwise the icon is chosen by substring match
     * on the extension, and the first matching branch wins, so "docx" gets the Word icon and
     * "xlsx" the Excel icon. Anything unmatched gets the default icon.
     */
    private void setFileIcon(String url, String ext) {
        if (TextUtils.isEmpty(url)) {
            if (ext.contains("doc") || ext.contains("wps")) {
                fileCover.setImageResource(R.drawable.cloudread_word_icon);
            } else if (ext.contains("xls") || ext.contains("et")) {
                fileCover.setImageResource(R.drawable.cloudread_excel_icon);
            } else if (ext.contains("ppt") || ext.contains("dps")) {
                fileCover.setImageResource(R.drawable.cloudread_ppt_icon);
            } else if (ext.contains("pdf") || ext.contains("wdl") || ext.contains("pdg")) {
                fileCover.setImageResource(R.drawable.cloudread_pdf_icon);
            } else if (ext.contains("txt") || ext.contains("ini") || ext.contains("log")) {
                fileCover.setImageResource(R.drawable.cloudread_txt_icon);
            } else {
                fileCover.setImageResource(R.drawable.cloudread_default_icon);
            }
        } else {
            ImageLoader.getInstance().displayImage(url, fileCover);
        }
    }

    /**
     * Checked on every resume, so coming back after installing WPS from this screen swaps the
     * download and default-read buttons for the WPS read button.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (LookAsidePlugin.hasInstalledWps(this)) {
            wpsReadBtn.setVisibility(View.VISIBLE);
            wpsDownloadBtn.setVisibility(View.GONE);

            defaultReadBtn.setVisibility(View.GONE);
            suggestTv.setVisibility(View.GONE);
        } else {
            wpsReadBtn.setVisibility(View.GONE);
            wpsDownloadBtn.setVisibility(View.VISIBLE);

            defaultReadBtn.setVisibility(View.VISIBLE);
            suggestTv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Undoes the registration made in initView.
        unregisterReceiver(wpsReceiver);

        // Both cancels are wrapped so that any exception is swallowed during teardown; downloadUrl
        // may still be null if the file never loaded.
        try {
            LookAsidePlugin.cancelWpsDownload(this);
            //noinspection ConstantConditions
            LookAsidePlugin.cancelDocDownload(this, downloadUrl);
        } catch (Exception e) {
        }
    }

    /**
     * Kept as a field so that the dialog's own callbacks can dismiss it.
     */
    private FileDownloadDialog fileDownloadDialog;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.file_upvote:
                if (isUpVote) {
                    Toast.makeText(this, R.string.lookaside_upvote_done, Toast.LENGTH_SHORT).show();
                } else {
                    // Sends a praise for this file; UpvoteActionListener flips the icon and bumps
                    // the count on success.
                    ZQThreadDispatcher.dispatch(new AddPariseAction(this, "2", String.valueOf(fileId), new UpvoteActionListener()));
                }
                break;
            case R.id.file_share:
                // Logs a share event tagged with the file id, then opens the share popup anchored
                // to the header with the file id and the current title text.
                AddViewPointAction.start("cloudStorageContentShare_" + fileId);

                new NimSharePOP(headerView, "5", fileId + "", fileTv.getText().toString(), "");
                break;
            case R.id.file_download:
                fileDownloadDialog = new FileDownloadDialog(this);
                fileDownloadDialog.setOnFileDownloadListener(new FileDownloadDialog.OnFileDownloadListener() {
                    @Override
                    public void ok() {
                        // If tryInstallWps returns false, the WPS installer is downloaded instead.
                        // The dialog is dismissed in both cases.
                        if (!LookAsidePlugin.tryInstallWps(LookAsideDetailActivity.this)) {
                            downloadWpsFile();
                        }
                        fileDownloadDialog.dismiss();
                    }

                    @Override
                    public void cancel() {
                        fileDownloadDialog.dismiss();
                    }
                });
                fileDownloadDialog.show();
                break;
            case R.id.file_read:
                // The timestamp is taken before the built-in reader starts under request code 1,
                // and the elapsed time is reported in onActivityResult.
                readTimeStamp = System.currentTimeMillis();

                Intent intent = new Intent(this, ZQCloudReadActivity.class);
                intent.putExtra("CloudReadFile", cloudReadFile);
                intent.putExtra("targetValue", String.valueOf(fileId));
                startActivityForResult(intent, 1);
                break;
            case R.id.file_wps_read:
                // First tries to open an existing local copy by downloadTitle. The timestamp is
                // set here only when that copy opened; otherwise it is set in downloadDoc's
                // onFinish, just before WPS opens the downloaded file.
                boolean hasDoc = LookAsidePlugin.tryOpenDoc(this, downloadTitle);
                if (!hasDoc) {
                    downloadDoc();
                } else {
                    readTimeStamp = System.currentTimeMillis();
                }
                break;
            case R.id.file_comment_submit:
                // Trimming means a comment of only whitespace is rejected with the empty-message
                // toast.
                String commentStr = commentEt.getText().toString().trim();
                if (TextUtils.isEmpty(commentStr)) {
                    Toast.makeText(this, R.string.comment_no_message, Toast.LENGTH_SHORT).show();
                } else {
                    ZQThreadDispatcher.dispatch(new AddCommentAction(this, "2", String.valueOf(fileId), commentStr, null, null, null, new AddCommentListener()));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Downloads the document and then opens it in WPS, showing progress on the WPS read button. An
     * empty URL only shows a toast.
     */
    private void downloadDoc() {
        if (TextUtils.isEmpty(downloadUrl)) {
            Toast.makeText(this, R.string.lookaside_download_path_null, Toast.LENGTH_SHORT).show();
        } else {
            //noinspection ConstantConditions
            LookAsidePlugin.downloadDoc(this, downloadUrl, downloadTitle, new SimpleDListener() {

                // The total size from onStart, kept so that onProgress can turn bytes into a
                // percentage.
                int fileLength;

                @Override
                public void onStart(String fileName, String realUrl, final int fileSize) {
                    super.onStart(fileName, realUrl, fileSize);
                    fileLength = fileSize;
                    getUIHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // Progress 1 marks that the download has started before any bytes are
                            // reported.
                            wpsReadBtn.setProgress(1);
                        }
                    });

                }

                @Override
                public void onProgress(int progress) {
                    super.onProgress(progress);
                    // Scales bytes to a percent, for example 512000 of 2048000 gives 25.
                    final int realProgress = (int) (progress * 100f / fileLength);
                    getUIHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            wpsReadBtn.setProgress(realProgress);
                        }
                    });
                }

                @Override
                public void onFinish(final File file) {
                    super.onFinish(file);
                    getUIHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // The progress is reset, then timing starts and the file opens in WPS;
                            // the close broadcast later reports the time.
                            wpsReadBtn.setProgress(0);
                            readTimeStamp = System.currentTimeMillis();
                            LookAsidePlugin.openFileInWps(LookAsideDetailActivity.this, file);
                        }
                    });
                }

                @Override
                public void onError(int status, String error) {
                    super.onError(status, error);

                    getUIHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // Restores this activity as the button's click listener after a failed
                            // download.
                            wpsReadBtn.setOnClickListener(LookAsideDetailActivity.this);
                        }
                    });
                }
            });
        }
    }

    /**
     * Downloads the WPS installer, shows its percentage on the download button, and starts the
     * install when it finishes.
     */
    private void downloadWpsFile() {
        // Detaching the listener blocks a second download while this one runs. It is reattached in
        // onError or onFinish.
        wpsDownloadBtn.setOnClickListener(null);

        LookAsidePlugin.downloadWps(this, new SimpleDListener() {
            int fileLength;

            @Override
            public void onError(int status, String error) {
                super.onError(status, error);

                getUIHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        wpsDownloadBtn.setOnClickListener(LookAsideDetailActivity.this);
                    }
                });
            }

            @Override
            public void onStart(String fileName, String realUrl, final int fileSize) {
                super.onStart(fileName, realUrl, fileSize);
                fileLength = fileSize;
                getUIHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        wpsDownloadBtn.setProgress(1);
                    }
                });

            }

            @Override
            public void onProgress(int progress) {
                super.onProgress(progress);
                // Same scaling as downloadDoc, and the label also shows the number, for example
                // "25%".
                final int realProgress = (int) (progress * 100f / fileLength);
                final String progressText = realProgress + "%";
                getUIHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        wpsDownloadBtn.setProgressText(progressText, realProgress);
                    }
                });
            }

            @Override
            public void onFinish(final File file) {
                super.onFinish(file);
                getUIHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The bar is set to full, then the APK is handed to the installer, and
                        // only after that is the button made clickable again.
                        wpsDownloadBtn.setProgress(100);
                        LookAsidePlugin.installWpsApk(LookAsideDetailActivity.this, file);
                        wpsDownloadBtn.setOnClickListener(LookAsideDetailActivity.this);
                    }
                });
            }
        });
    }

    @Override
    public void onSwipeRefresh() {
        // The only place the file query is dispatched. CloudFileListener handles the result, and
        // it always ends the refresh spinner, either directly on error or through
        // initCloudFileData.
        ZQThreadDispatcher.dispatch(new QryCloudFileByIdAction(this, ActionConstant.phone_number, fileId, new CloudFileListener()));
    }

    /**
     * Left empty because load-more was disabled in initView.
     */
    @Override
    public void onLoadMore() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK return is reported. For example, file 42 read for 90000 ms sends
        // "cloudStorageContentOpen_42_90000".
        if (resultCode == RESULT_OK) {
            long time = System.currentTimeMillis() - readTimeStamp;
            AddViewPointAction.start("cloudStorageContentOpen_" + fileId + "_" + time);
        }
    }

    // Reports the reading time once WPS closes the document
    private BroadcastReceiver wpsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast with the WPS close action triggers this, whichever file was closed,
            // and the time is measured from the latest readTimeStamp.
            long time = System.currentTimeMillis() - readTimeStamp;
            AddViewPointAction.start("cloudStorageContentOpen_" + fileId + "_" + time);
        }
    };

    private void registerWpsBroadCast() {
        IntentFilter intentFilter = new IntentFilter();
        // The only action this filter matches.
        intentFilter.addAction("cn.wps.moffice.file.close");
        registerReceiver(wpsReceiver, intentFilter);
    }

    /**
     * On success it marks the file upvoted and adds one to the count shown. An unparsable count is
     * treated as 0, so the view then shows 1. Server errors show the server's message, and HTTP
     * errors are ignored.
     */
    private class UpvoteActionListener implements ActionListener {

        @Override
        public void OK(Object o) {
            getUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    setUpVote(true);
                    int num;
                    try {
                        num = Integer.parseInt(upvoteTv.getText().toString());
                    } catch (NumberFormatException e) {
                        num = 0;
                    }
                    upvoteTv.setText(String.valueOf(num + 1));
                }
            });
        }

        @Override
        public void ERROR(int i, final String s) {
            getUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(LookAsideDetailActivity.this, s, Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void HTTPERROR(int i) {

        }
    }

    /**
     * A null result is ignored. Otherwise the adapter's comments are replaced, and the total label
     * is recomputed from the list size, not from commentNum, so it matches what is displayed.
     */
    private class CommentListListener extends ActionListenerStub {
        @Override
        public void OK(Object o) {
            if (o != null) {
                final List<ZQCommentBean> list = (List<ZQCommentBean>) o;
                getUIHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        totalCommentNumTv.setText(getString(R.string.lookaside_total_comment, list.size()));
                        commentAdapter.setComments(list);
                        refreshRecyclerView.notifyDataSetChanged();

                    }
                });
            }
        }
    }

    /**
     * Only a non-null CloudReadFile fills the screen. Both error paths just stop the refresh
     * spinner, which leaves the header hidden on a first load.
     */
    private class CloudFileListener implements ActionListener {
        @Override
        public void OK(final Object o) {
            if (o != null && o instanceof CloudReadFile) {
                getUIHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        initCloudFileData((CloudReadFile) o);
                    }
                });
            }
        }

        @Override
        public void ERROR(int i, String s) {
            getUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    refreshRecyclerView.notifySwipeFinish();
                }
            });
        }

        @Override
        public void HTTPERROR(int i) {
            getUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    refreshRecyclerView.notifySwipeFinish();
                }
            });
        }
    }

    /**
     * On success it clears the input, confirms with a toast, and refetches comments from page 0
     * using the adapter's current item count as the page size. Both failure paths show the same
     * failure toast.
     */
    private class AddCommentListener implements ActionListener {
        @Override
        public void OK(Object o) {
            getUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    commentEt.setText("");
                    Toast.makeText(LookAsideDetailActivity.this, getString(R.string.comment_success), Toast.LENGTH_SHORT).show();
                    ZQThreadDispatcher.dispatch(new QryCommentListAction(LookAsideDetailActivity.this, "2", String.valueOf(fileId), 0, commentAdapter.getItemCount(), new CommentListListener()));
                }
            });
        }

        @Override
        public void ERROR(int i, String s) {
            getUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(LookAsideDetailActivity.this, getString(R.string.comment_fail), Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void HTTPERROR(int i) {
            getUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(LookAsideDetailActivity.this, getString(R.string.comment_fail), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
