/*
 * Receives the drawable once an image source has finished loading or fallen back to a default.
 */
package com.brareno.ui.widget.image;

import android.graphics.drawable.BitmapDrawable;

public interface PPImageCallback {
	public void onImageLoaded(BitmapDrawable drawable);
}
