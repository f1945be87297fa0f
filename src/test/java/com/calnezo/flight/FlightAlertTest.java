/*
 * Exercises flight SMS alerts and the background flight-notice poll against the in-process
 * Backend, reusing helpers from FlightQueryTest and FlightDynamicTest to open flights and read
 * list rows. The SMS test takes the flight detail page through sign-in, the checks on number
 * format, duplicates and the five-number limit, the recent contacts page, and the server calls
 * that save and delete numbers. The poll test starts Pull_FlightDynamic_Service, catches the
 * dialog it opens and follows its check button with and without a main screen.
 */
package com.calnezo.flight;

import static com.calnezo.flight.FlightDynamicTest.text;
import static com.calnezo.flight.FlightQueryTest.await;
import static com.calnezo.flight.FlightQueryTest.open;
import static com.calnezo.flight.FlightQueryTest.queryNumber;
import static com.calnezo.flight.FlightQueryTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.calnezo.poa.POA_Main;
import com.calnezo.poa.R;
import com.calnezo.service.Pull_FlightDynamic_Service;
import com.calnezo.settings.SignIn;
import com.comm.POA_UserInfo;
import com.util.dal.PhoneEntity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class FlightAlertTest {

	@Before
	public void startBackend() throws Exception {
		Backend.start();
	}

	/** A contact as Flight_Contact_Add returns it for the number typed. */
	static Intent added(FlightSmsNotification sms, String name, String number) {
		// The button records its intent on sms; the add page is built from that intent.
		sms.findViewById(R.id.btn_contact_add).performClick();
		Intent intent = shadowOf(sms).getNextStartedActivity();
		Flight_Contact_Add add = Robolectric.buildActivity(Flight_Contact_Add.class, intent).setup().get();
		((EditText) add.findViewById(R.id.edt_name)).setText(name);
		((EditText) add.findViewById(R.id.edt_number)).setText(number);
		add.findViewById(R.id.head_right).performClick();
		// Passing the original intent back lets the result match its request code, as a real
		// return would.
		shadowOf(sms).receiveResult(intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		return shadowOf(add).getResultIntent();
	}

	@Test
	public void smsAlertsKeepUpToFiveCheckedNumbersAndSendThem() throws Exception {
		FlightDynamic detail = Robolectric.buildActivity(FlightDynamic.class, queryNumber(open(), "CA1302")).setup().get();
		detail.findViewById(R.id.btn_sms).performClick();
		// Not yet signed in, so the SMS button asks for sign-in first.
		Intent signIn = shadowOf(detail).getNextStartedActivity();
		assertEquals(SignIn.class.getName(), signIn.getComponent().getClassName());
		// signed in as SignIn's success does
		POA_UserInfo.saveLoginState(RuntimeEnvironment.getApplication(), "60101", "13900006001", "123456");
		// A successful result makes the detail page go on to the SMS page.
		shadowOf(detail).receiveResult(signIn, Activity.RESULT_OK, null);
		Intent intent = shadowOf(detail).getNextStartedActivity();
		FlightSmsNotification sms = Robolectric.buildActivity(FlightSmsNotification.class, intent).setup().get();
		ListView list = (ListView) sms.findViewById(R.id.list);
		// The signed-in phone always fills the first row.
		assertEquals("13900006001", ((PhoneEntity) list.getItemAtPosition(0)).getUserPhone());

		// Ten digits fail the format check.
		added(sms, "李雷", "1390000600");
		assertEquals("手机号码格式错误", ShadowToast.getTextOfLatestToast());
		added(sms, "李雷", "13900006002");
		assertEquals(2, list.getCount());
		// Duplicates are judged by number alone; a different name does not help.
		added(sms, "韩梅", "13900006002");
		assertEquals("该号码已添加", ShadowToast.getTextOfLatestToast());
		for (String n : new String[] { "13900006003", "13900006004", "13900006005" })
			added(sms, "同事", n);
		added(sms, "同事", "13900006006");
		// The sixth number is refused: the user's own plus four added makes the five allowed.
		assertEquals("最多添加5个号码", ShadowToast.getTextOfLatestToast());
		assertEquals(5, list.getCount());

		// what is added is kept among the recent contacts
		sms.findViewById(R.id.btn_contact_recent).performClick();
		Flight_Contact_Recent recent = Robolectric.buildActivity(Flight_Contact_Recent.class,
				shadowOf(sms).getNextStartedActivity()).setup().get();
		ListView contacts = (ListView) recent.findViewById(R.id.listview);
		// Four recent contacts, the numbers ending 6002 to 6005 added above; the user's own phone
		// is not among them.
		assertEquals(4, contacts.getCount());
		contacts.performItemClick(null, 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(recent).getResultCode());

		sms.findViewById(R.id.head_right).performClick();
		await(() -> "定制成功".equals(ShadowToast.getTextOfLatestToast()));
		// The backend keys alerts by phone, flight and today's date, and stores the numbers in
		// list order, each with :0.
		String key = "13900006001 CA1302 " + new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertEquals("13900006001:0;13900006002:0;13900006003:0;13900006004:0;13900006005:0", Backend.smsAlerts.get(key));

		// opened again it shows the saved numbers; deleting one tells the server
		sms = Robolectric.buildActivity(FlightSmsNotification.class, intent).setup().get();
		list = (ListView) sms.findViewById(R.id.list);
		assertEquals("", text(list.getAdapter().getView(0, null, list), R.id.name));
		// Row 1 holds the number ending 6002, so the stored value loses that entry only.
		list.getAdapter().getView(1, null, list).findViewById(R.id.delete).performClick();
		await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("13900006001:0;13900006003:0;13900006004:0;13900006005:0", Backend.smsAlerts.get(key));
	}

	@Test
	public void backgroundPollShowsNewNoticesAndGoesToMain() throws Exception {
		FlightDynamicTest.cancelledAfterSubscribing("860000000000701", "CZ3501", "CAN", "PVG", new Date());
		Application app = RuntimeEnvironment.getApplication();
		ServiceController<Pull_FlightDynamic_Service> service = Robolectric
				.buildService(Pull_FlightDynamic_Service.class).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
		final Intent[] next = new Intent[1];
		// An array because the lambda can capture only effectively final locals; the short-circuit
		// keeps the first intent, as getNextStartedActivity consumes it.
		await(() -> next[0] != null || (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		// Stopped so no further poll runs into the checks below.
		service.destroy();
		assertEquals(Flight_Dynamic_Pull_Dialog.class.getName(), next[0].getComponent().getClassName());
		// the next poll asks only for what is newer
		assertTrue(POA_UserInfo.getFlightDynamic(app).startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));

		// Cleared so the dialog finds no main screen and starts one from its check button.
		POA_Main.instance = null;
		Flight_Dynamic_Pull_Dialog dialog = Robolectric.buildActivity(Flight_Dynamic_Pull_Dialog.class, next[0]).setup().get();
		ListView list = (ListView) dialog.findViewById(R.id.list);
		assertTrue(text(list.getAdapter().getView(0, null, list), R.id.text1).startsWith("CZ3501 广州-上海"));
		dialog.findViewById(R.id.btn_check).performClick();
		assertEquals(POA_Main.class.getName(), started(dialog).getComponent().getClassName());
		assertTrue(dialog.isFinishing());

		// with the main screen open the dialog only closes
		Robolectric.buildActivity(POA_Main.class).setup();
		dialog = Robolectric.buildActivity(Flight_Dynamic_Pull_Dialog.class, next[0]).setup().get();
		assertEquals(View.GONE, dialog.findViewById(R.id.btn_cancel).getVisibility());
		dialog.findViewById(R.id.btn_check).performClick();
		assertTrue(dialog.isFinishing());
	}
}
