/*
 * Contract for a request that a worker thread runs; it reports through a ConnectionListener and
 * keeps its outcome readable afterwards until reset.
 */
package com.android.tool.net;

import java.io.InputStream;
import java.util.Map;

/**
 * One request and its answer. Running it makes the request and reports to the listener.
 */
public interface HttpResponse extends Runnable {
	void setListener(ConnectionListener listener);

	/**
	 * Fill these before running; the request is sent with them.
	 */
	RequestHeaders getRequestHeaders();

	/**
	 * 200 once the server has answered with success, also for a range; never 200 before.
	 */
	int getResponseCode();

	/**
	 * Response header values by name; names are looked up ignoring case.
	 */
	Map getHeaders();

	InputStream getInputStream();

	Exception getError();

	void disconnect();

	/**
	 * Clears what an earlier run left, so the request can run again.
	 */
	void reset();
}
