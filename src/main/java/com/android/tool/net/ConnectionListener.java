/*
 * Receives the outcome of a request run, once per run, on the thread that ran it.
 */
package com.android.tool.net;

public interface ConnectionListener {
	/**
	 * Step 200: the server answered with success and the body can be read; -3: the request failed
	 * with an exception; -4: the server answered with an error status.
	 */
	void onUpdate(HttpResponse response, int step);
}
