package com.brareno.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * An input row: an EditText filling the row.
 */
public class PPEditItem extends LinearLayout {

	final EditText edit;

	public PPEditItem(Context context, AttributeSet attrs) {
		this(context, attrs, new EditText(context));
	}

	PPEditItem(Context context, AttributeSet attrs, EditText edit) {
		super(context, attrs);
		this.edit = edit;
		addView(edit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	public EditText getEdit() {
		return edit;
	}

	public String getEditVal() {
		return edit.getText().toString();
	}
}
