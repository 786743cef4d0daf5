package com.brareno.core.internal.task;

import android.os.AsyncTask;

import com.brareno.core.ApiCallback;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.exception.TaskCanceledException;
import com.brareno.core.exception.TimeoutException;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Runs {@link #doWork(Object)} in the background and hands its result or error to the callback on the main thread;
 * work that takes longer than the timeout ends with {@link TimeoutException}.
 */
public abstract class TimeoutAsyncTask<Result, Param> extends AsyncTask<Param, Integer, Result> {

	private static final ExecutorService worker = Executors.newCachedThreadPool();

	private final ApiCallback<Result> callback;
	private final int timeoutMilliSeconds;
	private Throwable error;

	public TimeoutAsyncTask(ApiCallback<Result> callback, int timeoutMilliSeconds) {
		this.callback = callback != null ? callback : new ApiCallbackAdapter<Result>();
		this.timeoutMilliSeconds = timeoutMilliSeconds;
	}

	protected abstract Result doWork(Param param) throws Throwable;

	protected ApiCallback<Result> getCallback() {
		return callback;
	}

	@Override
	protected void onPreExecute() {
		callback.onPrepare();
	}

	@SafeVarargs
	@Override
	protected final Result doInBackground(final Param... params) {
		Future<Result> future = worker.submit(new Callable<Result>() {
			@Override
			public Result call() throws Exception {
				try {
					return doWork(params[0]);
				} catch (Exception e) {
					throw e;
				} catch (Throwable t) {
					throw new ExecutionException(t);
				}
			}
		});
		try {
			return future.get(timeoutMilliSeconds, TimeUnit.MILLISECONDS);
		} catch (java.util.concurrent.TimeoutException e) {
			future.cancel(true);
			error = new TimeoutException();
		} catch (ExecutionException e) {
			error = e.getCause() instanceof ExecutionException ? e.getCause().getCause() : e.getCause();
		} catch (InterruptedException e) {
			future.cancel(true);
			error = new TaskCanceledException();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Result result) {
		onFinish();
		if (error != null) {
			callback.onError(error);
		} else {
			callback.onSuccess(result);
		}
	}

	@Override
	protected void onCancelled() {
		onFinish();
		callback.onError(new TaskCanceledException());
	}

	/**
	 * Called on the main thread when the task has ended, before the callback.
	 */
	protected void onFinish() {
	}
}
