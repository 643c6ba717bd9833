/*
 * Port 0 lets Backend pick a free port; synchronized keeps concurrent first calls from starting
 * two servers, and the comparison with UrlFinals.URL_HEADER detects that UrlFinals already
 * captured a different value.
 */
package com.belvarel.NanshaYinXiang;

import backend.Backend;

import com.belvarel.NanshaYinXiang.finals.UrlFinals;

/**
 * Points the app at the backend stand-in: the first call in the test JVM starts it on a free port
 * and sets nansha.server, unless that is already set (then that server is used). Call it from
 * {@code @BeforeClass}, before anything reads UrlFinals; its state lives as long as the JVM, so
 * each test makes its own accounts.
 */
public class TestServer {

	public static synchronized String url() throws Exception {
		String url = System.getProperty("nansha.server");
		if (url == null) {
			url = "http://127.0.0.1:" + Backend.start(0).port();
			System.setProperty("nansha.server", url);
		}
		if (!UrlFinals.URL_HEADER.equals(url))
			throw new IllegalStateException("UrlFinals was read before TestServer.url()");
		return url;
	}
}
