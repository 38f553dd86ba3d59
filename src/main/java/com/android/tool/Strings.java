/*
 * Constants shared by the download code, with the two selection clauses built from the column
 * names when the class loads, so renaming a column changes the WHERE text with it. Both clauses
 * use ? placeholders, so callers pass the values as selection arguments in placeholder order.
 */
package com.android.tool;

/**
 * The names and texts that the download code reads: database, SQL, HTTP and error messages.
 */
public class Strings {
	public static final String DOWNLOAD_TABLE = "downloads";
	public static final String DOWNLOAD_COLUMN_ID = "_id";
	public static final String DOWNLOAD_COLUMN_KEY = "key";
	public static final String DOWNLOAD_COLUMN_PATH = "path";
	public static final String DOWNLOAD_COLUMN_DOWNLOADED = "downloaded";
	public static final String DOWNLOAD_COLUMN_TOTAL = "total";
	public static final String DOWNLOAD_COLUMN_STATUS = "status";
	public static final String DOWNLOAD_COLUMN_ETAG = "etag";
	public static final String DOWNLOAD_COLUMN_FILE_NAME = "file_name";
	public static final String DOWNLOAD_COLUMN_KIND = "kind";
	public static final String DOWNLOAD_COLUMN_TAG = "tag";
	/**
	 * Key binds first and path second, as the rows helper in DownloadTaskTest passes the url and
	 * then the file path.
	 */
	public static final String DOWNLOAD_SELECTION_KEY_PATH = DOWNLOAD_COLUMN_KEY + " = ? AND " + DOWNLOAD_COLUMN_PATH + " = ?";
	/**
	 * Rows whose status is not the argument.
	 */
	public static final String DOWNLOAD_SELECTION_STATUS = DOWNLOAD_COLUMN_STATUS + " <> ?";

	public static final String SQL_CREATE_TABLE = "CREATE TABLE";
	/**
	 * IF EXISTS lets the drop run when the table is absent.
	 */
	public static final String SQL_DROP_TABLE = "DROP TABLE IF EXISTS";
	public static final String SQL_PRIMARY_KEY = "PRIMARY KEY";
	public static final String SQL_TYPE_INTEGER = "INTEGER";
	public static final String SQL_TYPE_TEXT = "TEXT";

	public static final String HEADER_RANGE = "Range";
	public static final String HEADER_CONTENT_RANGE = "Content-Range";
	public static final String HEADER_ACCEPT_RANGES = "Accept-Ranges";
	public static final String HEADER_ETAG = "ETag";
	/**
	 * Range values take the open-ended form bytes=9000-, asking for everything from that offset
	 * on.
	 */
	public static final String RANGE_UNIT = "bytes";
	/**
	 * Appended to the target path to name the partial file; a finished download leaves none
	 * behind.
	 */
	public static final String TEMP_FILE_SUFFIX = ".tmp";
	public static final String FILE_ACCESS_MODE = "rw";
	public static final String ERROR_RANGE_NOT_ACCEPTED = "The server does not accept ranges";
	public static final String ERROR_RANGE_MISMATCH = "The range does not start at the end of the partial file";

	public static final String REQUEST_HEADER_1_NAME = "Accept";
	public static final String REQUEST_HEADER_1_VALUE = "*/*";
	public static final String REQUEST_HEADER_2_NAME = "Accept-Encoding";
	/**
	 * Identity asks for an uncompressed body, so Range and Content-Range offsets count the stored
	 * file bytes.
	 */
	public static final String REQUEST_HEADER_2_VALUE = "identity";
	public static final String REQUEST_HEADER_3_NAME = "Accept-Language";
	public static final String REQUEST_HEADER_3_VALUE = "*";
	public static final String REQUEST_HEADER_4_NAME = "Connection";
	public static final String REQUEST_HEADER_4_VALUE = "close";
	public static final String REQUEST_HEADER_5_NAME = "User-Agent";
	public static final String REQUEST_HEADER_5_VALUE = "Android";
}
