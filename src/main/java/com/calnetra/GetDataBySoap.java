/*
 * Wraps a set of SOAP 1.1 web services behind static methods that each build an ordered parameter
 * map and pass it to handleSoap. Most calls go to the flight service endpoint. Order and passenger
 * calls go to the pay service, ticket queries go to the reservation service, and portal login,
 * logout and account calls go to other endpoints with an empty SOAP action. handleSoap tries
 * doGetSoap up to three times and always returns a map whose "network_state" entry tells callers
 * whether "Result" holds the service response or why none was obtained. Usage events are reported
 * separately by a fire-and-forget HTTP GET on a background thread.
 */
package com.calnetra;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Every member is static and there is no instance state; the only mutable object shared between
 * calls is the date formatter sdf.
 */
public class GetDataBySoap {

	/**
	 * Base address of the default flight service; WEBSERVICE_URL_APPS is built by appending the
	 * service page to it.
	 */
	public static final String WEB_SERVICE_URL = "http://flightdata.example:8084/";
	private static final String WEBSERVICE_URL_APPS = WEB_SERVICE_URL
			+ "FlightService.asmx";
	/**
	 * Each of the three service groups (flight, order, ticket) has its own endpoint, namespace and
	 * SOAP action prefix, and the three must be passed to handleSoap together for a call to reach
	 * the right operation.
	 */
	private static final String WEBSERVICE_URL_APPS_ORDER = "http://flightdata.example:9094/PayService.asmx";
	private static final String WEBSERVICE_URL_APPS_TICKET = "http://flightdata.example:9092/Reservation.asmx";
	private static final String NAMESPACE = "http://www.soapservice.example/";;
	private static final String NAMESPACE_ORDER = "http://flightdata.example/";;
	private static final String NAMESPACE_TICKET = "http://flightdata.example/";
	private static final String SOAP_ACTION = "http://www.soapservice.example/";
	private static final String SOAP_ACTION_ORDER = "http://flightdata.example/";;
	private static final String SOAP_ACTION_TICKET = "http://flightdata.example/";
	/**
	 * Upper bound on attempts per call in handleSoap, counting the first one.
	 */
	private static final int TRY_COUNT = 3;
	/**
	 * Milliseconds to wait after an UnknownHostException before the next attempt; other failures
	 * are retried without any wait.
	 */
	private static final int TIMEOUT_DELAY = 1000;

	/**
	 * Element names the server binds parameters by, so each must match the remote operation's
	 * parameter name exactly, including case.
	 */
	private static final String PARAM_PHONE_NUM = "phoneNum";
	private static final String PARAM_AIRPORT_ID = "airportID";
	private static final String PARAM_DEVICE_ID = "szDeviceID";
	private static final String PARAM_REGISTER_ID = "szToken";
	private static final String PARAM_DEVICE_TYPE = "nDeviceType";
	private static final String PARAM_DIRECTION = "nDirection";
	private static final String PARAM_PASSWORD = "password";
	/** 航班号 */
	private static final String PARAM_FLIGHT_NO = "szFlightNo";
	/** 航班日期 */
	private static final String PARAM_FLIGHT_DATE = "FlightDate";
	/** 订阅戳进航班号 */
	private static final String PARAM_FLIGHT_SUBSCRIBE = "needSubscribeFromFeeyo";
	/** 是否订阅 */
	private static final String PARAM_IS_SUBSCRIBE = "isSubscribe";
	/** 从 第多少条开始 */
	private static final String PARAM_FROM_NUM = "nFrom";
	/** 搜索 到多少条 */
	private static final String PARAM_TO_NUM = "nTo";
	/** 排序规则 */
	private static final String PARAM_ORDER_BY = "nOrderBy";
	/** 航班号 */
	private static final String PARAM_FLIGHT_NUM = "FlightNum";
	/** 订阅截止时间 */
	private static final String PARAM_SUBSCRIBE_DATE = "dtSubscribeUntil";

	/**
	 * Operation names; doGetSoap uses each one both as the request element name and as the suffix
	 * of the SOAP action, so a typo here changes both.
	 */
	private static final String METHOD_SUBSCRIBE_FLIGHT = "SubscribeFlight_v2";
	private static final String METHOD_GET_SUBSCRIBE_FLIGHT = "GetSubscribeHistory_v2";
	private static final String METHOD_GET_FLIGHT_BY_FLIGHT_NUM = "GetFlightByFlightNum";
	private static final String METHOD_GET_BUS_INFO = "GetAirportBus";
	private static final String METHOD_LOGIN = "Login";
	private static final String METHOD_REGISTER = "Register_v3";
	private static final String METHOD_GET_ABORDCARD_TERMINAL_INFO = "GetAboardCardAndTerminalInfo";
	private static final String METHOD_GET_LUGGAGEINFO_BY_AIRLINE_CODE = "GetLuggageInfoByAirlineCode";
	private static final String METHOD_GET_FAQS = "GetFAQs";
	private static final String METHOD_INSERT_FEEDBACK_V3 = "InsertFeedback_v3";
	private static final String METHOD_GET_FEED_BACK_V3 = "GetFeedback_v3";
	private static final String METHOD_DELETE_FEEDBACK = "DeleteFeedback";
	private static final String METHOD_UPDATE_PASSWORD = "UpdatePassword";
	private static final String METHOD_GET_ALL_AIRPORT = "GetAirportInfo";
	private static final String METHOD_FORGET_PASSWORD = "ForgetPassword";
	private static final String METHOD_GET_WHICH_INFO_UPDATED = "GetWhichInfoUpdated";
	private static final String METHOD_GET_LUGGAGE_INFO = "GetLuggageInfo";
	private static final String METHOD_GET_TAXI_INFO = "GetAirportTaxiInfo";
	private static final String METHOD_GET_HOTLINE_INFO = "GetAirportHotline";
	private static final String METHOD_GET_CITY_POSITION = "GetCityPosition";
	private static final String METHOD_GETAIRPORTPORTALS = "GetAirportPortals";
	private static final String METHOD_GETAIRPORTSSID = "GetAirportSSID ";
	private static final String METHOD_GET_ORDER_BY_USER_PHONE = "GetOrdersByUserPhone";
	private static final String METHOD_DELETE_ORDER = "DeleteOrder";
	private static final String METHOD_GET_FLIGHT_TICKETS = "GetFlight";
	private static final String METHOD_NOTIFY_TICKETS_TO_SERVER = "NotifyTicketCenter";
	private static final String METHOD_GET_TICKET_NOTIFICATION = "GetTicketNotification";
	private static final String METHOD_UPDATE_SUBSCRIBE_MESSAGE = "UpdateSubscribeMessage";
	private static final String METHOD_GET_ALL_BUS_INFO = "GetAirportWhichHasBusInfo";
	private static final String METHOD_GET_AIRLINE_INFO = "GetAirlineInfo";
	private static final String METHOD_GET_AIRPORT_AIRLINE_TERMINAL = "GetAirportAirlineTerminalName";

	/**
	 * Shared day-only formatter used for every date parameter; the time of day is dropped and the
	 * default time zone decides which day is sent.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * 
	 * @param action
	 *            点击客户端事件标识
	 * @param phoneId
	 */
	public static void traceAppAction(final String action, final String phoneId) {
		// The network call blocks, so it runs on a new thread and traceAppAction returns at once;
		// nothing reports success or failure back to the caller.
		new Thread(new Runnable() {
			@Override
			public void run() {
				trace(action, phoneId);
			}
		}).start();
	}

	/**
	 * 
	 * @param action
	 *            点击客户端事件标识
	 * @param phoneId
	 *            终端标识
	 */
	private static void trace(String action, String phoneId) {
		// A new client is created for each trace and is not reused.
		HttpClient client = new DefaultHttpClient();
		try {
			String vender = VenderConfig.getVender();
			// Parameters are concatenated into the query string as given, and the source value is
			// whatever VenderConfig.getVender() returns.
			HttpGet httpGet = new HttpGet(
					"http://stats.flightdata.example:8080/wifiportal/clienttrace?name="
							+ "TravelPal" + "&os=Android" + "&action=" + action
							+ "&phoneid=" + phoneId + "&source=" + vender);
			// Failures of the request are only printed by the catch blocks below and never reach
			// the caller.
			HttpResponse httpResponse = client.execute(httpGet);
			httpResponse.getStatusLine().getStatusCode();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取版本信息
	 * 
	 * @param versionCode
	 *            当前版本号
	 * @return
	 */
	public static Map<String, Object> getUpgradeInfo(int versionCode) {
		// The app type is sent as the string "2"; only this value goes to the server.
		String appType = "2";
		LinkedHashMap<String, Object> properties = new LinkedHashMap<String, Object>();
		properties.put("appType", appType);

		// Goes to the default flight service with the default namespace and SOAP action prefix.
		return handleSoap("GetVersion", properties);
	}

	/**
	 * Takes no parameters, so a null map is passed and doGetSoap adds no child elements.
	 */
	public static Map<String, Object> getAirportAirlineTerminal() {
		return handleSoap(METHOD_GET_AIRPORT_AIRLINE_TERMINAL, null);
	}

	/**
	 * 通过航班号和起飞日期查询航班信息
	 * 
	 * @param flight_no
	 * @param flightDate
	 * @return
	 */
	public static Map<String, Object> GetFlightByFlightNum(String flight_no,
			Date flightDate) {

		LinkedHashMap<String, Object> properties = new LinkedHashMap<String, Object>();
		properties.put(PARAM_FLIGHT_NUM, flight_no);
		// The date is sent as a day-only string from sdf, not as a SOAP date type.
		properties.put(PARAM_FLIGHT_DATE, sdf.format(flightDate));
		// Always sent as false from this method, and serialized by ksoap2 as a boolean value.
		properties.put(PARAM_FLIGHT_SUBSCRIBE, false);

		return handleSoap(METHOD_GET_FLIGHT_BY_FLIGHT_NUM, properties);
	}

	/**
	 * 通过航班号和起飞日期查询航班信息
	 * 
	 * @param flight_no
	 * @param flightDate
	 * @return
	 */
	public static Map<String, Object> GetFlightByNum(String flight_no,
			Date flightDate) {

		LinkedHashMap<String, Object> properties = new LinkedHashMap<String, Object>();
		// Uses the element name "Num" instead of the "FlightNum" name that GetFlightByFlightNum
		// sends.
		properties.put("Num", flight_no);
		properties.put(PARAM_FLIGHT_DATE, sdf.format(flightDate));

		return handleSoap("GetFlightByNum", properties);
	}

	/**
	 * 通过起飞和到达机场找航班
	 * 
	 * @param depAirportCode
	 * @param desAirportCode
	 * @param date
	 * @param fromIndex
	 * @param toIndex
	 * @param orderBy
	 *            0表示计划起飞时间从早到晚；1表示计划降落时间从早到晚；2表示计划起飞时间从晚到早；3表示计划降落时间从晚到早
	 * @return
	 */
	public static Map<String, Object> GetFlightByDepAirport(
			String depAirportCode, String desAirportCode, Date date,
			int fromIndex, int toIndex, int orderBy) {
		// fromIndex, toIndex and orderBy are sent as integers without any range check; the server
		// applies the paging and sort order.
		LinkedHashMap<String, Object> properties = new LinkedHashMap<String, Object>();
		properties.put("szDepartmentAirportThreeCodeID", depAirportCode);
		properties.put("szDestinationAirportThreeCodeID", desAirportCode);
		properties.put(PARAM_FLIGHT_DATE, sdf.format(date));
		properties.put(PARAM_FROM_NUM, fromIndex);
		properties.put(PARAM_TO_NUM, toIndex);
		properties.put(PARAM_ORDER_BY, orderBy);

		return handleSoap("GetFlightByDepAirport", properties);
	}

	/**
	 * 查询所有用订阅的航班
	 */
	public static Map<String, Object> GetNotificationByUserPhone(
			String phoneNum, String deviceId, String notifyTime) {

		// Keys are written as literals here, so they do not follow changes to the shared PARAM_
		// constants.
		LinkedHashMap<String, Object> properties = new LinkedHashMap<String, Object>();
		properties.put("userPhone", phoneNum);
		properties.put("deviceID", deviceId);
		properties.put("notifyTime", notifyTime);

		// Calls the _v2 operation of the default flight service.
		return handleSoap("GetNotificationByUserPhone_v2", properties);
	}

	/**
	 * 获取航班动态消息提示的接口,查询API
	 */
	public static Map<String, Object> GetFlightDynamicNotification(
			String flightNo, String depCode, String desCode, String time) {
		// The caller passes the time already formatted as a string; no formatting happens here.
		LinkedHashMap<String, Object> properties = new LinkedHashMap<String, Object>();
		properties.put("flightNo", flightNo);
		properties.put("depCode", depCode);
		properties.put("desCode", desCode);
		properties.put("notifyTime", time);

		return handleSoap("GetNotification_v2", properties);
	}

	/**
	 * 订阅航班接口
	 * 
	 * @param flightNo
	 * @param depCode
	 * @param desCode
	 * @param deviceId
	 * @param subscribeDate
	 * @param subscribe
	 * @param phoneNum
	 * @return
	 */
	public static Map<String, Object> SubscribeFlight(String flightNo,
			String depCode, String desCode, String deviceId,
			Date subscribeDate, boolean subscribe, String phoneNum) {
		// The same phoneNum value is sent twice, under "szUserPhone" and "szPhoneNumber".
		LinkedHashMap<String, Object> properties = new LinkedHashMap<String, Object>();
		properties.put("szUserPhone", phoneNum);
		properties.put("szFlightNo", flightNo);
		properties.put("szDepCode", depCode);
		properties.put("szDesCode", desCode);
		properties.put(PARAM_DEVICE_ID, deviceId);
		// Token, device type and the two trailing flags are fixed here and do not depend on the
		// caller's arguments.
		properties.put(PARAM_REGISTER_ID, "000000000000000");
		properties.put(PARAM_DEVICE_TYPE, "1");
		// Only the day of subscribeDate reaches the server, because sdf drops the time.
		properties.put(PARAM_SUBSCRIBE_DATE, sdf.format(subscribeDate));
		// The same operation both subscribes and unsubscribes; this boolean chooses which.
		properties.put(PARAM_IS_SUBSCRIBE, subscribe);
		properties.put("szPhoneNumber", phoneNum);
		properties.put("bSendMessage", false);
		properties.put("bNewToken", false);

		return handleSoap("SubscribeFlight_v2", properties);
	}

	/**
	 * 获取订阅查询接口
	 * 
	 * @param phoneNum
	 * @param deviceId
	 * @return
	 */
	public static Map<String, Object> GetSubscribeFlight(String phoneNum,
			String deviceId) {
		// Sends the same two parameters as SynchUserSubscribeFlight but calls the history
		// operation instead.
		LinkedHashMap<String, Object> properties = new LinkedHashMap<String, Object>();
		properties.put("userPhone", phoneNum);
		properties.put("deviceID", deviceId);

		return handleSoap(METHOD_GET_SUBSCRIBE_FLIGHT, properties);
	}

	/**
	 * 同步用户订阅航班接口
	 * 
	 * @param phoneNum
	 * @param deviceId
	 * @return
	 */
	public static Map<String, Object> SynchUserSubscribeFlight(String phoneNum,
			String deviceId) {
		LinkedHashMap<String, Object> properties = new LinkedHashMap<String, Object>();
		properties.put("userPhone", phoneNum);
		properties.put("deviceID", deviceId);

		return handleSoap("SynchUser_v2", properties);

	}

	/**
	 * 取消订阅航班
	 * 
	 * @param subId
	 * @return
	 */
	public static Map<String, Object> CancelSubFlight(String subId) {
		// The subscription id goes in an element named "input".
		LinkedHashMap<String, Object> properties = new LinkedHashMap<String, Object>();
		properties.put("input", subId);
		return handleSoap("CancelSubFlight", properties);
	}

	public static Map<String, Object> GetAllBusInfo() {
		LinkedHashMap<String, Object> properties = new LinkedHashMap<String, Object>();
		// Both paging bounds are fixed at 0.
		properties.put("nFrom", 0);
		properties.put("nTo", 0);
		return handleSoap(METHOD_GET_ALL_BUS_INFO, properties);
	}

	/**
	 * 获取热线内容
	 */
	public static Map<String, Object> GetAirportHotlineContent(
			String airportCode) {
		LinkedHashMap<String, Object> properties = new LinkedHashMap<String, Object>();
		properties.put("airportCode", airportCode);

		return handleSoap("GetAirportHotlineContent", properties);
	}

	/**
	 * 获取机场巴士运输线路信息
	 * 
	 * @param airportCode
	 *            机场三字码
	 * @param direction
	 *            false为从机场出发，true为到达机场
	 * @return
	 */
	public static Map<String, Object> GetBusInfo(String airportCode,
			boolean direction) {
		LinkedHashMap<String, Object> properties = new LinkedHashMap<String, Object>();
		properties.put(PARAM_AIRPORT_ID, airportCode);
		// The boolean is sent under the nDirection element name as ksoap2 serializes it, with no
		// conversion to a number.
		properties.put(PARAM_DIRECTION, direction);

		return handleSoap(METHOD_GET_BUS_INFO, properties);
	}

	/**
	 * 根据用户电话号码以及用户输入的密码登录账号
	 * 
	 * @param phoneNum
	 * @param password
	 * @return
	 */
	public static Map<String, Object> Login(String phoneNum, String password) {
		LinkedHashMap<String, Object> properties = new LinkedHashMap<String, Object>();
		// Phone number and password are sent as plain SOAP elements to the default endpoint.
		properties.put(PARAM_PHONE_NUM, phoneNum);
		properties.put(PARAM_PASSWORD, password);

		return handleSoap(METHOD_LOGIN, properties);
	}

	/**
	 * 用户注册
	 * 
	 * @param phonenum
	 * @param password
	 * @param version
	 * @return
	 */
	public static Map<String, Object> Register(String phonenum,
			String password, int version) {
		// Only the phone number, app type and version code are added to the request.
		String appType = "2";
		LinkedHashMap<String, Object> properties = new LinkedHashMap<String, Object>();
		properties.put(PARAM_PHONE_NUM, phonenum);
		properties.put("appType", appType);
		properties.put("versionCode", version);

		return handleSoap(METHOD_REGISTER, properties);
	}

	/**
	 * 用户引导相关
	 * 
	 * @return
	 */
	public static Map<String, Object> GetHelps() {
		LinkedHashMap<String, Object> properties = new LinkedHashMap<String, Object>();
		// Sent as the integer 1 under the lower-case key "apptype", while other methods use the
		// string "2" under "appType".
		properties.put("apptype", 1);

		return handleSoap("GetHelps", properties);
	}

	/**
	 * No parameters; the FAQ operation is called with an empty request body.
	 */
	public static Map<String, Object> GetFAQsMethod() {
		return handleSoap(METHOD_GET_FAQS, null);
	}

	public static Map<String, Object> InsertFeedBack_V2(String phonenum,
			String deviceID, String question, int appType, int versionCode) {
		// Insertion order sets element order in the SOAP body, because doGetSoap walks this
		// LinkedHashMap in order.
		LinkedHashMap<String, Object> properties = new LinkedHashMap<String, Object>();
		properties.put("userPhone", phonenum);
		properties.put("deviceID", deviceID);
		properties.put("Question", question);
		properties.put("appType", appType);
		properties.put("versionCode", versionCode);

		return handleSoap(METHOD_INSERT_FEEDBACK_V3, properties);
	}

	public static Map<String, Object> Get_FeedBack_V2_Messages(String phonenum,
			String deviceID, int appType, int versionCode) {
		// Only phone, device and app type are added to the request.
		LinkedHashMap<String, Object> properties = new LinkedHashMap<String, Object>();
		properties.put("userPhone", phonenum);
		properties.put("deviceID", deviceID);
		properties.put("appType", appType);

		return handleSoap(METHOD_GET_FEED_BACK_V3, properties);
	}

	public static Map<String, Object> Delete_FeedBack_Message(String id) {
		LinkedHashMap<String, Object> properties = new LinkedHashMap<String, Object>();
		// The feedback id is sent under "strID".
		properties.put("strID", id);

		return handleSoap(METHOD_DELETE_FEEDBACK, properties);
	}

	/**
	 * Login
	 * 
	 * @param username
	 * @param password
	 * @param ipAddress
	 * @param authKey
	 * @param URL
	 * @return
	 */
	public static Map<String, Object> GetLoginResponse(String username,
			String password, String ipAddress, String authKey, String URL) {

		// These four keys go to the credit portal service, not to the flight service.
		LinkedHashMap<String, Object> properties = new LinkedHashMap<String, Object>();
		properties.put("username", username);
		properties.put("password", password);
		properties.put("ipAddress", ipAddress);
		properties.put("authKey", authKey);

		// A null SOAP action makes doGetSoap send an empty action, and the endpoint is the
		// caller's URL.
		return handleSoap("login", properties,
				"http://services.credit.portal.example/",
				null, URL);
	}

	/**
	 * Login out
	 * 
	 * @param ipAddress
	 * @param authKey
	 * @param type
	 * @param URL
	 * @return
	 */
	public static Map<String, Object> GetLoginOutResponse(String ipAddress,
			String authKey, int type, String URL) {

		LinkedHashMap<String, Object> properties = new LinkedHashMap<String, Object>();
		properties.put("ipAddress", ipAddress);
		properties.put("authKey", authKey);
		properties.put("type", type);

		return handleSoap("logout", properties,
				"http://services.credit.portal.example/",
				null,
				URL);
	}

	/**
	 * Acquire WIFI account
	 */
	public static Map<String, Object> acquireWifiAccount(String username,
			String authKey) {
		// The username argument is sent under the element name "phone".
		LinkedHashMap<String, Object> properties = new LinkedHashMap<String, Object>();
		properties.put("phone", username);
		properties.put("authKey", authKey);

		// Endpoint and namespace are fixed here instead of coming from the caller as in the login
		// and logout calls.
		return handleSoap(
				"getAccountInformation ",
				properties,
				"http://services.credit.portal.example/",
				null,
				"http://203.0.113.10:8080/airport/services/AccountAcquire");
	}

	/**
	 * 通过Arline code 获取LuggageInfo 数据
	 * 
	 * @param airlineCode
	 * @return
	 */
	public static Map<String, Object> GetLuggageInfoByAirlineCode(
			String airlineCode) {
		LinkedHashMap<String, Object> properties = new LinkedHashMap<String, Object>();
		properties.put("airlineCode", airlineCode);

		return handleSoap(METHOD_GET_LUGGAGEINFO_BY_AIRLINE_CODE, properties);
	}

	/**
	 * 获取登机牌和航站楼
	 * 
	 * @param flightNo
	 * @param airportCode
	 * @param isDepartureAirport
	 * @return
	 */
	public static Map<String, Object> GetAboardCardAndTerminalInfo(
			String flightNo, String airportCode, boolean isDepartureAirport) {
		LinkedHashMap<String, Object> properties = new LinkedHashMap<String, Object>();
		properties.put("flightNo", flightNo);
		properties.put("airportCode", airportCode);
		// The boolean goes out under "codeType", so the server receives true or false, not a code
		// string.
		properties.put("codeType", isDepartureAirport);

		return handleSoap(METHOD_GET_ABORDCARD_TERMINAL_INFO, properties);
	}

	/**
	 * 更改密码
	 * 
	 * @param phoneNum
	 * @param lastPassword
	 * @param password
	 * @return
	 */
	public static Map<String, Object> UpdatePassword(String phoneNum,
			String lastPassword, String password) {
		// Old and new passwords are sent together in one call; any check of the old password
		// happens on the server.
		LinkedHashMap<String, Object> properties = new LinkedHashMap<String, Object>();
		properties.put("phoneNum", phoneNum);
		properties.put("oldPassword", lastPassword);
		properties.put("newPassword", password);

		return handleSoap(METHOD_UPDATE_PASSWORD, properties);

	}

	/**
	 * 获取全国机场信息
	 * 
	 * @param bDomestic
	 * @return
	 */
	public static Map<String, Object> GetALLAirPortInfo(String bDomestic) {
		// Takes a String rather than a boolean and sends it unchanged.
		LinkedHashMap<String, Object> properties = new LinkedHashMap<String, Object>();
		properties.put("bDomestic", bDomestic);

		return handleSoap(METHOD_GET_ALL_AIRPORT, properties);
	}

	/**
	 * 忘记密码
	 * 
	 * @param phoneNum
	 * @return
	 */
	public static Map<String, Object> ForgetPassword(String phoneNum) {
		// Sent under "phoneNo", unlike Login, which uses "phoneNum".
		LinkedHashMap<String, Object> properties = new LinkedHashMap<String, Object>();
		properties.put("phoneNo", phoneNum);

		return handleSoap(METHOD_FORGET_PASSWORD, properties);
	}

	/**
	 * 之前某些数据是否有修改
	 * 
	 * @return
	 */
	public static Map<String, Object> GetWhichInfoUpdated() {
		// Parameterless call to the default endpoint; the caller reads what changed from "Result".
		return handleSoap(METHOD_GET_WHICH_INFO_UPDATED, null);
	}

	/**
	 * 获取行李信息
	 * 
	 * @return
	 */
	public static Map<String, Object> GetLuggageInfo() {
		return handleSoap(METHOD_GET_LUGGAGE_INFO, null);
	}

	/**
	 * 获取WIFI信息
	 * 
	 * @return
	 */
	public static Map<String, Object> GetWifiCoverArea() {
		// Operation name is written inline here instead of in a METHOD_ constant.
		return handleSoap("GetWifiArea", null);
	}

	/**
	 * 获取出租车信息
	 * 
	 * @return
	 */
	public static Map<String, Object> GetTaxiInfo() {
		return handleSoap(METHOD_GET_TAXI_INFO, null);
	}

	/**
	 * 获取热线信息
	 * 
	 * @return
	 */
	public static Map<String, Object> GetHotlineInfo() {
		return handleSoap(METHOD_GET_HOTLINE_INFO, null);
	}

	/**
	 * 获取城市位置信息
	 * 
	 * @return
	 */
	public static Map<String, Object> GetCityPositionInfo() {
		return handleSoap(METHOD_GET_CITY_POSITION, null);
	}

	/**
	 * 获取城市天气代码信息
	 * 
	 * @return
	 */
	public static Map<String, Object> GetCityWeatherCodeList() {
		// Calls the "GetCityInfo" operation with no parameters.
		return handleSoap("GetCityInfo", null);
	}

	/**
	 * 获取NOC地址
	 * 
	 * @return
	 */
	public static Map<String, Object> getAirportPortals() {
		// Default flight service, with no parameters.
		return handleSoap(METHOD_GETAIRPORTPORTALS, null);
	}

	/**
	 * 获取机场SSID
	 * 
	 * @return
	 */
	public static Map<String, Object> getAirportSSID() {
		// Passes the default namespace, action and URL explicitly, which gives the same request as
		// the two-argument handleSoap.
		return handleSoap(METHOD_GETAIRPORTSSID, null, NAMESPACE,
				SOAP_ACTION, WEBSERVICE_URL_APPS);
	}

	/**
	 * 新建订单
	 */
	public static Map<String, Object> CreateOrder(String order) {
		LinkedHashMap<String, Object> properties = new LinkedHashMap<String, Object>();
		properties.put("json", order);
		// Order and passenger operations all use the pay service triple of namespace, action
		// prefix and URL.
		return handleSoap("CreateOrder", properties, NAMESPACE_ORDER,
				SOAP_ACTION_ORDER, WEBSERVICE_URL_APPS_ORDER);
	}

	/**
	 * 删除旅客信息
	 * 
	 * @param id
	 * @return
	 */
	public static Map<String, Object> DeletePassenger(String id) {
		// The record id is sent as a string under "id".
		LinkedHashMap<String, Object> properties = new LinkedHashMap<String, Object>();
		properties.put("id", id);
		return handleSoap("DeletePassenger", properties, NAMESPACE_ORDER,
				SOAP_ACTION_ORDER, WEBSERVICE_URL_APPS_ORDER);
	}

	/**
	 * 更新，或添加旅客信息
	 * 
	 * @param passenger
	 * @return
	 */
	public static Map<String, Object> UpdatePassenger(String passenger) {
		// The caller supplies the passenger as a JSON string; it is sent under "json" without
		// parsing.
		LinkedHashMap<String, Object> properties = new LinkedHashMap<String, Object>();
		properties.put("json", passenger);
		return handleSoap("UpdatePassenger", properties, NAMESPACE_ORDER,
				SOAP_ACTION_ORDER, WEBSERVICE_URL_APPS_ORDER);
	}

	/**
	 * 获取乘机人信息
	 * 
	 * @param phoneno
	 * @return
	 */
	public static Map<String, Object> GetPassengerByUserPhone(String phoneno) {
		// Passenger lookup sends only the phone number to the pay service.
		LinkedHashMap<String, Object> properties = new LinkedHashMap<String, Object>();
		properties.put("phoneNo", phoneno);

		return handleSoap("GetPassengerByUserPhone", properties, NAMESPACE_ORDER,
				SOAP_ACTION_ORDER, WEBSERVICE_URL_APPS_ORDER);
	}

	/**
	 * 获取快递地址
	 * 
	 * @param phoneNO
	 * @return
	 */
	public static Map<String, Object> GetPostAddressByUserPhone(String phoneNO) {
		LinkedHashMap<String, Object> properties = new LinkedHashMap<String, Object>();
		properties.put("phoneNo", phoneNO);

		return handleSoap("GetPostAddressByUserPhone", properties, NAMESPACE_ORDER,
				SOAP_ACTION_ORDER, WEBSERVICE_URL_APPS_ORDER);
	}

	/**
	 * 删除快递地址
	 */
	public static Map<String, Object> DeletePostAddressByID(String ID) {
		// Uses the same "id" key as DeletePassenger but calls a different operation.
		LinkedHashMap<String, Object> properties = new LinkedHashMap<String, Object>();
		properties.put("id", ID);

		return handleSoap("DeletePostAddressr", properties, NAMESPACE_ORDER,
				SOAP_ACTION_ORDER, WEBSERVICE_URL_APPS_ORDER);
	}

	/**
	 * 更新快递信息
	 * 
	 * @param address
	 * @return
	 */
	public static Map<String, Object> UpdatePostAddress(String address) {
		// The address goes as a JSON string under "json", as in UpdatePassenger and CreateOrder.
		LinkedHashMap<String, Object> properties = new LinkedHashMap<String, Object>();
		properties.put("json", address);

		return handleSoap("UpdatePostAddress", properties, NAMESPACE_ORDER,
				SOAP_ACTION_ORDER, WEBSERVICE_URL_APPS_ORDER);
	}

	/**
	 * 获取保险信息
	 * 
	 * @return
	 */
	public static Map<String, Object> GetInsurance() {
		// An empty map, not null, is passed; doGetSoap adds no elements in either case.
		LinkedHashMap<String, Object> properties = new LinkedHashMap<String, Object>();
		return handleSoap("GetInsurance", properties, NAMESPACE_ORDER, SOAP_ACTION_ORDER,
				WEBSERVICE_URL_APPS_ORDER);
	}

	/**
	 * 获取订单短信
	 * 
	 * @param orderno
	 * @return
	 */
	public static Map<String, Object> CreateOrderMesageByOrderNo(String orderno) {
		// Sends one order number to the pay service.
		LinkedHashMap<String, Object> properties = new LinkedHashMap<String, Object>();
		properties.put("orderNo", orderno);
		return handleSoap("CreateOrderMesageByOrderNo", properties, NAMESPACE_ORDER,
				SOAP_ACTION_ORDER, WEBSERVICE_URL_APPS_ORDER);
	}

	/**
	 * 获取当前用户的订单
	 * 
	 * @param timespan
	 * @param val
	 * @param Phone
	 * @return
	 */
	public static Map<String, Object> GetOrderByUserPhone(String timespan, String val, String Phone) {
		// Only the phone number is put into the request.
		LinkedHashMap<String, Object> properties = new LinkedHashMap<String, Object>();
		properties.put("phoneNo", Phone);
		return handleSoap(METHOD_GET_ORDER_BY_USER_PHONE, properties, NAMESPACE_ORDER,
				SOAP_ACTION_ORDER, WEBSERVICE_URL_APPS_ORDER);
	}

	/**
	 * 删除用户订单
	 * 
	 * @param timespan
	 * @param val
	 * @param orderlist
	 * @return
	 */
	public static Map<String, Object> DeleteOrder(String timespan,
			String val, String orderlist) {
		// The caller passes the order numbers already joined into one string under "orderNos".
		LinkedHashMap<String, Object> properties = new LinkedHashMap<String, Object>();
		properties.put("orderNos", orderlist);
		return handleSoap(METHOD_DELETE_ORDER, properties, NAMESPACE_ORDER,
				SOAP_ACTION_ORDER, WEBSERVICE_URL_APPS_ORDER);
	}

	/**
	 * 获取机票信息
	 * 
	 * @param depCode
	 * @param desCode
	 * @param carrier
	 * @param flightDate
	 * @return
	 */
	public static Map<String, Object> QueryFlightTickets(String depCode,
			String desCode, String carrier, Date flightDate) {
		LinkedHashMap<String, Object> properties = new LinkedHashMap<String, Object>();
		String timeForm = null;
		// Compares the two days as formatted strings, so any time on the same calendar day counts
		// as today.
		if (sdf.format(new Date()).equals(sdf.format(flightDate))) {
			SimpleDateFormat date_formatter = new SimpleDateFormat("HHmm");
			// Example: a query for today made at 14:05 sends timeFrom "1405"; a query for any
			// other day sends null.
			timeForm = date_formatter.format(new Date());
		}
		// timeFrom is inserted even when it is null.
		properties.put("timeFrom", timeForm);
		properties.put("depCode", depCode);
		properties.put("desCode", desCode);
		properties.put("carrier", carrier);
		properties.put("flightDate", sdf.format(flightDate));
		// The "vali" element is always sent with a null value from this method.
		properties.put("vali", null);

		// Ticket queries go to the reservation service with its own namespace and action prefix.
		return handleSoap(METHOD_GET_FLIGHT_TICKETS, properties, NAMESPACE_TICKET,
				SOAP_ACTION_TICKET, WEBSERVICE_URL_APPS_TICKET);
	}

	/**
	 * 通知机票信息到服务器
	 * 
	 * @param flightInfo
	 * @param phoneNO
	 * @param deviceID
	 * @param token
	 * @param deviceType
	 * @param vali
	 * @return
	 */
	public static Map<String, Object> NotifyTicketsInfoToServer(
			String flightInfo, String phoneNO, String deviceID, String token,
			String deviceType, String vali) {
		// All six values are strings and go to the reservation service; vali is sent under the key
		// "valid".
		LinkedHashMap<String, Object> properties = new LinkedHashMap<String, Object>();
		properties.put("flightInfo", flightInfo);
		properties.put("phoneNo", phoneNO);
		properties.put("deviceID", deviceID);
		properties.put("token", token);
		properties.put("deviceType", deviceType);
		properties.put("valid", vali);
		return handleSoap(METHOD_NOTIFY_TICKETS_TO_SERVER, properties, NAMESPACE_TICKET,
				SOAP_ACTION_TICKET, WEBSERVICE_URL_APPS_TICKET);
	}

	/**
	 * 获取航班通知
	 * 
	 * @param transActionID
	 * @param phoneNO
	 * @return
	 */
	public static Map<String, Object> getTicketNotification(
			String transActionID, String phoneNO) {
		LinkedHashMap<String, Object> properties = new LinkedHashMap<String, Object>();
		properties.put("transactionID", transActionID);
		properties.put("phoneNo", phoneNO);
		// Two-argument handleSoap, so this goes to the default flight service, not the reservation
		// service.
		return handleSoap(METHOD_GET_TICKET_NOTIFICATION, properties);
	}

	/**
	 * 更新订阅消息
	 * 
	 * @param phoneNO
	 * @param flightNo
	 * @param depCode
	 * @param desCode
	 * @param deviceID
	 * @param flightDate
	 * @param userPhone
	 * @return
	 */
	public static Map<String, Object> UpdateSubscribeMessage(String phoneNO,
			String flightNo, String depCode, String desCode, String deviceID,
			Date flightDate, String userPhone) {
		LinkedHashMap<String, Object> properties = new LinkedHashMap<String, Object>();
		properties.put("Phone", phoneNO);
		properties.put("szFlightNo", flightNo);
		properties.put("szDepCode", depCode);
		properties.put("szDesCode", desCode);
		properties.put("szDeviceID", deviceID);
		// Only the day of flightDate is sent; phoneNO goes under "Phone" and userPhone under
		// "userPhone".
		properties.put(PARAM_FLIGHT_DATE, sdf.format(flightDate));
		properties.put("userPhone", userPhone);
		return handleSoap(METHOD_UPDATE_SUBSCRIBE_MESSAGE, properties);
	}

	/**
	 * 获取Airline信息
	 * 
	 * @return
	 */
	public static Map<String, Object> GetAirlineInfo() {
		// Default flight service, with no parameters.
		return handleSoap(METHOD_GET_AIRLINE_INFO, null);
	}

	/**
	 * 通过SOAP发请求，收数据
	 * 
	 * 
	 * @param methodName
	 * @param properties
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> handleSoap(String methodName,
			LinkedHashMap<String, Object> properties) {
		// Shorthand for calls to the default flight service: fills in its namespace, action prefix
		// and URL.
		return handleSoap(methodName, properties, NAMESPACE,
				SOAP_ACTION, WEBSERVICE_URL_APPS);
	}

	private static Map<String, Object> handleSoap(String methodName,
			LinkedHashMap<String, Object> properties, String namespace,
			String soapAction, String webserviceURL) {
		// Every return path puts a "network_state" entry in the map, so callers can always check
		// it before reading "Result".
		Map<String, Object> map;
		boolean getDataSuccess = false;
		int i = 0;
		for (; i < TRY_COUNT; i++) {
			// getDataSuccess stays false throughout, so this check always passes; the loop ends
			// only through a return or after TRY_COUNT passes.
			if (!getDataSuccess) {
				try {
					map = doGetSoap(methodName, properties, namespace, soapAction,
							webserviceURL);
					// Marks success on the map that doGetSoap created, next to its "Result" entry.
					map.put("network_state", "network_ok");
				} catch (IOException e) {
					e.printStackTrace();
					// A failed name lookup waits TIMEOUT_DELAY before retrying; on the third
					// attempt it still waits, then returns "network_unknown".
					if (e instanceof UnknownHostException) {
						try {
							Thread.sleep(TIMEOUT_DELAY);
						} catch (InterruptedException e1) {
						}
						if (i == TRY_COUNT - 1) {
							map = new HashMap<String, Object>();
							map.put("network_state", "network_unknown");
							return map;
						}
					} else if (e instanceof SocketTimeoutException
							&& i == TRY_COUNT - 1) {
						// A timeout is retried at once and reported only if it happens on the last
						// attempt. Example: three timeouts in a row return "network_timeout" after
						// the third.
						map = new HashMap<String, Object>();
						map.put("network_state", "network_timeout");
						return map;
					}
					// Any other IOException, or an earlier timeout or unknown host, moves on to
					// the next attempt.
					continue;
				} catch (XmlPullParserException e) {
					// A response that cannot be parsed is not retried; the call stops at once with
					// "network_xml_parser_error".
					map = new HashMap<String, Object>();
					map.put("network_state", "network_xml_parser_error");
					return map;
				}
				// Reached only after a successful doGetSoap, so the first success ends the loop.
				return map;
			}
		}
		// Reached when the last attempt failed with an IOException that is neither an unknown host
		// nor a timeout. Example: timeout, then unknown host, then a refused connection gives
		// "network_unreachable".
		map = new HashMap<String, Object>();
		map.put("network_state", "network_unreachable");
		return map;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> doGetSoap(String methodName,
			LinkedHashMap<String, Object> properties, String namespace,
			String soapAction, String webserviceURL)
			throws IOException, XmlPullParserException {
		// A fresh mutable map for each attempt; handleSoap adds "network_state" to it afterwards.
		Map<String, Object> map = new HashMap<String, Object>();

		// The operation name becomes the body element, qualified by the service namespace.
		SoapObject request = new SoapObject(namespace, methodName);
		if (properties != null) {
			// Parameters are added in the map's insertion order; a null map sends the operation
			// with no child elements.
			Iterator<String> it = properties.keySet().iterator();
			while (it.hasNext()) {
				String id = it.next();
				request.addProperty(id, properties.get(id));
			}
		}
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		// Asks ksoap2 to format the request in the style used by .NET web services, which the
		// .asmx endpoints here serve.
		envelope.dotNet = true;
		envelope.bodyOut = request;
		// A new transport is built for each attempt, aimed at the chosen endpoint.
		HttpTransportSE androidHttpTransport = new HttpTransportSE(webserviceURL);
		if (soapAction == null) {
			androidHttpTransport.call("", envelope);
		} else {
			// The SOAP action is the prefix followed by the operation name, for example the
			// default prefix followed by "Login".
			androidHttpTransport.call(soapAction + methodName, envelope);
		}
		// ksoap2 raises a SOAP fault here as an IOException subtype, so a server fault takes the
		// IOException path in handleSoap.
		Object result = envelope.getResponse();
		// Both branches store the key, so "Result" is always present on success, even when its
		// value is null.
		if (result != null) {
			map.put("Result", result);
		} else {
			map.put("Result", null);
		}
		return map;
	}
}
