/*
 * Shared constants: a base log tag plus per-area tags built from it with a suffix, the request
 * path used for inspection, and timeouts in milliseconds.
 */
package com.brareno.core.internal;

public interface PPConstant {
    /**
     * Every area tag below is this value followed by an underscore and the area name.
     */
    String LOG_TAG = "pplus";

    String LOG_TAG_UI = "pplus_ui";
    String LOG_TAG_NETWORK = "pplus_network";
    String LOG_TAG_IAP = "pplus_iap";
    String LOG_TAG_CACHE = "pplus_cache";
    String LOG_TAG_LOGIN = "pplus_login";
    String LOG_TAG_GCM = "pplus_gcm";
    String LOG_TAG_APPROVE = "pplus_approve";
    String LOG_TAG_TEMP = "pplus_temp";

    /** for inspection */
    String INSPECTION_URL_PATH = "/inspection/check.json";
    /** 5 sec */
    int HTTP_TIMEOUT = 5000;
    /** 7 sec */
    int DEFAULT_API_PROCESS_TIMEOUT = 7000;
    /** 10 sec */
    int PURCHASE_POPUP_TIMEOUT = 10000;
    /** 14 sec */
    int EXTERN_API_TIMEOUT = 14000;
}
