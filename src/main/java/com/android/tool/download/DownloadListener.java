package com.android.tool.download;

public interface DownloadListener{
	/**
	 * Called only when the state actually changes, after the manager has seen the change.
	 */
	public void onStateChanged(DownloadTask task,int state);
	/**
	 * 下载进度更新
	 * @param task 当前的下载任务
	 * @param byteAdded 本次新写入的字节数
	 */
	public void onProgress(DownloadTask task,long byteAdded);
}
