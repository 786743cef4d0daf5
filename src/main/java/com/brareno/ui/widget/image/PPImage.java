/*
 * Source of an icon drawable that may be returned at once or delivered later through the given
 * callback.
 */
package com.brareno.ui.widget.image;

import android.graphics.drawable.BitmapDrawable;

public interface PPImage {
	public BitmapDrawable getIcon(PPImageCallback callback);
}
