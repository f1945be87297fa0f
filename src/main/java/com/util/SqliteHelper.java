/*
 * Creates the SQLite schema for luggage lists, goods, flight records and airport history, and
 * seeds three template luggage lists with their goods. Column names are public constants. Goods
 * point to their luggage by name in goods_owner, not by id. Any upgrade drops every table and
 * rebuilds the schema, so stored rows are replaced by the seed data.
 */
package com.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class SqliteHelper extends SQLiteOpenHelper{

	public static final String DB_NAME = "luggage.db";
	public static final int DB_VERSION = 5;

	public static final String TB_LUGGAGE = "luggage";
	public static final String TB_GOODS = "goods";
	public static final String TB_FLIGHT = "flight_group";
	public static final String TB_FLIGHT_PORTS_HISTORY = "flight_ports_historys";
	
	/**
	 * Declared as integer primary key, so SQLite assigns the value on insert.
	 */
	public static final String ID = "_id";
	
	//luggage的字段
	public static final String LUGGAGE_NAME = "luggage_name";
	public static final String LUGGAGE_ICON = "luggage_icon";
	public static final String IS_TEMPLATE = "is_template";
	
	//goods的字段
	public static final String GOODS_OWNER = "goods_owner";
	public static final String GOODS_NAME = "goods_name";
	public static final String GOODS_SELECTED = "goods_slected";
	
	//flight_group的字段
	public static final String FLIGHT_NO = "flight_no";
	public static final String FLIGHT_TIME = "flight_time";
	public static final String FLIGHT_DEPARTURE = "flight_departure";
	public static final String FLIGHT_DESTINATION = "flight_destination";
	
	//flight_ports_history的字段
	public static final String AIRPORT_NAME = "airport_name";
	public static final String AIRPORT_CODE = "airport_code";
	public static final String PINYIN = "pinyin";
	public static final String PINYIN_SHORT = "pinyin_short";
	public static final String UPDATE_TIME = "update_time";
	public static final String NAME_SHORT = "name_short";
	public static final String GROUP_NAME = "group_name";
	public static final String IS_FOCUS = "is_focus";
	
	private Context mContext;
	
	public SqliteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS lets onUpgrade reuse onCreate after dropping the tables.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TB_LUGGAGE + 
				"(" + ID + " integer primary key," + LUGGAGE_NAME + " varchar," + LUGGAGE_ICON + " integer," + IS_TEMPLATE + " bit)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TB_GOODS + 
				"(" + ID + " integer primary key," + GOODS_OWNER + " varchar," + GOODS_NAME + " varchar," + GOODS_SELECTED + " bit)");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TB_FLIGHT + 
				"(" + ID + " integer primary key," + FLIGHT_NO + " varchar," + FLIGHT_TIME + " varchar," + FLIGHT_DEPARTURE + " varchar," + FLIGHT_DESTINATION + " varchar)");

		db.execSQL(
				"CREATE TABLE IF NOT EXISTS " + TB_FLIGHT_PORTS_HISTORY + 
				"(" + ID + " integer primary key," + AIRPORT_NAME + " varchar," + AIRPORT_CODE + " varchar," + 
				PINYIN + " varchar," + PINYIN_SHORT + " varchar," + 
				UPDATE_TIME + " varchar," + NAME_SHORT + " varchar," +
				GROUP_NAME + " varchar)");

		// Seeding runs only on creation, including the recreation done by onUpgrade.
		createDefault_Luggage(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TB_LUGGAGE);
		db.execSQL("DROP TABLE IF EXISTS " + TB_GOODS);
		db.execSQL("DROP TABLE IF EXISTS " + TB_FLIGHT);
		db.execSQL("DROP TABLE IF EXISTS " + TB_FLIGHT_PORTS_HISTORY);
		onCreate(db);
		Log.e("Database", "onUpgrade");
	}

	private void createDefault_Luggage(SQLiteDatabase db) {
		String[] defaultLuggage = new String[]{"商务旅行", "休闲度假", "常用出行"};
		// Row i lists the goods of defaultLuggage[i], so both arrays must keep the same length and
		// order.
		String[][] goodsLuggage = new String[][]{
				{"身份证/护照", "机票/电子客票", "手机及充电设备", "钱包", "便携电脑及充电设备", "名片", "商务文件及资料", "笔记本及签字笔", "洗漱用品", "洗漱用品", "换洗衣物", "应急药品"},
				{"身份证/护照", "机票/电子客票", "手机及充电设备", "钱包", "书籍/娱乐设备", "泳装", "相机/DV", "洗漱用品", "护肤/化妆用品", "换洗衣物", "应急药品"},
				{"身份证/护照", "机票/电子客票", "手机及充电设备", "钱包", "书籍/娱乐设备", "洗漱用品", "护肤/化妆用品", "换洗衣物", "应急药品"}
			};
		// Keyed by luggage name, so two equal names would leave only the later goods list.
		HashMap<String, ArrayList<String>> lugMap = new HashMap<String, ArrayList<String>>(3);
		ArrayList<String> goodArray = null;
		for (int i = 0; i < defaultLuggage.length; i++) {
			goodArray = new ArrayList<String>();
			for (int j = 0; j < goodsLuggage[i].length; j++) {
				goodArray.add(goodsLuggage[i][j]);
			}
			lugMap.put(defaultLuggage[i], goodArray);
		}
		
		ContentValues cv = null;
		for (int i = 0; i < defaultLuggage.length; i++) {
			cv = new ContentValues();
			cv.put(LUGGAGE_NAME, defaultLuggage[i]);
			
			// Icon names follow the index: i = 0 gives luggage_icon_1.
			String iconStr = "luggage_icon_" + (i + 1);
			int iconID = mContext.getResources().getIdentifier(mContext.getPackageName() + ":drawable/" + iconStr, null, null);
			// getIdentifier returns 0 when no such drawable exists, and the icon column is then
			// stored as NULL.
			if (iconID == 0) {
				cv.putNull(LUGGAGE_ICON);
			} else {
				cv.put(LUGGAGE_ICON, iconID);
			}
			
			// Seeded lists are marked as templates.
			cv.put(IS_TEMPLATE, true);
			db.insert(TB_LUGGAGE, ID, cv);
			
			goodArray = lugMap.get(defaultLuggage[i]);
			for (String goodName : goodArray) {
				ContentValues cv_goods = new ContentValues();
				// Links each good to its luggage by name. Every good starts unselected.
				cv_goods.put(GOODS_OWNER, defaultLuggage[i]);
				cv_goods.put(GOODS_NAME, goodName);
				cv_goods.put(GOODS_SELECTED, false);
				db.insert(TB_GOODS, ID, cv_goods);
			}
		}
	}
}
