/*
 * ImageView subclass that logs the size of each bitmap it is given and resets its imageResized
 * flag whenever the image changes.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.brareno.core.internal.util.PPLog;

public class PPRoundedImage extends ImageView {
	private static int innerRadius = -1;
	private static int outerRadius = -1;
	/**
	 * Cleared by both setImageBitmap and setImageDrawable, so any new content starts as not
	 * resized.
	 */
	private boolean imageResized = false;

	public PPRoundedImage(Context context) {
		super(context);
	}

	public PPRoundedImage(Context context, AttributeSet attr) {
		super(context, attr);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		if (bm != null) {
			PPLog.d("pplus_ui", "PPRoundImage bm set:coord" + bm.getWidth() + ","
					+ bm.getHeight());
		}
		imageResized = false;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		imageResized = false;
	}

}
