package com.quavivex.android.os;

/**
 * 可以中途取消的后台线程
 */
public interface ITerminableThread {

	/**
	 * 取消执行，取消后不再回调结果
	 */
	void cancel();
}
