package com.brareno.core.internal.task;

import android.os.AsyncTask;
import android.os.Handler;

import com.brareno.core.internal.request.UrlRequest;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Starts single running tasks: while a task of the same name runs, the callback only hears onAlreadyRunning.
 */
public final class TaskRunner {

	private static final Set<String> running = Collections.synchronizedSet(new HashSet<String>());

	private TaskRunner() {
	}

	public static <Result, Resp> AsyncTask<UrlRequest<Result, Resp>, Integer, Result> requestAndExec(Handler handler,
			final SingleRunningAsyncTask<Result, UrlRequest<Result, Resp>> task, UrlRequest<Result, Resp> req) {
		if (!running.add(task.getTaskName())) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					task.getCallback().onAlreadyRunning();
				}
			});
			return task;
		}
		return task.execute(req);
	}

	static void finished(String taskName) {
		running.remove(taskName);
	}
}
