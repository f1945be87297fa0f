/*
 * Stores airport terminal rows in a local SQLite table and serves them back as
 * AirportAirlineTerminalEntity objects. All callers share one instance, which getInstance creates
 * and close releases by counting references; the database stays open until the count returns to
 * zero. Rows are stamped with one update time per batch. isExpire reads that stamp and asks
 * DataBase_Info_WhichInfo_Update whether the cached data is stale. updateDatas replaces the whole
 * table. The lookups read by airport short name, or list each airport once, and the focus methods
 * do nothing.
 */
package com.util.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.xml.entity.AirportAirlineTerminalEntity;
import com.xml.entity.ThreeNodeEntity;

import java.util.ArrayList;
import java.util.Date;

/**
 * 机场航站楼数据库操作类
 */
public class DataBase_Info_Airline_Terminal implements DataBase_Focus_Interface{

	/**
	 * mLock guards both instance and refrenceCount, so creation, counting and teardown cannot
	 * interleave between threads.
	 */
	private static final Object mLock = new Object();
	private static DataBase_Info_Airline_Terminal instance = null;
	private static int refrenceCount = 0;
	
	/**
	 * Builds the instance on the first call, or on the first call after the last close, and adds
	 * one reference per call. Each call must be balanced by exactly one close, or the connection
	 * is either closed under another holder or never closed.
	 */
	public static DataBase_Info_Airline_Terminal getInstance(Context context){
		synchronized (mLock) {
			if(instance == null){
				instance = new DataBase_Info_Airline_Terminal(context);
			}
			refrenceCount++;
		}
		return instance;
	}
	
	/**
	 * 关闭数据库
	 */
	@Override
	public void close(){
		synchronized (mLock) {
			refrenceCount--;
			// Only the last holder's close releases the database and helper. Clearing instance
			// makes the next getInstance open a new connection instead of returning a closed one.
			if(refrenceCount == 0){
				db.close();
				dbHelper.close();
				instance = null;
			}
		}
	}
	
	/**
	 * 上下文
	 */
	private Context mContext;

	/**
	 * 私有构造方法
	 * @param context
	 */
	private DataBase_Info_Airline_Terminal(Context context) {
		// Only the context from the call that created the instance is kept. isExpire later uses it
		// to open DataBase_Info_WhichInfo_Update.
		mContext = context;
		dbHelper = new SqliteHelper(context, null);
		// getWritableDatabase runs SqliteHelper.onCreate or onUpgrade when the file is missing or
		// at an older version, so the table exists before any query below.
		db = dbHelper.getWritableDatabase();
	}

	/**
	 * 数据库操作
	 */
	private SqliteHelper dbHelper;

	private SQLiteDatabase db;

	/**
	 * 确定数据库是否有数据
	 * 
	 * @return true 有数据；false 无数据
	 */
	@Override
	public boolean isDataBaseHasData() {
		boolean result = false;

		// Fetches the whole table only to test its row count, so cost grows with table size.
		Cursor cursor = db.query(SqliteHelper.TB_AIRLINETERMINAL, null, null, null,
				null, null, null, null);

		if (cursor != null && cursor.getCount() != 0) {
			result = true;
			cursor.close();
		} else {
			cursor.close();
		}
		return result;
	}

	/**
	 * 数据库是否过期
	 * 
	 * @return true 过期；false 可用
	 */
	@Override
	public boolean isExpire() {
		// Starts as expired, so an empty table or a row with no stored time makes the caller
		// reload the data.
		boolean result = true;

		Cursor cursor = db.query(SqliteHelper.TB_AIRLINETERMINAL, null, null, null,
				null, null, null, null);

		if (cursor.getCount() == 0) {
			cursor.close();
		} else {
			// Only the first row's time is checked. This is enough because insertDatas writes the
			// same stamp to every row of a batch and updateDatas clears older rows first.
			cursor.moveToFirst();
			String update_time = cursor.getString(cursor
					.getColumnIndex(SqliteHelper.UPDATE_TIME));
			cursor.close();
			if (update_time != null) {
				DataBase_Info_WhichInfo_Update dbwu = new DataBase_Info_WhichInfo_Update(
						mContext);
				// The stored text is parsed by the Date(String) constructor, which throws
				// IllegalArgumentException on text it cannot parse. The staleness rule itself is
				// decided by DataBase_Info_WhichInfo_Update under the key "tb_Airport".
				result = dbwu.isExpire("tb_Airport", new Date(update_time));
				dbwu.close();
			}
		}
		return result;
	}

	@Override
	public boolean addToFocus(ThreeNodeEntity airport) {
		// 无聚焦功能。
		return false;
	}

	@Override
	public boolean removeFromFocus(ThreeNodeEntity airport) {
		// 无聚焦功能。
		return false;
	}

	/**
	 * 插入一组数据
	 * 
	 * @param list
	 */
	@Override
	public void insertDatas(ArrayList<? extends ThreeNodeEntity> list) {
		// Unchecked cast: every element must really be an AirportAirlineTerminalEntity, or the
		// loop throws ClassCastException when it reaches the first element of another type.
		ArrayList<AirportAirlineTerminalEntity> terminals = (ArrayList<AirportAirlineTerminalEntity>) list;
		// Formatted once before the loop, so all rows written by one call carry an identical
		// update_time.
		final String update_time = sdf.format(new Date());
		for (AirportAirlineTerminalEntity airport : terminals) {
			ContentValues values = new ContentValues();

			values.put(SqliteHelper.AIRPORT_CODE, airport.getCode());
			values.put(SqliteHelper.AIRPORT_NAME_SHORT, airport
					.getNameShort());
			values.put(SqliteHelper.AIRPORT_PINYIN, airport.getszPinyin());
			values.put(SqliteHelper.AIRPORT_PINYIN_SHORT, airport
					.getszPinyinShort());

			values.put(SqliteHelper.AIRLINE_NAME_SHORT, airport
					.getAirlineShortName());
			values.put(SqliteHelper.TERMINAL_NAME, airport.getTerminalName());

			values.put(SqliteHelper.UPDATE_TIME, update_time);

			// Every entity becomes a new row and no existing row is matched, so inserting the same
			// list twice doubles it. updateDatas avoids this by clearing first.
			db.insert(SqliteHelper.TB_AIRLINETERMINAL, SqliteHelper.ID, values);
		}
	}

	@Override
	public void updateDatas(ArrayList<? extends ThreeNodeEntity> airports) {
		// Full replacement: the table is emptied before the new list is written, so rows absent
		// from the new list disappear.
		clear();
		insertDatas(airports);
	}

	/**
	 * 清空表
	 */
	private void clear() {
		db.delete(SqliteHelper.TB_AIRLINETERMINAL, null, null);
	}

	/**
	 * 根据名称查询航站楼数据
	 * 
	 * @param airportName
	 *            机场名称
	 * @return
	 */
	@Override
	public ThreeNodeEntity getInfo(String airportName) {
		// 查询条件
		String selections = SqliteHelper.AIRPORT_NAME_SHORT + "=?";
		// 排序
		String orderBy = null;

		// Matches on the short airport name. String.valueOf turns a null argument into the text
		// "null", which matches only rows storing that literal.
		Cursor cursor = db.query(SqliteHelper.TB_AIRLINETERMINAL, null,
				selections, new String[] { String.valueOf(airportName) }, null, null, orderBy, null);

		AirportAirlineTerminalEntity airport = null;
		// On an empty result moveToFirst leaves the cursor after the last row, the loop body never
		// runs, and null is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			airport = new AirportAirlineTerminalEntity();

			airport.setCode(cursor.getString(cursor
					.getColumnIndex(SqliteHelper.AIRPORT_CODE)));
			airport.setNameShort(cursor
					.getString(cursor
							.getColumnIndex(SqliteHelper.AIRPORT_NAME_SHORT)));
			airport.setszPinyin(cursor.getString(cursor
					.getColumnIndex(SqliteHelper.AIRPORT_PINYIN)));
			airport.setszPinyinShort(cursor.getString(cursor
					.getColumnIndex(SqliteHelper.AIRPORT_PINYIN_SHORT)));

			airport.setAirlineShortName(cursor.getString(cursor
					.getColumnIndex(SqliteHelper.AIRLINE_NAME_SHORT)));
			airport.setTerminalName(cursor.getString(cursor
					.getColumnIndex(SqliteHelper.TERMINAL_NAME)));

			// Stops after the first match. For an airport with several rows, such as one per
			// airline, only whichever row the query yields first is returned.
			break;
		}
		cursor.close();

		return airport;
	}

	/**
	 * 根据机场名称，查询航站楼list
	 * 
	 * @param airportName
	 *            机场名称
	 * @return
	 */
	public ArrayList<? extends ThreeNodeEntity> getAirlineTerminalListByAirportName(String airportName) {
		// 查询条件
		String selections = SqliteHelper.AIRPORT_NAME_SHORT + "=?";
		// 排序
		String orderBy = null;
		String limit = null;

		// Same short-name filter as getInfo, but collects every matching row, one entity per row.
		Cursor cursor = db.query(true, SqliteHelper.TB_AIRLINETERMINAL, null,
				selections, new String[] { String.valueOf(airportName) }, null, null, orderBy, limit);

		ArrayList<AirportAirlineTerminalEntity> airports = new ArrayList<AirportAirlineTerminalEntity>(
				cursor.getCount());
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			AirportAirlineTerminalEntity airport = new AirportAirlineTerminalEntity();

			airport.setCode(cursor.getString(cursor
					.getColumnIndex(SqliteHelper.AIRPORT_CODE)));
			airport.setNameShort(cursor.getString(cursor
					.getColumnIndex(SqliteHelper.AIRPORT_NAME_SHORT)));
			airport.setszPinyin(cursor.getString(cursor
					.getColumnIndex(SqliteHelper.AIRPORT_PINYIN)));
			airport.setszPinyinShort(cursor.getString(cursor
					.getColumnIndex(SqliteHelper.AIRPORT_PINYIN_SHORT)));

			airport.setAirlineShortName(cursor.getString(cursor
					.getColumnIndex(SqliteHelper.AIRLINE_NAME_SHORT)));
			airport.setTerminalName(cursor.getString(cursor
					.getColumnIndex(SqliteHelper.TERMINAL_NAME)));

			airports.add(airport);

			cursor.moveToNext();
		}
		cursor.close();

		return airports;
	}
	@Override
	public ArrayList<? extends ThreeNodeEntity> getFocusList() {
		// 无聚焦
		return null;
	}

	@Override
	public ArrayList<? extends ThreeNodeEntity> getList() {
		// Restricting the DISTINCT query to the four airport identity columns collapses the
		// per-airline rows. For example, three rows for one airport with different airlines and
		// terminals yield a single entity. The airline and terminal fields stay unset.
		String[] columns = new String[] {SqliteHelper.AIRPORT_CODE,
				SqliteHelper.AIRPORT_NAME_SHORT, SqliteHelper.AIRPORT_PINYIN,
				SqliteHelper.AIRPORT_PINYIN_SHORT };
		
		Cursor cursor = db.query(true, SqliteHelper.TB_AIRLINETERMINAL, columns,  null, null,
				null, null, null, null);

		ArrayList<AirportAirlineTerminalEntity> airports = new ArrayList<AirportAirlineTerminalEntity>(
				cursor.getCount());
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			AirportAirlineTerminalEntity airport = new AirportAirlineTerminalEntity();

			airport.setCode(cursor.getString(cursor
					.getColumnIndex(SqliteHelper.AIRPORT_CODE)));
			airport.setNameShort(cursor.getString(cursor
					.getColumnIndex(SqliteHelper.AIRPORT_NAME_SHORT)));
			airport.setszPinyin(cursor.getString(cursor
					.getColumnIndex(SqliteHelper.AIRPORT_PINYIN)));
			airport.setszPinyinShort(cursor.getString(cursor
					.getColumnIndex(SqliteHelper.AIRPORT_PINYIN_SHORT)));

			airports.add(airport);

			cursor.moveToNext();
		}
		cursor.close();
		return airports;
	}
	
	/**
	 * 数据库辅助类
	 * 
	 */
	public static class SqliteHelper extends SQLiteOpenHelper {

		/**
		 * Database name and version are fixed here. Raising DB_VERSION triggers onUpgrade on
		 * existing installs.
		 */
		public SqliteHelper(Context context, SQLiteDatabase.CursorFactory factory) {
			super(context, DB_NAME, factory, DB_VERSION);
		}

		/**
		 * 数据库名
		 */
		private static final String DB_NAME = "airline_terminal.db";

		/**
		 * 数据库版本
		 */
		private static final int DB_VERSION = 2;

		/**
		 * 创建机场航站楼表名
		 */
		public static final String TB_AIRLINETERMINAL = "tb_airline_terminal";

		/**
		 * ID
		 */
		public static final String ID = "_id";

		/**
		 * 机场三字码
		 */
		public static final String AIRPORT_CODE = "airport_code";

		/**
		 * 机场简称
		 */
		public static final String AIRPORT_NAME_SHORT = "airport_name_short";

		/**
		 * 简称拼音
		 */
		public static final String AIRPORT_PINYIN = "airport_pinyin";

		/**
		 * 简称拼音缩写
		 */
		public static final String AIRPORT_PINYIN_SHORT = "airport_pinyin_short";

		/**
		 * 航空公司简称
		 */
		public static final String AIRLINE_NAME_SHORT = "airline_shortname";

		/**
		 * 航站楼名称
		 */
		public static final String TERMINAL_NAME = "terminal_name";

		/**
		 * 更新时间
		 */
		public static final String UPDATE_TIME = "update_time";

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Every column except the integer key is declared nvarchar, which SQLite stores with
			// text affinity.
			StringBuilder sql = new StringBuilder();

			sql.append("CREATE TABLE IF NOT EXISTS ")
					.append(TB_AIRLINETERMINAL).append("(")
					.append(ID).append(" integer primary key,")
					.append(AIRPORT_CODE).append(" nvarchar,")
					.append(AIRPORT_NAME_SHORT).append(" nvarchar,")
					.append(AIRPORT_PINYIN).append(" nvarchar,")
					.append(AIRPORT_PINYIN_SHORT).append(" nvarchar,")
					.append(AIRLINE_NAME_SHORT).append(" nvarchar,")
					.append(TERMINAL_NAME).append(" nvarchar,")
					.append(UPDATE_TIME).append(" nvarchar)");

			db.execSQL(sql.toString());
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			StringBuilder sql = new StringBuilder();

			// Upgrading drops all cached rows instead of migrating them, so isDataBaseHasData
			// reports false until data is inserted again.
			sql.append("DROP TABLE IF EXISTS ").append(TB_AIRLINETERMINAL);
			db.execSQL(sql.toString());

			onCreate(db);
		}
	}
}
