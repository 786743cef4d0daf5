/*
 * Describes a plain, unauthenticated GET download of a fixed URL that is marked as external.
 * execV2 sends it to the raw URL unchanged, and its handler yields a File, which handleResponse
 * wraps together with the URL into a UrlFile.
 */
package com.brareno.core.internal.request;

import com.brareno.core.internal.request.dto.ApiAuthType;
import com.brareno.core.internal.request.dto.UrlFile;

import java.io.File;

public class UrlFileGetRequest implements UrlRequest<UrlFile, File>{

  private String url;

  public UrlFileGetRequest(String url) {
    this.url = url;
  }

  @Override
  public String getRawUrl() {
    return url;
  }

  @Override
  public UrlFile handleResponse(File response) throws Exception {
    return new UrlFile(response, url);
  }

  @Override
  public ApiAuthType getAuthType() {
    return ApiAuthType.NO_AUTH;
  }

  @Override
  public RequestScheme getScheme() {
    return RequestScheme.HTTP;
  }

  @Override
  public HttpMethod getMethod() {
    return HttpMethod.GET;
  }

  @Override
  public PPHandler<File> getRequestHandler() {
    // A new handler is created on every call.
    return new FileGetRequestHandler();
  }

  @Override
  public boolean isExternalRequest() {
    return true;
  }

  @Override
  public boolean isStaticRequest() {
    return false;
  }

}
