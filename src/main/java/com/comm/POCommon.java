/*
 * Holds app-wide constants: intent filter names, Bundle keys, map keys and status codes for the
 * SOAP request flow, plus a few settings. Handle_SoapData compares the network_state string from a
 * response map against the NETWORK_* strings. It converts that string to one of the ERROR_CODE_*
 * ints or SOAP_DATA_SUCCESS, which a Handler receives as Message.what. Every field is a static
 * final primitive or string, so each is a compile-time constant copied into the classes that use
 * it. Changing one therefore requires recompiling those classes.
 */
package com.comm;

	/**
	 * 魔幻之路APP中常量信息为静态变量，并共享于整个Context对象
	 * <p>本类包含了程序中的很多常量，以静态方式供程序调用</p>
	 * 
	 */
public class POCommon {
	public final static String FLITER_NOTIFY_CENTER = "notify_center_ticket";
	//soap数据请求正常标志
	public final static String KEY_RESULT_SUCCESS = "Success";
	
	public final static String SHOWBOOKINGACTIVITY = "show_booking_activity_from_other_place";
	
	public final static String FLITER_NOTIFY_CENTER_DETAIL = "notify_center_ticket_detail";

	public final static String FILTER_BOOKING_ACTIVITY = "booking_activity";
	
	public static final String FILTER_LOAD_SUBACTIVITY = "load_subactivity";
	
	public static final String BUNDLE_KEY_SUBACTIVITY_LOCATION = "key_subactivity_location";

	public static final String BUNDLE_KEY_URL = "key_url";

	public static final String BUNDLE_KEY_DATA_OBJECT = "key_data_object";
	
	public static final String BUNDLE_KEY_TYPE = "bundle_key_type";
	
	public static final String BUNDLE_KEY_COUPON_IMAGE = "key_coupon_image";
	
	public static final String BUNDLE_KEY_AIRPORT_CODE = "airport_code";

	public static final String BUNDLE_KEY_AIRPORT_NAME = "airport_name";
	
	public static final String BUNDLE_KEY_COUPON_ACTIVATED = "coupon_activated";

	public static final String BUNDLE_KEY_WIFI_CITY_INDEX = "wifi_city_key_index";
	
	public static final String BUNDLE_KEY_DETAIL = "key_detail";

	public static final String BUNDLE_SHOW_WHICH_CHILD = "show_which_child";
	
	public static final String BUNDLE_DETAIL_SELECTE = "detail_had_selected";

	public static final String BUNDLE_WILL_SUB = "arrayList_will_SUB";
	
	

	public static final String FILTER_BACK_MAIN_ACTIVITY = "main_activity";	

	public static final String FILTER_SHOW_CHILD = "show_child";	

	public static final String QUIT_PROGRAME = "quit_programe";		

	public static final String FLITER_MENU_KEY_PRESSED = "menu_key_pressed";

	/**
	 * Keys the raw response in the map returned by getSoapData; it differs only in case from
	 * KEY_RESULT, which keys the parsed map.
	 */
	public static final String KEY_SOAP_DATA_RESULT = "Result";
	
	public static final String FILTER_FLIGHT_SUBSCRIBE_CHANGED = "filter_flight_subscribe_changed";
	
	public static final String FLIGHT_SUBSCRIBE_READ = "flight_lable_to_read";
	
	public static final String FLIGHT_SUBSCRIBE_NEW = "subscribe_new_flight";

	public final static String NETWORK_STATE = "network_state";
	
	/**
	 * The codes below are what Handle_SoapData's handler can receive: -1 to -4 for network states,
	 * 0 when NETWORK_OK arrives with no Result entry, and 1 for success; ERROR_CODE_SERVER_QUERY
	 * (2) is not produced there.
	 */
	public final static int ERROR_CODE_NETWORK_UNKNOWN = -1;
	
	public final static int ERROR_CODE_NETWORK_TIMEOUT = -2;
	
	public final static int ERROR_CODE_NETWORK_UNREACHABLE = -3;
	
	public final static int ERROR_CODE_NETWORK_XML_PARSER_ERROR = -4;
	
	public final static int ERROR_CODE_NO_RESPONSE = 0;	
	
	//服务器查询结果错误
	public final static int ERROR_CODE_SERVER_QUERY = 2;
	
	public final static String NETWORK_UNKNOWN ="network_unknown";
	
	public final static String NETWORK_TIMEOUT ="network_timeout";
	
	public final static String NETWORK_UNREACHABLE ="network_unreachable";
	
	public final static String NETWORK_XML_PARSER_ERROR = "network_xml_parser_error";
	
	public final static String NETWORK_OK ="network_ok";
	
	/**
	 * NETWORK_ERROR matches none of Handle_SoapData's branches, so that state leaves the code at
	 * ERROR_CODE_NETWORK_UNKNOWN.
	 */
	public final static String NETWORK_ERROR ="network_error";
	
	/**
	 * SoapDataHandler_FlightTicket reads the same "status" key as a literal, so the two must stay
	 * in step.
	 */
	public final static String KEY_STATUS ="status";
	
	//调试日志标志
	public final static boolean DEBUG_LOG_FLAG = false;
	
	//订票电话号
	public final static String BOOKINGTICKET_TEL = "4000000000";

	//文件路径
	public final static String FOLDER_PATH="/POA/";
	
	/**
	 * 从服务器端获取航班记录数
	 */
	public final static String KEY_TOTAL_COUNT ="total_count";
	/**
	 * 从服务器端获取查询成功时的返回数据信息
	 */
	public final static String KEY_RESULT ="result";
	
	//网络请求成功标志
	public final static int SOAP_DATA_SUCCESS =1;
	
	public static final String KEY_RECORD_COUNT="record_count";
	
	public static final String KEY_FLIGHT_DATE="flight_date";
	
	public static final String KEY_QUERY_DATE="query_date";
	
	
	public static final int ORDER_BY_DEPARTURE_TIME = 1;
	
	public static final int ORDER_BY_COMPANY_NAME = 0;
	
	public static final String WEIBO_CALL_BACK =  "calnezo://StarGuide";
	
	public static final String EVENT_SIGNOUT = "com.poa.user.signout";
	
	public static final String EVENT_SIGNIN = "com.poa.user.signin";
	
	public final static String SUBACTIVITY_CLASS_NAME = "subactivity_class_name";
	
	//如果没有订票功能，订票将呼叫订票电话
	public final static boolean BOOKING_TICKET_FLAG = false;
	
	public final static int TICKET_NA_NUM= 9;
	
	//从当前时间到下单日期不建议下单的天数
	public final static int ROUND_DISTANCE_DAY = 2;

	public static final int PAGE_SIZE = 10;

}
