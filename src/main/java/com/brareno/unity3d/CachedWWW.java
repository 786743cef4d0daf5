/*
 * Fetches URLs in the background for a Unity player and signals Unity when each download ends,
 * reading from the platform HTTP response cache when allowed. The static methods reach
 * android.net.http.HttpResponseCache only through reflection: open installs the cache, and close,
 * flush and delete act on whichever one is installed, each printing and swallowing any failure.
 * queryData builds a Task, starts it on the UI thread and returns it at once. The task's
 * background step tries the installed cache first, then the network, and wraps the bytes or the
 * failure in a Result. Unity receives only the key, so the outcome is read from the returned
 * Task's getters once isBusy turns false.
 */
package com.brareno.unity3d;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class CachedWWW {
    /**
     * Looked up by name at runtime in every cache method, so when the class cannot be found they
     * print the error and fail quietly instead of throwing to the caller.
     */
    public static final String HTTP_CACHE_NAME = "android.net.http.HttpResponseCache";

    /**
     * Resolved by name in getCachedData to read the body of whatever the cache's get returns.
     */
    public static final String CACHE_RESPONSE_NAME = "java.net.CacheResponse";

    public static final String CACHE_CONTROL = "Cache-Control";

    /**
     * Used here only as the name of the cache subdirectory under the app's cache directory.
     */
    public static final String TAG = "CachedWWW";

    /**
     * Install an HTTP response cache in the application's cache directory.
     *
     * @param context Activity context
     * @param maxSize The maximum size in bytes
     * @return <code>true</code> on success; <code>false</code> otherwise
     */
    public static synchronized boolean open(final Context context, final long maxSize) {
        // The application context is used so the directory does not depend on the given Activity;
        // any failure (class or method missing, install throwing) is printed and yields false.
        try {
            File httpCacheDir = new File(context.getApplicationContext().getCacheDir(), TAG);
            Class<?> httpCache = Class.forName(HTTP_CACHE_NAME);
            Method install = httpCache.getMethod("install", File.class, long.class);
            install.invoke(null, httpCacheDir, maxSize);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Install an HTTP response cache in the application's cache directory.
     *
     * @param context Activity context
     * @return <code>true</code> on success; <code>false</code> otherwise
     */
    public static synchronized boolean open(final Context context) {
        // 10 * 1024 * 1024 = 10,485,760 bytes, i.e. 10 MiB.
        return open(context, 10 * 1024 * 1024);
    }

    /**
     * Closes the currently installed cache.
     */
    public static synchronized void close() {
        try {
            Object cache = getInstalledCache();
            // With no installed cache nothing happens; close is invoked on the instance, not
            // statically.
            if (cache != null) {
                Class<?> httpCache = Class.forName(HTTP_CACHE_NAME);
                Method close = httpCache.getMethod("close");
                close.invoke(cache);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forces any recently received responses to be persisted to the cache.
     */
    public static synchronized void flush() {
        try {
            Object cache = getInstalledCache();
            // Skipped when no cache is installed.
            if (cache != null) {
                Class<?> httpCache = Class.forName(HTTP_CACHE_NAME);
                Method flush = httpCache.getMethod("flush");
                flush.invoke(cache);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the currently installed cache and delete every file in the cache
     * directory. This may or may not affect the current cache instance.
     */
    public static synchronized void delete() {
        try {
            Object cache = getInstalledCache();
            // Skipped when no cache is installed; delete is invoked on the installed instance.
            if (cache != null) {
                Class<?> httpCache = Class.forName(HTTP_CACHE_NAME);
                Method delete = httpCache.getMethod("delete");
                delete.invoke(cache);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ------------------------------------------------------------------------
    // The actual HTTP GET requests

    /**
     * Starts a background GET request for the given URL on the UI thread and
     * notifies the Unity object <code>objectName</code> through
     * <code>methodName</code> with <code>key</code> once it completes.
     *
     * @return the started task
     */
    public Task queryData(final Activity activity, final String objectName, final String methodName, final String key, final String url) {
        // Delegates with no extra headers and with the cache consulted first.
        return this.queryData(activity, objectName, methodName, key, url, null, false);
    }

    public Task queryData(final Activity activity, final String objectName, final String methodName, final String key, final String url, final boolean ignoreCache) {
        // Delegates with no extra headers.
        return this.queryData(activity, objectName, methodName, key, url, null, ignoreCache);
    }

    public Task queryData(final Activity activity, final String objectName, final String methodName, final String key, final String url, final Map<String, String> headers, final boolean ignoreCache) {
        // The completion callback ignores the Result and sends only key, so Unity must read the
        // data from the returned Task.
        final Task task = createTask(url, headers, ignoreCache, new OnComplete() {
            @Override
            public void onComplete(Result result) {
                // notify Unity
                UnityPlayer.UnitySendMessage(objectName, methodName, key);
            }
        });

        // AsyncTask expects execute on the main thread, so it is posted there; the returned task
        // may not have started yet, but isBusy already reports true because mResult is still null.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                task.execute();
            }
        });

        return task;
    }

    private Task createTask(final String urlString, final Map<String, String> headers, final boolean ignoreCache, final OnComplete callback) {
        // onPreExecute does nothing; the work happens in doInBackground, and the Result reaches
        // callback on the UI thread through onPostExecute or onCancelled.
        return new Task() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Result doInBackground(Void... voids) {
                try {
                    URL url = new URL(urlString);
                    HttpURLConnection connect = (HttpURLConnection) url.openConnection();
                    // Allows the connection to use the installed response cache.
                    connect.setUseCaches(true);
                    // Caller headers are added first, so the Cache-Control set just below replaces
                    // any value for that name they supplied.
                    if (headers != null) {
                        for (Map.Entry<String, String> e : headers.entrySet()) {
                            connect.addRequestProperty(e.getKey(), e.getValue());
                        }
                    }
                    // accept cached responses up to 30 days stale
                    connect.setRequestProperty(CACHE_CONTROL, "max-stale=2592000");

                    byte[] data = null;
                    boolean cached = false;

                    if (!ignoreCache) {
                        try {
                            // The request headers built above, including max-stale, are passed to
                            // the cache's get along with the URI and method.
                            data = getCachedData(url.toURI(), "GET", connect.getRequestProperties());
                            // Set optimistically; if getCachedData returned null the branch below
                            // resets it, so it ends true only when cached bytes were found.
                            cached = true;
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                    }

                    // Reached when the cache was skipped, had no entry, or failed, since
                    // getCachedData swallows its own errors and returns null.
                    if (data == null) {
                        // no cache ? force from the server
                        if (ignoreCache) {
                            // Replaces the max-stale value, so a request with ignoreCache true
                            // goes out with Cache-Control: no-cache only.
                            connect.setRequestProperty(CACHE_CONTROL, "no-cache");
                        }
                        // The connection is made here; an HTTP error status comes back as an
                        // HttpException from readResponseBody.
                        data = readResponseBody(connect);
                        cached = false;
                    }

                    return new Result(data, cached);
                } catch (HttpException e) {
                    e.printStackTrace();
                    return new Result(e);
                } catch (Exception e) {
                    e.printStackTrace();
                    return new Result(e);
                }
            }

            @Override
            protected void onPostExecute(Result result) {
                // mResult is set before the callback runs, so by the time Unity is notified the
                // Task's getters already report this result.
                callback.onComplete(mResult = result);
            }

            @Override
            protected void onCancelled(Result result) {
                // A cancelled task still notifies Unity; its Result has no data and code 0, so
                // hasData is false and getStatusCode stays 0.
                callback.onComplete(mResult = new Result("Cancelled"));
            }
        };
    }

    /**
     * Asks the installed cache for a stored response to this URI and method and returns its body
     * bytes; no cache, no entry, or any reflective or read failure yields null, so the caller
     * falls back to the network.
     */
    private byte[] getCachedData(URI uri, String method, Map<String, List<String>> headers) throws IOException {
        Object cache = getInstalledCache();
        if (cache != null) {
            try {
                Class<?> httpCache = Class.forName(HTTP_CACHE_NAME);
                Method get = httpCache.getMethod("get", URI.class, String.class, Map.class);
                Object cacheResponse = get.invoke(cache, uri, method, headers);
                if (cacheResponse != null) {
                    // getBody is looked up on the declared type, so the call works whatever
                    // concrete response class the cache hands back.
                    Class<?> cacheResponseType = Class.forName(CACHE_RESPONSE_NAME);
                    Method getBody = cacheResponseType.getMethod("getBody");
                    InputStream body = (InputStream) getBody.invoke(cacheResponse);
                    return streamToByteArray(body);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns the cache installed by open, or null when none is installed or the lookup fails;
     * close, flush, delete and getCachedData skip their work on null.
     */
    private static Object getInstalledCache() {
        try {
            Class<?> httpCache = Class.forName(HTTP_CACHE_NAME);
            Method method = httpCache.getMethod("getInstalled");
            return method.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Outcome of one request, filled by exactly one constructor: bytes (code 200, "OK"), an
     * HttpException (the server's code), any other exception (502), or a bare message for
     * cancellation (code 0, no data).
     */
    private static class Result {
        public byte[] data;
        public int code;
        public String message;
        public Exception error;
        public boolean cached;

        public Result(Exception e) {
            error = e;
            // Marks failures without a server status; for example a malformed url string makes new
            // URL throw, giving code 502 and "Bad gateway - " followed by the exception's message.
            code = 502;
            message = "Bad gateway - " + e.getMessage();
        }

        public Result(HttpException e) {
            error = e;
            code = e.code;
            message = e.message;
        }

        public Result(byte[] data, boolean cached) {
            this.data = data;
            this.cached = cached;
            // Also used for bytes read from the cache, where no real status is read.
            code = 200;
            message = "OK";
        }

        public Result(String message) {
            // code stays 0 and data null; only the cancellation path uses this.
            this.message = message;
        }
    }

    public static abstract class OnComplete {
        public abstract void onComplete(Result result);
    }

    public static abstract class Task extends AsyncTask<Void, Void, Result> {
        /**
         * volatile because it is written on the UI thread in onPostExecute or onCancelled while
         * the getters may be called from any thread.
         */
        protected volatile Result mResult;

        // true until a result has been delivered
        public boolean isBusy() {
            return mResult == null;
        }

        public byte[] getData() {
            // null both while busy and after a failed or cancelled request.
            return mResult != null ? mResult.data : null;
        }

        public boolean hasData() {
            return getData() != null;
        }

        public boolean isCached() {
            return mResult != null ? mResult.cached : false;
        }

        // always returns 0 until finished
        public int getStatusCode() {
            return mResult != null ? mResult.code : 0;
        }

        public String getMessage() {
            // Empty while busy; afterwards "OK", the server's reason phrase, "Bad gateway - ..."
            // or "Cancelled".
            return mResult != null ? mResult.message : "";
        }
    }

    /**
     * Reads an HTTP response's body stream and return it.
     *
     * @param connect The HTTP connection
     * @return The stream converted in a byte array
     * @throws IOException if reading fails; an {@link HttpException} carrying the
     * status code and message when the server sent a response code.
     */
    private static byte[] readResponseBody(HttpURLConnection connect) throws IOException {
        try {
            // Opening the input stream is what sends the request; HttpURLConnection throws an
            // IOException here for an error status.
            InputStream stream = connect.getInputStream();
            return streamToByteArray(stream);
        } catch (IOException e) {
            // The status is read from the same connection; if getResponseCode itself throws, that
            // new exception propagates instead of e.
            int code = connect.getResponseCode();
            String message = connect.getResponseMessage();
            connect.disconnect();
            // Any nonzero code, e.g. 404, becomes an HttpException carrying 404 and the reason
            // phrase, which doInBackground turns into a Result with that code; otherwise e is
            // rethrown and ends up as a 502 Result.
            if (code != 0) {
                throw new HttpException(e, code, message);
            }
            throw e;
        }
    }

    private static byte[] streamToByteArray(InputStream stream) throws IOException {
        // A null stream gives null, which getCachedData and doInBackground treat as no data.
        if (stream == null) {
            return null;
        }
        try {
            byte[] data = new byte[4096];
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int count;
            // read may fill less than the buffer, so only count bytes are copied; a 10,000-byte
            // body could arrive as 4096 + 4096 + 1808, then -1.
            while ((count = stream.read(data)) != -1) {
                buffer.write(data, 0, count);
            }
            return buffer.toByteArray();
        } finally {
            // Close failures are ignored so they never replace the returned bytes or an exception
            // from reading.
            try {
                stream.close();
            } catch (IOException ignore) {
            }
        }
    }

    // ------------------------------------------------------------------------
    // Exceptions
    // ------------------------------------------------------------------------

    public static class HttpException extends IOException {
        /**
         * An IOException that also carries the HTTP status and reason phrase in public fields; its
         * constructor is package-private, so it can only be created from within this package.
         */
        private static final long serialVersionUID = 1L;

        public int code;

        public String message;

        HttpException(IOException e, int code, String message) {
            super(e);
            this.code = code;
            this.message = message;
        }
    }
}
