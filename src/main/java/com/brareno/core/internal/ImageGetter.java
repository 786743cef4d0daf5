package com.brareno.core.internal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import com.brareno.core.internal.model.ImageCallbackAdapter;
import com.brareno.core.internal.request.PPHttpClient;
import com.brareno.core.internal.request.UrlFileGetRequest;
import com.brareno.core.internal.request.dto.UrlFile;
import com.brareno.core.internal.util.PPImageCache;
import com.brareno.core.internal.util.Util;

import java.io.File;

/**
 * Loads images from urls in the background, through the disk cache when asked.
 */
public final class ImageGetter {

	private ImageGetter() {
	}

	public static void getImage(final ImageCallbackAdapter callback, final String url, final boolean useCache) {
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected Object doInBackground(Void... v) {
				try {
					Bitmap bitmap = useCache ? PPImageCache.getBitmapFromDiskCache(url) : null;
					if (bitmap == null) {
						UrlFileGetRequest req = new UrlFileGetRequest(url);
						UrlFile urlFile = req.handleResponse(PPHttpClient.getClient().execute(Uri.parse(url),
								Util.newMap(), Util.newMap(), req.getRequestHandler()));
						bitmap = BitmapFactory.decodeFile(urlFile.file.getPath());
						urlFile.file.delete();
						if (bitmap == null) {
							throw new IllegalArgumentException("not an image : " + url);
						}
						if (useCache) {
							PPImageCache.addBitmapToCache(url, bitmap);
						}
					}
					return bitmap;
				} catch (Throwable t) {
					return t;
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				if (result instanceof Bitmap) {
					callback.onLoad((Bitmap) result);
				} else {
					callback.onError((Throwable) result);
				}
			}
		}.execute();
	}

	/**
	 * Keeps an uploaded image in the cache under the url the server gave it.
	 */
	public static void putProfileImage(File file, String url) {
		PPImageCache.addBitmapToCache(url, BitmapFactory.decodeFile(file.getPath()));
	}

	/**
	 * Scales the bitmap to size[0] x size[1], in the given config (or its own when null).
	 */
	public static Bitmap resize(Bitmap bitmap, Bitmap.Config config, int[] size) {
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, size[0], size[1], true);
		return config == null ? scaled : scaled.copy(config, false);
	}
}
