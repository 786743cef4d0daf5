package com.brareno.core.internal.request;

import com.brareno.base.PPBase;
import com.brareno.base.util.PPStreamUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * Downloads the answer into a temporary file.
 */
public class FileGetRequestHandler implements PPHandler<File> {

  @Override
  public void writeRequest(HttpURLConnection conn, Map<String, Object> param) throws IOException {
    conn.setRequestMethod(HttpMethod.GET.name());
  }

  @Override
  public File readResponse(HttpURLConnection conn) throws IOException {
    File file = File.createTempFile("pp_file", ".tmp", PPBase.getAppContext().getCacheDir());
    InputStream in = null;
    OutputStream out = null;
    try {
      in = conn.getInputStream();
      out = new FileOutputStream(file);
      byte[] buf = new byte[8192];
      for (int len; (len = in.read(buf)) > 0; ) {
        out.write(buf, 0, len);
      }
    } catch (IOException e) {
      file.delete();
      throw e;
    } finally {
      PPStreamUtil.closeQuietly(in);
      PPStreamUtil.closeQuietly(out);
    }
    return file;
  }
}
