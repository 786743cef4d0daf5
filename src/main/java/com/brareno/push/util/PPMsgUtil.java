package com.brareno.push.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.brareno.core.internal.util.PPLog;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Helpers for push messages: the images they name.
 */
public class PPMsgUtil {
	private static final int IMG_TIMEOUT_SECONDS = 10;

	/** Threads for image downloads; idle ones end by themselves. */
	public static ExecutorService newNetworkImgExecutor() {
		return Executors.newCachedThreadPool();
	}

	/** The image at url, or null when there is none or it does not come within the timeout. */
	public static Bitmap getDownloadBitmap(ExecutorService executor, final String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		try {
			return executor.submit(new Callable<Bitmap>() {
				@Override
				public Bitmap call() throws Exception {
					URLConnection connection = new URL(url).openConnection();
					connection.setConnectTimeout(IMG_TIMEOUT_SECONDS * 1000);
					connection.setReadTimeout(IMG_TIMEOUT_SECONDS * 1000);
					InputStream in = connection.getInputStream();
					try {
						return BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				}
			}).get(IMG_TIMEOUT_SECONDS, TimeUnit.SECONDS);
		} catch (Exception e) {
			PPLog.e("image download failed : " + url, e);
			return null;
		}
	}
}
