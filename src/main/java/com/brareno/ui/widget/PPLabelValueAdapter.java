package com.brareno.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareno.ui.R;

/**
 * Rows of a label, its value and, if the item asks, an arrow.
 */
public class PPLabelValueAdapter<T extends PPLabelValueItem> extends PPCommonBaseAdapter<T> {

	public PPLabelValueAdapter(Context context) {
		super(context, R.layout.pp_row_common_list);
	}

	@Override
	protected void setItemContent(int position, View convertView, T item) {
		LinearLayout row = (LinearLayout) convertView;
		if (row.getChildCount() == 0) {
			row.addView(new TextView(getContext()), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			row.addView(new TextView(getContext()));
			ImageView arrow = new ImageView(getContext());
			arrow.setImageResource(android.R.drawable.ic_media_play);
			row.addView(arrow);
		}
		((TextView) row.getChildAt(0)).setText(item.getLabel());
		((TextView) row.getChildAt(1)).setText(item.getValue());
		row.getChildAt(2).setVisibility(item.showArrow() ? View.VISIBLE : View.GONE);
	}
}
