package com.brareno.core.internal.request;

import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.LoginResult;
import com.brareno.core.internal.request.dto.ApiAuthType;
import com.brareno.core.internal.request.dto.JsonResult;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.ErrorCode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * A platform api request whose answer is the json envelope {"result_code", "result_msg", "value"};
 * the value is read as the type given.
 */
public class BasicJsonUrlRequest<T> implements UrlRequest<T, String> {

  private final RequestScheme scheme;
  private final HttpMethod method;
  private final String path;
  private final Type type;
  private final ApiAuthType authType;
  private final boolean external;

  public BasicJsonUrlRequest(RequestScheme scheme, HttpMethod method, String path, Type type, ApiAuthType authType) {
    this(scheme, method, path, type, authType, false);
  }

  public BasicJsonUrlRequest(RequestScheme scheme, HttpMethod method, String path, Type type, ApiAuthType authType,
      boolean external) {
    this.scheme = scheme;
    this.method = method;
    this.path = path;
    this.type = type;
    this.authType = authType;
    this.external = external;
  }

  @Override
  public String getRawUrl() {
    return path;
  }

  @Override
  public T handleResponse(String response) throws Exception {
    JsonResult<T> result = parse(response, type);
    if (result.getValue() instanceof LoginResult) {
      PPCore.getInstance().setJsonLoginResult(response);
    }
    return result.getValue();
  }

  @Override
  public ApiAuthType getAuthType() {
    return authType;
  }

  @Override
  public RequestScheme getScheme() {
    return scheme;
  }

  @Override
  public HttpMethod getMethod() {
    return method;
  }

  @Override
  public PPHandler<String> getRequestHandler() {
    return new FormHandler(method);
  }

  @Override
  public boolean isExternalRequest() {
    return external;
  }

  @Override
  public boolean isStaticRequest() {
    return false;
  }

  /**
   * Reads the envelope; a result code other than API_OK is thrown as the exception RequestHelper gives.
   */
  static <V> JsonResult<V> parse(String response, Type type) {
    JsonResult<V> result = Util.getGson().fromJson(response, type);
    if (!ErrorCode.API_OK.code.equals(result.getResultCode())) {
      RequestHelper.processError(result);
    }
    return result;
  }

  @Override
  public String toString() {
    return method + " " + path;
  }

  /**
   * Sends GET parameters in the url (already there) and POST parameters as a form; reads the answer as text.
   */
  static class FormHandler implements PPHandler<String> {
    private final HttpMethod method;

    FormHandler(HttpMethod method) {
      this.method = method;
    }

    @Override
    public void writeRequest(HttpURLConnection conn, Map<String, Object> param) throws IOException {
      conn.setRequestMethod(method.name());
      if (method == HttpMethod.POST) {
        byte[] body = (param == null ? "" : RequestHelper.appendUrlParam(param)).getBytes("UTF-8");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        OutputStream out = conn.getOutputStream();
        out.write(body);
        out.close();
      }
    }

    @Override
    public String readResponse(HttpURLConnection conn) throws IOException {
      InputStream in = conn.getInputStream();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buf = new byte[8192];
      for (int len; (len = in.read(buf)) > 0; ) {
        out.write(buf, 0, len);
      }
      in.close();
      return out.toString("UTF-8");
    }
  }
}
