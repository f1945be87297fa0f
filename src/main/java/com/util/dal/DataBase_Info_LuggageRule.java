/*
 * Keeps airline luggage rules in a local SQLite table and hands them out as LuggageRuleEntity
 * objects behind DataBase_Focus_Interface. The constructor opens the database through the nested
 * SqliteHelper, which builds and seeds the table on first open and rebuilds it on a version
 * change. Every other method then works on the one shared db handle until close. Incoming lists
 * are written either as plain inserts or as update-then-insert keyed on company name. Reads all
 * funnel through a private getList that can drop repeated codes, and a focus flag per row decides
 * what getFocusList returns.
 */
package com.util.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.xml.entity.LuggageRuleEntity;
import com.xml.entity.ThreeNodeEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

public class DataBase_Info_LuggageRule implements DataBase_Focus_Interface {
	/**
	 * Writable handle opened in the constructor and shared by every query and write until close.
	 */
	private SQLiteDatabase db;
	private SqliteHelper dbHelper;
	/**
	 * Kept so isExpire can open DataBase_Info_WhichInfo_Update with the same context.
	 */
	private Context mContext;
	
	/**
	 * getWritableDatabase makes the helper run onCreate or onUpgrade on this first open, so the
	 * table exists before any other method runs; each instance must be paired with a close call.
	 */
	public DataBase_Info_LuggageRule(Context context) {
		this.mContext = context;
		dbHelper = new SqliteHelper(mContext, SqliteHelper.DB_NAME, null,
				SqliteHelper.DB_VERSION);
		db = dbHelper.getWritableDatabase();
	}
	
	/**
	 * Holds the schema names and the create, upgrade and seed logic for luggagerule.db.
	 */
	private class SqliteHelper extends SQLiteOpenHelper {
	    /**
	     * Raising this number makes onUpgrade drop and rebuild the table, losing stored rows and
	     * focus flags.
	     */
	    public static final int DB_VERSION = 3;
		public static final String DB_NAME = "luggagerule.db";
		public final static String TB_LUGGAGE_RULE = "tb_luggage_rule";
		public static final String ID = "_id";
		public static final String LUGGAGE_RULE_URL = "luggage_rule_url";
		public static final String UPDATE_TIME = "update_time";
		public static final String IS_FOCUS= "is_focus"; 
		public static final String AIRLINE_COMPANY_NAME = "company_name";   //航空公司名字
		public static final String AIRLINE_COMPANY_LUGGAGE_PORTABLE = "luggage_portable";
		public static final String AIRLINE_COMPANY_LUGGAGE_CHECK = "luggage_check";
	    public static final String PINYIN = "pinyin";
	    public static final String PINYIN_SHORT = "pinyin_short";
		public static final String NAME_SHORT = "name_short";
		public static final String CODE = "code";
	    
		public SqliteHelper(Context context, String dbName,					
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, dbName, factory, version);
		}

		/**
		 * Runs only when the database file is new: it creates the table and inserts the default
		 * rows in the same call.
		 */
		public void onCreate(SQLiteDatabase db) {

			String sql = "CREATE TABLE IF NOT EXISTS " + TB_LUGGAGE_RULE
					+ "(" + ID + " integer primary key,"
					+ AIRLINE_COMPANY_NAME + " varchar,"
					+ AIRLINE_COMPANY_LUGGAGE_PORTABLE + " varchar,"
					+ AIRLINE_COMPANY_LUGGAGE_CHECK + " varchar,"
					+ LUGGAGE_RULE_URL + " varchar,"
					+ IS_FOCUS + " bit," 
					+ PINYIN + " varchar," 
					+ PINYIN_SHORT + " varchar," 
					+ UPDATE_TIME + " varchar,"
					+ NAME_SHORT  + " varchar,"
					+ CODE  + " varchar"
					+ ")";

			db.execSQL(sql);

			createDefault_LuggageRule(db);
		}

		/**
		 * The upgrade discards all data rather than migrating it, then reuses onCreate so the seed
		 * rows come back.
		 */
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// 当数据库版本升级时调用
			String sql = "DROP TABLE IF EXISTS " + TB_LUGGAGE_RULE;
			db.execSQL(sql);
			onCreate(db);
		}

		/**
		 * Builds one entity per index of the parallel arrays, so every array must have as many
		 * entries as name; a shorter one throws ArrayIndexOutOfBoundsException inside onCreate.
		 */
		private void createDefault_LuggageRule(SQLiteDatabase db) {
			String [] name = new String[]{"中国南方航空公司","中国东方航空公司", "中国国际航空公司",  "海南航空公司"};
			String [] name_short = new String[]{"南航", "东航",  "国航", "海航"};
			String [] code = new String[]{"CZ","MU", "CA", "HU"};
			String [] url = new String[]{
					"http://app-host.example:8084/luggage/cz.htm",
					"http://app-host.example:8084/luggage/mu.htm",
					"http://app-host.example:8084/luggage/ca.htm",
					"http://app-host.example:8084/luggage/hu.htm"};
			
			String [] luggage_portable = new String[]{"1件,5KG,20×40×55CM",
					"1件,5KG,20×40×55CM", "1件,5KG,55×40×20CM", "5KG,20×40×55CM"};
			String [] luggage_check = new String[]{"20KG","20KG", "20KG,100×60×40CM", "2件,20KG,40×60×100CM"};
			String [] pinyin = new String[]{"nanhang","donghang", "guohang", "haihang"};
			String [] pinyin_short = new String[]{"nh", "dh", "gh", "hh"};
			ArrayList<LuggageRuleEntity> luggageRules = new ArrayList<LuggageRuleEntity>(name.length);
			for(int i = 0; i < name.length; i++){
				LuggageRuleEntity rule = new LuggageRuleEntity();
				rule.setName(name[i]);
				rule.setNameShort(name_short[i]);
				rule.setCode(code[i]);
				rule.setLuggageUrl(url[i]);
				rule.setLuggagePortable(luggage_portable[i]);
				rule.setLuggageCheck(luggage_check[i]);
				rule.setAirlinePinyin(pinyin[i]);
				rule.setAirlinePinyinShort(pinyin_short[i]);
				
				luggageRules.add(rule);
			}
			
			for (LuggageRuleEntity rule : luggageRules) {
				ContentValues values = new ContentValues();
				/*
				 * 插入数据不需要指定
				 */
				values.put(CODE, rule.getCode());
				values.put(AIRLINE_COMPANY_NAME, rule.getName());
				values.put(AIRLINE_COMPANY_LUGGAGE_PORTABLE, rule.getLuggagePortable());
				values.put(AIRLINE_COMPANY_LUGGAGE_CHECK, rule.getLuggageCheck());
				values.put(LUGGAGE_RULE_URL, rule.getLuggageUrl());
				values.put(PINYIN, rule.getPinyin());
				values.put(PINYIN_SHORT, rule.getPinyinShort());
				// Seed rows leave update_time null, which makes isExpire report them as expired.
				values.putNull(UPDATE_TIME);
				values.put(NAME_SHORT, rule.getNameShort());
				// Seed rows start with the focus flag set, so getFocusList returns them straight
				// away.
				values.put(IS_FOCUS, true);
				
				// _id is left out of the values, so as an integer primary key it is assigned by
				// SQLite.
				db.insert(TB_LUGGAGE_RULE, ID, values);
			}
			
		}
	}

	@Override
	public void insertDatas(ArrayList<? extends ThreeNodeEntity> queryDatas) {
		// Every element must really be a LuggageRuleEntity; the unchecked cast lets a mismatch
		// surface as a ClassCastException inside the loop.
		ArrayList<LuggageRuleEntity> luggageRules = (ArrayList<LuggageRuleEntity>) queryDatas;
		for (LuggageRuleEntity luggageRule : luggageRules) {
			insertLuggageRule(luggageRule);
		}
	}

	private void insertLuggageRule(LuggageRuleEntity rule) {
		db.insert(SqliteHelper.TB_LUGGAGE_RULE, SqliteHelper.ID, generateContentValues(rule));
	}

	@Override
	public void updateDatas(ArrayList<? extends ThreeNodeEntity> queryDatas) {
		ArrayList<LuggageRuleEntity> luggageRules = (ArrayList<LuggageRuleEntity>) queryDatas;
		for (LuggageRuleEntity rule : luggageRules) {
			// Rows are matched by company name, and when none matches the entity is added as a new
			// row, so each element is upserted.
			if(!updateLuggageRule(rule)){
				insertLuggageRule(rule);
			}
		}
	}
	
	private boolean updateLuggageRule(LuggageRuleEntity rule){
		// 修改数据库
		ContentValues values = generateContentValues(rule);
		// Every row with this name is overwritten, duplicates included; String.valueOf turns a
		// null name into the text "null".
		int result = db.update(SqliteHelper.TB_LUGGAGE_RULE, values,
				SqliteHelper.AIRLINE_COMPANY_NAME + "=?",
				new String[]{String.valueOf(rule.getName())});
		return result > 0;
	}
	
	/**
	 * Shared by insert and update. It never sets is_focus, so an update keeps a row's flag, while
	 * an inserted row has it null and the is_focus=1 filter does not match it.
	 */
	private ContentValues generateContentValues(LuggageRuleEntity rule){
		ContentValues values = new ContentValues();
		/*
		 * 更新数据不需要指定
		 */
		values.put(SqliteHelper.NAME_SHORT, rule.getNameShort());
		values.put(SqliteHelper.CODE, rule.getCode());
		values.put(SqliteHelper.AIRLINE_COMPANY_NAME, rule.getName());
		values.put(SqliteHelper.AIRLINE_COMPANY_LUGGAGE_PORTABLE, rule.getLuggagePortable());
		values.put(SqliteHelper.AIRLINE_COMPANY_LUGGAGE_CHECK, rule.getLuggageCheck());
		values.put(SqliteHelper.LUGGAGE_RULE_URL, rule.getLuggageUrl());
		values.put(SqliteHelper.PINYIN , rule.getPinyin());
		values.put(SqliteHelper.PINYIN_SHORT, rule.getPinyinShort());
		// Writing a fresh timestamp here is what later gives isExpire a real time to check instead
		// of null.
		values.put(SqliteHelper.UPDATE_TIME, sdf.format(date));
		
		return values;
	}

	@Override
	public boolean isDataBaseHasData() {
		// Counts every row, seeded or downloaded, so true only says the table is not empty.
		Cursor cursor = db.query(SqliteHelper.TB_LUGGAGE_RULE, null, null, null, null, null, null, null);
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
		// Defaults to expired: an empty table or a null update_time on the first returned row both
		// yield true.
		boolean isExpire = true;
		Cursor cursor = db.query(SqliteHelper.TB_LUGGAGE_RULE, null, null, null, null, null, null, null);
		if(cursor.getCount() == 0){
			cursor.close();
			return isExpire;
		}else{
			cursor.moveToFirst();
			// Only the first row returned is read and no ordering is requested, so a mix of seeded
			// and updated rows can give either answer.
			String updateTime = cursor.getString(cursor.getColumnIndex(SqliteHelper.UPDATE_TIME));
			cursor.close();
			if(updateTime != null){
				DataBase_Info_WhichInfo_Update db_info_whichInfo_update = new DataBase_Info_WhichInfo_Update(mContext);
				// new Date(String) parses the stored text; the verdict for the "luggage" key comes
				// from DataBase_Info_WhichInfo_Update, which is closed right after.
				isExpire = db_info_whichInfo_update.isExpire("luggage", new Date(updateTime));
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
	public ArrayList<LuggageRuleEntity> getFocusList() {
		// Only flagged rows, with one entity kept per airline code.
		return getList(SqliteHelper.IS_FOCUS + "=1", null, true);
	}

	@Override
	public ArrayList<LuggageRuleEntity> getList() {
		// Every row, with repeated codes kept.
		return getList(null, null, false);
	}
	
	/**
	 * Gives the first row with this code, or null when there is none; a null argument becomes the
	 * text "null" and matches only rows stored that way.
	 */
	public LuggageRuleEntity getLuggageRuleByCode(String airlineCode){
		ArrayList<LuggageRuleEntity> rules = getList(SqliteHelper.CODE + "=?",
				new String[]{String.valueOf(airlineCode)}, true);
		if(rules.size() == 0){
			return null;
		}else{
			return rules.get(0);
		}
	}
	
	/**
	 * Walks the cursor once. With distinctCode a HashSet remembers the codes already seen and
	 * skips later rows with the same code, so rows CZ, MU, CZ yield two entities. Null codes count
	 * as one value in the set.
	 */
	private ArrayList<LuggageRuleEntity> getList(String selection, String[] selectionArgs, boolean distinctCode){
		HashSet<String> codes = new HashSet<String>();
		ArrayList<LuggageRuleEntity> luggageRules = new ArrayList<LuggageRuleEntity>();
		Cursor cursor = db
				.query(SqliteHelper.TB_LUGGAGE_RULE, null,
						selection, selectionArgs, null,
						null, null, null);
		
		// On an empty result moveToFirst leaves the cursor after the last row, so the loop body
		// never runs and an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String code = cursor.getString(cursor.getColumnIndex(SqliteHelper.CODE));
			if((distinctCode && codes.contains(code))){
				cursor.moveToNext();
				continue;
			}else{
				codes.add(code);
				LuggageRuleEntity luggageRule = new LuggageRuleEntity();
				luggageRule.setCode(cursor.getString(cursor.getColumnIndex(SqliteHelper.CODE)));
				luggageRule.setName(cursor.getString(cursor
						.getColumnIndex(SqliteHelper.AIRLINE_COMPANY_NAME)));
				luggageRule.setNameShort(cursor.getString(cursor
						.getColumnIndex(SqliteHelper.NAME_SHORT)));
				luggageRule.setLuggagePortable(cursor.getString(cursor.getColumnIndex(SqliteHelper.AIRLINE_COMPANY_LUGGAGE_PORTABLE)));
				luggageRule.setLuggageCheck(cursor.getString(cursor.getColumnIndex(SqliteHelper.AIRLINE_COMPANY_LUGGAGE_CHECK)));
				luggageRule.setLuggageUrl(cursor.getString(cursor.getColumnIndex(SqliteHelper.LUGGAGE_RULE_URL)));
				luggageRule.setAirlinePinyin(cursor.getString(cursor.getColumnIndex(SqliteHelper.PINYIN)));
				luggageRule.setAirlinePinyinShort(cursor.getString(cursor.getColumnIndex(SqliteHelper.PINYIN_SHORT)));
				luggageRules.add(luggageRule);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return luggageRules;
	}


	@Override
	public boolean addToFocus(ThreeNodeEntity entity) {
		ContentValues values = new ContentValues();
		values.put(SqliteHelper.IS_FOCUS, true);
		// Sets the flag on every row with this name and reports whether at least one row changed;
		// removeFromFocus works the same way with false.
		int result =db.update(SqliteHelper.TB_LUGGAGE_RULE, values, SqliteHelper.AIRLINE_COMPANY_NAME+ "=?", new String[]{String.valueOf(entity.getName())});
		return result>0;
	}

	@Override
	public boolean removeFromFocus(ThreeNodeEntity entity) {
		ContentValues values = new ContentValues();
		values.put(SqliteHelper.IS_FOCUS, false);
		int result =db.update(SqliteHelper.TB_LUGGAGE_RULE, values, SqliteHelper.AIRLINE_COMPANY_NAME+ "=?", new String[]{String.valueOf(entity.getName())});
		return result>0;
	}

	@Override
	public void close() {
		// The db is closed before the helper; neither is usable afterward, so a new instance is
		// needed to query again.
		db.close();
		dbHelper.close();
	}

}
