package com.brareno.core.internal.request;

import com.brareno.core.internal.request.dto.ApiAuthType;
import com.brareno.core.internal.request.dto.JsonResult;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * Uploads the profile image: a multipart form with the "image" param's file and the other params as fields.
 */
public class ImageUploadRequest extends BasicJsonUrlRequest<HashMap<String, String>> {

  private static final String BOUNDARY = "----PPImageUpload";

  public ImageUploadRequest() {
    super(RequestScheme.HTTPS, HttpMethod.POST, "/members/profile/img",
        new TypeToken<JsonResult<HashMap<String, String>>>() {
        }.getType(), ApiAuthType.TOKEN_AUTH);
  }

  @Override
  public PPHandler<String> getRequestHandler() {
    return new FormHandler(HttpMethod.POST) {
      @Override
      public void writeRequest(HttpURLConnection conn, Map<String, Object> param) throws IOException {
        conn.setRequestMethod(HttpMethod.POST.name());
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        OutputStream out = conn.getOutputStream();
        for (Map.Entry<String, Object> each : param.entrySet()) {
          String head = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + each.getKey() + "\"";
          if (each.getKey().equals("image")) {
            File file = new File(each.getValue().toString());
            out.write((head + "; filename=\"" + file.getName()
                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            InputStream in = new FileInputStream(file);
            try {
              byte[] buf = new byte[8192];
              for (int len; (len = in.read(buf)) > 0; ) {
                out.write(buf, 0, len);
              }
            } finally {
              in.close();
            }
          } else {
            out.write((head + "\r\n\r\n" + each.getValue()).getBytes("UTF-8"));
          }
          out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        out.close();
      }
    };
  }
}
