// Stand-in for the Facebook SDK's com.facebook.GraphRequest: the "me" request answers with the token's user id, or,
// while a test keeps the device offline, with no object and a network error, as the SDK does.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.Collections;

public class GraphRequest {
    private static boolean offline;

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /** The stand-in knows only the user id, so the fields asked for do not change the answer. */
    public void setParameters(Bundle parameters) {
    }

    /** Whether requests fail as on a device without network (for tests; off by default). */
    public static void setOffline(boolean offline) {
        GraphRequest.offline = offline;
    }

    public void executeAsync() {
        final JSONObject me = offline ? null : new JSONObject(Collections.singletonMap("id", accessToken.getUserId()));
        final GraphResponse response = new GraphResponse(offline ? new FacebookRequestError("network error") : null);
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(me, response));
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
