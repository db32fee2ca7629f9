/*
 * Opens quitstart.db at version 3 through SQLiteAssetHelper; getReadableDatabase in the
 * constructor makes the helper set the database up immediately, and close then releases it.
 */
package com.galnevio.quitstart.app;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class DbCreator extends SQLiteAssetHelper {

	private static final String DATABASE_NAME = "quitstart.db";
	private static final int DATABASE_VERSION = 3;

	public DbCreator(Context context) {
	    super(context, DATABASE_NAME, null, DATABASE_VERSION);
	    this.getReadableDatabase();
	    close();
	}
	
}
