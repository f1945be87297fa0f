/*
 * Stores a passenger-name string for each flight in a local SQLite table so it can be looked up
 * later. A flight is identified by four values together: number, date, departure code and
 * destination code. buildSelectionString and buildSelectionArgs produce the matching WHERE clause
 * and arguments for every check, query and update. The constructor opens the database for writing
 * and it stays open until close is called, and updateFlightSms acts as an upsert over that
 * four-value key.
 */
package com.util.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.xml.entity.FlightEntity;

public class DataBase_Flight_Sms {
	private Context mContext;
	private SqliteHelper dbHelper;
	/**
	 * Opened writable in the constructor and used by every method, so none of them may be called
	 * after close.
	 */
	private SQLiteDatabase db;

	public DataBase_Flight_Sms(Context context) {
		this.mContext = context;
		dbHelper = new SqliteHelper(context);
		db = dbHelper.getWritableDatabase();
	}

	public void close() {
		db.close();
		dbHelper.close();
	}

	/**
	 * 航班是否已经存在。
	 * 
	 * @param flightEntity
	 * @return
	 */
	public boolean isFlightAlreadyExist(FlightEntity flightEntity) {
		// Only the row count is used; the result is true when at least one row matches all four
		// fields.
		Cursor cursor = db.query(SqliteHelper.TB_SMS, null,
				buildSelectionString(), buildSelectionArgs(flightEntity),
				null, null, null, null);
		int size = cursor.getCount();
		cursor.close();
		return size > 0;
	}

	private String buildSelectionString() {
		String where = SqliteHelper.FLIGHT_NO + "=?";
		where += " and " + SqliteHelper.FLIGHT_DATE + "=?";
		where += " and " + SqliteHelper.FLIGHT_DEPARTURE_AIRPORT_CODE + "=?";
		where += " and " + SqliteHelper.FLIGHT_DESTINATION_AIRPORT_CODE + "=?";
		return where;
	}

	// 与 buildSelectionString 中的占位符一一对应
	private String[] buildSelectionArgs(FlightEntity flightEntity) {
		return new String[] { String.valueOf(flightEntity.getNo()),
				String.valueOf(flightEntity.getDate()),
				String.valueOf(flightEntity.getDepcode()),
				String.valueOf(flightEntity.getDescode()) };
	}

	/**
	 * 根据航班信息得到通知信息。
	 * 
	 * @param flightEntity
	 * @return
	 */
	public String getFlightSmsInfo(FlightEntity flightEntity) {
		Cursor cursor = db.query(SqliteHelper.TB_SMS, null,
				buildSelectionString(), buildSelectionArgs(flightEntity),
				null, null, null, null);
		String result = null;
		// If no row matches, moveToFirst leaves the cursor after the last row and null is
		// returned; with several matches only the first row's passengers are read.
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			result = cursor.getString(cursor
					.getColumnIndex(SqliteHelper.PASSENGERS));
		}
		cursor.close();
		return result;
	}

	/**
	 * 更新对航班的通知信息记录。
	 * 
	 * @param flightEntity
	 * @param passengerNames
	 */
	public void updateFlightSms(FlightEntity flightEntity,
			String passengerNames) {
		// Check then write: with no match a new row is inserted; otherwise every matching row gets
		// the same passenger string, replacing the old one.
		if (!isFlightAlreadyExist(flightEntity)) {
			insertFlight(flightEntity, passengerNames);
		} else {
			db.update(SqliteHelper.TB_SMS,
					getContentValuesByFlightEntity(flightEntity, passengerNames),
					buildSelectionString(), buildSelectionArgs(flightEntity));
		}
	}

	private void insertFlight(FlightEntity flightEntity, String passengerNames) {
		// The ID nullColumnHack only matters for empty values, and getContentValuesByFlightEntity
		// always sets five columns.
		db.insert(SqliteHelper.TB_SMS, SqliteHelper.ID,
				getContentValuesByFlightEntity(flightEntity, passengerNames));
	}

	private ContentValues getContentValuesByFlightEntity(
			FlightEntity flightEntity, String passengerNames) {
		ContentValues values = new ContentValues();
		values.put(SqliteHelper.FLIGHT_NO, flightEntity.getNo());
		values.put(SqliteHelper.FLIGHT_DATE, flightEntity.getDate());
		values.put(SqliteHelper.FLIGHT_DEPARTURE_AIRPORT_CODE,
				flightEntity.getDepcode());
		values.put(SqliteHelper.FLIGHT_DESTINATION_AIRPORT_CODE,
				flightEntity.getDescode());
		values.put(SqliteHelper.PASSENGERS, passengerNames);
		return values;
	}

	private class SqliteHelper extends SQLiteOpenHelper {
		public static final String ID = "_id";

		public static final String FLIGHT_NO = "flight_no";
		public static final String FLIGHT_DATE = "flight_time";
		public static final String FLIGHT_DEPARTURE_AIRPORT_CODE = "flight_departure_airport_code";
		public static final String FLIGHT_DESTINATION_AIRPORT_CODE = "flight_destination_airport_code";
		public static final String PASSENGERS = "passengers";

		public static final String TB_SMS = "tb_sms";
		public static final int DB_VERSION = 2;
		public static final String DB_NAME = "flight_sms.db";

		public SqliteHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TB_SMS + "(" + ID
					+ " integer primary key," + FLIGHT_NO + " varchar,"
					+ FLIGHT_DATE + " varchar,"
					+ FLIGHT_DEPARTURE_AIRPORT_CODE + " varchar,"
					+ FLIGHT_DESTINATION_AIRPORT_CODE + " varchar,"
					+ PASSENGERS + " varchar" + ")");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change drops tb_sms and recreates it empty, so all stored passenger
			// records are lost on upgrade.
			db.execSQL("DROP TABLE IF EXISTS " + TB_SMS);
			onCreate(db);
		}

	}
}
