/*
 * Robolectric tests drive the free Wi-Fi flow that starts at the main screen's free-net button,
 * against a local `Backend`. They cover the coverage and online pages, portal logins and their end
 * states, load statistics, the signed-in page with its clock and spare account, the help and log
 * screens, and a few standalone pages. `start` pauses the Choreographer, turns the SDK-sandbox
 * feature flags off through a proxy, and makes every context get the application's own Wi-Fi and
 * location services; `restore` drains pending work and undoes all three. `wifi` and `signIn` set
 * the device and account state that `freeNet` and `login` then read. Results are detected through
 * the latest `AlertDialog` and the started-activity queue, so helpers capture the previous dialog
 * before acting.
 */
package com.calnezo.airport.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beldania.FreeInternetLocationList;
import com.calnezo.poa.POA_Main;
import com.calnezo.poa.R;
import com.calnezo.poa.SplashScreen;
import com.calnezo.poa.wifi.LoginWifi;
import com.calnezo.settings.Help_Local_Detail;
import com.calnezo.settings.POA_More;
import com.comm.POA_UserInfo;
import com.util.dal.DataBase_Info_WhichInfo_Update;
import com.xml.entity.WifiCoverAreaEntity;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class FreeWifiTest {

	/**
	 * The Robolectric application; `wifi` and the shared-service proxies read their `WifiManager`,
	 * `ConnectivityManager` and `LocationManager` from it.
	 */
	private Application app;
	/**
	 * Built once per test in `start`; `freeNet` clicks its button, and `login` watches its started
	 * activities for the result page.
	 */
	private POA_Main main;
	/**
	 * Set by each `freeNet` call; tests read the embedded page from its `LocalActivityManager` and
	 * the pages it starts itself.
	 */
	private FreeWifiSelectAirport host;
	/**
	 * The services that the fetcher proxies hand out as one instance to every context.
	 */
	private static final String[] DEVICE_SERVICES = { Context.WIFI_SERVICE, Context.LOCATION_SERVICE };
	/**
	 * The live static map of `SystemServiceRegistry`, changed in place, so the proxies put into it
	 * reach every context until `restore` puts the saved fetchers back.
	 */
	private java.util.Map<String, Object> fetchers;
	/**
	 * The original fetchers for `DEVICE_SERVICES`, saved before they are replaced so that
	 * `restore` can put them back.
	 */
	private final java.util.Map<String, Object> ownFetchers = new java.util.HashMap<String, Object>();
	/**
	 * The flags object found before the proxy is installed, put back in `restore`.
	 */
	private Object sandboxFlags;

	@Before
	public void start() throws Exception {
		// The main screen's setup already talks to the backend (the upgrade dialog awaited below),
		// so the backend must start before any activity is built.
		Backend.start();
		// frames only as the clock moves: the progress dialogs' endless animation would keep idle() busy
		ShadowChoreographer.setPaused(true);
		// Read by reflection because the registry and its fetcher map are not public API.
		fetchers = ReflectionHelpers.getStaticField(Class.forName("android.app.SystemServiceRegistry"),
				"SYSTEM_SERVICE_FETCHERS");
		app = RuntimeEnvironment.getApplication();
		// FreeWifiSelectAirport's LocalActivityManager launch asks for SDK-sandbox activities, which
		// Robolectric's package manager cannot answer: those flags off, as before Android 14
		sandboxFlags = ReflectionHelpers.getStaticField(com.android.sdksandbox.flags.Flags.class, "FEATURE_FLAGS");
		// The proxy answers every `FeatureFlags` call with false, so each sandbox flag reads as
		// off.
		ReflectionHelpers.setStaticField(com.android.sdksandbox.flags.Flags.class, "FEATURE_FLAGS",
				java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
						new Class<?>[] { com.android.sdksandbox.flags.FeatureFlags.class }, (p, m, a) -> false));
		// one WifiManager and LocationManager for every context, as on a phone: LocalActivityManager's
		// pages would get their own
		for (String name : DEVICE_SERVICES) {
			// The service is fetched before its fetcher is replaced, so the lambda below captures
			// the application's own instance.
			final Object service = app.getSystemService(name);
			// Saved before the `put` below, which overwrites the entry.
			ownFetchers.put(name, fetchers.get(name));
			// For `getService` the proxy returns the captured service whatever context asks; any
			// other fetcher method gets false.
			fetchers.put(name, java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { Class.forName("android.app.SystemServiceRegistry$ServiceFetcher") },
					(p, m, a) -> "getService".equals(m.getName()) ? service : false));
		}
		// Runs create, start and resume, which shows the upgrade dialog asynchronously.
		main = Robolectric.buildActivity(POA_Main.class).setup().get();
		// the main screen's upgrade offer (stubs/backend/data/version.txt)
		await(() -> dialog() != null);
	}

	/**
	 * Also the place where the three global changes made in `start` are undone, so the next test
	 * starts from the real registry and flags.
	 */
	@After
	public void restore() throws Exception {
		// calls still under way land in this test, not in the next one's set-up
		for (int i = 0; i < 25; i++) {
			// 25 rounds of 20 ms advance about half a second of both looper time and real time, so
			// background threads can post their results and have them run.
			shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		// Only the two `DEVICE_SERVICES` entries were replaced, and `putAll` overwrites exactly
		// those.
		fetchers.putAll(ownFetchers);
		ShadowChoreographer.setPaused(false);
		ReflectionHelpers.setStaticField(com.android.sdksandbox.flags.Flags.class, "FEATURE_FLAGS", sandboxFlags);
	}

	/** Runs the main looper until the background work is done (at most 10 s). */
	private void await(Callable<Boolean> done) throws Exception {
		// 500 rounds of 20 ms give the 10 s bound. Each round moves the looper clock and also
		// sleeps in real time, so both posted tasks and background threads make progress. The
		// condition is checked before the first round, so a condition that already holds costs
		// nothing.
		for (int i = 0; i < 500 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		// If the condition still fails after the last round, the assertion fails the test here
		// rather than at a later, less telling step.
		assertTrue(done.call());
	}

	/** This machine on a connected Wi-Fi with that SSID (null: Wi-Fi off), mobile data off. */
	private void wifi(String ssid) throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		if (ssid != null)
			shadowOf(info).setSSID(ssid);
		// The loopback address is set even when the SSID is null.
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wm).setConnectionInfo(info);
		// An empty scan list, so nothing nearby is offered in place of the connected network.
		shadowOf(wm).setScanResults(new ArrayList<ScanResult>());
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// `DetailedState.valueOf(state.name())` works because both enums have `CONNECTED` and
		// `DISCONNECTED`.
		NetworkInfo.State state = ssid == null ? NetworkInfo.State.DISCONNECTED : NetworkInfo.State.CONNECTED;
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.valueOf(state.name()), ConnectivityManager.TYPE_WIFI, 0, true, state));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
				NetworkInfo.State.DISCONNECTED));
	}

	/** Signed in the way SignIn's success does. */
	private void signIn(String phone, String password) {
		// The user id is the phone number with a "u" prefix.
		POA_UserInfo.saveLoginState(app, "u" + phone, phone, password);
	}

	/** The free-net button of the main screen: the page FreeWifiSelectAirport embeds. */
	private Activity freeNet() {
		// The click records an intent, and `getNextStartedActivity` consumes it, so each call
		// builds a host from a fresh start.
		main.findViewById(R.id.free_net_btn).performClick();
		host = Robolectric.buildActivity(FreeWifiSelectAirport.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// The page the host embeds depends on the Wi-Fi state set before the call: coverage
		// without Wi-Fi, online when connected.
		return host.getLocalActivityManager().getCurrentActivity();
	}

	private String nextStarted(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		// Returns null when nothing was started, the class name for an explicit intent, and the
		// action for an implicit one such as `Settings.ACTION_WIFI_SETTINGS`.
		return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
	}

	private AlertDialog dialog() {
		// Robolectric tracks the most recently shown `AlertDialog` across the test; it is null
		// before any dialog appears.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Waits for a new latest dialog with that title. */
	private AlertDialog awaitDialog(final AlertDialog before, final String title) throws Exception {
		// Needs a different dialog object as well as the title, so an older dialog with the same
		// title does not end the wait.
		await(() -> dialog() != before && title.equals(String.valueOf(shadowOf(dialog()).getTitle())));
		return dialog();
	}

	/** Clicks the online page's login button and waits for the main screen to open a page or a result dialog. */
	private Intent login(Activity online) throws Exception {
		final AlertDialog before = dialog();
		online.findViewById(R.id.freeWifiButton).performClick();
		// `a || b && c` groups as `a || (b && c)`: either a page was started, or a new dialog
		// carries one of the two titles.
		await(() -> shadowOf(main).peekNextStartedActivity() != null || dialog() != before
				&& String.valueOf(shadowOf(dialog()).getTitle()).matches("无线上网登录|连接成功"));
		// Consumes the started intent; it is null when the login ended only in a dialog.
		return shadowOf(main).getNextStartedActivity();
	}

	/** Signed in, on the airport Wi-Fi behind that portal: the login from the free-net button. */
	private Intent loginAt(String portal, String phone, String password) throws Exception {
		// The portal is chosen before Wi-Fi and sign-in, so the login that `freeNet` leads to
		// meets that portal.
		Backend.joinWifi(portal);
		wifi("AIRPORT-FREE-WiFi");
		signIn(phone, password);
		return login(freeNet());
	}

	/** Fills the update dates the way the splash does (SSIDs and portals are kept by them). */
	private void updateDates() throws Exception {
		// The splash's posted work gets 2 s of looper time; the loop below then waits until the
		// SSID update date has been written.
		Robolectric.buildActivity(SplashScreen.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		final DataBase_Info_WhichInfo_Update db = new DataBase_Info_WhichInfo_Update(app);
		await(() -> db.getDbDateInfo("AirportSSID") != null);
		db.close();
		// Started activities share one queue, so this drops the screen the splash started and
		// later peeks on `main` do not mistake it for a result.
		shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void freeNetShowsCoverageWithoutWifiAndOnlinePageOnceConnected() throws Exception {
		wifi(null);
		Activity page = freeNet();
		assertTrue(page instanceof Airport_Wifi_CoverArea);
		wifi("AIRPORT-FREE-WiFi");
		// 61 s of looper time lets the host's scheduled work see the new Wi-Fi state and switch
		// its embedded page.
		shadowOf(Looper.getMainLooper()).idleFor(61, TimeUnit.SECONDS);
		assertTrue(host.getLocalActivityManager().getCurrentActivity() instanceof Airport_Wifi_Online);
	}

	@Test
	public void onlinePageShowsTheSsidOfTheCityAndGuardsItsLoginButton() throws Exception {
		// The update dates come first, so the SSID list fetched on the first visit is kept.
		updateDates();
		POA_UserInfo.saveCurrentCity(app, "重庆");
		wifi("CKG-FREE-WiFi");
		// the first visit fetches the SSID list in the background, then shows the city's
		Activity online = freeNet();
		await(() -> ((TextView) online.findViewById(R.id.tv_ssid_toast)).getText().toString().contains("CKG-FREE-WiFi"));
		assertTrue(((TextView) online.findViewById(R.id.tv_net)).getText().toString().contains("CKG-FREE-WiFi"));
		assertEquals(android.view.View.GONE, online.findViewById(R.id.tv_connect).getVisibility());
		online.findViewById(R.id.button_toggle).performClick();
		// The toggle turns Wi-Fi off on the shared `WifiManager`.
		assertEquals(false, ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());

		online.findViewById(R.id.freeWifiButton).performClick();
		// Without a signed-in user, the login button opens the sign-in page instead of logging in.
		assertEquals("com.calnezo.settings.SignIn", nextStarted(online));
		signIn("13700000901", "246810");
		wifi(null);
		online.findViewById(R.id.freeWifiButton).performClick();
		// With Wi-Fi off, the neutral button of the dialog leads to the system Wi-Fi settings.
		dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		assertEquals(Settings.ACTION_WIFI_SETTINGS, nextStarted(online));
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With mobile data connected, the positive button of the new dialog opens the Wi-Fi
		// instructions page.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		online.findViewById(R.id.freeWifiButton).performClick();
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		assertEquals(WifiNetworkInstruction.class.getName(), nextStarted(online));
	}

	@Test
	public void portalLoginOpensTheSignedInPage() throws Exception {
		// at 重庆, whose network the SSID list fetched on each page's first visit names
		POA_UserInfo.saveCurrentCity(app, "重庆");
		Backend.joinWifi("127.0.0.11");
		wifi("CKG-FREE-WiFi");
		signIn("13700000902", "246810");
		Intent success = login(freeNet());
		assertEquals(Airport_Wifi_Success.class.getName(), success.getComponent().getClassName());
		// The result page is started with the `firstStart` marker in its data extra.
		assertEquals("firstStart", success.getStringExtra("key_data_object"));
		assertEquals(LoginWifi.GUANGZHOU_V2_AUTH_SUCCESS, LoginWifi.getLoginWifi(app, null).getState());
		// the signed-in page, opened again, takes that network for the airport's: it checks the
		// connection instead of alerting at once
		Robolectric.buildActivity(Airport_Wifi_Success.class, new Intent(app, Airport_Wifi_Success.class)).setup();
		// A progress dialog shows that the page checks the connection rather than alerting at
		// once.
		await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof android.app.ProgressDialog));
		// on another network the login works but only warns; "我知道了" goes back to the main screen
		Backend.joinWifi("127.0.0.11");
		wifi("CAFE-WiFi");
		// On another SSID, `login` returns null because only a dialog appears.
		assertEquals(null, login(freeNet()));
		assertEquals("连接成功", shadowOf(dialog()).getTitle().toString());
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The negative button's path to the main screen is asynchronous, so the test waits for the
		// start before reading it.
		await(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(POA_Main.class.getName(), nextStarted(main));
	}

	@Test
	public void eachPortalTypeEndsInItsOwnState() throws Exception {
		wifi("AIRPORT-FREE-WiFi");
		// Parallel arrays: index i pairs a portal with the state expected for the correct and the
		// wrong password. The last entry, null, expects the same state for both.
		String[] portals = { "127.0.0.11", "127.0.0.12", "127.0.0.13", "127.0.0.14", "203.0.113.1", null };
		int[] success = { 68, 68, 85, 110, 65, 70 };
		int[] failure = { 69, 69, 80, 115, 66, 70 };
		// One online page serves all twelve logins (six portals times two passwords).
		Activity online = freeNet();
		for (int i = 0; i < portals.length; i++) {
			for (String password : new String[] { "246810", "000000" }) {
				Backend.joinWifi(portals[i]);
				signIn("13700000903", password);
				login(online);
				// The message joins portal and password, so a failure names the pair that broke.
				assertEquals(portals[i] + password, password.equals("000000") ? failure[i] : success[i],
						LoginWifi.getLoginWifi(app, null).getState());
			}
		}
	}

	@Test
	public void failedLoginShowsPortalLoadAndRetries() throws Exception {
		// The wrong password makes the login end in the error dialog.
		loginAt("127.0.0.11", "13700000904", "000000");
		AlertDialog failed = dialog();
		assertEquals("上网连接错误", shadowOf(failed).getMessage().toString());
		failed.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		// The load page is started by the host, and its data extra carries the portal.
		Intent load = shadowOf(host).getNextStartedActivity();
		assertEquals("127.0.0.11", load.getStringExtra("key_data_object"));
		Airport_Wifi_Statistics stats = Robolectric.buildActivity(Airport_Wifi_Statistics.class, load).setup().get();
		await(() -> ((TextView) stats.findViewById(R.id.tv_current_state)).getText().length() > 0);
		// stubs/backend/data/wifi_portals.txt: 2600 other passengers online, 20000 today
		assertTrue(((TextView) stats.findViewById(R.id.tv_current_data)).getText().toString().endsWith("/5000"));
		assertEquals("普通", ((TextView) stats.findViewById(R.id.tv_current_state)).getText().toString());
		assertEquals("通畅", ((TextView) stats.findViewById(R.id.tv_total_state)).getText().toString());

		stats.findViewById(R.id.btn_refresh).performClick();
		// Refresh finishes the statistics page with `RESULT_OK`.
		assertEquals(Activity.RESULT_OK, shadowOf(stats).getResultCode());
		assertTrue(stats.isFinishing());
		// Signed in again with the right password, the positive button retries and reaches the
		// result page.
		signIn("13700000904", "246810");
		failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(Airport_Wifi_Success.class.getName(), nextStarted(main));
	}

	@Test
	public void loadWordsFollowTheShareOfCapacity() throws Exception {
		// Parallel arrays: each portal's statistics page must show the word at the same index;
		// every portal gets a fresh activity.
		String[] portals = { "127.0.0.13", "127.0.0.11", "127.0.0.12" };
		String[] words = { "通畅", "普通", "繁忙" };
		for (int i = 0; i < portals.length; i++) {
			Intent load = new Intent(app, Airport_Wifi_Statistics.class).putExtra("key_data_object", portals[i]);
			final Activity stats = Robolectric.buildActivity(Airport_Wifi_Statistics.class, load).setup().get();
			await(() -> ((TextView) stats.findViewById(R.id.tv_current_state)).getText().length() > 0);
			assertEquals(words[i], ((TextView) stats.findViewById(R.id.tv_current_state)).getText().toString());
		}
	}

	@Test
	public void signedInPageCountsChecksGivesAnAccountAndLogsOut() throws Exception {
		Intent success = loginAt("127.0.0.12", "13700000905", "246810");
		ActivityController<Airport_Wifi_Success> shown = Robolectric.buildActivity(Airport_Wifi_Success.class, success).setup();
		Airport_Wifi_Success page = shown.get();
		// 3 s of looper time let the page fill in the SSID and its clock.
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		assertTrue(((TextView) page.findViewById(R.id.tv_wifi_ssid)).getText().toString().contains("AIRPORT-FREE-WiFi"));
		assertEquals("00", ((TextView) page.findViewById(R.id.tv_time_hour)).getText().toString());

		// the clock stands while the page is away, and runs again when it returns
		TextView seconds = page.findViewById(R.id.tv_time_second);
		// While the page is paused, more than a second of real time passes; after resume, the
		// seconds field must show a different value.
		shown.pause();
		String away = seconds.getText().toString();
		Thread.sleep(1100);
		shown.resume();
		shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
		assertNotEquals(away, seconds.getText().toString());

		page.findViewById(R.id.freeWifiForOtherButton).performClick();
		awaitDialog(null, "获取上网帐号");
		// The account text starts with the user-name label followed by `jf`.
		assertTrue(dialogText().startsWith("用户名：jf"));

		page.findViewById(R.id.btn_break_network).performClick();
		await(() -> shadowOf(main).peekNextStartedActivity() != null);
		// Breaking the network returns to the online page.
		assertEquals(Airport_Wifi_Online.class.getName(), nextStarted(main));
		// the portal's session is gone: the page's own check now finds the probe redirected
		Robolectric.buildActivity(Airport_Wifi_Success.class, new Intent(app, Airport_Wifi_Success.class)).setup();
		awaitDialog(null, "网络中断");
	}

	/** The text of the latest dialog's own view (the account dialog). */
	private String dialogText() {
		// Descends through first children until a `TextView` is reached, so the text must sit on
		// that first-child chain.
		android.view.View view = shadowOf(dialog()).getView();
		while (!(view instanceof TextView))
			view = ((android.view.ViewGroup) view).getChildAt(0);
		return ((TextView) view).getText().toString();
	}

	@Test
	public void accountIsKeptForADayAndLimitedPerPhone() throws Exception {
		wifi("AIRPORT-FREE-WiFi");
		signIn("13700000906", "246810");
		Intent firstStart = new Intent(app, Airport_Wifi_Success.class).putExtra("key_data_object", "firstStart");
		Airport_Wifi_Success page = Robolectric.buildActivity(Airport_Wifi_Success.class, firstStart).setup().get();
		// Five fetches. The second repeats the first because nothing has expired yet. After every
		// fetch from the second on, the fetch time is moved back a day and a second, so fetches 2
		// to 4 each find the account expired.
		String[] shown = new String[5];
		for (int i = 0; i < shown.length; i++) {
			AlertDialog before = dialog();
			page.findViewById(R.id.freeWifiForOtherButton).performClick();
			awaitDialog(before, "获取上网帐号");
			shown[i] = dialogText();
			if (i == 1)
				assertEquals(shown[0], shown[1]);
			// a day later the account has expired
			if (i > 0)
				app.getSharedPreferences("wifi_account_for_other_device_info", 0).edit()
						.putLong("wifi_account_fetch_time", System.currentTimeMillis() - 24 * 3600 * 1000L - 1000).commit();
		}
		// After the first expiry the page hands out a different account.
		assertTrue(shown[2].startsWith("用户名：jf") && !shown[2].equals(shown[0]));
		// By the fifth fetch the page shows the limit message instead of an account.
		assertEquals("该帐号已经获取过多帐号", shown[4]);
	}

	@Test
	public void coverageShowsTheAreasOfTheCityAndAnotherCity() throws Exception {
		wifi(null);
		// a fix near 重庆 wins over the stored city
		POA_UserInfo.saveCurrentCity(app, "北京");
		// Permissions and a last-known network fix let the coverage page take the position of the
		// fix instead of the stored city.
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION);
		android.location.LocationManager lm = (android.location.LocationManager) app
				.getSystemService(Context.LOCATION_SERVICE);
		android.location.Location fix = new android.location.Location(android.location.LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(29.5);
		fix.setLongitude(106.5);
		shadowOf(lm).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER, fix);
		final Airport_Wifi_CoverArea cover = (Airport_Wifi_CoverArea) freeNet();
		final android.view.ViewGroup pages = ((uk.co.jasonfry.android.tools.ui.SwipeView) cover
				.findViewById(R.id.swipe_view)).getChildContainer();
		// The areas load in the background; the city of the fix has a single area page.
		await(() -> pages.getChildCount() == 1);
		assertEquals("T2 候机区", ((TextView) pages.getChildAt(0).findViewById(R.id.title)).getText().toString());
		final ImageView picture = (ImageView) pages.getChildAt(0).findViewById(R.id.view);
		// stubs/backend/data/wifi/ckg-t2.png is 80 x 60 (the placeholder 64 x 48)
		await(() -> ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 80);

		cover.findViewById(R.id.head_right).performClick();
		// The city picker is started by the host, not by the embedded page.
		Intent pick = shadowOf(host).getNextStartedActivity();
		assertEquals("com.beldania.Index_Retrieve_Activity", pick.getComponent().getClassName());
		assertEquals(0, pick.getIntExtra("bundle_key_type", -1));
		WifiCoverAreaEntity city = new WifiCoverAreaEntity();
		city.setName("广州");
		// Request code 2 is delivered directly as the picker's answer, and the pages are rebuilt
		// synchronously, since the next line asserts without waiting.
		cover.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("key_data_object", city));
		assertEquals(1, pages.getChildCount());
		assertEquals("A区 出发候机区", ((TextView) pages.getChildAt(0).findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void helpPageShowsTheSsidAndOpensInstructionsAndCoverage() throws Exception {
		updateDates();
		POA_UserInfo.saveCurrentCity(app, "重庆");
		// Updates the SSID info with a no-op callback; the next line waits until it is no longer
		// expired.
		new com.calnezo.poa.wifi.SSIDInfo(app).update(ok -> { });
		await(() -> !new com.calnezo.poa.wifi.SSIDInfo(app).isExpired());
		// More_Help's first row
		Help_Local_Detail help = Robolectric.buildActivity(Help_Local_Detail.class,
				new Intent(app, Help_Local_Detail.class)).setup().get();
		ListView list = (ListView) help.findViewById(R.id.list);
		assertEquals("请确认连接的是CKG-FREE-WiFi网络", list.getAdapter().getItem(0).toString());
		String[] opens = { WifiNetworkInstruction.class.getName(), Airport_Wifi_CoverArea.class.getName(),
				WifiNetworkInstruction.class.getName() };
		// Rows 0 to 2 open instructions, coverage and instructions again, in that order.
		for (int i = 0; i < 3; i++) {
			list.performItemClick(null, i, i);
			assertEquals(opens[i], nextStarted(help));
		}
		WifiNetworkInstruction instruction = Robolectric.buildActivity(WifiNetworkInstruction.class).setup().get();
		instruction.findViewById(R.id.button_settings).performClick();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, nextStarted(instruction));
	}

	@Test
	public void logShowsTheLastLogin() throws Exception {
		loginAt("127.0.0.13", "13700000907", "246810");
		POA_More more = Robolectric.buildActivity(POA_More.class).setup().get();
		more.findViewById(R.id.logTrggle).performClick();
		Intent log = shadowOf(more).getNextStartedActivity();
		LogMsgDisplayActivity shown = Robolectric.buildActivity(LogMsgDisplayActivity.class, log).setup().get();
		String text = ((TextView) shown.findViewById(R.id.text)).getText().toString();
		// The log holds the last login's mode line and ends with `M4`.
		assertTrue(text, text.contains("In GuangZhou old Mode") && text.endsWith("M4\n"));
	}

	@Test
	public void locationListRecreatedWithoutItsListCloses() throws Exception {
		// as after the process was restarted: nothing has handed the list over
		assertTrue(Robolectric.buildActivity(FreeInternetLocationList.class).setup().get().isFinishing());
	}

	@Test
	public void failureHintsOpenWifiSettingsOrClose() throws Exception {
		WifiLoginFailureDetail hints = Robolectric.buildActivity(WifiLoginFailureDetail.class).setup().get();
		ListView list = (ListView) hints.findViewById(R.id.listWifiLoginFailure);
		// Four hints: row 1 opens Wi-Fi settings and row 3 closes the page.
		assertEquals(4, list.getAdapter().getCount());
		list.performItemClick(null, 1, 1);
		assertEquals(Settings.ACTION_WIFI_SETTINGS, nextStarted(hints));
		list.performItemClick(null, 3, 3);
		assertTrue(hints.isFinishing());
	}
}
