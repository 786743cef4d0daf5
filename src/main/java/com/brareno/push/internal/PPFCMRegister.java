package com.brareno.push.internal;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.brareno.base.manager.PPLoggerManager;
import com.brareno.base.util.PPLogger;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.push.api.model.RegisterTokenResult;

/**
 * Registers the device's FCM token with the platform (after a login, when PPCore has an access token).
 */
public class PPFCMRegister {
	private static final PPLogger logger = PPLoggerManager.getLogger(PPFCMRegister.class);

	public static void startFCMRegister(Context context) {
		if (FirebaseApp.getApps(context).isEmpty()) {
			FirebaseApp.initializeApp(context);
		}

		FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
			@Override
			public void onComplete(Task<String> task) {
				if (!task.isSuccessful()) {
					logger.w("Fetching FCM registration token failed", task.getException());
					return;
				}

				PPCore.getInstance().registerFCM(task.getResult(), new ApiCallbackAdapter<RegisterTokenResult>() {
					@Override
					public void onSuccess(RegisterTokenResult result) {
						logger.i("FCM token registered : %s", result);
					}

					@Override
					public void onError(Throwable e) {
						logger.e("FCM token register failed", e);
					}
				});
			}
		});
	}
}
