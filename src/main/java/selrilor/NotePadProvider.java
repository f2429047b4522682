/*
 * Content provider over a SQLite notes table. URIs are matched to code 1 for the whole table or
 * code 2 for one note, whose id is the second path segment. Each operation branches on that code
 * and rejects other URIs with IllegalArgumentException. The write methods notify observers of the
 * URI, and query sets the same URI on its cursor so that its listeners learn of those changes. The
 * database helper is created in onCreate, and a database is opened on each call.
 */
package selrilor;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

public class NotePadProvider extends ContentProvider {
	private static final UriMatcher uriMatcher;
	/**
	 * Maps each of the five columns to itself; query hands it to the query builder.
	 */
	private static HashMap projectionMap;
	private NotePadDatabaseHelper dbHelper;
	static Cursor lastCursor;

	public int delete(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();

		int count = 0;

		// Code 2 adds the id to the caller's filter: notes/5 with where title=? gives _id=5 AND
		// (title=?).
		switch (uriMatcher.match(uri)) {
		case 1:
			count = db.delete("notes", where, whereArgs);
			break;
		case 2:
			String noteId = uri.getPathSegments().get(1);
			count = db.delete(
					"notes",
					"_id=" + noteId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Observers are notified even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * Directory type for the table URI, item type for a single note.
	 */
	public String getType(Uri uri) {
		String type = null;
		switch (uriMatcher.match(uri)) {
		case 1:
			type = "vnd.android.cursor.dir/vnd.google.note";
			break;
		case 2:
			type = "vnd.android.cursor.item/vnd.google.note";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		return type;
	}

	/**
	 * Only the table URI accepts inserts; the new row's URI is built by appending its id.
	 */
	public Uri insert(Uri uri, ContentValues initialValues) {
		if (uriMatcher.match(uri) != 1) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		ContentValues values;
		// The values are copied, so the defaults are not added to the caller's object.
		if (initialValues != null)
			values = new ContentValues(initialValues);
		else {
			values = new ContentValues();
		}

		// Both timestamps use one clock reading, so a new note's created and modified values are
		// equal unless the caller supplies them.
		Long now = Long.valueOf(System.currentTimeMillis());

		if (!values.containsKey("created")) {
			values.put("created", now);
		}

		if (!values.containsKey("modified")) {
			values.put("modified", now);
		}

		// A missing title takes the platform's untitled string, and a missing note becomes empty.
		if (!values.containsKey("title")) {
			values.put(
					"title",
					Resources.getSystem().getString(
							android.R.string.untitled));
		}

		if (!values.containsKey("note")) {
			values.put("note", "");
		}

		SQLiteDatabase db = this.dbHelper.getWritableDatabase();

		// The note column is named so that a row with no other values can still be inserted.
		long rowId = db.insert("notes", "note", values);
		// A row id of 0 or less counts as a failure and ends in SQLException.
		if (rowId > 0L) {
			Uri noteUri = ContentUris.withAppendedId(NotePadContract.CONTENT_URI,
					rowId);
			getContext().getContentResolver().notifyChange(noteUri, null);
			return noteUri;
		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	public boolean onCreate() {
		this.dbHelper = new NotePadDatabaseHelper(getContext());
		return true;
	}

	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		switch (uriMatcher.match(uri)) {
		case 1:
			qb.setTables("notes");
			qb.setProjectionMap(projectionMap);
			break;
		case 2:
			qb.setTables("notes");
			qb.setProjectionMap(projectionMap);
			// Single-note queries are restricted to the id through appendWhere, in addition to any
			// selection passed in.
			qb.appendWhere("_id=" + uri.getPathSegments().get(1));
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		String orderBy;
		// Without a sort order, the most recently modified notes come first.
		if (TextUtils.isEmpty(sortOrder))
			orderBy = "modified DESC";
		else {
			orderBy = sortOrder;
		}

		SQLiteDatabase db = this.dbHelper.getReadableDatabase();

		Cursor ret = qb.query(db, projection, selection, selectionArgs,
				null, null, orderBy);
		// Tying the cursor to the URI lets the notifyChange calls in the write methods reach its
		// observers.
		ret.setNotificationUri(getContext().getContentResolver(), uri);
		return ret;
	}

	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		int count = 0;

		switch (uriMatcher.match(uri)) {
		case 1:
			count = db.update("notes", values, where, whereArgs);
			break;
		case 2:
			String noteId = uri.getPathSegments().get(1);
			count = db.update(
					"notes",
					values,
					"_id=" + noteId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);

		return count;
	}

	static {
		// Code 1 is notes and code 2 is notes/ followed by a number. Any other URI gets NO_MATCH
		// and falls to the default branches.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("com.mb.wx.provider.NotePad", "notes", 1);
		uriMatcher.addURI("com.mb.wx.provider.NotePad", "notes/#", 2);

		projectionMap = new HashMap();
		projectionMap.put("_id", "_id");
		projectionMap.put("title", "title");
		projectionMap.put("note", "note");
		projectionMap.put("created", "created");
		projectionMap.put("modified", "modified");
	}
}
