/*
 * Starts each copy on a new thread running CopyTask, returning at once.
 */
package com.android.tool.download;

import android.os.Handler;
import android.os.Message;

public class FileCopier {
	public void copyAsync(String source,String target,Handler handler,Message message) {
		new Thread(new CopyTask(this,source, target, handler, message)).start();
	}
}
