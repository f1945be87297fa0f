/*
 * Exercises the passenger screens under Robolectric: adding and deleting passengers, checking
 * ID-card numbers, choosing passengers for one or two legs with their prices, the rules that block
 * an order, and the dispatch step that builds the order with address, contact and insurance. Test
 * data is stored through the same GetDataBySoap calls the app uses, under a phone number per test.
 * Screens are then built with Robolectric, and their background loads are waited for with await.
 * Results between screens are fed back by hand with receiveResult, because Robolectric does not
 * deliver them between separately built activities. await, signIn and text are public static so
 * other tests can reuse them.
 */
package com.cyleza.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calnetra.GetDataBySoap;
import com.calnezo.poa.R;
import com.calnezo.settings.SignIn;
import com.calnezo.ticket.TicketOrderBookingConfirm;
import com.comm.POA_UserInfo;
import com.elrara.Address;
import com.elrara.AddressUsedActivity;
import com.elrara.Insurance_detailsActivity;
import com.util.dal.PhoneEntity;
import com.xml.entity.FlightTicket;
import com.xml.entity.TicketOrderEntity;
import com.xml.entity.TicketPrice;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class PassengerTest {

	@Before
	public void startBackend() throws Exception {
		Backend.start();
	}

	/** Runs the main looper until the background work is done (at most 10 s). */
	public static void await(Callable<Boolean> done) throws Exception {
		// The condition is checked before each pass, so one that is already true costs no idling.
		// Each pass runs the main looper's queued tasks, where work posted from background threads
		// lands, then sleeps 20 ms; 500 passes of 20 ms give the 10 s limit.
		for (int i = 0; i < 500 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// Fails with a plain assertion error if the condition is still false after the last pass.
		assertTrue(done.call());
	}

	/** Signs the phone in as SignIn does on success. */
	public static void signIn(String phone) {
		POA_UserInfo.saveLoginState(RuntimeEnvironment.getApplication(), "u" + phone, phone, "123456");
	}

	/** Stores a passenger of the phone through the app's own call. */
	private void passenger(String phone, String name, int type, String idNo, boolean isDefault) {
		PassengerEntity p = new PassengerEntity();
		p.setUserPhoneNo(phone);
		p.setName(name);
		p.setPassengerType(type);
		p.setCredentialsNumber(idNo);
		// The birth date is cut from characters 7 to 14 of the ID number as year/month/day and
		// parsed by the Date(String) constructor; "110101199003071233" gives "1990/03/07".
		p.setBirthdate(new Date(idNo.substring(6, 10) + "/" + idNo.substring(10, 12) + "/" + idNo.substring(12, 14)));
		p.setIsDefault(isDefault);
		// The call's result is not kept; the screens load the passenger back and tests find it by
		// name.
		GetDataBySoap.UpdatePassenger(p.toJsonString());
	}

	/** One leg: Y price 1000, tax 50, fuel 140, the chosen fare at price f, discount r, with the seats. */
	private FlightTicket ticket(String seat, String f, String r) {
		FlightTicket t = new FlightTicket();
		t.setCarrier("CA");
		t.setFlightNo("1501");
		t.setBoardPoint("PEK");
		t.setOffPoint("SHA");
		t.setDepartureDate("2027-01-10");
		t.setArrivalDate("2027-01-10");
		t.setRuleID("RY");
		// Prices are strings. The full Y price 1000, tax 50 and fuel 140 belong to the leg, while
		// the single TicketPrice carries the seats left, the fare price and its discount in
		// percent.
		t.setYPrice("1000");
		t.setAirportTax("50");
		t.setFuelSurTax("140");
		TicketPrice price = new TicketPrice();
		price.setID("Y");
		price.setCode("Y");
		price.setSeat(seat);
		price.setF(f);
		price.setR(r);
		ArrayList<TicketPrice> prices = new ArrayList<TicketPrice>();
		prices.add(price);
		t.setTicketPrices(prices);
		// Index 0 selects the only fare in the list, which is how the price screens find the
		// chosen fare.
		t.setIndex_selected(0);
		return t;
	}

	/** SelectPassengerActivity in choose mode as FlightTicketsInfoConfirm starts it, once its list is in. */
	private SelectPassengerActivity choose(FlightTicket... tickets) throws Exception {
		ArrayList<FlightTicket> list = new ArrayList<FlightTicket>();
		for (FlightTicket t : tickets)
			list.add(t);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectPassengerActivity.class);
		// Mode 1 is the choosing mode; the legs go under "key_data_object": one leg for a one-way
		// trip, two for a round trip.
		intent.putExtra("bundle_key_mod", 1);
		intent.putParcelableArrayListExtra("key_data_object", list);
		final SelectPassengerActivity select = Robolectric.buildActivity(SelectPassengerActivity.class, intent)
				.setup().get();
		final ListView list_view = (ListView) select.findViewById(R.id.list);
		await(() -> list_view.getAdapter() != null);
		// Runs the tasks queued after the adapter was set, so the rows are on screen before tick()
		// looks for them.
		shadowOf(Looper.getMainLooper()).idle();
		return select;
	}

	/** Ticks or unticks the row of the passenger by clicking its check box. */
	private void tick(Activity select, String name) {
		ListView list = (ListView) select.findViewById(R.id.list);
		// Only rows the list has laid out are searched, and a name with no row is passed over
		// without error; the click toggles, so ticking a name twice unticks it.
		for (int i = 0; i < list.getChildCount(); i++)
			if (((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString().equals(name))
				list.getChildAt(i).findViewById(R.id.chb_select).performClick();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The texts of the error hints shown over the editor's fields. */
	private String hints(Activity edit) {
		FrameLayout contain = (FrameLayout) edit.findViewById(R.id.contain);
		StringBuilder s = new StringBuilder();
		// Child 0 is skipped; every later child is read as a hint TextView and followed by ";", so
		// one hint reads "text;" and none gives "".
		for (int i = 1; i < contain.getChildCount(); i++)
			s.append(((TextView) contain.getChildAt(i)).getText()).append(";");
		return s.toString();
	}

	@Test
	public void managerAddsAndDeletesPassengers() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectPassengerActivity.class);
		// Mode 2 is the manager; with nobody signed in the list is empty and the operation bar is
		// hidden.
		intent.putExtra("bundle_key_mod", 2);
		final SelectPassengerActivity manager = Robolectric.buildActivity(SelectPassengerActivity.class, intent)
				.setup().get();
		final ListView list = (ListView) manager.findViewById(R.id.list);
		await(() -> list.getAdapter() != null);
		assertEquals(View.VISIBLE, manager.findViewById(R.id.tv_list_empty).getVisibility());
		assertEquals(View.GONE, manager.findViewById(R.id.layout_operate).getVisibility());

		// adding needs a signed-in user
		manager.findViewById(R.id.layout_add).performClick();
		assertEquals(SignIn.class.getName(), shadowOf(manager).getNextStartedActivity().getComponent().getClassName());
		signIn("13900001001");
		// Once a user is signed in, adding opens the editor for a result, and its intent is used
		// to build EditPassengerActivity.
		manager.findViewById(R.id.layout_add).performClick();
		IntentForResult add = shadowOf(manager).getNextStartedActivityForResult();
		final EditPassengerActivity edit = Robolectric.buildActivity(EditPassengerActivity.class, add.intent)
				.setup().get();
		((EditText) edit.findViewById(R.id.edt_name)).setText("王芳");
		((EditText) edit.findViewById(R.id.edt_credentials_number)).setText("330106198511203210");
		edit.findViewById(R.id.btn_save).performClick();
		// The editor finishes after the save goes through; its result is then handed to the list
		// by hand.
		await(() -> edit.isFinishing());
		shadowOf(manager).receiveResult(add.intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
		assertEquals(1, list.getAdapter().getCount());
		PassengerEntity saved = (PassengerEntity) list.getAdapter().getItem(0);
		assertEquals("王芳", saved.getName());
		assertFalse(saved.getID().startsWith("00000000"));

		// The stand-in keeps it for the phone
		final SelectPassengerActivity again = Robolectric.buildActivity(SelectPassengerActivity.class, intent)
				.setup().get();
		// A second manager built from the same intent loads the list afresh, showing the passenger
		// was stored for the phone and not only kept by the first screen.
		final ListView list2 = (ListView) again.findViewById(R.id.list);
		await(() -> list2.getAdapter() != null);
		assertEquals("330106198511203210", ((PassengerEntity) list2.getAdapter().getItem(0)).getCredentialsNumber());

		// Clicking row 0 opens the editor with that passenger for a result; its delete button asks
		// first, and only the positive answer deletes the passenger and finishes the editor.
		list.performItemClick(null, 0, 0);
		IntentForResult open = shadowOf(manager).getNextStartedActivityForResult();
		final EditPassengerActivity delete = Robolectric.buildActivity(EditPassengerActivity.class, open.intent)
				.setup().get();
		assertEquals("王芳", text(delete, R.id.edt_name));
		delete.findViewById(R.id.head_right).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> delete.isFinishing());
		shadowOf(manager).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(delete).getResultIntent());
		// After the result arrives, the first list is empty again.
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void idCardNumberIsCheckedByItsCheckDigitAndAge() throws Exception {
		signIn("13900001002");
		PassengerEntity p = new PassengerEntity();
		p.setUserPhoneNo("13900001002");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditPassengerActivity.class);
		intent.putExtra("key_data_object", p);
		// Each case below builds a fresh editor from this intent, so hints left by an earlier case
		// do not carry over.
		intent.putExtra("bundle_key_type", 2);

		// a wrong check digit
		EditPassengerActivity edit = Robolectric.buildActivity(EditPassengerActivity.class, intent).setup().get();
		((EditText) edit.findViewById(R.id.edt_name)).setText("赵四");
		((EditText) edit.findViewById(R.id.edt_credentials_number)).setText("110101199003071234");
		edit.findViewById(R.id.btn_save).performClick();
		// This number differs from the one used next only in its last digit, so it is rejected on
		// format alone and the save goes no further.
		assertEquals("身份证号格式不正确;", hints(edit));

		// an adult's number with the child type
		edit = Robolectric.buildActivity(EditPassengerActivity.class, intent).setup().get();
		((EditText) edit.findViewById(R.id.edt_name)).setText("赵四");
		edit.findViewById(R.id.edt_passenger_type).performClick();
		// Item 1 of the type dialog is the child type.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("儿童", text(edit, R.id.edt_passenger_type));
		((EditText) edit.findViewById(R.id.edt_credentials_number)).setText("110101199003071233");
		edit.findViewById(R.id.btn_save).performClick();
		// The number is valid but gives an age over 12, so the child type is refused and the
		// editor stays open.
		assertEquals("根据身份证编号，年龄>12周岁，不能选择儿童票;", hints(edit));
		assertFalse(edit.isFinishing());

		// leaving a child's valid number sets the child type
		edit = Robolectric.buildActivity(EditPassengerActivity.class, intent).setup().get();
		EditText number = (EditText) edit.findViewById(R.id.edt_credentials_number);
		// Focusing the number, typing it and moving focus away runs the check made on leaving the
		// field; a child's valid number then switches the type to child without any save.
		number.requestFocus();
		number.setText("110101202006014562");
		edit.findViewById(R.id.edt_name).requestFocus();
		assertEquals("儿童", text(edit, R.id.edt_passenger_type));
	}

	@Test
	public void choosingPassengersPricesThemAndOrdersOnlineOrByPhone() throws Exception {
		signIn("13900001003");
		// The adult is stored as the default, so choosing starts with that passenger ticked and
		// the child unticked.
		passenger("13900001003", "李雷", 0, "110101199003071233", true);
		passenger("13900001003", "李小雷", 2, "110101202006014562", false);
		SelectPassengerActivity select = choose(ticket("5", "800", "80"));
		// the default passenger is ticked: one adult at 800 + 50 + 140
		assertEquals("￥990.00 × 1", text(select, R.id.tv_adult_price_go));
		// With only the default passenger ticked, the total is that one adult fare, and the child
		// and return sections stay hidden.
		assertEquals("￥990.00", text(select, R.id.tv_total));
		assertEquals(View.GONE, select.findViewById(R.id.layout_go_child).getVisibility());
		assertEquals(View.GONE, select.findViewById(R.id.layout_back_trip).getVisibility());

		// a child pays half the Y price and half the fuel: 500 + 70
		tick(select, "李小雷");
		// Ticking the child adds ￥570, so the total becomes 990 + 570 = ￥1560.
		assertEquals("￥570.00 × 1", text(select, R.id.tv_child_price_go));
		assertEquals("￥1560.00", text(select, R.id.tv_total));

		// Ordering online starts FlightTicketDispatch with both passengers and the total as a
		// double.
		select.findViewById(R.id.btn_online).performClick();
		Intent next = shadowOf(select).getNextStartedActivity();
		assertEquals(FlightTicketDispatch.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getParcelableArrayListExtra("key_passenger").size());
		assertEquals(1560.0, next.getDoubleExtra("key_ticket_price", 0), 0.001);

		// by phone the ticket centre is told and the dialer opens
		select.findViewById(R.id.btn_phone).performClick();
		// The dial intent is started only after background work, hence the wait; peek leaves the
		// intent in place for the get that follows.
		await(() -> shadowOf(select).peekNextStartedActivity() != null);
		assertEquals(Intent.ACTION_DIAL, shadowOf(select).getNextStartedActivity().getAction());
	}

	@Test
	public void roundTripPricesBothLegs() throws Exception {
		signIn("13900001004");
		passenger("13900001004", "韩梅", 0, "330106198511203210", true);
		// Two legs show the return section; the return leg is 600 + 50 + 140 = 790, and adding the
		// outbound 990 gives 1780 for the one default adult.
		SelectPassengerActivity select = choose(ticket("5", "800", "80"), ticket("5", "600", "60"));
		assertEquals(View.VISIBLE, select.findViewById(R.id.layout_back_trip).getVisibility());
		assertEquals("￥790.00", text(select, R.id.tv_adult_total_back));
		assertEquals("￥1780.00", text(select, R.id.tv_total));
	}

	@Test
	public void childAndSeatRulesStopTheOrder() throws Exception {
		signIn("13900001005");
		// The first passenger is an adult, and the second a child with a child's number. The third
		// is stored with the child type 2 but an adult's number, and the fourth with the adult
		// type but a child's number.
		passenger("13900001005", "成人甲", 0, "110101199003071233", false);
		passenger("13900001005", "儿童乙", 2, "110101202006014562", false);
		passenger("13900001005", "大人丙", 2, "330106198511203210", false);
		passenger("13900001005", "少年丁", 0, "440104201603157896", false);
		// three seats at 40% of the Y price
		SelectPassengerActivity select = choose(ticket("3", "400", "40"));

		// Only the child is ticked, so ordering is refused because a child cannot travel without
		// an adult.
		tick(select, "儿童乙");
		select.findViewById(R.id.btn_online).performClick();
		assertEquals("儿童不可以单独购票请至少选择一个成人", message());

		// Each tick toggles a row, so four passengers are now ticked against three seats.
		tick(select, "成人甲");
		tick(select, "大人丙");
		tick(select, "少年丁");
		select.findViewById(R.id.btn_online).performClick();
		assertEquals("去程票票数不足,请减少乘机人或选择其他机票", message());

		// Unticking two rows leaves the adult and the third passenger, whose child type clashes
		// with an adult's number.
		tick(select, "儿童乙");
		tick(select, "少年丁");
		select.findViewById(R.id.btn_online).performClick();
		assertEquals("乘机人[大人丙]的乘机人类型选择有问题，请进入编辑页面进行编辑", message());

		// Swapping the third passenger for the fourth leaves an adult-type passenger with a
		// child's number on a 40 % fare, below the half-price limit the message names.
		tick(select, "大人丙");
		tick(select, "少年丁");
		select.findViewById(R.id.btn_online).performClick();
		assertEquals("您当前选择的乘机人[少年丁]为儿童，不能预定低于全价5折的成人票，请将该乘机人的类型改为儿童票后继续预定。",
				message());
		// None of the refusals started another screen.
		assertEquals(null, shadowOf(select).getNextStartedActivity());
	}

	private String message() {
		// Reads the latest alert dialog, so each check must follow the click that showed its
		// message.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void dispatchTakesTheDefaultAddressContactAndInsuranceIntoTheOrder() throws Exception {
		signIn("13900001006");
		passenger("13900001006", "周杰", 0, "110101199003071233", true);
		Address address = new Address();
		address.setUserPhoneNo("13900001006");
		address.setProvince("浙江省");
		address.setCity("杭州市");
		address.setDistrict("西湖区");
		address.setDetailAddress("文三路1号");
		address.setConsigneeName("周杰");
		address.setConsigneePhone("13900001006");
		address.setPostCode("310000");
		// The address is the only one stored for this phone, and the dispatch screen shows it once
		// its background load has finished.
		GetDataBySoap.UpdatePostAddress(address.tojsonString());
		SelectPassengerActivity select = choose(ticket("5", "800", "80"));
		select.findViewById(R.id.btn_online).performClick();

		final FlightTicketDispatch dispatch = Robolectric.buildActivity(FlightTicketDispatch.class,
				shadowOf(select).getNextStartedActivity()).setup().get();
		await(() -> text(dispatch, R.id.tv_receiver_address).equals("浙江省杭州市西湖区文三路1号"));
		// Choosing the travel itinerary shows the address row; tapping that row opens the address
		// list in choosing mode 1.
		dispatch.findViewById(R.id.rdb_travel_itinerary).performClick();
		assertEquals(View.VISIBLE, dispatch.findViewById(R.id.layout_address).getVisibility());

		dispatch.findViewById(R.id.layout_address).performClick();
		Intent choose = shadowOf(dispatch).getNextStartedActivity();
		assertEquals(AddressUsedActivity.class.getName(), choose.getComponent().getClassName());
		assertEquals(1, choose.getIntExtra("bundle_key_mod", 0));

		dispatch.findViewById(R.id.layout_insurance).performClick();
		IntentForResult insurance = shadowOf(dispatch).getNextStartedActivityForResult();
		assertEquals(Insurance_detailsActivity.class.getName(), insurance.intent.getComponent().getClassName());
		// The test plays the insurance screen's answer, bought at 20.0 a copy, which shows as one
		// copy for the one passenger.
		Intent bought = new Intent().putExtra("key_data_object", true).putExtra("key_detail", 20.0);
		shadowOf(dispatch).receiveResult(insurance.intent, Activity.RESULT_OK, bought);
		assertEquals("￥ 20*1份", text(dispatch, R.id.tv_insurance_price));

		// no contact is cached yet
		dispatch.findViewById(R.id.btn_submit).performClick();
		// With no contact yet, submitting stops with a toast instead of creating the order.
		assertEquals("联系人不能为空", ShadowToast.getTextOfLatestToast());
		dispatch.findViewById(R.id.layout_contact).performClick();
		IntentForResult contact = shadowOf(dispatch).getNextStartedActivityForResult();
		PhoneEntity who = new PhoneEntity();
		who.setUserName("周杰");
		who.setUserPhone("13900001006");
		shadowOf(dispatch).receiveResult(contact.intent, Activity.RESULT_OK,
				new Intent().putExtra("key_data_object", who));
		assertEquals("周杰", text(dispatch, R.id.tv_contact_name));
		// Clears the contact picker and earlier started intents, so the next started activity read
		// is the order screen.
		shadowOf(dispatch).clearNextStartedActivities();

		// the order carries the fare total and the insurance
		dispatch.findViewById(R.id.btn_submit).performClick();
		// The order is created in the background, so the test waits until
		// TicketOrderBookingConfirm has been started.
		await(() -> shadowOf(dispatch).peekNextStartedActivity() != null);
		Intent confirm = shadowOf(dispatch).getNextStartedActivity();
		assertEquals(TicketOrderBookingConfirm.class.getName(), confirm.getComponent().getClassName());
		TicketOrderEntity order = confirm.getParcelableExtra("key_data_object");
		// Pay amount 1010 = the fare 990 (800 + 50 + 140) plus 20 insurance for one passenger.
		assertEquals(1010.0, order.getPayAmount(), 0.001);
		assertEquals("文三路1号", order.getAddress().getDetailAddress());
	}

	@Test
	public void insuranceShowsItsTextAndReturnsTheChoiceOnBack() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Insurance_detailsActivity.class);
		// false tells the screen the insurance is not bought yet, so the box starts unticked.
		intent.putExtra("key_data_object", false);
		final Insurance_detailsActivity insurance = Robolectric.buildActivity(Insurance_detailsActivity.class, intent)
				.setup().get();
		// The insurance text loads in the background.
		await(() -> text(insurance, R.id.cotentText).startsWith("航空旅客意外伤害保险"));
		CheckBox tb = (CheckBox) insurance.findViewById(R.id.tb);
		assertFalse(tb.isChecked());
		tb.performClick();
		// The back key, not a button, returns the choice: RESULT_OK with the ticked state and the
		// price per copy.
		insurance.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Activity.RESULT_OK, shadowOf(insurance).getResultCode());
		assertTrue(shadowOf(insurance).getResultIntent().getBooleanExtra("key_data_object", false));
		assertEquals(20.0, shadowOf(insurance).getResultIntent().getDoubleExtra("key_detail", 0), 0.001);
	}
}
