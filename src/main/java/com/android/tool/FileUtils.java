/*
 * Streams one file's bytes into another in 4096-byte chunks; try-with-resources closes both
 * streams, in reverse order, even when opening the target or a read or write throws.
 */
package com.android.tool;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
	/**
	 * Copies the bytes of source into target, replacing what target held.
	 */
	public static void copyFile(String source, String target) throws IOException {
		try (InputStream in = new FileInputStream(source);
				OutputStream out = new FileOutputStream(target)) {
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1)
				out.write(buffer, 0, read);
		}
	}
}
