/*
 * Drives DownloadTask end to end against a local TestServer: full download, Range resume, fallback
 * when ranges are refused, replacement of a finished task, an existing target, cancel before and
 * during streaming, and failure then retry. Listener calls come from the connection worker, so
 * tests wait through RecordingListener's polling. Since connections run one at a time, drainQueue
 * waits for a trailing download to be sure earlier ones are over.
 */
package com.android.tool.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.database.DatabaseUtils;

import org.robolectric.RuntimeEnvironment;

import com.android.tool.Strings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Context context;
	private TestServer server;

	@Before
	public void setUp() throws IOException {
		context = RuntimeEnvironment.getApplication();
		// Makes the manager before any task is built in the tests.
		DownloadManager.getInstance(context);
		// 50000 bytes, so offsets like 12345 and 7000 fall inside the body.
		server = new TestServer(50000);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Writes the first length bytes of body where a broken download would leave them, beside the
	 * target under the .tmp suffix.
	 */
	static void writePart(File file, byte[] body, int length) throws IOException {
		try (FileOutputStream out = new FileOutputStream(file.getPath() + Strings.TEMP_FILE_SUFFIX)) {
			out.write(body, 0, length);
		}
	}

	// Connections run one at a time in order, so once this download ends every earlier one has.
	private void drainQueue() throws Exception {
		File file = new File(folder.getRoot(), "last.bin");
		assertEquals(4, RecordingListener.start(new DownloadTask(server.url("last"), file, 0)).awaitEnd());
	}

	@Test
	public void downloadsIntoFileWithStatesAndProgress() throws Exception {
		File file = new File(folder.getRoot(), "a.bin");
		DownloadTask task = new DownloadTask(server.url("a"), file, 0);
		RecordingListener listener = RecordingListener.start(task);

		assertEquals(4, listener.awaitEnd());
		// States 1, 2 and 4 come in that order, with nothing else in between.
		assertEquals(Arrays.asList(1, 2, 4), listener.states);
		assertEquals(server.body.length, listener.progress.get());
		assertArrayEquals(server.body, Files.readAllBytes(file.toPath()));
		// The partial file is gone once the download completes.
		assertFalse(new File(file.getPath() + Strings.TEMP_FILE_SUFFIX).exists());
		assertEquals(server.body.length, task.getTotalLength());
		assertEquals(TestServer.ETAG, task.getEtag());
	}

	@Test
	public void resumesPartialFileByRange() throws Exception {
		File file = new File(folder.getRoot(), "b.bin");
		writePart(file, server.body, 12345);
		DownloadTask task = new DownloadTask(server.url("b"), file, 1);
		RecordingListener listener = RecordingListener.start(task);

		assertEquals(4, listener.awaitEnd());
		assertEquals("bytes=12345-", server.range);
		// Progress counts only the fetched bytes: 50000 - 12345 = 37655.
		assertEquals(server.body.length - 12345, listener.progress.get());
		assertArrayEquals(server.body, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void serverWithoutRangesRestartsFromZero() throws Exception {
		// The server now answers 200 with the whole body whatever the Range says.
		server.ignoreRanges = true;
		File file = new File(folder.getRoot(), "c.bin");
		writePart(file, server.body, 7000);
		DownloadTask task = new DownloadTask(server.url("c"), file, 1);
		RecordingListener listener = RecordingListener.start(task);

		assertEquals(4, listener.awaitEnd());
		// The task falls back to kind 0 after the refusal.
		assertEquals(0, task.getKind());
		assertArrayEquals(server.body, Files.readAllBytes(file.toPath()));
		drainQueue();
		// The refused range costs one reconnect, then the queue's own request.
		assertEquals(3, server.requests.get());
	}

	@Test
	public void startingAgainReplacesFinishedTaskAndRow() throws Exception {
		String url = server.url("g");
		File file = new File(folder.getRoot(), "g.bin");
		assertEquals(4, RecordingListener.start(new DownloadTask(url, file, 0)).awaitEnd());
		file.delete();
		DownloadTask again = new DownloadTask(url, file, 0);
		assertEquals(4, RecordingListener.start(again).awaitEnd());

		List tasks = DownloadManager.peekInstance().getTasks();
		// The manager holds the second task exactly once.
		assertEquals(1, tasks.stream().filter(again::equals).count());
		assertEquals(1, rows(url, file));
	}

	@Test
	public void existingFileCompletesWithoutRequest() throws Exception {
		// An empty file at the target is enough to end the task in state 4.
		File file = folder.newFile("d.bin");
		DownloadTask task = new DownloadTask(server.url("d"), file, 0);
		// No wait is needed: start returns with the state already set.
		task.start();

		assertEquals(4, task.getState());
		assertEquals(0, server.requests.get());
	}

	@Test
	public void cancelRemovesTaskAndRow() throws Exception {
		// Every request blocks on this latch, keeping the download open while cancel is checked;
		// stop releases it.
		server.hold = new CountDownLatch(1);
		String url = server.url("e");
		File file = new File(folder.getRoot(), "e.bin");
		DownloadTask task = new DownloadTask(url, file, 0);
		task.start();
		// start writes the row before any answer arrives.
		assertEquals(1, rows(url, file));

		task.cancel();
		assertEquals(0, task.getState());
		assertFalse(DownloadManager.getInstance(context).getTasks().contains(task));
		assertEquals(0, rows(url, file));
	}

	@Test
	public void cancelWhileStreamingLeavesNoFinalFile() throws Exception {
		File file = new File(folder.getRoot(), "h.bin");
		DownloadTask task = new DownloadTask(server.url("h"), file, 0);
		// Cancels on the first progress call, while bytes are still arriving.
		task.setListener(new RecordingListener() {
			@Override
			public void onProgress(DownloadTask task, long byteAdded) {
				task.cancel();
			}
		});
		task.start();
		drainQueue();

		assertEquals(0, task.getState());
		// The target never appears, even though some bytes were received.
		assertFalse(file.exists());
	}

	// Rows of any status for this download, in the manager's database.
	private long rows(String url, File file) {
		// Opens a helper on the manager's context and counts rows matching key and path.
		return DatabaseUtils.queryNumEntries(new DownloadDbHelper(DownloadManager.peekInstance().context).getReadableDatabase(),
				DownloadDao.TABLE_NAME, Strings.DOWNLOAD_SELECTION_KEY_PATH, new String[] { url, file.getPath() });
	}

	@Test
	public void failsAfterThreeReconnectsThenRetrySucceeds() throws Exception {
		server.errorStatus = 500;
		File file = new File(folder.getRoot(), "f.bin");
		DownloadTask task = new DownloadTask(server.url("f"), file, 0);
		RecordingListener listener = RecordingListener.start(task);

		assertEquals(5, listener.awaitEnd());
		assertEquals(Arrays.asList(1, 5), listener.states);
		// Four requests: the first attempt and three reconnects.
		assertEquals(4, server.requests.get());

		server.errorStatus = 0;
		RecordingListener retried = new RecordingListener();
		task.setListener(retried);
		// retry reruns the failed task, which the server now answers with 200.
		task.retry();
		assertEquals(4, retried.awaitEnd());
		assertArrayEquals(server.body, Files.readAllBytes(file.toPath()));
	}
}
