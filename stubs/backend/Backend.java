package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stands in for the app's servers (SOAP services, usage trace, download host) on this machine.
 * It listens on 127.0.0.1 at the JVM's http proxy port (pom.xml: backend.port, 8080), so requests
 * come in absolute form and are told apart by host, port and path. Reference data is read from
 * stubs/backend/data/ (relative to the project root); state is kept in memory.
 */
public class Backend {

	private static final String DATA = "stubs/backend/data/";
	private static final String DOWNLOAD = "flightdata.example:8080/download/";
	private static final String XSD_STRING = " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
			+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xsi:type=\"xsd:string\"";

	private static HttpServer server;
	/** host:port/path → handler; a key ending in "/" serves that folder. */
	private static final Map<String, HttpHandler> routes = new HashMap<String, HttpHandler>();
	/** SOAP methods of FlightService.asmx, PayService.asmx and Reservation.asmx by their trimmed name. */
	private static final Map<String, Method> flightService = new HashMap<String, Method>();
	private static final Map<String, Method> payService = new HashMap<String, Method>();
	private static final Map<String, Method> reservation = new HashMap<String, Method>();
	/** Query strings of the usage traces received. */
	public static final List<String> traces = new Vector<String>();

	interface Method {
		/** Returns the content of the method's Result element. */
		String answer(Map<String, String> params) throws Exception;
	}

	public static void main(String[] args) throws IOException {
		start();
	}

	/** Starts the stand-in once; later calls do nothing. */
	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		flightService.put("GetWhichInfoUpdated", p -> whichInfoUpdated());
		flightService.put("GetVersion", p -> version(p.get("appType")));
		// flight status
		flightService.put("GetFlightByFlightNum", p -> flightList(p.get("FlightDate"), "No", p.get("FlightNum"), null));
		flightService.put("GetFlightByNum", p -> flightList(p.get("FlightDate"), "Num", p.get("Num"), null));
		flightService.put("GetFlightByDepAirport", p -> flightList(p.get("FlightDate"), "Depcode",
				p.get("szDepartmentAirportThreeCodeID"), p.get("szDestinationAirportThreeCodeID")));
		flightService.put("SubscribeFlight_v2", Backend::subscribeFlight);
		flightService.put("GetSubscribeHistory_v2", p -> subscribeHistory(p.get("userPhone"), p.get("deviceID")));
		flightService.put("SynchUser_v2", p -> synchUser(p.get("userPhone"), p.get("deviceID")));
		flightService.put("CancelSubFlight", p -> cancelSubFlight(p.get("input")));
		flightService.put("GetNotification_v2", p -> notifications(null, null, null,
				p.get("flightNo") + " " + p.get("depCode") + " " + p.get("desCode") + " " + p.get("notifyTime")));
		flightService.put("GetNotificationByUserPhone_v2", p -> notifications(p.get("notifyTime"),
				p.get("userPhone"), p.get("deviceID"), null));
		flightService.put("UpdateSubscribeMessage", Backend::updateSubscribeMessage);
		flightService.put("GetLuggageInfoByAirlineCode", p -> luggageInfo(p.get("airlineCode")));
		flightService.put("GetAboardCardAndTerminalInfo", p -> aboardCard(p.get("flightNo"), p.get("airportCode")));

		// airport guide
		flightService.put("GetAirportAirlineTerminalName", p -> airlineTerminals());
		flightService.put("GetLuggageInfo", p -> luggageInfo(null));
		flightService.put("GetAirportTaxiInfo", p -> airportGroups("TaxiBrief", false));
		flightService.put("GetAirportHotline", p -> airportGroups("HotlineBrief", false));
		flightService.put("GetAirportInfo", p -> airportGroups(null, true));
		flightService.put("GetAirportHotlineContent", p -> airport(p.get("airportCode")).get("Hotlines"));
		flightService.put("GetCityInfo", p -> cities(true));
		flightService.put("GetCityPosition", p -> cities(false));
		flightService.put("GetAirlineInfo", p -> airlines());
		flightService.put("GetAirportBus", p -> airportBus(p.get("airportID"), p.get("nDirection")));
		routes.put("flightdata.example:8084/weather/", Backend::weather);
		routes.put("airport-guide.example:8084/taxi/", Backend::guidePage);
		routes.put("app-host.example:8084/taxi/", Backend::guidePage);
		routes.put("app-host.example:8084/luggage/", Backend::guidePage);
		routes.put("hotline.example:8084/hotline/", Backend::guidePage);

		// free Wi-Fi
		flightService.put("GetAirportSSID", p -> airportSSID());
		flightService.put("GetAirportPortals", p -> airportPortals());
		flightService.put("GetWifiArea", p -> wifiAreas());
		routes.put("www.baidu.com:80/", Backend::wifiProbe);
		routes.put("flightdata.example:8084/wifi/", Backend::wifiPicture);
		Map<String, Method> acquire = new HashMap<String, Method>();
		acquire.put("getAccountInformation", p -> wifiAccount(p.get("phone")));
		routes.put("203.0.113.10:8080/airport/services/", soap(acquire, XSD_STRING));
		for (final Map<String, String> portal : rows("wifi_portals.txt")) {
			String at = portal.get("portalIP") + ":8080/airport/";
			Map<String, Method> services = new HashMap<String, Method>();
			services.put("login", p -> wifiLogin(portal, p.get("ipAddress"), p.get("username"), p.get("password")));
			services.put("logout", p -> wifiLogout(portal, p.get("ipAddress")));
			routes.put(at + "services/", soap(services, XSD_STRING));
			routes.put(at + "index.do", ex -> wifiIndex(ex, portal));
			routes.put(at + "onlinestate.do", ex -> wifiLoad(ex, portal));
			if (!portal.get("gateway").isEmpty())
				routes.put(portal.get("gateway") + "/", ex -> wifiGateway(ex, portal));
		}

		// passengers, addresses, insurance
		payService.put("GetPassengerByUserPhone", p -> list(passengers, p.get("phoneNo")));
		payService.put("UpdatePassenger", p -> save(passengers, p.get("json"), false));
		payService.put("DeletePassenger", p -> delete(passengers, p.get("id")));
		payService.put("GetPostAddressByUserPhone", p -> list(addresses, p.get("phoneNo")));
		payService.put("UpdatePostAddress", p -> save(addresses, p.get("json"), true));
		payService.put("DeletePostAddressr", p -> delete(addresses, p.get("id")));
		payService.put("GetInsurance", p -> insurance());

		// tickets and orders
		reservation.put("GetFlight", Backend::flightFares);
		reservation.put("NotifyTicketCenter", Backend::notifyTicketCenter);
		flightService.put("GetTicketNotification", p -> ticketNotification(p.get("transactionID"), p.get("phoneNo")));
		payService.put("CreateOrder", p -> createOrder(p.get("json")));
		payService.put("GetOrdersByUserPhone", p -> ordersOf(p.get("phoneNo")));
		payService.put("DeleteOrder", p -> deleteOrders(p.get("orderNos")));
		payService.put("CreateOrderMesageByOrderNo", p -> payRequest(p.get("orderNo")));

		// account and settings
		for (Map<String, String> row : rows("users.txt"))
			users.put(row.get("phone"), row);
		flightService.put("Login", p -> login(p.get("phoneNum"), p.get("password")));
		flightService.put("Register_v3", p -> register(p.get("phoneNum")));
		flightService.put("ForgetPassword", p -> forgetPassword(p.get("phoneNo")));
		flightService.put("GetFAQs", p -> faqs());
		flightService.put("GetHelps", p -> helps());
		routes.put("weibo.example:8084/oauth2/authorize", Backend::weiboAuthorize);
		routes.put("weibo.example:8084/statuses/update", Backend::weiboUpdate);
		flightService.put("InsertFeedback_v3", p -> insertFeedback(p.get("deviceID"), p.get("Question")));
		flightService.put("GetFeedback_v3", p -> feedback(p.get("deviceID")));
		flightService.put("DeleteFeedback", p -> deleteFeedback(p.get("strID")));
		flightService.put("UpdatePassword", p -> updatePassword(p.get("phoneNum"), p.get("oldPassword"),
				p.get("newPassword")));

		routes.put("flightdata.example:8084/FlightService.asmx", soap(flightService));
		routes.put("flightdata.example:9094/PayService.asmx", soap(payService));
		routes.put("flightdata.example:9092/Reservation.asmx", soap(reservation));
		routes.put("stats.flightdata.example:8080/wifiportal/clienttrace", Backend::trace);
		routes.put(DOWNLOAD, Backend::download);
		int port = Integer.getInteger("http.proxyPort", 8080);
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (BindException e) {
			// Another loader of this class (a Robolectric sandbox) already serves the port.
			System.err.println("backend: 127.0.0.1:" + port + " is in use, leaving it to that server");
			return;
		}
		server.createContext("/", Backend::route);
		server.start();
	}

	private static void route(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			// Through the proxy the URI carries the host; otherwise the Host header does.
			String host = uri.getHost() != null ? uri.getHost() + ":" + (uri.getPort() < 0 ? 80 : uri.getPort())
					: ex.getRequestHeaders().getFirst("Host");
			if (host.indexOf(':') < 0)
				host += ":80";
			String key = host + uri.getPath();
			HttpHandler h = routes.get(key);
			if (h == null)
				h = routes.get(key.substring(0, key.lastIndexOf('/') + 1));
			if (h == null)
				reply(ex, 404, "text/plain", "no such page: " + key);
			else
				h.handle(ex);
		} catch (Exception e) {
			e.printStackTrace();
			reply(ex, 500, "text/plain", String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	private static void reply(HttpExchange ex, int code, String type, String body) throws IOException {
		reply(ex, code, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** A SOAP 1.1 .NET-style service: dispatch on the body's element, one untyped Result child. */
	private static HttpHandler soap(final Map<String, Method> methods) {
		return soap(methods, "");
	}

	/** The same with the given attributes on the Result element (XSD_STRING: a typed string). */
	private static HttpHandler soap(final Map<String, Method> methods, final String resultAttributes) {
		return ex -> {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Element body;
			try {
				body = (Element) f.newDocumentBuilder().parse(ex.getRequestBody())
						.getElementsByTagNameNS("*", "Body").item(0);
			} catch (Exception e) {
				reply(ex, 400, "text/plain", "not SOAP: " + e);
				return;
			}
			Element call = children(body).get(0);
			String name = call.getLocalName().trim();
			Map<String, String> params = new HashMap<String, String>();
			String xsi = "http://www.w3.org/2001/XMLSchema-instance";
			for (Element p : children(call))
				params.put(p.getLocalName().trim(), "true".equals(p.getAttributeNS(xsi, "nil"))
						|| "true".equals(p.getAttributeNS(xsi, "null")) ? null : p.getTextContent());
			Method m = methods.get(name);
			String result;
			try {
				if (m == null)
					throw new IllegalArgumentException("no method " + name);
				result = "<" + name + "Response xmlns=\"" + call.getNamespaceURI() + "\"><" + name
						+ "Result" + resultAttributes + ">" + m.answer(params) + "</" + name + "Result></" + name + "Response>";
			} catch (Exception e) {
				reply(ex, 500, "text/xml", envelope("<soap:Fault><faultcode>soap:Client</faultcode>"
						+ "<faultstring>" + esc(String.valueOf(e)) + "</faultstring></soap:Fault>"));
				return;
			}
			reply(ex, 200, "text/xml", envelope(result));
		};
	}

	private static String envelope(String content) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap="
				+ "\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + content
				+ "</soap:Body></soap:Envelope>";
	}

	private static List<Element> children(Node n) {
		List<Element> list = new ArrayList<Element>();
		for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
			if (c instanceof Element)
				list.add((Element) c);
		return list;
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String leaf(String name, String text) {
		return "<" + name + ">" + esc(text) + "</" + name + ">";
	}

	/** Rows of a tab-separated data file; "#" lines are comments, the first other line names the columns. */
	private static List<Map<String, String>> rows(String file) throws IOException {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		String[] names = null;
		for (String line : Files.readAllLines(new File(DATA + file).toPath(), StandardCharsets.UTF_8)) {
			if (line.startsWith("#") || line.trim().isEmpty())
				continue;
			String[] cells = line.split("\t", -1);
			if (names == null) {
				names = cells;
				continue;
			}
			Map<String, String> row = new LinkedHashMap<String, String>();
			for (int i = 0; i < names.length; i++)
				row.put(names[i], i < cells.length ? cells[i] : "");
			rows.add(row);
		}
		return rows;
	}

	/** The value of a "# key: value" header line of a data file, or null. */
	private static String header(File file, String key) throws IOException {
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
			if (line.startsWith("# " + key + ":"))
				return line.substring(key.length() + 3).trim();
		return null;
	}

	/** One {type, UpdateDate} per data set named in a data file's "types" header, dated by its "updated" header. */
	private static String whichInfoUpdated() throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date latest = new Date(System.currentTimeMillis() - 60 * 1000);
		StringBuilder list = new StringBuilder("<listUpdate>");
		File[] files = new File(DATA).listFiles();
		Arrays.sort(files);
		for (File file : files) {
			String types = file.isFile() ? header(file, "types") : null;
			if (types == null)
				continue;
			Date date = format.parse(header(file, "updated"));
			// The app takes a date later than its own copy as "refresh again".
			String updated = format.format(date.before(latest) ? date : latest);
			for (String type : types.split("\\s+"))
				list.append("<Update>").append(leaf("type", type)).append(leaf("UpdateDate", updated))
						.append("</Update>");
		}
		return list.append("</listUpdate>").toString();
	}

	/** The newest client for the app type, without its appType column. */
	private static String version(String appType) throws IOException {
		StringBuilder s = new StringBuilder();
		for (Map<String, String> row : rows("version.txt"))
			if (row.get("appType").equals(appType))
				for (Map.Entry<String, String> e : row.entrySet())
					if (!e.getKey().equals("appType"))
						s.append(leaf(e.getKey(), e.getValue()));
		return s.toString();
	}

	private static void trace(HttpExchange ex) throws IOException {
		traces.add(ex.getRequestURI().getRawQuery());
		reply(ex, 200, "text/plain", "traces: " + traces.size());
	}

	private static void download(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/download/".length());
		File file = new File(DATA + "download/" + name);
		if (name.contains("/") || !file.isFile())
			reply(ex, 404, "text/plain", "no such file: " + name);
		else
			reply(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(file.toPath()));
	}

	// account and settings

	/** Users by phone: phone, password, userID, activated (users.txt, then Register_v3). */
	private static final Map<String, Map<String, String>> users = new ConcurrentHashMap<String, Map<String, String>>();
	/** Test hook: the last SMS the stand-in would have sent, by phone. */
	public static final Map<String, String> sms = new ConcurrentHashMap<String, String>();

	private static boolean phoneFormat(String phone) {
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}

	/** status 0 ok (the account becomes active), -1 bad phone, 1 not registered, 2 wrong password. */
	private static String login(String phone, String password) {
		Map<String, String> user = users.get(String.valueOf(phone));
		int status = !phoneFormat(phone) ? -1 : user == null ? 1 : !user.get("password").equals(password) ? 2 : 0;
		if (status == 0)
			user.put("activated", "1");
		return leaf("status", "" + status) + leaf("userID", status == 0 ? user.get("userID") : "");
	}

	/** 0 new account, its password sent by SMS; 1 registered but never signed in; 2 active; -1 bad phone. */
	private static String register(String phone) {
		if (!phoneFormat(phone))
			return "-1";
		Map<String, String> user = users.get(phone);
		if (user != null)
			return "1".equals(user.get("activated")) ? "2" : "1";
		user = new HashMap<String, String>();
		user.put("phone", phone);
		user.put("password", String.format("%06d", new Random().nextInt(1000000)));
		user.put("userID", "" + (20000 + users.size()));
		user.put("activated", "0");
		users.put(phone, user);
		sms.put(phone, "您的密码是" + user.get("password"));
		return "0";
	}

	/** 0 password sent again by SMS, -1 no such user, -2 bad phone. */
	private static String forgetPassword(String phone) {
		if (!phoneFormat(phone))
			return "-2";
		Map<String, String> user = users.get(phone);
		if (user == null)
			return "-1";
		sms.put(phone, "您的密码是" + user.get("password"));
		return "0";
	}

	/** 0 changed, -1 no such user, -3 wrong current password. */
	private static String updatePassword(String phone, String oldPassword, String newPassword) {
		Map<String, String> user = users.get(String.valueOf(phone));
		if (user == null || newPassword == null)
			return "-1";
		if (!user.get("password").equals(oldPassword))
			return "-3";
		user.put("password", newPassword);
		return "0";
	}

	/** Feedback by device: each question a map of qID, question, qDate, aID, answer, aDate ("" when none). */
	private static final Map<String, List<Map<String, String>>> feedback = new ConcurrentHashMap<String, List<Map<String, String>>>();
	private static int feedbackIds;

	private static String faqs() throws IOException {
		StringBuilder list = new StringBuilder("<listFAQ>");
		for (Map<String, String> row : rows("faqs.txt"))
			list.append("<FAQ>").append(leaf("Question", row.get("Question"))).append("</FAQ>");
		return list.append("</listFAQ>").toString();
	}

	private static String helps() throws IOException {
		StringBuilder list = new StringBuilder("<listHelp>");
		for (Map<String, String> row : rows("helps.txt"))
			list.append("<Help>").append(leaf("Question", row.get("Question"))).append(leaf("Answer", row.get("Answer")))
					.append("</Help>");
		return list.append("</listHelp>").toString();
	}

	/** Weibo access tokens → uid. */
	private static final Map<String, String> weiboTokens = new ConcurrentHashMap<String, String>();
	/** Test hook: the Weibo posts received, each "uid: text". */
	public static final List<String> weiboPosts = new Vector<String>();

	/** The form fields of a request: its query, then a urlencoded body. */
	private static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		String query = ex.getRequestURI().getRawQuery();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : ((query == null ? "" : query) + "&" + body).split("&"))
			if (pair.indexOf('=') > 0)
				form.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), "UTF-8"),
						URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
		return form;
	}

	/** GET: the sign-in form. POST: a known account gets a token in the redirect; "deny" gets access_denied. */
	private static void weiboAuthorize(HttpExchange ex) throws IOException {
		Map<String, String> f = form(ex);
		String redirect = f.getOrDefault("redirect_uri", "");
		if ("POST".equals(ex.getRequestMethod())) {
			String location = null;
			if ("deny".equals(f.get("action")))
				location = redirect + "?error=access_denied";
			for (Map<String, String> row : rows("weibo.txt"))
				if (location == null && row.get("userId").equals(f.get("userId")) && row.get("passwd").equals(f.get("passwd"))) {
					String token = UUID.randomUUID().toString().replace("-", "");
					weiboTokens.put(token, row.get("uid"));
					location = redirect + "#access_token=" + token + "&expires_in=86400&uid=" + row.get("uid");
				}
			if (location != null) {
				ex.getResponseHeaders().set("Location", location);
				reply(ex, 302, "text/plain", location);
				return;
			}
		}
		reply(ex, 200, "text/html", "<html><body>" + ("POST".equals(ex.getRequestMethod()) ? "<p>帐号或密码错误</p>" : "")
				+ "<form method=\"post\" action=\"/oauth2/authorize\"><input type=\"hidden\" name=\"redirect_uri\" value=\""
				+ esc(redirect).replace("\"", "&quot;") + "\"/>帐号<input name=\"userId\"/>密码<input name=\"passwd\" type=\"password\"/>"
				+ "<button name=\"action\" value=\"allow\">授权</button><button name=\"action\" value=\"deny\">取消</button></form></body></html>");
	}

	/** Keeps the post of a known token's account. */
	private static void weiboUpdate(HttpExchange ex) throws IOException {
		Map<String, String> f = form(ex);
		String uid = weiboTokens.get(f.getOrDefault("access_token", ""));
		String status = f.getOrDefault("status", "");
		JsonObject o = new JsonObject();
		if (uid == null || status.isEmpty()) {
			o.addProperty("error", uid == null ? "invalid_access_token" : "content is null");
			o.addProperty("error_code", uid == null ? 21332 : 20008);
			reply(ex, uid == null ? 401 : 400, "application/json", o.toString());
			return;
		}
		weiboPosts.add(uid + ": " + status);
		o.addProperty("id", weiboPosts.size());
		o.addProperty("text", status);
		o.addProperty("created_at", new Date().toString());
		reply(ex, 200, "application/json", o.toString());
	}

	/** Keeps the question; one under a FAQ title that faqs.txt answers gets that answer at once. */
	private static synchronized String insertFeedback(String device, String question) throws IOException {
		if (device == null || question == null || question.isEmpty())
			return "-1";
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		Map<String, String> qa = new HashMap<String, String>();
		qa.put("qID", "" + ++feedbackIds);
		qa.put("question", question);
		qa.put("qDate", now);
		qa.put("aID", "");
		qa.put("answer", "");
		qa.put("aDate", "");
		for (Map<String, String> row : rows("faqs.txt"))
			if (question.startsWith(row.get("Question") + "\n") && !row.get("Answer").isEmpty()) {
				qa.put("aID", "" + ++feedbackIds);
				qa.put("answer", row.get("Answer"));
				qa.put("aDate", now);
			}
		feedback.computeIfAbsent(device, d -> new Vector<Map<String, String>>()).add(qa);
		return "0";
	}

	/** The device's questions and answers; an empty date element marks a missing half. */
	private static String feedback(String device) {
		StringBuilder list = new StringBuilder(leaf("note", "success") + "<listQA>");
		for (Map<String, String> qa : feedback.getOrDefault(String.valueOf(device), new Vector<Map<String, String>>())) {
			list.append("<QA>");
			for (String name : new String[] { "qID", "qDate", "question", "aID", "aDate", "answer" })
				if (!(name.equals("question") && qa.get("qDate").isEmpty() || name.equals("answer") && qa.get("aDate").isEmpty()))
					list.append(leaf(name, qa.get(name)));
			list.append("</QA>");
		}
		return list.append("</listQA>").toString();
	}

	/** Deletes the question or the answer with that id; a question with neither half left goes. */
	private static synchronized String deleteFeedback(String id) {
		for (List<Map<String, String>> thread : feedback.values())
			for (Map<String, String> qa : thread) {
				String half = id == null || id.isEmpty() ? null : id.equals(qa.get("qID")) ? "q" : id.equals(qa.get("aID")) ? "a" : null;
				if (half == null || qa.get(half + "Date").isEmpty())
					continue;
				qa.put(half + "Date", "");
				if (qa.get("qDate").isEmpty() && qa.get("aDate").isEmpty())
					thread.remove(qa);
				return "0";
			}
		return "-1";
	}

	// airport guide

	/** The airport with the code, or an empty row. */
	private static Map<String, String> airport(String code) throws IOException {
		for (Map<String, String> row : rows("airports.txt"))
			if (row.get("Code").equalsIgnoreCase(code))
				return row;
		return new HashMap<String, String>();
	}

	/** The named cells of a row as elements, empty cells left out (the app reads an empty element as an object). */
	private static String leaves(Map<String, String> row, String... names) {
		StringBuilder s = new StringBuilder();
		for (String name : names)
			if (row.get(name) != null && !row.get(name).isEmpty())
				s.append(leaf(name, row.get(name)));
		return s.toString();
	}

	/** Groups of items by the upper-case initial of their pinyin, initials in order; hot items (nRank 1) first in group "热门" when asked. */
	private static String groups(List<Map<String, String>> rows, String pinyin, String list, String item,
			boolean hot, Function<Map<String, String>, String> fields) {
		TreeMap<String, StringBuilder> byInitial = new TreeMap<String, StringBuilder>();
		StringBuilder hotItems = new StringBuilder();
		for (Map<String, String> row : rows) {
			String initial = row.get(pinyin).substring(0, 1).toUpperCase();
			if (!byInitial.containsKey(initial))
				byInitial.put(initial, new StringBuilder());
			byInitial.get(initial).append("<" + item + ">" + fields.apply(row) + "</" + item + ">");
			if (hot && "1".equals(row.get("nRank")))
				hotItems.append("<" + item + ">" + fields.apply(row) + "</" + item + ">");
		}
		StringBuilder s = new StringBuilder("<Groups>");
		if (hotItems.length() > 0)
			s.append("<Group>" + leaf("GroupName", "热门") + "<" + list + ">" + hotItems + "</" + list + "></Group>");
		for (Map.Entry<String, StringBuilder> e : byInitial.entrySet())
			s.append("<Group>" + leaf("GroupName", e.getKey()) + "<" + list + ">" + e.getValue() + "</" + list + "></Group>");
		return s.append("</Groups>").toString();
	}

	/** Airports grouped by initial with the brief column (and its page) or none; hot group when asked. */
	private static String airportGroups(final String brief, boolean hot) throws IOException {
		List<Map<String, String>> rows = rows("airports.txt");
		String groups = groups(rows, "szPinyin", "AirportList", "Airport", hot, row -> {
			String s = leaves(row, "Code", "Name", "NameShort", "szPinyin", "szPinyinShort", "nRank");
			if ("TaxiBrief".equals(brief))
				s += leaf("TaxiUrl", "http://app-host.example:8084/taxi/" + row.get("Code") + ".htm") + leaves(row, brief);
			else if (brief != null)
				s += leaf("Hotline", "http://hotline.example:8084/hotline/" + row.get("Code") + ".htm") + leaves(row, brief);
			return s;
		});
		return leaf("Note", "Success") + leaf("Return", String.valueOf(rows.size())) + groups;
	}

	private static String airlineTerminals() throws IOException {
		StringBuilder s = new StringBuilder("<AirportAirlineTerminalList>");
		for (Map<String, String> airport : rows("airports.txt")) {
			StringBuilder terminals = new StringBuilder();
			for (Map<String, String> row : rows("terminals.txt"))
				if (row.get("Code").equals(airport.get("Code")))
					terminals.append("<AirlineTerminal>" + leaves(row, "AirlineShortName", "TerminalName") + "</AirlineTerminal>");
			if (terminals.length() > 0)
				s.append("<AirportAirlineTerminal>" + leaves(airport, "Code", "NameShort", "szPinyin", "szPinyinShort")
						+ "<ListAirlineTerminal>" + terminals + "</ListAirlineTerminal></AirportAirlineTerminal>");
		}
		return s.append("</AirportAirlineTerminalList>").toString();
	}

	private static String counts(int n) {
		return leaf("Note", "Success") + leaf("TotalCount", String.valueOf(n)) + leaf("Rcount", String.valueOf(n));
	}

	/** The luggage rules of every airline, or of the one airline code given. */
	private static String luggageInfo(String code) throws IOException {
		List<Map<String, String>> rows = rows("airlines.txt");
		rows.removeIf(row -> code != null && !row.get("AirlineCode").equalsIgnoreCase(code));
		return counts(rows.size()) + groups(rows, "AirlinePinyin", "Luggages", "Luggage", false, row -> leaf("Name", row.get("AirlineName"))
				+ leaf("NameShort", row.get("AirlineNameShort")) + leaf("Code", row.get("AirlineCode"))
				+ leaf("LuggageUrl", "http://app-host.example:8084/luggage/" + row.get("AirlineCode").toLowerCase() + ".htm")
				+ leaves(row, "LuggagePortable", "LuggageCheck", "LuggagePortableBan", "LuggageCheckBan", "AirlinePinyin", "AirlinePinyinShort"));
	}

	private static String airlines() throws IOException {
		List<Map<String, String>> rows = rows("airlines.txt");
		StringBuilder s = new StringBuilder(counts(rows.size()) + "<AirlineInfo>");
		for (Map<String, String> row : rows)
			s.append("<Airline>" + leaves(row, "AirlineName", "AirlineNameShort", "AirlineCode", "AirlinePinyin",
					"AirlinePinyinShort", "AirlinePhoneNo") + "</Airline>");
		return s.append("</AirlineInfo>").toString();
	}

	/** Cities grouped by initial (GetCityInfo) or flat (GetCityPosition). */
	private static String cities(boolean grouped) throws IOException {
		List<Map<String, String>> rows = rows("cities.txt");
		Function<Map<String, String>, String> fields = row -> leaf("nCityID", row.get("szCityCode"))
				+ leaves(row, "szCityName", "szPinyin", "szPinyinShort", "szCityCode", "szPosition");
		if (grouped)
			return counts(rows.size()) + groups(rows, "szPinyin", "Cities", "City", false, fields);
		StringBuilder s = new StringBuilder(counts(rows.size()) + "<Cities>");
		for (Map<String, String> row : rows)
			s.append("<City>" + fields.apply(row) + "</City>");
		return s.append("</Cities>").toString();
	}

	/** Lines of the airport; nDirection true asks for the lines to the airport. */
	private static String airportBus(String code, String toAirport) throws IOException {
		StringBuilder lines = new StringBuilder();
		int n = 0;
		for (Map<String, String> row : rows("buses.txt"))
			if (row.get("szAirportThreeCodeFk").equalsIgnoreCase(code)
					&& !row.get("bOutDirection").equals(String.valueOf(Boolean.parseBoolean(toAirport)))) {
				lines.append("<tb_AirportBus>" + leaves(row, row.keySet().toArray(new String[0])) + "</tb_AirportBus>");
				n++;
			}
		return counts(n) + "<BusInfos>" + lines + "</BusInfos>";
	}

	/** weather/<city code>.json: the city's three days from weather.txt, named as in cities.txt. */
	private static void weather(HttpExchange ex) throws IOException {
		String code = ex.getRequestURI().getPath().replaceAll(".*/|\\.json$", "");
		for (Map<String, String> row : rows("weather.txt"))
			for (Map<String, String> city : rows("cities.txt"))
				if (row.get("cityid").equals(code) && city.get("szCityCode").equals(code)) {
					StringBuilder s = new StringBuilder("{\"weatherinfo\":{\"city\":\"" + city.get("szCityName") + "\"");
					for (Map.Entry<String, String> e : row.entrySet())
						s.append(",\"" + e.getKey() + "\":\"" + e.getValue() + "\"");
					reply(ex, 200, "application/json", s + "}}");
					return;
				}
		reply(ex, 404, "text/plain", "no weather for " + code);
	}

	/** taxi/, hotline/ (airport code) and luggage/ (airline code) pages, from the airport's or airline's row. */
	private static void guidePage(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String code = path.replaceAll(".*/|\\.htm$", "");
		String text = null;
		if (path.startsWith("/luggage/")) {
			for (Map<String, String> row : rows("airlines.txt"))
				if (row.get("AirlineCode").equalsIgnoreCase(code))
					text = row.get("AirlineName") + "<p>随身行李：" + row.get("LuggagePortable") + "</p><p>托运行李："
							+ row.get("LuggageCheck") + "</p><p>禁止随身携带：" + row.get("LuggagePortableBan")
							+ "</p><p>禁止托运：" + row.get("LuggageCheckBan") + "</p>";
		} else {
			Map<String, String> row = airport(code);
			if (!row.isEmpty())
				text = row.get("Name") + (path.startsWith("/taxi/") ? "<p>出租车：" + row.get("TaxiBrief") + "</p>"
						: "<p>" + row.get("Hotlines").replace(";", "</p><p>") + "</p>");
		}
		if (text == null)
			reply(ex, 404, "text/plain", "no such page: " + path);
		else
			reply(ex, 200, "text/html", "<html><body>" + text + "</body></html>");
	}

	// passengers, addresses, insurance

	/** Passengers and post addresses by the user's phone, each by its ID, in the order added. */
	static final Map<String, Map<String, JsonObject>> passengers = new HashMap<String, Map<String, JsonObject>>();
	static final Map<String, Map<String, JsonObject>> addresses = new HashMap<String, Map<String, JsonObject>>();

	/** The phone's records as a JSON array, [] when none. */
	private static synchronized String list(Map<String, Map<String, JsonObject>> store, String phone) {
		JsonArray array = new JsonArray();
		if (store.containsKey(phone))
			for (JsonObject o : store.get(phone).values())
				array.add(o);
		return esc(array.toString());
	}

	/**
	 * Adds a record (no ID, or the all-zero one) or replaces the phone's record with its ID;
	 * answers the ID, or "0" for an ID the phone does not have. A default address clears the
	 * phone's other defaults.
	 */
	private static synchronized String save(Map<String, Map<String, JsonObject>> store, String json,
			boolean oneDefault) {
		JsonObject o = JsonParser.parseString(json).getAsJsonObject();
		String phone = o.get("UserPhoneNo").getAsString();
		Map<String, JsonObject> mine = store.get(phone);
		if (mine == null)
			store.put(phone, mine = new LinkedHashMap<String, JsonObject>());
		String id = o.has("ID") ? o.get("ID").getAsString() : "";
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		if (id.isEmpty() || id.matches("[0-]+")) {
			id = UUID.randomUUID().toString();
			o.addProperty("ID", id);
			o.addProperty(oneDefault ? "Creatdate" : "CreateDate", today);
		} else if (!mine.containsKey(id))
			return "0";
		if (!oneDefault)
			o.addProperty("ModifyDate", today);
		if (oneDefault && o.has("IsDefault") && o.get("IsDefault").getAsBoolean())
			for (JsonObject other : mine.values())
				other.addProperty("IsDefault", false);
		mine.put(id, o);
		return id;
	}

	/** "0" when a record with the ID was removed, "1" when there is none. */
	private static synchronized String delete(Map<String, Map<String, JsonObject>> store, String id) {
		for (Map<String, JsonObject> mine : store.values())
			if (mine.remove(id) != null)
				return "0";
		return "1";
	}

	/** The insurance text and unit price of data/insurance.txt, as Insurance reads them. */
	private static String insurance() throws IOException {
		Map<String, String> row = rows("insurance.txt").get(0);
		JsonObject o = new JsonObject();
		o.addProperty("Cotent", row.get("Cotent"));
		o.addProperty("Price", Double.parseDouble(row.get("Price")));
		return esc(o.toString());
	}

	// flight status

	/** Flight numbers the stand-in reports cancelled on every date (test hook). */
	public static final Set<String> cancelled = ConcurrentHashMap.newKeySet();
	/** SMS recipients ("p1:0;p2:0") recorded by UpdateSubscribeMessage, by "userPhone flightNo date". */
	public static final Map<String, String> smsAlerts = new ConcurrentHashMap<String, String>();
	/** Subscriptions: SubID, MyFlightID, phone, device, No, Depcode, Descode, Date. */
	private static final List<Map<String, String>> subscriptions = new ArrayList<Map<String, String>>();
	/** Last seen state of each subscribed flight, by "No Depcode Descode Date". */
	private static final Map<String, Map<String, String>> flightsSeen = new HashMap<String, Map<String, String>>();
	/** Notices of status changes, oldest first. */
	private static final List<Map<String, String>> notices = new ArrayList<Map<String, String>>();
	private static int lastSubId;

	/** The flight of a schedule row on a date (yyyy-MM-dd), with its status and expected times now. */
	private static Map<String, String> flight(Map<String, String> row, String date) throws Exception {
		SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		int delay = Integer.parseInt(row.get("Delay"));
		Date dep = new Date(time.parse(date + " " + row.get("Deptime")).getTime() + delay * 60000L);
		Date des = new Date(time.parse(date + " " + row.get("Destime")).getTime() + delay * 60000L);
		Date now = new Date();
		String status = cancelled.contains(row.get("No")) ? "取消" : now.before(dep) ? (delay > 0 ? "延误" : "计划")
				: now.before(des) ? "起飞" : "到达";
		Map<String, String> f = new LinkedHashMap<String, String>();
		for (String key : new String[] { "Airline", "No", "Depcode", "Descode", "Dep", "Des", "DepCity", "DesCity",
				"DepTerminal", "DesTerminal", "Deptime", "Destime" })
			f.put(key, row.get(key));
		SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
		f.put("DeptimeR", status.equals("取消") ? row.get("Deptime") : hm.format(dep));
		f.put("DestimeR", status.equals("取消") ? row.get("Destime") : hm.format(des));
		f.put("Status", status);
		f.put("Date", date);
		return f;
	}

	/** The date's flights whose column (No, Num = digits of No, Depcode) matches, by planned departure. */
	private static List<Map<String, String>> flights(String date, String column, String value, String descode)
			throws Exception {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : rows("flights.txt")) {
			String cell = column.equals("Num") ? row.get("No").substring(2) : row.get(column);
			if (cell.equalsIgnoreCase(value) && (descode == null || descode.equals(row.get("Descode"))))
				list.add(flight(row, date));
		}
		list.sort((a, b) -> a.get("Deptime").compareTo(b.get("Deptime")));
		return list;
	}

	/** Shape of the flight lists: counts, date and one FlightInfo per flight (leaves left out when empty). */
	private static String flightInfos(String date, List<Map<String, String>> list) {
		StringBuilder s = new StringBuilder();
		s.append(leaf("TotalCount", "" + list.size())).append(leaf("Rcount", "" + list.size()))
				.append(leaf("Note", "Success"))
				.append(leaf("QueryDatetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())))
				.append(leaf("FlightDate", date)).append("<FlightInfos>");
		for (Map<String, String> f : list) {
			s.append("<FlightInfo>");
			for (Map.Entry<String, String> e : f.entrySet())
				if (!e.getValue().isEmpty())
					s.append(leaf(e.getKey(), e.getValue()));
			s.append("</FlightInfo>");
		}
		return s.append("</FlightInfos>").toString();
	}

	private static String flightList(String date, String column, String value, String descode) throws Exception {
		return flightInfos(date, flights(date, column, value, descode));
	}

	private static String flightKey(Map<String, String> f) {
		return f.get("No") + " " + f.get("Depcode") + " " + f.get("Descode") + " " + f.get("Date");
	}

	private static boolean owns(Map<String, String> sub, String phone, String device) {
		return phone != null && !phone.isEmpty() && phone.equals(sub.get("phone"))
				|| device != null && device.equals(sub.get("device"));
	}

	/** Adds a notice for each subscribed flight whose status changed since it was last seen. */
	private static synchronized void track() throws Exception {
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		for (Map.Entry<String, Map<String, String>> e : flightsSeen.entrySet()) {
			Map<String, String> was = e.getValue();
			Map<String, String> f = flights(was.get("Date"), "No", was.get("No"), was.get("Descode")).stream()
					.filter(x -> x.get("Depcode").equals(was.get("Depcode"))).findFirst().get();
			if (f.get("Status").equals(was.get("Status")))
				continue;
			Map<String, String> n = new LinkedHashMap<String, String>();
			n.put("FlightNo", f.get("No"));
			n.put("DepCode", f.get("Depcode"));
			n.put("DesCode", f.get("Descode"));
			n.put("DepAirport", f.get("Dep"));
			n.put("DesAirport", f.get("Des"));
			n.put("FlightStatus", f.get("Status"));
			n.put("Message", f.get("No") + " " + f.get("DepCity") + "-" + f.get("DesCity") + " " + f.get("Date")
					+ " 航班" + f.get("Status") + "，预计" + f.get("DeptimeR") + "起飞，" + f.get("DestimeR") + "到达");
			n.put("Time", now);
			n.put("FlightDate", f.get("Date"));
			n.put("PreFlightStatus", was.get("Status"));
			n.put("PreDepS", was.get("Deptime"));
			n.put("PreDepA", was.get("DeptimeR"));
			n.put("PreArrS", was.get("Destime"));
			n.put("PreArrA", was.get("DestimeR"));
			notices.add(n);
			e.setValue(f);
		}
	}

	private static synchronized String subscribeFlight(Map<String, String> p) throws Exception {
		String phone = p.get("szUserPhone"), device = p.get("szDeviceID"), date = p.get("dtSubscribeUntil");
		Map<String, String> f = null;
		for (Map<String, String> x : flights(date, "No", p.get("szFlightNo"), p.get("szDesCode")))
			if (x.get("Depcode").equals(p.get("szDepCode")))
				f = x;
		if (f == null)
			return "NoSuchFlight";
		for (Map<String, String> sub : subscriptions)
			if (owns(sub, phone, device) && flightKey(sub).equals(flightKey(f)))
				return "Success";
		Map<String, String> sub = new HashMap<String, String>();
		sub.put("SubID", "" + ++lastSubId);
		sub.put("MyFlightID", "" + Math.abs(flightKey(f).hashCode()));
		sub.put("phone", phone == null ? "" : phone);
		sub.put("device", device);
		sub.put("No", f.get("No"));
		sub.put("Depcode", f.get("Depcode"));
		sub.put("Descode", f.get("Descode"));
		sub.put("Date", date);
		subscriptions.add(sub);
		if (!flightsSeen.containsKey(flightKey(f)))
			flightsSeen.put(flightKey(f), f);
		return "Success";
	}

	/** The subscribed flights with their SubID, MyFlightID and the number of notices so far. */
	private static synchronized String subscribeHistory(String phone, String device) throws Exception {
		track();
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> sub : subscriptions) {
			if (!owns(sub, phone, device))
				continue;
			Map<String, String> f = new LinkedHashMap<String, String>(flightsSeen.get(flightKey(sub)));
			f.put("SubID", sub.get("SubID"));
			f.put("MyFlightID", sub.get("MyFlightID"));
			int count = 0;
			for (Map<String, String> n : notices)
				if (flightKey(sub).equals(n.get("FlightNo") + " " + n.get("DepCode") + " " + n.get("DesCode") + " "
						+ n.get("FlightDate")))
					count++;
			f.put("NotifyCount", "" + count);
			list.add(f);
		}
		return flightInfos(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), list);
	}

	/** Gives the device's subscriptions made without a phone to the signed-in phone. */
	private static synchronized String synchUser(String phone, String device) {
		int merged = 0;
		for (Map<String, String> sub : subscriptions)
			if (sub.get("phone").isEmpty() && sub.get("device").equals(device) && phone != null) {
				sub.put("phone", phone);
				merged++;
			}
		return "" + merged;
	}

	/** input: [{"ID":"<SubID>","Date":"yyyy-MM-dd"}, ...]; "0" when every one was removed. */
	private static synchronized String cancelSubFlight(String input) {
		Matcher m = Pattern.compile("\"ID\"\\s*:\\s*\"?(\\w+)").matcher(input);
		boolean all = true;
		while (m.find()) {
			String id = m.group(1);
			all &= subscriptions.removeIf(sub -> sub.get("SubID").equals(id));
		}
		return all ? "0" : "-1";
	}

	/** The notices of one flight ("No Depcode Descode yyyy-MM-dd"), or those newer than the time asked of a user's subscriptions. */
	private static synchronized String notifications(String since, String phone, String device, String flight)
			throws Exception {
		track();
		Set<String> keys = ConcurrentHashMap.newKeySet();
		for (Map<String, String> sub : subscriptions)
			if (flight == null && owns(sub, phone, device))
				keys.add(flightKey(sub));
		StringBuilder s = new StringBuilder();
		int count = 0;
		for (Map<String, String> n : notices) {
			String key = n.get("FlightNo") + " " + n.get("DepCode") + " " + n.get("DesCode") + " " + n.get("FlightDate");
			if (flight != null ? !flight.equals(key) : n.get("Time").compareTo(since) <= 0 || !keys.contains(key))
				continue;
			s.append("<NotifyInfo>");
			for (Map.Entry<String, String> e : n.entrySet())
				s.append(leaf(e.getKey(), e.getValue()));
			s.append("</NotifyInfo>");
			count++;
		}
		return leaf("count", "" + count) + leaf("Note", "Success") + "<Notify>" + s + "</Notify>";
	}

	private static String updateSubscribeMessage(Map<String, String> p) {
		smsAlerts.put(p.get("userPhone") + " " + p.get("szFlightNo") + " " + p.get("FlightDate"), p.get("Phone"));
		return "0";
	}

	/** Check-in counters of the flight's airline at the departure airport. */
	private static String aboardCard(String flightNo, String airport) throws IOException {
		StringBuilder s = new StringBuilder("<ListInfo>");
		for (Map<String, String> row : rows("checkin.txt"))
			if (row.get("Airport").equals(airport) && flightNo.startsWith(row.get("Airline"))) {
				s.append("<AboardCardTerminalInfo>");
				for (Map<String, String> a : rows("airlines.txt"))
					if (a.get("AirlineCode").equals(row.get("Airline")))
						s.append(leaf("AirlineName", a.get("AirlineName")))
								.append(leaf("AirlineShortName", a.get("AirlineNameShort")))
								.append(leaf("AirlinePhoneNo", a.get("AirlinePhoneNo")));
				for (String key : new String[] { "TerminalInfo", "AirlineCounter", "WhenGetAboardCard" })
					if (!row.get(key).isEmpty())
						s.append(leaf(key, row.get(key)));
				s.append("</AboardCardTerminalInfo>");
			}
		return s.append("</ListInfo>").toString();
	}

	// tickets and orders

	/** A ticket-centre request turns into its notices this long after NotifyTicketCenter. */
	private static final long NOTICE_DELAY = 3000;
	/** Ticket-centre requests by TransactionID: phone, time, flights (as the app sent them), delivered. */
	private static final Map<String, JsonObject> transactions = new LinkedHashMap<String, JsonObject>();
	/** Orders made by CreateOrder, oldest first. */
	private static final List<JsonObject> orders = new ArrayList<JsonObject>();

	/** A data file's rows by the value of one column. */
	private static Map<String, Map<String, String>> byKey(String file, String column) throws IOException {
		Map<String, Map<String, String>> map = new LinkedHashMap<String, Map<String, String>>();
		for (Map<String, String> row : rows(file))
			map.put(row.get(column), row);
		return map;
	}

	/** The fare of a cabin (cabins.txt): R percent of the flight's full economy price, rounded to 10. */
	private static long fare(Map<String, String> cabin) throws IOException {
		double y = Double.parseDouble(byKey("fares.txt", "FlightNo").get(cabin.get("FlightNo")).get("YPrice"));
		return Math.round(y * Double.parseDouble(cabin.get("R")) / 1000) * 10;
	}

	private static List<Map<String, String>> cabins(String flightNo) throws IOException {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> c : rows("cabins.txt"))
			if (c.get("FlightNo").equals(flightNo))
				list.add(c);
		return list;
	}

	private static void leaves(StringBuilder s, String... nameText) {
		for (int i = 0; i < nameText.length; i += 2)
			if (nameText[i + 1] != null && !nameText[i + 1].isEmpty())
				s.append(leaf(nameText[i], nameText[i + 1]));
	}

	/** GetFlight: the date's flights with fares between two airports (from timeFrom on), their cabins' fares and seats, and the rules. */
	private static String flightFares(Map<String, String> p) throws Exception {
		String date = p.get("flightDate"), from = p.get("timeFrom"), carrier = p.get("carrier");
		if (p.get("depCode") == null || p.get("desCode") == null || date == null
				|| date.compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) < 0)
			return leaf("statusCode", "-1");
		Map<String, Map<String, String>> fares = byKey("fares.txt", "FlightNo");
		List<Map<String, String>> flights = new ArrayList<Map<String, String>>();
		long lowest = Long.MAX_VALUE;
		Map<String, Long> cheapest = new HashMap<String, Long>();
		for (Map<String, String> f : rows("flights.txt"))
			if (f.get("Depcode").equalsIgnoreCase(p.get("depCode")) && f.get("Descode").equalsIgnoreCase(p.get("desCode"))
					&& (carrier == null || f.get("No").startsWith(carrier.toUpperCase())) && fares.containsKey(f.get("No"))
					&& (from == null || f.get("Deptime").replace(":", "").compareTo(from) >= 0)) {
				flights.add(f);
				for (Map<String, String> c : cabins(f.get("No"))) {
					long fare = fare(c);
					lowest = Math.min(lowest, fare);
					if (!cheapest.containsKey(f.get("No")) || fare < cheapest.get(f.get("No")))
						cheapest.put(f.get("No"), fare);
				}
			}
		if (flights.isEmpty())
			return leaf("statusCode", "1");
		StringBuilder s = new StringBuilder(leaf("statusCode", "0")).append("<ListFlight>");
		List<String> rules = new ArrayList<String>();
		for (Map<String, String> f : flights) {
			String no = f.get("No");
			Map<String, String> fa = fares.get(no);
			s.append("<Flight>");
			leaves(s, "ID", no + date, "FlightID", no, "Carrier", no.substring(0, 2), "FlightNo", no.substring(2),
					"BoardPoint", f.get("Depcode"), "BoardPointAT", f.get("DepTerminal"), "OffPoint", f.get("Descode"),
					"OffPointAT", f.get("DesTerminal"), "DepartureDate", date, "DepartureTime", f.get("Deptime"),
					"ArrivalDate", date, "ArrivalTime", f.get("Destime"), "Aircraft", f.get("Aircraft"),
					"CarrierName", f.get("Airline"), "BoardPointName", f.get("Dep"), "OffPointName", f.get("Des"),
					"YPrice", fa.get("YPrice"), "AirportTax", fa.get("AirportTax"), "FuelSurTax", fa.get("FuelSurTax"),
					"IsLowestPrice", cheapest.get(no) == lowest ? "1" : "0");
			s.append("<TicketPrices>");
			double taxes = Double.parseDouble(fa.get("AirportTax")) + Double.parseDouble(fa.get("FuelSurTax"));
			for (Map<String, String> c : cabins(no)) {
				int seats = Integer.parseInt(c.get("Seats"));
				s.append("<TicketPrice>");
				// Seat: the booking class and the seats left, "A" for more than 9; A: the fare with taxes
				leaves(s, "ID", c.get("ID"), "Seat", c.get("Code") + (seats > 9 ? "A" : "" + seats), "Code", c.get("Code"),
						"TradeID", no + c.get("Code"), "TRID", c.get("TRID"), "Type", "1", "F", "" + fare(c), "R", c.get("R"),
						"X", fa.get("YPrice"), "A", "" + (fare(c) + taxes));
				s.append("</TicketPrice>");
				if (!rules.contains(c.get("TRID")))
					rules.add(c.get("TRID"));
			}
			s.append("</TicketPrices></Flight>");
		}
		s.append("</ListFlight><Rules>");
		for (String trid : rules) {
			s.append("<Rule>");
			for (Map.Entry<String, String> e : byKey("rules.txt", "TRID").get(trid).entrySet())
				leaves(s, e.getKey(), e.getValue());
			s.append("</Rule>");
		}
		return s.append("</Rules>").toString();
	}

	/** The schedule row of a flight the ticket centre is asked for (FlightNO, From, Arrive), or null. */
	private static Map<String, String> scheduled(JsonObject f) throws IOException {
		for (Map<String, String> row : rows("flights.txt"))
			if (row.get("No").equals(f.get("FlightNO").getAsString()) && row.get("Depcode").equals(f.get("From").getAsString())
					&& row.get("Descode").equals(f.get("Arrive").getAsString()))
				return row;
		return null;
	}

	/** NotifyTicketCenter: records the flights the caller wants booked by phone; 0 and a TransactionID, -1 without a phone, 1 for a flight not flown. */
	private static synchronized String notifyTicketCenter(Map<String, String> p) throws Exception {
		String phone = p.get("phoneNo");
		if (phone == null || phone.isEmpty())
			return leaf("StatusCode", "-1");
		JsonArray flights = JsonParser.parseString(p.get("flightInfo")).getAsJsonArray();
		for (int i = 0; i < flights.size(); i++)
			if (scheduled(flights.get(i).getAsJsonObject()) == null)
				return leaf("StatusCode", "1");
		JsonObject t = new JsonObject();
		t.addProperty("phone", phone);
		t.addProperty("time", System.currentTimeMillis());
		t.add("flights", flights);
		String id = "TX" + (100001 + transactions.size());
		transactions.put(id, t);
		return leaf("StatusCode", "0") + leaf("TransactionID", id);
	}

	/** GetTicketNotification: once NOTICE_DELAY has passed, the centre's notice for each flight of the request, delivered once. */
	private static synchronized String ticketNotification(String id, String phone) throws Exception {
		JsonObject t = transactions.get(id);
		if (t == null || !t.get("phone").getAsString().equals(phone))
			return leaf("Note", "-1") + leaf("count", "0");
		if (t.has("delivered") || System.currentTimeMillis() - t.get("time").getAsLong() < NOTICE_DELAY)
			return leaf("Note", "0") + leaf("count", "0");
		t.addProperty("delivered", true);
		JsonArray flights = t.getAsJsonArray("flights");
		StringBuilder s = new StringBuilder(leaf("Note", "0") + leaf("count", "" + flights.size()) + "<Notify>");
		for (int i = 0; i < flights.size(); i++) {
			JsonObject f = flights.get(i).getAsJsonObject();
			String date = f.get("DepDate").getAsString();
			Map<String, String> row = flight(scheduled(f), date);
			s.append("<Notice>");
			leaves(s, "FlightNo", row.get("No"), "DepCode", row.get("Depcode"), "DepAirport", row.get("Dep"),
					"DesCode", row.get("Descode"), "DesAirport", row.get("Des"), "FlightStatus", row.get("Status"),
					"FlightDate", date, "Message", date + " " + row.get("No") + " " + row.get("DepCity") + "-"
							+ row.get("DesCity") + " " + f.get("CabinLevel").getAsString() + "舱已为您订座，请留意票务中心来电出票。",
					"Time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			s.append("</Notice>");
		}
		return s.append("</Notify>").toString();
	}

	private static String msDate(long ms) {
		return "/Date(" + ms + ")/";
	}

	/**
	 * CreateOrder: keeps the order the app sends with an order number, status 1 (waiting for payment), its dates,
	 * the fare of each flight and the phone's passengers and address it names; answers the number, or "-1" for a
	 * fare, passenger or address that is not there.
	 */
	private static synchronized String createOrder(String json) throws Exception {
		JsonObject sent = JsonParser.parseString(json).getAsJsonObject();
		String phone = sent.get("UserPhoneNo").getAsString();
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		JsonArray details = sent.getAsJsonArray("OrderDetails");
		for (int i = 0; i < details.size(); i++) {
			JsonObject d = details.get(i).getAsJsonObject();
			Map<String, String> cabin = null;
			for (Map<String, String> c : cabins(d.get("FlightNo").getAsString()))
				if (c.get("Code").equals(d.get("Cabin").getAsString()))
					cabin = c;
			if (cabin == null)
				return "-1";
			d.addProperty("FlightDate", msDate(day.parse(d.get("FlightDate").getAsString()).getTime()));
			d.addProperty("DesDate", msDate(day.parse(d.get("DesDate").getAsString()).getTime()));
			d.addProperty("UnitPrice", fare(cabin));
		}
		Map<String, JsonObject> people = passengers.containsKey(phone) ? passengers.get(phone) : new HashMap<String, JsonObject>();
		JsonArray named = new JsonArray();
		for (int i = 0; i < sent.getAsJsonArray("PassengersID").size(); i++)
			named.add(people.get(sent.getAsJsonArray("PassengersID").get(i).getAsString()));
		JsonElement addressID = sent.get("PostAddressID");
		JsonObject address = addressID.isJsonNull() || !addresses.containsKey(phone) ? null
				: addresses.get(phone).get(addressID.getAsString());
		if (details.size() == 0 || named.contains(JsonNull.INSTANCE) || (!addressID.isJsonNull() && address == null))
			return "-1";
		JsonObject order = new JsonObject();
		long now = System.currentTimeMillis();
		order.addProperty("ID", UUID.randomUUID().toString());
		order.addProperty("UserPhoneNo", phone);
		order.addProperty("OrderNo", new SimpleDateFormat("yyyyMMdd").format(new Date(now)) + (1001 + orders.size()));
		order.addProperty("OrderStatus", 1);
		for (String key : new String[] { "TicketCount", "ContactName", "ContactPhone", "PayAmount", "IsNeedtripSchedule",
				"IsInsurance" })
			order.add(key, sent.get(key));
		order.add("PaymentDate", JsonNull.INSTANCE);
		order.addProperty("ExpireDate", msDate(now + 30 * 60 * 1000L));
		order.addProperty("CreateDate", msDate(now));
		order.add("OrderDetails", details);
		order.add("Passengers", named);
		order.add("PostAddress", address == null ? JsonNull.INSTANCE : address);
		orders.add(order);
		return order.get("OrderNo").getAsString();
	}

	private static JsonObject order(String orderNo) {
		for (JsonObject o : orders)
			if (o.get("OrderNo").getAsString().equals(orderNo))
				return o;
		return null;
	}

	/** GetOrdersByUserPhone: the phone's orders, newest first. */
	private static synchronized String ordersOf(String phone) {
		JsonArray list = new JsonArray();
		for (int i = orders.size() - 1; i >= 0; i--)
			if (orders.get(i).get("UserPhoneNo").getAsString().equals(phone))
				list.add(orders.get(i));
		return esc(list.toString());
	}

	/** DeleteOrder: "0" when every order named is there and not paid (then all go), else "1" and none goes. */
	private static synchronized String deleteOrders(String orderNos) {
		List<JsonObject> gone = new ArrayList<JsonObject>();
		for (String no : orderNos.split(";")) {
			JsonObject o = order(no);
			if (o == null || o.get("OrderStatus").getAsInt() == 2)
				return "1";
			gone.add(o);
		}
		orders.removeAll(gone);
		return "0";
	}

	/** CreateOrderMesageByOrderNo: the payment request the plug-in takes for an order waiting for payment, amount in fen. */
	private static synchronized String payRequest(String orderNo) {
		JsonObject o = order(orderNo);
		if (o == null || o.get("OrderStatus").getAsInt() != 1)
			throw new IllegalArgumentException("no order to pay: " + orderNo);
		return esc("<?xml version=\"1.0\" encoding=\"UTF-8\"?><payRequest>" + leaf("orderNo", orderNo)
				+ leaf("orderTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()))
				+ leaf("amount", "" + Math.round(o.get("PayAmount").getAsDouble() * 100)) + "</payRequest>");
	}

	/** Test hook: the payment of an order arrives (status 2, paid). */
	public static synchronized void payOrder(String orderNo) {
		JsonObject o = order(orderNo);
		o.addProperty("OrderStatus", 2);
		o.addProperty("PaymentDate", msDate(System.currentTimeMillis()));
	}

	// free Wi-Fi: SSIDs, coverage areas, and the airport portals with their sessions and guest accounts

	/** The portal (portalIP) in front of the Wi-Fi this machine is on; null: a Wi-Fi without portal. */
	public static String wifiPortal;
	/** Portal sessions: device IP → portalIP. */
	private static final Map<String, String> wifiSessions = new HashMap<String, String>();
	/** Logins per "portalIP date". */
	private static final Map<String, Integer> wifiLogins = new HashMap<String, Integer>();
	/** Guest accounts (name → password) and the names issued per phone. */
	private static final Map<String, String> wifiAccounts = new HashMap<String, String>();
	private static final Map<String, List<String>> wifiIssued = new HashMap<String, List<String>>();
	/** Tokens of the old-mode gateway's login page → username. */
	private static final Map<String, String> wifiTokens = new HashMap<String, String>();
	private static final Random random = new Random();

	/** Test hook: this machine joins the Wi-Fi behind the portal at portalIP (null: no portal), with no session yet. */
	public static void joinWifi(String portalIP) {
		wifiPortal = portalIP;
		wifiSessions.remove("127.0.0.1");
	}

	/** A JSON list of some columns of a data file's rows, under a version and the file's date. */
	private static JsonObject wifiJson(String file, String list, boolean typedOnly, String... columns)
			throws IOException {
		JsonObject o = new JsonObject();
		o.addProperty("version", 1);
		o.addProperty("updateTime", header(new File(DATA + file), "updated"));
		JsonArray items = new JsonArray();
		for (Map<String, String> row : rows(file)) {
			JsonObject item = new JsonObject();
			for (String column : columns)
				item.addProperty(column, row.get(column));
			if (!typedOnly || !row.get("portalType").isEmpty())
				items.add(item);
		}
		o.add(list, items);
		return o;
	}

	private static String airportSSID() throws IOException {
		return esc(wifiJson("wifi.txt", "SSID", false, "airport", "airportCode", "value").toString());
	}

	/** The portals the app may meet behind a redirect (those with a type). */
	private static String airportPortals() throws IOException {
		JsonObject o = wifiJson("wifi_portals.txt", "portals", true, "airport", "portalIP", "portalType", "loginURL");
		o.addProperty("testURL", "http://www.baidu.com/");
		return esc(o.toString());
	}

	/** Areas grouped by city, each with its picture's URL. */
	private static String wifiAreas() throws IOException {
		Map<String, StringBuilder> areas = new LinkedHashMap<String, StringBuilder>();
		Map<String, String> heads = new HashMap<String, String>();
		for (Map<String, String> row : rows("wifi_areas.txt")) {
			if (!areas.containsKey(row.get("name"))) {
				areas.put(row.get("name"), new StringBuilder());
				heads.put(row.get("name"), leaf("name", row.get("name")) + leaf("pingyin", row.get("pingyin"))
						+ leaf("pingyinshort", row.get("pingyinshort")));
			}
			areas.get(row.get("name")).append("<a>").append(leaf("areaname", row.get("areaname")))
					.append(leaf("URL", "http://flightdata.example:8084/wifi/" + row.get("picture"))).append("</a>");
		}
		StringBuilder s = new StringBuilder("<airports>");
		for (String name : areas.keySet())
			s.append("<g>").append(heads.get(name)).append("<areas>").append(areas.get(name)).append("</areas></g>");
		return s.append("</airports>").toString();
	}

	private static void wifiPicture(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/wifi/".length());
		File file = new File(DATA + "wifi/" + name);
		if (name.contains("/") || !file.isFile())
			reply(ex, 404, "text/plain", "no such picture: " + name);
		else
			reply(ex, 200, "image/png", Files.readAllBytes(file.toPath()));
	}

	private static Map<String, String> wifiPortalAt(String portalIP) throws IOException {
		for (Map<String, String> row : rows("wifi_portals.txt"))
			if (row.get("portalIP").equals(portalIP))
				return row;
		return null;
	}

	private static void redirect(HttpExchange ex, String location) throws IOException {
		ex.getResponseHeaders().set("Location", location);
		ex.sendResponseHeaders(302, -1);
	}

	/** The captive-portal probe: the open page once the device has a session, else its portal's answer. */
	private static void wifiProbe(HttpExchange ex) throws IOException {
		String ip = ex.getRemoteAddress().getAddress().getHostAddress();
		Map<String, String> portal = wifiPortal == null || wifiSessions.containsKey(ip) ? null : wifiPortalAt(wifiPortal);
		if (portal == null)
			reply(ex, 200, "text/html", "<html><title>百度一下</title></html>");
		else if (portal.get("portalType").isEmpty())
			// a portal that shows its own page instead of redirecting
			reply(ex, 200, "text/html", "<html><a href=\"http://" + portal.get("portalIP")
					+ ":8080/airport/index.do?aiport=" + portal.get("airport") + "\">登录</a></html>");
		else
			redirect(ex, "http://" + portal.get("portalIP") + ":8080/airport/index.do?airport=" + portal.get("airport"));
	}

	/** A portal's entry page: old mode and fat AP send the device on to their gateway. */
	private static void wifiIndex(HttpExchange ex, Map<String, String> portal) throws IOException {
		String ip = ex.getRemoteAddress().getAddress().getHostAddress();
		String at = "http://" + portal.get("portalIP") + ":8080/airport/";
		String[] gateway = portal.get("gateway").split(":");
		if (portal.get("portalType").equals("PortalTypeGuangzhouV2"))
			redirect(ex, at + "aclogin.do?sip=" + gateway[0] + "&wlanuserip=" + ip);
		else if (portal.get("portalType").equals("PortalTypeGuangzhouV1"))
			redirect(ex, at + "universalPortalEntrance.do?res=notyet&uamip=" + gateway[0] + "&uamport=" + gateway[1]
					+ "&challenge=" + Long.toHexString(random.nextLong()) + "&userurl=http://www.baidu.com/");
		else
			reply(ex, 200, "text/html", "<html>请在客户端中登录</html>");
	}

	/** A user signs in as "<phone>@jf" with the app's password; a guest account with its own. */
	private static boolean wifiMember(String username, String password) {
		String phone = username == null ? "" : username.replaceFirst("@jf$", "");
		String expected = username != null && username.endsWith("@jf") && users.containsKey(phone)
				? users.get(phone).get("password") : wifiAccounts.get(username);
		return expected != null && expected.equals(password);
	}

	private static String wifiLogin(Map<String, String> portal, String ip, String username, String password) {
		return wifiMember(username, password) ? wifiSession(portal, ip) : "401";
	}

	private static String wifiSession(Map<String, String> portal, String ip) {
		wifiSessions.put(ip, portal.get("portalIP"));
		String day = portal.get("portalIP") + " " + new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		wifiLogins.put(day, (wifiLogins.containsKey(day) ? wifiLogins.get(day) : 0) + 1);
		return "200";
	}

	private static String wifiLogout(Map<String, String> portal, String ip) {
		return ip != null && wifiSessions.remove(ip, portal.get("portalIP")) ? "200" : "404";
	}

	/** The login pages of the old-mode gateway (form → page → result) and the fat AP's (one 302). */
	private static void wifiGateway(HttpExchange ex, Map<String, String> portal) throws IOException {
		String ip = ex.getRemoteAddress().getAddress().getHostAddress();
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = form(ex);
		if (portal.get("portalType").equals("PortalTypeGuangzhouV1")) {
			boolean ok = path.equals("/login") && wifiLogin(portal, ip, q.get("username"), q.get("temp_password")).equals("200");
			redirect(ex, "http://" + portal.get("portalIP") + ":8080/airport/universalPortalEntrance.do?res="
					+ (ok ? "success" : "failed") + "&userurl=" + q.get("userurl"));
		} else if ("POST".equals(ex.getRequestMethod())) {
			String token = Long.toHexString(random.nextLong());
			if (wifiMember(q.get("username"), q.get("password")))
				wifiTokens.put(token, q.get("username"));
			reply(ex, 200, "text/html", wifiTokens.containsKey(token)
					? "<script>window.location.href='/login?token=" + token + "';</script>" : "<html>用户名或密码错误</html>");
		} else if (path.equals("/login")) {
			String user = q.get("token") == null ? null : wifiTokens.remove(q.get("token"));
			reply(ex, 200, "text/html", user != null && wifiSession(portal, ip).equals("200")
					? "<script>var img = new Image(); img.src = \"/success.html\";</script>" : "<html>认证失败</html>");
		} else
			reply(ex, 200, "text/html", "<html>认证成功</html>");
	}

	/** A guest account for a user's other device: "name,password"; "501" for no user, "502" after three. */
	private static String wifiAccount(String phone) {
		if (phone == null || !users.containsKey(phone))
			return "501";
		if (!wifiIssued.containsKey(phone))
			wifiIssued.put(phone, new ArrayList<String>());
		if (wifiIssued.get(phone).size() >= 3)
			return "502";
		String name = "jf" + (100001 + wifiAccounts.size());
		wifiAccounts.put(name, String.format("%06d", random.nextInt(1000000)));
		wifiIssued.get(phone).add(name);
		return name + "," + wifiAccounts.get(name);
	}

	/** Online users (other passengers plus sessions) and today's logins of a portal. */
	private static void wifiLoad(HttpExchange ex, Map<String, String> portal) throws IOException {
		int online = Integer.parseInt(portal.get("online"));
		for (String at : wifiSessions.values())
			if (at.equals(portal.get("portalIP")))
				online++;
		Integer today = wifiLogins.get(portal.get("portalIP") + " " + new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		reply(ex, 200, "application/json", "{\"onlineNumber\":" + online + ",\"todayNumber\":"
				+ (Integer.parseInt(portal.get("today")) + (today == null ? 0 : today)) + "}");
	}
}
