// Stand-in for the Facebook SDK's com.facebook.CallbackManager.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        /** The stand-in's login starts no activity, so no result is there to handle. */
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
