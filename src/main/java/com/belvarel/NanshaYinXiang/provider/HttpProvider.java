/*
 * Performs blocking HTTP GETs and form POSTs through HttpURLConnection. Every public method
 * funnels into the four-argument request, which opens the connection, writes a form when params
 * are given, rejects non-2xx statuses and returns the body, the first cookie and the status. A
 * caller keeps a session by taking index 1 of a returned array and passing it back as the session
 * argument of a later call.
 */
package com.belvarel.NanshaYinXiang.provider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP 访问：GET 与表单 POST，按需带上或取回会话 cookie
 */
public class HttpProvider {

	/**
	 * Fifteen seconds, applied separately to connecting and to each read.
	 */
	private static final int TIMEOUT = 15 * 1000;

	public static String getMessage(String url) throws Exception {
		return request(url, null, null)[0];
	}

	/**
	 * query is appended to url as it is.
	 */
	public static String getMessage(String url, String query) throws Exception {
		return request(url + query, null, null)[0];
	}

	public static String getMessageWithEncode(String url, String charset) throws Exception {
		return request(url, null, null, charset)[0];
	}

	/**
	 * Sends the session cookie but returns only the body.
	 */
	public static String getMessageWithStatus(String url, String session) throws Exception {
		return request(url, null, session)[0];
	}

	public static String getMessageWithStatus(String url, String charset, String session) throws Exception {
		return request(url, null, session, charset)[0];
	}

	/**
	 * @return [0] the body, [1] the session cookie the server set, "" when none
	 */
	public static String[] getMessageWithReturnStatus(String url) throws Exception {
		return request(url, null, null);
	}

	public static String postMessage(String url, Map<String, String> params) throws Exception {
		return request(url, params, null)[0];
	}

	public static String[] postMessageWithStatus(String url, Map<String, String> params, String session) throws Exception {
		return request(url, params, session);
	}

	public static String[] postMessageWithReturnStatus(String url, Map<String, String> params) throws Exception {
		return request(url, params, null);
	}

	public static String postMessageWithSendStatus(String url, Map<String, String> params, String session) throws Exception {
		return request(url, params, session)[0];
	}

	public static String postEmptyMessageWithSendStatus(String url, String session) throws Exception {
		// An empty map still takes the POST branch, so this request goes out as a POST with a
		// zero-length body rather than as a GET.
		return request(url, java.util.Collections.<String, String> emptyMap(), session)[0];
	}

	private static String[] request(String url, Map<String, String> params, String session) throws IOException {
		// Responses are decoded as UTF-8 unless a caller picks another charset.
		return request(url, params, session, "UTF-8");
	}

	/**
	 * POSTs params as a form when they are given, else GETs. Sends the session as the Cookie
	 * header when it is not empty.
	 */
	private static String[] request(String url, Map<String, String> params, String session, String charset) throws IOException {
		// Any '|' in the URL is percent-encoded as %7C before the URL is parsed; every other
		// character is passed on as given.
		HttpURLConnection conn = (HttpURLConnection) new URL(url.replace("|", "%7C")).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setUseCaches(false);
		if (session != null && session.length() > 0)
			conn.setRequestProperty("Cookie", session);
		try {
			if (params != null) {
				StringBuilder form = new StringBuilder();
				for (Map.Entry<String, String> entry : params.entrySet()) {
					// Entries with a null value are left out entirely rather than sent as "key=".
					if (entry.getValue() == null)
						continue;
					if (form.length() > 0)
						form.append('&');
					// Keys and values are always encoded as UTF-8, whatever charset decodes the
					// response; for example {"q": "a b"} becomes q=a+b.
					form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				}
				byte[] body = form.toString().getBytes("UTF-8");
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				// Sends Content-Length from the byte count instead of buffering the body, and must
				// come before getOutputStream.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			// getResponseCode sends the request if it has not gone out yet; a status such as 404
			// falls outside 200–299 and throws, so callers never receive an error body.
			int status = conn.getResponseCode();
			if (status < 200 || status >= 300)
				throw new IOException("HTTP " + status + " " + url);
			// The whole body is read into memory and then decoded with the chosen charset.
			String body = new String(readAll(conn.getInputStream()), charset);
			// Index 1 is "" when the server set no cookie; index 2 is the status as a decimal
			// string, such as "200".
			return new String[] { body, getCookie(conn), String.valueOf(status) };
		} finally {
			// Runs both on success and when a step throws, so the connection is released either
			// way.
			conn.disconnect();
		}
	}

	/**
	 * The name=value pair of the first Set-Cookie header, or "".
	 */
	private static String getCookie(HttpURLConnection conn) {
		// Index 0 is the status line, whose key is null, so the scan starts at 1 and ends at the
		// first missing key.
		for (int i = 1; conn.getHeaderFieldKey(i) != null; i++) {
			if (conn.getHeaderFieldKey(i).equalsIgnoreCase("Set-Cookie"))
				return conn.getHeaderField(i).split(";", 2)[0].trim();
		}
		return "";
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1)
			out.write(buffer, 0, n);
		// Closes the stream it has drained; an empty body gives an empty array.
		in.close();
		return out.toByteArray();
	}
}
