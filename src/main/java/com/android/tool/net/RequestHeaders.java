/*
 * Ordered by insertion, so headers are applied in the order they were set.
 */
package com.android.tool.net;

import java.util.LinkedHashMap;

/**
 * The headers a request is sent with, one value per name.
 */
public class RequestHeaders extends LinkedHashMap<String, String> {
	public void set(String name, String value) {
		put(name, value);
	}
}
