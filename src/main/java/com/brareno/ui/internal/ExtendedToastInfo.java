/*
 * Plain holder for what an extended toast shows: a drawable resource, message text, an image URL
 * and whether to show the logo.
 */
package com.brareno.ui.internal;

public class ExtendedToastInfo {
    public int imgRes;
    public String msg, imgUrl;
    public boolean showLogo;

    public ExtendedToastInfo(int imgRes, String msg, String imgUrl, boolean showLogo) {
        this.imgRes = imgRes;
        this.msg = msg;
        this.imgUrl = imgUrl;
        this.showLogo = showLogo;
    }
}
