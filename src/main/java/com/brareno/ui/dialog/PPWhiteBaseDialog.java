/*
 * Base for screens that show the white titled panel as a dialog. It returns 0 for the content,
 * bottom and footer ids, puts the same dimen margin on all four sides of pp_base_layout, and makes
 * the title bar's close control visible.
 */
package com.brareno.ui.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.brareno.ui.R;
import com.brareno.ui.activity.login.PPWhiteBaseActivity;

public class PPWhiteBaseDialog extends PPWhiteBaseActivity {

    @Override
    protected void init() {

    }

    @Override
    protected int getContentId() {
        return 0;
    }

    @Override
    protected int getBottomId() {
        return 0;
    }

    @Override
    protected int getFooterId() {
        return 0;
    }

    /**
     * Runs after the parent activity has built its views, so pp_base_layout and titleView exist
     * here. Subclasses that call super first, as PPSetProfileNickname does, can then resize the
     * panel.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ViewGroup base_layout = (ViewGroup) findViewById(R.id.pp_base_layout);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) base_layout.getLayoutParams();
        int margin = getResources().getDimensionPixelSize(R.dimen.pp_white_base_dialog_margin);
        layoutParams.topMargin = margin;
        layoutParams.rightMargin = margin;
        layoutParams.leftMargin = margin;
        layoutParams.bottomMargin = margin;
        base_layout.setLayoutParams(layoutParams);

        titleView.setCloseVisible(View.VISIBLE);
    }

}
