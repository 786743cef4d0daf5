/*
 * Runs a guest login by game-play id off the main thread after a fixed three-second wait. On
 * success it caches the JSON result under KEY_SHARED_LOGIN_INFO before forwarding it; errors pass
 * straight to the caller's callback.
 */
package com.brareno.ui.internal;

import android.app.Activity;
import android.os.AsyncTask;

import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.core.PPCallback;
import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.PPImpl;

import java.util.Map;

public class LoginAsyncTask extends AsyncTask<Map<String, Object>, String, String> {

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

	}

	@Override
	protected String doInBackground(Map<String, Object>... params) {
		// params[0] must hold an Activity under "activity" and a PPCallback under "callback";
		// values of any other type fail these casts.
		Activity activity = (Activity) params[0].get("activity");
		final PPCallback callback = (PPCallback) params[0].get("callback");
		
		try {
			// An interrupt only prints the stack trace, and the login still goes ahead.
			Thread.sleep(3*1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		PPImpl.getInstanceIfValid().loginByGamePlayIdGuest(activity, new PPCallback() {
    		@Override
    		public void onSuccess(String jsonString) {
    			PPLog.d("LoginTask : login succeeded");
    
    			PPDataCacheManager.putString("KEY_SHARED_LOGIN_INFO", jsonString);
    			callback.onSuccess(jsonString);
    		}
    
    		@Override
    		public void onError(String error) {
    			callback.onError(error);
    		}
    
    	});
		
		
		return null;
	}
	

}
