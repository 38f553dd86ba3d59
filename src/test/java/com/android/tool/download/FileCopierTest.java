/*
 * Checks that FileCopier.copyAsync copies a file and then delivers the given message to the
 * handler, and that it delivers nothing when the source is missing. The copy helper polls until a
 * message arrives or the deadline passes, idling the paused Robolectric main looper each time so
 * posted messages get dispatched.
 */
package com.android.tool.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileCopierTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final List<Integer> delivered = new ArrayList<>();
	/**
	 * The lambda returns the true that add gives back, marking each message handled after
	 * recording its what.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper(), message -> delivered.add(message.what));

	private void copy(File source, File target, int what, long millis) throws InterruptedException {
		new FileCopier().copyAsync(source.getPath(), target.getPath(), handler, Message.obtain(handler, what));
		// With a missing source nothing arrives, so the full 500 ms passes.
		for (long end = System.currentTimeMillis() + millis; delivered.isEmpty() && System.currentTimeMillis() < end;) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void copiesInBackgroundThenDelivers() throws Exception {
		byte[] bytes = new byte[10000];
		// Seed 1 fixes the content across runs.
		new java.util.Random(1).nextBytes(bytes);
		File source = folder.newFile("source");
		Files.write(source.toPath(), bytes);
		File target = new File(folder.getRoot(), "target");
		copy(source, target, 7, 10000);

		assertEquals(List.of(7), delivered);
		assertArrayEquals(bytes, Files.readAllBytes(target.toPath()));
	}

	@Test
	public void missingSourceDeliversNothing() throws Exception {
		File target = new File(folder.getRoot(), "target");
		copy(new File(folder.getRoot(), "missing"), target, 7, 500);

		assertEquals(List.of(), delivered);
		// A failed copy leaves no target behind.
		assertFalse(target.exists());
	}
}
