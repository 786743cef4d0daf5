package com.brareno.core.internal.model;

import android.graphics.Bitmap;

/**
 * Callback of an image load; does nothing unless overridden.
 */
public class ImageCallbackAdapter {

	public void onLoad(Bitmap bitmap) {
	}

	public void onError(Throwable t) {
	}
}
