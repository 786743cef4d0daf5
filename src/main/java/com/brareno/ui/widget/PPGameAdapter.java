package com.brareno.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Rows of games: the icon, the app's publisher and an arrow, added to the row layout given (a LinearLayout).
 */
public class PPGameAdapter extends PPCommonAdapter<PPGameItem> {

	public PPGameAdapter(Context context, int resource) {
		super(context, resource);
	}

	/**
	 * row 오른쪽에 화살표를 보일지.
	 */
	protected boolean showArrow() {
		return true;
	}

	@Override
	protected void setItemContent(int position, View convertView, PPGameItem item) {
		LinearLayout row = (LinearLayout) convertView;
		if (row.getChildCount() == 0) {
			row.addView(new ImageView(getContext()), item.iconSize, item.iconSize);
			row.addView(new TextView(getContext()), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			ImageView arrow = new ImageView(getContext());
			arrow.setImageResource(android.R.drawable.ic_media_play);
			row.addView(arrow);
		}
		((ImageView) row.getChildAt(0)).setImageDrawable(item.icon);
		((TextView) row.getChildAt(1)).setText(item.app.getPublisher());
		row.getChildAt(2).setVisibility(showArrow() ? View.VISIBLE : View.GONE);
	}
}
