package com.brareno.ui.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brareno.core.internal.PPCore;
import com.brareno.core.model.AppBanner;
import com.brareno.ui.R;
import com.brareno.ui.internal.AppBannerWrapper;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.widget.image.PPImageCallbackTimeOut;
import com.brareno.ui.widget.image.PPUrlImage;

import java.util.List;

/**
 * 프로모션 배너: the app's promotion banners, or only the one of the extra APPBANNER_IDX. A tap on a banner opens its
 * link; closing the screen tells the game (view_kind 1).
 */
public class PPPromotionBanner extends PPBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pp_promotion_banner);

        List<AppBanner> banners = PPCore.getInstance().getPromotionBannerList();
        int idx = getIntent().getIntExtra("APPBANNER_IDX", -1);
        ViewGroup list = (ViewGroup) findViewById(R.id.pp_banner_list);
        for (AppBanner banner : idx < 0 ? banners : banners.subList(idx, idx + 1)) {
            final AppBannerWrapper wrapper = new AppBannerWrapper(banner, new PPUrlImage(null, null, banner.getImgUrl()));
            final ImageView image = new ImageView(this);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIHelper.openUrlWithInternalBrowser(PPPromotionBanner.this, wrapper.appBanner.getLinkUrl());
                }
            });
            image.setImageDrawable(wrapper.urlImage.getPromotionBannerImg(new PPImageCallbackTimeOut() {
                @Override
                public void onImageLoaded(BitmapDrawable drawable) {
                    image.setImageDrawable(drawable);
                }

                @Override
                protected void onTimeOut(String imgUrl) {
                    if (!isFinishing()) {
                        wrapper.urlImage.getPromotionBannerImg(this);
                    }
                }
            }));
            list.addView(image);
        }

        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        JSONManager.invokeOnViewClose(1);
    }
}
