/*
 * The contract each request type fills in: URL template, scheme, HTTP method, auth kind, host
 * flags, and the handler and converter from the raw Response to the Result.
 */
package com.brareno.core.internal.request;

import com.brareno.core.internal.request.dto.ApiAuthType;

public interface UrlRequest<Result,Response> {

  public String getRawUrl();

  public Result handleResponse(Response response) throws Exception;

  public ApiAuthType getAuthType();

  public RequestScheme getScheme();

  public HttpMethod getMethod();

  public PPHandler<Response> getRequestHandler();

  public boolean isExternalRequest();
  
  public boolean isStaticRequest();

}
