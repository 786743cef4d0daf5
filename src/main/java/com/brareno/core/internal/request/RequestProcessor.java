/*
 * Builds and sends HTTP requests for UrlRequest objects against the API host chosen at
 * construction. execV2 adds device, locale and app-id parameters and resolves the URI through
 * generateApiUri, which substitutes path placeholders from the parameter map and appends the
 * remaining entries as GET query parameters. It then moves User-Agent into the headers, adds auth
 * headers and passes everything to PPHttpClient, after which the request's handleResponse converts
 * the reply. execExteranl follows a reduced path: placeholder substitution, query parameters and a
 * JSON content type. ApiHost holds per-server host data in mutable enum fields shared by every
 * processor.
 */
package com.brareno.core.internal.request;

import android.net.Uri;
import android.text.TextUtils;

import com.brareno.core.PPConfig;
import com.brareno.core.exception.PPException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.request.dto.ApiAuthType;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;

import java.util.Map;

public class RequestProcessor {

  public final static String PARAM_ACCESS_TOKEN = "access_token";
  public final static String PARAM_DEVICE_CD = "device_cd";
  public final static String PARAM_LOCAL_CD = "local_cd";
  public final static String PARAM_SECURE_ID = "cp-ud";
  public final static String PARAM_DEVICE_CD_VAL = "ANDROID";
  private final static String API_VERSION = "4";
  public final static String PARAM_IMEI = "pp-imei";

  public final static String PARAM_APP_ID = "app_id";
  public final static String PARAM_USER_AGENT = "User-Agent";
  public final static String PARAM_APP_KEY = "app_key";

  public final static String PARAM_APP_SECRET = "app_secret";
  public final static String PARAM_LOCALE = "locale";
  public final static String PARAM_PACKET_VER = "ver";
  public final static String PARAM_PACKET_TS = "ts";
  public final static String PARAM_PACKET_FP = "fp";
  public final static String PARAM_PACKET_UD = "pp-ud";

  /**
   * This is the ApiHost constant for this processor; generateApiUri compares it by identity to
   * choose the URL form.
   */
  private final ApiHost hostInfo;

  public RequestProcessor(PPConfig.ApiServer apiServer) {
    hostInfo = ApiHost.getHostByApiServer(apiServer);
  }

  /**
   * setApiHost writes into the shared DEV constant, so from then on every processor using DEV sees
   * this host, prefix and port, with the static host set equal to the host.
   */
  public RequestProcessor(String devHost, String devPrefix, int devPort) {
    hostInfo = ApiHost.getHostByApiServer(PPConfig.ApiServer.DEV);
    hostInfo.setApiHost(PPConfig.ApiServer.DEV, devHost, devPrefix, devPort);
  }

  public <Result, Response> Result execV2(UrlRequest<Result, Response> req, Map<String, Object> paramMap) throws Throwable {

    try {
      Map<String, Object> param;
      if (paramMap == null) {
        param = Util.newMap();
      } else {
        param = Util.copyMap(paramMap);
      }

      // Device and locale codes are added only to requests that are not external;
      // UrlFileGetRequest reports itself as external, so it gets neither.
      if (!req.isExternalRequest()) {
        param.put(PARAM_DEVICE_CD, PARAM_DEVICE_CD_VAL);
        param.put(PARAM_LOCAL_CD, Util.getLocaleCode().name());
      }

      // An app_id the caller already supplied is kept, and only a missing one is filled in from
      // the config.
      if (req.getAuthType() == ApiAuthType.APP_AUTH && !param.containsKey(RequestProcessor.PARAM_APP_ID)) {
        param.put(PARAM_APP_ID, PPCore.getInstance().getConfig().appId);
      }

      Uri uri;
      // File downloads use their raw URL directly, so no placeholders are substituted and no query
      // parameters are appended.
      if (req instanceof UrlFileGetRequest) {
        uri = Uri.parse(req.getRawUrl());
      } else {
        // This call removes the path variables it used from param, so they are not sent a second
        // time as parameters.
        uri = generateApiUri(hostInfo, req, param);
      }
      
      if (uri == null) {
        PPLog.e("pplus_network", "fail to generate uri! req:" + req);
        throw new PPException("fail to generate request uri!");
      }

      Map<String, Object> header = Util.newMap();
      // User-Agent arrives as a parameter but is sent as a header, and it is removed from param so
      // it is not passed to execute along with the parameters.
      if (param != null && param.containsKey(PARAM_USER_AGENT)) {
        String ua = (String) param.get(PARAM_USER_AGENT);
        param.remove(PARAM_USER_AGENT);
        header.put(PARAM_USER_AGENT, ua);
      }

      // TOKEN_AUTH sends the current access token; APP_AUTH sends an empty pp-imei header plus
      // every config entry except app_key; other auth types add no auth header.
      if (req.getAuthType() == ApiAuthType.TOKEN_AUTH) {
        header.put(PARAM_ACCESS_TOKEN, PPCore.getInstance().getAccessToken());
      } else if (req.getAuthType() == ApiAuthType.APP_AUTH) {
        header.put(PARAM_IMEI, "");

        // 앱 설정 값을 app_key 를 제외하고 헤더에 담는다.
        for (Map.Entry<String, String> appParam : PPCore.getInstance().getConfig().toMap().entrySet()) {
          if (!appParam.getKey().equals(PARAM_APP_KEY)) {
            header.put(appParam.getKey(), appParam.getValue());
          }
        }
      }

      // Only CustomUrlRequest carries the salted secure id header, which is read from the core
      // context.
      if (req instanceof CustomUrlRequest) {
        header.put(PARAM_SECURE_ID, Util.getSaltSecureId(PPCore.getInstance().getCtx()));
      }

      // The request supplies the handler that reads the raw response, and its handleResponse then
      // turns that response into the Result type.
      return req.handleResponse(PPHttpClient.getClient().execute(uri, header, param, req.getRequestHandler()));
    } catch (Throwable e) {
      throw e;
    }

  }

  /**
   * Branches are checked in order and the first match wins. DEV uses http with host:port. On QA
   * and REAL, the gcm register and eula agree routes get a fixed absolute API base chosen by
   * isDsa, and the banner routes map to fixed storage addresses. Everything else, including RDY
   * and TQ, uses the isDsa base (REAL versus any other host) or, without isDsa, the request
   * scheme, host and prefix. Example: QA, "/eula/{appId}/agree", appId=5 and isDsa false give the
   * QA www base plus "/eula/5/agree".
   */
  public Uri generateApiUri(ApiHost apiServer, UrlRequest<?,?> req, Map<String, ? super Object> param) {
    Uri.Builder builder = new Uri.Builder();

    // 1.standard api request
    if (ApiHost.DEV == hostInfo) {
      builder.scheme(RequestScheme.HTTP.name());
      // Static requests use staticHost instead of host; DEV is the only branch that appends the
      // port.
      builder.encodedAuthority(new StringBuilder().append((req.isStaticRequest() ? apiServer.staticHost : apiServer.host)).append(":")
          .append(apiServer.port).toString());
      builder.encodedPath(apiServer.urlPrefix + RequestHelper.setPathVariables(req.getRawUrl(), param, true));
    } else if (ApiHost.QA == hostInfo && req.getRawUrl().equals("/gcm/{app_id}/register/2")) {
      if (PPCore.getInstance().getConfig().optionalConfig.isDsa) {
        // The whole absolute address goes into the encoded path, and this branch sets no scheme or
        // authority.
        builder.encodedPath("https://qa-global.gameapi.example/api" + RequestHelper.setPathVariables(req.getRawUrl(), param, true));
      } else {
        builder.encodedPath("https://qa-www.gameapi.example/api" + RequestHelper.setPathVariables(req.getRawUrl(), param, true));
      }
    } else if (ApiHost.REAL == hostInfo && req.getRawUrl().equals("/gcm/{app_id}/register/2")) {
      if (PPCore.getInstance().getConfig().optionalConfig.isDsa) {
        builder.encodedPath("https://global.gameapi.example/api" + RequestHelper.setPathVariables(req.getRawUrl(), param, true));
      } else {
        builder.encodedPath("https://www.gameapi.example/api" + RequestHelper.setPathVariables(req.getRawUrl(), param, true));
      }
    } else if (ApiHost.QA == hostInfo && req.getRawUrl().equals("/eula/{appId}/agree")) {
      if (PPCore.getInstance().getConfig().optionalConfig.isDsa) {
        builder.encodedPath("https://qa-global.gameapi.example/api" + RequestHelper.setPathVariables(req.getRawUrl(), param, true));
      } else {
        builder.encodedPath("https://qa-www.gameapi.example/api" + RequestHelper.setPathVariables(req.getRawUrl(), param, true));
      }
    } else if (ApiHost.REAL == hostInfo && req.getRawUrl().equals("/eula/{appId}/agree")) {
      if (PPCore.getInstance().getConfig().optionalConfig.isDsa) {
        builder.encodedPath("https://global.gameapi.example/api" + RequestHelper.setPathVariables(req.getRawUrl(), param, true));
      } else {
        builder.encodedPath("https://www.gameapi.example/api" + RequestHelper.setPathVariables(req.getRawUrl(), param, true));
      }
    } else if (ApiHost.QA == hostInfo && req.getRawUrl().equals("/banner/routine")) {
      // The banner addresses are fixed and run no placeholder substitution, so every param stays
      // in the map and, for GET, becomes a query parameter.
      builder.encodedPath("https://banner-admin-dq.storage.example/routine/routine");
    } else if (ApiHost.REAL == hostInfo && req.getRawUrl().equals("/banner/routine")) {
      builder.encodedPath("https://banner-admin.storage.example/routine/routine");
    } else if (ApiHost.QA == hostInfo && req.getRawUrl().equals("/banner/detail")) {
      builder.encodedPath("https://banner-admin-dq.storage.example/routine/detail");
    } else if (ApiHost.REAL == hostInfo && req.getRawUrl().equals("/banner/detail")) {
      builder.encodedPath("https://banner-admin.storage.example/routine/detail");
    } else {
      if (PPCore.getInstance().getConfig().optionalConfig.isDsa) {
        if (ApiHost.REAL == hostInfo) {
          builder.encodedPath("https://global.gameapi.example/api" + RequestHelper.setPathVariables(req.getRawUrl(), param, true));
        } else {
          builder.encodedPath("https://qa-global.gameapi.example/api" + RequestHelper.setPathVariables(req.getRawUrl(), param, true));
        }
      } else {
        builder.scheme(req.getScheme().name());
        builder.encodedAuthority((req.isStaticRequest() ? apiServer.staticHost : apiServer.host));
        builder.encodedPath(apiServer.urlPrefix + RequestHelper.setPathVariables(req.getRawUrl(), param, true));
      }

    }
    // 2.composit api request
    if (req instanceof CompositeUrlRequest) {
      ((CompositeUrlRequest<?>) req).makeCompositeReqParam((Map) param);
    } else {
      // 3.get query param append to url
      if (param != null && req.getMethod() == HttpMethod.GET) {
        // Every entry still in param after path substitution becomes a query parameter, with null
        // values sent as empty strings; for methods other than GET, nothing is appended here.
        for (Map.Entry<String, ?> each : param.entrySet()) {
          builder.appendQueryParameter(each.getKey(), (each.getValue() == null ? "" : each.getValue().toString()));
        }
      }
    }
    return builder.build();
  }

  /**
   * The raw URL, after placeholder substitution, becomes the whole path, with no host data and no
   * device or auth parameters. The headers hold only an optional User-Agent and a JSON
   * Content-Type. It returns null when the response is null or its toString is empty, and
   * otherwise returns the result of handleResponse.
   */
  public <Result, Response> Result execExteranl(UrlRequest<Result, Response> req, Map<String, Object> paramMap) throws Throwable {

    try {
      Map<String, Object> param;
      if (paramMap == null) {
        param = Util.newMap();
      } else {
        param = Util.copyMap(paramMap);
      }

      Uri.Builder builder = new Uri.Builder();
      builder.encodedPath(RequestHelper.setPathVariables(req.getRawUrl(), param, true));
      if (req instanceof CompositeUrlRequest) {
        ((CompositeUrlRequest<?>) req).makeCompositeReqParam(param);
      } else {
        // 3.get query param append to url
        if (param != null && req.getMethod() == HttpMethod.GET) {
          for (Map.Entry<String, Object> each : param.entrySet()) {
            builder.appendQueryParameter(each.getKey(), (each.getValue() == null ? "" : each.getValue().toString()));
          }
        }
      }
      Uri uri = builder.build();

      if (uri == null) {
        PPLog.e("pplus_network", "fail to generate uri! ");
        throw new PPException("fail to generate request uri!");
      }

      Map<String, Object> header = Util.newMap();
      if (param != null && param.containsKey(PARAM_USER_AGENT)) {
        String ua = (String) param.get(PARAM_USER_AGENT);
        param.remove(PARAM_USER_AGENT);
        header.put(PARAM_USER_AGENT, ua);
      }
      header.put("Content-Type", "application/json");

      Response response = PPHttpClient.getClient().execute(uri, header, param, req.getRequestHandler());
      if (response != null && !TextUtils.isEmpty(response.toString())) {
        return req.handleResponse(response);
      } else {
        return null;
      }
    } catch (Throwable e) {
      throw e;
    }

  }

  /**
   * Per-server host data: the QA, RDY and REAL host strings already include a path segment, and
   * every constant has an empty urlPrefix.
   */
  public enum ApiHost {
    DEV("dev.platform.example", "dev.platform.example", "", 80),
    QA("qa-www.gameapi.example/api", "qa.www.gameapi.example/api", "", 80),
    RDY("rdy-www.gameapi.example/api", "rdy.www.gameapi.example/api", "", 80),
    REAL("www.gameapi.example/api", "www.gameapi.example/api", "", 80),
    TQ("tq.platform.example", "tq.static.platform.example", "", 80);

    public String host;
    public String staticHost;
    public String urlPrefix;
    public int port;

    /**
     * The two- and three-argument constructors reuse host as the static host, and the two-argument
     * one fixes the port at 80.
     */
    ApiHost(String host, String urlPrefix) {
      this.host = host;
      this.staticHost = host;
      this.urlPrefix = urlPrefix;
      this.port = 80;
    }

    ApiHost(String host, String urlPrefix, int port) {
      this.host = host;
      this.staticHost = host;
      this.urlPrefix = urlPrefix;
      this.port = port;
    }

    ApiHost(String host, String staticHost, String urlPrefix, int port) {
      this.host = host;
      this.staticHost = staticHost;
      this.urlPrefix = urlPrefix;
      this.port = port;
    }

    /**
     * Maps each ApiServer to the ApiHost of the same name; any other value falls back to REAL.
     */
    public static ApiHost getHostByApiServer(PPConfig.ApiServer apiServer) {
      switch (apiServer) {
        case DEV:
          return DEV;
        case QA:
          return QA;
        case RDY:
          return RDY;
        case REAL:
          return REAL;
        case TQ:
          return TQ;
        default:
          return REAL;

      }
    }

    /**
     * DEV 서버의 호스트 정보를 사용자가 설정할 수 있도록 한다. DEV 이외의 서버는 무시된다.
     */
    public void setApiHost(PPConfig.ApiServer apiServer, String host, String urlPrefix, int port) {
      // The static host is overwritten with host as well, so static requests on DEV go to the same
      // host.
      if (apiServer == PPConfig.ApiServer.DEV) {
        this.host = host;
        this.staticHost = host;
        this.urlPrefix = urlPrefix;
        this.port = port;
      }
    }
  }
}
