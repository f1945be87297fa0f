/*
 * Serves country records from a SQLite file shipped prebuilt in the app assets rather than built
 * by SQL. On first use the helper copies the asset into the app's databases folder, then the outer
 * constructor opens it for writing and holds that handle until close. Reads go through one query
 * routine that maps matching rows to CountryEntity; writes append one row per entity.
 */
package com.util.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyleza.passenger.CountryEntity;
import com.xml.entity.ThreeNodeEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class DataBase_Info_Country implements DataBase_Focus_Interface {
	private Context mContext;
	private SQLiteDatabase db;
	private SqliteHelper dbHelper;

	/**
	 * Building the helper may copy the asset file, so it has to come before getWritableDatabase;
	 * the open then finds the copied file instead of creating an empty one, and a failed copy
	 * surfaces here as IllegalStateException.
	 */
	public DataBase_Info_Country(Context context) {
		this.mContext = context;
		this.dbHelper = new SqliteHelper(context);
		this.db = dbHelper.getWritableDatabase();

	}

	@Override
	public void close() {
		db.close();
		dbHelper.close();
	}

	private class SqliteHelper extends SQLiteOpenHelper {
		public static final String DB_NAME = "country.db";
		public static final int DB_VERSION = 1;
		public static final String TB_COUNTRY = "tb_country";
		public static final String ID = "_id";
		public static final String COUNTRY_NAME = "country_name";
		public static final String COUNTRY_CODE = "country_code";
		public static final String NAME_SHORT = "name_short";
		public static final String PINYIN = "pinyin";
		public static final String PINYIN_SHORT = "pinyin_short";
		public static final String GROUP_NAME = "group_name";
		public static final String UPDATE_TIME = "update_time";

		// 数据库放置在应用程序默认位置
		private String DB_PATH;

		/**
		 * The existence check runs before anything opens the database, because SQLiteOpenHelper
		 * opens lazily; a file missing at open time would become an empty database with no country
		 * table.
		 */
		public SqliteHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
			DB_PATH = "/data/data/" + context.getPackageName() + "/databases/";

			File dbPath = new File(DB_PATH + DB_NAME);
			if (!dbPath.exists()) {
				System.out.println("*******db not exists");
				createDataBase(context);
			}
		}

		// Copies the prebuilt database from the assets into the databases folder
		private void createDataBase(Context context) {

			// Creates the folder and an empty target file when absent, then overwrites the file
			// with the asset bytes.
			try {
				File file = new File(DB_PATH);
				if (!file.exists()) {
					System.out.println("*********path not exits");
					file.mkdirs();
				} else {
					System.out.println("*********path exits");
				}

				File dbfile = new File(DB_PATH + DB_NAME);
				if (!dbfile.exists()) {
					System.out.println("*******not exists");
					dbfile.createNewFile();
				} else {
					System.out.println("*********file exists");
				}

				OutputStream os = new FileOutputStream(dbfile);
				InputStream is = context.getAssets().open(DB_NAME);

				// Copies in 1024-byte chunks until read returns -1; a 2500-byte asset is written
				// as 1024, 1024 and 452 bytes, and only each returned length is written.
				byte[] buffer = new byte[1024];
				int length = 0;
				while ((length = is.read(buffer)) != -1) {
					os.write(buffer, 0, length);
				}

				os.flush();
				os.close();
				is.close();

				System.out.println("******file copy complete");
			} catch (IOException e) {
				e.printStackTrace();
				// Deleting the partial file makes the next construction see no file and retry the
				// copy instead of opening a truncated database.
				new File(DB_PATH + DB_NAME).delete();
				throw new IllegalStateException("Could not copy " + DB_NAME, e);
			}
		}

		/**
		 * Empty because schema and rows come from the copied asset.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TB_COUNTRY);
			onCreate(db);
		}

	}

	public boolean isDataBaseHasData() {
		Cursor cursor = db.query(SqliteHelper.TB_COUNTRY, null, null, null,
				null, null, null, null);
		if (null == cursor || 0 == cursor.getCount()) {
			cursor.close();
			return false;
		}
		cursor.close();
		return true;
	}

	public boolean isExpire() {
		return false;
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

		// The cast is unchecked, so an element of another ThreeNodeEntity type throws
		// ClassCastException only when the loop reaches it, after earlier elements were inserted.
		ArrayList<CountryEntity> countrys=(ArrayList<CountryEntity>) infos;
		for (CountryEntity info : countrys) {
			insertCountry(info);
		}
	}

	/**
	 * Appends one row without looking for an existing row with the same code, so inserting an
	 * entity twice gives two rows.
	 */
	private void insertCountry(CountryEntity info) {
		ContentValues values = new ContentValues();
		values.put(SqliteHelper.UPDATE_TIME, sdf.format(date));
		values.put(SqliteHelper.COUNTRY_NAME, info.getName());
		values.put(SqliteHelper.COUNTRY_CODE, info.getCountryCode());
		values.put(SqliteHelper.NAME_SHORT, info.getNameShort());
		values.put(SqliteHelper.PINYIN, info.getPinyin());
		values.put(SqliteHelper.PINYIN_SHORT, info.getPinyinShort());
		values.put(SqliteHelper.GROUP_NAME, info.getGroupName());

		db.insert(SqliteHelper.TB_COUNTRY, SqliteHelper.ID, values);

	}

	@Override
	public void updateDatas(ArrayList<? extends ThreeNodeEntity> infos) {

	}

	@Override
	public ThreeNodeEntity getInfo(String name) {
		return null;
	}

	/**
	 * The filter is built by concatenating the int, e.g. 86 gives "country_code=86"; several
	 * matches yield the first row the cursor returns, and no match yields null.
	 */
	public CountryEntity getInfo(int code) {
		String selection = SqliteHelper.COUNTRY_CODE + "=" + code;
		ArrayList<CountryEntity> list = getList(selection);
		return list.size() == 0 ? null : list.get(0);
	}

	@Override
	public ArrayList<? extends ThreeNodeEntity> getFocusList() {
		return null;
	}

	@Override
	public ArrayList<? extends ThreeNodeEntity> getList() {
		return getList(null);
	}

	/**
	 * A null selection returns every row; on an empty result moveToFirst fails and isAfterLast is
	 * true, so the loop is skipped and an empty list, never null, comes back.
	 */
	private ArrayList<CountryEntity> getList(String selection) {

		ArrayList<CountryEntity> infos = new ArrayList<CountryEntity>();
		Cursor cursor = db.query(SqliteHelper.TB_COUNTRY, null, selection,
				null, null, null, null, null);
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {

			CountryEntity info = new CountryEntity();
			info.setName(cursor.getString(cursor
					.getColumnIndex(SqliteHelper.COUNTRY_NAME)));
			info.setCountryCode(cursor.getInt(cursor
					.getColumnIndex(SqliteHelper.COUNTRY_CODE)));
			info.setPinyin(cursor.getString(cursor
					.getColumnIndex(SqliteHelper.PINYIN)));
			info.setPinyinShort(cursor.getString(cursor
					.getColumnIndex(SqliteHelper.PINYIN_SHORT)));
			info.setGroupName(cursor.getString(cursor
					.getColumnIndex(SqliteHelper.GROUP_NAME)));

			infos.add(info);
		}

		cursor.close();
		return infos;
	}

}
