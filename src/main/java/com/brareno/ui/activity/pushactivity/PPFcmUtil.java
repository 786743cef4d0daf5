/*
 * Handles the Firebase Cloud Messaging token. getFcmToken turns the asynchronous token request
 * into a blocking call by waiting on a latch for up to ten seconds. deleteFcmToken checks Play
 * services and the two required string resources, initialises Firebase if no app exists, then
 * deletes the token.
 */
package com.brareno.ui.activity.pushactivity;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.brareno.base.manager.PPLoggerManager;
import com.brareno.base.util.PPLogger;
import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.PPAppUtil;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class PPFcmUtil {

  private static PPLogger logger = PPLoggerManager.getLogger(PPFcmUtil.class);

  public static String getFcmToken(Context context) {
    // A one-element array lets the listener hand back the token. It keeps its initial value if the
    // request fails or the wait times out.
    final String[] strFcmToken = {""};
    final CountDownLatch received = new CountDownLatch(1);
    try {
      FirebaseMessaging.getInstance()
          .getToken()
          .addOnCompleteListener(AsyncTask.THREAD_POOL_EXECUTOR, new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
              if (!task.isSuccessful()) {
                PPLog.w("Fetching FCM registration token failed", task.getException());
                // The latch is released on failure as well, so the caller does not wait out the
                // full timeout.
                received.countDown();
                return;
              }

              // Get new FCM registration token
              strFcmToken[0] = task.getResult();
              PPLog.e("FCM Token is received");
              received.countDown();
            }
          });
      received.await(10, TimeUnit.SECONDS); // the listener runs on a pool thread, so the main thread can wait too
    } catch (Exception e) {
      logger.e("Failed to complete fcm token", e);
      // An exception here, including an interrupted wait, gives null instead of the initial value.
      return null;
    }
    return strFcmToken[0];
  }

  public static void deleteFcmToken(Context context) {
    try {
      if (!checkPlayServices(context)) {
        logger.e("Firebase error, Google Play service is not available.");
        return;
      }

      // FCM preference
      if (TextUtils.isEmpty(PPAppUtil.getString(context, "google_app_id"))) {
        logger.e("if you want use Firebase, set 'google_app_id' in the string.xml");
        return;
      }
      if (TextUtils.isEmpty(PPAppUtil.getString(context, "gcm_defaultSenderId"))) {
        logger.e("if you want use Firebase, set 'gcm_defaultSenderId' in the string.xml");
        return;
      }

      // Initialises the default app only when none exists, so getInstance below has an app to use.
      if (FirebaseApp.getApps(context).isEmpty()) {
        FirebaseApp.initializeApp(context);
      }
      FirebaseMessaging.getInstance().deleteToken();
    } catch (Exception e) {
      logger.e("Failed to delete gcm token", e);
    }
  }

  private static boolean checkPlayServices(Context context) {
    GoogleApiAvailability gAPI = GoogleApiAvailability.getInstance();
    int resultCode = gAPI.isGooglePlayServicesAvailable(context);
    if (resultCode != ConnectionResult.SUCCESS) {
      // A user-resolvable problem is logged as a warning but still counts as available; only
      // unresolvable codes return false.
      if (gAPI.isUserResolvableError(resultCode)) {
        logger.w("checkPlayService, resultCode : %d", resultCode);
        return true;
      } else {
        logger.e("checkPlayService, This device is not supported.");
        return false;
      }
    }
    return true;
  }
}
