/*
 * Wraps a drawable that is already available and returns it directly from getIcon, never calling
 * the callback.
 */
package com.brareno.ui.widget.image;

import android.graphics.drawable.BitmapDrawable;

public class PPStaticImage implements PPImage {
	private BitmapDrawable icon;

	public PPStaticImage(BitmapDrawable icon) {
		this.icon = icon;
	}

	@Override
	public BitmapDrawable getIcon(PPImageCallback callback) {
		return icon;
	}
}
