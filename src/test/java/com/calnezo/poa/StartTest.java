/*
 * Robolectric tests of app start: the splash opening the main screen and storing update dates, the
 * main screen's buttons, quitting from a menu and the offered upgrade download. Each test builds
 * activities directly and reads what they start from their shadows. await idles the main looper in
 * 20 ms steps until background results show in the database, Backend.traces, a dialog or the
 * download service's map.
 */
package com.calnezo.poa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.calnezo.service.App_DownloadService;
import com.util.dal.DataBase_Info_WhichInfo_Update;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void startBackend() throws Exception {
		// Runs before every test, so start-up requests get answers.
		Backend.start();
	}

	/** Runs the main looper until the background work is done (at most 10 s). */
	private void await(Callable<Boolean> done) throws Exception {
		// At most 500 rounds of idle plus a 20 ms sleep, about 10 s; the closing assertTrue fails
		// the test if the condition never held.
		for (int i = 0; i < 500 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.call());
	}

	@Test
	public void splashOpensMainAndFetchesUpdateDates() throws Exception {
		final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// Two seconds of looper time let the splash's delayed start run, after which it has
		// started POA_Main and is finishing.
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		assertEquals(POA_Main.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
		// Reads the update table through the app's own helper with the splash as context, waiting
		// until tb_Airport holds the date from the backend's airports file in slash form.
		final DataBase_Info_WhichInfo_Update db = new DataBase_Info_WhichInfo_Update(splash);
		// stubs/backend/data/airports.txt is dated 2024-05-01 08:00:00
		await(() -> "2024/05/01 08:00:00".equals(db.getDbDateInfo("tb_Airport")));
		db.close();
		// Backend.traces records incoming requests; action=start shows the start report reached
		// the backend.
		await(() -> Backend.traces.toString().contains("action=start"));
	}

	@Test
	public void mainButtonsOpenTheirScreens() throws Exception {
		POA_Main main = Robolectric.buildActivity(POA_Main.class).setup().get();
		// buttons[i] must start the screen whose class name ends with screens[i]; the two arrays
		// must stay the same length and order.
		int[] buttons = { R.id.flight_info_btn, R.id.booking_ticket_btn, R.id.flight_guide_btn,
				R.id.free_net_btn, R.id.person_center_btn, R.id.feedback_btn, R.id.share_btn,
				R.id.help_btn, R.id.about_us_btn };
		String[] screens = { "flight.FlightQuery", "ticket.BookingTicketsActivity",
				"airport.guide.POA_Guide", "airport.net.FreeWifiSelectAirport", "settings.SignIn",
				"settings.FeedBack_Messages_Activity", "weibo.operation.Weibo_Authorization",
				"settings.More_Help", "settings.POA_More_About" };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			Intent next = shadowOf(main).getNextStartedActivity();
			assertTrue(next.getComponent().getClassName().endsWith(screens[i]));
		}
	}

	@Test
	public void quitMenuEndsTheProgram() throws Exception {
		// The controller is kept so the main screen can later receive the quit intent through
		// newIntent.
		ActivityController<POA_Main> main = Robolectric.buildActivity(POA_Main.class).setup();
		Head_Title_Activity screen = Robolectric.buildActivity(Head_Title_Activity.class).setup().get();
		// Menu item 5 of a Head_Title_Activity asks to quit; confirming starts an intent whose
		// key_data_object is quit_programe, and delivering it to the main screen makes it finish.
		shadowOf(screen).clickMenuItem(5);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent quit = shadowOf(screen).getNextStartedActivity();
		assertEquals("quit_programe", quit.getStringExtra("key_data_object"));
		main.newIntent(quit);
		assertTrue(main.get().isFinishing());
	}

	@Test
	public void offeredUpgradeDownloadsTheFile() throws Exception {
		Robolectric.buildActivity(POA_Main.class).setup();
		// stubs/backend/data/version.txt offers version 2; the manifest's versionCode is 1
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(App_DownloadService.class.getName(), download.getComponent().getClassName());
		// The shadow only records the startService call, so the service is built and started by
		// hand with flags 0 and start id 1.
		Robolectric.buildService(App_DownloadService.class, download).create().startCommand(0, 1);
		final String pkg = RuntimeEnvironment.getApplication().getPackageName();
		// downloadCompleteMap, keyed by package name, holds the finished file's path; its bytes
		// must equal the file the backend serves.
		await(() -> App_DownloadService.downloadCompleteMap.containsKey(pkg));
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/backend/data/download/POA-1.1.apk")),
				Files.readAllBytes(new File(App_DownloadService.downloadCompleteMap.get(pkg)).toPath()));
	}
}
