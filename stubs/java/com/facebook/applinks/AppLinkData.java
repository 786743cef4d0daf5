// Stand-in for the Facebook SDK's com.facebook.applinks.AppLinkData: the app was not installed through an ad's link.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

public class AppLinkData {
    private AppLinkData() {
    }

    /** No deferred link is waiting, so the handler gets null. */
    public static void fetchDeferredAppLinkData(Context context, CompletionHandler handler) {
        handler.onDeferredAppLinkDataFetched(null);
    }

    /** Not reached: the stand-in hands out no link data. */
    public Uri getTargetUri() {
        return null;
    }

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }
}
