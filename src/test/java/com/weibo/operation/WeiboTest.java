package com.weibo.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.calnezo.poa.POA_Main;
import com.calnezo.poa.R;
import com.comm.POA_UserInfo;
import com.weibo.net.Weibo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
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
public class WeiboTest {

	@Before
	public void startBackend() throws Exception {
		// Backend.start returns at once once a server exists, so calling it before every test
		// keeps one server for the whole run.
		Backend.start();
	}

	/** Runs the main looper until the background work is done (at most 10 s). */
	private void await(Callable<Boolean> done) throws Exception {
		// Idling the main looper each round lets callbacks posted by the background work run; the
		// assert after the loop fails the test if the condition never came true.
		for (int i = 0; i < 500 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.call());
	}

	/** Does the WebView's part: opens the page it was given, or posts form to it; returns the page or the redirect. */
	private String browse(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Redirects are not followed, so the 302's Location, which carries the token or the error,
		// comes back to the caller instead of being fetched.
		c.setInstanceFollowRedirects(false);
		if (form != null) {
			c.setDoOutput(true);
			// Writing a body makes HttpURLConnection send a POST, which Backend.weiboAuthorize
			// needs before it treats the request as a sign-in.
			c.getOutputStream().write(form.getBytes("UTF-8"));
		}
		if (c.getResponseCode() == 302)
			return c.getHeaderField("Location");
		ByteArrayOutputStream page = new ByteArrayOutputStream();
		InputStream in = c.getInputStream();
		for (int b; (b = in.read()) != -1;)
			page.write(b);
		return page.toString("UTF-8");
	}

	/** Signs in on the authorisation page the screen shows and lets the screen see the redirect. */
	private void authorize(Weibo_Authorization screen, String form) throws Exception {
		WebView web = (WebView) screen.findViewById(R.id.webview);
		// Robolectric's WebView only records the URL it was asked to load, so the test fetches
		// that page itself.
		String page = shadowOf(web).getLastLoadedUrl();
		assertTrue(page.startsWith(Weibo.URL_OAUTH2_AUTHORIZE));
		assertTrue(browse(page, null).contains("<form"));
		// A wrong password must give back the form with the error text, not a redirect.
		assertTrue(browse(page, "userId=traveller%40example.com&passwd=wrong&action=allow").contains("帐号或密码错误"));
		// The last answer, a redirect for allow or deny, goes to the screen's WebViewClient, where
		// the screen reads the token or the error.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, browse(page, form));
	}

	@Test
	public void accountIsAuthorisedAndItsTokenStored() throws Exception {
		Weibo_Authorization screen = Robolectric.buildActivity(Weibo_Authorization.class).setup().get();
		authorize(screen, "userId=traveller%40example.com&passwd=weibo123&action=allow");
		assertEquals("微博重置成功", ShadowToast.getTextOfLatestToast());
		assertTrue(POA_UserInfo.isWeiboExists(screen));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void shareFromMainAuthorisesThenPostsTheText() throws Exception {
		POA_Main main = Robolectric.buildActivity(POA_Main.class).setup().get();
		main.findViewById(R.id.share_btn).performClick();
		// Robolectric does not launch activities, so the intent the main screen started is
		// replayed to build the authorisation screen.
		Weibo_Authorization screen = Robolectric.buildActivity(Weibo_Authorization.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		authorize(screen, "userId=traveller%40example.com&passwd=weibo123&action=allow");
		Intent send = shadowOf(screen).getNextStartedActivity();
		assertEquals(Weibo_Send.class.getName(), send.getComponent().getClassName());
		Weibo_Send sender = Robolectric.buildActivity(Weibo_Send.class, send).setup().get();
		sender.findViewById(R.id.head_right).performClick();
		await(sender::isFinishing);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		// Backend.weiboUpdate records "uid: text", so this checks that the post used the signed-in
		// account's token and carried the extra's text unchanged.
		assertTrue(Backend.weiboPosts.contains("5001: " + send.getStringExtra("key_data_object")));
		// with the token stored, sharing goes straight to the post screen
		Weibo_Authorization again = Robolectric.buildActivity(Weibo_Authorization.class, screen.getIntent()).setup().get();
		assertEquals(Weibo_Send.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void resetAsksBeforeClearingAndRefusalCancels() throws Exception {
		// With a token already stored, the screen is expected to open with the reset question
		// rather than the authorisation page.
		POA_UserInfo.saveWeiboInfo(RuntimeEnvironment.getApplication(), "old-token", "secret");
		Weibo_Authorization keep = Robolectric.buildActivity(Weibo_Authorization.class).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Runs the work the button click posted before the screen's state is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(keep.isFinishing());
		assertTrue(POA_UserInfo.isWeiboExists(keep));
		Weibo_Authorization reset = Robolectric.buildActivity(Weibo_Authorization.class).setup().get();
		assertEquals("是否重设微博帐号", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Accepting must clear the stored token before authorisation starts, as the next assert
		// checks.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(POA_UserInfo.isWeiboExists(reset));
		// action=deny makes the backend redirect with error=access_denied. The screen must report
		// this as a cancel and finish without storing a token.
		authorize(reset, "action=deny");
		assertEquals("Auth cancel", ShadowToast.getTextOfLatestToast());
		assertTrue(reset.isFinishing());
		assertFalse(POA_UserInfo.isWeiboExists(reset));
	}
}
