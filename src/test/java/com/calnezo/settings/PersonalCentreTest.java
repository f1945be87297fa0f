/*
 * Drives the personal-centre screens under Robolectric against the backend: the signed-in centre's
 * rows and sign-out, password changes, help and about. Screens are reached in two ways: by
 * clicking a main-screen button and building the intent it starts (fromMain), or by building them
 * directly. List rows are clicked through click(). Navigation is read from Robolectric's queue of
 * started activities, and each read takes one intent off it, so checks must read intents in the
 * order the screen starts them. Server answers are waited for with await, which keeps idling the
 * main looper until a condition holds.
 */
package com.calnezo.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calnezo.airport.net.LogMsgDisplayActivity;
import com.calnezo.poa.POA_Main;
import com.calnezo.poa.R;
import com.comm.POA_UserInfo;
import com.weibo.operation.Weibo_Authorization;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class PersonalCentreTest {

	/**
	 * Every test relies on the backend, so it is started before each one; accounts and help
	 * questions come from its data files.
	 */
	@Before
	public void startBackend() throws Exception {
		Backend.start();
	}

	/** Runs the main looper until the background work is done (at most 10 s). */
	private void await(Callable<Boolean> done) throws Exception {
		// The condition is tested before each pass, so one that is already true costs no idling.
		// Each pass runs queued main-thread work, then sleeps so a background request can answer.
		for (int i = 0; i < 500 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// The condition is checked once more after the loop, so running out of passes fails the
		// test instead of returning quietly.
		assertTrue(done.call());
	}

	/** Opens the screen that the main screen's button starts. */
	private <T extends Activity> T fromMain(int button, Class<T> screen) {
		POA_Main main = Robolectric.buildActivity(POA_Main.class).setup().get();
		main.findViewById(button).performClick();
		// The intent the main screen started is handed to the new screen, so it sees the extras
		// the main screen put there.
		return Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** Clicks row position of the list and returns the screen it starts. */
	private Intent click(Activity screen, int list, int position) {
		ListView view = (ListView) screen.findViewById(list);
		// The row view is built fresh from the adapter, and the row id is the position, so the
		// list's listener gets what a tap on that row would give.
		view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
		// Returns null when the row starts no screen; the tests rely on this for rows that only
		// show text or open a dialog.
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void personalCentreRowsOpenTheirScreens() throws Exception {
		// Saving a login first makes the personal-centre button open POA_More. Without it, the
		// same button opens SignIn, as SignInTest shows.
		POA_UserInfo.saveLoginState(RuntimeEnvironment.getApplication(), "10001", "13800138000", "123456");
		POA_More more = fromMain(R.id.person_center_btn, POA_More.class);
		ListView first = (ListView) more.findViewById(R.id.list_first);
		assertEquals("手机号：13800138000", first.getAdapter().getItem(0));
		// The phone row only shows the saved number and starts nothing.
		assertNull(click(more, R.id.list_first, 0));
		assertEquals(Account_Change_Password.class.getName(), click(more, R.id.list_first, 1).getComponent().getClassName());
		Intent weibo = click(more, R.id.list_second, 0);
		assertEquals(Weibo_Authorization.class.getName(), weibo.getComponent().getClassName());
		assertFalse(weibo.hasExtra("key_data_object"));
		// The share row carries its text in key_data_object, while the authorization row sends no
		// such extra.
		assertTrue(click(more, R.id.list_second, 1).getStringExtra("key_data_object").startsWith("大力推荐"));
		assertEquals(FeedBack_Messages_Activity.class.getName(), click(more, R.id.list_fourth, 0).getComponent().getClassName());
		// the service row offers both numbers of custom_service and dials the one chosen
		assertNull(click(more, R.id.list_fourth, 1));
		AlertDialog numbers = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 is the second number, and clicking it must dial that same number with
		// ACTION_DIAL, which opens the dialer without placing a call.
		assertEquals("010-00000000", numbers.getListView().getAdapter().getItem(1));
		shadowOf(numbers).clickOnItem(1);
		Intent dial = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010-00000000", dial.getDataString());
		more.findViewById(R.id.logTrggle).performClick();
		assertEquals(LogMsgDisplayActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Sign-out is checked three ways: the stored login is gone, the sign-out broadcast was sent,
	 * and the sign-in screen was started.
	 */
	@Test
	public void signOutClearsTheUserAndOpensSignIn() throws Exception {
		POA_UserInfo.saveLoginState(RuntimeEnvironment.getApplication(), "10001", "13800138000", "123456");
		POA_More more = Robolectric.buildActivity(POA_More.class).setup().get();
		more.findViewById(R.id.btn_quit).performClick();
		assertFalse(POA_UserInfo.isLogin(more));
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.poa.user.signout".equals(i.getAction())));
		assertEquals(SignIn.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
	}

	/** Types the three fields, presses the button and returns the toast. */
	private String change(Activity screen, String current, String next, String confirm) throws Exception {
		((EditText) screen.findViewById(R.id.edt_current_pwd)).setText(current);
		((EditText) screen.findViewById(R.id.edt_new_pwd)).setText(next);
		((EditText) screen.findViewById(R.id.edt_confirm_pwd)).setText(confirm);
		// Cleared first, so a toast from an earlier attempt cannot satisfy the wait below.
		ShadowToast.reset();
		screen.findViewById(R.id.head_right).performClick();
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * No user is saved here, and the cases follow the order the screen checks in. An empty current
	 * password is reported first, even when the new ones are fine. An empty or five-character new
	 * password gets the six-character message. Six characters that differ from the confirmation
	 * give the mismatch message.
	 */
	@Test
	public void passwordChecksOnTheDevice() throws Exception {
		Account_Change_Password screen = Robolectric.buildActivity(Account_Change_Password.class).setup().get();
		assertEquals("请输入当前密码", change(screen, "", "1234567", "1234567"));
		assertEquals("请输入至少六位密码", change(screen, "111111", "", ""));
		assertEquals("请输入至少六位密码", change(screen, "111111", "12345", "12345"));
		assertEquals("密码不匹配", change(screen, "111111", "123456", "123457"));
	}

	@Test
	public void changePasswordAsksTheServerAndSavesTheNewOne() throws Exception {
		// users.txt: 13800138001, password 111111
		POA_UserInfo.saveLoginState(RuntimeEnvironment.getApplication(), "10003", "13800138001", "111111");
		Account_Change_Password screen = Robolectric.buildActivity(Account_Change_Password.class).setup().get();
		// A wrong current password is refused, and the saved 111111 still works on the next
		// attempt.
		assertEquals("当前密码错误", change(screen, "222222", "333333", "333333"));
		assertEquals("成功", change(screen, "111111", "333333", "333333"));
		// On success the new password replaces the saved one and the screen closes itself.
		assertEquals("333333", POA_UserInfo.getPassword(screen));
		assertTrue(screen.isFinishing());
		// A fresh screen offering the old password is refused, so the change outlives the screen
		// that made it.
		assertEquals("当前密码错误", change(Robolectric.buildActivity(Account_Change_Password.class).setup().get(),
				"111111", "444444", "444444"));
	}

	@Test
	public void helpListsTheWifiRowAndTheServersQuestions() throws Exception {
		// Help needs no sign-in. Its list fills only after the server's questions arrive, hence
		// the wait for an adapter.
		More_Help help = fromMain(R.id.help_btn, More_Help.class);
		ListView list = (ListView) help.findViewById(R.id.list);
		await(() -> list.getAdapter() != null);
		// helps.txt has three questions
		assertEquals(4, list.getAdapter().getCount());
		// The one row built on the device comes first, so the server's three questions sit at
		// positions 1 to 3 and the count is four.
		assertEquals("无法一键上网或网络链接失败", list.getAdapter().getItem(0));
		assertEquals(Help_Local_Detail.class.getName(), click(help, R.id.list, 0).getComponent().getClassName());
		Intent detail = click(help, R.id.list, 3);
		// The last row's intent is given to Help_Detail, which shows that question and its answer.
		Help_Detail screen = Robolectric.buildActivity(Help_Detail.class, detail).setup().get();
		assertEquals("忘记密码怎么办？", ((TextView) screen.findViewById(R.id.tv_question)).getText().toString());
		assertTrue(((TextView) screen.findViewById(R.id.tv_answer)).getText().toString().startsWith("在登录页输入手机号点击忘记密码"));
		// a screen of its own: Back leaves it
		SignInTest.back(help);
		assertTrue(help.isFinishing());
	}

	@Test
	public void aboutShowsTheVersionAndItsThreeRows() throws Exception {
		POA_More_About about = fromMain(R.id.about_us_btn, POA_More_About.class);
		assertEquals("1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
		ListView list = (ListView) about.findViewById(R.id.list_about);
		assertEquals(3, list.getAdapter().getCount());
		// The first two rows open web pages with ACTION_VIEW. The third shows a dialog of numbers,
		// and clicking item 0 dials it.
		Intent site = click(about, R.id.list_about, 0);
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://www.company.example", site.getDataString());
		assertEquals("http://weibo.com/exampleapp", click(about, R.id.list_about, 1).getDataString());
		click(about, R.id.list_about, 2);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("tel:400-000-0000", shadowOf(about).getNextStartedActivity().getDataString());
	}
}
