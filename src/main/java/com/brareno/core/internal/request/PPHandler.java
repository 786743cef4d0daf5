package com.brareno.core.internal.request;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * Writes a request on an opened connection and reads its answer for {@link PPHttpClient}.
 */
public interface PPHandler<T> {

  /**
   * Sets the method and sends the parameters.
   */
  public void writeRequest(HttpURLConnection conn, Map<String, Object> param) throws IOException;

  public T readResponse(HttpURLConnection conn) throws IOException;

}
