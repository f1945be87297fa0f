/*
 * Tests sign-in, registration and password recovery under Robolectric against the backend, which
 * is started before each test. press() fills the phone and password fields, clicks a button and
 * returns the toast once the answer arrives, so each step reads the outcome of one request. Saved
 * login state is read back through POA_UserInfo. The backend's sms map holds the text messages it
 * sends, keyed by phone. Results, broadcasts and started screens are read from Robolectric's
 * shadows.
 */
package com.calnezo.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import com.calnezo.poa.POA_Main;
import com.calnezo.poa.R;
import com.comm.POA_UserInfo;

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
public class SignInTest {

	@Before
	public void startBackend() throws Exception {
		Backend.start();
	}

	/** Runs the main looper until the background work is done (at most 10 s). */
	private void await(Callable<Boolean> done) throws Exception {
		// Each pass runs queued main-thread work, then sleeps so a background request can answer;
		// 500 passes of 20 ms give the limit.
		for (int i = 0; i < 500 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// The final check turns a timeout into a failed test.
		assertTrue(done.call());
	}

	/** Fills phone and password, presses the button, waits for the toast it gives. */
	private String press(Activity screen, int button, String phone, String password) throws Exception {
		((EditText) screen.findViewById(R.id.phonenum)).setText(phone);
		((EditText) screen.findViewById(R.id.password)).setText(password);
		// Cleared so that only a toast caused by this click ends the wait.
		ShadowToast.reset();
		screen.findViewById(button).performClick();
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Presses and releases Back on that screen, as a phone's key does. */
	public static void back(Activity screen) {
		// Both halves are sent because the activity acts on Back only when the key is released
		// after a press it saw.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void signInFromMainSavesUserAndGoesBack() throws Exception {
		// No login is saved, so the personal-centre button starts SignIn rather than the centre.
		POA_Main main = Robolectric.buildActivity(POA_Main.class).setup().get();
		main.findViewById(R.id.person_center_btn).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		// a screen of its own: Back leaves it
		SignIn left = Robolectric.buildActivity(SignIn.class, open).setup().get();
		back(left);
		assertTrue(left.isFinishing());
		// The first copy only shows that Back closes it; a second copy built from the same intent
		// does the sign-in.
		SignIn signIn = Robolectric.buildActivity(SignIn.class, open).setup().get();
		// users.txt: 13800138000, password 123456, user 10001
		assertEquals("登录成功", press(signIn, R.id.head_right, "13800138000", "123456"));
		// The saved id is the one the backend's account holds, not anything typed.
		assertEquals("10001", POA_UserInfo.getUserId(signIn));
		assertEquals("123456", POA_UserInfo.getPassword(signIn));
		// closed with RESULT_OK, back to the main screen
		assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
		assertTrue(signIn.isFinishing());
		// The sign-in broadcast is sent as well as the result.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.poa.user.signin".equals(i.getAction())));
	}

	@Test
	public void signInFromAnotherScreenReturnsOkOrTellsWhy() throws Exception {
		// Built with no intent, the way another screen would open it for a result.
		SignIn signIn = Robolectric.buildActivity(SignIn.class).setup().get();
		// Ten digits fail the format check, an unknown eleven-digit number is reported as
		// unregistered, and a wrong password for a known number gives the password message. None
		// of the three stores a login.
		assertEquals("手机号码错误", press(signIn, R.id.head_right, "1380013800", "123456"));
		assertEquals("该手机号尚未注册", press(signIn, R.id.head_right, "13800138009", "123456"));
		assertEquals("密码错误", press(signIn, R.id.head_right, "13800138000", "000000"));
		assertFalse(POA_UserInfo.isLogin(signIn));
		press(signIn, R.id.head_right, "13800138000", "123456");
		assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
		assertTrue(signIn.isFinishing());
	}

	@Test
	public void registerSendsPasswordBySmsThenSaysAlready() throws Exception {
		SignIn signIn = Robolectric.buildActivity(SignIn.class).setup().get();
		// The registration format check runs on the device and has its own message, different from
		// sign-in's.
		assertEquals("手机号码格式错误", press(signIn, R.id.btn_register, "12345", ""));
		((EditText) signIn.findViewById(R.id.phonenum)).setText("13712340001");
		signIn.findViewById(R.id.btn_register).performClick();
		// A successful registration answers with a dialog rather than a toast, so the wait watches
		// for the dialog.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("注册成功，请注意查收包含6位数字密码的短信！",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Stripping every non-digit leaves the password only because the message holds no other
		// digits; what remains is the six digits the dialog promises.
		String password = Backend.sms.get("13712340001").replaceAll("\\D", "");
		// A number registered but never signed in gets the not-activated message; after a sign-in
		// with the sent password, it gets the already-registered one.
		assertEquals("该手机号已注册但未激活，请用短信中的密码登录", press(signIn, R.id.btn_register, "13712340001", ""));
		press(signIn, R.id.head_right, "13712340001", password);
		assertTrue(POA_UserInfo.isLogin(signIn));
		assertEquals("该手机号已注册，请直接登录", press(signIn, R.id.btn_register, "13712340001", ""));
	}

	@Test
	public void forgottenPasswordIsSentAgain() throws Exception {
		SignIn signIn = Robolectric.buildActivity(SignIn.class).setup().get();
		// For a known number the backend texts the stored password again, so the SMS carries
		// 654321.
		assertEquals("密码已发送", press(signIn, R.id.btn_forget, "13900139000", ""));
		assertEquals("您的密码是654321", Backend.sms.get("13900139000"));
		// the stand-alone screen, as the host starts it
		Account_Forget_Password forget = Robolectric.buildActivity(Account_Forget_Password.class).setup().get();
		((EditText) forget.findViewById(R.id.edt_phonenum)).setText("13712349999");
		// Reset before the first click only; the second click is judged by the screen finishing,
		// not by a toast.
		ShadowToast.reset();
		forget.findViewById(R.id.btn_get_pwd).performClick();
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("失败", ShadowToast.getTextOfLatestToast());
		((EditText) forget.findViewById(R.id.edt_phonenum)).setText("13900139000");
		forget.findViewById(R.id.btn_get_pwd).performClick();
		// A known number closes the screen and starts SignIn.
		await(forget::isFinishing);
		assertEquals(SignIn.class.getName(), shadowOf(forget).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void phoneFormatIsCheckedBeforeAsking() throws Exception {
		SignIn signIn = Robolectric.buildActivity(SignIn.class).setup().get();
		// An empty phone is caught before the format check.
		assertEquals("手机号不可为空", press(signIn, R.id.btn_forget, "", ""));
		// Rejected shapes are a first digit other than 1, a second digit of 2, ten digits, twelve
		// digits and a letter. The phone is the assertion message, so a failure names the input.
		for (String phone : new String[] { "23800138000", "12800138000", "1380013800", "138001380000", "1380013800a" })
			assertEquals(phone, "手机号格式错误", press(signIn, R.id.btn_forget, phone, ""));
		// This number passes every device check, so the failure message comes from the backend.
		assertEquals("失败", press(signIn, R.id.btn_forget, "19912345678", ""));
	}
}
