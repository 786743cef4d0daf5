package com.brareno.core.internal.task;

import com.brareno.core.internal.PPConstant;
import com.brareno.core.internal.util.PPLog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a json log to a url and forgets it; a failure is only logged.
 */
public class ServerRequestThread extends Thread {

	private final String url;
	private final String json;

	public ServerRequestThread(String url, String json) {
		this.url = url;
		this.json = json;
	}

	@Override
	public void run() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(PPConstant.HTTP_TIMEOUT);
			conn.setReadTimeout(PPConstant.HTTP_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json");
			OutputStream out = conn.getOutputStream();
			out.write(json.getBytes("UTF-8"));
			out.close();
			PPLog.d(PPConstant.LOG_TAG_NETWORK, "log sent : " + conn.getResponseCode() + " " + url);
		} catch (Exception e) {
			PPLog.w(PPConstant.LOG_TAG_NETWORK, "log not sent : " + url, e);
		} finally {
			if (conn != null) conn.disconnect();
		}
	}
}
