/*
 * Creates and versions the SQLite database behind DownloadDao. onCreate builds one CREATE TABLE
 * statement from the column constants: an integer primary-key id, then key, path, downloaded,
 * total, status, etag, file name, kind and tag. onUpgrade drops the table and runs onCreate again,
 * so any version change discards every stored download row.
 */
package com.android.tool.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.tool.Strings;

class DownloadDbHelper extends SQLiteOpenHelper {
	DownloadDbHelper(Context context) {
		// SQLiteOpenHelper calls onUpgrade when a stored database has a lower version than 3.
		// Raising this number therefore wipes saved rows.
		super(context, DownloadDao.DATABASE_NAME, null, 3);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 425 only sizes the builder up front. It grows if the joined statement is longer.
		StringBuilder builder = new StringBuilder(425);
		builder.append(Strings.SQL_CREATE_TABLE).append(" ").append(DownloadDao.TABLE_NAME).append(" (").append(DownloadInfo.COLUMN_ID).append(" ").append(Strings.SQL_TYPE_INTEGER).append(" ").append(Strings.SQL_PRIMARY_KEY);
		builder.append(",").append(DownloadInfo.COLUMN_KEY).append(" ").append(Strings.SQL_TYPE_TEXT);
		builder.append(",").append(DownloadInfo.COLUMN_PATH).append(" ").append(Strings.SQL_TYPE_TEXT);
		builder.append(",").append(DownloadInfo.COLUMN_DOWNLOADED).append(" ").append(Strings.SQL_TYPE_INTEGER);
		builder.append(",").append(DownloadInfo.COLUMN_TOTAL).append(" ").append(Strings.SQL_TYPE_INTEGER);
		builder.append(",").append(DownloadInfo.COLUMN_STATUS).append(" ").append(Strings.SQL_TYPE_INTEGER);
		builder.append(",").append(DownloadInfo.COLUMN_ETAG).append(" ").append(Strings.SQL_TYPE_TEXT);
		builder.append(",").append(DownloadInfo.COLUMN_FILE_NAME).append(" ").append(Strings.SQL_TYPE_TEXT);
		builder.append(",").append(DownloadInfo.COLUMN_KIND).append(" ").append(Strings.SQL_TYPE_INTEGER);
		builder.append(",").append(DownloadInfo.COLUMN_TAG).append(" ").append(Strings.SQL_TYPE_TEXT);
		// DownloadDao reads columns by name, so their order here does not have to match any other
		// code.
		builder.append(" );");
		db.execSQL(builder.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The drop must run before onCreate, or the CREATE would fail on the existing table.
		db.execSQL(Strings.SQL_DROP_TABLE+" " + DownloadDao.TABLE_NAME);
		onCreate(db);
	}
}
