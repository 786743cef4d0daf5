package com.brareno.ui.activity.pushactivity;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.brareno.base.PPBase;
import com.brareno.core.internal.util.PPLog;

public class PPPushService extends FirebaseMessagingService {
  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    PPLog.e("From: %s", remoteMessage.getFrom());
    PPBase.initialize(this);
    remoteMessage.getData();
  }
}
