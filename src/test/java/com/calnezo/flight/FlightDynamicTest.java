/*
 * Robolectric tests of the flight detail screen and the screens it leads to: airline info, airport
 * detail with its traffic rows, subscribing, notices and status words. Each test gets the
 * FlightDynamic intent by driving a FlightQuery with FlightQueryTest's helpers. It then builds
 * each following activity from the intent the previous one started, read from its shadow, so
 * control passes between screens through captured intents. Background replies are waited for with
 * await, which pumps the main looper. A device id set on the shadowed TelephonyManager keeps each
 * test's subscriptions apart, and adding a number to Backend.cancelled gives that flight a
 * cancellation.
 */
package com.calnezo.flight;

import static com.calnezo.flight.FlightQueryTest.await;
import static com.calnezo.flight.FlightQueryTest.open;
import static com.calnezo.flight.FlightQueryTest.pickDate;
import static com.calnezo.flight.FlightQueryTest.queryNumber;
import static com.calnezo.flight.FlightQueryTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.FlightSubscribeList_Adapter.CapsureFlightEntity;
import com.calnetra.GetDataBySoap;
import com.calnezo.poa.R;
import com.xml.entity.FlightEntity;
import com.xml.entity.NotificationEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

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
public class FlightDynamicTest {

	@Before
	public void startBackend() throws Exception {
		// Runs before every test, so every screen built below finds the backend already answering
		// its requests.
		Backend.start();
	}

	/** Gives this test's phone its own device id, so its subscriptions are its own. */
	static void device(String id) {
		// Robolectric's TelephonyManager shadow lets a test set the device id, and each test
		// passes its own number (for example 860000000000301 or 860000000000501) so subscriptions
		// made under one id do not show up in another test.
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId(id);
	}

	/** The flight of that day subscribed on this test's own device and then cancelled, so it has a notice. */
	static void cancelledAfterSubscribing(String device, String no, String dep, String des, Date day)
			throws Exception {
		device(device);
		// Subscribes straight through GetDataBySoap before any screen exists, passing the same id
		// explicitly; only the later add to Backend.cancelled gives the flight its cancellation
		// notice.
		GetDataBySoap.SubscribeFlight(no, dep, des, device, day, true, "");
		Backend.cancelled.add(no);
	}

	/**
	 * Rows of the subscribed list hold a CapsureFlightEntity around each FlightEntity; positions
	 * also count the pull header and section titles, so the first flight is at position 2.
	 */
	static FlightEntity flightAt(ListView subscribed, int position) {
		return ((CapsureFlightEntity) subscribed.getItemAtPosition(position)).entity;
	}

	/**
	 * Finds the view under the given root and returns its text as a String; a ClassCastException
	 * follows if the id names a view that is not a TextView.
	 */
	static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void detailShowsTheFlightAndOpensAirlineAndAirportScreens() throws Exception {
		FlightQuery query = open();
		// queryNumber returns the intent FlightQuery started for a single-leg flight, and building
		// FlightDynamic from that intent shows that flight.
		FlightDynamic detail = Robolectric.buildActivity(FlightDynamic.class, queryNumber(query, "CA1501")).setup().get();
		View screen = detail.getWindow().getDecorView();
		assertEquals("国际航空CA1501", text(screen, R.id.flight_no));
		assertEquals("北京首都机场 3航站楼", text(screen, R.id.dep_airport));
		assertEquals("08:00", text(screen, R.id.dep_time_current));
		// weather of both cities and the airline's check-in counter come in the background
		await(() -> !text(screen, R.id.dep_city_tem).isEmpty() && !text(screen, R.id.des_city_tem).isEmpty()
				&& detail.findViewById(R.id.boardcard_account).getVisibility() == View.VISIBLE);
		assertEquals("-2℃~8℃", text(screen, R.id.dep_city_tem));
		assertEquals("6℃~12℃", text(screen, R.id.des_city_tem));
		assertEquals("值机柜台：T3航站楼 F-L区", text(screen, R.id.boardcard_account));
		assertEquals("乘机提示：起飞前45分钟停止办理登记手续", text(screen, R.id.boardcard_time));

		// The click only records the started intent on the shadow; building Flight_Airline_Info
		// from it is how the test enters the airline screen.
		detail.findViewById(R.id.flight_info_detail).performClick();
		Intent airline = shadowOf(detail).getNextStartedActivity();
		assertEquals("CA", airline.getStringExtra("bundle_key_airline_code"));
		Flight_Airline_Info info = Robolectric.buildActivity(Flight_Airline_Info.class, airline).setup().get();
		View infoScreen = info.getWindow().getDecorView();
		// The phone numbers are shown as soon as the screen is set up, while the luggage rule
		// arrives in the background, hence the await on the next line.
		assertEquals("95583\n4008100999", text(infoScreen, R.id.tv_phone_num));
		await(() -> text(infoScreen, R.id.tv_luggage_check).equals("20KG,100×60×40CM"));

		detail.findViewById(R.id.des_detail).performClick();
		Intent airport = shadowOf(detail).getNextStartedActivity();
		// Tapping the destination side must send bundle_key_type 2, and the screen built from it
		// is titled with the arrival airport of CA1501.
		assertEquals(2, airport.getIntExtra("bundle_key_type", 0));
		FlightAirportDetail shanghai = Robolectric.buildActivity(FlightAirportDetail.class, airport).setup().get();
		assertEquals("上海虹桥机场", text(shanghai.getWindow().getDecorView(), R.id.title));
		String[] targets = { "beldania.POAGuide_Traffic_Detail", "flight.Flight_Traffic_Info",
				"airport.guide.Contact_Airport_Activity" };
		ListView rows = (ListView) shanghai.findViewById(R.id.list);
		// Row i must start the screen whose class name ends with targets[i]; started() waits
		// because the row's screen is started from background work, and the view argument is null
		// since only the position is read.
		for (int i = 0; i < targets.length; i++) {
			rows.performItemClick(null, i, i);
			Intent next = started(shanghai);
			assertTrue(next.getComponent().getClassName().endsWith(targets[i]));
		}
	}

	@Test
	public void roadTrafficOfACityTheAppKeepsNoPositionFor() throws Exception {
		// CA4113 lands in Chengdu, a city with no road-traffic position, so the first row of its
		// airport screen shows a toast instead of starting a screen.
		FlightDynamic detail = Robolectric.buildActivity(FlightDynamic.class, queryNumber(open(), "CA4113")).setup().get();
		detail.findViewById(R.id.des_detail).performClick();
		FlightAirportDetail chengdu = Robolectric.buildActivity(FlightAirportDetail.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		((ListView) chengdu.findViewById(R.id.list)).performItemClick(null, 0, 0);
		assertEquals("暂不支持成都的实时路况", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void subscribingSwitchesTheDetailAndTheQueryScreenRefetches() throws Exception {
		device("860000000000301");
		FlightQuery query = open();
		// The date is picked before the number query, so the detail and the subscription made from
		// it carry tomorrow's date.
		pickDate(query, 1);
		Intent intent = queryNumber(query, "MU5138");
		FlightDynamic detail = Robolectric.buildActivity(FlightDynamic.class, intent).setup().get();
		// Before subscribing the unfocused layout is visible; the focused one replaces it only
		// after the subscribe request answers, which is why the following check is an await.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_unfocus).getVisibility());
		detail.findViewById(R.id.btn_subscribe_flight).performClick();
		await(() -> detail.findViewById(R.id.layout_focus).getVisibility() == View.VISIBLE);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// the broadcast makes the query screen fetch its subscriptions again
		ListView subscribed = (ListView) query.findViewById(R.id.layout_subscribe);
		// rows: the pull header, "当前航班", the flight
		await(() -> flightAt(subscribed, 2) != null);
		// Position 2 because positions 0 and 1 hold the pull header and the section title.
		assertEquals("MU5138", flightAt(subscribed, 2).getNo());

		// refresh asks again and shows the answer
		((TextView) detail.findViewById(R.id.dep_time_current)).setText("");
		// The departure time was cleared on the line above so the await below passes only if the
		// refresh writes it again; with the old text still there it would pass at once.
		detail.findViewById(R.id.btn_refresh).performClick();
		await(() -> text(detail.getWindow().getDecorView(), R.id.dep_time_current).equals("20:30"));
	}

	/** Taps the detail's notification button until the notices fetched in the background go with it. */
	static Intent notificationsOf(FlightDynamic detail) throws Exception {
		// A one-element array lets the lambda keep the intent it captured, since locals used in a
		// lambda must be effectively final.
		final Intent[] intent = new Intent[1];
		await(() -> {
			// Each pass taps again and takes the newest intent, because taps before the fetch
			// returns carry an empty notice list; after 500 passes await fails the test.
			detail.findViewById(R.id.btn_notification).performClick();
			intent[0] = shadowOf(detail).getNextStartedActivity();
			return !intent[0].getParcelableArrayListExtra("key_data_object").isEmpty();
		});
		return intent[0];
	}

	@Test
	public void notificationsOfAFlightRefreshAndForward() throws Exception {
		// tomorrow's flight: its notices are those of its own date
		cancelledAfterSubscribing("860000000000501", "CZ3909", "CAN", "SHA",
				new Date(System.currentTimeMillis() + 86400000L));
		FlightQuery query = open();
		pickDate(query, 1);
		// Opening the subscribed tab and then menu item 1 fetches the subscriptions again, so the
		// row at position 2 is the cancelled flight.
		query.findViewById(R.id.btn_subscribed).performClick();
		shadowOf(query).clickMenuItem(1);
		ListView subscribed = (ListView) query.findViewById(R.id.layout_subscribe);
		await(() -> flightAt(subscribed, 2) != null);
		// The flight_dynamic badge of the row holds the unread notice count, 1 for the single
		// cancellation.
		assertEquals("1", text(subscribed.getAdapter().getView(2, null, subscribed), R.id.flight_dynamic));
		FlightDynamic detail = Robolectric.buildActivity(FlightDynamic.class, queryNumber(query, "CZ3909")).setup().get();
		NotificationActivity notices = Robolectric.buildActivity(NotificationActivity.class, notificationsOf(detail))
				.setup().get();
		// opened, the notice counts as read on the subscribed list too
		shadowOf(Looper.getMainLooper()).idle();
		// getView is asked again with no view to reuse, so the badge reflects the read state after
		// the notice screen opened.
		View read = subscribed.getAdapter().getView(2, null, subscribed).findViewById(R.id.flight_dynamic);
		assertEquals(View.GONE, read.getVisibility());
		ListView list = (ListView) notices.findViewById(R.id.list);
		// the pull header and one notice
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertTrue(text(row, R.id.tv_news_content).startsWith("CZ3909 广州-上海"));
		assertTrue(text(row, R.id.tv_news_content).contains("航班取消"));
		// Forwarding starts an SMS intent with an empty smsto: recipient and the notice text,
		// unchanged, as its body.
		row.findViewById(R.id.send).performClick();
		Intent sms = shadowOf(notices).getNextStartedActivity();
		assertEquals("smsto:", sms.getData().toString());
		assertEquals(text(row, R.id.tv_news_content), sms.getStringExtra("sms_body"));

		// back to its schedule: a second notice, shown by the menu's refresh
		Backend.cancelled.remove("CZ3909");
		// After the flight leaves Backend.cancelled the refresh finds a second notice, and the
		// count 3 is the pull header plus two notices.
		shadowOf(notices).clickMenuItem(1);
		await(() -> list.getAdapter().getCount() == 3);
	}

	@Test
	public void notificationTimesAreRelative() throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long now = System.currentTimeMillis();
		ArrayList<NotificationEntity> list = new ArrayList<NotificationEntity>();
		// Ages in seconds: two days, three hours and 50 s, four minutes and 10 s, each taken from
		// one fixed now so the rows differ only by age.
		for (long ago : new long[] { 2 * 86400, 3 * 3600 + 50, 4 * 60 + 10 }) {
			NotificationEntity notice = new NotificationEntity();
			notice.setTime(format.format(new Date(now - ago * 1000)));
			list.add(notice);
		}
		FlightQuery query = open();
		// The flight entity comes from a number query's key_data_object extra, and the notice list
		// goes in under the same key that the detail screen uses for its notices.
		Intent intent = new Intent(query, NotificationActivity.class)
				.putExtra("flightEntity", queryNumber(query, "CA1502").getSerializableExtra("key_data_object"))
				.putParcelableArrayListExtra("key_data_object", list);
		NotificationActivity notices = Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
		ListView rows = (ListView) notices.findViewById(R.id.list);
		String[] shown = { "2天前", "3小时前", "5分钟前" };
		for (int i = 0; i < shown.length; i++)
			assertEquals(shown[i], text(rows.getAdapter().getView(i + 1, null, rows), R.id.tv_news_time));
	}

	@Test
	public void statusWordsOfTheServer() {
		// Parallel arrays: an empty status and 计划 both show 等待, and a word not in the mapping
		// shows 未知状态; each status passes through getFlyStatusByFlightEntity before getTextByStatus
		// turns it into text.
		String[] server = { "", "计划", "起飞", "到达", "取消", "延误", "备降", "返航", "其他" };
		String[] shown = { "等待", "等待", "飞行中", "已到达", "取消", "延误", "备降", "返航", "未知状态" };
		for (int i = 0; i < server.length; i++) {
			FlightEntity flight = new FlightEntity();
			flight.setStatus(server[i]);
			assertEquals(shown[i], FlightStatusUtil.getTextByStatus(FlightStatusUtil.getFlyStatusByFlightEntity(flight)));
		}
	}
}
