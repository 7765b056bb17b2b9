/*
 * Runs each added task on one background thread, in the order added, by passing it to the runner
 * given at construction.
 */
package com.pelrotra.sfreader.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 单个后台线程按加入顺序逐个执行任务
 */
public class TaskLoop {

	public static interface TaskRunner {
		void run(Object obj);
	}

	private final TaskRunner mRunner;

	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

	public TaskLoop(TaskRunner runner) {
		mRunner = runner;
	}

	/**
	 * Returns at once; an exception from the runner ends only that task, and the executor replaces
	 * its thread for later tasks.
	 */
	public void addTask(final Object task) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				mRunner.run(task);
			}
		});
	}
}
