/*
 * Keeps a small SQLite table in upgrade.db that records, for each data type, the update time the
 * server reported and the local time the list was last saved. updateInfo replaces the whole table
 * with a fresh list and stamps every row with one shared local time. isExpire() checks that local
 * time against a two-hour window. isExpire(type, date) compares a type's server time with a
 * caller's own save time. The Wi-Fi cover area store opens an instance, asks isExpire(type, date)
 * and closes it again.
 */
package com.util.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.xml.entity.Update_Entity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DataBase_Info_WhichInfo_Update {
	
	/**
	 * Type keys stored in the type column; isExpire(String, Date) and getDbDateInfo look rows up
	 * by these exact strings.
	 */
	public static final String TYPE_AIRPORT = "tb_Airport";
	public static final String TYPE_BUS = "bus";
	public static final String TYPE_TAXI = "taxi";
	public static final String TYPE_AIRLINE_AIRPORT = "tb_AirlineAirport";
	public static final String TYPE_WIFI_COVER_AREA = "AirportWifiArea";
	public static final String TYPE_AIRPORT_PORTALS = "Airport_Portals";
	public static final String TYPE_LUGGAGE = "luggage";
	public static final String TYPE_HOTLINE = "hotline";
	public static final String TYPE_COUPON = "coupon";
	public static final String TYPE_CITY = "city";
	public static final String TYPE_TRAFFIC = "traffic";
	public static final String TYPE_AIRPORT_SSID = "AirportSSID";
	
	public static final String TYPE = "type";
	public static final String INFO_UPDATE_TIME = "updatedate";
	private SqliteHelper dbHelper;
    private SQLiteDatabase db;

    public DataBase_Info_WhichInfo_Update(Context context) {
    	// A null cursor factory gives the default cursors; the writable database is opened once
    	// here and held until close().
    	dbHelper = new SqliteHelper(context, null);
        db = dbHelper.getWritableDatabase();
    }

    /**
     * Closes the database before its helper; the instance cannot be queried afterwards.
     */
    public void close() {
        db.close();
        dbHelper.close();
    }
    
    /**
     * Reports whether the table holds any row at all, whatever its type.
     */
    public boolean isDataBaseHasData(){
    	boolean result;
    	Cursor cursor = db.query(SqliteHelper.TB_UPDATE, null, null, null, null, null, null, null);
    	if(cursor == null || cursor.getCount()==0){
    		cursor.close();
    		result = false;
    	}else{
    		cursor.close();
    		result = true;
    	}
    	return result;
    }
    
    /**
     * Only the first row is read, because insertInfo gives every row in a batch the same
     * update_time, so any row stands for the whole table; an empty table or a null time counts as
     * expired.
     */
    public boolean isExpire(){
    	Cursor cursor = db.query(SqliteHelper.TB_UPDATE, null, null, null, null, null, null, null);
    	boolean result;
    	
    	if(cursor.getCount() == 0){
    		cursor.close();
    		result = true;
    	}else{
    		cursor.moveToFirst();
    		String update_time = cursor.getString(cursor.getColumnIndex(SqliteHelper.UPDATE_TIME));
    		cursor.close();
    		if(update_time == null){
    			result = true;
    		}else{
    			Date now = new Date();
    			// The stored text has the yyyy/MM/dd HH:mm:ss form written by insertInfo and is
    			// parsed with the Date(String) constructor.
    			Date dbdate = new Date(update_time);
    			
    			long elapsed = now.getTime() - dbdate.getTime();
    			// The limit is 2*60*60*1000 = 7,200,000 ms; a save made three hours ago gives an
    			// elapsed 10,800,000 ms, which is over the limit, so the data is expired.
    			if(elapsed > 2*60*60*1000L){//大于2小时认为过期
    				result = true;
    			}else{
    				result = false;
    			}
    		}
    	}
    	return result;
    }
    
    /**
     * Expired means the server time stored for type is later than date, the caller's own save
     * time; a type marked updated at 10:00 against local data saved at 09:00 gives true, equal
     * times give false, and a missing row or null time gives true.
     */
    public boolean isExpire(String type, Date date){
    	String selection = "type=" + DatabaseUtils.sqlEscapeString(String.valueOf(type));
    	Cursor cursor = db.query(SqliteHelper.TB_UPDATE, null, selection, null, null, null, null, null);
    	boolean result;
    	
    	if(cursor.getCount() == 0){
    		cursor.close();
    		result = true;
    	}else{
    		cursor.moveToFirst();
    		String type_update_time = cursor.getString(cursor.getColumnIndex(SqliteHelper.TYPE_UPDATE_TIME));
    		cursor.close();
    		if(type_update_time == null){
    			result = true;
    		}else{
    			Date dbdate = new Date(type_update_time);
    			if(dbdate.compareTo(date)>0){
    				result = true;
    			}else{
    				result = false;
    			}
    		}
    	}
    	return result;
    }
    
    /**
     * Returns the raw server update time string for the type, or null when no row exists or the
     * column is null.
     */
    public String getDbDateInfo(String type){
    	String selection = "type=" + DatabaseUtils.sqlEscapeString(String.valueOf(type));
    	Cursor cursor = db.query(SqliteHelper.TB_UPDATE, null, selection, null, null, null, null, null);
    	String type_update_time = null;
    	if(cursor.getCount() == 0){
    		cursor.close();
    	}else{
    		cursor.moveToFirst();
    		type_update_time = cursor.getString(cursor.getColumnIndex(SqliteHelper.TYPE_UPDATE_TIME));
    		cursor.close();
    	}
    	return type_update_time;
    }
    
    private void insertInfo(ArrayList<Update_Entity> info){
    	// One timestamp is taken before the loop so every inserted row shares it, which isExpire()
    	// relies on.
    	SimpleDateFormat formatter = new SimpleDateFormat ("yyyy/MM/dd HH:mm:ss"); 
    	String nowTime = formatter.format(new Date());
    	for(Update_Entity item : info){
    		ContentValues values = new ContentValues();
        	values.put(SqliteHelper.TYPE, item.getType());
            // Dashes in the server date become slashes, so both time columns use the separator
            // that the Date(String) parsing in isExpire reads.
            values.put(SqliteHelper.TYPE_UPDATE_TIME, item.getUpdate_time().replace("-", "/"));
            values.put(SqliteHelper.UPDATE_TIME, nowTime);
            db.insert(SqliteHelper.TB_UPDATE, SqliteHelper.ID, values);
    	}
    }
    
    /**
     * 
     * @param info 需更新信息
     */
    public void updateInfo(ArrayList<Update_Entity> info){
    	// Every existing row is removed first, so the table holds exactly the entries of the
    	// latest list; an empty list leaves it empty, and isExpire() then reports expired.
    	db.delete(SqliteHelper.TB_UPDATE, null, null);
    	insertInfo(info);
    }
    
    /**
     * 数据库类
     */
    public static class SqliteHelper extends SQLiteOpenHelper {

        /**
         * 数据库名
         */
        private static final String DB_NAME = "upgrade.db";
        /**
         * 数据库版本令牌
         */
        private static final int DB_VERSION = 1;
        /**
         * 表名
         */
        public static final String TB_UPDATE = "tb_upgrade";
        /**
         * 主键
         */
        public static final String ID = "_id";
        /**
         * 记录于本数据库中的修改日期
         */
        public static final String UPDATE_TIME = "update_time";
        /**
         * 记录于xml中的对应数据修改日期
         */
        public static final String TYPE_UPDATE_TIME = "type_update_time";
        /**
         * 类型
         */
        public static final String TYPE = "type";

        public SqliteHelper(Context context, SQLiteDatabase.CursorFactory factory) {

            // Raising DB_VERSION above 1 runs onUpgrade, which discards every stored row.
            super(context, DB_NAME, factory, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // 创建表
            final String type = "nvarchar";
            // All three data columns are declared nvarchar, so both times are kept as text, not
            // numbers.
            String sql = "CREATE TABLE IF NOT EXISTS " + TB_UPDATE + "("
                    + ID + " integer primary key,"
                    + TYPE + " " + type + ","
                    + TYPE_UPDATE_TIME + " " + type + ","
                    + UPDATE_TIME + " " + type + ")";

            db.execSQL(sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // 删除旧表
            String sql = "DROP TABLE IF EXISTS " + TB_UPDATE;
            // Dropping and recreating loses every stored time, so after an upgrade each type reads
            // as expired until updateInfo runs again.
            db.execSQL(sql);
            // 创建新表
            onCreate(db);
        }

    }
}
