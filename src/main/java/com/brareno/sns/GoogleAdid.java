/*
 * Reads the device's advertising id from Google Play services. It does so either on a background
 * task, with the answer handed to a listener on the main thread, or synchronously for callers
 * already off the main thread.
 */
package com.brareno.sns;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import java.io.IOException;

public class GoogleAdid {
    /**
     * The result pairs the id info with a failure; doInBackground fills in either the info or the
     * exception.
     */
    public static abstract class Task extends AsyncTask<Void, Void, Pair<AdvertisingIdClient.Info, Exception>> { }
    public static abstract class Listener {
        /**
         * userAdOptOut is the limit-ad-tracking flag, and it is false whenever the id could not be
         * read.
         */
        public abstract void onComplete(Exception exception, String adid, boolean userAdOptOut);
    }

    /**
     * The task starts at once and is returned so the caller can cancel it; the listener is called
     * from onPostExecute on the main thread.
     */
    public static Task getId(final Context context, final Listener listener) {
        Task task = (Task) new Task() {
            @Override
            protected Pair<AdvertisingIdClient.Info, Exception> doInBackground(Void... params) {
                // if ad id client failed to connect to the ad id service. you can catch an IOException.
                // if GMS is not available on the device. If Google Play Service is not available, you receive a GooglePlayServicesNotAvailableException.
                // every failure is handed back to onPostExecute as the second element of the pair
                try {
                    try {
                        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                        return new Pair(adInfo, null);
                    } catch (IOException e) {
                        throw e;
                    } catch (GooglePlayServicesNotAvailableException e) {
                        throw e;
                    }
                } catch (Exception e) {
                    // Any exception, not only the two caught above, is returned so onPostExecute
                    // can report it.
                    return new Pair(null, e);
                }
            }

            @Override
            protected void onPostExecute(Pair<AdvertisingIdClient.Info, Exception> result) {
                // A null result is reported as an "Unknown" exception, so the listener is still
                // called.
                if (result == null) {
                    listener.onComplete(new Exception("Unknown"), null, false);
                    return;
                }

                AdvertisingIdClient.Info info = result.first;
                if (info != null) {
                    listener.onComplete(null, info.getId(), info.isLimitAdTrackingEnabled());
                } else {
                    listener.onComplete(result.second, null, false);
                }
            }
        }.execute();

        return task;
    }

    /**
     * Blocks while Play services answers, so it must not run on the main thread. It returns null
     * when the user limits ad tracking and throws on any failure.
     */
    public static String getIdSync(Context context) throws Exception {
        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        if (adInfo.isLimitAdTrackingEnabled()) {
            return null;
        } else {
            return adInfo.getId();
        }
    }

    /**
     * Makes the same call but returns the id even when ad tracking is limited.
     */
    public static String getIdSync2(Context context) throws Exception {
        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        return adInfo.getId();
    }

}
