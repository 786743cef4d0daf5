package com.brareno.ui.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * A title screen that can also be opened from the white-label screens (extra WHITELABEL): then closing it closes
 * the screens that opened it one by one, as PPError does, instead of going back to the game.
 */
public abstract class PPWhiteLabelSupportingActivity extends PPTitleActivity {

	boolean isWhiteLabel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isWhiteLabel = getIntent().getBooleanExtra("WHITELABEL", false);
		super.onCreate(savedInstanceState);
	}

	/**
	 * 화이트라벨로 열린 화면들 중 처음 화면인지. 처음 화면은 닫을 때 연 화면에 닫기를 넘기지 않는다.
	 */
	abstract boolean isTopOfWhiteLabeling();

	@Override
	protected void exit(Activity activity) {
		if (!isWhiteLabel) {
			super.exit(activity);
			return;
		}
		if (!isTopOfWhiteLabeling()) {
			setResult(1123899);
		}
		finish();
	}
}
