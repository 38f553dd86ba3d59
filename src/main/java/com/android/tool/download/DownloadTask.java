/*
 * Runs one HTTP download into a temporary file beside the target file, renaming it into place when
 * the stream ends. start, when no equal task blocks it, sets state 1 and has DownloadManager
 * insert its row and submit the connection. The connection calls back onUpdate, which on step 200
 * sets state 2 and streams the body through writeStream. Each state change goes through setState,
 * which persists the task through the manager and notifies the listener. Errors reconnect with a
 * fresh HttpConnection up to maxRetries times before the task ends in state 5. With kind 1 the
 * request asks for bytes from the temp file's current length onward.
 */
package com.android.tool.download;

import android.content.Context;

import com.android.tool.Strings;
import com.android.tool.net.ConnectionListener;
import com.android.tool.net.HttpConnection;
import com.android.tool.net.HttpResponse;
import com.android.tool.net.UrlSource;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Map;

public class DownloadTask implements ConnectionListener {
	private int state;
	private String url;
	private File file;
	private HttpResponse connection;
	private BufferedInputStream inputStream;
	private DownloadManager manager;
	private DownloadListener listener;
	private int totalLength;// 总共需要下载的字节数
	private int kind;
	private int downloadedBytes;
	private String etag;
	private String fileName;
	private String label;
	private Object userData;
	private int retryCount;
	private int maxRetries=3;
	public String getLabel() {
		return label;
	}

	/**
	 * Rebuilds a task from a stored row while DownloadManager's constructor runs; peekInstance
	 * already returns that manager.
	 */
	DownloadTask(Context context, DownloadInfo info) {
		UrlSource src = new UrlSource(info.key);
		this.connection =new HttpConnection(context,src);
		this.manager = DownloadManager.peekInstance();
		this.url = info.key;
		this.file = new File(info.path);
		this.downloadedBytes = info.downloaded;
		this.totalLength = info.total;
		this.state = info.status;
		this.etag = info.etag;
		this.fileName = info.fileName;
		this.kind = info.kind;
		this.label = info.tag;
	}
	/**
	 * Repeating the current state does nothing. Otherwise the task is persisted through
	 * updateTask, or cancelled when the manager is paused and the state is 4 or it is running and
	 * the state is 5. The listener hears it last.
	 */
	void setState(int state) {
		if (state != this.state) {
			this.state = state;
			if (state == 4 && this.manager.isPaused()
					|| state == 5 && this.manager.isRunning()) {
				cancel();
			} else
				this.manager.updateTask(this);
			if(this.listener!=null)
				this.listener.onStateChanged(this,state);
		}
	}

	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}

	/**
	 * Writes the body to path plus TEMP_FILE_SUFFIX. In kind 1 it appends after checking the
	 * server's resume point; afterwards it always closes the stream and file and disconnects the
	 * response it started with.
	 */
	private void writeStream(InputStream in) {
		// onError may replace the connection with a new one, which must not be closed below.
		HttpResponse response = connection;
		RandomAccessFile target = null;
		try {
			File tmp = new File(file.getAbsolutePath() + Strings.TEMP_FILE_SUFFIX);
			target = new RandomAccessFile(tmp, Strings.FILE_ACCESS_MODE);
			if (kind == 1) {
				String accepts = (String) connection.getHeaders()
						.get(Strings.HEADER_ACCEPT_RANGES);
				if (!Strings.RANGE_UNIT.equalsIgnoreCase(accepts)) {
					// Dropping to kind 0 makes the retry from onError request the whole file from
					// byte 0.
					kind = 0;
					//no accept range
					throw new RuntimeException(Strings.ERROR_RANGE_NOT_ACCEPTED);
				}
				String contentRange = (String) connection.getHeaders()
						.get(Strings.HEADER_CONTENT_RANGE);
				if (contentRange != null) {
					// For "bytes 100-199/1000", substring(6) gives "100-199/1000", which splits
					// into 100, 199 and 1000; 100 must equal the temp file's length.
					String[] items = contentRange.substring(6).split("[-/]");
					int startPos = Integer.parseInt(items[0]);
					// the server must resume where the partial file ends
					if(startPos!=target.length())
						throw new RuntimeException(Strings.ERROR_RANGE_MISMATCH);
					// Writing continues after the bytes already on disk instead of overwriting
					// them.
					target.seek(target.length());
				}
			}
			byte[] buffer = new byte[4096];
			int read=0;
			// The state is checked before each read, so a cancel from another thread stops writing
			// after the current 4096-byte buffer.
			while (state == 2&& (read = in.read(buffer)) != -1) {
				target.write(buffer, 0, read);
				this.downloadedBytes += read;
				if(this.listener!=null)
					this.listener.onProgress(this, read);
			}
			// Only reaching the end of the stream renames the temp file and completes the task. A
			// stop caused by a state change leaves the temp file and the state as they are.
			if(read==-1) {
				tmp.renameTo(file);
				setState(4);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			onError(ex);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			if (target != null)
				try {
					target.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			response.disconnect();
		}
	}
	/**
	 * With maxRetries 3, the first three errors reconnect (counts 0, 1, 2), and the fourth resets
	 * the count and sets state 5.
	 */
	private void onError(Exception error) {
		if (this.retryCount++ < maxRetries)
			reconnect();
		else {
			this.retryCount = 0;
			setState(5);
		}
	}
	/**
	 * Sets the Range header: from the temp file's length in kind 1, counting those bytes as
	 * downloaded, or from 0 otherwise.
	 */
	private void prepareConnection() {
		this.connection.setListener(this);
		if (kind == 1) {
			long len = getLocalFileLength();
			this.downloadedBytes = (int) len;
			String range = Strings.RANGE_UNIT + "=" + len + "-";
			connection.getRequestHeaders().set(Strings.HEADER_RANGE, range);
		} else {
			this.downloadedBytes = 0;
			connection.getRequestHeaders().set(Strings.HEADER_RANGE, Strings.RANGE_UNIT+"=0-");
		}
		this.manager = DownloadManager.peekInstance();
	}
	/**
	 * The old connection is replaced rather than reused. setState(1) persists the task before
	 * resumeTask resubmits the connection, which happens only if the manager still lists the task.
	 */
	private void reconnect() {
		connection = new HttpConnection(DownloadManager.peekInstance().context,new UrlSource(url));
		resetHeaders();
		prepareConnection();
		setState(1);
		this.manager.resumeTask(this);
	}

	/**
	 * Sets five fixed request headers and the same Range value prepareConnection computes, which
	 * prepareConnection then sets again.
	 */
	private void resetHeaders() {
		if (this.connection != null) {
			this.connection.getRequestHeaders().set(Strings.REQUEST_HEADER_1_NAME,Strings.REQUEST_HEADER_1_VALUE);
			this.connection.getRequestHeaders().set(Strings.REQUEST_HEADER_2_NAME, Strings.REQUEST_HEADER_2_VALUE);
			this.connection.getRequestHeaders().set(Strings.REQUEST_HEADER_3_NAME,Strings.REQUEST_HEADER_3_VALUE);
	
			if (this.kind == 1) {
				long len = getLocalFileLength();
				this.downloadedBytes = (int) len;
				String range = Strings.RANGE_UNIT + "=" + len + "-";
				this.connection.getRequestHeaders().set(Strings.HEADER_RANGE,range);
			} else {
				this.connection.getRequestHeaders().set(Strings.HEADER_RANGE, Strings.RANGE_UNIT+"=0-");
				this.downloadedBytes = 0;
			}
	
			this.connection.getRequestHeaders().set(Strings.REQUEST_HEADER_4_NAME,Strings.REQUEST_HEADER_4_VALUE);
			this.connection.getRequestHeaders().set(Strings.REQUEST_HEADER_5_NAME,Strings.REQUEST_HEADER_5_VALUE);
		}

	}

	public void setUserData(Object data) {
		this.userData = data;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public HttpResponse getConnection()
	{ return this.connection; }

	public File getFile() {
		return this.file;
	}

	/**
	 * DownloadManager.getInstance must have run first, because peekInstance is dereferenced here.
	 */
	public DownloadTask(String url, File file, int kind) {
		this.file = file;
		this.url = url;
		this.connection = new HttpConnection(DownloadManager.peekInstance().context,new UrlSource(url));
		this.totalLength = -1;
		this.state = 0;
		this.kind = kind;
		prepareConnection();
	}

	/**
	 * An existing target file completes the task at once. Otherwise only state 0 starts it, and
	 * then only if no equal task is listed or the listed one is in state 4 or 5.
	 */
	public void start() {
		if(fileExists()) {
			setState(4);
		} else {
		switch (this.state) {
		case 0:
			DownloadTask listedTask = this.manager.findTask(this);
			if (listedTask == null) {
				this.downloadedBytes = 0;
				// setState comes first so the row addTask inserts already carries state 1;
				// updateTask skips it because the task is not listed yet.
				setState(1);
				this.manager.addTask(this);
			} else if (((listedTask.state == 4) || (listedTask.state == 5)) && (this.file != null)) {
				// The finished or failed task and its row make way for this one.
				this.manager.removeTask(listedTask);
				setState(1);
				this.manager.addTask(this);
			}
			break;
		}
		}
	}

	/**
	 * Only states 5 and 3 restart; any other state is ignored.
	 */
	public void retry() {
		switch (this.state) {
		case 5:
		case 3:
			reconnect();
		}
	}

	@Override
	public boolean equals(Object o) {
		boolean eq = false;
		if ((o instanceof DownloadTask)) {
			DownloadTask other = (DownloadTask) o;
			String src = this.getUrl();
			if ((src == null) || (this.file == null))
				return false;
			eq = (src.equals(other.getUrl())) && (this.file.equals(other.getFile()));
		}
		return eq;
	}

	/**
	 * Removal works by equality, deleting the stored row and disconnecting the connection.
	 */
	public void cancel() {
		setState(0);
		this.manager.removeTask(this);
	}

	public int getState() {
		return this.state;
	}

	public int getTotalLength() {
		if (connection == null) {
			return totalLength;
		}
		// The header is parsed only while the length is still -1 and the response code is 200. For
		// "bytes 0-99/500", the text after the last "/" gives 500.
		if ((this.totalLength == -1) && (this.connection.getResponseCode() == 200)) {
			Map headers = this.connection.getHeaders();
			if (headers != null) {
				String contentRange = (String) headers.get(Strings.HEADER_CONTENT_RANGE);
				if (contentRange != null) {
					int slashIndex = contentRange.lastIndexOf("/");
					this.totalLength = Integer.parseInt(contentRange.substring(slashIndex + 1).trim());
				}
			}
		}
		return totalLength;
	}

	public int getDownloadedBytes() {
		return this.downloadedBytes;
	}

	public String getEtag() {
		// Reads the etag header from a 200 response once and caches it for later calls.
		if ((this.etag == null) && (this.connection.getResponseCode() == 200)) {
			Map headers = this.connection.getHeaders();
			if (headers != null) {
				this.etag = ((String) headers.get(Strings.HEADER_ETAG));
			}
		}
		return this.etag;
	}

	public String getFileName() {
		return this.fileName;
	}

	public int getKind() {
		return this.kind;
	}

	public String getUrl() {
		return this.url;
	}

	public Object getUserData() {
		return this.userData;
	}

	public long getLocalFileLength() {
		File tmp = new File(this.file.getAbsoluteFile() + Strings.TEMP_FILE_SUFFIX);
		// 0 when the temp file is missing or is not a regular file.
		return (tmp.exists()) && (tmp.isFile()) ? tmp.length() : 0L;
	}

	public boolean fileExists() {
		return this.file == null ? false : this.file.exists();
	}
	@Override
	public String toString() {
		return "["+ getUrl() +" "+file+" "+ this.state + " " + this.downloadedBytes + " " + this.totalLength + "]";
	}

	@Override
	public void onUpdate(HttpResponse response, int step) {
		switch (this.state) {
		case 1:
		case 2:
			switch (step) {
			case 200:
				// State 2 must be set before writeStream, whose read loop runs only while the
				// state is 2.
				setState(2);
				InputStream in = response.getInputStream();
				this.inputStream = new BufferedInputStream(in, 4096);
				// Resetting to -1 makes getTotalLength parse this response's header instead of
				// returning a stored length.
				totalLength = -1;
				totalLength = getTotalLength();
				writeStream(this.inputStream);
				break;
			case -2:
				break;
			case -4:
			case -3:
				onError(response.getError());
				break;
			default:
				// Any other step just disconnects without changing the state.
				response.disconnect();
			}
		}
	}
}
