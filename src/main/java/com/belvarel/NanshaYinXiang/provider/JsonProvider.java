/*
 * Converts between JSON text and objects through one shared Gson instance.
 */
package com.belvarel.NanshaYinXiang.provider;

import com.google.gson.Gson;

/**
 * JSON 解析：按字段名绑定
 */
public class JsonProvider {

	private static final Gson GSON = new Gson();

	public static <T> T parseJson(String json, Class<T> cls) throws Exception {
		T result = GSON.fromJson(json, cls);
		// Gson returns null for empty input; this turns it into an exception so callers never get
		// null.
		if (result == null)
			throw new Exception("empty json");
		return result;
	}

	public static String toJson(Object obj) {
		return GSON.toJson(obj);
	}
}
