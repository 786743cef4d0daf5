package com.brareno.core.internal.request;

import com.brareno.core.internal.request.dto.ApiAuthType;
import com.brareno.core.internal.request.dto.JsonResult;

/**
 * A request to any path the game names; the answer is handed on as the whole envelope.
 */
public class CustomUrlRequest extends BasicJsonUrlRequest<String> {

  public CustomUrlRequest(RequestScheme scheme, HttpMethod method, String path, String ptype, ApiAuthType authType) {
    super(scheme, method, path, JsonResult.class, authType);
  }

  @Override
  public String handleResponse(String response) throws Exception {
    parse(response, JsonResult.class);
    return response;
  }
}
