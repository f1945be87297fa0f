/*
 * Stores weather data for each city in a local SQLite table and exposes it through
 * DataBase_Focus_Interface. One process-wide instance is shared under a reference count.
 * getInstance creates or reuses the instance and counts the caller, while close releases one
 * reference and closes the database only when the count reaches zero, so each getInstance needs
 * exactly one matching close. City rows are written by insertDatas and updateDatas, matched by
 * name and group. Forecast columns are filled separately by updateWeatherInfo, matched by name
 * alone. Reads map cursor columns by position, so the CREATE TABLE order in the inner helper
 * defines every index used.
 */
package com.util.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.xml.entity.CityInfoEntity;
import com.xml.entity.ThreeNodeEntity;
import com.xml.entity.WeatherEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

public class DataBase_Info_WeatherInfo implements DataBase_Focus_Interface {

	private static final String TAG="DataBase_Info_WeatherInfo";
	
	public static final String DB_NAME="weather.db"; //数据库名
	/**
	 * Raising this makes onUpgrade drop and rebuild the table, discarding all stored rows and
	 * focus flags.
	 */
	public static final int DB_VERSION=3;//数据库版本
	
	/**
	 * Static, so one lock guards the shared instance, the reference count and the database calls
	 * made inside synchronized blocks for every caller.
	 */
	private static final Object mLock=new Object();
	private static  DataBase_Info_WeatherInfo instance=null;
	
	/**
	 * Number of getInstance calls not yet matched by close; the database stays open while this is
	 * above zero.
	 */
	private  static int refrenceCount=0;
	
	private SqliteHelper dbHelper;
	private SQLiteDatabase db; 
	
	private Context mContext;
	/**
	 * 获取数据库操作对象，并增加引用计数
	 */
	public static DataBase_Info_WeatherInfo getInstance(Context context){
		synchronized(mLock){
			// Only the context passed when no instance exists is kept; contexts from later calls
			// are ignored until the instance is released.
			if(instance==null)
				instance=new DataBase_Info_WeatherInfo(context);
			refrenceCount++;
		}
		return instance;
	}
	
	private DataBase_Info_WeatherInfo(Context context){
		mContext=context;
		
		dbHelper=new SqliteHelper(context, DB_NAME, null, DB_VERSION);
		// Opening here runs onCreate or onUpgrade when needed, so the table exists before any
		// caller receives the instance.
		db=dbHelper.getWritableDatabase();
	}

	@Override
	public void close() {
		synchronized(mLock){
			refrenceCount--;
			// Only the last holder closes the database and clears instance, so the next
			// getInstance opens a fresh one; each close must match one earlier getInstance.
			if(refrenceCount==0){
				db.close(); 
				dbHelper.close();
				instance=null;
			}
		}
	}

	@Override
	public boolean isDataBaseHasData() {
		boolean isHas = false;
		// Returns true only when there are at least ten rows and isExpire reports false; the three
		// seeded rows alone never pass the count check.
		Cursor cursor=db.query(SqliteHelper.TB_WEATHER, null, null, null, null, null, null, null);
		//数据少于十条则认为数据不足，返回false
		if(cursor==null||cursor.getCount()<10)
		{
			cursor.close();
			isHas=false;
		}else if(isExpire())
		{//判断数据内容是否过期
			cursor.close();
			isHas=false;
		}
		else{
			cursor.close();
			isHas=true;
		}
		return isHas;
	}


	/**
	 * 判断当前保存在数据库有没有已经过期
	 * @return true为过期，false为未过期
	 */
	@Override
	public boolean isExpire() {
		// Starts as expired, covering an empty table and a first row whose city update time is
		// null, as in the seeded rows.
		boolean ret=true;
		Cursor cursor = db.query(SqliteHelper.TB_WEATHER, null, null, null, null, null, null, null);
		//数据库中没有数则返回true
		if(cursor.getCount()==0)
			cursor.close();
		else
		{
			cursor.moveToFirst();
			// Reads the city update time, not the weather update time, so forecast writes through
			// updateWeatherInfo do not affect expiry.
			String updateTime = cursor.getString(cursor.getColumnIndex(SqliteHelper.CITY_UPDATE_TIME));
			cursor.close();
			
			if(updateTime!=null)
			{
				DataBase_Info_WhichInfo_Update updateDB = new DataBase_Info_WhichInfo_Update(mContext);			
				// The text is parsed with Date(String) and judged by the update-tracking database
				// under the key city.
				ret = updateDB.isExpire("city", new Date(updateTime));
				updateDB.close();
			}
		}
		return ret;
	}
	
	/**
	 * 将给定城市加入天气信息关注队列
	 * @param cityInfoEntity 加入关注的城市
	 * @return 添加关注是否成功
	 */
	@Override
	public boolean addToFocus(ThreeNodeEntity cityInfoEntity) {
		ContentValues values=new ContentValues();
        values.put(SqliteHelper.IS_FOCUS, true);
        // Matches by name only, across every group; true when at least one row changed.
        int ret=db.update(SqliteHelper.TB_WEATHER, values, SqliteHelper.CITY_NAME+"=?", new String[]{String.valueOf(cityInfoEntity.getName())});
        return ret>0;
	}
	
	/**
	 * 将给定城市移出天气信息关注队列
	 * @param cityInfoEntity 移除关注的城市
	 * @return 移除当前城市是否成功
	 */
	@Override
	public boolean removeFromFocus(ThreeNodeEntity cityInfoEntity) {
		ContentValues values=new ContentValues();
        values.put(SqliteHelper.IS_FOCUS, false);
        int ret=db.update(SqliteHelper.TB_WEATHER, values, SqliteHelper.CITY_NAME+"=?", new String[]{String.valueOf(cityInfoEntity.getName())});
        return ret>0;
	}

	@Override
	public void insertDatas(ArrayList<? extends ThreeNodeEntity> weatherInfoEntityList) {
		// The whole batch is written while holding the lock, so readers that take the same lock,
		// such as getInfo, see either none of it or all of it; each element must be a
		// CityInfoEntity because of the cast.
		synchronized(mLock){//外层添加同步锁，阻止某一线程的操作过程中被其他线程中断
			for(CityInfoEntity info:(ArrayList<CityInfoEntity>)weatherInfoEntityList){
				insertWeather(info);
			}
		}
		
	}

	/**
	 * 插入具体的天气数据
	 * @param info 被插入的城市信息实体
	 */
	private void insertWeather(CityInfoEntity info) {
		// New rows always start unfocused because createContentValue sets IS_FOCUS to false;
		// duplicates are not checked here.
		db.insert(SqliteHelper.TB_WEATHER, SqliteHelper.ID, createContentValue(info));//写入
	}

	@Override
	public void updateDatas(ArrayList<? extends ThreeNodeEntity> weatherInfoEntityList) {
		//逐项向数据库提交
		for(CityInfoEntity info:(ArrayList<CityInfoEntity>)weatherInfoEntityList){
			// This loop does not take mLock; a row is updated when both name and group match,
			// otherwise a new unfocused row is inserted.
			if(!updateWeather(info)){//如果数据未更新，则插入
				insertWeather(info);
			}
		}
		
	}

	/**
	 * 更新具体的天气信息
	 * @param info 被更新的城市信息
	 * @return 更新是否成功
	 */
	private boolean updateWeather(CityInfoEntity info) {
		// This stamp becomes the city update time that isExpire reads back.
		String cityUpdateTime = sdf.format(date);
		ContentValues values=new ContentValues();
        // Neither IS_FOCUS nor the forecast columns are written, so an update keeps the focus flag
        // and any stored weather.
        values.put(SqliteHelper.CITY_NAME, info.getszCityName());
        values.put(SqliteHelper.CITY_ID, info.getszCityCode());
        values.put(SqliteHelper.CITY_UPDATE_TIME, cityUpdateTime);
        values.put(SqliteHelper.PINYING, info.getszPinyin());
        values.put(SqliteHelper.PINYING_SHORT, info.getszPinyinShort());
        values.put(SqliteHelper.POSITION, info.getszPosition());
        // The match uses getName and getGroupName, so the same city under another group finds no
        // row and is inserted as a new one.
        int ret=db.update(SqliteHelper.TB_WEATHER, values, SqliteHelper.CITY_NAME+"=? and "+SqliteHelper.GROUP_NAME+"=?", new String[]{String.valueOf(info.getName()), String.valueOf(info.getGroupName())});
        return ret>0;
	}

	@Override
	public WeatherEntity getInfo(String cityName) {
		synchronized(mLock){
			// Only the first row with this name is used; rows for the same name in other groups
			// are ignored.
			Cursor cursor=db.query(SqliteHelper.TB_WEATHER, null, SqliteHelper.CITY_NAME+"=?", new String[]{String.valueOf(cityName)}, null, null, null, null);
			WeatherEntity weatherInfo=null;
			cursor.moveToFirst();
			if(!cursor.isAfterLast()){
				weatherInfo= createWeatherEntity(cursor);
			}
			cursor.close();
			return weatherInfo;
		}
	}

	/**
	 * 根据游标当前行创建天气信息实体
	 */
	private WeatherEntity createWeatherEntity(Cursor cursor) {
		WeatherEntity weatherInfo;
		weatherInfo=new WeatherEntity();
		// Indexes follow the CREATE TABLE order: 1 city_name, 2 city_id, 4 to 8 the first slot's
		// temperature, weather, wind, ultraviolet and image, 9 to 12 and 13 to 16 the second and
		// third slots without ultraviolet.
		weatherInfo.setCity(cursor.getString(1));
		weatherInfo.setCity_id(cursor.getString(2));
		// Forecast fields are copied only when first_temp is non-empty; otherwise only the name
		// and code are set on the entity.
		if(cursor.getString(4)!=null&&!cursor.getString(4).equals("")){
			weatherInfo.setTemprature_first(cursor.getString(4));
			weatherInfo.setWeatherState_first(cursor.getString(5));
			weatherInfo.setWind_first(cursor.getString(6));
			weatherInfo.setUltravioletRays(cursor.getString(7));
			weatherInfo.setWeatherImage_first_from(cursor.getString(8));
			
			weatherInfo.setTemprature_second(cursor.getString(9));
			weatherInfo.setWeatherState_second(cursor.getString(10));
			weatherInfo.setWind_second(cursor.getString(11));
			weatherInfo.setWeatherImage_second_from(cursor.getString(12));
			
			weatherInfo.setTemprature_third(cursor.getString(13));
			weatherInfo.setWeatherState_third(cursor.getString(14));
			weatherInfo.setWind_third(cursor.getString(15));
			weatherInfo.setWeatherImage_third_from(cursor.getString(16));
			
		}
		return weatherInfo;
	}
	
	/**
	 * 修改数据库中的天气信息
	 * @param weatherInfo 要保存的天气信息
	 * @return 被更新的记录数
	 */
	public int updateWeatherInfo(WeatherEntity weatherInfo){
		synchronized(mLock){
			// Matches every row with this city name, whatever its group, and returns how many
			// changed; zero means the city is not stored, and nothing is inserted.
			return db.update(SqliteHelper.TB_WEATHER, createContentValueByWeatherEntity(weatherInfo), SqliteHelper.CITY_NAME+"=?", new String[]{String.valueOf(weatherInfo.getCity())});
		}
	}

	/**
	 * 创建一个天气信息存储容器
	 * @param info	要创建容器的城市信息
	 * @return 天气信息存储容器
	 */
	private ContentValues createContentValue(CityInfoEntity info) {
		// createContentValue and updateWeather stamp the same formatted value, so inserted and
		// updated rows carry comparable city update times.
		String cityUpdateTime = sdf.format(date);
		ContentValues values=new ContentValues();
        values.put(SqliteHelper.CITY_NAME, info.getszCityName());
        values.put(SqliteHelper.CITY_ID, info.getszCityCode());
        values.put(SqliteHelper.IS_FOCUS, false);
        values.put(SqliteHelper.CITY_UPDATE_TIME, cityUpdateTime);
        values.put(SqliteHelper.PINYING, info.getszPinyin());
        values.put(SqliteHelper.PINYING_SHORT, info.getszPinyinShort());
        values.put(SqliteHelper.POSITION, info.getszPosition());
        // The group name is written only on insert; updateWeather never changes it, which lets it
        // serve as part of that method's match.
        values.put(SqliteHelper.GROUP_NAME, info.getGroupName());
		return values;
	}
	/**
	 * 创建一个天气信息存储容器
	 * @param weatherInfo	要创建容器的天气信息
	 * @return 天气信息存储容器
	 */
	private ContentValues createContentValueByWeatherEntity(WeatherEntity weatherInfo) {
		ContentValues values=new ContentValues();
        values.put(SqliteHelper.CITY_NAME, weatherInfo.getCity());
        values.put(SqliteHelper.CITY_ID, weatherInfo.getCity_id());
        // A non-empty first temperature marks a complete forecast: the current time becomes the
        // weather update time and all three slots are overwritten, with null wherever the entity
        // holds null.
        if(weatherInfo.getTemprature_first()!=null&&!weatherInfo.getTemprature_first().equals("")){
	        String cityUpdateTime = sdf.format(new Date());//得到系统时间
	        values.put(SqliteHelper.WEATHER_UPDATE_TIME, cityUpdateTime);
	        values.put(SqliteHelper.FIRST_TEMP, weatherInfo.getTemprature_first());
	        values.put(SqliteHelper.FIRST_WEATHER, weatherInfo.getWeatherState_first());
	        values.put(SqliteHelper.FIRST_WIND, weatherInfo.getWind_first());
	        values.put(SqliteHelper.FIRST_ULTRAVIOLET, weatherInfo.getUltravioletRays());
	        values.put(SqliteHelper.FIRST_IMAGE,weatherInfo.getWeatherImage_first_from());
	        values.put(SqliteHelper.SECOND_TEMP, weatherInfo.getTemprature_second());
	        values.put(SqliteHelper.SECOND_WEATHER,weatherInfo.getWeatherState_second());
	        values.put(SqliteHelper.SECOND_WIND, weatherInfo.getWind_second());
	        values.put(SqliteHelper.SECOND_IMAGE,weatherInfo.getWeatherImage_second_from());
	        values.put(SqliteHelper.THIRD_TEMP, weatherInfo.getTemprature_third());
	        values.put(SqliteHelper.THIRD_WEATHER, weatherInfo.getWeatherState_third());
	        values.put(SqliteHelper.THIRD_WIND, weatherInfo.getWind_third());
	        values.put(SqliteHelper.THIRD_IMAGE,weatherInfo.getWeatherImage_third_from());
        }
        else{
        	// Without forecast data only the name, code and a fixed old weather update time are
        	// written, so existing forecast columns stay untouched and getFocusList later reports
        	// this old time.
        	values.put(SqliteHelper.WEATHER_UPDATE_TIME, "2011/12/20 00:00:00");//没有天气数据时，以固定的旧时间来标识
        }
		return values;
	}



	@Override
	public ArrayList<WeatherEntity> getFocusList() {
		HashSet<String> cityNames=new HashSet<String>();//城市名，用于去除获取位置和搜索的多余的数据
		ArrayList<WeatherEntity> list=new ArrayList<WeatherEntity>();
		// SQLite stores the boolean IS_FOCUS as 1, so this selects focused rows; unfocused rows
		// from insertWeather hold 0.
		Cursor cursor=db.query(SqliteHelper.TB_WEATHER, null, SqliteHelper.IS_FOCUS+"="+1, null, null, null, null, null);
		cursor.moveToFirst();
		String cityName=null;
		while(!cursor.isAfterLast()){
			cityName=cursor.getString(cursor.getColumnIndex(SqliteHelper.CITY_NAME));
			// Rows are de-duplicated by name regardless of group, keeping the first row the cursor
			// returns for each city; for example, rows A in group G1, A in group G2 and B give the
			// entries A and B.
			if(!cityNames.contains(cityName)){
				cityNames.add(cityName);
				WeatherEntity city=new WeatherEntity();
				city.setCity(cursor.getString(1));
				city.setCity_id(cursor.getString(2));
				// Column 3 is the weather update time; a null or empty value maps to a null date,
				// and any other text is parsed with Date(String).
				String updateTime=cursor.getString(3);
				if(updateTime!=null&&!updateTime.equals("")){
					Date date=new Date(updateTime);
					city.setWeather_update_time(date);
				}
				else{
					city.setWeather_update_time(null);
				}
				// Only the first slot's temperature, wind and image are loaded for the focus list.
				city.setTemprature_first(cursor.getString(4));
				city.setWind_first(cursor.getString(6));
				city.setWeatherImage_first_from(cursor.getString(8));
				list.add(city);
			}
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

	@Override
	public ArrayList<? extends ThreeNodeEntity> getList() {
		// Returns all rows, with no focus filter and no de-duplication by name.
		ArrayList<WeatherEntity> list=new ArrayList<WeatherEntity>();
		Cursor cursor=db.query(SqliteHelper.TB_WEATHER, null, null, null, null, null, null, null);
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			WeatherEntity city=new WeatherEntity();
			city.setCity(cursor.getString(1));
			city.setCity_id(cursor.getString(2));
			
			city.setTemprature_first(cursor.getString(4));
			city.setWind_first(cursor.getString(6));
			city.setWeatherImage_first_from(cursor.getString(8));
			
			// Columns 19, 20 and 22 are pinyin, pinyin_short and group_name in CREATE TABLE order;
			// position at 21 is not read.
			city.setPinyin(cursor.getString(19));
			city.setPinyinShort(cursor.getString(20));
			city.setGroupName(cursor.getString(22));
			list.add(city);
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

	private class SqliteHelper extends SQLiteOpenHelper{

		public static final String ID="_id";//ID
		public static final String CITY_NAME="city_name";	//城市名
		public static final String CITY_ID="city_id";//城市代码
		public static final String WEATHER_UPDATE_TIME="weather_update_time"; //天气信息更新时间
		public static final String FIRST_TEMP="first_temp";//一级气温
		public static final String FIRST_WEATHER="first_weather";//一级天气状态
		public static final String FIRST_WIND="first_wind";//一级风
		public static final String FIRST_ULTRAVIOLET="first_ultraviolet";//一级紫外线
		public static final String FIRST_IMAGE="first_iamge";//一级天气图片
		public static final String SECOND_TEMP="second_temp";//二级气温
		public static final String SECOND_WEATHER="second_weather";//二级天气状态
		public static final String SECOND_WIND="second_wind";//二级风
		public static final String SECOND_IMAGE="second_image";//二级天气图片
		public static final String THIRD_TEMP="third_temp";//三级气温
		public static final String THIRD_WEATHER="third_weather";//三级天气状态
		public static final String THIRD_WIND="third_wind";//三级风
		public static final String THIRD_IMAGE="third_image";//三级天气图片
		
		public static final String IS_FOCUS="is_focus";//是否已关注
		public static final String CITY_UPDATE_TIME="city_update_time";//城市数据更新时间
		public static final String PINYING="pinyin";//拼音
		public static final String PINYING_SHORT="pinyin_short";//拼音缩写
		public static final String POSITION="position";//地理坐标
		/**
		 * Together with the city name, identifies the row that updateWeather changes.
		 */
		public static final String GROUP_NAME="group_name";
		
		public static final String TB_WEATHER="tb_weather";//天气数据库表名
		
		/**
		 * 参数列表参见SQLiteOpenHelper
		 */
		public SqliteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The column order fixes every positional index used in this class; inserting or
			// reordering columns shifts them all.
			db.execSQL("CREATE TABLE IF NOT EXISTS "+TB_WEATHER+"("+
					ID+" integer primary key,"+
					CITY_NAME+" varchar,"+
					CITY_ID+" varchar,"+
					WEATHER_UPDATE_TIME+" varchar,"+
					FIRST_TEMP+" varchar,"+
					FIRST_WEATHER+" varchar,"+
					FIRST_WIND+" varchar,"+
					FIRST_ULTRAVIOLET+" varchar,"+
					FIRST_IMAGE+" varchar,"+
					SECOND_TEMP+" varchar,"+
					SECOND_WEATHER+" varchar,"+
					SECOND_WIND+" varchar,"+
					SECOND_IMAGE+" varchar,"+
					THIRD_TEMP+" varchar,"+
					THIRD_WEATHER+" varchar,"+
					THIRD_WIND+" varchar,"+
					THIRD_IMAGE+" varchar,"+
					IS_FOCUS+" bit,"+
					CITY_UPDATE_TIME+" varchar,"+
					PINYING+" varchar,"+
					PINYING_SHORT+" varchar,"+
					POSITION + " varchar,"+
					GROUP_NAME + " varchar)");
			// Seeding runs on the same handle before getWritableDatabase returns to the
			// constructor.
			createDefault_Weather(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Every upgrade drops and recreates the table, then reseeds it.
			db.execSQL("DROP TABLE IF EXISTS "+TB_WEATHER);
			onCreate(db);
		}
		
		/**
		 * 创建天气信息表，补充城市名与城市代码的对应关系
		 * @param db 创建表格的数据库
		 */
		private void createDefault_Weather(SQLiteDatabase db) {
			// Parallel arrays indexed together; all must keep the same length and order.
			String[] cityName={"北京","上海","广州"};
			String[] cityPinyin={"beijing","shanghai","guangzhou"};
			String[] cityPinyinShort={"bj","sh","gz"};
			String[] cityCode={"101010100","101020100","101280101"};
			String[] szPositon={"116.39x39.87","121.46x31.21","113.33x23.09 "};
			String[] groupNames={"B","S","G"};
			
			//此初始化的数据都是无本地修改的
			int countOfCityName=cityName.length;
			ArrayList<CityInfoEntity> cityInfoList=new ArrayList<CityInfoEntity>(countOfCityName);
			for(int i=0;i<countOfCityName;++i){
				CityInfoEntity cityInfoEntity=new CityInfoEntity();
				cityInfoEntity.setName(cityName[i]);
				cityInfoEntity.setszPinyin(cityPinyin[i]);
				cityInfoEntity.setszPinyinShort(cityPinyinShort[i]);
				cityInfoEntity.setCode(cityCode[i]);
				cityInfoEntity.setszPosition(szPositon[i]);
				cityInfoEntity.setGroupName(groupNames[i]);
				cityInfoList.add(cityInfoEntity);
			}
			
			for(CityInfoEntity info:cityInfoList){
				ContentValues values=new ContentValues();
				values.put(CITY_NAME, info.getszCityName());
				values.put(CITY_ID, info.getszCityCode());
				// Seeded cities start focused with a null city update time, so isExpire reports
				// them as expired until updateDatas stamps them.
				values.put(IS_FOCUS, true);
				values.putNull(CITY_UPDATE_TIME);
				values.put(PINYING, info.getszPinyin());
				values.put(PINYING_SHORT, info.getszPinyinShort());
				values.put(POSITION, info.getszPosition());
				values.put(GROUP_NAME, info.getGroupName());
				db.insert(TB_WEATHER, ID, values);//写入
			}
		}	
	}

}
