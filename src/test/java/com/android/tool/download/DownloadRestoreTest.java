/*
 * Checks that a newly made manager reloads unfinished rows: the status-4 row is skipped, the
 * status-1 and status-5 rows return as tasks in state 5, and retrying the one with a partial file
 * resumes it by Range to a complete file.
 */
package com.android.tool.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs in its own JVM (surefire forks per class), so the manager is made here for the first time.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadRestoreTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void unfinishedRowsComeBackFailedAndResume() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		TestServer server = new TestServer(30000);
		DownloadDao dao = new DownloadDao(context);
		File file = new File(folder.getRoot(), "running.bin");
		// Leaves 9000 of the 30000 bytes in the partial file, so retry should request bytes=9000-.
		DownloadTaskTest.writePart(file, server.body, 9000);
		dao.insert(row(server.url("running"), file, 1));
		dao.insert(row(server.url("done"), new File(folder.getRoot(), "done.bin"), 4));
		dao.insert(row(server.url("failed"), new File(folder.getRoot(), "failed.bin"), 5));

		List tasks = DownloadManager.getInstance(context).getTasks();
		// Two tasks: the finished row is not loaded.
		assertEquals(2, tasks.size());
		DownloadTask running = null;
		for (Object item : tasks) {
			DownloadTask task = (DownloadTask) item;
			// A row left in state 1 comes back as 5, so it needs a retry like a failed one.
			assertEquals(5, task.getState());
			if (task.getUrl().equals(server.url("running")))
				running = task;
		}
		RecordingListener listener = new RecordingListener();
		running.setListener(listener);
		running.retry();

		assertEquals(4, listener.awaitEnd());
		assertEquals("bytes=9000-", server.range);
		assertArrayEquals(server.body, Files.readAllBytes(file.toPath()));
		server.stop();
	}

	private static DownloadInfo row(String url, File file, int status) {
		DownloadInfo info = new DownloadInfo();
		info.key = url;
		info.path = file.getPath();
		info.status = status;
		// Kind 1, as in the DownloadTaskTest resume case, lets the task send a Range.
		info.kind = 1;
		return info;
	}
}
