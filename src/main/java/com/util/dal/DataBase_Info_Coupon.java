/*
 * Caches coupons per airport in a SQLite database whose table is built by SQL and rebuilt empty
 * whenever the version changes. Writers replace the whole table with a fresh list, stamping every
 * row of one batch with the same formatted time; isExpire reads that stamp back and asks
 * DataBase_Info_WhichInfo_Update whether the "coupon" category is stale. Readers either list the
 * distinct airports that have coupons or fetch the coupon fields for one airport code.
 */
package com.util.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.xml.entity.Coupon;
import com.xml.entity.ThreeNodeEntity;

import java.util.ArrayList;
import java.util.Date;

/**
 * 代金券SQLite数据库Helper
 */
public class DataBase_Info_Coupon implements DataBase_Focus_Interface {
	private Context mContext;
	private SQLiteDatabase db;
	private SqliteHelper dbHelper;

	public DataBase_Info_Coupon(Context context) {
		this.mContext = context;
		// Opening for writing runs onCreate the first time, so the table exists before any query.
		this.dbHelper = new SqliteHelper(context, null);
		this.db = dbHelper.getWritableDatabase();

	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		db.close();
		dbHelper.close();
	}

	public static class SqliteHelper extends SQLiteOpenHelper {
		private static final String DB_NAME = "coupon.db";
		private static final int DB_VERSION = 4;
		public static final String TB_COUPON = "tb_coupon";
		public static final String ID = "_id";
		public static final String AIRPORT_NAME_SHORT = "city_shortname";
		public static final String AIRPORT_PINYIN = "city_pinyin";
		public static final String AIRPORT_PINYIN_SHORT = "city_pinyin_short";
		public static final String AIRPORT_CODE = "airport_code";
		public static final String COUPON_ID = "coupon_id";
		public static final String COUPON_TITLE = "coupon_title";
		public static final String COUPON_DESCR = "coupon_descr";
		public static final String COUPON_ACTIVATION = "activation";
		public static final String COUPON_IMAGE_URL = "coupon_image_url";
		public static final String UPDATE_TIME = "update_time";

		public SqliteHelper(Context context, SQLiteDatabase.CursorFactory factory) {
			super(context, DB_NAME, factory, DB_VERSION);
		}

		/**
		 * activation defaults to 0 and insertDatas never sets it, so stored rows keep 0.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {

			db.execSQL("CREATE TABLE IF NOT EXISTS "
					+ TB_COUPON
					+ "(_id integer primary key,"
					+ "city_shortname nvarchar,"
					+ "city_pinyin nvarchar,"
					+ "city_pinyin_short nvarchar,"
					+ "airport_code nvarchar,"
					+ "coupon_id nvarchar,"
					+ "coupon_title nvarchar,"
					+ "coupon_descr nvarchar,"
					+ "activation integer not null default 0,"
					+ "coupon_image_url nvarchar," + "update_time nvarchar)");
		}

		/**
		 * Any change of DB_VERSION discards the cached coupons; the table stays empty, and
		 * isExpire reports true, until the next updateDatas.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TB_COUPON);
			onCreate(db);
		}

	}

	public boolean isDataBaseHasData() {
		Cursor cursor = db.query(SqliteHelper.TB_COUPON, null, null, null,
				null, null, null, null);
		if (null == cursor || 0 == cursor.getCount()) {
			cursor.close();
			return false;
		} else {
			cursor.close();
			return true;
		}
	}

	/**
	 * Only the first row's update_time is read, which suffices because insertDatas writes one time
	 * for a whole batch. An empty table or a null time counts as expired; the stored text is
	 * parsed by new Date(String), which throws IllegalArgumentException on text it cannot parse.
	 */
	public boolean isExpire() {
		Cursor cursor = db.query(SqliteHelper.TB_COUPON, null, null, null,
				null, null, null, null);
		if (0 == cursor.getCount()) {
			cursor.close();
			return true;
		} else {

			cursor.moveToFirst();
			String updatedate = cursor.getString(cursor
					.getColumnIndex(SqliteHelper.UPDATE_TIME));

			cursor.close();
			if (updatedate != null) {
				// Opened for this one check and closed before returning.
				DataBase_Info_WhichInfo_Update dbwu = new DataBase_Info_WhichInfo_Update(
						mContext);

				boolean isExpire = dbwu.isExpire("coupon",
						new Date(updatedate));

				dbwu.close();
				return isExpire;

			} else {
				return true;
			}

		}

	}

	public boolean addToFocus(ThreeNodeEntity info) {
		return false;
	}

	@Override
	public boolean removeFromFocus(ThreeNodeEntity info) {
		return false;
	}

	@Override
	public void insertDatas(ArrayList<? extends ThreeNodeEntity> infos) {
		// Unchecked cast: an element that is not a Coupon throws ClassCastException when reached,
		// after earlier coupons were inserted.
		ArrayList<Coupon> coupons = (ArrayList<Coupon>) infos;
		ContentValues cv;
		// Formatted once so every row of this call shares one timestamp.
		String time = sdf.format(new Date());
		for (Coupon info : coupons) {
			cv = new ContentValues();
			cv.put(SqliteHelper.AIRPORT_NAME_SHORT, info.getNameShort());
			cv.put(SqliteHelper.AIRPORT_PINYIN, info.getszPinyin());
			cv.put(SqliteHelper.AIRPORT_PINYIN_SHORT, info.getszPinyinShort());
			cv.put(SqliteHelper.AIRPORT_CODE, info.getAirportCode());
			cv.put(SqliteHelper.COUPON_ID, info.getID());
			cv.put(SqliteHelper.COUPON_TITLE, info.getTitle());
			cv.put(SqliteHelper.COUPON_DESCR, info.getDescription());
			cv.put(SqliteHelper.COUPON_IMAGE_URL, info.getImageURL());
			cv.put(SqliteHelper.UPDATE_TIME, time);
			db.insert(SqliteHelper.TB_COUPON, SqliteHelper.ID, cv);

		}
	}

	@Override
	public void updateDatas(ArrayList<? extends ThreeNodeEntity> infos) {
		// Deleting first makes this a full replacement: coupons absent from the new list
		// disappear, and repeating the call with the same list leaves one copy, not two.
		clear();
		insertDatas(infos);
	}

	private void clear() {
		db.delete(SqliteHelper.TB_COUPON, null, null);

	}

	@Override
	public ThreeNodeEntity getInfo(String code) {
		return null;
	}

	/**
	 * The airport code is bound as an argument rather than spliced into SQL. Only id, title,
	 * description and image URL are selected, so the airport fields of each returned Coupon stay
	 * unset; an unknown code gives an empty list.
	 */
	public ArrayList<Coupon> getCouponListByAirportCode(String airporCode) {
		ArrayList<Coupon> infos = new ArrayList<Coupon>();
		String[] columns = new String[] { SqliteHelper.COUPON_ID,
				SqliteHelper.COUPON_TITLE, SqliteHelper.COUPON_DESCR,
				SqliteHelper.COUPON_IMAGE_URL, };

		String selection = SqliteHelper.AIRPORT_CODE + "=?";
		String[] selectionArgs = new String[] { airporCode };
		Cursor cursor = db.query(SqliteHelper.TB_COUPON, columns, selection,
				selectionArgs, null, null, null, null);
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			Coupon info = new Coupon();

			info.setID(cursor.getString(cursor
					.getColumnIndex(SqliteHelper.COUPON_ID)));
			info.setTitle(cursor.getString(cursor
					.getColumnIndex(SqliteHelper.COUPON_TITLE)));
			info.setDescription(cursor.getString(cursor
					.getColumnIndex(SqliteHelper.COUPON_DESCR)));
			info.setImageURL(cursor.getString(cursor
					.getColumnIndex(SqliteHelper.COUPON_IMAGE_URL)));
			infos.add(info);
		}
		cursor.close();
		return infos;
	}

	@Override
	public ArrayList<? extends ThreeNodeEntity> getFocusList() {
		return null;
	}

	@Override
	public ArrayList<? extends ThreeNodeEntity> getList() {

		// The distinct query collapses rows with identical airport columns, so three coupons
		// stored for one airport yield a single entry, carrying only these four airport fields.
		String[] columns = new String[] { SqliteHelper.AIRPORT_NAME_SHORT,
				SqliteHelper.AIRPORT_PINYIN, SqliteHelper.AIRPORT_PINYIN_SHORT,
				SqliteHelper.AIRPORT_CODE,

		};

		Cursor cursor = db
				.query(true, SqliteHelper.TB_COUPON, columns, null, null,
						null, null, null, null);
		ArrayList<Coupon> infos = new ArrayList<Coupon>(cursor.getCount());
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			Coupon info = new Coupon();
			info.setNameShort(cursor.getString(cursor
					.getColumnIndex(SqliteHelper.AIRPORT_NAME_SHORT)));
			info.setszPinyin(cursor.getString(cursor
					.getColumnIndex(SqliteHelper.AIRPORT_PINYIN)));
			info.setszPinyinShort(cursor.getString(cursor
					.getColumnIndex(SqliteHelper.AIRPORT_PINYIN_SHORT)));
			info.setAirportCode(cursor.getString(cursor
					.getColumnIndex(SqliteHelper.AIRPORT_CODE)));
			infos.add(info);
		}

		cursor.close();
		return infos;
	}

}
