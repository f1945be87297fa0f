/*
 * Stores the user's subscribed flights in flight_subscribe.db, one row per flight, keyed by flight
 * number, date, departure code and destination code. getContentValuesByFlightEntity turns entities
 * into ContentValues, and getFlightListRecord reads them back field by field. updateFlightList
 * replaces the whole list inside one transaction, but first carries over each flight's
 * read-notification count from the old rows. setFlightNotificationToRead changes that count on a
 * stored row. Every lookup, update and delete uses the same four-field selection built by
 * buildSelectionString.
 */
package com.util.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.xml.entity.FlightEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 航班订阅
 * 
 */
public class DataBase_Subscribe_Flight {

	private SqliteHelper dbHelper;
	private SQLiteDatabase db;

	/**
	 * The writable database is opened here and held by the instance until close().
	 */
	public DataBase_Subscribe_Flight(Context context) {
		dbHelper = new SqliteHelper(context);
		
		db = dbHelper.getWritableDatabase();

	}
	
	public void close() {
		db.close();
		dbHelper.close();
	}
	
	/**
	 * Reads every row into a new entity in the table's natural order; an empty table gives an
	 * empty list, because isAfterLast is already true after moveToFirst.
	 */
	public ArrayList<FlightEntity> getFlightListRecord() {
		Cursor c = db.query(SqliteHelper.TB_FLIGHT, null, null, null,
				null, null, null, null);
		ArrayList<FlightEntity> flightList = new ArrayList<FlightEntity>(c.getCount());
		c.moveToFirst();
		while (!c.isAfterLast()) {
			FlightEntity entry = new FlightEntity();
			int colId = 0;
			colId = c.getColumnIndex(SqliteHelper.FLIGHT_AIRLINE);
			entry.setAirline(c.getString(colId));

			colId = c.getColumnIndex(SqliteHelper.FLIGHT_NO);
			entry.setNo(c.getString(colId));

			colId = c.getColumnIndex(SqliteHelper.FLIGHT_DEPARTURE_AIRPORT_CODE);
			entry.setDepcode(c.getString(colId));

			colId = c.getColumnIndex(SqliteHelper.FLIGHT_DESTINATION_AIRPORT_CODE);
			entry.setDescode(c.getString(colId));

			colId = c.getColumnIndex(SqliteHelper.FLIGHT_DEP);
			entry.setDep(c.getString(colId));

			colId = c.getColumnIndex(SqliteHelper.FLIGHT_DES);
			entry.setDes(c.getString(colId));
			
			colId = c.getColumnIndex(SqliteHelper.FLIGHT_DEP_CITY);
			entry.setDepCity(c.getString(colId));

			colId = c.getColumnIndex(SqliteHelper.FLIGHT_DES_CITY);
			entry.setDesCity(c.getString(colId));

			colId = c.getColumnIndex(SqliteHelper.FLIGHT_DEP_TIME_R);
			entry.setDeptimeR(c.getString(colId));

			colId = c.getColumnIndex(SqliteHelper.FLIGHT_DES_TIME_R);
			entry.setDestimeR(c.getString(colId));

			colId = c.getColumnIndex(SqliteHelper.FLIGHT_DEP_TIME);
			entry.setDeptime(c.getString(colId));

			colId = c.getColumnIndex(SqliteHelper.FLIGHT_DES_TIME);
			entry.setDestime(c.getString(colId));

			colId = c.getColumnIndex(SqliteHelper.FLIGHT_DEP_TERMINAL);
			entry.setDepTerminal(c.getString(colId));

			colId = c.getColumnIndex(SqliteHelper.FLIGHT_DES_TERMINAL);
			entry.setDesTerminal(c.getString(colId));
			
			colId = c.getColumnIndex(SqliteHelper.FLIGHT_STATUS);
			entry.setStatus(c.getString(colId));

			colId = c.getColumnIndex(SqliteHelper.FLIGHT_DATE);
			entry.setDate(c.getString(colId));

			colId = c.getColumnIndex(SqliteHelper.FLIGHT_MY_ID);
			entry.setMyFlightID(c.getString(colId));
			
			colId = c.getColumnIndex(SqliteHelper.FLIGHT_SUB_ID);
			entry.setSubID(c.getString(colId));
			
			colId = c.getColumnIndex(SqliteHelper.FLIGHT_NOTIFICATION_NUMBER);
			// The notification count is stored as an integer but held by the entity as text, so it
			// is turned back into a string here; getContentValuesByFlightEntity parses it again on
			// write.
			entry.setNotifyCount(""+(c.getInt(colId)));

			colId = c.getColumnIndex(SqliteHelper.FLIGHT_NOTIFICATION_READ_NUMBER);
			entry.setReadCount(c.getInt(colId));
			
			flightList.add(entry);
			c.moveToNext();
		}
		c.close();
		return flightList;
	}
	
	/**
	 * True when at least one row matches the four-field key of the given flight.
	 */
	public boolean isFlightAlreadyExist(FlightEntity flignt){
		Cursor cursor = db.query(SqliteHelper.TB_FLIGHT, null, buildSelectionString(flignt), null,
				null, null, null, null);
		int count = cursor.getCount();
		
		cursor.close();
		
		return 0 < count;
	}
	
	/**
	 * 返回查询符合记录的语法
	 * 
	 * @param flight
	 *            航班
	 * @return 搜索关键词
	 */
	private String buildSelectionString(FlightEntity flight) {
		
		// String.valueOf turns a null field into the text null, and sqlEscapeString quotes it, so
		// a null field is compared with the quoted text null rather than tested with IS NULL.
		String selection = SqliteHelper.FLIGHT_NO + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(flight.getNo()));
		selection += " and " + SqliteHelper.FLIGHT_DATE + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(flight.getDate()));
		selection += " and " + SqliteHelper.FLIGHT_DEPARTURE_AIRPORT_CODE + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(flight.getDepcode()));
		selection += " and " + SqliteHelper.FLIGHT_DESTINATION_AIRPORT_CODE + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(flight.getDescode()));

		return selection;
	}

	/**
	 * Returns the read count of the first row that matches the flight's key, or -1 when none
	 * matches; because of the break, the loop body runs at most once.
	 */
	private int getReadNotificationCountIfFlightExists(FlightEntity flight) {
		Cursor c = db.query(SqliteHelper.TB_FLIGHT, null, buildSelectionString(flight),
				null, null, null, null, null);
		
		int colId = 0;
		int readCount = -1;
		c.moveToFirst();
		while (!c.isAfterLast()) {

			colId = c.getColumnIndex(SqliteHelper.FLIGHT_NOTIFICATION_READ_NUMBER);
			readCount = c.getInt(colId);
			break;
			}
		c.close();
		
		return readCount;
	}
	
	/**
	 * 添加航班集合
	 * 
	 * @param flightEntities 航班集合
	 */
	public void updateFlightList(List<FlightEntity> flightEntities) {

		// Read counts are copied from the old rows before the transaction below deletes them: a
		// flight stored with 3 read notifications keeps 3, and a new one starts at 0. The passed
		// entities themselves are modified.
		for (FlightEntity entity : flightEntities) {
			int statsReadCount = getReadNotificationCountIfFlightExists(entity);
			if(statsReadCount != -1){
				//存在该航班已读通知数
				entity.setReadCount(statsReadCount);
			}else{
				//该航班信息不存在
				entity.setReadCount(0);
			}
		}
		
		//清空已存在的数据
		db.beginTransaction();
		// Clearing and re-inserting run in one transaction; if any step throws before
		// setTransactionSuccessful, endTransaction rolls back and the old list stays intact.
		try {
			clearSubscirbeHistory();
			for (FlightEntity entity : flightEntities) {
				insertFlight(entity);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Only a flight that is already stored is touched: its entity gets the given read count, which
	 * is written back to the matching row. Otherwise nothing happens and the entity is left
	 * unchanged.
	 */
	public void setFlightNotificationToRead(FlightEntity flight, int readNotificationCount){
		if(isFlightAlreadyExist(flight)){
			flight.setReadCount(readNotificationCount);
			updateFlight(flight);
		}
	}
	
	private void updateFlight(FlightEntity flightEntity){
		//检查是否需要插入航班，如果已存在即更新
		if(!isFlightAlreadyExist(flightEntity)){
			insertFlight(flightEntity);
		}else{
			// The update rewrites every column of each row matching the key, including the read
			// count.
			db.update(SqliteHelper.TB_FLIGHT, 
					getContentValuesByFlightEntity(flightEntity), 
					buildSelectionString(flightEntity), 
					null);
		}
	}
	
	private void insertFlight(FlightEntity flightEntity){
		// SqliteHelper.ID is passed as the null-column hack; it is not needed here, since every
		// column is always put.
		db.insert(SqliteHelper.TB_FLIGHT,
				SqliteHelper.ID,
				getContentValuesByFlightEntity(flightEntity));
	}
	
	/**
	 * Maps every column except _id, so the same values serve both insert and update; times are
	 * written through the entity's string getters and read back with the plain setters in
	 * getFlightListRecord.
	 */
	private ContentValues getContentValuesByFlightEntity(FlightEntity f){
		ContentValues values = new ContentValues();
		values.put(SqliteHelper.FLIGHT_AIRLINE, f.getAirline());
		values.put(SqliteHelper.FLIGHT_NO, f.getNo());
		values.put(SqliteHelper.FLIGHT_DEPARTURE_AIRPORT_CODE, f.getDepcode());
		values.put(SqliteHelper.FLIGHT_DESTINATION_AIRPORT_CODE, f.getDescode());
		values.put(SqliteHelper.FLIGHT_DEP, f.getDep());
		values.put(SqliteHelper.FLIGHT_DES, f.getDes());
		values.put(SqliteHelper.FLIGHT_DEP_CITY, f.getDepCity());
		values.put(SqliteHelper.FLIGHT_DES_CITY, f.getDesCity());
		values.put(SqliteHelper.FLIGHT_DEP_TIME_R, f.getDeptimeRString());
		values.put(SqliteHelper.FLIGHT_DES_TIME_R, f.getDestimeRString());
		values.put(SqliteHelper.FLIGHT_DEP_TIME, f.getDeptimeString());
		values.put(SqliteHelper.FLIGHT_DES_TIME, f.getDestimeString());
		values.put(SqliteHelper.FLIGHT_DEP_TERMINAL, f.getDepTerminal());
		values.put(SqliteHelper.FLIGHT_DES_TERMINAL, f.getDesTerminal());
		values.put(SqliteHelper.FLIGHT_STATUS, f.getStatus());
		values.put(SqliteHelper.FLIGHT_DATE, f.getDate());
		values.put(SqliteHelper.FLIGHT_MY_ID, f.getMyFlightID());
		values.put(SqliteHelper.FLIGHT_SUB_ID, f.getSubID());
		// Integer.valueOf parses the text count; a null or non-numeric count throws
		// NumberFormatException before the row is written.
		values.put(SqliteHelper.FLIGHT_NOTIFICATION_NUMBER, Integer.valueOf(f.getNotifyCount()));
		values.put(SqliteHelper.FLIGHT_NOTIFICATION_READ_NUMBER, f.getReadCount());
		
		return values;
	}

	/**
	 * For each entity, deletes every row matching its four-field key; an entity with no stored row
	 * deletes nothing. Each delete stands alone, outside any transaction.
	 */
	public void deleteSubscribeFlight(ArrayList<FlightEntity> deleteList) {
		for(FlightEntity f : deleteList ) {
			db.delete(SqliteHelper.TB_FLIGHT,
					buildSelectionString(f), 
					null);
		}
	}
	
	/**
	 * Removes every subscription row; updateFlightList calls it inside its transaction, but a
	 * direct call commits at once.
	 */
	public void clearSubscirbeHistory() {

		db.delete(SqliteHelper.TB_FLIGHT,
				null, 
				null);
	}
	

	/**
	 * Schema holder for the subscription table; its column names are shared by every query above.
	 */
	private class SqliteHelper extends SQLiteOpenHelper {

		public static final String DB_NAME = "flight_subscribe.db";
		/**
		 * Any lower installed version triggers onUpgrade, which drops the table and with it all
		 * subscriptions and read counts.
		 */
		public static final int DB_VERSION = 5;
		public static final String TB_FLIGHT = "tb_flight";
		public static final String ID = "_id";
		public static final String FLIGHT_AIRLINE = "airline";
		public static final String FLIGHT_NO = "flight_no";
		public static final String FLIGHT_DEPARTURE_AIRPORT_CODE = "flight_departure_airport_code";
		public static final String FLIGHT_DESTINATION_AIRPORT_CODE = "flight_destination_airport_code";
		public static final String FLIGHT_DEP = "dep_airport";
		public static final String FLIGHT_DES = "des_airport";
		public static final String FLIGHT_DEP_CITY = "dep_city";
		public static final String FLIGHT_DES_CITY = "des_city";
		public static final String FLIGHT_DEP_TIME_R = "dep_time_R";
		public static final String FLIGHT_DES_TIME_R = "des_time_R";
		public static final String FLIGHT_DEP_TIME = "dep_time";
		public static final String FLIGHT_DES_TIME = "des_time";
		public static final String FLIGHT_DEP_TERMINAL = "dep_terminal";
		public static final String FLIGHT_DES_TERMINAL = "des_terminal";
		public static final String FLIGHT_DATE = "flight_time";
		public static final String FLIGHT_MY_ID = "flight_my_id";
		public static final String FLIGHT_SUB_ID = "flight_sub_id";
		public static final String FLIGHT_STATUS = "status";
		
		public static final String FLIGHT_NOTIFICATION_NUMBER = "flight_notification_number";
		public static final String FLIGHT_NOTIFICATION_READ_NUMBER = "flight_notification_read_number";
		
		public SqliteHelper(Context context) {

			super(context, DB_NAME, null, DB_VERSION);

		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			// 创建表
			final String type = "varchar";
			// All text fields are varchar; only the two notification counts are integer columns,
			// which are read with getInt.
			String sql = "CREATE TABLE IF NOT EXISTS " + TB_FLIGHT + "("
					+ ID +" integer primary key,"
					+ FLIGHT_AIRLINE +" "+ type + ","
					+ FLIGHT_NO +" "+ type + ","
					+ FLIGHT_DEPARTURE_AIRPORT_CODE +" "+ type + ","
					+ FLIGHT_DESTINATION_AIRPORT_CODE +" "+ type + ","
					
					+ FLIGHT_DEP +" "+ type + ","
					+ FLIGHT_DES +" "+ type + ","
					+ FLIGHT_DEP_CITY +" "+ type + ","
					+ FLIGHT_DES_CITY +" "+ type + ","
					
					+ FLIGHT_DEP_TIME_R +" "+ type + ","
					+ FLIGHT_DES_TIME_R +" "+ type + ","
					+ FLIGHT_DEP_TIME +" "+ type + ","
					+ FLIGHT_DES_TIME +" "+ type + ","
					+ FLIGHT_DEP_TERMINAL +" "+ type + ","
					+ FLIGHT_DES_TERMINAL +" "+ type + ","
					
					+ FLIGHT_STATUS +" "+ type + ","
					+ FLIGHT_DATE +" "+ type + ","
					+ FLIGHT_MY_ID +" "+ type + ","
					+ FLIGHT_SUB_ID +" "+ type + ","
					
					+ FLIGHT_NOTIFICATION_NUMBER +" integer,"
					+ FLIGHT_NOTIFICATION_READ_NUMBER + " integer)";
			db.execSQL(sql);

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			// 删除旧表
			String sql = "DROP TABLE IF EXISTS " + TB_FLIGHT;
			db.execSQL(sql);
			// The table is recreated empty, so old rows are not carried over.
			onCreate(db);
		}

	}
	
}
