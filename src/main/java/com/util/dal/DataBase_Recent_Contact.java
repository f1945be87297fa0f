/*
 * Keeps a short history of phone contacts in a private SQLite table. The helper creates the table
 * on first use, and the single writable connection opened in the constructor serves every call
 * until close. insertContact deletes any row with the same phone before inserting, so each number
 * appears once and the latest insert gets the highest _id.
 */
package com.util.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Recent SMS contacts in tb_contact, one row per phone number, newest first. The constructor
 * opens the database for writing, so callers must call close().
 */
public class DataBase_Recent_Contact {
	private SqliteHelper dbHelper;
	private SQLiteDatabase db;

	public DataBase_Recent_Contact(Context context) {
		dbHelper = new SqliteHelper(context);
		db = dbHelper.getWritableDatabase();
	}

	public void close() {
		db.close();
		dbHelper.close();
	}

	/**
	 * 保存联系人；同一号码只保留最新的一条。
	 */
	public void insertContact(PhoneEntity entity) {
		removeContact(entity);
		ContentValues values = new ContentValues();
		values.put(SqliteHelper.USER_NAME, entity.getUserName());
		values.put(SqliteHelper.USER_PHONE, entity.getUserPhone());
		// _id is an integer primary key, so SQLite assigns the next rowid, normally one above the
		// largest; a number re-saved with _id 3 when 7 is the top comes back as 8 and moves to the
		// front.
		db.insert(SqliteHelper.TB_CONTACT, SqliteHelper.ID, values);
	}

	public void removeContact(PhoneEntity entity) {
		db.delete(SqliteHelper.TB_CONTACT, SqliteHelper.USER_PHONE + "=?",
				new String[] { String.valueOf(entity.getUserPhone()) });
	}

	public ArrayList<PhoneEntity> getContacts() {
		ArrayList<PhoneEntity> list = new ArrayList<PhoneEntity>();
		Cursor cursor = db.query(SqliteHelper.TB_CONTACT, null, null, null,
				null, null, SqliteHelper.ID + " desc");
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			PhoneEntity entity = new PhoneEntity();
			entity.setUserName(cursor.getString(cursor.getColumnIndex(SqliteHelper.USER_NAME)));
			entity.setUserPhone(cursor.getString(cursor.getColumnIndex(SqliteHelper.USER_PHONE)));
			list.add(entity);
		}
		cursor.close();
		return list;
	}

	private class SqliteHelper extends SQLiteOpenHelper {
		public static final String ID = "_id";
		public static final String USER_NAME = "user_name";
		public static final String USER_PHONE = "user_phone";

		public static final String TB_CONTACT = "tb_contact";
		public static final int DB_VERSION = 1;
		public static final String DB_NAME = "recent_contact.db";

		public SqliteHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TB_CONTACT + "(" + ID
					+ " integer primary key," + USER_NAME + " varchar,"
					+ USER_PHONE + " varchar" + ")");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change drops the table, losing saved contacts, and recreates it empty.
			db.execSQL("DROP TABLE IF EXISTS " + TB_CONTACT);
			onCreate(db);
		}
	}
}
