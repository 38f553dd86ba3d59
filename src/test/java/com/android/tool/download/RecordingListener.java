/*
 * Listener calls arrive on the worker thread while the test thread polls, so both fields are
 * thread-safe.
 */
package com.android.tool.download;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Records the states and progress a task reports, and waits for it to end in state 4 or 5.
 */
class RecordingListener implements DownloadListener {
	final List<Integer> states = new CopyOnWriteArrayList<>();
	final AtomicLong progress = new AtomicLong();

	/**
	 * The listener is set before start so no early state change is missed.
	 */
	static RecordingListener start(DownloadTask task) {
		RecordingListener listener = new RecordingListener();
		task.setListener(listener);
		task.start();
		return listener;
	}

	@Override
	public void onStateChanged(DownloadTask task, int state) {
		states.add(state);
	}

	@Override
	public void onProgress(DownloadTask task, long byteAdded) {
		progress.addAndGet(byteAdded);
	}

	int awaitEnd() throws InterruptedException {
		long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
		while (!states.contains(4) && !states.contains(5) && System.nanoTime() < end)
			Thread.sleep(10);
		// Returns the last state, or -1 if none came; after the 20-second timeout it may be
		// neither 4 nor 5.
		return states.isEmpty() ? -1 : states.get(states.size() - 1);
	}
}
