/*
 * Robolectric tests run ticket searches from the main screen and check the screens they lead to,
 * against a `Backend` started before each test. Static helpers build the booking screen, answer
 * its airport and calendar pickers with `receiveResult`, and press query. `started` then polls the
 * application's started-activity queue for the list screen, which tests build from the captured
 * intent. Because `started` drops each intent that does not match, the order in which screens and
 * dial intents are awaited matters. Round trips chain the outbound list to the return list, and
 * booking ends in a dial intent plus a polling service that the last test drives.
 */
package com.calnezo.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.beldania.Index_Retrieve_Activity;
import com.calnezo.poa.POA_Main;
import com.calnezo.poa.R;
import com.calnezo.service.GetResult_BookingTicket_And_Subcribe;
import com.calnezo.settings.SignIn;
import com.comm.POA_UserInfo;
import com.util.CalendarActivity;
import com.util.Custom_EditText;
import com.xml.entity.AirportNameCode;
import com.xml.entity.FlightTicket;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Ticket search, the flight list of a leg, its fare pages and booking by phone. */
@RunWith(RobolectricTestRunner.class)
public class TicketBookingTest {

	@Before
	public void startBackend() throws Exception {
		// Every search and booking below reaches the backend.
		Backend.start();
	}

	/** Runs the main looper until the background work is done (at most 20 s). */
	static void await(Callable<Boolean> done) throws Exception {
		// 1000 rounds of 20 ms give the 20 s bound; `idle()` runs only tasks already due and does
		// not move the looper clock, while the sleep lets background threads finish.
		for (int i = 0; i < 1000 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.call());
	}

	/** The next screen started that matches, waiting for it. */
	static Intent started(final Predicate<Intent> which) throws Exception {
		// A one-element array holds the match, because the lambda can only capture effectively
		// final variables.
		final Intent[] next = new Intent[1];
		await(() -> {
			// Each poll consumes one started intent; ones that do not match are dropped, so
			// earlier screens cannot satisfy a later wait.
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (i != null && which.test(i))
				next[0] = i;
			return next[0] != null;
		});
		return next[0];
	}

	static Intent started(Class<?> screen) throws Exception {
		// Matches only explicit intents whose component is exactly that class.
		return started(i -> i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName()));
	}

	static Date day(int days) {
		// Multiplying by a `long` constant avoids int overflow; `day(1)` is this time tomorrow.
		return new Date(System.currentTimeMillis() + days * 86400000L);
	}

	static void signIn(String phone) {
		// Every ticket user shares one fixed password; the id is the phone with a "u" prefix.
		POA_UserInfo.saveLoginState(RuntimeEnvironment.getApplication(), "u" + phone, phone, "123456");
	}

	static BookingTicketsActivity bookingFromMain() {
		POA_Main main = Robolectric.buildActivity(POA_Main.class).setup().get();
		main.findViewById(R.id.booking_ticket_btn).performClick();
		// The screen is built from the intent the main button started.
		return Robolectric.buildActivity(BookingTicketsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** Taps an airport field and answers the picker; returns the picker's intent. */
	static Intent pickAirport(Activity booking, int field, String code, String name) {
		booking.findViewById(field).performClick();
		// The picker must have been started for a result, and `receiveResult` matches its request
		// code to deliver the airport to the booking screen.
		Intent picker = shadowOf(booking).getNextStartedActivityForResult().intent;
		AirportNameCode airport = new AirportNameCode();
		airport.setCode(code);
		airport.setNameShort(name);
		// The airport code and short name are returned under the shared data extra.
		shadowOf(booking).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("key_data_object", airport));
		return picker;
	}

	static void pickDate(Activity booking, int field, Date date) {
		booking.findViewById(field).performClick();
		Intent calendar = shadowOf(booking).getNextStartedActivityForResult().intent;
		// Date fields must open `CalendarActivity`.
		assertEquals(CalendarActivity.class.getName(), calendar.getComponent().getClassName());
		shadowOf(booking).receiveResult(calendar, Activity.RESULT_OK, new Intent().putExtra("key_data_object", date));
	}

	/** The flight list the booking screen opens for a search from tomorrow (round trip: back in three days). */
	static Intent search(String dep, String des, boolean round) throws Exception {
		BookingTicketsActivity booking = bookingFromMain();
		pickAirport(booking, R.id.edt_start_custom, dep, dep);
		pickAirport(booking, R.id.edt_end_custom, des, des);
		pickDate(booking, R.id.dep_date_view_custom, day(1));
		if (round) {
			// Round trip: the two-way button is pressed before the return date can be picked.
			booking.findViewById(R.id.bookingticket_twowayBtn).performClick();
			pickDate(booking, R.id.des_date_view_custom, day(3));
		}
		booking.findViewById(R.id.bookingticket_btn_query).performClick();
		return started(TicketsListActivity.class);
	}

	static String flightNo(FlightTicket f) {
		// Joins carrier and number, for example `MU` and `5102` give `MU5102`.
		return f.getCarrier() + f.getFlightNo();
	}

	private static String row(ListView list, int position) {
		return flightNo((FlightTicket) list.getAdapter().getItem(position));
	}

	private static View rowView(ListView list, int position) {
		// Builds a fresh row view from the adapter without a recycled view, so the row's fields
		// can be read directly.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void searchFromMainListsTheChosenAirlinesFlights() throws Exception {
		// The location is reset in `finally` so that later tests do not start from this city.
		LocationClient.setLocation("北京市朝阳区");
		final BookingTicketsActivity booking;
		try {
			booking = bookingFromMain();
			final Custom_EditText start = booking.findViewById(R.id.edt_start_custom);
			// The departure field is filled from the location in the background.
			await(() -> "北京".equals(start.getContent()));
		} finally {
			LocationClient.setLocation(null);
		}
		Intent picker = pickAirport(booking, R.id.edt_end_custom, "SHA", "虹桥");
		assertEquals(Index_Retrieve_Activity.class.getName(), picker.getComponent().getClassName());
		// The destination picker is opened with type 9 and the departure city list.
		assertEquals(9, picker.getIntExtra("bundle_key_type", 0));
		assertEquals(Arrays.asList("北京"), picker.getSerializableExtra("key_data_object"));
		pickDate(booking, R.id.dep_date_view_custom, day(1));
		booking.findViewById(R.id.bookingticket_flightCompany_edit).performClick();
		AlertDialog airlines = ShadowAlertDialog.getLatestAlertDialog();
		// The first airline item means any airline.
		assertEquals("不限航空公司", shadowOf(airlines).getItems()[0]);
		shadowOf(airlines).clickOnItem(Arrays.asList(shadowOf(airlines).getItems()).indexOf("中国东方航空公司"));
		booking.findViewById(R.id.bookingticket_btn_query).performClick();
		Intent list = started(TicketsListActivity.class);
		// Choosing the airline sends its code to the list, and trip type 0 marks a single trip.
		assertEquals("MU", list.getStringExtra("bundle_key_airline"));
		assertEquals(0, list.getIntExtra("bundle_key_trip_type", -1));
		ArrayList<FlightTicket> flights = list.getParcelableArrayListExtra("key_data_object");
		assertEquals(2, flights.size());
		assertEquals("MU5102", flightNo(flights.get(0)));
		assertEquals("MU5138", flightNo(flights.get(1)));
	}

	@Test
	public void queryNeedsTwoDifferentAirports() throws Exception {
		// Each click without the needed airports must show the matching toast.
		BookingTicketsActivity booking = bookingFromMain();
		View query = booking.findViewById(R.id.bookingticket_btn_query);
		query.performClick();
		assertTrue(ShadowToast.showedToast("您还未选择出发机场"));
		pickAirport(booking, R.id.edt_start_custom, "PEK", "首都");
		query.performClick();
		assertTrue(ShadowToast.showedToast("您还未选择降落机场"));
		// The code is compared regardless of case, so a lowercase copy of the departure code
		// counts as the same airport.
		pickAirport(booking, R.id.edt_end_custom, "pek", "首都");
		query.performClick();
		assertTrue(ShadowToast.showedToast("您的出发机场和降落机场相同了，请更改"));
	}

	@Test
	public void flightListSortsFiltersStepsDaysAndOpensTheFares() throws Exception {
		TicketsListActivity screen = Robolectric.buildActivity(TicketsListActivity.class, search("PEK", "SHA", false))
				.setup().get();
		ListView list = screen.findViewById(R.id.listView_bookingtickets);
		// Lets the list's posted sorting and adapter update run before the rows are read.
		shadowOf(Looper.getMainLooper()).idle();
		// by departure time, then by price: highest first, lowest first
		assertEquals(Arrays.asList("CA1501", "MU5102", "MU5138"), Arrays.asList(row(list, 0), row(list, 1), row(list, 2)));
		screen.findViewById(R.id.sortbtn_price).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("MU5138", row(list, 0));
		screen.findViewById(R.id.sortbtn_price).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("CA1501", row(list, 0));
		// The cheapest fare row shows price, cabin with discount, and the remaining count; only
		// that row shows the marker.
		View first = rowView(list, 0);
		assertEquals("￥740.00", ((TextView) first.findViewById(R.id.ticketList_price_textView)).getText().toString());
		assertEquals("特价舱6.0折", ((TextView) first.findViewById(R.id.ticketList_cabinAndrate_textView)).getText().toString());
		assertEquals("余票：3", ((TextView) first.findViewById(R.id.ticketList_remaintickets_textView)).getText().toString());
		assertEquals(View.VISIBLE, first.findViewById(R.id.apply_).getVisibility());
		assertEquals(View.GONE, rowView(list, 1).findViewById(R.id.apply_).getVisibility());

		screen.findViewById(R.id.btn_flycompany).performClick();
		AlertDialog airlines = ShadowAlertDialog.getLatestAlertDialog();
		// The airline filter lists the airlines in the results, then any airline.
		assertEquals(Arrays.asList("中国国际航空公司", "中国东方航空公司", "不限航空公司"), Arrays.asList(shadowOf(airlines).getItems()));
		shadowOf(airlines).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("MU5102", "MU5138"), Arrays.asList(row(list, 0), row(list, 1)));

		// A row click opens the fare detail for a result, as a single trip.
		shadowOf(list).performItemClick(0);
		Intent detail = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(FlightAndTickets_Detail.class.getName(), detail.getComponent().getClassName());
		assertEquals("MU5102", flightNo((FlightTicket) detail.getParcelableExtra("key_data_object")));
		assertEquals(FlightAndTickets_Detail.TRIP_TYPE_SINGLE, detail.getIntExtra("orRound", -1));

		// tomorrow steps back to today, and no further
		screen.findViewById(R.id.btn_yesterday).performClick();
		// The first click steps from tomorrow to today; the second is refused with the date toast.
		screen.findViewById(R.id.btn_yesterday).performClick();
		assertTrue(ShadowToast.showedToast("航班日期不能小于当前日期"));
		// Waits for the search's loading dialog to close, so no work is left running after the
		// test.
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void fareDetailPagesTheLowestDiscountFullEconomyAndFirstClass() throws Exception {
		ArrayList<FlightTicket> flights = search("PEK", "SHA", false).getParcelableArrayListExtra("key_data_object");
		FlightTicket ca1501 = flights.get(0);
		assertEquals("CA1501", flightNo(ca1501));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlightAndTickets_Detail.class)
				.putExtra("start_port_shortname", "首都").putExtra("end_port_shortname", "虹桥")
				.putExtra("orRound", FlightAndTickets_Detail.TRIP_TYPE_SINGLE).putExtra("key_data_object", ca1501);
		FlightAndTickets_Detail detail = Robolectric.buildActivity(FlightAndTickets_Detail.class, intent).setup().get();
		// The three fare pages follow the existing cabin comment: lowest discount, full economy,
		// first class.
		FarePages pages = new FarePages(detail);
		// CA1501 sells F 150 %, Y 100 %, B 85 %, V 60 % (stubs/backend/data/cabins.txt)
		assertEquals(3, pages.count());
		assertEquals(Arrays.asList("经济舱", "（6.0折）", "￥740.00", "￥850.00", "余票：3"), pages.texts(0));
		assertEquals(Arrays.asList("经济舱", "（全价）", "￥1240.00", "￥1350.00", "余票：>9"), pages.texts(1));
		assertEquals("头等舱", pages.texts(2).get(0));
		// First class has no discount rate, so that field is hidden.
		assertEquals(View.GONE, pages.page(2).findViewById(R.id.rate_tickets_text).getVisibility());
		assertEquals("机建费￥50.00 燃油费￥60.00", ((TextView) pages.page(0).findViewById(R.id.fuel_airport_cost_text)).getText().toString());
		assertEquals("收取票面价20%退票费", ((TextView) pages.page(0).findViewById(R.id.refund_text)).getText().toString());

		// a single trip needs a signed-in user before the fare is taken
		pages.page(1).findViewById(R.id.apply_tickets_image).performClick();
		// The first click opens sign-in; once signed in, the same click returns the chosen fare to
		// the list.
		assertEquals(SignIn.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		signIn("13900011102");
		pages.page(1).findViewById(R.id.apply_tickets_image).performClick();
		FlightTicket chosen = shadowOf(detail).getResultIntent().getParcelableExtra("detail_had_selected");
		// The selected index points at the full-economy Y fare.
		assertEquals("Y", chosen.getTicketPrices().get(chosen.getIndex_selected()).getCode());
	}

	/** The fare pages of the detail screen's SwipeView. */
	static class FarePages {
		final android.view.ViewGroup pages;

		FarePages(Activity detail) {
			// The container of the swipe view holds one child view per fare page.
			pages = ((uk.co.jasonfry.android.tools.ui.SwipeView) detail.findViewById(R.id.swipe_view)).getChildContainer();
		}

		int count() {
			return pages.getChildCount();
		}

		View page(int i) {
			return pages.getChildAt(i);
		}

		/**
		 * Reads five fields of a page in fixed order: cabin, rate, price title, price and
		 * remaining tickets.
		 */
		java.util.List<String> texts(int i) {
			java.util.List<String> texts = new ArrayList<String>();
			for (int id : new int[] { R.id.cabin_type_tickets, R.id.rate_tickets_text, R.id.price_title, R.id.price_ticket,
					R.id.remain_tickets_num_text })
				texts.add(((TextView) page(i).findViewById(id)).getText().toString());
			return texts;
		}
	}

	@Test
	public void roundTripListsTheReturnLegAndSendsBothToTheCentre() throws Exception {
		TicketsListActivity go = Robolectric.buildActivity(TicketsListActivity.class, search("PEK", "SHA", true)).setup().get();
		// The outbound list is titled as the go leg.
		assertEquals("去程", ((TextView) go.findViewById(R.id.title)).getText().toString());
		ListView list = go.findViewById(R.id.listView_bookingtickets);
		// Choosing an outbound fare opens the return list, carrying the go flight and the reversed
		// route.
		rowView(list, 0).findViewById(R.id.ticketList_btn_action).performClick();
		Intent back = started(TicketsListActivity.class);
		assertEquals(TicketsListActivity.TRIP_TYPE_BACK, back.getIntExtra("bundle_key_trip_type", -1));
		assertEquals("CA1501", flightNo((FlightTicket) back.getParcelableExtra("bundle_key_go_trip")));
		ArrayList<FlightTicket> returns = back.getParcelableArrayListExtra("key_data_object");
		assertEquals("MU5101", flightNo(returns.get(0)));
		assertEquals("SHA", returns.get(0).getBoardPoint());

		signIn("13900011103");
		TicketsListActivity ret = Robolectric.buildActivity(TicketsListActivity.class, back).setup().get();
		assertEquals("返程", ((TextView) ret.findViewById(R.id.title)).getText().toString());
		rowView((ListView) ret.findViewById(R.id.listView_bookingtickets), 0).findViewById(R.id.ticketList_btn_action)
				.performClick();
		// Booking the return leg dials the centre's number.
		Intent dial = started(i -> Intent.ACTION_DIAL.equals(i.getAction()));
		assertEquals("tel:4000000000", dial.getDataString());
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// The started service carries one transaction ID for the pair.
		assertEquals(1, service.getStringArrayListExtra("transactionIDs").size());

		// the return steps back to the departure day, and no further
		TextView shown = ret.findViewById(R.id.btn_today);
		String departure = new SimpleDateFormat("yyyy-MM-dd").format(day(1));
		// The first click reaches the departure day; the second is refused with the departure-date
		// toast and leaves the day unchanged.
		ret.findViewById(R.id.btn_yesterday).performClick();
		ret.findViewById(R.id.btn_yesterday).performClick();
		assertEquals(departure, shown.getText().toString());
		ret.findViewById(R.id.btn_yesterday).performClick();
		assertTrue(ShadowToast.showedToast("航班日期不能小于出发日期"));
		assertEquals(departure, shown.getText().toString());
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void outboundSteppedPastTheReturnDayTakesTheReturnLegAlong() throws Exception {
		TicketsListActivity go = Robolectric.buildActivity(TicketsListActivity.class, search("PEK", "SHA", true)).setup().get();
		// out tomorrow and back in three days: the outbound steps on to the fourth day
		for (int i = 0; i < 3; i++) {
			go.findViewById(R.id.btn_tomorrow).performClick();
			await(() -> !ShadowDialog.getLatestDialog().isShowing());
		}
		rowView((ListView) go.findViewById(R.id.listView_bookingtickets), 0).findViewById(R.id.ticketList_btn_action)
				.performClick();
		TicketsListActivity ret = Robolectric.buildActivity(TicketsListActivity.class, started(TicketsListActivity.class))
				.setup().get();
		String fourth = new SimpleDateFormat("yyyy-MM-dd").format(day(4));
		// The return leg opens on the outbound's new day, and a step back is refused.
		assertEquals(fourth, ((TextView) ret.findViewById(R.id.btn_today)).getText().toString());
		ret.findViewById(R.id.btn_yesterday).performClick();
		assertTrue(ShadowToast.showedToast("航班日期不能小于出发日期"));
	}

	@Test
	public void singleTripBookingByPhoneShowsTheCentresAnswerAndSubscribes() throws Exception {
		signIn("13900011104");
		TicketsListActivity screen = Robolectric.buildActivity(TicketsListActivity.class, search("PEK", "SHA", false))
				.setup().get();
		rowView((ListView) screen.findViewById(R.id.listView_bookingtickets), 0).findViewById(R.id.ticketList_btn_action)
				.performClick();
		// The dial intent comes first; the polling service is checked after it.
		started(i -> Intent.ACTION_DIAL.equals(i.getAction()));
		Intent poll = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GetResult_BookingTicket_And_Subcribe.class.getName(), poll.getComponent().getClassName());
		ServiceController<GetResult_BookingTicket_And_Subcribe> service = Robolectric
				.buildService(GetResult_BookingTicket_And_Subcribe.class, poll).create().startCommand(0, 1);
		try {
			// the service asks every 10 s; the centre answers a few seconds after the request
			Intent result = started(BookingTickets_Result_Dialog.class);
			BookingTickets_Result_Dialog dialog = Robolectric.buildActivity(BookingTickets_Result_Dialog.class, result)
					.setup().get();
			String message = ((TextView) dialog.findViewById(R.id.message)).getText().toString();
			assertTrue(message, message.contains("CA1501 北京-上海 V舱"));
			assertEquals("订阅", ((TextView) dialog.findViewById(R.id.btn_check)).getText().toString());
			long clicked = System.currentTimeMillis();
			dialog.findViewById(R.id.btn_check).performClick();
			// the requests go out a second apart without holding up the click
			assertTrue(System.currentTimeMillis() - clicked < 1000);
			assertTrue(dialog.isFinishing());
			await(() -> ShadowToast.getTextOfLatestToast() != null
					&& ShadowToast.getTextOfLatestToast().contains("CA1501订阅成功！"));
		} finally {
			// Destroyed in `finally`, so its polling does not continue into later tests.
			service.destroy();
		}
	}
}
