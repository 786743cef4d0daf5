/*
 * Shows an error screen chosen by the ERROR_TYPE extra, after checking the SDK instances. For a
 * timeout or connect failure it hides the message and offers a reload button that finishes with
 * result 1123888. Close and back either finish with result 1123899 and a view-close notice when
 * WHITELABEL is set, or return to the game through UIHelper.
 */
package com.brareno.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.PPCore;
import com.brareno.ui.R;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

import java.net.ConnectException;

public class PPError extends PPBaseActivity {
	public static String ERROR_TYPE_UNKNOWN = "UNKNOWN";

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!Utility.checkValidInstance(true)) {
			finish();
			return;
		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

		// Must come before setContentView, which initView calls afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = getIntent();
		// The extras and ERROR_TYPE must be present; initView compares the value with exception
		// class names.
		String type = intent.getExtras().getString("ERROR_TYPE");
		initView(type);
	}

	public void initView(String type) {
		setContentView(R.layout.pp_error);

		TextView loginName = (TextView) findViewById(R.id.pp_top_status_text);
		if (loginName != null && PPCore.getInstance().isLoggedIn()) {
			loginName.setText(UIHelper.getUserName(getApplicationContext()));
		}

		ImageButton topbarClose = (ImageButton) findViewById(R.id.pp_topstatus_close);
		topbarClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exit();
			}
		});
		// Only these two types show the reload button; for any other type the message text stays
		// visible.
		if (type.equals(TimeoutException.class.getName()) || type.equals(ConnectException.class.getName())) {
			findViewById(R.id.pp_error_tv_content).setVisibility(View.GONE);
			Button reload = (Button) findViewById(R.id.pp_btn_reload);
			reload.setVisibility(View.VISIBLE);
			reload.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setResult(1123888);
					finish();
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		exit();
	}

	private void exit() {
		if (getIntent().getExtras().getBoolean("WHITELABEL", false)) {
			setResult(1123899);
			// Passes on the caller's view_kind extra, or 0 when it is missing.
			JSONManager.invokeOnViewClose(getIntent().getExtras().getInt("view_kind"));
			finish();
		} else {
			UIHelper.exitToGame(this);
		}
	}

}
