package com.brareno.core.internal.request;

import com.brareno.core.internal.request.dto.ApiAuthType;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.internal.request.dto.JsonResult;
import com.brareno.core.internal.util.Util;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Several api requests sent as one: POST /composite with the param "requests", a json array of
 * {"key", "method", "path", "params"}; the value of the answer holds each request's envelope under its key.
 */
public class CompositeUrlRequest<T> implements UrlRequest<Map<String, CompositeRespItem>, String> {

  private final HttpMethod method;
  private final List<CompositeReqItem> items = new ArrayList<CompositeReqItem>();

  public CompositeUrlRequest(HttpMethod method) {
    this.method = method;
  }

  public void addReqItem(CompositeReqItem item) {
    items.add(item);
  }

  /**
   * Puts the requests into the params sent.
   */
  public void makeCompositeReqParam(Map<String, Object> param) {
    JSONArray requests = new JSONArray();
    for (CompositeReqItem item : items) {
      Map<String, Object> itemParams = item.params == null ? Util.newMap() : Util.copyMap(item.params);
      try {
        requests.put(new JSONObject().put("key", item.key).put("method", method.name())
            .put("path", RequestHelper.setPathVariables(item.request.getRawUrl(), itemParams, true))
            .put("params", new JSONObject(itemParams)));
      } catch (JSONException e) {
        throw new IllegalArgumentException(e);
      }
    }
    param.put("requests", requests.toString());
  }

  @Override
  public String getRawUrl() {
    return "/composite";
  }

  @Override
  public Map<String, CompositeRespItem> handleResponse(String response) throws Exception {
    JsonResult<Map<String, JsonObject>> result = BasicJsonUrlRequest.parse(response,
        new TypeToken<JsonResult<Map<String, JsonObject>>>() {
        }.getType());
    Map<String, CompositeRespItem> responses = new HashMap<String, CompositeRespItem>();
    for (CompositeReqItem item : items) {
      JsonObject each = result.getValue().get(item.key);
      responses.put(item.key, new CompositeRespItem(item.request.handleResponse(each.toString())));
    }
    return responses;
  }

  @Override
  public ApiAuthType getAuthType() {
    return ApiAuthType.TOKEN_AUTH;
  }

  @Override
  public RequestScheme getScheme() {
    return RequestScheme.HTTPS;
  }

  @Override
  public HttpMethod getMethod() {
    return HttpMethod.POST;
  }

  @Override
  public PPHandler<String> getRequestHandler() {
    return new BasicJsonUrlRequest.FormHandler(HttpMethod.POST);
  }

  @Override
  public boolean isExternalRequest() {
    return false;
  }

  @Override
  public boolean isStaticRequest() {
    return false;
  }

  @Override
  public String toString() {
    return getRawUrl() + " " + items.size() + " requests";
  }
}
