/*
 * Fetches and deletes the Firebase Cloud Messaging token after checking for Play services and the
 * two Firebase string resources. Both operations run the same guards in the same order and create
 * the default FirebaseApp only when none exists. getFcmToken blocks its caller for up to ten
 * seconds on a latch that the completion listener releases, which turns the asynchronous fetch
 * into a return value.
 */
package com.brareno.push.util;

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
import com.brareno.ui.internal.Utility;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class PPFcmUtil {

	private static PPLogger logger = PPLoggerManager.getLogger(PPFcmUtil.class);

    public static String getFcmToken(final Context context) {
		// A one-element array lets the anonymous listener write the token; it stays empty if the
		// fetch fails or times out.
		final String[] token = {""};
		// The listener counts this down on both success and failure, which releases the await
		// below.
		final CountDownLatch received = new CountDownLatch(1);

        try {
			if (!checkPlayServices(context)) {
				logger.e("Firebase error, Google Play service is not available.");
				return null;
			}

			String google_app_id = PPAppUtil.getString(context, "google_app_id");
			if (TextUtils.isEmpty(google_app_id)) {
				logger.e("if you want use Firebase, set 'google_app_id' in the string.xml");
				return null;
			}

			String gcm_defaultSenderId = PPAppUtil.getString(context, "gcm_defaultSenderId");
			if (TextUtils.isEmpty(gcm_defaultSenderId)) {
				logger.e("if you want use Firebase, set 'gcm_defaultSenderId' in the string.xml");
				return null;
			}

			// The default app is initialised only if none exists, so repeated calls reuse it.
			if (FirebaseApp.getApps(context).isEmpty()) {
				FirebaseApp.initializeApp(context);
			}

			// The token arrives asynchronously, on a pool thread (so a caller on the main thread can wait for it too);
			// it is also stored in the preferences
			FirebaseMessaging.getInstance().getToken()
					.addOnCompleteListener(AsyncTask.THREAD_POOL_EXECUTOR, new OnCompleteListener<String>() {
						@Override
						public void onComplete(Task<String> task) {
							if (!task.isSuccessful()) {
								PPLog.w("Fetching FCM registration token failed", task.getException());
								received.countDown();
								return;
							}

							// Get new FCM registration token
							token[0] = task.getResult();

							Utility.setPref(context, "fcm_token", token[0]);
							PPLog.e("FCM Token is stored");
							received.countDown();
						}
					});
			// The boolean result is ignored: with no result after ten seconds, the method returns
			// the empty string rather than null.
			received.await(10, TimeUnit.SECONDS);
		} catch (Exception e) {
			logger.e("Failed to complete fcm token", e);
			return null;
		}

		// The result is null when a guard fails or an exception (including interruption) occurs,
		// empty on fetch failure or timeout, and otherwise the token.
		return token[0];
	}

	public static void deleteFcmToken(final Context context) {
		try {
			if (!checkPlayServices(context)) {
				logger.e("Firebase error, Google Play service is not available.");
				return;
			}

			String google_app_id = PPAppUtil.getString(context, "google_app_id");
			if (TextUtils.isEmpty(google_app_id)) {
				logger.e("if you want use Firebase, set 'google_app_id' in the string.xml");
				return;
			}

			String gcm_defaultSenderId = PPAppUtil.getString(context, "gcm_defaultSenderId");
			if (TextUtils.isEmpty(gcm_defaultSenderId)) {
				logger.e("if you want use Firebase, set 'gcm_defaultSenderId' in the string.xml");
				return;
			}

			if (FirebaseApp.getApps(context).isEmpty()) {
				FirebaseApp.initializeApp(context);
			}
			// The returned Task is not awaited, so this method returns before deletion completes
			// and later failures are not logged here.
			FirebaseMessaging.getInstance().deleteToken();
		} catch (Exception e) {
			logger.e("Failed to delete gcm token", e);
		}
	}

	/**
	 * Returns false only for unresolvable errors; a user-resolvable error is logged as a warning
	 * but still counts as available, so callers go on to Firebase.
	 */
	public static boolean checkPlayServices(Context context) {
		GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
		int result = googleApiAvailability.isGooglePlayServicesAvailable(context);
		if (result != ConnectionResult.SUCCESS) {
			if (googleApiAvailability.isUserResolvableError(result)) {
				logger.w("checkPlayService, resultCode : %d", result);
				return true;
			} else {
				logger.e("checkPlayService, This device is not supported.");
				return false;
			}
		}
		return true;
	}
}
