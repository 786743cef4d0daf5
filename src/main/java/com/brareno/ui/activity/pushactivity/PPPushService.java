/*
 * Receives FCM messages, makes sure the base SDK is initialised for this service, and passes the
 * message's data map to the notifier as a JSON string under the "remote" type.
 */
package com.brareno.ui.activity.pushactivity;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.brareno.base.PPBase;
import com.brareno.core.internal.util.PPLog;
import com.brareno.push.internal.PPPushNotifier;

import org.json.JSONObject;

public class PPPushService extends FirebaseMessagingService {
  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    PPLog.e("From: %s", remoteMessage.getFrom());
    PPBase.initialize(this);
    PPPushNotifier.show(this, "remote", new JSONObject(remoteMessage.getData()).toString());
  }
}
