/*
 * Stores and reads per-user settings in SharedPreferences: login id, phone number, password,
 * current city, a flight-status query time, two access-token strings and read flags for two
 * notices. It also has stateless helpers for cabin labels, px/dp conversion, the device id and the
 * app version code. Each preference method reopens the file on every call, so nothing is cached
 * and the calls need no particular order. Getters fall back to an empty string or false when a key
 * is absent. The clear methods write empty strings instead of removing keys, so a cleared value
 * and a never-set one read the same.
 */
package com.comm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Every value lives in one SharedPreferences file named USER_INFO, opened with MODE_PRIVATE.
 * Every write uses commit(), which writes synchronously and blocks the calling thread.
 */
public class POA_UserInfo {

	//SharedPreferences中USER_INFO的KEY
	private static final String USER_INFO = "user_infos";
	//SharedPreferences中USER_ID的KEY
	private static final String USER_ID = "user_id";
	//SharedPreferences中PASSWORD的KEY
	private static final String PASSWORD = "password";
	//SharedPreferences中PHONE_NUMBER的KEY
	private static final String PHONE_NUMBER = "phone_no";
	//SharedPreferences中SUBSCRIBE的KEY
	private static final String SUBSCRIBE_TOAST = "subscribe_toast";
	private static final String SUBSCRIBE_TOAST_DYNAMIC = "subscribe_toast_dynamic";
	//SharedPreferences中CURRENT_CITY的KEY
	private static final String CURRENT_CITY = "current_city";
	//SharedPreferences中飞行动态的TAG
	private static final String FLIGHT_DYNAMIC_TIMESTAMP = "flight_dynamic_timestamp";
	//SharedPreferences中新浪微博的TAG
	private static final String WEIBO_ACCESS_TOKEN = "access_token";
	//SharedPreferences中新浪微博的TAG
	private static final String WEIBO_ACCESS_TOKEN_SECRET = "access_token_secret";
	
	
	
	/**
	 * 查询是否处于登录状态
	 * @param context 当前Activity的上下文对象
	 * @return 当前处于登陆状态，返回true；否则为false
	 */

	public static boolean isLogin(Context context){

		String userId = context
				.getSharedPreferences(POA_UserInfo.USER_INFO, Context.MODE_PRIVATE)
				.getString(POA_UserInfo.USER_ID,"");

		// A missing, empty or whitespace-only id such as "  " counts as logged out, so the empty
		// strings written by clearLoginState end a session here.
		return  !(userId==null||userId.trim().equals("")) ;
	}

	/**
	 *返回设备ID
	 * @return 设备ID
	 */
	public static String getDeviceId(Context context){
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);        
        String deviceId = tm.getDeviceId();
        // When the platform returns null, the fixed string is returned instead, so callers never
        // receive null from this method.
        if (null==deviceId) deviceId="000000000000000";
        return deviceId;	
    }
	
	/**
	 * 判断是否读过订阅信息
	 * @param context
	 * @return
	 */
	public static boolean isReadSubscribeToast(Context context){
		
		return context.getSharedPreferences(POA_UserInfo.USER_INFO, Context.MODE_PRIVATE)
				.getBoolean(POA_UserInfo.SUBSCRIBE_TOAST,false);
	}
	
	/**
	 * 设置已读订阅信息
	 * @param context
	 */
	public static void setSubscribeToastToRead(Context context){
		
		SharedPreferences settings = context.getSharedPreferences(
				POA_UserInfo.USER_INFO, Context.MODE_PRIVATE);

		// The flag is only ever set to true; no method in this class sets it back to false, and
		// the same holds for the dynamic flag below.
		settings.edit()
			.putBoolean(SUBSCRIBE_TOAST, true)
			.commit();
	}
	
	
	public static boolean isReadDynamicSubscribeToast(Context context){
		
		return context.getSharedPreferences(POA_UserInfo.USER_INFO, Context.MODE_PRIVATE)
				.getBoolean(POA_UserInfo.SUBSCRIBE_TOAST_DYNAMIC,false);
	}
	
	public static void setDynamicSubscribeToastToRead(Context context){
		
		SharedPreferences settings = context.getSharedPreferences(
				POA_UserInfo.USER_INFO, Context.MODE_PRIVATE);

		settings.edit()
			.putBoolean(POA_UserInfo.SUBSCRIBE_TOAST_DYNAMIC, true)
			.commit();
	}
	
	/**
	 * 返回电话号码
	 * @param context
	 * @return 电话号
	 */
	public static String getPhoneNum(Context context){
		
		return context.getSharedPreferences(POA_UserInfo.USER_INFO, Context.MODE_PRIVATE)
				.getString(POA_UserInfo.PHONE_NUMBER,"");
	}
	
	/**
	 * 返回当前登陆用户的ID
	 * @return
	 */
	public static String getUserId(Context context){
		
		return context.getSharedPreferences(POA_UserInfo.USER_INFO, Context.MODE_PRIVATE)
				.getString(POA_UserInfo.USER_ID,"");
	}
	
	

	/**
	 * 将登陆信息存储到POA_UserInfo.USER_INFO
	 * 下POA_UserInfo.USER_ID，POA_UserInfo.PHONE_NUMBER，POA_UserInfo.PASSWORD
	 * 
	 * @param context
	 *            当前Activity的上下文对象
	 * @param uid
	 *            当前活动的用户ID
	 * @param phoneNo
	 *           当前登陆用户的电话号
	 * @param password
	 *            当前登陆用户的密码
	 */
	public static void saveLoginState(Context context, 
									  String uid,
									  String phoneNo,
									  String password) {
		
		SharedPreferences settings = context.getSharedPreferences(
				POA_UserInfo.USER_INFO, Context.MODE_PRIVATE);

		// All three values go through one editor, so a single commit writes them together.
		settings.edit()
			.putString(POA_UserInfo.USER_ID, uid)
			.putString(POA_UserInfo.PHONE_NUMBER, phoneNo)
			.putString(POA_UserInfo.PASSWORD, password)
			.commit();
	}

	/**
	 * 清除当前登陆状态，清除内容为USER_ID、PASSWORD和PHONE_NUMBER
	 * 
	 * @param context
	 *            当前Activity的上下文对象
	 */
	public static void clearLoginState(Context context) {
		
		SharedPreferences settings = context.getSharedPreferences(
				POA_UserInfo.USER_INFO, Context.MODE_PRIVATE);

		// Empty strings instead of remove(), so getUserId, getPhoneNum and getPassword return ""
		// afterwards and isLogin returns false.
		settings.edit()
			.putString(POA_UserInfo.USER_ID, "")
			.putString(POA_UserInfo.PASSWORD, "")
			.putString(POA_UserInfo.PHONE_NUMBER, "")
			.commit();
	}

	/**
	 * 获得当前登陆用户的用户密码
	 * @param context  当前Activity的上下文对象
	 * @return
	 */
	public static String getPassword(Context context){
		
		return context.getSharedPreferences(POA_UserInfo.USER_INFO, Context.MODE_PRIVATE)
				.getString(POA_UserInfo.PASSWORD, "");
	}
	
	/**
	 * 修改保存的为修改后的密码
	 * @param context
	 * @param newPassword
	 */
	public static void changePassword(Context context,String newPassword){
		
		SharedPreferences settings = context.getSharedPreferences(
				POA_UserInfo.USER_INFO, Context.MODE_PRIVATE);

		settings.edit()
			.putString(POA_UserInfo.PASSWORD, newPassword)
			.commit();
	}
	
	/**
	 * 返回当前被选中城市信息
	 * @param context
	 * 
	 */
	public static String getCurrentCity(Context context){

		String  city = context.getSharedPreferences(POA_UserInfo.USER_INFO, Context.MODE_PRIVATE)
				.getString(POA_UserInfo.CURRENT_CITY, "");
		//如果无城市，默认北京
		if(city.equals("")){
			city = "北京";
		}
		return city;
	}
	
	/**
	 * 保存当前城市城市信息
	 * @param context 当前Activity的上下文对象
	 * @param cityName 城市名
	 */
	public static void saveCurrentCity(Context context,String cityName){
		
		
		SharedPreferences settings = context.getSharedPreferences(
				POA_UserInfo.USER_INFO, Context.MODE_PRIVATE);

		settings.edit()
			.putString(POA_UserInfo.CURRENT_CITY, cityName)
			.commit();
	}
	/**
	 * 获得飞行动态上次查询时间
	 * @param context 当前Activity的上下文对象
	 * @return 飞行动态上次查询时间
	 */
	public static String getFlightDynamic(Context context){
		
		String timeStamp = context.getSharedPreferences(POA_UserInfo.USER_INFO, Context.MODE_PRIVATE)
				.getString(POA_UserInfo.FLIGHT_DYNAMIC_TIMESTAMP, "");
		// The fallback is computed on every call and never stored, so a real value persists only
		// after setFlightDynamic is called; Date(String) parses the literal in the default time
		// zone.
		if(timeStamp.equals("")){
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
			timeStamp=sdf.format(new Date("2012/06/01 00:00:00"));
		}
		return timeStamp;
	}
	/**
	 * 设置飞行动态上次查询时间
	 * @param context Activity的上下文对象
	 * @param date 查询时间
	 * 
	 */
	public static void setFlightDynamic(Context context,String date){
		SharedPreferences settings = context.getSharedPreferences(
				POA_UserInfo.USER_INFO, Context.MODE_PRIVATE);
		settings.edit()
				.putString(POA_UserInfo.FLIGHT_DYNAMIC_TIMESTAMP, date)
				.commit();
	}
	
	public static boolean isWeiboExists(Context context){
		String accesstoken = context.getSharedPreferences(POA_UserInfo.USER_INFO, Context.MODE_PRIVATE)
											.getString(POA_UserInfo.WEIBO_ACCESS_TOKEN, "");
		// Same rule as isLogin: a whitespace-only token counts as absent.
		return !(null == accesstoken || accesstoken.trim().equals("")) ;
	}
	
	public static String getWeiboAccessToken(Context context){
		return context.getSharedPreferences(POA_UserInfo.USER_INFO, Context.MODE_PRIVATE)
				.getString(POA_UserInfo.WEIBO_ACCESS_TOKEN, "");
	}
	
	public static String getWeiboAccessTokenSecret(Context context){
		return context.getSharedPreferences(POA_UserInfo.USER_INFO, Context.MODE_PRIVATE)
				.getString(POA_UserInfo.WEIBO_ACCESS_TOKEN_SECRET, "");
	}
	
	public static void saveWeiboInfo(Context context, String accessToken, String accessTokenSecret){
		SharedPreferences settings = context.getSharedPreferences(
				POA_UserInfo.USER_INFO, Context.MODE_PRIVATE);

		
		// Token and secret are saved in one commit, and clearWeiboInfo blanks both together.
		settings.edit()
				.putString(POA_UserInfo.WEIBO_ACCESS_TOKEN, accessToken)
				.putString(POA_UserInfo.WEIBO_ACCESS_TOKEN_SECRET, accessTokenSecret)
				.commit();
	}
	
	public static void clearWeiboInfo(Context context){
		SharedPreferences settings = context.getSharedPreferences(
				POA_UserInfo.USER_INFO, Context.MODE_PRIVATE);

		
		settings.edit()
				.putString(POA_UserInfo.WEIBO_ACCESS_TOKEN, "")
				.putString(POA_UserInfo.WEIBO_ACCESS_TOKEN_SECRET, "")
				.commit();
	}
	
	/***
	 * 根据给定的参数获取对应的字符串
	 * @param string
	 * @return
	 */
	public static String getCabinType(String string) {
		// Case-insensitive and null-tolerant: "f" gives the first-class label, "t" the
		// special-fare label, and null or any other code such as "Y" gives economy.
		return "F".equalsIgnoreCase(string) ? "头等舱"
				: ("T".equalsIgnoreCase(string) ? "特价舱" : "经济舱");
	}
	
	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dip
	 * @param context
	 * @param pxValue
	 * @return
	 */
	public static int px2Dip(Context context, int pxValue){
		
		float scale = context.getResources().getDisplayMetrics().density;  
        // Adding 0.5 before the int cast rounds positive values to the nearest integer: 100 px at
        // density 1.5 gives 66.67 + 0.5 = 67.17, so 67.
        return (int) (pxValue / scale + 0.5f);  
	}
	
	/** 
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素) 
     */  
    public static int dip2px(Context context, float dpValue) {  
       final float scale = context.getResources().getDisplayMetrics().density;  
       // Same rounding in the other direction: 11 dp at density 1.5 gives 16.5 + 0.5 = 17.0, so
       // 17.
       return (int) (dpValue * scale + 0.5f);  
    }  
	
	public static int getVersionCode(Context context){
		// Stays 0 when the package lookup fails, so callers get 0 instead of an exception.
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
}
