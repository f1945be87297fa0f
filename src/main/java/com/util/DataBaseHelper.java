/*
 * Wraps one writable SQLite connection, opened in the constructor through SqliteHelper, with
 * queries over the luggage, goods, flight_group and flight_ports_historys tables. Luggage rows are
 * either user lists or templates, told apart by is_template. Goods rows point to their luggage by
 * its name in goods_owner, so names act as the key joining the two tables. The flight and airport
 * history inserts first delete any row with the same flight number or airport code, keeping one
 * row per key. Every method uses the connection opened in the constructor, and close releases it.
 */
package com.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.xml.entity.AirportNameCode;
import com.xml.entity.FlightEntity;
import com.xml.entity.ThreeNodeEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DataBaseHelper {

    private SqliteHelper dbHelper;
    private SQLiteDatabase db;

    public DataBaseHelper(Context context) {
        dbHelper = new SqliteHelper(context, SqliteHelper.DB_NAME, null, SqliteHelper.DB_VERSION);// 最后一个参数是数据库版本号
        // Opened once here, so every later call shares this single connection until close.
        db = dbHelper.getWritableDatabase();
    }

    public void close() {
        // The database is closed before the helper that opened it.
        db.close();
        dbHelper.close();
    }

    public List<GoodsInfo> getGoodsListByLuggageName(String name) {
        // Columns are read by position (1 owner, 2 name, 3 selected flag), so this depends on the
        // goods table's column order.
        Cursor cursor = db.query("goods", null, "goods_owner=?", new String[]{String.valueOf(name)},
                null, null, null);// 查询
        List<GoodsInfo> goodsList = new ArrayList<GoodsInfo>();
        // On an empty result moveToFirst leaves isAfterLast true, the loop is skipped and an empty
        // list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            GoodsInfo goods = new GoodsInfo();
            goods.setLuggageName(cursor.getString(1));
            goods.setGoodsName(cursor.getString(2));
            // Any non-zero stored value reads as selected.
            goods.setSelected(cursor.getInt(3) == 0 ? false : true);
            goodsList.add(goods);
            cursor.moveToNext();
        }
        cursor.close();
        return goodsList;
    }

    /**
     * 获取所有的（非模板）
     */
    public ArrayList<Luggage_Entity> getLuggageList() {
        Cursor cursor = db.query("luggage", null, "is_template=0", null, null, null, null, null);
        ArrayList<Luggage_Entity> luggageGroup = new ArrayList<Luggage_Entity>(cursor.getCount());
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Luggage_Entity luggage = new Luggage_Entity();
            luggage.setName(cursor.getString(1));
            luggage.setIcon(cursor.getInt(2));
            luggageGroup.add(luggage);

            cursor.moveToNext();
        }
        cursor.close();

        return luggageGroup;
    }

    /**
     * 获取一个行李信息。
     *
     * @param luggageName 行李名称
     * @return Luggage_Entity
     */
    public Luggage_Entity getLuggage(String luggageName) {
        Cursor cursor = db.query("luggage", null, "is_template=0 and luggage_name=?",
                new String[]{String.valueOf(luggageName)}, null, null, null, null);
        // When no row matches, an entity with unset fields is returned rather than null; with
        // several matches only the first is read.
        Luggage_Entity luggage = new Luggage_Entity();
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            luggage.setName(cursor.getString(1));
            luggage.setIcon(cursor.getInt(2));
        }
        cursor.close();
        return luggage;
    }

    public ArrayList<Luggage_Entity> getTemplateLuggageList() {
        Cursor cursor = db.query("luggage", null, "is_template=1", null, null, null, null, null);
        ArrayList<Luggage_Entity> luggageGroup = new ArrayList<Luggage_Entity>(cursor.getCount());
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Luggage_Entity luggage = new Luggage_Entity();
            luggage.setName(cursor.getString(1));
            luggage.setIcon(cursor.getInt(2));
            luggageGroup.add(luggage);
            cursor.moveToNext();
        }
        cursor.close();
        return luggageGroup;
    }

    // 添加物品到行李，返回新插入的id
    public long addGoodsToLuggage(GoodsInfo goods) {
        ContentValues values = new ContentValues();
        values.put("goods_owner", goods.getLuggageName());
        values.put("goods_name", goods.getGoodsName());
        // The boolean is stored through ContentValues and read back as an int by
        // getGoodsListByLuggageName, where non-zero means true.
        values.put("goods_slected", goods.isSelected());
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
        return db.insert("goods", "_id", values);
    }

    /**
     * 删除 行李 中的 ；物品
     *
     * @param goods 要删除的物品
     */
    public int deleteGoodsFromLuggage(GoodsInfo goods) {
        // Matches on owner plus goods name, so only this luggage's goods of that name are removed.
        return db.delete("goods", "goods_owner=? and goods_name=?",
                new String[]{String.valueOf(goods.getLuggageName()), String.valueOf(goods.getGoodsName())});
    }

    /**
     * 清空行李
     */
    public int clearLuggage(String luggageName) {
        // Returns the number of goods rows removed, 0 if the luggage had none.
        return db.delete("goods", "goods_owner=?", new String[]{String.valueOf(luggageName)});
    }

    // 修改物品的选中状态
    public void updateGoodsInLuggage(GoodsInfo goods) {
        ContentValues values = new ContentValues();
        values.put("goods_slected", goods.isSelected());

        // Every row with this owner and goods name is updated, since that pair is the only key
        // used.
        db.update("goods", values, "goods_owner=? and goods_name=?",
                new String[]{String.valueOf(goods.getLuggageName()), String.valueOf(goods.getGoodsName())});
    }

    /**
     * 创建行李名称
     *
     * @param name   行李名称
     * @param iconId 图标id
     */
    public long createLuggage(String name, int iconId) {
        ContentValues values = new ContentValues();
        values.put("luggage_name", name);
        values.put("is_template", false);
        values.put("luggage_icon", iconId);
        return db.insert("luggage", "_id", values);
    }

    /**
     * 修改行李信息
     *
     * @param name 行李名称
     * @param iconId 图标id
     */
    public int updateLuggage(String name, int iconId) {
        ContentValues values = new ContentValues();
        values.put("luggage_name", name);
        values.put("is_template", false);
        values.put("luggage_icon", iconId);
        // The name is both written and used as the match key, so this call changes only the icon
        // and template flag, never the name.
        return db.update("luggage", values, "luggage_name=? and is_template=0",
                new String[]{String.valueOf(name)});
    }

    /**
     * 删除一个行李
     *
     * @param name 行李名称
     */
    public int deleteLuggage(String name) {
        // Goods are removed first, matched by the same name in goods_owner.
        clearLuggage(name);// 先删除行李下物品
        // There is no is_template filter here, so a template with this name is removed as well.
        return db.delete("luggage", "luggage_name=?", new String[]{String.valueOf(name)});
    }

    /**
     * 检测行李名称是否存在
     */
    public boolean isLuggageNameExists(String luggageName) {
        // Counts both template and user rows, so a template name also counts as taken.
        Cursor cursor = db.query("luggage", null, "luggage_name=?", new String[]{String.valueOf(luggageName)},
                null, null, null, null);
        int n = cursor.getCount();
        cursor.close();
        return n > 0;
    }

    /**
     * 检测 行李中的物品 是否存在
     */
    public boolean isGoodsNameExistsInLuggage(String goodsName, String luggageName) {
        Cursor cursor = db.query("goods", null, "goods_owner=? and goods_name=?",
                new String[]{String.valueOf(luggageName), String.valueOf(goodsName)}, null, null, null, null);
        int n = cursor.getCount();
        cursor.close();
        return n > 0;
    }

    /**
     * 判断该航班是否已经存在
     *
     * @param flightNo 航班号
     * @return boolean类型
     */
    private boolean isFlightNoAlreadyExisted(String flightNo) {
        Cursor cursor = db.query("flight_group", null, "flight_no=?", new String[]{String.valueOf(flightNo)},
                null, null, null, null);
        int n = cursor.getCount();
        cursor.close();
        return n > 0;
    }

    /**
     * 得到历史输入航班记录的列表
     *
     * @return ArrayList<FlightEntity> 历史航班记录的列表
     */
    public ArrayList<FlightEntity> getFlightListRecord() {
        Cursor cursor = db.query("flight_group", null, null, null, null, null, null, null);
        ArrayList<FlightEntity> flightList = new ArrayList<FlightEntity>(cursor.getCount());
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            FlightEntity flight = new FlightEntity();
            flight.setNo(cursor.getString(1));
            // flight_time holds "yyyy/MM/dd HH:mm:ss", so splitting on the space gives the date
            // part at index 0 and the time part at index 1.
            String timeStr[] = cursor.getString(2).split(" ");
            flight.setDate(timeStr[0]);
            flight.setDeptimeR(timeStr[1]);
            flight.setDepCity(cursor.getString(3));
            flight.setDesCity(cursor.getString(4));
            flightList.add(flight);
            cursor.moveToNext();
        }
        cursor.close();
        return flightList;
    }

    public void insertFlight(FlightEntity flight) {
        // 判断该航班号记录是否已经存在，如果存在，先删除原有记录，再新插入
        if (isFlightNoAlreadyExisted(flight.getNo())) {
            // Delete-then-insert keeps one row per flight number; the replacement gets a new _id.
            db.delete("flight_group", "flight_no=?", new String[]{String.valueOf(flight.getNo())});
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        ContentValues values = new ContentValues();
        values.put("flight_no", flight.getNo());
        // Uses the same pattern getFlightListRecord later splits on its single space.
        values.put("flight_time", dateFormat.format(flight.getDeptimeR()));
        values.put("flight_departure", flight.getDepCity());
        values.put("flight_destination", flight.getDesCity());

        db.insert("flight_group", "_id", values);
    }

    /**
     * 清空历史记录
     */
    public void clearFlightHistory() {
        // A null where clause deletes every row in the table.
        db.delete("flight_group", null, null);
    }

    /***********************************************************
     * 机场列表历史记录
     ***********************************************************/
    public boolean isPortHistotyHasExsits(String Code) {
        Cursor cursor = db.query("flight_ports_historys", null,
                "airport_code=?", new String[]{String.valueOf(Code)}, null, null, null);
        int n = cursor.getCount();
        cursor.close();
        return n > 0;
    }

    public ArrayList<ThreeNodeEntity> getFlightHistoryPorts() {
        // Newest first: the zero-padded "yyyy/MM/dd HH:mm:ss" text sorts in time order when
        // compared as a string.
        Cursor cursor = db.query("flight_ports_historys", null, null, null, null, null,
                "update_time desc");

        ArrayList<ThreeNodeEntity> node = new ArrayList<ThreeNodeEntity>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            AirportNameCode airNameCode = new AirportNameCode();
            // Columns are looked up by name here, unlike the index-based reads above, so column
            // order does not matter.
            airNameCode.setCode(cursor.getString(cursor.getColumnIndex("airport_code")));
            airNameCode.setName(cursor.getString(cursor.getColumnIndex("airport_name")));
            airNameCode.setNameShort(cursor.getString(cursor
                    .getColumnIndex("name_short")));
            airNameCode.setszPinyin(cursor.getString(cursor.getColumnIndex("pinyin")));
            airNameCode.setszPinyinShort(cursor.getString(cursor
                    .getColumnIndex("pinyin_short")));
            airNameCode.setGroupName(cursor.getString(cursor.getColumnIndex("group_name")));
            node.add(airNameCode);
            cursor.moveToNext();
        }
        cursor.close();
        return node;
    }

    public void insertFlightPortHistory(AirportNameCode airport) {

        // 判断该机场记录是否已经存在，如果存在，先删除原有记录，再新插入
        if (isPortHistotyHasExsits(airport.getCode())) {
            // Deleting and reinserting refreshes update_time, which moves a reused airport to the
            // top of getFlightHistoryPorts.
            db.delete("flight_ports_historys", "airport_code=?", new String[]{String.valueOf(airport.getCode())});
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

        ContentValues values = new ContentValues();
        values.put("airport_name", airport.getName());
        values.put("airport_code", airport.getCode());
        values.put("pinyin", airport.getPinyin());
        values.put("pinyin_short", airport.getPinyinShort());
        values.put("update_time", dateFormat.format(new Date()));
        values.put("name_short", airport.getNameShort());
        // Every history row gets the same group name, so all recent airports fall into one group.
        values.put("group_name", "最近");// 固定为最近

        db.insert("flight_ports_historys", "_id", values);

    }

    /**
     * 清空历史记录
     */
    public void clearFlightPortHistory() {
        db.delete("flight_ports_historys", null, null);
    }

}
