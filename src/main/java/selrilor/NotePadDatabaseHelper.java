/*
 * Opens note_pad.db at schema version 1 and creates the notes table when the database file is
 * first made.
 */
package selrilor;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class NotePadDatabaseHelper extends SQLiteOpenHelper {
	NotePadDatabaseHelper(Context context) {
		super(context, "note_pad.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE notes (_id INTEGER PRIMARY KEY, title TEXT, note TEXT, created INTEGER, modified INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table and builds it again, so every stored note is lost.
		db.execSQL("DROP TABLE IF EXISTS notes");
		onCreate(db);
	}
}
