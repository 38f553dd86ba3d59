/*
 * Stores and reads DownloadInfo records as rows of one SQLite table, opened through
 * DownloadDbHelper. Each method opens a database from the helper and closes it before returning,
 * so no connection is held between calls. Rows are matched by the pair of key and path for update
 * and delete. queryAll builds one DownloadInfo per row selected by
 * Strings.DOWNLOAD_SELECTION_STATUS with the argument "4". DownloadManager loads tasks at startup
 * from that list and writes back each added, changed or removed task.
 */
package com.android.tool.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.tool.Strings;

import java.util.ArrayList;
import java.util.List;

class DownloadDao {
	/**
	 * The same string names both the database file, through DownloadDbHelper's constructor, and
	 * the table inside it.
	 */
	static final String DATABASE_NAME = Strings.DOWNLOAD_TABLE;
	static final String TABLE_NAME =DATABASE_NAME;
	private DownloadDbHelper helper;

	public DownloadDao(Context context) {
		helper = new DownloadDbHelper(context);
	}

	public List queryAll() {
		List tasks = new ArrayList();
		SQLiteDatabase database = helper.getReadableDatabase();
		// The selection text holds a placeholder bound to "4". Every column is returned because
		// the projection is null, and an empty result gives an empty list.
		Cursor cursor = database.query(TABLE_NAME, null, Strings.DOWNLOAD_SELECTION_STATUS,
				new String[] { "4" }, null, null, null);
		while (cursor.moveToNext()) {
			DownloadInfo info = new DownloadInfo();
			info.key = cursor.getString(cursor
					.getColumnIndex(DownloadInfo.COLUMN_KEY));
			info.path = cursor.getString(cursor
					.getColumnIndex(DownloadInfo.COLUMN_PATH));
			info.downloaded = cursor.getInt(cursor
					.getColumnIndex(DownloadInfo.COLUMN_DOWNLOADED));
			info.total = cursor.getInt(cursor
					.getColumnIndex(DownloadInfo.COLUMN_TOTAL));
			info.status = cursor.getInt(cursor
					.getColumnIndex(DownloadInfo.COLUMN_STATUS));
			info.etag = cursor.getString(cursor
					.getColumnIndex(DownloadInfo.COLUMN_ETAG));
			info.fileName = cursor.getString(cursor
					.getColumnIndex(DownloadInfo.COLUMN_FILE_NAME));
			info.kind = cursor.getInt(cursor
					.getColumnIndex(DownloadInfo.COLUMN_KIND));
			info.tag =cursor.getString(cursor
					.getColumnIndex(DownloadInfo.COLUMN_TAG));
			tasks.add(info);
		}
		cursor.close();
		database.close();
		return tasks;
	}

	/**
	 * Adds a new row on every call without checking for an existing row with the same key and
	 * path.
	 */
	public synchronized void insert(DownloadInfo info) {
		SQLiteDatabase database = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(DownloadInfo.COLUMN_KEY, info.key);
		values.put(DownloadInfo.COLUMN_PATH, info.path);
		values.put(DownloadInfo.COLUMN_DOWNLOADED, info.downloaded);
		values.put(DownloadInfo.COLUMN_TOTAL, info.total);
		values.put(DownloadInfo.COLUMN_STATUS, info.status);
		values.put(DownloadInfo.COLUMN_ETAG, info.etag);
		values.put(DownloadInfo.COLUMN_FILE_NAME, info.fileName);
		values.put(DownloadInfo.COLUMN_KIND, info.kind);
		values.put(DownloadInfo.COLUMN_TAG, info.tag);
		database.insert(TABLE_NAME, null, values);
		database.close();
	}

	/**
	 * Deletes every row whose key and path equal the info's, so duplicate rows from repeated
	 * inserts go together.
	 */
	public void delete(DownloadInfo info) {
		SQLiteDatabase database = helper.getWritableDatabase();
		database.delete(TABLE_NAME, Strings.DOWNLOAD_SELECTION_KEY_PATH, new String[]{info.key,info.path});
		database.close();
	}

	/**
	 * Rewrites all columns, including key and path, of the rows found by the info's current key
	 * and path.
	 */
	public synchronized void update(DownloadInfo info) {
		SQLiteDatabase database = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(DownloadInfo.COLUMN_KEY, info.key);
		values.put(DownloadInfo.COLUMN_PATH, info.path);
		values.put(DownloadInfo.COLUMN_DOWNLOADED, info.downloaded);
		values.put(DownloadInfo.COLUMN_TOTAL, info.total);
		values.put(DownloadInfo.COLUMN_STATUS, info.status);
		values.put(DownloadInfo.COLUMN_ETAG, info.etag);
		values.put(DownloadInfo.COLUMN_FILE_NAME, info.fileName);
		values.put(DownloadInfo.COLUMN_KIND, info.kind);
		values.put(DownloadInfo.COLUMN_TAG, info.tag);
		database.update(TABLE_NAME, values, Strings.DOWNLOAD_SELECTION_KEY_PATH,
				new String[]{info.key,info.path});
		database.close();
	}
}
