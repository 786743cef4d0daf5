package com.brareno.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;

/**
 * An input row whose edit drops down a list to pick from (the ids used before), opened by its arrow.
 */
public class PPEditDropItem extends PPEditItem {

	private final ImageView iconArrow;

	public PPEditDropItem(Context context, AttributeSet attrs) {
		super(context, attrs, new AutoCompleteTextView(context));
		iconArrow = new ImageView(context);
		iconArrow.setImageResource(android.R.drawable.arrow_down_float);
		iconArrow.setVisibility(GONE);
		iconArrow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDropDown();
			}
		});
		addView(iconArrow);
	}

	public AutoCompleteTextView getAutoCompleteTextView() {
		return (AutoCompleteTextView) edit;
	}

	/**
	 * 화살표. 고를 목록이 있을 때 보인다.
	 */
	public ImageView getIconArrow() {
		return iconArrow;
	}

	/**
	 * 화면에 포커스가 있고 목록이 있으면 펼친다.
	 */
	public void showDropDown() {
		if (hasWindowFocus() && getAutoCompleteTextView().getAdapter() != null) {
			getAutoCompleteTextView().showDropDown();
		}
	}

	/**
	 * 목록에서 고르면 next로 포커스를 옮긴다.
	 */
	public void selectedNextFocus(final PPEditItem next) {
		getAutoCompleteTextView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				next.requestFocus();
			}
		});
	}

	/**
	 * 직접 입력은 막는다. 목록에서 고를 수만 있다.
	 */
	public void setDisable() {
		edit.setEnabled(false);
	}
}
