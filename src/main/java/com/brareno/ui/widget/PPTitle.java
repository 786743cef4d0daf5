/*
 * Title bar inflated from a layout, with a title text and optional left and right buttons looked
 * up by id on each call.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareno.ui.R;

public class PPTitle extends LinearLayout {
	/**
	 * Needs a non-null AttributeSet, since android:text is read from it.
	 */
	public PPTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.pp_widget_title, this);
		TextView titleText = (TextView) findViewById(R.id.pp_title_text);
		titleText.setTextAppearance(context, R.style.pp_diag_title);
		// Reads android:text as a resource id first; -1 means it was a literal, which is then read
		// as is and is null when the attribute is absent.
		int resId = attrs.getAttributeResourceValue(
				"http://schemas.android.com/apk/res/android", "text", -1);
		String title = (resId != -1) ? getResources().getString(resId)
				: attrs.getAttributeValue(
						"http://schemas.android.com/apk/res/android", "text");
		titleText.setText(title);
	}

	public void setButtonText(String value) {
		Button button = (Button) findViewById(R.id.pp_right_button);
		// A null or empty value hides the right button; any other value shows it with that text.
		if (value == null || value.length() == 0) {
			button.setVisibility(View.GONE);
		} else {
			button.setVisibility(View.VISIBLE);
			button.setText(value);
		}
	}

	public Button getButton() {
		return (Button) findViewById(R.id.pp_right_button);
	}
	public Button getLeftButton() {
		return (Button) findViewById(R.id.pp_left_button);
	}

	public void setButtonClickListener(OnClickListener listener) {
		Button button = (Button) findViewById(R.id.pp_right_button);
		button.setOnClickListener(listener);
	}

	public void setLeftButtonClickListener(OnClickListener listener) {
		Button button = (Button) findViewById(R.id.pp_left_button);
		button.setOnClickListener(listener);
	}

	public void setText(String text) {
		TextView titleText = (TextView) findViewById(R.id.pp_title_text);
		titleText.setText(text);
	}
}
