/*
 * Robolectric tests of FlightQuery's number and route searches, its location prefill and its
 * subscribed tab, plus static helpers that FlightDynamicTest imports. The helpers act as a user
 * would: they click a tab or field, type, press query, and catch from the activity's shadow the
 * intent it started. For the airport and date pickers they build the picker, choose in it and hand
 * its result intent back with receiveResult. Replies come from background work, so await idles the
 * main looper in 20 ms steps until a condition holds.
 */
package com.calnezo.flight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.beldania.Index_Retrieve_Activity;
import com.calnezo.poa.R;
import com.calnezo.settings.SignInTest;
import com.calnetra.GetDataBySoap;
import com.comm.POA_UserInfo;
import com.util.CalendarActivity;
import com.util.ElasticListView;
import com.util.Custom_EditText;
import com.xml.entity.FlightEntity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class FlightQueryTest {

	@Before
	public void startBackend() throws Exception {
		// Runs before every test, so the queries below get answers from the backend.
		Backend.start();
	}

	/** Runs the main looper until the background work is done (at most 10 s). */
	static void await(Callable<Boolean> done) throws Exception {
		// At most 500 rounds of idle plus a 20 ms sleep, about 10 s; idle runs what background
		// threads posted to the main looper, and the closing assertTrue fails the test when time
		// runs out rather than returning quietly.
		for (int i = 0; i < 500 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.call());
	}

	/** Types a flight number on FlightQuery's number tab, queries and returns the screen started. */
	static Intent queryNumber(FlightQuery query, String no) throws Exception {
		// The same query button serves the route search, so the number tab is chosen before
		// typing.
		query.findViewById(R.id.btn_line_num).performClick();
		((EditText) query.findViewById(R.id.edt_number)).setText(no);
		query.findViewById(R.id.btn_location_query).performClick();
		final Intent[] next = new Intent[1];
		// The first started intent is stored in next[0] and kept; a toast ends the wait with null
		// instead, so callers that expect a toast reset ShadowToast first, or an earlier toast
		// would end the wait at once.
		await(() -> next[0] != null || (next[0] = shadowOf(query).getNextStartedActivity()) != null
				|| ShadowToast.shownToastCount() > 0);
		return next[0];
	}

	/** The next screen the activity starts, once the background work has started it. */
	static Intent started(Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		// The same capture without the toast exit: if nothing is started, await fails after its
		// timeout.
		await(() -> next[0] != null || (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Picks the airport that the typed short pinyin finds in the picker the field opens. */
	static void pickAirport(FlightQuery query, int field, String pinyin) throws Exception {
		query.findViewById(field).performClick();
		Intent intent = shadowOf(query).getNextStartedActivity();
		// The airport field must open the picker with bundle_key_type 9.
		assertEquals(9, intent.getIntExtra("bundle_key_type", 0));
		Index_Retrieve_Activity picker = Robolectric.buildActivity(Index_Retrieve_Activity.class, intent).setup().get();
		final ListView found = (ListView) picker.findViewById(R.id.filter_list);
		// The picker's adapter is set in the background, so the search text is typed only after it
		// exists, and the first match is clicked only after the filter has filled the list.
		await(() -> found.getAdapter() != null);
		((EditText) picker.findViewById(R.id.search)).setText(pinyin);
		await(() -> found.getAdapter().getCount() > 0);
		found.performItemClick(null, 0, 0);
		// Hands the picker's result intent to the query screen as the return of the activity it
		// started, which is how the chosen airport reaches the field.
		shadowOf(query).receiveResult(intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
	}

	/** Picks the day so many days from today in the calendar the date field opens. */
	static void pickDate(FlightQuery query, int days) throws Exception {
		query.findViewById(R.id.flight_date_location).performClick();
		Intent intent = shadowOf(query).getNextStartedActivity();
		CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, intent).setup().get();
		GridView grid = (GridView) calendar.findViewById(R.id.grid);
		Calendar day = Calendar.getInstance();
		// Target day is today plus days; when it falls in the next month the calendar is paged
		// forward once, e.g. days = 1 on the last day of a month, so only one page forward is ever
		// taken.
		day.add(Calendar.DAY_OF_MONTH, days);
		if (day.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH))
			calendar.findViewById(R.id.img_next).performClick();
		SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd");
		// Each grid item is a Date, and comparing yyyy-MM-dd strings ignores the time of day;
		// every matching cell is clicked.
		for (int i = 0; i < grid.getCount(); i++)
			if (ymd.format((Date) grid.getItemAtPosition(i)).equals(ymd.format(day.getTime())))
				grid.performItemClick(null, i, i);
		shadowOf(query).receiveResult(intent, Activity.RESULT_OK, shadowOf(calendar).getResultIntent());
	}

	static FlightQuery open() {
		// The explicit intent for FlightQuery is the same kind a launch from another screen would
		// carry.
		return Robolectric.buildActivity(FlightQuery.class,
				new Intent(RuntimeEnvironment.getApplication(), FlightQuery.class)).setup().get();
	}

	@Test
	public void numberQueryOpensDetailForOneFlightAndListForSeveral() throws Exception {
		FlightQuery query = open();
		Intent detail = queryNumber(query, "CA1501");
		assertEquals(FlightDynamic.class.getName(), detail.getComponent().getClassName());
		// A single-leg number goes straight to FlightDynamic with the FlightEntity as
		// key_data_object.
		FlightEntity flight = (FlightEntity) detail.getSerializableExtra("key_data_object");
		assertEquals("PEK", flight.getDepcode());
		assertEquals("上海", flight.getDesCity());

		// HU7805 flies two legs
		Intent list = queryNumber(query, "HU7805");
		assertEquals(FlightList.class.getName(), list.getComponent().getClassName());
		FlightList screen = Robolectric.buildActivity(FlightList.class, list).setup().get();
		assertEquals("HU7805", ((TextView) screen.findViewById(R.id.tv_list_name)).getText().toString());
		assertEquals(2, ((ListView) screen.findViewById(R.id.list_time)).getAdapter().getCount());
	}

	@Test
	public void flightNumberFormatDecidesTheCall() throws Exception {
		FlightQuery query = open();
		// digits only go to GetFlightByNum: CA1501 and MU1501
		Intent list = queryNumber(query, "1501");
		assertEquals(FlightList.class.getName(), list.getComponent().getClassName());
		// flightEntityList is static on FlightQuery and holds the latest result, here the two
		// flights the digits matched.
		assertEquals(2, FlightQuery.flightEntityList.size());

		// Each of these fails the format check; the reset before each one makes the latest toast
		// belong to that number.
		for (String wrong : new String[] { "C1501", "CA15", "15" }) {
			ShadowToast.reset();
			assertNull(queryNumber(query, wrong));
			assertEquals("航班号格式错误", ShadowToast.getTextOfLatestToast());
		}
		ShadowToast.reset();
		// ZH9999 passes the format check, so the request is made and only the empty answer gives
		// the toast.
		assertNull(queryNumber(query, "ZH9999"));
		assertEquals("无此航班动态", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void routeQueryListsTheFlightsBetweenPickedAirports() throws Exception {
		FlightQuery query = open();
		query.findViewById(R.id.btn_location_query).performClick();
		// With no number and no airports, the query only shows a toast and starts nothing.
		assertEquals("航班号或出发地，到达地不可为空！", ShadowToast.getTextOfLatestToast());
		pickAirport(query, R.id.edt_start, "bjsd");
		pickAirport(query, R.id.edt_end, "shhq");
		pickDate(query, 1);
		query.findViewById(R.id.btn_location_query).performClick();
		Intent next = started(query);
		// The list screen's title comes in as the two airport names joined by a space.
		assertEquals("北京首都 上海虹桥", next.getStringExtra("key_data_object"));
		FlightList list = Robolectric.buildActivity(FlightList.class, next).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.list_time);
		// PEK to SHA: HU7805 06:40, CA1501 08:00, MU5102 10:30 (45 minutes late), MU5138 20:30
		assertEquals("HU7805", ((FlightEntity) rows.getItemAtPosition(0)).getNo());
		// After sorting by time MU5138 at 20:30 is first and MU5102 is second with 11:15, its
		// 10:30 plus 45 minutes late; characters 11 to 15 of the time's string are HH:mm.
		list.findViewById(R.id.order_by_time).performClick();
		assertEquals("MU5138", ((FlightEntity) rows.getItemAtPosition(0)).getNo());
		assertEquals("11:15", ((FlightEntity) rows.getItemAtPosition(1)).getDeptimeR().toString().substring(11, 16));
		list.findViewById(R.id.order_by_name).performClick();
		ShadowDialog.getLatestDialog().dismiss();
		// Item 3 of the airline dialog keeps only that airline's flights, which leaves two rows.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3);
		assertEquals(2, rows.getAdapter().getCount());
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("东方航空", ((TextView) row.findViewById(R.id.flight_company)).getText().toString());
		assertEquals("北京首都2", ((TextView) row.findViewById(R.id.departure_airport)).getText().toString());
	}

	@Test
	public void departureIsPrefilledFromTheLocationFix() throws Exception {
		// setLocation is static on LocationClient, so the finally block clears it and other tests
		// start with no location.
		LocationClient.setLocation("广东省广州市白云区");
		try {
			FlightQuery query = open();
			shadowOf(Looper.getMainLooper()).idle();
			Custom_EditText start = (Custom_EditText) query.findViewById(R.id.edt_start);
			// From the located address only the city, 广州, ends up in the departure field.
			assertEquals("广州", start.getContent());
		} finally {
			LocationClient.setLocation(null);
		}
	}

	/**
	 * Today's date moved by days; a negative count gives a past day.
	 */
	static Date day(int days) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, days);
		return day.getTime();
	}

	@Test
	public void subscribedTabListsCurrentBeforeArrivedWithUnreadCountsAndDeletes() throws Exception {
		String device = "860000000000401";
		FlightDynamicTest.device(device);
		// Saves a signed-in user; the two subscriptions below are made under the device id only,
		// and the tab must still list them.
		POA_UserInfo.saveLoginState(RuntimeEnvironment.getApplication(), "40101", "13900004001", "123456");
		// made on this phone before signing in: yesterday's CZ3101 (arrived) and tomorrow's HU7601
		GetDataBySoap.SubscribeFlight("CZ3101", "CAN", "PEK", device, day(-1), true, "");
		GetDataBySoap.SubscribeFlight("HU7601", "PEK", "PVG", device, day(1), true, "");
		Backend.cancelled.add("HU7601");

		FlightQuery query = open();
		query.findViewById(R.id.btn_subscribed).performClick();
		ElasticListView list = (ElasticListView) query.findViewById(R.id.layout_subscribe);
		// pull the list down past its header and let go
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 0, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 2000, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 2000, 0));
		await(() -> list.getAdapter().getCount() == 5);
		// the pull header, then the sections
		assertEquals("当前航班", ((TextView) list.getAdapter().getView(1, null, list)).getText());
		assertEquals("HU7601", FlightDynamicTest.flightAt(list, 2).getNo());
		View current = list.getAdapter().getView(2, null, list);
		// HU7601 was cancelled, so it carries one unread notice; CZ3101 has none shown.
		assertEquals("1", ((TextView) current.findViewById(R.id.flight_dynamic)).getText());
		assertEquals("已到达航班", ((TextView) list.getAdapter().getView(3, null, list)).getText());
		assertEquals("CZ3101", FlightDynamicTest.flightAt(list, 4).getNo());

		// Tapping a flight row starts its detail with that FlightEntity as key_data_object.
		list.performItemClick(null, 4, 4);
		assertEquals("CZ3101", ((FlightEntity) started(query).getSerializableExtra("key_data_object")).getNo());

		// Menu item 0 opens FlightDelete; chb_all selects every row before deleting.
		shadowOf(query).clickMenuItem(0);
		FlightDelete delete = Robolectric.buildActivity(FlightDelete.class, started(query)).setup().get();
		delete.findViewById(R.id.chb_all).performClick();
		delete.findViewById(R.id.btn_delete).performClick();
		await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(delete.isFinishing());
		// Idling after the delete screen finishes lets the query screen reload its table.
		shadowOf(Looper.getMainLooper()).idle();
		// the query screen reloads the emptied table: header, "当前航班" and the hint row
		assertEquals(3, list.getAdapter().getCount());
		// With no subscription left, menu item 1 only shows the empty toast.
		shadowOf(query).clickMenuItem(1);
		await(() -> "无航班动态订阅".equals(ShadowToast.getTextOfLatestToast()));

		// Back first hides the tab's hint, then closes the screen
		SignInTest.back(query);
		assertFalse(query.isFinishing());
		SignInTest.back(query);
		assertTrue(query.isFinishing());
	}
}
