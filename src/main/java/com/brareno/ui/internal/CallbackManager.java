/*
 * Keeps at most one pending PPCallback per operation key in a static map shared across the
 * process. One screen can store the caller's callback, and a later screen can take it out once.
 */
package com.brareno.ui.internal;

import com.brareno.core.PPCallback;

import java.util.HashMap;

public class CallbackManager {
    public static final Integer LOGIN						= 1;
    public static final Integer SEND_INVITATION				= 2;
    public static final Integer CHECK_USE_SERVER_SMS		= 3;
    public static final Integer SHARE_INVITATION			= 4;
    public static final Integer OPEN_PROFILE				= 5;
    public static final Integer LOGOUT						= 6;
    public static final Integer SNS_OAUTH				    = 7;
    public static final Integer CHECK_TERM_AND_POLICY		= 8;
    
    
    private static HashMap<Integer, PPCallback> methodMap = new HashMap<Integer, PPCallback>();

    public static boolean inUse(Integer method) {
        return methodMap.containsKey(method);
    }

    /**
     * The first put wins. If a callback is already stored for the key, the new one is dropped:
     * put(OPEN_PROFILE, a) followed by put(OPEN_PROFILE, b) keeps a.
     */
    public static void put(Integer method, PPCallback callback) {
        if (!inUse(method))
            methodMap.put(method, callback);
    }

    /**
     * Returns null when nothing is stored for the key. It also clears the entry, so the next put
     * for that key is accepted.
     */
    public static PPCallback getAndRemove(Integer method) {
        PPCallback callback = methodMap.get(method);
        methodMap.remove(method);
        return callback;
    }
}
