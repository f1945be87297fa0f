/*
 * Caches Wi-Fi cover areas in wifi_cover_area.db, one row per pair of area name and airport name,
 * with an optional image stored as PNG bytes. It fills the shared DataBase_Focus_Interface
 * contract for plain lists only; the focus methods do nothing. updateDatas updates by that name
 * pair, inserts when nothing matches and stamps each row with the local write time. isExpire hands
 * that time to DataBase_Info_WhichInfo_Update, which compares it with the server's update time for
 * the Wi-Fi area type. Images are stored later by updateAirportImage and decoded only by lookups
 * by name.
 */
package com.util.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.xml.entity.ThreeNodeEntity;
import com.xml.entity.WifiCoverAreaEntity;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DataBase_WifiCoverArea implements DataBase_Focus_Interface{
	private SqliteHelper dbHelper;
    private SQLiteDatabase db;
    private Context mContext = null;

    public DataBase_WifiCoverArea(Context context) {
        // The context is kept so that isExpire can open the update-time database when needed.
        mContext = context;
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
		boolean result;
		Cursor cursor = db.query(SqliteHelper.TB_COVER_AREA, null, 
				null, null, null, null, null, null);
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
	 * Starts as true, so an empty table or a null update time counts as expired; otherwise the
	 * first row's local write time is passed on, and the data is expired if the server marks the
	 * Wi-Fi area type as updated after that time.
	 */
	@Override
	public boolean isExpire() {
		boolean result = true;
		Cursor cursor = db.query(SqliteHelper.TB_COVER_AREA, null, 
				null, null, null, null, null, null);
		if(cursor.getCount() == 0){
    		cursor.close();
    	}else{
    		cursor.moveToFirst();
    		String update_time = cursor.getString(cursor.getColumnIndex(SqliteHelper.UPDATE_TIME));
    		cursor.close();
    		if(update_time != null){
    			// A separate helper on upgrade.db is opened and closed just for this one check.
    			DataBase_Info_WhichInfo_Update dbwu = new DataBase_Info_WhichInfo_Update(mContext);
    			result = dbwu.isExpire(DataBase_Info_WhichInfo_Update.TYPE_WIFI_COVER_AREA, new Date(update_time));
    			dbwu.close();
    		}
    	}
    	return result;
	}

	/**
	 * Focus is not supported for this data; both focus calls report false without touching the
	 * table.
	 */
	@Override
	public boolean addToFocus(ThreeNodeEntity info) {
		return false;
	}

	@Override
	public boolean removeFromFocus(ThreeNodeEntity info) {
		return false;
	}

	/**
	 * Inserts each entity without checking for an existing row, so repeated calls add duplicate
	 * rows.
	 */
	@Override
	public void insertDatas(ArrayList<? extends ThreeNodeEntity> info) {
		for(ThreeNodeEntity airportEntity : info){
    		insertData(airportEntity);
    	}
	}

	/**
	 * An entity whose name pair matches no row is inserted instead.
	 */
	@Override
	public void updateDatas(ArrayList<? extends ThreeNodeEntity> info) {
		for(ThreeNodeEntity entity : info){
    		if(!updateData(entity)){
    			insertData(entity);
    		}
    	}
	}
	
	/**
	 * Entries must be WifiCoverAreaEntity, since the cast throws ClassCastException otherwise; the
	 * row must match on area name and airport name together, and the result is true when at least
	 * one row changed.
	 */
	private boolean updateData(ThreeNodeEntity airport) {
		int count = db.update(SqliteHelper.TB_COVER_AREA, 
				generateValues((WifiCoverAreaEntity)airport), 
				SqliteHelper.NAME + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(airport.getName()))
				+" and "
				+SqliteHelper.AIRPORT_NAME+"="+DatabaseUtils.sqlEscapeString(String.valueOf(((WifiCoverAreaEntity)airport).getareaname())), 
				null);
		if(count>0){
			return true;
		}else{
			return false;
		}
	}
	
	private void insertData(ThreeNodeEntity airport) {
		db.insert(SqliteHelper.TB_COVER_AREA,
				SqliteHelper.ID,
				generateValues((WifiCoverAreaEntity)airport));
	}
	
	/**
	 * The image column is left out, so an update keeps a stored image and a new row starts without
	 * one; each call stamps the current local time, which isExpire later reads.
	 */
	private ContentValues generateValues(WifiCoverAreaEntity entity){
		ContentValues values = new ContentValues();
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy/MM/dd HH:mm:ss"); 
    	Date now = new Date();
    	
		values.put(SqliteHelper.NAME, entity.getName());
		values.put(SqliteHelper.PINYIN, entity.getPinyin());
		values.put(SqliteHelper.PINYIN_SHORT, entity.getPinyinShort());
		values.put(SqliteHelper.UPDATE_TIME, formatter.format(now));
		values.put(SqliteHelper.AIRPORT_NAME, entity.getareaname());
		values.put(SqliteHelper.IMAGE_URL, entity.getURL());
		return values;
	}

	/**
	 * getInfo and getFocusList return null rather than an empty list.
	 */
	@Override
	public ThreeNodeEntity getInfo(String condition) {
		return null;
	}

	@Override
	public ArrayList<? extends ThreeNodeEntity> getFocusList() {
		return null;
	}

	/**
	 * Passes a null filter, so the whole table is returned but no images are decoded.
	 */
	@Override
	public ArrayList<? extends ThreeNodeEntity> getList() {
		return queryInfo(null);
	}
	
	/**
	 * Selects by area name only, so every airport entry under that name comes back, each with its
	 * image decoded.
	 */
	public ArrayList<WifiCoverAreaEntity> getCoverAreasByName(String name){
		String selection = SqliteHelper.NAME + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(name));
		return queryInfo(selection);
	}
	
	/**
	 * Every row with the given URL receives the same PNG bytes in one db.update; the loop body
	 * runs at most once and only when such a row exists, so an unknown URL writes nothing.
	 */
	public void updateAirportImage(String imageUrl, Bitmap bitmap){
		String urlSelection = SqliteHelper.IMAGE_URL + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(imageUrl));
		Cursor cursor= db.query(SqliteHelper.TB_COVER_AREA, null, urlSelection, null,
				null, null, null, null);
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();   
		// PNG is lossless, so the quality value 50 does not change the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 50, baos);  		
		
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			ContentValues values = new ContentValues();
			values.put(SqliteHelper.AIRPORT_IMAGE, baos.toByteArray());
			  
			db.update(SqliteHelper.TB_COVER_AREA, values, urlSelection, null);
			break;
        }
		cursor.close();
	}
	
	private ArrayList<WifiCoverAreaEntity> queryInfo(String where){
		Cursor cursor = null;
        cursor = db.query(SqliteHelper.TB_COVER_AREA, null, where, null,
                null, null, null, null);
        ArrayList<WifiCoverAreaEntity> entry = new ArrayList<WifiCoverAreaEntity>();
        int colId = 0;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
        	WifiCoverAreaEntity wifiCoverAreaEntity = new WifiCoverAreaEntity();

        	colId = cursor.getColumnIndex(SqliteHelper.NAME);
        	wifiCoverAreaEntity.setName(cursor.getString(colId));

            colId = cursor.getColumnIndex(SqliteHelper.PINYIN);
            wifiCoverAreaEntity.setPingyin(cursor.getString(colId));

            colId = cursor.getColumnIndex(SqliteHelper.PINYIN_SHORT);
            wifiCoverAreaEntity.setPingyinshort(cursor.getString(colId));
            
            colId = cursor.getColumnIndex(SqliteHelper.AIRPORT_NAME);
            wifiCoverAreaEntity.setareaname(cursor.getString(colId));
            
            colId = cursor.getColumnIndex(SqliteHelper.IMAGE_URL);
            wifiCoverAreaEntity.setURL(cursor.getString(colId));

            // Images are decoded only for filtered queries; getList passes null and skips this
            // work.
            if(where != null){
            	colId = cursor.getColumnIndex(SqliteHelper.AIRPORT_IMAGE);
            	byte[] buf = null;
        		buf = cursor.getBlob(colId);
        		// A row without a stored image gives a null blob, so buf.length throws inside the
        		// try and the entity gets a null image instead of the query failing.
        		try{
        		wifiCoverAreaEntity.setAirportImage( BitmapFactory.decodeByteArray(buf, 0, buf.length));
        		}catch(Exception e){
        			wifiCoverAreaEntity.setAirportImage(null);
        		}
            }
            entry.add(wifiCoverAreaEntity);
            cursor.moveToNext();
        }
        
        cursor.close();
        
        return entry;
	}
	
    /**
     * Schema for the cover-area table; its constants are the column names used by all the queries
     * above.
     */
    private class SqliteHelper extends SQLiteOpenHelper {

    	public static final String DB_NAME = "wifi_cover_area.db";
        public static final int DB_VERSION = 1;
        
        public static final String TB_COVER_AREA = "tb_cover_area";
        
        public static final String ID = "_id";
        public static final String NAME = "name";
        public static final String PINYIN = "pinyin";
        public static final String PINYIN_SHORT = "pinyin_short";
        
        public static final String UPDATE_TIME = "update_time";
        
        public static final String AIRPORT_NAME = "airport_name";
        
        public static final String IMAGE_URL = "image_url";
        public static final String AIRPORT_IMAGE = "image";
    	
		public SqliteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
				int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			final String type = "varchar";
            // Text fields are varchar; the last column holds the compressed image bytes written by
            // updateAirportImage.
            String sql = "CREATE TABLE IF NOT EXISTS " + TB_COVER_AREA + "("
                    + ID +" integer primary key,"
                    + NAME +" "+ type + ","
                    + PINYIN +" "+ type + ","
                    + PINYIN_SHORT +" "+ type + ","
                    + UPDATE_TIME +" "+ type + ","
                    + AIRPORT_NAME +" "+ type + ","
                    + IMAGE_URL +" "+ type + ","
                    + AIRPORT_IMAGE +" bolb)";

            db.execSQL(sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			String sql = "DROP TABLE IF EXISTS " + TB_COVER_AREA;
            // Dropping the table discards all cached areas and images, so isExpire then reports
            // expired because the table is empty.
            db.execSQL(sql);
            // 创建新表
            onCreate(db);
		}
    	
    }
}
