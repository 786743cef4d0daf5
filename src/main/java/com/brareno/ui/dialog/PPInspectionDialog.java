package com.brareno.ui.dialog;

import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.brareno.ui.R;
import com.brareno.ui.activity.PPInspection;

/**
 * The notice of the banner routine (extras title, body: html), on the inspection screen: closing it ends the game.
 */
public class PPInspectionDialog extends PPInspection {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setTitle(getIntent().getStringExtra("title"));
        ((WebView) findViewById(R.id.pp_webview)).loadDataWithBaseURL(null, getIntent().getStringExtra("body"),
                "text/html", "utf-8", null);
    }
}
