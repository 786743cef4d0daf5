package com.brareno.core.internal.task;

import com.brareno.core.ApiCallback;

/**
 * A {@link TimeoutAsyncTask} that {@link TaskRunner} does not start while another one of the same name runs.
 */
public abstract class SingleRunningAsyncTask<Result, Param> extends TimeoutAsyncTask<Result, Param> {

	public SingleRunningAsyncTask(ApiCallback<Result> callback, int timeoutMilliSeconds) {
		super(callback, timeoutMilliSeconds);
	}

	public abstract String getTaskName();

	@Override
	protected void onFinish() {
		TaskRunner.finished(getTaskName());
	}
}
