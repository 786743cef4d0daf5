/*
 * Base screen that builds a title-bar frame, lets subclasses supply content, and then runs their
 * init. onCreate sets the frame layout, inflates the subclass content and the optional footer into
 * it, fills the status bar, wires the close button and calls init, sending any Throwable to
 * gotoError. setStatusBar assigns titleView before init runs, so setTitle can be called from init.
 */
package com.brareno.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brareno.core.internal.PPCore;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.widget.PPTitle;

public abstract class PPTitleActivity extends PPLoadingActivity {
	
	PPTitle titleView;
	int layoutId = R.layout.pp_title_screen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutId);
		if (useContent() == true) {
			final LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
			final LinearLayout contentLayout = (LinearLayout)findViewById(R.id.pp_title_screen_content);
			inflater.inflate(getContentId(), contentLayout);
		}
		
		if (useFooter() == true) {
			final RelativeLayout footerLayout = (RelativeLayout)findViewById(R.id.pp_title_screen_footer);
			footerLayout.setVisibility(View.VISIBLE);
			final LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
			inflater.inflate(getFooterId(), footerLayout);
		}
		
		setStatusBar();

		((ImageButton) findViewById(R.id.pp_topstatus_close)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// exit is protected so a subclass can change where the close button leads; by
				// default UIHelper returns to the game.
				exit(PPTitleActivity.this);
			}
		});
		
		try {
			init();
		} catch (Throwable e) {
			gotoError(e);
		}
	}
	
	protected void exit(Activity activity){
		UIHelper.exitToGame(activity);
	}
	
	private void setStatusBar() {
		titleView = (PPTitle)findViewById(R.id.pp_title);
		TextView statusTextView = (TextView) findViewById(R.id.pp_top_status_text);
		if (statusTextView != null && PPCore.getInstance().isLoggedIn() == true) {
			try {
				statusTextView.setText(UIHelper.getUserName(getApplicationContext()));
			} catch (Throwable e) {
				//ignore exception
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This result code is passed up the chain: each PPTitleActivity that gets it sets the same
		// code and finishes, so a stack of these screens closes together.
		if (resultCode == 1123899) {
			setResult(1123899);
			finish();
		} else {
			super.onActivityResult(requestCode, resultCode, data);	
		}
	}

	abstract void init();
	
	abstract int getContentId();
	
	boolean useContent() {
		return true;
	}
	
	public int getFooterId() {
		// -1 is not a layout id, so a subclass that returns true from useFooter must override this
		// as well.
		return -1;
	}
	
	boolean useFooter() {
		return false;
	}
	
	public void setTitle(String title) {
		titleView.setText(title);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		setStatusBar();
	}
}
