package com.brareno.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list with square corners (RoundedRectListView has round ones).
 */
public class RectangleListView extends ListView {

	public RectangleListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
