/*
 * Copies source to target through FileUtils.copyFile on whatever thread runs it, then sends the
 * given message to the handler. An IOException prints its stack trace, and no message is sent.
 */
package com.android.tool.download;

import android.os.Handler;
import android.os.Message;

import com.android.tool.FileUtils;

import java.io.IOException;

class CopyTask implements Runnable {
	final String source;
	final String target;
	final Handler handler;
	final Message message;
	final FileCopier owner;
	CopyTask(FileCopier owner,String source, String target, Handler handler, Message message) {
		this.owner=owner;
		this.source = source;
		this.target = target;
		this.handler = handler;
		this.message = message;
	}

	@Override
	public void run() {
		try {
			FileUtils.copyFile(source, target);
			handler.sendMessage(message);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
