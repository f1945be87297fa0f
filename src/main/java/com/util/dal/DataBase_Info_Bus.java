/*
 * Keeps a list of airports for bus information in SQLite, with a per-airport focus flag. A fresh
 * database is seeded with four focused airports. Unlike the other stores, each instance opens its
 * own connection and close releases it directly. Writes are keyed on airport name: updateDatas
 * updates or inserts, and the focus methods flip is_focus. All reads go through one private
 * getList that can de-duplicate by airport code.
 */
package com.util.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.xml.entity.AirportNameCode;
import com.xml.entity.ThreeNodeEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

public class DataBase_Info_Bus implements DataBase_Focus_Interface{

	private Context mContext;
	
	/**
	 * Every instance opens its own helper and writable connection; nothing is shared or counted.
	 * Each instance should be closed exactly once when its caller is done.
	 */
	public DataBase_Info_Bus(Context context) {
		this.mContext = context;
		dbHelper = new SqliteHelper(this.mContext, SqliteHelper.DB_NAME, null, SqliteHelper.DB_VERSION);
		db = dbHelper.getWritableDatabase();
	}
	
	@Override
	public void close() {
		db.close();
		dbHelper.close();
	}
	
	private SqliteHelper dbHelper;
	private SQLiteDatabase db;
	
	private class SqliteHelper extends SQLiteOpenHelper {

		/**
		 * 数据库名
		 */
		public final static String DB_NAME = "bus.db";
		
		/**
		 * 数据库版本
		 */
		public final static int DB_VERSION = 2;
		
		/**
		 * 表名
		 */
		public final static String TB_BUS = "tb_bus";
		
		/**
		 * ID
		 */
		public final static String ID = "_id";
		
		/**
		 * 机场名称
		 */
		public final static String AIRPORT_NAME = "airport_name";
		
		/**
		 * 机场编码
		 */
		public final static String AIRPORT_CODE = "airport_code";
		
		/**
		 * 是否聚焦
		 */
		public final static String IS_FOCUS = "is_focus";
		
		/**
		 * 拼音
		 */
		public final static String PINYIN = "pinyin";
		
		/**
		 * 拼音缩写
		 */
		public final static String PINYIN_SHORT = "pinyin_short";
		
		/**
		 * 更新时间
		 */
		public final static String UPDATE_TIME = "update_time";
		
		/**
		 * 机场名称简称
		 */
		public final static String NAME_SHORT = "name_short";

		public SqliteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			StringBuilder sql = new StringBuilder();

			sql.append("CREATE TABLE IF NOT EXISTS ").append(TB_BUS).append("(")
					.append(ID).append(" integer primary key,")
					.append(AIRPORT_NAME).append(" varchar,")
					.append(AIRPORT_CODE).append(" varchar,")
					.append(IS_FOCUS).append(" bit,")
					.append(PINYIN).append(" varchar,")
					.append(PINYIN_SHORT).append(" varchar,")
					.append(UPDATE_TIME).append(" varchar,")
					.append(NAME_SHORT).append(" varchar)");
			db.execSQL(sql.toString());

			// 添加北京、上海、广州默认聚焦
			createDefault_Bus(db);
		}
		
		/**
		 * The four parallel arrays are read by the same index, so each must list its airports in
		 * the same order and with the same length as code.
		 */
		private void createDefault_Bus(SQLiteDatabase database) {
			String[] code = new String[] { "PEK", "CAN", "PVG", "SHA" };
			String[] name = new String[] { "北京首都机场", "广州白云机场", "上海浦东机场",
					"上海虹桥机场" };

			String[] name_short = new String[] { "北京首都", "广州", "上海浦东", "上海虹桥" };
			String[] pinyin = new String[] { "beijingshoudou", "guangzhou",
					"shanghaipudong", "shanghaihongqiao" };
			String[] pinyin_short = new String[] { "bjsd", "gz", "shpd", "shhq" };

			ArrayList<AirportNameCode> airports = new ArrayList<AirportNameCode>(
					code.length);

			for (int i = 0; i < code.length; i++) {
				AirportNameCode airport = new AirportNameCode();

				airport.setCode(code[i]);
				airport.setName(name[i]);

				airport.setNameShort(name_short[i]);
				airport.setszPinyin(pinyin[i]);
				airport.setszPinyinShort(pinyin_short[i]);

				airports.add(airport);
			}

			for (AirportNameCode airport : airports) {
				ContentValues values = new ContentValues();

				values.put(AIRPORT_NAME, airport.getName());
				values.put(AIRPORT_CODE, airport.getCode());
				values.put(PINYIN, airport.getPinyin());
				values.put(PINYIN_SHORT, airport.getPinyinShort());
				// Seeded rows have no update time. When isExpire reads one of them as the first
				// row it reports expired, which prompts a reload.
				values.putNull(UPDATE_TIME);
				values.put(NAME_SHORT, airport.getNameShort());
				values.put(IS_FOCUS, true);

				database.insert(TB_BUS, ID, values);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			StringBuilder sql = new StringBuilder();

			sql.append("DROP TABLE IF EXISTS ").append(TB_BUS);
			db.execSQL(sql.toString());

			// Upgrading drops the table, losing all focus choices, and onCreate reseeds the four
			// defaults.
			onCreate(db);
		}

	}
	
	@Override
	public boolean isDataBaseHasData() {
		boolean result = false;

		Cursor cursor = db.query(SqliteHelper.TB_BUS, null, null, null, null, null, null, null);
		if (cursor != null && cursor.getCount() != 0) {
			result = true;
			cursor.close();
		} else {
			cursor.close();
		}
		return result;
	}

	@Override
	public boolean isExpire() {
		boolean result = true;
		// Only the first row's time is parsed, with Date(String), and judged by
		// DataBase_Info_WhichInfo_Update under the key "bus".
		Cursor cursor = db.query(SqliteHelper.TB_BUS, null, null, null, null, null, null, null);
		if (cursor.getCount() == 0) {
			cursor.close();
		} else {
			cursor.moveToFirst();
			String update_time = cursor.getString(cursor.getColumnIndex(SqliteHelper.UPDATE_TIME));
			cursor.close();
			if (update_time != null) {
				DataBase_Info_WhichInfo_Update dbwu = new DataBase_Info_WhichInfo_Update(mContext);
				result = dbwu.isExpire("bus", new Date(update_time));
				dbwu.close();
			}
		}
		return result;
	}
	
	@Override
	public boolean addToFocus(ThreeNodeEntity airport) {
		ContentValues values = new ContentValues();
		values.put(SqliteHelper.IS_FOCUS, true);
		// Sets the flag on every row with that airport name. It returns false when no row matches,
		// and nothing is inserted in that case.
		int updatedRows = db.update(SqliteHelper.TB_BUS, values, SqliteHelper.AIRPORT_NAME + "=?",
				new String[] { String.valueOf(airport.getName()) });
		return updatedRows > 0;
	}

	@Override
	public boolean removeFromFocus(ThreeNodeEntity airport) {
		ContentValues values = new ContentValues();
		values.put(SqliteHelper.IS_FOCUS, false);
		int updatedRows = db.update(SqliteHelper.TB_BUS, values, SqliteHelper.AIRPORT_NAME + "=?",
				new String[] { String.valueOf(airport.getName()) });
		return updatedRows > 0;
	}
	
	@Override
	public void insertDatas(ArrayList<? extends ThreeNodeEntity> airports) {
		// Each element is appended as a new row with no duplicate check. generateValues sets no
		// is_focus, so these rows start outside the focus list.
		for (ThreeNodeEntity apnc : airports) {
			insertBus(apnc);
		}
	}

	private void insertBus(ThreeNodeEntity airport) {
		db.insert(SqliteHelper.TB_BUS, SqliteHelper.ID, generateValues(airport));
	}

	@Override
	public void updateDatas(ArrayList<? extends ThreeNodeEntity> airports) {		
		// Upsert keyed on airport name only. Updated rows keep their is_focus value because
		// generateValues never writes it, while newly inserted rows have a null focus.
		for (ThreeNodeEntity apnc : airports) {
			if (!updateBus(apnc)) {
				insertBus(apnc);
			}
		}
	}
	
	private boolean updateBus(ThreeNodeEntity airport) {
		int result = db.update(SqliteHelper.TB_BUS, generateValues(airport), SqliteHelper.AIRPORT_NAME + "=?",
				new String[] { String.valueOf(airport.getName()) });
		return result > 0;
	}
	
	// 生成ContentValues
	private ContentValues generateValues(ThreeNodeEntity airport) {
		ContentValues values = new ContentValues();

		values.put(SqliteHelper.AIRPORT_NAME, airport.getName());
		values.put(SqliteHelper.AIRPORT_CODE, airport.getCode());
		values.put(SqliteHelper.PINYIN, airport.getPinyin());
		values.put(SqliteHelper.PINYIN_SHORT, airport.getPinyinShort());
		// Both insert and update stamp UPDATE_TIME, which isExpire later reads back through
		// Date(String).
		values.put(SqliteHelper.UPDATE_TIME, sdf.format(date));
		values.put(SqliteHelper.NAME_SHORT, airport.getNameShort());

		return values;
	}

	@Override
	public AirportNameCode getInfo(String airportName) {
		// 查询条件
		String selections = SqliteHelper.AIRPORT_NAME + "=?";
		// Uses the de-duplicating read and returns the first match, or null when no row has that
		// name.
		ArrayList<AirportNameCode> airport = (ArrayList<AirportNameCode>) getList(selections,
				new String[] { String.valueOf(airportName) }, true);
		return airport.size() == 0 ? null : airport.get(0);
	}
	
	@Override
	public ArrayList<? extends ThreeNodeEntity> getFocusList() {
		// 查询条件
		String selections = SqliteHelper.IS_FOCUS + "=1";

		return getList(selections, null, true);
	}

	@Override
	public ArrayList<? extends ThreeNodeEntity> getList() {
		return getList(null, null, false);
	}
	
	/**
	 * 根据查询条件 返回符合条件的机场List
	 * 
	 * @param selections
	 *            查询条件（如果查询全部 ，留空or null 即可）
	 * @param selectionArgs
	 *            查询条件参数
	 * @param isDistinct
	 *            是否按机场编码去重
	 * @return
	 */
	private ArrayList<? extends ThreeNodeEntity> getList(String selections, String[] selectionArgs, boolean isDistinct) {
		// List中-已有的airport_code
		HashSet<String> exist_codes = new HashSet<String>();

		ArrayList<AirportNameCode> airports = new ArrayList<AirportNameCode>();

		// Passing null for columns returns every column in table-creation order. The positional
		// reads below depend on that order.
		Cursor cursor = db.query(SqliteHelper.TB_BUS, null, selections, selectionArgs, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String code = cursor.getString(cursor.getColumnIndex(SqliteHelper.AIRPORT_CODE));

			// When isDistinct is true, the first row seen for a code wins and later rows with that
			// code are skipped. For example, two rows coded PEK yield one entity. When it is
			// false, every row is kept.
			if (!isDistinct || !exist_codes.contains(code)) {
				exist_codes.add(code);

				AirportNameCode airport = new AirportNameCode();
				// Positions follow onCreate: 1 is airport_name, 2 is airport_code, 4 is pinyin, 5
				// is pinyin_short and 7 is name_short. Adding or reordering columns in onCreate
				// shifts these indexes.
				airport.setCode(cursor.getString(2));
				airport.setName(cursor.getString(1));
				airport.setNameShort(cursor.getString(7));
				airport.setszPinyin(cursor.getString(4));
				airport.setszPinyinShort(cursor.getString(5));

				airports.add(airport);
			}

			cursor.moveToNext();
		}
		cursor.close();

		return airports;
	}
}
