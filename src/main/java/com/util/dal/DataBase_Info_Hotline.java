/*
 * Keeps airport hotline entries in a SQLite table, each with a focus flag marking the airports the
 * user follows. Creating the table seeds four default airports, all focused and with no update
 * time. Focus is toggled by airport name; incoming lists are either appended or merged by name and
 * group, and merging leaves the focus flag untouched. Reads share one routine that maps rows to
 * AirportNameCode, with the focused list dropping repeated airport codes, and expiry defers to
 * DataBase_Info_WhichInfo_Update under the "hotline" category.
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

public class DataBase_Info_Hotline implements DataBase_Focus_Interface {
	private Context mContext;
	private SQLiteDatabase db;
	private SqliteHelper dbHelper;

	/**
	 * The first getWritableDatabase call creates the table and seeds the defaults through
	 * onCreate.
	 */
	public DataBase_Info_Hotline(Context context) {
		this.mContext = context;
		this.dbHelper = new SqliteHelper(context, SqliteHelper.DB_NAME, null,
				SqliteHelper.DB_VERSION);
		this.db = dbHelper.getWritableDatabase();

	}

	@Override
	public void close() {
		db.close();
		dbHelper.close();
	}

	private class SqliteHelper extends SQLiteOpenHelper {
		public static final String DB_NAME = "hotline.db";
		/**
		 * Raising the version drops the table and recreates it with only the four default rows,
		 * discarding stored entries and focus choices.
		 */
		public static final int DB_VERSION = 4;
		public static final String TB_HOTLINE = "tb_hotline";
		public static final String ID = "_id";
		public static final String IS_FOCUS = "is_focus";
		public static final String UPDATE_TIME = "update_time";
		public static final String AIRPORT_CODE = "airport_code";
		public static final String AIRPORT_NAME = "airport_name";
		public static final String NAME_SHORT = "name_short";
		public static final String PINYIN = "pinyin";
		public static final String PINYIN_SHORT = "pinyin_short";
		public static final String HOTLINE_URL = "hotline_url";
		public static final String HOTLINE_BRIEF = "hotline_brief";
		public static final String GROUP_NAME = "group_name";

		public SqliteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
				int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			// is_focus is declared bit; booleans written through ContentValues are stored as 1 or
			// 0, which is what getFocusList compares against.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TB_HOTLINE
					+ "(_id integer primary key,"
					+ IS_FOCUS+ " bit,"
					+ UPDATE_TIME + " varchar,"
					+ AIRPORT_CODE + " varchar,"
					+ AIRPORT_NAME + " varchar,"
					+ NAME_SHORT + " varchar,"
					+ PINYIN + " varchar,"
					+ PINYIN_SHORT + " varchar," 
					+ HOTLINE_URL + " varchar,"
					+ HOTLINE_BRIEF + " varchar,"
					+ GROUP_NAME + " varchar)");

			createDefault_Hotline(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TB_HOTLINE);
			onCreate(db);
		}

		// Seeds the table with the default focused airports
		private void createDefault_Hotline(SQLiteDatabase db) {
			ArrayList<AirportNameCode> infos;
			AirportNameCode info;
			// The parallel arrays are read by the same index up to code.length, so each must have
			// as many entries as code, else the loop throws ArrayIndexOutOfBoundsException.
			String[] code = new String[] { "PEK", "CAN", "PVG", "SHA" };
			String[] name = new String[] { "北京首都机场", "广州白云机场", "上海浦东机场", "上海虹桥机场" };
			String[] name_short = new String[] { "北京首都", "广州", "上海浦东",
					"上海虹桥" };
			String[] pinyin = new String[] { "beijingshoudou", "guangzhou",
					"shanghaipudong", "shanghaihongqiao" };
			String[] pinyin_short = new String[] { "bjsd", "gz", "shpd", "shhq" };
			String[] url = new String[] {
					"http://hotline.example:8084/hotline/PEK.htm",
					"http://hotline.example:8084/hotline/CAN.htm",
					"http://hotline.example:8084/hotline/PVG.htm",
					"http://hotline.example:8084/hotline/SHA.htm" };
			String[] hotline_brief = new String[] { "010-64541100", "020-36066999",
					"021-96990", "021-96990" };
			String[] groupName = new String[] { "B", "G", "S", "S" };

			infos = new ArrayList<AirportNameCode>(code.length);
			for (int i = 0; i < code.length; i++) {
				info = new AirportNameCode();
				info.setCode(code[i]);
				info.setName(name[i]);
				info.setNameShort(name_short[i]);
				info.setszPinyin(pinyin[i]);
				info.setszPinyinShort(pinyin_short[i]);
				info.setHotline(url[i]);
				info.setHotlineBrief(hotline_brief[i]);
				info.setGroupName(groupName[i]);
				infos.add(info);
			}

			for (AirportNameCode airport : infos) {
				ContentValues values = new ContentValues();
				// Seeded rows start focused with a null update time, so isExpire reports true
				// while such a row is the first one read.
				values.put(IS_FOCUS, true);
				values.putNull(UPDATE_TIME);
				values.put(AIRPORT_CODE, airport.getCode());
				values.put(AIRPORT_NAME, airport.getName());
				values.put(NAME_SHORT, airport.getNameShort());
				values.put(PINYIN, airport.getPinyin());
				values.put(PINYIN_SHORT, airport.getPinyinShort());
				values.put(HOTLINE_URL, airport.getHotline());
				values.put(HOTLINE_BRIEF, airport.getHotlineBrief());
				values.put(GROUP_NAME, airport.getGroupName());
				db.insert(TB_HOTLINE, ID, values);
			}

		}
	}

	public boolean isDataBaseHasData() {
		Cursor cursor = db.query(SqliteHelper.TB_HOTLINE, null, null, null,
				null, null, null, null);
		if (null == cursor || 0 == cursor.getCount()) {
			cursor.close();
			return false;
		}
		cursor.close();
		return true;
	}

	/**
	 * Only the first row the query returns is checked; an empty table or a null update time counts
	 * as expired, and a present time is parsed by new Date(String) before the lookup.
	 */
	public boolean isExpire() {
		Cursor cursor = db.query(SqliteHelper.TB_HOTLINE, null, null, null,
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
				DataBase_Info_WhichInfo_Update dbwu = new DataBase_Info_WhichInfo_Update(
						mContext);

				boolean isExpire = dbwu.isExpire("hotline",
						new Date(updatedate));

				dbwu.close();
				return isExpire;

			} else {
				return true;
			}

		}
	}

	/**
	 * Sets the flag on every row whose airport_name equals the entity's name and returns true if
	 * at least one row changed; String.valueOf turns a null name into the text "null", which
	 * matches only a row with that literal name.
	 */
	public boolean addToFocus(ThreeNodeEntity info) {
		ContentValues values = new ContentValues();
		values.put(SqliteHelper.IS_FOCUS, true);
		int res = db.update(SqliteHelper.TB_HOTLINE, values,
				SqliteHelper.AIRPORT_NAME + "=?",
				new String[] { String.valueOf(info.getName()) });
		return res > 0;
	}

	/**
	 * Clears the flag by the same name match; false means no row carried that name.
	 */
	@Override
	public boolean removeFromFocus(ThreeNodeEntity info) {
		ContentValues values = new ContentValues();
		values.put(SqliteHelper.IS_FOCUS, false);
		int res = db.update(SqliteHelper.TB_HOTLINE, values,
				SqliteHelper.AIRPORT_NAME + "=?",
				new String[] { String.valueOf(info.getName()) });
		return res > 0;
	}

	/**
	 * Rows added here leave is_focus null, so getFocusList skips them until addToFocus marks them.
	 * The unchecked cast throws only when a foreign element is reached.
	 */
	@Override
	public void insertDatas(ArrayList<? extends ThreeNodeEntity> infos) {
		ArrayList<AirportNameCode> hotlines = (ArrayList<AirportNameCode>) infos;
		for (AirportNameCode info : hotlines) {
			insetHotline(info);
		}
	}

	private void insetHotline(AirportNameCode info) {
		ContentValues values = new ContentValues();
		values.put(SqliteHelper.UPDATE_TIME, sdf.format(date));
		values.put(SqliteHelper.AIRPORT_CODE, info.getCode());
		values.put(SqliteHelper.AIRPORT_NAME, info.getName());
		values.put(SqliteHelper.NAME_SHORT, info.getNameShort());
		values.put(SqliteHelper.PINYIN, info.getPinyin());
		values.put(SqliteHelper.PINYIN_SHORT, info.getPinyinShort());
		values.put(SqliteHelper.HOTLINE_URL, info.getHotline());
		values.put(SqliteHelper.HOTLINE_BRIEF, info.getHotlineBrief());
		values.put(SqliteHelper.GROUP_NAME, info.getGroupName());

		db.insert(SqliteHelper.TB_HOTLINE, SqliteHelper.ID, values);

	}

	/**
	 * An existing row with the same name and group is overwritten in place, keeping its focus
	 * flag; otherwise a new unfocused row is added. An entry named like a seeded airport but with
	 * group "X" instead of "B" matches nothing and is inserted beside it, so one airport code can
	 * appear twice.
	 */
	@Override
	public void updateDatas(ArrayList<? extends ThreeNodeEntity> infos) {
		ArrayList<AirportNameCode> hotlines = (ArrayList<AirportNameCode>) infos;
		for (AirportNameCode info : hotlines) {
			if (!updateHotline(info)) {
				insetHotline(info);
			}
		}
	}

	/**
	 * True when any row matched; several rows sharing name and group all receive the same values.
	 */
	private boolean updateHotline(AirportNameCode info) {
		ContentValues values = new ContentValues();
		values.put(SqliteHelper.UPDATE_TIME, sdf.format(date));
		values.put(SqliteHelper.AIRPORT_CODE, info.getCode());
		values.put(SqliteHelper.AIRPORT_NAME, info.getName());
		values.put(SqliteHelper.NAME_SHORT, info.getNameShort());
		values.put(SqliteHelper.PINYIN, info.getPinyin());
		values.put(SqliteHelper.PINYIN_SHORT, info.getPinyinShort());
		values.put(SqliteHelper.HOTLINE_URL, info.getHotline());
		values.put(SqliteHelper.HOTLINE_BRIEF, info.getHotlineBrief());
		values.put(SqliteHelper.GROUP_NAME, info.getGroupName());

		int res = db.update(SqliteHelper.TB_HOTLINE, values,
				SqliteHelper.AIRPORT_NAME + "=?"
						+ " and " + SqliteHelper.GROUP_NAME + "=?",
				new String[] { String.valueOf(info.getName()),
						String.valueOf(info.getGroupName()) });
		return res > 0;

	}

	@Override
	public ThreeNodeEntity getInfo(String data) {
		return null;
	}

	@Override
	public ArrayList<AirportNameCode> getFocusList() {
		return getList(SqliteHelper.IS_FOCUS + "=1", true);
	}

	@Override
	public ArrayList<AirportNameCode> getList() {
		return getList(null,false);
	}

	/**
	 * The code set is filled for every row but consulted only when isFocus is true, so getList
	 * keeps repeated codes while getFocusList drops them: two focused rows with code PVG yield one
	 * entry, the first the cursor returns. An empty result gives an empty list.
	 */
	private ArrayList<AirportNameCode> getList(String selection, boolean isFocus) {

		HashSet<String> filter = new HashSet<String>();
		ArrayList<AirportNameCode> infos = new ArrayList<AirportNameCode>();
		Cursor cursor = db.query(SqliteHelper.TB_HOTLINE, null, selection, null,
				null, null, null, null);
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {

			String code=cursor.getString(cursor.getColumnIndex(SqliteHelper.AIRPORT_CODE));
			if(isFocus&&filter.contains(code)){continue;}
			filter.add(code);
			AirportNameCode info = new AirportNameCode();
			info.setCode(cursor.getString(cursor
					.getColumnIndex(SqliteHelper.AIRPORT_CODE)));
			info.setName(cursor.getString(cursor
					.getColumnIndex(SqliteHelper.AIRPORT_NAME)));
			info.setNameShort(cursor.getString(cursor
					.getColumnIndex(SqliteHelper.NAME_SHORT)));
			info.setszPinyin(cursor.getString(cursor
					.getColumnIndex(SqliteHelper.PINYIN)));
			info.setszPinyinShort(cursor.getString(cursor
					.getColumnIndex(SqliteHelper.PINYIN_SHORT)));
			info.setHotline(cursor.getString(cursor
					.getColumnIndex(SqliteHelper.HOTLINE_URL)));
			info.setHotlineBrief(cursor.getString(cursor
					.getColumnIndex(SqliteHelper.HOTLINE_BRIEF)));
			info.setGroupName(cursor.getString(cursor
					.getColumnIndex(SqliteHelper.GROUP_NAME)));
			infos.add(info);
		}

		cursor.close();
		return infos;

	}

}
