/*
 * Both methods open an HttpURLConnection and end in read, which takes the whole response body as
 * UTF-8 text and always disconnects. post first writes the encoded form into the request body.
 * Failures while opening, writing or reading a failing status reach the caller as IOException.
 */
package app.weather.support;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * HTTP GET and form POST that return the body as UTF-8 text and throw on failure (unlike
 * HttpUtils.httpGet, which returns "").
 */
public class HttpUtil {

	public static String get(String url) throws IOException {
		return read((HttpURLConnection) new URL(url).openConnection());
	}

	/**
	 * Sends the params form-urlencoded, UTF-8.
	 */
	public static String post(String url, Map<String, String> params) throws IOException {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			// The '&' goes only between pairs, so one param gives "a=1" and an empty map sends an
			// empty body.
			if (form.length() > 0) {
				form.append('&');
			}
			// URLEncoder escapes '&' and '=' and turns spaces into '+', so a key or value cannot
			// split the pairs.
			form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(param.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		// Must be set before getOutputStream, which is what opens the request body.
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = conn.getOutputStream();
		out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		out.close();
		// The body is fully written and its stream closed before the response is read.
		return read(conn);
	}

	/**
	 * getInputStream throws an IOException on a status of 400 or more.
	 */
	private static String read(HttpURLConnection conn) throws IOException {
		try {
			InputStream in = conn.getInputStream();
			// Reads to the end of the stream, so the whole body is held in memory at once.
			String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			in.close();
			return body;
		} finally {
			// Runs even when reading throws, so the connection is released on every path.
			conn.disconnect();
		}
	}
}
