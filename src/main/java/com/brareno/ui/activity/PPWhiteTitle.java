package com.brareno.ui.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageView;

import com.brareno.ui.widget.PPTitle;

/**
 * Title bar of the white screens: a PPTitle with a back image on the left and a close image on the right, both
 * hidden until shown.
 */
public class PPWhiteTitle extends PPTitle {

	private final ImageView backImage;
	private final ImageView closeImage;

	public PPWhiteTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		backImage = addImage(android.R.drawable.ic_media_previous, 0);
		closeImage = addImage(android.R.drawable.ic_menu_close_clear_cancel, getChildCount());
	}

	private ImageView addImage(int resId, int index) {
		ImageView image = new ImageView(getContext());
		image.setImageResource(resId);
		image.setVisibility(GONE);
		addView(image, index);
		return image;
	}

	/**
	 * 왼쪽 버튼을 text로 보이고 돌려준다.
	 */
	public Button getLeftButton(String text) {
		Button button = getLeftButton();
		button.setText(text);
		button.setVisibility(VISIBLE);
		return button;
	}

	/**
	 * 오른쪽 버튼을 text로 보이고 돌려준다.
	 */
	public Button getRightButton(String text) {
		setButtonText(text);
		return getButton();
	}

	public void setBackImageClickListener(OnClickListener listener) {
		backImage.setOnClickListener(listener);
	}

	public void setBackVisible(int visibility) {
		backImage.setVisibility(visibility);
	}

	public void setCloseImageClickListener(OnClickListener listener) {
		closeImage.setOnClickListener(listener);
	}

	public void setCloseVisible(int visibility) {
		closeImage.setVisibility(visibility);
	}
}
