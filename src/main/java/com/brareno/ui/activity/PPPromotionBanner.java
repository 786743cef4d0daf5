package com.brareno.ui.activity;

import android.os.Bundle;

import com.brareno.ui.internal.JSONManager;

/**
 * 프로모션 배너 (no view). AppBanner holds none of a banner's contents (image, link), so there is nothing to show
 * for the banner of the extra APPBANNER_IDX: the screen closes as PPImpl does when there is no banner.
 */
public class PPPromotionBanner extends PPBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JSONManager.invokeOnViewClose(1);
        finish();
    }
}
