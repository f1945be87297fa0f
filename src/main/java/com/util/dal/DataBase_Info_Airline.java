/*
 * Keeps a local SQLite table of airlines, seeded with four default entries that are all marked as
 * followed, and implements the focus-list operations over it. Focus changes and updates match rows
 * by airline name. getList and getFocusList read rows back into AirlineEntity objects, and the
 * focus list also drops rows whose airline code was already seen. isExpire reads the stored update
 * time and hands the decision to DataBase_Info_WhichInfo_Update. The database is opened writable
 * in the constructor and must be released with close.
 */
package com.util.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.xml.entity.AirlineEntity;
import com.xml.entity.ThreeNodeEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

public class DataBase_Info_Airline implements DataBase_Focus_Interface{
	/**
	 * Used only to open DataBase_Info_WhichInfo_Update inside isExpire.
	 */
	private Context mContext;
	private SqliteHelper dbHelper;
	private SQLiteDatabase db;
	
	public DataBase_Info_Airline(Context context) {
		this.mContext = context;
		dbHelper = new SqliteHelper(context, SqliteHelper.DB_NAME, null, SqliteHelper.DB_VERSION);
		db = dbHelper.getWritableDatabase();
	}
	
	@Override
	public void close() {
		db.close();
		dbHelper.close();
	}
	
	@Override
	public boolean isDataBaseHasData() {
		Cursor cursor = db.query(SqliteHelper.TB_AIRLINE, null, null, null,
				null, null, null, null);
		// A table that holds only the seeded rows still counts as having data.
		if(cursor==null || cursor.getCount()==0){
			cursor.close();
			return false;
		}
		cursor.close();
		return true;
	}
	
	@Override
	public boolean isExpire() {
		Cursor columnCursor = db.query(SqliteHelper.TB_AIRLINE, null, null,
				null, null, null, null, null);

		// With no rows there is nothing to compare, so the data counts as expired.
		if (columnCursor.getCount() == 0){
			columnCursor.close();
			return true;
		}
		
		// Only the first row returned is read; the query has no ORDER BY, so this is whichever row
		// SQLite yields first.
		columnCursor.moveToFirst();
		String lastUpdateTime = columnCursor.getString(columnCursor
				.getColumnIndex(SqliteHelper.UPDATE_TIME));
		
		columnCursor.close();
		
		// Seeded rows have a NULL update time, so a newly created table stays expired until
		// updateDatas or insertDatas writes a timestamp.
		if(lastUpdateTime==null){
			return true;
		}
		
		DataBase_Info_WhichInfo_Update db_Info_WhichInfo_Update = new DataBase_Info_WhichInfo_Update(
				mContext);
		// The time string was written with the shared sdf pattern and is parsed back with the
		// Date(String) constructor before the check against tb_AirlineAirport.
		boolean result = db_Info_WhichInfo_Update.isExpire("tb_AirlineAirport", new Date(lastUpdateTime));
		db_Info_WhichInfo_Update.close();
		return result;
	}

	@Override
	public boolean addToFocus(ThreeNodeEntity entity) {
		ContentValues values = new ContentValues();
		values.put(SqliteHelper.IS_FOCUS, true);
		// Every row with the same airline name is flagged, and true is stored as 1, which is what
		// the is_focus=1 selection in getFocusList matches. Returns false when no name matches.
		int row = db.update(SqliteHelper.TB_AIRLINE, values,
				SqliteHelper.AIRLINE_NAME + "=?", new String[]{String.valueOf(entity.getName())});
		return row>0;
	}

	@Override
	public boolean removeFromFocus(ThreeNodeEntity entity) {
		ContentValues values = new ContentValues();
		values.put(SqliteHelper.IS_FOCUS, false);
		// Clearing stores 0, so the row drops out of getFocusList but stays in getList.
		int row = db.update(SqliteHelper.TB_AIRLINE, values,
				SqliteHelper.AIRLINE_NAME + "=?", new String[]{String.valueOf(entity.getName())});
		return row>0;
	}

	@Override
	public void insertDatas(ArrayList<? extends ThreeNodeEntity> entityList) {
		// Unchecked cast: the list must hold only AirlineEntity objects, or the loop throws
		// ClassCastException.
		ArrayList<AirlineEntity> airlineEntities = (ArrayList<AirlineEntity>) entityList;
		for (AirlineEntity airlineEntity : airlineEntities) {
			insertAirline(airlineEntity);
		}
	}
	
	private void insertAirline(AirlineEntity airlineEntity) {
		db.insert(SqliteHelper.TB_AIRLINE,
				SqliteHelper.ID, generateValues(airlineEntity));
	}

	@Override
	public void updateDatas(ArrayList<? extends ThreeNodeEntity> entityList) {
		ArrayList<AirlineEntity> airlineEntities = (ArrayList<AirlineEntity>) entityList;
		for (AirlineEntity airlineEntity : airlineEntities) {
			// Upsert by name: a row is inserted only when no existing row has that name.
			if(!updateAirline(airlineEntity)){
				insertAirline(airlineEntity);
			}
		}
	}

	private boolean updateAirline(AirlineEntity airlineEntity){
		int row = db.update(SqliteHelper.TB_AIRLINE,
				generateValues(airlineEntity),
				SqliteHelper.AIRLINE_NAME + "=?", new String[]{String.valueOf(airlineEntity.getName())});
		return row>0;
	}
	
	/**
	 * IS_FOCUS is left out, so updates keep a row's focus flag, and newly inserted rows get NULL,
	 * which is not 1 and keeps them out of the focus list. UPDATE_TIME is formatted from the
	 * interface's shared Date, so each write records that same fixed moment.
	 */
	private ContentValues generateValues(AirlineEntity airlineEntity){
		ContentValues values = new ContentValues();
		values.put(SqliteHelper.AIRLINE_NAME, airlineEntity.getName());
		values.put(SqliteHelper.NAME_SHORT, airlineEntity.getNameShort());
		values.put(SqliteHelper.AIRLINE_CODE, airlineEntity.getCode());
		values.put(SqliteHelper.PINYIN, airlineEntity.getPinyin());
		values.put(SqliteHelper.PINYIN_SHORT, airlineEntity.getPinyinShort());
		values.put(SqliteHelper.AIRLINE_PHONE_NO, airlineEntity.getAirlinePhoneNo());
		values.put(SqliteHelper.UPDATE_TIME, sdf.format(date));
		return values;
	}
	
	@Override
	public ThreeNodeEntity getInfo(String id) {
		return null;
	}
	
	@Override
	public ArrayList<AirlineEntity> getFocusList() {
		// filter=true removes repeated airline codes and keeps the first focused row of each.
		return getList(SqliteHelper.IS_FOCUS+"=1", true);
	}
	
	@Override
	public ArrayList<AirlineEntity> getList() {
		return getList(null, false);
	}
	
	private ArrayList<AirlineEntity> getList(String selections,boolean filter){
		HashSet<String> existedID = new HashSet<String>();
		ArrayList<AirlineEntity> airlineEntities = new ArrayList<AirlineEntity>();
		
		Cursor cursor = db.query(SqliteHelper.TB_AIRLINE, null, selections, null,
				null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String airline_code = cursor.getString(cursor
					.getColumnIndex(SqliteHelper.AIRLINE_CODE));
			
			// Example: two focused rows with code X give one entity in getFocusList, while getList
			// (filter false) returns both.
			if(!filter || !existedID.contains(airline_code)){
				existedID.add(airline_code);
				
				AirlineEntity airlineEntity = new AirlineEntity();
				String airline_name = cursor.getString(cursor
						.getColumnIndex(SqliteHelper.AIRLINE_NAME));
				airlineEntity.setAirlineName(airline_name);
				airlineEntity.setAirlineNameShort(cursor.getString(cursor
						.getColumnIndex(SqliteHelper.NAME_SHORT)));
				airlineEntity.setAirlineCode(airline_code);
				airlineEntity.setAirlinePinyin(cursor.getString(cursor
						.getColumnIndex(SqliteHelper.PINYIN)));
				airlineEntity.setAirlinePinyinShort(cursor.getString(cursor
						.getColumnIndex(SqliteHelper.PINYIN_SHORT)));
				airlineEntity.setAirlinePhoneNo(cursor.getString(cursor
						.getColumnIndex(SqliteHelper.AIRLINE_PHONE_NO)));
				airlineEntities.add(airlineEntity);
			}
			cursor.moveToNext();
		}

		cursor.close();
		return airlineEntities;
	}

	private class SqliteHelper extends SQLiteOpenHelper {
		public static final String ID = "_id";
		public static final String AIRLINE_NAME = "airline_name";
		public static final String NAME_SHORT = "name_short";
		public static final String AIRLINE_CODE = "airline_code";
		public static final String PINYIN = "pinyin";
		public static final String PINYIN_SHORT = "pinyin_short";
		public static final String AIRLINE_PHONE_NO = "airline_phone_no";
		public static final String UPDATE_TIME = "update_time";

		public static final String IS_FOCUS = "is_focus";// bit format

		public static final String TB_AIRLINE = "tb_airline";
		public static final int DB_VERSION = 3;
		public static final String DB_NAME = "airline.db";

		public SqliteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
				int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TB_AIRLINE + "(" + ID
					+ " integer primary key," + AIRLINE_NAME + " varchar,"
					+ NAME_SHORT + " varchar," + AIRLINE_CODE + " varchar,"
					+ PINYIN + " varchar," + PINYIN_SHORT + " varchar,"
					+ AIRLINE_PHONE_NO + " varchar,"
					+ UPDATE_TIME + " varchar," + IS_FOCUS + " bit" + ")");
			
			createDefault_Airline(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TB_AIRLINE);
			// Any version change drops the table and reseeds the defaults, losing every downloaded
			// airline and every focus choice.
			onCreate(db);
		}

		private void createDefault_Airline(SQLiteDatabase db){
			// These arrays run in parallel by index, and the loop runs to airline_codes.length, so
			// every other array needs at least that many entries. Some phone entries hold several
			// numbers separated by a semicolon.
			String[] airline_names = new String[]{"中国南方航空公司", "中国东方航空公司", "中国国际航空公司", "海南航空公司"};
			String[] airline_names_short = new String[]{"南航","东航","国航","海航"};
			String[] airline_codes = new String[]{"CZ","MU","CA","HU"};
			String[] airline_pinyins = new String[]{"nanhang","donghang","guohang","haihang"};
			String[] airline_pinyins_short = new String[]{"nh","dh","gh","hh"};
			String[] airline_phone_nos = new String[]{"95539;4006695539","95530","95583;4008100999","950718"};
			ArrayList<AirlineEntity> airlineEntities = new ArrayList<AirlineEntity>(airline_codes.length);
			for (int i=0; i<airline_codes.length; i++) {
				AirlineEntity airlineEntity = new AirlineEntity();
				airlineEntity.setAirlineCode(airline_codes[i]);
				airlineEntity.setAirlineName(airline_names[i]);
				airlineEntity.setAirlineNameShort(airline_names_short[i]);
				airlineEntity.setAirlinePinyin(airline_pinyins[i]);
				airlineEntity.setAirlinePinyinShort(airline_pinyins_short[i]);
				airlineEntity.setAirlinePhoneNo(airline_phone_nos[i]);
				airlineEntities.add(airlineEntity);
			}
			
			for (AirlineEntity airlineEntity : airlineEntities) {
				ContentValues values = new ContentValues();
				values.put(SqliteHelper.AIRLINE_CODE, airlineEntity.getCode());
				values.put(SqliteHelper.AIRLINE_NAME, airlineEntity.getName());
				values.put(SqliteHelper.NAME_SHORT, airlineEntity.getNameShort());
				values.put(SqliteHelper.PINYIN, airlineEntity.getPinyin());
				values.put(SqliteHelper.PINYIN_SHORT, airlineEntity.getPinyinShort());
				values.put(SqliteHelper.AIRLINE_PHONE_NO, airlineEntity.getAirlinePhoneNo());
				// A NULL update time makes isExpire report the seeded data as expired, and each
				// default row is inserted already followed.
				values.putNull(SqliteHelper.UPDATE_TIME);
				values.put(SqliteHelper.IS_FOCUS, true);
				db.insert(SqliteHelper.TB_AIRLINE, SqliteHelper.ID, values);
			}
		}
	}

}
