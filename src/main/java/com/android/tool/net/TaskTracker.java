/*
 * Queues requests on one worker thread; each finishes its listener call and disconnect before the
 * next starts.
 */
package com.android.tool.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskTracker {
	/**
	 * One thread, so connections run one at a time in the order submitted.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	public void submit(HttpResponse response) {
		executor.execute(response);
	}
}
