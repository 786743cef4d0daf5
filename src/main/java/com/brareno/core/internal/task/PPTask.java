package com.brareno.core.internal.task;

import android.os.AsyncTask;

import com.brareno.base.exception.PPException;
import com.brareno.core.task.PPTaskCallback;

/**
 * Runs {@link #doWork(Object)} in the background, then {@link #onSuccess(Object)} or {@link #onFail(PPException)}
 * on the main thread; the callback hears the same.
 */
public abstract class PPTask<Param, Result> {

	private final PPTaskCallback<Result> callback;

	public PPTask(PPTaskCallback<Result> callback) {
		this.callback = callback != null ? callback : new PPTaskCallback<Result>();
	}

	protected abstract Result doWork(Param param) throws PPException;

	protected void onSuccess(Result result) {
	}

	protected void onFail(PPException e) {
	}

	public void execute(final Param param) {
		callback.onPrepare();
		new AsyncTask<Void, Void, Result>() {
			private PPException error;

			@Override
			protected Result doInBackground(Void... v) {
				try {
					return doWork(param);
				} catch (PPException e) {
					error = e;
					return null;
				}
			}

			@Override
			protected void onPostExecute(Result result) {
				if (error != null) {
					onFail(error);
					callback.onFail(error);
				} else {
					onSuccess(result);
					callback.onSuccess(result);
				}
				callback.onComplete();
			}
		}.execute();
	}
}
