/*
 * Serves one SQLite table of user rows through a content provider. Each operation first matches
 * the URI against the single registered users path. onCreate opens the database through the nested
 * helper, and every later call shares that handle. bulkInsert runs the single-insert path inside
 * one transaction. Writes notify the request URI, and query binds its cursor to that URI so
 * observers see changes.
 */
package com.fensalia.selmemex.content;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class SelmeMexContentProvider extends ContentProvider {
	public static final String AUTHORITY = "com.selmemex.piikaniandroid.languagepalprovider";
	public static final String DATABASE_AUTHORITY_USERS = "users";
	public static final String DATABASE_NAME = "main";
	public static final int DATABASE_VERSION = 1;
	public static final String USERS_TABLE = "USERS_TABLE";

	private SQLiteDatabase mDb;
	/**
	 * Starts at NO_MATCH, so any URI not registered in the constructor falls into the default
	 * branches.
	 */
	private UriMatcher mUriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);

	private static final int TYPE_USERS = 0;

	public SelmeMexContentProvider() {
		mUriMatcher.addURI(AUTHORITY, DATABASE_AUTHORITY_USERS, TYPE_USERS);
	}

	/**
	 * Null values still send a notification and return 0. The rows run in one transaction, so
	 * insertUser skips its per-row notification and one notify follows in the finally block. If
	 * insert throws, the transaction ends without being marked successful and rolls back. The
	 * count is values.length, whatever each insert returned.
	 */
	public int bulkInsert(Uri uri, ContentValues[] values) {
		int numInserted = 0;

		if (values == null) {
			getContext().getContentResolver().notifyChange(uri, null);
			return numInserted;
		}

		try {
			mDb.beginTransaction();
			for (int i = 0; i < values.length; i++) {
				insert(uri, values[i]);
			}
			mDb.setTransactionSuccessful();
			numInserted = values.length;
		} finally {
			mDb.endTransaction();
			getContext().getContentResolver().notifyChange(uri, null);
		}

		return numInserted;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		switch (mUriMatcher.match(uri)) {
		case (TYPE_USERS): {
			int count = mDb.delete(USERS_TABLE, selection, selectionArgs);
			getContext().getContentResolver().notifyChange(uri, null);
			return count;
		}
		default: {
			// An unmatched URI yields -1 here rather than the exception thrown by getType, insert
			// and query.
			return -1;
		}
		}
	}

	@Override
	public String getType(Uri uri) {
		switch (mUriMatcher.match(uri)) {
		case (TYPE_USERS): {
			return UserColumns.CONTENT_TYPE;
		}
		default: {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		}
	}

	public Uri insert(Uri uri, ContentValues values) {
		// A null argument becomes an empty ContentValues, so the insert path never receives null.
		final ContentValues cv = (values == null) ? new ContentValues() : values;

		final int type = mUriMatcher.match(uri);

		return insertType(uri, type, cv);

	}

	private Uri insertType(Uri uri, int type, ContentValues values) {
		switch (type) {
		case (TYPE_USERS): {
			return insertUser(uri, values);
		}
		default: {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		}
	}

	/**
	 * With CONFLICT_IGNORE, a row that is not inserted gives -1, which becomes null. Outside a
	 * transaction, the row URI is notified with sync requested. For example, row 7 gives the users
	 * content URI with /7 appended.
	 */
	private Uri insertUser(Uri uri, ContentValues values) {
		final long rowId = mDb.insertWithOnConflict(USERS_TABLE, null, values,
				SQLiteDatabase.CONFLICT_IGNORE);
		if (rowId >= 0) {
			final Uri userUri = ContentUris.appendId(
					UserColumns.CONTENT_URI.buildUpon(), rowId).build();
			if (!mDb.inTransaction()) {
				getContext().getContentResolver().notifyChange(userUri, null,
						true);
			}
			return userUri;
		}
		return null;
	}

	@Override
	public boolean onCreate() {
		// Getting the writable database runs the helper's onCreate or onUpgrade as needed; every
		// other method uses mDb afterward.
		mDb = new DatabaseOpenHelper(getContext()).getWritableDatabase();
		return mDb != null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

		switch (mUriMatcher.match(uri)) {
		case (TYPE_USERS): {
			queryBuilder.setTables(USERS_TABLE);
			break;
		}
		default: {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		}

		final Cursor cursor = queryBuilder.query(mDb, projection, selection, selectionArgs, null, null, sortOrder);
		// Binding to the request URI lets the notifyChange calls on that URI from delete, update
		// and bulkInsert reach this cursor's observers.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		switch (mUriMatcher.match(uri)) {
		case (TYPE_USERS): {
			int count = mDb.update(USERS_TABLE, values, selection, selectionArgs);
			getContext().getContentResolver().notifyChange(uri, null);
			return count;
		}
		default: {
			return -1;
		}
		}
	}

	private static class DatabaseOpenHelper extends SQLiteOpenHelper {

		public DatabaseOpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		public void onCreate(SQLiteDatabase db) {
			// The id column is an auto-incrementing integer key, and the other column names come
			// from UserColumns.
			String sql = "CREATE TABLE " + USERS_TABLE
					+ " (" + UserColumns.ID
					+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ UserColumns.EMAIL + " STRING, "
					+ UserColumns.PASSWORD + " STRING, "
					+ UserColumns.FIRST_NAME + " STRING, "
					+ UserColumns.LAST_NAME + " STRING, " 
					+ UserColumns.UPDATED_AT + " DATETIME, "
					+ UserColumns.CREATED_AT + " DATETIME" + ");";

			db.execSQL(sql);
		}

		/**
		 * Any version change discards all stored users, because the table is dropped and rebuilt
		 * empty.
		 */
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			String sql;

			// drop all tables
			sql = "DROP TABLE IF EXISTS " + USERS_TABLE;
			db.execSQL(sql);

			onCreate(db);
		}
	}
}
