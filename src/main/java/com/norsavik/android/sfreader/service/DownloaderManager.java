/*
 * Lazily created singleton that starts downloads through the download library's manager. It picks
 * the target directory from a resource type code, so books, videos, audio and magazines land in
 * separate folders. It always uses the application object as context, so callers need not supply
 * one.
 */
package com.norsavik.android.sfreader.service;

import android.content.Context;

import cn.aigestudio.downloader.bizs.DLManager;
import cn.aigestudio.downloader.interfaces.IDListener;

import com.norsavik.android.sfreader.ZQReaderApp;

import logic.util.FileUtil;

public class DownloaderManager {

    /**
     * 文本类型
     */
    public static final int BOOK_TYPE = 0;

    /**
     * 视频类型
     */
    public static final int VIDEO_TYPE = 1;

    /**
     * 音频类型
     */
    public static final int AUDIO_TYPE = 2;

    /**
     * 杂志类型
     */
    public static final int MAGAZINE_TYPE = 3;

    private static DownloaderManager instance = null;
    private Context mContext = null;

    private DownloaderManager() {
        mContext = ZQReaderApp.getInstance();
    }

    /**
     * Created on the first call and reused afterwards.
     */
    public static DownloaderManager getInstance() {
        if (instance == null) {
            instance = new DownloaderManager();
        }
        return instance;
    }

    public void dlStart(String path, int resType, String fileName, IDListener listener) {
        DLManager.getInstance(mContext).dlStart(path, getStorePath(resType), fileName, listener);
    }

    /**
     * Gives callers the library manager bound to the same application context that dlStart uses.
     */
    public DLManager getDLManager() {
        return DLManager.getInstance(mContext);
    }

    /**
     * Any code outside 0 to 3 falls back to the default download path, e.g. resType 7 gives
     * DownloadDefaultPath.
     */
    private String getStorePath(int resType) {
        String storePath = null;
        switch (resType) {
            case BOOK_TYPE:
                storePath = FileUtil.DownloadBookPath(mContext);
                break;
            case VIDEO_TYPE:
                storePath = FileUtil.DownloadVideoPath(mContext);
                break;
            case AUDIO_TYPE:
                storePath = FileUtil.DownloadAudioPath(mContext);
                break;
            case MAGAZINE_TYPE:
                storePath = FileUtil.DownloadMagazinePath(mContext);
                break;
            default:
                storePath = FileUtil.DownloadDefaultPath(mContext);
                break;
        }
        return storePath;
    }
}
