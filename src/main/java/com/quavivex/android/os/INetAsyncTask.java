package com.quavivex.android.os;

/**
 * 需要联网加载的异步任务：由界面在合适的时机启动或重新启动
 */
public interface INetAsyncTask {

	/**
	 * 开始加载
	 */
	void start();

	/**
	 * @return 当前没有在加载
	 */
	boolean isStop();

	/**
	 * @return 需要（重新）加载，例如数据还未成功显示过
	 */
	boolean isNeedReStart();
}
