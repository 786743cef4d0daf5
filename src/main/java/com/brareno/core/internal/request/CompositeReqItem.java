package com.brareno.core.internal.request;

import java.util.Map;

/**
 * One request of a {@link CompositeUrlRequest}, answered under its key.
 */
public class CompositeReqItem {

  final String key;
  final BasicJsonUrlRequest<?> request;
  final Map<String, Object> params;

  public CompositeReqItem(String key, BasicJsonUrlRequest<?> request, Map<String, Object> params) {
    this.key = key;
    this.request = request;
    this.params = params;
  }
}
