package com.brareno.core.internal.request;

import android.net.Uri;

import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;

/**
 * Sends requests over HttpURLConnection; the handler writes the parameters and reads the answer.
 */
public class PPHttpClient {

  private static final PPHttpClient client = new PPHttpClient();

  public static PPHttpClient getClient() {
    return client;
  }

  /**
   * @throws RequestFailException when the server can't be reached or doesn't answer 200
   * @throws TimeoutException when it answers too late
   */
  public <T> T execute(Uri uri, Map<String, Object> header, Map<String, Object> param, PPHandler<T> handler)
      throws IOException {
    PPLog.d("pplus_network", "Request url : " + uri);
    HttpURLConnection conn = (HttpURLConnection) new URL(uri.toString()).openConnection();
    try {
      conn.setConnectTimeout(PPCore.apiProcessTimeout);
      conn.setReadTimeout(PPCore.apiProcessTimeout);
      if (header != null) {
        for (Map.Entry<String, Object> each : header.entrySet()) {
          conn.setRequestProperty(each.getKey(), each.getValue() == null ? "" : each.getValue().toString());
        }
      }
      handler.writeRequest(conn, param);
      if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
        PPLog.e("pplus_network", "http status " + conn.getResponseCode() + " : " + uri);
        throw new RequestFailException();
      }
      return handler.readResponse(conn);
    } catch (SocketTimeoutException e) {
      throw new TimeoutException();
    } catch (IOException e) {
      PPLog.e("pplus_network", "request failed : " + uri, e);
      throw new RequestFailException();
    } finally {
      conn.disconnect();
    }
  }
}
