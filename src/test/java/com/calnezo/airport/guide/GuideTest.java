/*
 * Drives the airport guide's screens end to end under Robolectric, against a backend started
 * before each test. The tests walk from POA_Main through the guide menu into saved lists, pickers
 * and detail pages, and check the text each row shows. The helpers chain together: fromGuide
 * clicks through POA_Main and opens each started intent with open, rows and texts flatten adapter
 * views into comparable strings, and await pumps the paused main looper until background loads
 * finish. Because frames are paused, every asynchronous check has to go through await.
 */
package com.calnezo.airport.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.beldania.FocusList;
import com.beldania.Index_Retrieve_Activity;
import com.beldania.POAGuide_Traffic_CityList;
import com.calnezo.flight.Airport_Bus_List;
import com.calnezo.poa.POA_Main;
import com.calnezo.poa.R;
import com.comm.SoapDataHandler_FocusList;
import com.comm.SoapDataHandler_Update_Expire;
import com.mapabc.mapapi.MapView;
import com.util.dal.DataBase_Focus_Interface;
import com.util.dal.DataBase_Info_WhichInfo_Update;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {

	@Before
	public void startBackend() throws Exception {
		Backend.start();
		// The loading dialog's endless animation would keep an idle main looper busy for ever on
		// pages whose WebView never finishes here: frames come only when await moves the clock.
		ShadowChoreographer.setPaused(true);
	}

	/** Runs the main looper, its clock and frames until the background work is done (at most 10 s). */
	static void await(Callable<Boolean> done) throws Exception {
		// 500 rounds of 20 ms make the 10 s limit. Each round advances the looper clock and then
		// sleeps in real time so worker threads can progress.
		for (int i = 0; i < 500 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		// Checked once more so that a timeout fails as an assertion rather than passing silently.
		assertTrue(done.call());
	}

	/** Starts the activity the intent names, as the system would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent intent) throws Exception {
		// The class comes from the intent's component, so any activity the app starts can be built
		// here; the unchecked cast fails only at the caller's assignment.
		Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	static Intent next(Activity a) {
		// Each call consumes one started intent, so a second call returns the next start or null.
		return shadowOf(a).getNextStartedActivity();
	}

	/** The text of every row the list's adapter makes. */
	static String rows(ListView list) {
		StringBuilder s = new StringBuilder();
		ListAdapter adapter = list.getAdapter();
		// A null adapter yields an empty string. Each row is built with no convertView, so view
		// recycling never affects the text.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			s.append(texts(adapter.getView(i, null, list))).append("\n");
		return s.toString();
	}

	static String texts(View v) {
		// Each TextView adds its text plus a space, which is why expected rows end in a space
		// before the newline: two TextViews A and B flatten to "A B ".
		if (v instanceof TextView)
			return ((TextView) v).getText() + " ";
		StringBuilder s = new StringBuilder();
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				s.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
		return s.toString();
	}

	/** Types the text key by key, as the user does. */
	static void type(EditText field, String text) {
		// Appending one character at a time fires the field's text watchers on every change, as
		// real typing does.
		for (char c : text.toCharArray())
			field.append(String.valueOf(c));
	}

	/** The position of the first row showing the text, or -1. */
	static int row(ListView list, String text) {
		// Matches by substring against the flattened rows and returns the first row that contains
		// the text.
		String[] shown = rows(list).split("\n");
		for (int i = 0; i < shown.length; i++)
			if (shown[i].contains(text))
				return i;
		return -1;
	}

	static void click(ListView list, int position) {
		// Uses the position as the id, which matches the adapters' position-based ids.
		list.performItemClick(null, position, position);
	}

	/** POA_Main's guide button, then the guide menu's row of the list. */
	static Activity fromGuide(int list, int row) throws Exception {
		// Each call builds a fresh POA_Main, so every walk starts from the home screen.
		POA_Main main = Robolectric.buildActivity(POA_Main.class).setup().get();
		main.findViewById(R.id.flight_guide_btn).performClick();
		POA_Guide guide = open(next(main));
		click((ListView) guide.findViewById(list), row);
		return open(next(guide));
	}

	@Test
	public void countersOfAnAirport() throws Exception {
		final Activity airports = fromGuide(R.id.list_first, 0);
		final ListView index = (ListView) airports.findViewById(R.id.list_airport);
		// The index adapter is set only once its data has loaded.
		await(() -> index.getAdapter() != null);
		assertTrue(rows(index).contains("北京首都"));
		type((EditText) airports.findViewById(R.id.search), "shhq");
		final ListView found = (ListView) airports.findViewById(R.id.list);
		// Typing moves the matches into the separate list R.id.list; the wait ends when exactly
		// one airport remains.
		await(() -> found.getAdapter().getCount() == 1);
		assertEquals(View.VISIBLE, found.getVisibility());
		assertEquals("上海虹桥 \n", rows(found));
		click(found, 0);
		Intent terminals = next(airports);
		assertEquals("上海虹桥", terminals.getStringExtra("airport_name"));
		// the terminal table is written on a worker thread after the list shows
		await(() -> rows((ListView) open(terminals).findViewById(R.id.list)).contains("东航值机柜台位于："));
		// Each check in the await opens a new activity; this final one reads the table after it
		// holds the counter text.
		String shown = rows((ListView) open(terminals).findViewById(R.id.list));
		assertTrue(shown, shown.contains("东航值机柜台位于： T2航站楼"));
	}

	@Test
	public void savedListsShowTheirSeedRows() throws Exception {
		// Each pair gives a guide list id and a row within it; seeds[i] is the start expected from
		// the saved list that pair opens.
		int[][] rows = { { R.id.list_first, 1 }, { R.id.list_second, 0 }, { R.id.list_second, 1 },
				{ R.id.list_second, 2 }, { R.id.list_third, 0 }, { R.id.list_third, 1 } };
		String[] seeds = { "中国南方航空公司 1件,5KG,20×40×55CM 20KG", "北京", "北京首都机场 距市区约20公里",
				"北京 -2℃~8℃ 北风3-4级", "中国南方航空公司 95539;4006695539", "北京首都机场 010-64541100" };
		for (int i = 0; i < rows.length; i++) {
			Activity focus = fromGuide(rows[i][0], rows[i][1]);
			assertTrue(focus instanceof FocusList);
			final ListView list = (ListView) focus.findViewById(R.id.list);
			final String seed = seeds[i];
			// the weather rows load their forecasts
			await(() -> rows(list).startsWith(seed));
		}
	}

	@Test
	public void savedListAddsAPickedEntryAndRemovesTickedOnes() throws Exception {
		Activity focus = fromGuide(R.id.list_third, 1);
		ListView saved = (ListView) focus.findViewById(R.id.list);
		// head_right on the saved list starts the picker for adding an entry.
		focus.findViewById(R.id.head_right).performClick();
		Intent pick = next(focus);
		final Activity picker = open(pick);
		final ListView index = (ListView) picker.findViewById(R.id.list);
		await(() -> row(index, "成都双流") >= 0);
		// the fetched airports are stored on a worker thread; the pick marks the stored row
		await(() -> SoapDataHandler_FocusList.openDataBase(picker, 3).getList().size() > 4);
		// The tap finishes the picker with a result, which the test hands back to the saved list
		// itself.
		click(index, row(index, "成都双流"));
		assertTrue(picker.isFinishing());
		shadowOf(focus).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertTrue(rows(saved).startsWith("成都双流机场 028-85205555"));

		// The menu item with id Menu.NONE starts the delete screen, which lists all five saved
		// entries.
		shadowOf(focus).clickMenuItem(Menu.NONE);
		Intent delete = next(focus);
		Activity deleter = open(delete);
		ListView ticks = (ListView) deleter.findViewById(R.id.list);
		assertEquals(5, ticks.getAdapter().getCount());
		// Clicking a freshly built row view ticks that entry; btn_delete then returns the result
		// code the saved list acts on.
		ticks.getAdapter().getView(row(ticks, "北京首都机场"), null, ticks).performClick();
		deleter.findViewById(R.id.btn_delete).performClick();
		shadowOf(focus).receiveResult(delete, shadowOf(deleter).getResultCode(), null);
		assertEquals(4, saved.getAdapter().getCount());
		assertEquals(-1, row(saved, "北京首都机场"));
		assertTrue(row(saved, "成都双流机场") >= 0);
	}

	/** The first row of the saved list of the guide menu's row, tapped. */
	static Intent firstRowOf(int list, int row) throws Exception {
		Activity focus = fromGuide(list, row);
		click((ListView) focus.findViewById(R.id.list), 0);
		return next(focus);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void savedRowsOpenTheirPages() throws Exception {
		Activity rule = open(firstRowOf(R.id.list_first, 1));
		assertEquals("中国南方航空公司", text(rule, R.id.title));
		assertEquals("http://app-host.example:8084/luggage/cz.htm",
				shadowOf((WebView) rule.findViewById(R.id.webview)).getLastLoadedUrl());

		MapView map = (MapView) open(firstRowOf(R.id.list_second, 0)).findViewById(R.id.traffic_mapView);
		assertTrue(map.isTraffic());
		// Map centres are integer microdegrees, so dividing by 1E6 gives degrees, compared to
		// within 1E-5.
		assertEquals(39.87, map.getMapCenter().getLatitudeE6() / 1E6, 1E-5);
		assertEquals(116.39, map.getMapCenter().getLongitudeE6() / 1E6, 1E-5);

		// This row passes the airport code on in key_data_object rather than showing data itself.
		assertEquals("PEK", firstRowOf(R.id.list_second, 1).getStringExtra("key_data_object"));

		final Activity weather = open(firstRowOf(R.id.list_second, 2));
		// The forecast loads in the background; the wait watches the third day's field before all
		// seven texts are compared.
		await(() -> text(weather, R.id.third_day_temp).length() > 0);
		assertEquals("北京 晴 -2℃~8℃ 多云 -4℃~6℃ 阴 0℃~9℃", text(weather, R.id.city) + " "
				+ text(weather, R.id.first_day_weather) + " " + text(weather, R.id.first_day_temp) + " "
				+ text(weather, R.id.second_day_weather) + " " + text(weather, R.id.second_day_temp) + " "
				+ text(weather, R.id.third_day_weather) + " " + text(weather, R.id.third_day_temp));

		Activity airlines = fromGuide(R.id.list_third, 0);
		click((ListView) airlines.findViewById(R.id.list), 0);
		// Tapping an airline raises a dialog of its numbers; row 1 dials the second number as a
		// tel URI.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		assertEquals("tel:4006695539", next(airlines).getData().toString());

		final Activity contacts = open(firstRowOf(R.id.list_third, 1));
		final ListView phones = (ListView) contacts.findViewById(R.id.list);
		await(() -> phones.getAdapter() != null);
		// A row with several numbers keeps them comma-joined in one line.
		assertEquals("问询 010-64541100 \n失物招领 010-64599090 \n医疗急救 010-64591919,010-64591920 \n", rows(phones));
		click(phones, 1);
		assertEquals("tel:010-64599090", next(contacts).getData().toString());
	}

	@Test
	public void groundTransportOfAnAirport() throws Exception {
		final Activity transport = open(firstRowOf(R.id.list_second, 1));
		final ListView rail = (ListView) transport.findViewById(R.id.list_orbit);
		await(() -> rail.getAdapter() != null);
		// Only the rail list is awaited; by then the bus list and taxi page are filled too.
		assertEquals("机场快轨: 东直门 - 首都机场T3 06:00 22:30 25元 \n", rows(rail));
		transport.findViewById(R.id.btn_bus).performClick();
		assertEquals(View.GONE, transport.findViewById(R.id.layout_orbit).getVisibility());
		assertEquals(View.VISIBLE, transport.findViewById(R.id.layout_bus).getVisibility());
		ListView bus = (ListView) transport.findViewById(R.id.list_bus);
		assertTrue(rows(bus).startsWith("机场巴士1线: 方庄 - 首都机场 05:00 21:00 30元 \n机场巴士3线:"));
		assertEquals("http://airport-guide.example:8084/taxi/PEK.htm",
				shadowOf((WebView) transport.findViewById(R.id.webview)).getLastLoadedUrl());

		transport.findViewById(R.id.btn_orbit_map).performClick();
		// The rail map is a packaged asset loaded into a WebView.
		assertEquals("file:///android_asset/rail_map_pek.jpg",
				open(next(transport)).<WebView>findViewById(R.id.webview).getUrl());
		click(rail, 0);
		Activity line = open(next(transport));
		assertEquals("轨道详情 东直门-首都机场T3 25元 首班车06:00，末班车22:30 10分钟 三元桥、T2", text(line, R.id.title) + " "
				+ text(line, R.id.bus_line) + " " + text(line, R.id.ticket_price) + " " + text(line, R.id.time_span)
				+ " " + text(line, R.id.interval) + " " + text(line, R.id.transit));
		line.findViewById(R.id.head_right).performClick();
		assertEquals("轨道交通图", open(next(line)).<TextView>findViewById(R.id.title).getText());
	}

	@Test
	public void screensTheHostStarts() throws Exception {
		Intent buses = new Intent(RuntimeEnvironment.getApplication(), Airport_Bus_List.class);
		// Started directly with an airport code under key_url, bypassing the guide menu.
		final Activity list = open(buses.putExtra("key_url", "PVG"));
		final ListView rail = (ListView) list.findViewById(R.id.list_orbit);
		await(() -> rail.getAdapter() != null);
		assertEquals("磁悬浮: 龙阳路 - 浦东机场 06:45 21:40 50元 \n", rows(rail));
		ListView bus = (ListView) list.findViewById(R.id.list_bus);
		assertEquals("机场一线: 虹桥枢纽 - 浦东机场 06:00 23:00 30元 \n", rows(bus));
		click(bus, 0);
		assertEquals("巴士详情", open(next(list)).<TextView>findViewById(R.id.title).getText());

		final Activity cities = open(new Intent(RuntimeEnvironment.getApplication(), POAGuide_Traffic_CityList.class));
		final ListView names = (ListView) cities.findViewById(R.id.list);
		// Waits for actual rows, not just for an adapter.
		await(() -> names.getAdapter() != null && names.getAdapter().getCount() > 0);
		assertTrue(rows(names).startsWith("北京 \n上海 \n广州 \n成都 \n"));
		// Row 3 is the fourth city, and its traffic map centres on that city.
		click(names, 3);
		MapView map = (MapView) open(next(cities)).findViewById(R.id.traffic_mapView);
		assertEquals(30.67, map.getMapCenter().getLatitudeE6() / 1E6, 1E-5);
	}

	static boolean expired(Context context, int type) {
		// Opens the table, reads the flag and closes it, so each poll sees the current state.
		DataBase_Focus_Interface db = SoapDataHandler_FocusList.openDataBase(context, type);
		boolean expired = db.isExpire();
		db.close();
		return expired;
	}

	@Test
	public void aRefreshedTableStaysUntilTheServerDateIsLater() throws Exception {
		final Context context = RuntimeEnvironment.getApplication();
		// The server's update dates are stored on a worker thread, hence the wait below.
		new SoapDataHandler_Update_Expire(context).process(false);
		final DataBase_Info_WhichInfo_Update dates = new DataBase_Info_WhichInfo_Update(context);
		await(() -> dates.getDbDateInfo("taxi") != null);
		// seeded rows carry no stamp
		assertTrue(expired(context, 2));
		// This walk loads the type 2 table from the server, which stamps it and clears the expiry.
		fromGuide(R.id.list_second, 1);
		await(() -> !expired(context, 2));
		// stubs/backend/data/airports.txt dates taxi 2024-05-01 08:00:00
		assertTrue(dates.isExpire("taxi", new Date("2024/05/01 07:59:59")));
		assertTrue(!dates.isExpire("taxi", new Date("2024/05/01 08:00:00")));
		assertTrue(dates.isExpire("no such type", new Date()));
		dates.close();
	}

	static Intent picker(int type, String... shown) {
		// bundle_key_type picks the data set, and key_data_object lists the names already shown,
		// which the picker hides.
		return new Intent(RuntimeEnvironment.getApplication(), Index_Retrieve_Activity.class)
				.putExtra("bundle_key_type", type).putExtra("key_data_object", new ArrayList<String>(Arrays.asList(shown)));
	}

	static String sideBar(Activity picker) {
		return texts(picker.findViewById(R.id.index_layout));
	}

	@Test
	public void pickerGroupsHotFirstRecentOnTopAndHidesShownNames() throws Exception {
		final Activity airports = open(picker(9, "北京首都"));
		final ListView list = (ListView) airports.findViewById(R.id.list);
		await(() -> list.getAdapter() != null);
		// For type 9 a hot group comes first, then one header per initial letter.
		assertEquals("热门 B C G H S X ", sideBar(airports));
		assertTrue(rows(list).startsWith("热门 \n北京首都 \n广州 \n上海浦东 \nB \n北京首都 \nC \n成都双流 \n"));
		((TextView) ((LinearLayout) airports.findViewById(R.id.index_layout)).getChildAt(2)).performClick();
		assertEquals(6, list.getSelectedItemPosition());
		// Row 7 is the first airport under that header, and the result intent carries the whole
		// entity.
		click(list, 7);
		assertEquals("CTU", ((com.xml.entity.AirportNameCode) shadowOf(airports).getResultIntent()
				.getSerializableExtra("key_data_object")).getCode());

		// With no names hidden, the previous pick now heads a recent group.
		final Activity again = open(picker(9));
		final ListView list2 = (ListView) again.findViewById(R.id.list);
		await(() -> list2.getAdapter() != null);
		assertTrue(sideBar(again).startsWith("最近 热门 B "));
		assertTrue(rows(list2).startsWith("最近 \n成都双流 \n热门 \n"));

		// For type 4 the list shows only letter groups, without the shown cities.
		final Activity cities = open(picker(4, "北京", "上海", "广州"));
		final ListView list3 = (ListView) cities.findViewById(R.id.list);
		await(() -> list3.getAdapter() != null);
		assertEquals("C \n成都 \n重庆 \nH \n杭州 \nK \n昆明 \nN \n南京 \nS \n深圳 \nW \n武汉 \nX \n西安 \n厦门 \n",
				rows(list3));
		type((EditText) cities.findViewById(R.id.search), "x");
		final ListView found = (ListView) cities.findViewById(R.id.filter_list);
		await(() -> found.getAdapter().getCount() == 2);
		// While a search is active, the letter-select layout is hidden and matches appear in
		// filter_list.
		assertEquals(View.GONE, cities.findViewById(R.id.select_layout).getVisibility());
	}

	@Test
	public void hotlineTextSplitsIntoRowsAndNumbers() throws Exception {
		Intent hotlines = new Intent(RuntimeEnvironment.getApplication(), Contact_Airport_Activity.class);
		final Activity contacts = open(hotlines.putExtra("key_data_object", "PEK"));
		final ListView phones = (ListView) contacts.findViewById(R.id.list);
		await(() -> phones.getAdapter() != null);
		// Row 2 holds two numbers, so the tap raises a dialog listing them one per row.
		click(phones, 2);
		ListView numbers = ShadowAlertDialog.getLatestAlertDialog().getListView();
		assertEquals("010-64591919 \n010-64591920 \n", rows(numbers));
		numbers.performItemClick(null, 1, 1);
		assertEquals("tel:010-64591920", next(contacts).getData().toString());
	}
}
