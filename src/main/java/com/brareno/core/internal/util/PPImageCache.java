package com.brareno.core.internal.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brareno.base.util.PPStreamUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Images kept on disk under the md5 of their url.
 */
public final class PPImageCache {

	private static File dir;

	private PPImageCache() {
	}

	public static void init(Context context) {
		dir = new File(context.getCacheDir(), "pp_images");
		dir.mkdirs();
	}

	public static Bitmap getBitmapFromDiskCache(String key) {
		File file = new File(dir, Util.getMd5(key));
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	public static void addBitmapToCache(String key, Bitmap bitmap) {
		if (bitmap == null) return;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, Util.getMd5(key)));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			PPLog.w("image cache write failed", e);
		} finally {
			PPStreamUtil.closeQuietly(out);
		}
	}
}
