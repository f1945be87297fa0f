/*
 * Gives read-only access to a SQLite file bundled as a raw resource. openDatabase copies the
 * resource into the app's databases path when no file is there yet, then opens it; getDatabase
 * returns null until openDatabase has run, and closeDatabase may be called even if it never did.
 */
package com.elrara;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.calnezo.poa.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens the province/city/district database (table tb_administrative_organization). The file
 * ships as the raw resource city and is copied into the databases folder the first time.
 */
public class DBmanger {
	public static final String DB_NAME = "city.db";

	private Context mContext;
	private SQLiteDatabase database;

	public DBmanger(Context context) {
		this.mContext = context;
	}

	public void openDatabase() {
		File dbFile = mContext.getDatabasePath(DB_NAME);
		// 只在第一次拷贝
		if (!dbFile.exists()) {
			copyDatabase(dbFile);
		}
		// Opened read-only, so this class never writes to the copied file.
		database = SQLiteDatabase.openDatabase(dbFile.getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	public void closeDatabase() {
		if (database != null) {
			database.close();
		}
	}

	private void copyDatabase(File dbFile) {
		try {
			// Creates the databases folder first, since FileOutputStream does not create missing
			// directories.
			dbFile.getParentFile().mkdirs();
			InputStream is = mContext.getResources().openRawResource(R.raw.city);
			OutputStream os = new FileOutputStream(dbFile);
			byte[] buffer = new byte[1024];
			int length;
			while ((length = is.read(buffer)) != -1) {
				os.write(buffer, 0, length);
			}
			os.close();
			is.close();
		} catch (IOException e) {
			// A partial copy would be taken for the database next time
			dbFile.delete();
			e.printStackTrace();
		}
	}
}
