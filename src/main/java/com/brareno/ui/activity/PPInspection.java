/*
 * Shows a notice page from the intent URL in a WebView and controls what happens when it closes.
 * The close button finishes at once when nonKill is set; otherwise it first shows a confirm
 * dialog. The overridden finish then either continues into login or a promotion banner through
 * PPImpl, or moves the task back and kills the app's process. Back presses are ignored, so the
 * close button is the only way out.
 */
package com.brareno.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;

public class PPInspection extends PPBaseActivity {

    private WebView webView;
    private String notiUrl = "";
    /**
     * Defaults apply only when the intent is null; getStringExtra returns null for a missing key,
     * which replaces the empty-string defaults.
     */
    private boolean loginAction = true;
    private boolean nonKill = false;
    private String bannerKeyword = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent() != null) {
            loginAction = getIntent().getBooleanExtra("BUNDLE_KEY_INSPECTION_LOGIN_ACTION", true);
            bannerKeyword = getIntent().getStringExtra("BUNDLE_KEY_INSPECTION_BANNER_KEYWORD");
            notiUrl = getIntent().getStringExtra("BUNDLE_KEY_INSPECTION_NOTI_URL");
			nonKill = getIntent().getBooleanExtra("BUNDLE_KEY_INSPECTION_NON_KILL", false);
		}
		
		setContentView(R.layout.pp_inspection);
        webView = (WebView) findViewById(R.id.pp_webview);
        webView.loadUrl(notiUrl);

        Button finish_btn = (Button) findViewById(R.id.btn_close);
        finish_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With nonKill the screen just closes; otherwise the user first confirms the
                // notice and the app is then ended.
                if(nonKill) {
                    finish();
                }
                else {
		            UIHelper.makeConfirmDiag(PPInspection.this, PPInspection.this.getResources().getString(R.string.pp_inspection_noti), false, new DialogInterface.OnClickListener() {

			            @Override
			            public void onClick(DialogInterface arg0, int arg1) {
				            finish();
			            }
		            }, R.string.pp_confirm).show();
                }
            }
        });
	}

    /**
     * Killing its own process ends every activity and service of the app, not just this screen.
     */
    private void closeApp() {
        moveTaskToBack(true);
        int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);
    }
	
	@Override
	public void finish() {
        // Finishes first and then picks the follow-up; because both the close button and the
        // dialog reach this method, each path ends in either the PPImpl call or the process kill.
        super.finish();
		if(nonKill) {
            // loginAction picks between the login flow and the promotion banner for bannerKeyword.
            if( loginAction) {
                ((PPImpl) PPImpl.getInstanceIfValid())._login(PPInspection.this);
            } else {
                ((PPImpl) PPImpl.getInstanceIfValid())._openPromotionBanner(PPInspection.this, bannerKeyword);
            }
        } else {
            closeApp();
        }
	}
	
	@Override
	public void onBackPressed() {
		// back key is ignored on this screen
	}

}
