/*
 * Posts form-encoded parameters to a URL and returns the response body as UTF-8 text.
 */
package com.mideria.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 与学校服务器通信。设置了系统属性 mideria.server（如 http://127.0.0.1:8765）时，
 * 请求发往该服务器，地址中的路径保持不变。
 */
public class WebServiceUtil {

	private static final String ENCODING = "UTF-8";

	/**
	 * 以表单方式 POST 参数（值为 null 时发送空值），返回响应内容
	 */
	public static String submitDataByDoPost(Map<String, String> params, String url)
			throws IOException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			// Keys and values are URL-encoded in UTF-8 in the map's iteration order, so {a: "x y",
			// b: null} becomes a=x+y&b=.
			String value = entry.getValue() == null ? "" : entry.getValue();
			body.append(URLEncoder.encode(entry.getKey(), ENCODING)).append('=')
					.append(URLEncoder.encode(value, ENCODING));
		}
		byte[] data = body.toString().getBytes(ENCODING);

		URL target = new URL(url);
		String server = System.getProperty("mideria.server");
		if (server != null && server.length() > 0) {
			// getFile keeps the path and query, so only the scheme, host and port are replaced by
			// the property value.
			target = new URL(server + target.getFile());
		}
		HttpURLConnection conn = (HttpURLConnection) target.openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=" + ENCODING);
			// A fixed length sends a Content-Length header and streams the body without buffering
			// it first.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			// getInputStream throws IOException for an error status such as 404 or 500, so callers
			// get a failure instead of an error page.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				result.write(buffer, 0, len);
			}
			in.close();
			return result.toString(ENCODING);
		} finally {
			// Runs whether the exchange succeeds or throws, releasing the connection either way.
			conn.disconnect();
		}
	}
}
