package net.dravafen.papertrell.baselibrary;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import net.dravafen.papertrell.utils.CustomLog;

/**
 * A connection of its own to the current book's PapertrellExtras.sqlite, made on first use.
 */
public class DBProcessor {

	private SQLiteDatabase database;

	public DBProcessor(Context context, int mode) {
		File bookDirectory = PapyrusConst.getBookDirectory();
		bookDirectory.mkdirs();
		database = SQLiteDatabase.openOrCreateDatabase(new File(bookDirectory, "PapertrellExtras.sqlite"), null);
	}

	/**
	 * Runs a statement with its values bound; false on an SQL error.
	 */
	public boolean executeDBManagement(String sql, Object... bindArgs) {
		try {
			database.execSQL(sql, bindArgs);
			return true;
		} catch (SQLException e) {
			CustomLog.writeCustomLog("DBProcessor executeDBManagement :- " + e.getMessage());
			return false;
		}
	}

	/**
	 * Runs a query; null on an SQL error. The cursor is filled here, where a table dropped by
	 * another connection shows as an error.
	 */
	public Cursor executeQuery(String sql) {
		try {
			Cursor cursor = database.rawQuery(sql, null);
			cursor.getCount();
			return cursor;
		} catch (SQLException e) {
			CustomLog.writeCustomLog("DBProcessor executeQuery :- " + e.getMessage());
			return null;
		}
	}

	public void closeDB() {
		database.close();
	}
}
