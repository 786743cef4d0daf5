/*
 * Pairs an AppBanner model with the PPUrlImage that displays it, so both move around as one
 * mutable holder.
 */
package com.brareno.ui.internal;

import com.brareno.core.model.AppBanner;
import com.brareno.ui.widget.image.PPUrlImage;

public class AppBannerWrapper {
    public AppBanner appBanner;
    public PPUrlImage urlImage;

    public AppBannerWrapper(AppBanner appBanner, PPUrlImage urlImage) {
        this.appBanner = appBanner;
        this.urlImage = urlImage;
    }
}
