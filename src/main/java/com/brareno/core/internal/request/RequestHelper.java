/*
 * Static helpers used by the request code. processError turns a failed JsonResult into one of two
 * exceptions, setPathVariables fills {name} placeholders in a URL path from a parameter map, and
 * appendUrlParam with encodeUrlUtf8 builds a UTF-8 encoded key=value query string.
 */
package com.brareno.core.internal.request;

import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.request.dto.JsonResult;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.ErrorCode;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RequestHelper {

  /**
   * The match is lazy, so "{a}/{b}" gives two names, a and b, instead of one match spanning both.
   */
  private static final Pattern PATH_VAR_PATTERN = Pattern.compile("\\{(.+?)\\}");

  private RequestHelper() {
  }

  /**
   * This method always throws: the access-token error code selects TokenExpiredException, and
   * every other code selects ApiFailException.
   */
  public static void processError(JsonResult errorResult) {
    if (errorResult.getResultCode().equals(ErrorCode.API_ERR_AUTH_ACCESS_TOKEN.code)) {
      throw new TokenExpiredException(errorResult);
    } else {
      throw new ApiFailException(errorResult);
    }
  }

  /**
   * Each pass rebuilds the whole string and restarts matching from its start, so placeholders are
   * replaced one at a time; every name found must map to a non-null value. Example:
   * "/gcm/{app_id}/register/2" with app_id=7 gives "/gcm/7/register/2", and with removeUsed the
   * app_id entry leaves the map so later steps do not add it again as a parameter.
   */
  public static String setPathVariables(String path, Map<String, ?> map, boolean removeUsed) {
    StringBuffer sb = new StringBuffer(path);
    Matcher matcher = PATH_VAR_PATTERN.matcher(sb.toString());
    while (matcher.find()) {
      sb = new StringBuffer();
      String paramName = matcher.group(1);
      PPLog.e("paramName:" + paramName);
      matcher.appendReplacement(sb, Matcher.quoteReplacement(map.get(paramName).toString()));
      matcher.appendTail(sb);
      matcher.reset(sb.toString());
      if (removeUsed) {
        map.remove(paramName);
      }
    }
    return sb.toString();
  }

  /**
   * Keys are added unchanged, values are URL-encoded, and a null value becomes empty; the trailing
   * '&' is dropped, so an empty map gives "" and {a=1, b="x y"} gives "a=1&b=x+y".
   */
  public static String appendUrlParam(Map<String, Object> paramMap) {
    StringBuilder stringBuilder = new StringBuilder();
    for (Map.Entry<String, Object> each : paramMap.entrySet()) {
      stringBuilder.append(each.getKey());
      stringBuilder.append("=");
      stringBuilder.append(each.getValue() == null ? "" : encodeUrlUtf8(each.getValue().toString()));
      stringBuilder.append("&");
    }
    if (stringBuilder.length() > 0) {
      stringBuilder.deleteCharAt(stringBuilder.length() - 1);
    }
    return stringBuilder.toString();
  }

  public static String encodeUrlUtf8(String value) {
    try {
      return URLEncoder.encode(value, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      PPLog.e("UnsupportedEncodingException URLEncode value:" + value);
    }
    return value;
  }
}
