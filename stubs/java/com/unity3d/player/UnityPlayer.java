// Stand-in for Unity's com.unity3d.player.UnityPlayer (the host engine): prints each message Unity would receive.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    /** The game's activity; the host (or a test) sets it. */
    public static Activity currentActivity;

    /** Prints one line per message, as Unity would receive it. */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage(" + gameObject + ", " + method + ", " + message + ")");
    }
}
