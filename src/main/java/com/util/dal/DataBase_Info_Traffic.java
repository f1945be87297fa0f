/*
 * Keeps a local SQLite table of cities for traffic information, with a focus flag on each row, and
 * serves it through the DataBase_Focus_Interface methods. The constructor opens a writable
 * database through the inner helper. On first open the helper creates the table and seeds three
 * focused cities, and on a version change it rebuilds the table. Writes match rows by city name,
 * and updateDatas falls back to an insert when no row matches. Reads map cursor columns by
 * position into CityInfoEntity objects, and expiry is judged from the first row's update time by a
 * separate update-tracking database.
 */
package com.util.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.xml.entity.CityInfoEntity;
import com.xml.entity.ThreeNodeEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

public class DataBase_Info_Traffic implements DataBase_Focus_Interface {

    private SqliteHelper dbHelper;
    private SQLiteDatabase db;
    private Context mContext;

    /**
     * 创建或打开指定数据库对象
     * @param context 在某个activity发起请求时的activity载入对象
     */
    public DataBase_Info_Traffic(Context context) {
        mContext = context;
        dbHelper = new SqliteHelper(context, SqliteHelper.DB_NAME, null, SqliteHelper.DB_VERSION);
        // Opening the database here runs onCreate or onUpgrade when needed, so the table and its
        // seed rows exist before any other method runs.
        db = dbHelper.getWritableDatabase();
    }

    /**
     * 关闭数据库
     */
    @Override
    public void close() {
        // The database is closed before its helper; no other method may be called on this instance
        // afterwards.
        db.close();
        dbHelper.close();
    }

    /**
     * 预判数据库是否已经存有数据
     * @return 如若已有，则返回true，否则为false
     */
    @Override
    public boolean isDataBaseHasData() {
        boolean isHas = false;
        // Every row counts as data whether it is focused or not; the result depends only on the
        // row count being above zero.
        Cursor cursor = db.query(SqliteHelper.TB_TRAFFIC, null, null, null, null, null, null, null);
        if (cursor == null || cursor.getCount() == 0) {
            isHas = false;
            cursor.close();
        }
        else {
            isHas = true;
            cursor.close();
        }
        return isHas;
    }

    /**
     * 判断当前保存在数据库有没有已经过期
     * @return true为过期，false为未过期
     */
    @Override
    public boolean isExpire() {
        // Starts as expired, so an empty table, or a first row with no update time, reports true.
        boolean ret = true;
        Cursor cursor = db.query(SqliteHelper.TB_TRAFFIC, null, null, null, null, null, null, null);
        //数据库中没有数则返回true
        if (cursor.getCount() == 0) {
            cursor.close();
        }
        else {
            // Only the first row's update time is read, so rows written in other batches do not
            // change the result.
            cursor.moveToFirst();
            String updateTime = cursor.getString(cursor.getColumnIndex(SqliteHelper.UPDATE_TIME));
            cursor.close();
            // Seeded rows store a null update time, so a freshly created table stays expired until
            // insertDatas or updateDatas stamps its rows.
            if (updateTime != null) {
                DataBase_Info_WhichInfo_Update updateDB = new DataBase_Info_WhichInfo_Update(mContext);
                // The stored text is parsed with the Date(String) constructor and passed to the
                // update-tracking database under the key traffic, which applies the expiry rule.
                ret = updateDB.isExpire("traffic", new Date(updateTime));
                updateDB.close();
            }
        }
        return ret;
    }

    /**
     * 将给定城市加入穿行信息关注队列
     * @param cityInfoEntity 加入关注的城市
     * @return 添加关注是否成功
     */
    @Override
    public boolean addToFocus(ThreeNodeEntity cityInfoEntity) {
        ContentValues values = new ContentValues();
        values.put(SqliteHelper.IS_FOCUS, true);
        // Every row with this exact city name is flagged, so duplicate names change together; the
        // result is true when at least one row matched and false when the city is not stored.
        int ret = db.update(SqliteHelper.TB_TRAFFIC, values, SqliteHelper.CITY_NAME + "=?", new String[]{String.valueOf(cityInfoEntity.getName())});
        return ret > 0;
    }

    /**
     * 将给定城市移出穿行信息关注队列
     * @param cityInfoEntity 移除关注的城市
     * @return 移除当前城市是否成功
     */
    @Override
    public boolean removeFromFocus(ThreeNodeEntity cityInfoEntity) {
        ContentValues values = new ContentValues();
        values.put(SqliteHelper.IS_FOCUS, false);
        // Clears the flag on all rows with this name; false means no row had it.
        int ret = db.update(SqliteHelper.TB_TRAFFIC, values, SqliteHelper.CITY_NAME + "=?", new String[]{String.valueOf(cityInfoEntity.getName())});
        return ret > 0;
    }

    /**
     * 插入穿行信息数据
     * @param trafficInfoEntityList 插入的数据实体链表
     */
    @Override
    public void insertDatas(ArrayList<? extends ThreeNodeEntity> trafficInfoEntityList) {
        // Callers must pass CityInfoEntity elements, since each element is cast as the loop reads
        // it.
        for (CityInfoEntity positionEntity : (ArrayList<CityInfoEntity>) trafficInfoEntityList) {
            insertTraffic(positionEntity);
        }
    }

    /**
     * 插入一条穿行信息记录
     * @param positionEntity 被插入的实体
     */
    private void insertTraffic(CityInfoEntity positionEntity) {
        // No IS_FOCUS value is written, so inserted rows keep a null flag and stay out of
        // getFocusList until addToFocus sets it.
        ContentValues values = new ContentValues();
        values.put(SqliteHelper.CITY_NAME, positionEntity.getName());
        values.put(SqliteHelper.CITY_POSITION, positionEntity.getszPosition());
        values.put(SqliteHelper.PINYIN, positionEntity.getPinyin());
        values.put(SqliteHelper.PINYIN_SHORT, positionEntity.getPinyinShort());
        // The row is stamped with sdf applied to date; isExpire later reads this text back with
        // new Date.
        values.put(SqliteHelper.UPDATE_TIME, sdf.format(date));
        values.put(SqliteHelper.NAME_SHORT, positionEntity.getNameShort());
        // Naming ID as the null-column hack lets the insert go through even with empty values; no
        // check is made for an existing row with the same city name.
        db.insert(SqliteHelper.TB_TRAFFIC, SqliteHelper.ID, values);//写入
    }

    /**
     * 更新穿行信息数据
     * @param trafficInfoEntityList 更新的穿行信息数据实体链表
     */
    @Override
    public void updateDatas(ArrayList<? extends ThreeNodeEntity> trafficInfoEntityList) {
        // Upsert: an update matched by city name is tried first, and an insert happens only when
        // no row had that name, so repeated calls do not duplicate stored cities.
        for (CityInfoEntity positionEntity : (ArrayList<CityInfoEntity>) trafficInfoEntityList) {
            if (!updateTraffic(positionEntity)) {
                insertTraffic(positionEntity);
            }
        }
    }

    /**
     * 更新一条穿行信息记录
     * @param positionEntity 更新的实体记录
     * @return 更新是否成功
     */
    private boolean updateTraffic(CityInfoEntity positionEntity) {
        // IS_FOCUS is not among the values, so an update keeps each city's current focus flag.
        ContentValues values = new ContentValues();
        values.put(SqliteHelper.CITY_NAME, positionEntity.getName());
        values.put(SqliteHelper.CITY_POSITION, positionEntity.getszPosition());
        values.put(SqliteHelper.PINYIN, positionEntity.getPinyin());
        values.put(SqliteHelper.PINYIN_SHORT, positionEntity.getPinyinShort());
        values.put(SqliteHelper.UPDATE_TIME, sdf.format(date));
        values.put(SqliteHelper.NAME_SHORT, positionEntity.getNameShort());
        // All rows sharing the name are overwritten; the result is true when at least one changed.
        int ret = db.update(SqliteHelper.TB_TRAFFIC, values, SqliteHelper.CITY_NAME + "=?", new String[]{String.valueOf(positionEntity.getName())});
        return ret > 0;
    }

    /**
     * 根据城市名获取当前城市对应的实体
     * @param name 要获取信息的城市名
     * @return 返回给定的城市名的交通信息
     */
    @Override
    public CityInfoEntity getInfo(String name) {
        Cursor cursor = db.query(SqliteHelper.TB_TRAFFIC, null, SqliteHelper.CITY_NAME + "=?", new String[]{String.valueOf(name)}, null, null, null, null);
        CityInfoEntity info = null;
        // Only the first matching row is read, and null is returned when none match; the indexes
        // follow the CREATE TABLE order: 1 city name, 2 position, 4 pinyin, 5 short pinyin.
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            info = new CityInfoEntity();
            info.setName(cursor.getString(1));
            info.setszPosition(cursor.getString(2));
            info.setszPinyin(cursor.getString(4));
            info.setszPinyinShort(cursor.getString(5));
        }
        cursor.close();
        return info;
    }

    /**
     * 获取已关注的穿行信息
     * @return 返回穿行信息数据实体链表
     */
    @Override
    public ArrayList<CityInfoEntity> getFocusList() {
        // SQLite stores the boolean IS_FOCUS as 1 or 0, so this selects focused rows only; rows
        // with a null flag from insertTraffic are left out.
        return getList(SqliteHelper.IS_FOCUS + "=1", true);
    }

    /**
     * 获取当前数据库中所有的穿行信息数据
     * @return 穿行信息数据实体链表
     */
    @Override
    public ArrayList<CityInfoEntity> getList() {
        // No filter and no de-duplication, so every row appears, including repeated city names.
        return getList(null, false);
    }


    /**
     * 不带重复地创建一个查询的返回列表
     *
     * @param selection 限制条件
     * @param isFocus   是否针对关注信息
     * @return 返回的城市穿行信息
     */
    private ArrayList<CityInfoEntity> getList(String selection, boolean isFocus) {
        // Names seen so far; consulted only when isFocus is true.
        HashSet<String> cityNames = new HashSet<String>();
        ArrayList<CityInfoEntity> list = new ArrayList<CityInfoEntity>();
        Cursor cursor = db.query(SqliteHelper.TB_TRAFFIC, null, selection, null, null, null, null, null);
        String key;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            key = cursor.getString(cursor.getColumnIndex(SqliteHelper.CITY_NAME));
            // For focus lists a later row whose name was already seen is skipped, so the first row
            // for each city wins; otherwise every row is added. Example: rows A, B, A give A, B
            // for the focus list and A, B, A for the full list.
            if (!(isFocus && cityNames.contains(key))) {
                cityNames.add(key);
                CityInfoEntity info = new CityInfoEntity();
                // Same positional column mapping as getInfo, so both must change together with the
                // table layout.
                info.setName(cursor.getString(1));
                info.setszPosition(cursor.getString(2));
                info.setszPinyin(cursor.getString(4));
                info.setszPinyinShort(cursor.getString(5));
                list.add(info);
            }
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * 创建穿行信息关注数据库表
     */
    private class SqliteHelper extends SQLiteOpenHelper {

        public static final String ID = "_id";//ID
        public static final String CITY_NAME = "city_name";//城市名
        public static final String NAME_SHORT = "name_short";//城市名缩写
        public static final String CITY_POSITION = "city_position";//城市名对应的地理坐标
        public static final String IS_FOCUS = "is_focus";//是否已关注
        public static final String PINYIN = "pinyin";//拼音
        public static final String PINYIN_SHORT = "pinyin_short";//拼音缩写
        public static final String UPDATE_TIME = "update_time";//更新时间

        public static final String TB_TRAFFIC = "tb_traffic";//交通数据库表名
        /**
         * Raising this makes onUpgrade drop and rebuild the table, discarding stored rows and
         * focus flags.
         */
        public static final int DB_VERSION = 2;//数据库版本
        public static final String DB_NAME = "traffic.db";//数据库名

        /**
         * 参数列表参见SQLiteOpenHelper
         */
        public SqliteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The column order here fixes the positional indexes used by getInfo and getList;
            // reordering or inserting columns before pinyin_short shifts them.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TB_TRAFFIC + "(" +
                    ID + " integer primary key," +
                    CITY_NAME + " varchar," +
                    CITY_POSITION + " varchar," +
                    IS_FOCUS + " bit," +
                    PINYIN + " varchar," +
                    PINYIN_SHORT + " varchar," +
                    UPDATE_TIME + " varchar," +
                    NAME_SHORT + " varchar)");

            // Seeding runs on the same database handle inside onCreate, before getWritableDatabase
            // returns to the constructor.
            createDefault_Traffic(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Every older version is handled the same way: the table is dropped, recreated and
            // reseeded.
            db.execSQL("DROP TABLE IF EXISTS " + TB_TRAFFIC);
            onCreate(db);
        }

        /**
         * 创建交通到站数据库
         *
         * @param db 创建表格的数据库
         */
        private void createDefault_Traffic(SQLiteDatabase db) {
            // Parallel arrays: entry i of each array describes the same city, so all of them must
            // keep the same length and order.
            String[] cityName = {"北京", "上海", "广州"};
            String[] cityPinyin = {"beijing", "shanghai", "guangzhou"};
            String[] cityPinyinShort = {"bj", "sh", "gz"};
            String[] cityCode = {"101010100", "101020100", "101280101"};
            String[] szPositon = {"116.39x39.87", "121.46x31.21", "113.33x23.09 "};

            int countOfCityName = cityName.length;
            ArrayList<CityInfoEntity> cityInfoEntityList = new ArrayList<CityInfoEntity>(countOfCityName);
            for (int i = 0; i < countOfCityName; ++i) {
                CityInfoEntity cityInfoEntity = new CityInfoEntity();
                cityInfoEntity.setName(cityName[i]);
                cityInfoEntity.setszPinyin(cityPinyin[i]);
                cityInfoEntity.setszPinyinShort(cityPinyinShort[i]);
                cityInfoEntity.setCode(cityCode[i]);
                cityInfoEntity.setszPosition(szPositon[i]);
                cityInfoEntityList.add(cityInfoEntity);
            }

            for (CityInfoEntity positionEntity : cityInfoEntityList) {
                ContentValues values = new ContentValues();
                values.put(CITY_NAME, positionEntity.getName());
                values.put(CITY_POSITION, positionEntity.getszPosition());
                values.put(PINYIN, positionEntity.getPinyin());
                values.put(PINYIN_SHORT, positionEntity.getPinyinShort());
                // A null update time keeps the seeded table reported as expired by isExpire until
                // real data is written.
                values.putNull(UPDATE_TIME);
                values.put(NAME_SHORT, positionEntity.getNameShort());
                // Seeded cities start focused, unlike rows added later by insertTraffic.
                values.put(IS_FOCUS, true);
                db.insert(TB_TRAFFIC, ID, values);//写入
            }
        }
    }

}
