package com.brareno.ui.widget;

import android.graphics.drawable.BitmapDrawable;

import com.brareno.core.internal.model.App;

/**
 * A game in a PPGameAdapter list: the app and its icon, shown iconSize pixels wide and high.
 */
public class PPGameItem {
	final App app;
	final BitmapDrawable icon;
	final int iconSize;

	public PPGameItem(App app, BitmapDrawable icon, int iconSize) {
		this.app = app;
		this.icon = icon;
		this.iconSize = iconSize;
	}
}
