package com.brarovan.httpsdk.http.callback;

import base.tina.core.task.infc.ITaskProgress;

/**
 * Progress of a file transfer (DownloadForProgressAction). Called on the worker thread.
 */
public interface IoTaskProgress {

	enum HttpType {
		DOWNLOAD
	}

	void createProgress(HttpType httpType, ITaskProgress.TaskProgressType type, long max);

	void updateProgress(String bookId, HttpType httpType, ITaskProgress.TaskProgressType type, long increase, long max);

	void finishProgress(String bookId, HttpType httpType, ITaskProgress.TaskProgressType type);
}
