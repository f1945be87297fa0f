/*
 * Caches a list of airports, each with name, code, pinyin forms, short name and group name, in its
 * own SQLite file. Callers share one instance through getInstance and release it with close, like
 * the terminal store. updateDatas works as an upsert keyed on name plus group: it updates matching
 * rows and inserts the rest. generateValues builds the row for both paths, so insert and update
 * always write the same columns. Reads return every row; the single-item lookup and the focus
 * operations are not supported and return null or false.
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

public class DataBase_Info_All_AirPort implements DataBase_Focus_Interface{

	/**
	 * mLock guards instance and refrenceCount together, keeping creation and teardown atomic.
	 */
	private static final Object mLock = new Object();
	private static DataBase_Info_All_AirPort instance = null;
	private static int refrenceCount = 0;
	
	/**
	 * Each call adds one reference and must be matched by one close. The context given on the
	 * creating call is the one kept.
	 */
	public static DataBase_Info_All_AirPort getInstance(Context context){
		synchronized (mLock) {
			if(instance == null){
				instance = new DataBase_Info_All_AirPort(context);
			}
			refrenceCount++;
		}
		return instance;
	}
	
	private Context mContext;
	
	private DataBase_Info_All_AirPort(Context context) {
		mContext=context;
		dbHelper=new SqliteHelper(context,SqliteHelper.DB_NAME,null,SqliteHelper.DB_VERSION);
		db=dbHelper.getWritableDatabase();
	}
	
	@Override
	public void close(){
		synchronized (mLock) {
			refrenceCount--;
			// The connection is released only when the last reference closes. instance is cleared
			// so the next getInstance reopens the database.
			if(refrenceCount == 0){
				db.close();
				dbHelper.close();
				instance = null;
			}
		}
	}
	
	private SqliteHelper dbHelper;
	
	
	private SQLiteDatabase db;
	
	/**
	 * 内部类 （创建表）
	 *
	 */
	private class SqliteHelper extends SQLiteOpenHelper {
		
		/**
		 * 数据库名
		 */
		public final static String DB_NAME = "allports.db";
		
		/**
		 * 数据库版本
		 */
		public final static int DB_VERSION = 3;
		
		/**
		 * 表名
		 */
		public final static String TB_ALLPORTS = "tb_allports";
		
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
		 * 机场名称拼音
		 */
		public final static String PINYIN = "pinyin";
		
		/**
		 * 机场名称拼音缩写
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
		
		/**
		 * 分组名称
		 */
		public final static String GROUP_NAME = "group_name";
		
		public SqliteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			StringBuilder sql = new StringBuilder();
			
			sql.append("CREATE TABLE IF NOT EXISTS ").append(TB_ALLPORTS).append("(")
			.append(ID).append(" integer primary key,")
			.append(AIRPORT_NAME).append(" varchar,")
			.append(AIRPORT_CODE).append(" varchar,")
			.append(PINYIN).append(" varchar,")
			.append(PINYIN_SHORT).append(" varchar,")
			.append(UPDATE_TIME).append(" varchar,")
			.append(NAME_SHORT).append(" varchar,")
			.append(GROUP_NAME).append(" varchar)");
			db.execSQL(sql.toString());

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			StringBuilder sql = new StringBuilder();
			// Dropping on upgrade discards all stored airports. The table comes back empty, and
			// isDataBaseHasData then reports false.
			sql.append("DROP TABLE IF EXISTS ").append(TB_ALLPORTS);
			db.execSQL(sql.toString());
			onCreate(db);
		}

	}

	@Override
	public boolean isDataBaseHasData() {
		boolean result=false;
		// Reads the whole table only to test whether it holds any row.
		Cursor cursor=db.query(SqliteHelper.TB_ALLPORTS, null, null, null, null, null, null, null);
		if(cursor!=null && cursor.getCount()!=0){
			result=true;
			cursor.close();
		}else{
			cursor.close();
		}
		
		return result;
	}

	@Override
	public boolean isExpire() {
		// Defaults to expired, so an empty table or a first row without a time forces a reload.
		boolean result=true;
		Cursor cursor=db.query(SqliteHelper.TB_ALLPORTS, null, null, null, null, null, null, null);
		if(cursor.getCount()==0){
			cursor.close();
		}else{
			cursor.moveToFirst();
			String update_time=cursor.getString(cursor.getColumnIndex(SqliteHelper.UPDATE_TIME));
			cursor.close();
			if(update_time!=null){
				DataBase_Info_WhichInfo_Update dbwu = new DataBase_Info_WhichInfo_Update(mContext);
				// The first row's stored time is parsed with Date(String) and judged by
				// DataBase_Info_WhichInfo_Update under the key "tb_Airport".
				result=dbwu.isExpire("tb_Airport", new Date(update_time ));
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
	 * @param airports
	 */
	@Override
	public void insertDatas(ArrayList<? extends ThreeNodeEntity> airports) {
		// Unchecked cast: every element must be an AirportNameCode, or the loop throws
		// ClassCastException.
		ArrayList<AirportNameCode> list = (ArrayList<AirportNameCode>) airports;
		for(AirportNameCode apnc : list){
			insertAllPorts(apnc);
		}
	}
	
	/**
	 * Always appends a new row without looking for an existing one; updateDatas is the path that
	 * avoids duplicates.
	 */
	public void insertAllPorts(AirportNameCode airport){
		db.insert(SqliteHelper.TB_ALLPORTS, SqliteHelper.ID, generateValues(airport));
	}
	
	@Override
	public void updateDatas(ArrayList<? extends ThreeNodeEntity> airports) {
		// Upsert per element: rows for an airport are updated in place, and only an airport with
		// no matching row is inserted.
		ArrayList<AirportNameCode> list = (ArrayList<AirportNameCode>) airports;
		
		for (AirportNameCode apnc : list) {
			if (!updateAllPorts(apnc)) {
				insertAllPorts(apnc);
			}
		}
	}

	public boolean updateAllPorts(AirportNameCode airport){
		// Rows are keyed by name and group together. The same airport name under two group names
		// is therefore kept as two separate rows, and an update touches only the row in its own
		// group.
		String selections = SqliteHelper.AIRPORT_NAME + "=?" + " and " + SqliteHelper.GROUP_NAME + "=?";
		// String.valueOf turns a null name or group into the text "null", so such an entity
		// matches only rows storing that literal and is otherwise inserted anew.
		String[] selectionArgs = new String[] { String.valueOf(airport.getName()), String.valueOf(airport.getGroupName()) };
		int result=db.update(SqliteHelper.TB_ALLPORTS, generateValues(airport),selections,selectionArgs);
		return result>0;
	}

	// 生成ContentValues
	private ContentValues generateValues(AirportNameCode airport) {
		ContentValues values = new ContentValues();

		values.put(SqliteHelper.AIRPORT_NAME, airport.getName());
		values.put(SqliteHelper.AIRPORT_CODE,airport.getCode());
		values.put(SqliteHelper.PINYIN, airport.getPinyin());
		values.put(SqliteHelper.PINYIN_SHORT, airport.getPinyinShort());
		// Shared by insert and update, so updated rows also get a fresh UPDATE_TIME. That
		// refreshed time is what isExpire reads from the first row.
		values.put(SqliteHelper.UPDATE_TIME, sdf.format(date));
		values.put(SqliteHelper.NAME_SHORT, airport.getNameShort());
		values.put(SqliteHelper.GROUP_NAME, airport.getGroupName());
		
		return values;
	}
	
	@Override
	public ThreeNodeEntity getInfo(String airportName) {
		// No single-item lookup is provided; callers always receive null.
		return null;
	}


	@Override
	public ArrayList<? extends ThreeNodeEntity> getFocusList() {
		// 无聚焦
		return null;
	}

	@Override
	public ArrayList<? extends ThreeNodeEntity> getList() {
		ArrayList<AirportNameCode> list=new ArrayList<AirportNameCode>();
		// Returns every row in the order SQLite yields them, with no sorting or de-duplication.
		// Columns are read by name, so their order in the table does not matter here.
		Cursor cursor=db.query(SqliteHelper.TB_ALLPORTS, null, null, null, null, null, null, null);
	    cursor.moveToFirst();
	    
	    while(!cursor.isAfterLast()){
	    	AirportNameCode airport = new AirportNameCode();
	    	airport.setCode(cursor.getString(cursor.getColumnIndex(SqliteHelper.AIRPORT_CODE)));
	    	airport.setName(cursor.getString(cursor.getColumnIndex(SqliteHelper.AIRPORT_NAME)));
	    	airport.setNameShort(cursor.getString(cursor.getColumnIndex(SqliteHelper.NAME_SHORT)));
	    	airport.setszPinyin(cursor.getString(cursor.getColumnIndex(SqliteHelper.PINYIN)));
	    	airport.setszPinyinShort(cursor.getString(cursor.getColumnIndex(SqliteHelper.PINYIN_SHORT)));
	    	airport.setGroupName(cursor.getString(cursor.getColumnIndex(SqliteHelper.GROUP_NAME)));
	    	list.add(airport);
	    	cursor.moveToNext();
	    }
	    cursor.close();
		return list;
	}


}
