/*
 * Keeps an on-disk cache of image bytes keyed by URL in one SQLite table, and evicts the row with
 * the oldest access time once the table grows past a limit. The constructor opens a writable
 * database at once, so every other method needs it to stay open until close() is called.
 * cacheCouponDrawableFetched compresses a Bitmap to PNG and inserts it stamped with the current
 * time. getPhotoCacheByURL scans the rows and, on a hit, restamps that row with the current time,
 * so recently read images outlast others. Both paths use the same oldest-first query.
 */
package com.util.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class DatabaseInfo_CouponPhotoCache {
	
	private SqliteHelper dbHelper;
	private SQLiteDatabase db;
	/**
	 * Set true by the constructor and false by close(); getOpenStatus reports it.
	 */
	private boolean mOpened;
	/**
	 * Eviction threshold; cacheCouponDrawableFetched explains how many rows remain in practice.
	 */
	private static final int MAX_PHOTO_CACHE = 10;
	
	public static class SqliteHelper extends SQLiteOpenHelper{
		private static final String DB_NAME="coupon_photo_cache.db";
		/**
		 * Raising this number runs onUpgrade on next open, which discards every cached image.
		 */
		private static final int DB_VERSION=6;
		
		public static final String TB_COUPON="tb_coupon_photo";
		
		public static final String ID="_id";
		public static final String COUPON_PHOTO_URL="url";
		public static final String COUPON_PHOTO="coupon";
		public static final String COUPON_LAST_ACCESSED_TIMESTAMP="access_timestamp";
		
		public  SqliteHelper(Context context, SQLiteDatabase.CursorFactory factory) {
			super(context, DB_NAME, factory, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The url column has no unique constraint, so the same URL can be stored more than
			// once; lookup then returns the match with the oldest access time.
			db.execSQL("CREATE TABLE IF NOT EXISTS "
					+TB_COUPON+"("
					+ID+" integer primary key,"
					+COUPON_PHOTO_URL+" text,"
					+COUPON_PHOTO+" blob,"
					+COUPON_LAST_ACCESSED_TIMESTAMP+" integer"
					+")");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Drops instead of migrating: all cached rows are lost and an empty table is
			// recreated.
			db.execSQL("DROP TABLE IF EXISTS "+TB_COUPON);
			onCreate(db);
		}
		
	}
	
	public DatabaseInfo_CouponPhotoCache(Context context){
		dbHelper=new SqliteHelper(context, null);
		// getWritableDatabase creates or upgrades the file as needed and throws if it cannot be
		// opened, so construction itself can fail.
		db=dbHelper.getWritableDatabase();
		mOpened = true;
	}
	
	public void close(){
		// After this any query on db fails, so callers can check getOpenStatus first.
		db.close();
		dbHelper.close();
		mOpened = false;
	}
	
	public boolean getOpenStatus(){
		return mOpened;
	}
	
	// get number of coupon photos
	public int getCount(){
		// Only the id column is fetched, so counting does not load the image blobs.
		Cursor c = db.query(SqliteHelper.TB_COUPON, new String[]{SqliteHelper.ID}, null, null, null, null, null, null);
		int i = c.getCount();
		c.close();
		return i;
	}
	
	public void insertCoupon(String URL, byte[] ba, long LastAccessedTimestamp){
		ContentValues values=new ContentValues();
		values.put(SqliteHelper.COUPON_PHOTO_URL, URL);
		values.put(SqliteHelper.COUPON_PHOTO, ba);
		values.put(SqliteHelper.COUPON_LAST_ACCESSED_TIMESTAMP, LastAccessedTimestamp);
		// The integer primary key is left out of values, so SQLite assigns it.
		db.insert(SqliteHelper.TB_COUPON, SqliteHelper.ID, values);
	}
	
	public void deleteCoupon(long dbID){
		db.delete(SqliteHelper.TB_COUPON, SqliteHelper.ID+"=?", new String[]{String.valueOf(dbID)});
	}
	
	public int updateCouponeLastAccessedTimestamp(long dbID, long timestamp){
		ContentValues cv = new ContentValues();
		cv.put(SqliteHelper.COUPON_LAST_ACCESSED_TIMESTAMP, timestamp);
		// Returns the number of rows changed: 1 when the id exists, 0 otherwise.
		return db.update(SqliteHelper.TB_COUPON, cv, SqliteHelper.ID+"=?", new String[]{String.valueOf(dbID)});
	}
	
	/**
	 * Oldest access first; eviction relies on the first row being the least recently accessed. The
	 * blob column is included, so every scan loads image data.
	 */
	private Cursor getAllCouponAccessTimestampAscend(){
		//select database id, coupon url, photo and timestamp from all coupons
		String[] columns={SqliteHelper.ID, SqliteHelper.COUPON_PHOTO_URL, SqliteHelper.COUPON_PHOTO, SqliteHelper.COUPON_LAST_ACCESSED_TIMESTAMP};
		//desc descending order, asc ascending order
		return db.query(SqliteHelper.TB_COUPON, columns, null, null, null, null, SqliteHelper.COUPON_LAST_ACCESSED_TIMESTAMP + " ASC", null);
	}
	
	//retrieve coupon photo cache by coupon URL
	public byte[] getPhotoCacheByURL(String URL){
		// Compares URLs in Java across every row instead of filtering in the query.
		Cursor cursor = getAllCouponAccessTimestampAscend();
		cursor.moveToFirst();
		byte[] blob;
		while(!cursor.isAfterLast()){
			String u = cursor.getString(cursor.getColumnIndex(SqliteHelper.COUPON_PHOTO_URL));
			if(u.equals(URL)){
				blob = cursor.getBlob(cursor.getColumnIndex(SqliteHelper.COUPON_PHOTO));
				
				// update coupon access timestamp
				long dbID=cursor.getLong(cursor.getColumnIndex(SqliteHelper.ID));
				long timestamp = System.currentTimeMillis();
				// The new timestamp moves this row to the end of the ascending order, so it is
				// evicted last.
				updateCouponeLastAccessedTimestamp(dbID, timestamp);
				cursor.close();
				return blob;
			}
			cursor.moveToNext();
		}
		cursor.close();
		// null signals a miss; on an empty table moveToFirst fails and isAfterLast is true at
		// once, so the loop never runs.
		return null;
	}
	
	//convert Bitmap object into a PNG byte array and store it as a coupon photo cache
	public void cacheCouponDrawableFetched(String imageUrl, Bitmap bitmap){
		// Strictly greater: with 10 rows nothing is deleted and the insert makes 11; with 11 rows
		// one is deleted and the insert brings it back to 11. Only one row is removed per call.
		if(getCount() > MAX_PHOTO_CACHE){ //Make sure photo cache is not full
			//delete least recently accessed cache
			Cursor cursor = getAllCouponAccessTimestampAscend();
			cursor.moveToFirst();
			//first record in cursor should be coupon photo with earliest timestamp
			long id = cursor.getLong(cursor.getColumnIndex(SqliteHelper.ID));
			cursor.close();
			deleteCoupon(id);
		}
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 does not change the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		// The new row gets the current time, so it is the newest and last in line for eviction.
		long lastAccessedTimestamp = System.currentTimeMillis();
		insertCoupon(imageUrl, os.toByteArray(), lastAccessedTimestamp);
	}
}
