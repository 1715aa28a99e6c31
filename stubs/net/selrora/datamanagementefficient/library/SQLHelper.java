/*
 * Replacement for the maker's data library (not served anywhere), written from its callers: the
 * SQLiteOpenHelper of the database DataManager keeps its tables in. Tables are made on first use.
 */
package net.selrora.datamanagementefficient.library;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "datamanager.db";

	public SQLHelper(Context context) {
		super(context, DATABASE_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
