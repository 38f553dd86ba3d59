/*
 * Immutable holder of the URL string a connection opens.
 */
package com.android.tool.net;

public class UrlSource {
	private final String url;

	public UrlSource(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
