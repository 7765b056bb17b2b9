/*
 * Stand-in for AigeStudio's MultiThreadDownloader listener (the library is served by no registry used
 * here). Callbacks arrive on the download's own thread.
 */
package cn.aigestudio.downloader.interfaces;

import java.io.File;

public interface IDListener {

    /** fileLength in bytes, -1 when the server does not say. */
    void onStart(String fileName, String realUrl, int fileLength);

    /** progress = bytes of the file downloaded so far. */
    void onProgress(int progress);

    void onFinish(File file);

    /** status: the HTTP status of a refused request, or -1 for a network or file error. */
    void onError(int status, String error);
}
