/*
 * Holds one stored download row, and names its columns for DownloadDao and DownloadDbHelper.
 * DownloadManager fills these fields from a DownloadTask, and DownloadTask's package constructor
 * reads them back.
 */
package com.android.tool.download;

import com.android.tool.Strings;

class DownloadInfo {
	public static final String COLUMN_ID = Strings.DOWNLOAD_COLUMN_ID;
	public static final String COLUMN_KEY = Strings.DOWNLOAD_COLUMN_KEY;
	public static final String COLUMN_PATH =Strings.DOWNLOAD_COLUMN_PATH;
	public static final String COLUMN_DOWNLOADED = Strings.DOWNLOAD_COLUMN_DOWNLOADED;
	public static final String COLUMN_TOTAL = Strings.DOWNLOAD_COLUMN_TOTAL;
	public static final String COLUMN_STATUS = Strings.DOWNLOAD_COLUMN_STATUS;
	public static final String COLUMN_FILE_NAME = Strings.DOWNLOAD_COLUMN_FILE_NAME;
	public static final String COLUMN_ETAG = Strings.DOWNLOAD_COLUMN_ETAG;
	public static final String COLUMN_KIND = Strings.DOWNLOAD_COLUMN_KIND;
	public static final String COLUMN_TAG = Strings.DOWNLOAD_COLUMN_TAG;
	public String key;
	public String path;
	public int downloaded;
	/**
	 * -1 is the value DownloadTask.getTotalLength treats as not yet known, and fills from the
	 * response's content-range header.
	 */
	public int total=-1;
	public int status;
	public String fileName;
	public String etag;
	public int kind;
	public String tag;
	@Override
	public String toString() {
		// Lists the fields inside square brackets, separated by spaces.
		return "[" + this.key + " " + this.path + " " + this.status + " " + this.downloaded + " " + this.total +"  "+ this.etag + "  " + this.fileName +" "+this.tag+"]";
	}
}
