/*
 * Runs one GET: it opens the connection, applies every request header, reads the status and
 * response headers, then calls the listener with step 200, -4 or -3 and disconnects. The outcome
 * stays in fields after run, and reset clears them before the same object runs again.
 */
package com.android.tool.net;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.TreeMap;

/**
 * A GET over HttpURLConnection, made on the thread that runs it. The listener reads the body
 * inside onUpdate, after which the connection is closed.
 */
public class HttpConnection implements HttpResponse {
	private final UrlSource source;
	private final RequestHeaders requestHeaders = new RequestHeaders();
	private ConnectionListener listener;
	private HttpURLConnection connection;
	private InputStream inputStream;
	private int responseCode = -1;
	/**
	 * Case-insensitive keys let a lookup of etag find ETag.
	 */
	private final Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	private Exception error;

	/**
	 * The context is not kept.
	 */
	public HttpConnection(Context context, UrlSource source) {
		this.source = source;
	}

	@Override
	public void run() {
		int step;
		try {
			connection = (HttpURLConnection) new URL(source.getUrl()).openConnection();
			for (Map.Entry<String, String> header : requestHeaders.entrySet())
				connection.setRequestProperty(header.getKey(), header.getValue());
			// Headers must be set before this call, which sends the request and waits for the
			// status.
			int code = connection.getResponseCode();
			for (String name : connection.getHeaderFields().keySet()) {
				// The status line is listed under a null name.
				if (name != null)
					headers.put(name, connection.getHeaderField(name));
			}
			// A 206 range answer also reports 200, so Content-Range is what tells a partial body
			// from a full one.
			if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_PARTIAL) {
				inputStream = connection.getInputStream();
				responseCode = 200;
				step = 200;
			} else {
				responseCode = code;
				error = new IOException("HTTP " + code + " " + connection.getResponseMessage());
				step = -4;
			}
		} catch (Exception ex) {
			error = ex;
			step = -3;
		}
		if (listener != null)
			listener.onUpdate(this, step);
		disconnect();
	}

	@Override
	public void setListener(ConnectionListener listener) {
		this.listener = listener;
	}

	@Override
	public RequestHeaders getRequestHeaders() {
		return requestHeaders;
	}

	@Override
	public int getResponseCode() {
		return responseCode;
	}

	@Override
	public Map getHeaders() {
		return headers;
	}

	@Override
	public InputStream getInputStream() {
		return inputStream;
	}

	@Override
	public Exception getError() {
		return error;
	}

	@Override
	public void disconnect() {
		try {
			if (inputStream != null)
				inputStream.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		if (connection != null)
			connection.disconnect();
	}

	@Override
	public void reset() {
		// Nothing is closed here; run has already disconnected.
		connection = null;
		inputStream = null;
		responseCode = -1;
		headers.clear();
		error = null;
	}
}
