/*
 * Drives the booking screens under Robolectric against the backend: the one-way order
 * confirmation, paying an order, the order list with deletion, and the per-passenger fare
 * breakdown. Every test starts the backend first. Tests that create orders sign in under a phone
 * number of their own, so the orders one test makes do not appear in another test's lists. Orders
 * are made with the app's own CreateOrder call and opened in TicketOrderBookingConfirm through an
 * intent carrying the entity under "key_data_object". Activities a test keeps alive are destroyed
 * at its end.
 */
package com.calnezo.ticket;

import static com.calnezo.ticket.TicketBookingTest.await;
import static com.calnezo.ticket.TicketBookingTest.flightNo;
import static com.calnezo.ticket.TicketBookingTest.search;
import static com.calnezo.ticket.TicketBookingTest.signIn;
import static com.calnezo.ticket.TicketBookingTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calnetra.GetDataBySoap;
import com.calnezo.order.DeleteOrder;
import com.calnezo.poa.R;
import com.calnezo.settings.SignIn;
import com.cyleza.passenger.PassengerEntity;
import com.cyleza.passenger.SelectPassengerActivity;
import com.cyleza.passenger.TicketPriceCalculatorActivity;
import com.pay.Pay_resultActivity;
import com.unionpay.UPPayAssist.UPPayAssist;
import com.xml.entity.FlightTicket;
import com.xml.entity.TicketOrderEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** The online order, its payment, my orders and the fare breakdown. */
@RunWith(RobolectricTestRunner.class)
public class TicketOrderTest {

	@Before
	public void startBackend() throws Exception {
		Backend.start();
	}

	private static String text(Activity screen, int id) {
		// The cast means an id naming a non-text view fails with a ClassCastException rather than
		// a failed assertion.
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Tomorrow's CA1501 from Beijing to Shanghai with its cheapest fare (V, 60 %, ￥740) chosen. */
	private static ArrayList<FlightTicket> ca1501() throws Exception {
		// The first search result must be CA1501, and the other tests take their fare numbers from
		// this one leg.
		ArrayList<FlightTicket> flights = search("PEK", "SHA", false).getParcelableArrayListExtra("key_data_object");
		assertEquals("CA1501", flightNo(flights.get(0)));
		// Copies the one-element sublist into its own ArrayList, so the result is not a view of
		// the search results and can go into an intent as an ArrayList extra.
		return new ArrayList<FlightTicket>(flights.subList(0, 1));
	}

	private static PassengerEntity passenger(String phone, String name, int type) {
		PassengerEntity p = new PassengerEntity();
		p.setUserPhoneNo(phone);
		p.setName(name);
		p.setPassengerType(type);
		p.setCredentialsNumber("110101199001011234");
		// Stores the passenger with the app's UpdatePassenger call and keeps the returned "Result"
		// as its ID, so the order names a passenger the backend already holds.
		p.setID(GetDataBySoap.UpdatePassenger(p.toJsonString()).get("Result").toString());
		return p;
	}

	/** An adult's insured order as FlightTicketDispatch fills and submits it; CreateOrder gives its number. */
	private static TicketOrderEntity order(String phone, ArrayList<FlightTicket> tickets) {
		TicketOrderEntity order = new TicketOrderEntity();
		order.setUserPhoneNo(phone);
		order.setTicketCount(tickets.size());
		// The amount is fixed, not computed: the adult fare 740 + 50 tax + 60 fuel = 850, plus 20
		// insurance, gives the 870 that the detail and payment screens later show.
		order.setPayAmount(870.0);
		order.setIsInsurance(true);
		order.setContactName("张三");
		order.setContactPhone(phone);
		order.setPassengerEntities(new ArrayList<PassengerEntity>(Arrays.asList(passenger(phone, "张三", 0))));
		order.setTicketInfos(tickets);
		// The order number exists only after CreateOrder answers, so callers can read getOrderNo()
		// as soon as this returns.
		order.setOrderNo(GetDataBySoap.CreateOrder(order.toJsonString()).get("Result").toString());
		return order;
	}

	private static Intent detail(TicketOrderEntity order) {
		// Every test that opens an existing order directly, rather than from the order list, uses
		// this intent.
		return new Intent(RuntimeEnvironment.getApplication(), TicketOrderBookingConfirm.class).putExtra("key_data_object", order);
	}

	@Test
	public void onlineOrderShowsTheLegsGoesToPassengersAndOpensTheCreatedOrder() throws Exception {
		ArrayList<FlightTicket> tickets = ca1501();
		Intent host = new Intent(RuntimeEnvironment.getApplication(), FlightTicketsInfoConfirm.class)
				.putParcelableArrayListExtra("arrayList_will_SUB", tickets);
		FlightTicketsInfoConfirm confirm = Robolectric.buildActivity(FlightTicketsInfoConfirm.class, host).setup().get();
		// These values come from the single leg: ￥740 fare, ￥50 airport tax and ￥60 fuel make the
		// ￥850 one-way total, and with no return leg its section stays hidden.
		assertEquals("￥740.00", text(confirm, R.id.leave_ticket_price));
		assertEquals("经济舱", text(confirm, R.id.leave_flight_type));
		assertEquals("￥50.00", text(confirm, R.id.leave_aiport_construct_fee));
		assertEquals("￥60.00", text(confirm, R.id.leave_aiport_fuel_tax));
		assertEquals("不得签转", text(confirm, R.id.leave_ticket_refund_notice_info_change_rule));
		assertEquals("总价(去程):", text(confirm, R.id.total_price_text));
		assertEquals("￥850.00", text(confirm, R.id.tickets_total_price));
		assertEquals(View.GONE, confirm.findViewById(R.id.return_ticket_info).getVisibility());
		// Tapping the notice button must make the refund-rule text visible.
		confirm.findViewById(R.id.leave_ticket_refund_notice_btn).performClick();
		assertEquals(View.VISIBLE, confirm.findViewById(R.id.leave_ticket_refund_notice_info).getVisibility());

		// While signed out, choosing passengers sends the user to SignIn; only after signIn stores
		// a login does the same button open SelectPassengerActivity in mode 1 with the legs passed
		// along.
		confirm.findViewById(R.id.choosepassager).performClick();
		assertEquals(SignIn.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
		String phone = "13900011201";
		signIn(phone);
		confirm.findViewById(R.id.choosepassager).performClick();
		Intent select = shadowOf(confirm).getNextStartedActivity();
		assertEquals(SelectPassengerActivity.class.getName(), select.getComponent().getClassName());
		assertEquals(1, select.getIntExtra("bundle_key_mod", 0));
		assertEquals(tickets, select.getParcelableArrayListExtra("key_data_object"));

		// the passenger screens end in CreateOrder and open the new order
		TicketOrderEntity order = order(phone, tickets);
		// The number comes from the backend, so only its length is checked, with the number itself
		// as the failure message.
		assertTrue(order.getOrderNo(), order.getOrderNo().length() > 3);
		ActivityController<TicketOrderBookingConfirm> shown = Robolectric.buildActivity(TicketOrderBookingConfirm.class,
				detail(order)).setup();
		TicketOrderBookingConfirm screen = shown.get();
		assertEquals(order.getOrderNo(), text(screen, R.id.flight_ticket_booking_confirm_order_number));
		assertEquals("等待支付", text(screen, R.id.flight_booking_ticket_order_status));
		// The order date is expected to be today, formatted as yyyy-MM-dd from the clock at the
		// moment of the assertion.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(screen, R.id.flight_booking_ticket_order_date));
		assertEquals("CA1501", text(screen, R.id.flight_order_leave_flight_number));
		assertEquals("08:00 - 10:10", text(screen, R.id.flight_order_leave_time));
		// ￥870.00 is order()'s fixed amount, which includes the ￥20 insurance shown on the
		// passenger row.
		assertEquals("￥870.00", text(screen, R.id.flight_ticket_booking_confirm_order_total_price));
		ListView people = screen.findViewById(R.id.flight_ticket_booking_confirm_passager_info);
		// Row 0 is built straight from the adapter with no convertView, so it is read from the
		// adapter's data whether or not the list has laid it out.
		View row = people.getAdapter().getView(0, null, people);
		assertEquals("张三", ((TextView) row.findViewById(R.id.order_confirm_passager_list_passager_name)).getText().toString());
		assertEquals("保险:￥20", ((TextView) row.findViewById(R.id.order_confirm_passager_list_insurance_price)).getText().toString());
		// Destroying the controller ends the activity's lifecycle before the next test runs.
		shown.destroy();
	}

	/** Taps pay, confirms, and waits for what follows: another dialog or the payment result screen. */
	private static void payAndConfirm(Activity screen) throws Exception {
		// Checks the confirmation dialog's text and accepts it; what follows is left to the
		// caller, which reads the latest dialog or started activity right after.
		screen.findViewById(R.id.flight_tickets_booking_confirm_pay).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.notice_pay_info_text), shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void payingAnOrderStaysUnpaidUnlessTheTestPays() throws Exception {
		String phone = "13900011202";
		signIn(phone);
		TicketOrderEntity order = order(phone, ca1501());
		ActivityController<TicketOrderBookingConfirm> shown = Robolectric.buildActivity(TicketOrderBookingConfirm.class,
				detail(order)).setup();
		try {
			// first the plug-in is missing: the screen offers to install it
			payAndConfirm(shown.get());
			// The install offer comes after the click, so the test waits until the latest dialog's
			// message contains the reinstall text before accepting it.
			await(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("重新安装"));
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

			// The second attempt, with the payment result still failing, starts the result screen,
			// which the test builds from the intent the app started.
			payAndConfirm(shown.get());
			Pay_resultActivity failed = Robolectric.buildActivity(Pay_resultActivity.class,
					started(Pay_resultActivity.class)).setup().get();
			assertEquals("支付失败！", text(failed, R.id.resultText));
			assertEquals(order.getOrderNo(), text(failed, R.id.orderText));
			// The amount is shown without decimals: "870" for the order's 870.0.
			assertEquals("870", text(failed, R.id.payment_amountText));
			assertEquals("重新支付", text(failed, R.id.orderButton));
			// Retrying from the failure screen finishes that screen.
			failed.findViewById(R.id.orderButton).performClick();
			assertTrue(failed.isFinishing());

			// With the result set to success, the next attempt reports a paid order, and the
			// result screen's button opens the order list.
			UPPayAssist.setPayResult("success");
			payAndConfirm(shown.get());
			Pay_resultActivity paid = Robolectric.buildActivity(Pay_resultActivity.class,
					started(Pay_resultActivity.class)).setup().get();
			assertEquals("支付成功！", text(paid, R.id.resultText));
			paid.findViewById(R.id.orderButton).performClick();
			assertEquals(TicketsOrderListActivity.class.getName(),
					shadowOf(paid).getNextStartedActivity().getComponent().getClassName());
		} finally {
			// Runs even when an assertion fails, so the success result set above never carries
			// over into another test.
			UPPayAssist.setPayResult("fail");
			shown.destroy();
		}
	}

	/**
	 * Builds a fresh view for every adapter position, so it sees all entries in adapter order,
	 * even those not on screen; an id missing from the row layout throws a NullPointerException.
	 */
	private static List<String> column(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		return texts;
	}

	/** The intent as the system hands it to the next screen: through a Parcel. */
	private static Intent parceled(Intent intent) {
		// Writing the intent out and reading it back is the round trip the system makes between
		// activities, so DeleteOrder receives extras that have really been parcelled.
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		// Rewinds to the start after writing; otherwise createFromParcel would begin reading at
		// the end of the data.
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		// Gives the copy's extras the class loader of the app's entity classes, which is used when
		// DeleteOrder unpacks them.
		copy.setExtrasClassLoader(TicketOrderEntity.class.getClassLoader());
		return copy;
	}

	@Test
	public void myOrdersShowTheirStatusOpenAnOrderAndDeleteExactlyTheChosen() throws Exception {
		String phone = "13900011203";
		signIn(phone);
		ArrayList<FlightTicket> tickets = ca1501();
		// Three orders are created in this sequence and only the second is paid, so the list must
		// show them newest first with the statuses unpaid, paid, unpaid.
		TicketOrderEntity first = order(phone, tickets), second = order(phone, tickets), third = order(phone, tickets);
		Backend.payOrder(second.getOrderNo());
		TicketsOrderListActivity mine = Robolectric.buildActivity(TicketsOrderListActivity.class).setup().get();
		final ListView list = mine.findViewById(R.id.tickets_order_listview);
		// The list loads in the background, so the test waits until all three orders are in.
		await(() -> list.getAdapter().getCount() == 3);
		assertEquals(Arrays.asList(third.getOrderNo(), second.getOrderNo(), first.getOrderNo()),
				column(list, R.id.order_list_item_orderNumber));
		assertEquals(Arrays.asList("等待支付", "已支付", "等待支付"), column(list, R.id.order_list_item_order_status));

		// Position 1 is the paid second order; opening it from the list sets the start_from flag,
		// and the detail screen shows it paid with the pay button relabelled to continue booking.
		shadowOf(list).performItemClick(1);
		Intent open = shadowOf(mine).getNextStartedActivity();
		assertTrue(open.getBooleanExtra("start_from_ticketsOrderListAcitivity", false));
		ActivityController<TicketOrderBookingConfirm> shown = Robolectric.buildActivity(TicketOrderBookingConfirm.class, open)
				.setup();
		assertEquals("已支付", text(shown.get(), R.id.flight_booking_ticket_order_status));
		assertEquals("继续预订", text(shown.get(), R.id.flight_tickets_booking_confirm_pay));
		shown.destroy();

		// the paid order is left out of the delete list; the oldest is chosen
		shadowOf(mine).clickMenuItem(0);
		// Menu item 0 starts DeleteOrder for a result, and its intent is passed through parceled()
		// before the screen is built.
		Intent ask = shadowOf(mine).getNextStartedActivityForResult().intent;
		DeleteOrder delete = Robolectric.buildActivity(DeleteOrder.class, parceled(ask)).setup().get();
		ListView choices = delete.findViewById(R.id.list);
		// Only the two unpaid orders are offered; row 1 is the first, oldest order, and clicking
		// the row selects it before delete is pressed.
		assertEquals(Arrays.asList(third.getOrderNo(), first.getOrderNo()), column(choices, R.id.order_list_item_orderNumber));
		choices.getAdapter().getView(1, null, choices).performClick();
		delete.findViewById(R.id.btn_delete).performClick();
		// Deletion ends with DeleteOrder finishing, which the test waits for before checking the
		// toast.
		await(() -> delete.isFinishing());
		assertTrue(ShadowToast.showedToast("删除成功"));
		// Hands DeleteOrder's result back to the list, which must then drop only the deleted
		// order; the backend query confirms the first order is gone for this phone.
		shadowOf(mine).receiveResult(ask, Activity.RESULT_OK, shadowOf(delete).getResultIntent());
		assertEquals(Arrays.asList(third.getOrderNo(), second.getOrderNo()), column(list, R.id.order_list_item_orderNumber));
		assertFalse(GetDataBySoap.GetOrderByUserPhone(null, null, phone).get("Result").toString()
				.contains(first.getOrderNo()));
	}

	@Test
	public void fareBreakdownShowsEachPassengersFareAndTheTotal() throws Exception {
		PassengerEntity adult = new PassengerEntity(), child = new PassengerEntity();
		adult.setName("张三");
		child.setName("张小");
		// The child type is what prices the second row as a child.
		child.setPassengerType(PassengerEntity.TICKET_CHILD);
		// The adult's type is left at the entity's default, which the screen prices as an adult;
		// both lists go in as parcelable extras.
		Intent host = new Intent(RuntimeEnvironment.getApplication(), TicketPriceCalculatorActivity.class)
				.putParcelableArrayListExtra("key_ticket", ca1501())
				.putParcelableArrayListExtra("key_passenger", new ArrayList<PassengerEntity>(Arrays.asList(adult, child)));
		TicketPriceCalculatorActivity fares = Robolectric.buildActivity(TicketPriceCalculatorActivity.class, host).setup().get();
		ListView rows = fares.findViewById(R.id.list);
		int[] ids = { R.id.tv_name, R.id.tv_orginal_price, R.id.tv_discount, R.id.tv_price_after_discount,
				R.id.tv_building_fee, R.id.tv_fuel_tax, R.id.tv_price };
		List<String> adultRow = new ArrayList<String>(), childRow = new ArrayList<String>();
		// Collects each column's value for row 0 (adult) and row 1 (child) in the order of ids, so
		// whole rows can be compared at once.
		for (int id : ids) {
			adultRow.add(column(rows, id).get(0));
			childRow.add(column(rows, id).get(1));
		}
		// full economy ￥1240, fare V 60 % ￥740, airport tax 50, fuel 60; a child pays half the full fare and fuel
		assertEquals(Arrays.asList("张三", "1240.0", "60.0", "740.0", "50.0", "60.0", "850.0"), adultRow);
		// Adds up as 620 + 0 + 30 = 650.
		assertEquals(Arrays.asList("张小", "1240.0", "50.0", "620.0", "0.0", "30.0", "650.0"), childRow);
		// The total adds both rows: 850 + 650 = 1500.
		assertEquals("1500.0", text(fares, R.id.tv_total));
	}
}
