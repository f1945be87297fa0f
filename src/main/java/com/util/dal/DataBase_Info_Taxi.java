/*
 * Stores airport taxi information in its own SQLite database and hands it out as AirportNameCode
 * objects behind DataBase_Focus_Interface. The constructor opens the database through the nested
 * SqliteHelper, which creates and seeds the table on first open and rebuilds it on a version
 * change. The single db handle then serves all calls until close. Incoming lists are inserted, or
 * upserted by airport name plus group name. Reads go through a private getList that can drop
 * repeated airport names, and the is_focus flag selects what getFocusList returns.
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

public class DataBase_Info_Taxi implements DataBase_Focus_Interface {
	/**
	 * Writable handle opened in the constructor and used by every method until close.
	 */
	private SQLiteDatabase db;
	private SqliteHelper dbHelper;
	/**
	 * Kept so isExpire can open DataBase_Info_WhichInfo_Update with the same context.
	 */
	private Context mContext;
	
	/**
	 * Opening the database here runs onCreate or onUpgrade as needed, so the table and its seed
	 * rows exist before any query.
	 */
	public DataBase_Info_Taxi(Context context) {
		this.mContext = context;
		dbHelper = new SqliteHelper(mContext, SqliteHelper.DB_NAME, null,
				SqliteHelper.DB_VERSION);
		db = dbHelper.getWritableDatabase();
	}

	private class SqliteHelper extends SQLiteOpenHelper {
		public static final String DB_NAME = "taxi.db";
		/**
		 * Any change to this number sends existing installs through onUpgrade, which wipes the
		 * table and reseeds it.
		 */
		public static final int DB_VERSION = 4;
		public final static String TB_TAXI = "tb_taxi";
		public static final String ID = "_id";
		public static final String TAXI_URL = "taxi_url";
		public static final String TAXI_BRIEF = "taxi_brief";
		public static final String UPDATE_TIME = "update_time";
		public static final String IS_FOCUS= "is_focus"; 
		public static final String AIRPORT_NAME = "airport_name";  
	    public static final String PINYIN = "pinyin";
	    public static final String PINYIN_SHORT = "pinyin_short";
	    public static final String NAME_SHORT = "name_short";
	    public static final String GROUP_NAME = "group_name";
		public static final String AIRPORT_CODE = "code";
	    
		public SqliteHelper(Context context, String dbName,					
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, dbName, factory, version);
		}

		/**
		 * Called only for a new database file: the table is created and immediately filled with
		 * the default airports.
		 */
		public void onCreate(SQLiteDatabase db) {
			String sql = "CREATE TABLE IF NOT EXISTS " + TB_TAXI
					+ "(" + ID + " integer primary key,"
					+ AIRPORT_CODE + " varchar,"
					+ AIRPORT_NAME + " varchar,"
					+ TAXI_BRIEF + " varchar,"
					+ TAXI_URL + " varchar,"
					+ IS_FOCUS + " bit," 
					+ PINYIN + " varchar," 
					+ PINYIN_SHORT + " varchar," 
					+ UPDATE_TIME + " varchar,"
					+ NAME_SHORT  + " varchar,"
					+ GROUP_NAME  + " varchar"
					+ ")";
			db.execSQL(sql);
			createDefault_Taxi(db);
		}

		/**
		 * The old table is dropped rather than migrated, so downloaded rows and focus choices are
		 * lost and only the seeds return.
		 */
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// 当数据库版本升级时调用
			String sql = "DROP TABLE IF EXISTS " + TB_TAXI;
			db.execSQL(sql);
			onCreate(db);
		}

		/**
		 * The parallel arrays are read by the same index, so all of them need as many entries as
		 * codes.
		 */
		private void createDefault_Taxi(SQLiteDatabase db) {
			String [] codes = new String[]{"PEK","CAN", "PVG", "SHA"};
			String [] names = new String[]{"北京首都机场","广州白云机场", "上海浦东机场",  "上海虹桥机场"};
			String [] name_short = new String[]{"北京首都", "广州", "上海浦东",  "上海虹桥"};
			String [] pinyin = new String[]{"beijingshoudou","guangzhou", "shanghaipudong", "shanghaihongqiao"};
			String [] pinyin_short = new String[]{"bjsd", "gz", "shpd", "shhq"};
			String [] taxi_url = new String[4];
			taxi_url[0] = "http://app-host.example:8084/taxi/pek.htm";
			taxi_url[1] = "http://app-host.example:8084/taxi/CAN.htm";
			taxi_url[2] = "http://app-host.example:8084/taxi/PVG.htm";
			taxi_url[3] = "http://app-host.example:8084/taxi/SHA.htm";
			String [] taxi_brief = new String[]{"距市区约20公里","距市区约28公里", "距市区约30公里", "距市区约13公里"};
			// Group names become the group_name column, which updateTaxi uses together with the
			// name to find a row.
			String [] groupName = new String[]{"B","G", "S", "S"};
			
			ArrayList<AirportNameCode> airports = new ArrayList<AirportNameCode>(codes.length);
			for(int i = 0; i < codes.length; i++){
				AirportNameCode airport = new AirportNameCode();
				airport.setCode(codes[i]);
				airport.setName(names[i]);
				airport.setNameShort(name_short[i]);
				airport.setszPinyin(pinyin[i]);
				airport.setszPinyinShort(pinyin_short[i]);
				airport.setTaxiUrl(taxi_url[i]);	
				airport.setTaxiBrief(taxi_brief[i]);
				airport.setGroupName(groupName[i]);
				
				airports.add(airport);
			}
			for (AirportNameCode airport : airports) {
				ContentValues values = new ContentValues();
				/*
				 * 插入数据不需要指定
				 */
				values.put(AIRPORT_CODE, airport.getCode());
				values.put(AIRPORT_NAME, airport.getName());
				values.put(TAXI_BRIEF, airport.getTaxiBrief());
				values.put(TAXI_URL, airport.getTaxiUrl());
				values.put(PINYIN, airport.getPinyin());
				values.put(PINYIN_SHORT, airport.getPinyinShort());
				// Seed rows have no update_time, so isExpire treats them as expired and a refresh
				// gets requested.
				values.putNull(UPDATE_TIME);
				values.put(NAME_SHORT, airport.getNameShort());
				// Seed airports start in focus, so getFocusList returns them before any download.
				values.put(IS_FOCUS, true);
				values.put(GROUP_NAME, airport.getGroupName());
				
				db.insert(TB_TAXI, ID, values);
			}
			
		}
		
	}

	
	
	@Override
	public void insertDatas(ArrayList<? extends ThreeNodeEntity> queryDatas) {
		// Elements must be AirportNameCode; the unchecked cast defers a mismatch to a
		// ClassCastException in the loop.
		ArrayList<AirportNameCode> taxis = (ArrayList<AirportNameCode>) queryDatas;
		for (AirportNameCode airport : taxis) {
			insertTaxi(airport);
		}
	}

	/**
	 * Writes a new row without checking for an existing one, so calling it twice duplicates the
	 * airport.
	 */
	private void insertTaxi(AirportNameCode airportNameCode) {
		ContentValues values = new ContentValues();
		/*
		 * 插入数据不需要指定
		 */
		values.put(SqliteHelper.AIRPORT_CODE, airportNameCode.getCode());
		values.put(SqliteHelper.AIRPORT_NAME, airportNameCode.getName());
		values.put(SqliteHelper.TAXI_BRIEF, airportNameCode.getTaxiBrief());
		values.put(SqliteHelper.TAXI_URL, airportNameCode.getTaxiUrl());
		values.put(SqliteHelper.PINYIN , airportNameCode.getPinyin());
		values.put(SqliteHelper.PINYIN_SHORT, airportNameCode.getPinyinShort());
		// The stored timestamp is what isExpire later reads from the first row.
		values.put(SqliteHelper.UPDATE_TIME, sdf.format(date));
		values.put(SqliteHelper.NAME_SHORT, airportNameCode.getNameShort());
		// is_focus is not written, so rows added here stay null and the is_focus=1 filter of
		// getFocusList skips them until addToFocus sets the flag.
		values.put(SqliteHelper.GROUP_NAME, airportNameCode.getGroupName());
		db.insert(SqliteHelper.TB_TAXI, SqliteHelper.ID, values);
	}

	@Override
	public void updateDatas(ArrayList<? extends ThreeNodeEntity> queryDatas) {
		ArrayList<AirportNameCode> taxis = (ArrayList<AirportNameCode>) queryDatas;
		for (AirportNameCode airport : taxis) {
			// A failed update means no row had this name and group, so the airport is inserted
			// instead.
			if(!updateTaxi(airport)){
				insertTaxi(airport);
			}
		}
	}
	
	/**
	 * Overwrites every column except code and is_focus, so an update keeps the row's code and
	 * focus state.
	 */
	private boolean updateTaxi(AirportNameCode airportNameCode){
		// 修改数据库
		ContentValues values = new ContentValues();
		/*
		 * 更新数据不需要指定
		 */
		values.put(SqliteHelper.AIRPORT_NAME, airportNameCode.getName());
		values.put(SqliteHelper.TAXI_BRIEF, airportNameCode.getTaxiBrief());
		values.put(SqliteHelper.TAXI_URL, airportNameCode.getTaxiUrl());
		values.put(SqliteHelper.PINYIN , airportNameCode.getPinyin());
		values.put(SqliteHelper.PINYIN_SHORT, airportNameCode.getPinyinShort());
		values.put(SqliteHelper.UPDATE_TIME, sdf.format(date));
		values.put(SqliteHelper.NAME_SHORT, airportNameCode.getNameShort());
		values.put(SqliteHelper.GROUP_NAME, airportNameCode.getGroupName());
		
		// Both name and group must match, so the same name under group "S" and group "B" are
		// separate rows; a null value becomes the text "null".
		int result = db.update(SqliteHelper.TB_TAXI, values, SqliteHelper.AIRPORT_NAME
				+ "=? and "+SqliteHelper.GROUP_NAME
				+"=?", new String[]{String.valueOf(airportNameCode.getName()),
						String.valueOf(airportNameCode.getGroupName())});
		return result > 0;
	}
	
	@Override
	public boolean isDataBaseHasData() {
		// True as soon as any row exists, seeded rows included.
		Cursor cursor = db.query(SqliteHelper.TB_TAXI, null, null, null, null, null, null, null);
		if(cursor == null || cursor.getCount() == 0){
			cursor.close();
			return false;
		}else{
			cursor.close();
			return true;
		}
	}

	@Override
	public boolean isExpire() {
		// Starts as expired: an empty table or a null update_time on the first row both return
		// true.
		boolean isExpire = true;
		Cursor cursor = db.query(SqliteHelper.TB_TAXI, null, null, null, null, null, null, null);
		if(cursor.getCount() == 0){
			cursor.close();
			return isExpire;
		}else{
			cursor.moveToFirst();
			// Only the first row from an unordered query is looked at, so a table mixing seeded
			// and refreshed rows can go either way.
			String updateTime = cursor.getString(cursor.getColumnIndex(SqliteHelper.UPDATE_TIME));
			cursor.close();
			if(updateTime != null){
				DataBase_Info_WhichInfo_Update db_info_whichInfo_update = new DataBase_Info_WhichInfo_Update(mContext);
				// The stored text is parsed with new Date(String), and the expiry answer for the
				// "taxi" key comes from DataBase_Info_WhichInfo_Update.
				isExpire = db_info_whichInfo_update.isExpire("taxi", new Date(updateTime));
				db_info_whichInfo_update.close();
			}
		}
		return isExpire;
	}

	@Override
	public ThreeNodeEntity getInfo(String name) {
		// Returns null for every name.
		return null;
	}


	@Override
	public ArrayList<AirportNameCode> getFocusList() {
		// Focused airports only, with one entity per airport name.
		return getList(SqliteHelper.IS_FOCUS + "=1",true);
	}
	
	@Override
	public ArrayList<AirportNameCode> getList() {
		// Every row, with repeated names kept.
		return getList(null,false);
	}
	
	/**
	 * With distinct set, a HashSet of names keeps only the first row for each airport name, so
	 * rows named A in group B and A in group S give one entity; without it every row is returned.
	 */
	private ArrayList<AirportNameCode> getList(String selection,boolean distinct){
		HashSet<String> airportNames = new HashSet<String>();
		ArrayList<AirportNameCode> airports = new ArrayList<AirportNameCode>();
		Cursor cursor = db.query(SqliteHelper.TB_TAXI, null, selection,
				null, null, null, null, null);

		// An empty result leaves the cursor after the last row, so the loop is skipped and an
		// empty list comes back.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String airportName = cursor.getString(cursor.getColumnIndex(SqliteHelper.AIRPORT_NAME));
			if(distinct && airportNames.contains(airportName)){
			    cursor.moveToNext();
				continue;
			}else{
				airportNames.add(airportName);
				AirportNameCode airport = new AirportNameCode();
				airport.setCode(cursor.getString(cursor.getColumnIndex(SqliteHelper.AIRPORT_CODE)));
				airport.setName(cursor.getString(cursor.getColumnIndex(SqliteHelper.AIRPORT_NAME)));
				airport.setTaxiBrief(cursor.getString(cursor.getColumnIndex(SqliteHelper.TAXI_BRIEF)));
				airport.setTaxiUrl(cursor.getString(cursor.getColumnIndex(SqliteHelper.TAXI_URL)));
				airport.setszPinyin(cursor.getString(cursor.getColumnIndex(SqliteHelper.PINYIN)));
				airport.setszPinyinShort(cursor.getString(cursor.getColumnIndex(SqliteHelper.PINYIN_SHORT)));
				airport.setNameShort(cursor.getString(cursor.getColumnIndex(SqliteHelper.NAME_SHORT)));
				airport.setGroupName(cursor.getString(cursor.getColumnIndex(SqliteHelper.GROUP_NAME)));
				airports.add(airport);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return airports;
	}
	
	@Override
	public boolean addToFocus(ThreeNodeEntity entity) {
		ContentValues values = new ContentValues();
		values.put(SqliteHelper.IS_FOCUS, true);
		// Matches on name alone, so every group row with that name changes; returns whether any
		// row did.
		int result =db.update(SqliteHelper.TB_TAXI, values,SqliteHelper.AIRPORT_NAME+ "=?", new String[]{String.valueOf(entity.getName())});
		return result>0;
	}
	
	@Override
	public boolean removeFromFocus(ThreeNodeEntity entity){
		ContentValues values = new ContentValues();
		values.put(SqliteHelper.IS_FOCUS, false);
		// Clears the flag on all rows with this name, across groups.
		int result =db.update(SqliteHelper.TB_TAXI, values, SqliteHelper.AIRPORT_NAME+ "=?", new String[]{String.valueOf(entity.getName())});
		return result>0;
	}

	@Override
	public void close() {
		// Closes the handle and the helper; the instance cannot be reused afterward.
		db.close();
		dbHelper.close();
	}
	
}
