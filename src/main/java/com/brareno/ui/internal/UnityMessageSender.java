/*
 * Delivers event strings to the Unity object BrareNo through its OnEvent2 method, splitting long
 * bodies into numbered chunks. Each message has the form tag|action|index|count|chunk, so the
 * receiver can put a body back together from its parts.
 */
package com.brareno.ui.internal;

import android.text.TextUtils;

import com.brareno.core.internal.util.PPLog;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class UnityMessageSender {
    /**
     * Maximum chunk length in chars. For example, a 2000-char body becomes chunks of 850, 850 and
     * 300, sent as parts 1|3, 2|3 and 3|3.
     */
    private static final int MESSAGE_LIMIT_LENGTH = 850;
    private static final String MESSAGE_SPLIT = "|";

    public static void logd(String msg) {
        PPLog.d("pplus_unity", msg);
    }

    private static List<String> makeUnityMsgBody(String body) {
        if (TextUtils.isEmpty(body)) {
            body = "";
        }

        List<String> subMessage = new ArrayList<String>();
        while (body.length() > MESSAGE_LIMIT_LENGTH) {
            subMessage.add(body.substring(0, MESSAGE_LIMIT_LENGTH));
            body = body.substring(MESSAGE_LIMIT_LENGTH);
        }

        // add remain
        if (body.length() > 0) {
            subMessage.add(body);
        }

        return subMessage;
    }

    private static void sendUnitySplitsMessage(String prefix, List<String> subMessage) {
        int idx = 0;
        while (idx < subMessage.size()) {
            String message = prefix;
            // The index is 1-based, and every chunk also carries the total chunk count.
            message += (idx + 1) + MESSAGE_SPLIT;
            message += subMessage.size() + MESSAGE_SPLIT;
            message += subMessage.get(idx);
            idx++;
            logd("[UnitySplitMessage]" + message);
            UnityPlayer.UnitySendMessage("BrareNo", "OnEvent2", message);
        }
    }

    private static void UnityMessage(String tag, String action, String body) {
        String prefix = tag + MESSAGE_SPLIT + action + MESSAGE_SPLIT;

        // An empty or null body still sends one message: the prefix followed by 1|1| and no chunk
        // text.
        if (TextUtils.isEmpty(body)) {
            UnityPlayer.UnitySendMessage("BrareNo", "OnEvent2", prefix + "1" + MESSAGE_SPLIT + "1" + MESSAGE_SPLIT);
        } else {
            List<String> subMessage = makeUnityMsgBody(body);
            sendUnitySplitsMessage(prefix, subMessage);
        }
    }

    public static void UnityMessageToMain(String action, String body) {
        UnityMessage("main", action, body);
    }

}
