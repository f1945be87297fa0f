package com.calnezo.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.calnezo.poa.POA_Main;
import com.calnezo.poa.R;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class HelpAboutTest {

	@Before
	public void startBackend() throws Exception {
		Backend.start();
	}

	/** Runs the main looper until the background work is done (at most 10 s). */
	private void await(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.call());
	}

	/** Opens the screen that the main screen's button starts. */
	private <T extends Activity> T fromMain(int button, Class<T> screen) {
		POA_Main main = Robolectric.buildActivity(POA_Main.class).setup().get();
		main.findViewById(button).performClick();
		return Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** Clicks row position of the list and returns the screen it starts. */
	private Intent click(Activity screen, ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void helpListsTheWifiRowAndTheServersQuestions() throws Exception {
		More_Help help = fromMain(R.id.help_btn, More_Help.class);
		ListView list = (ListView) help.findViewById(R.id.list);
		await(() -> list.getAdapter() != null);
		// helps.txt has three questions
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("无法一键上网或网络链接失败", list.getAdapter().getItem(0));
		assertEquals(Help_Local_Detail.class.getName(), click(help, list, 0).getComponent().getClassName());
		Intent detail = click(help, list, 3);
		Help_Detail screen = Robolectric.buildActivity(Help_Detail.class, detail).setup().get();
		assertEquals("忘记密码怎么办？", ((TextView) screen.findViewById(R.id.tv_question)).getText().toString());
		assertTrue(((TextView) screen.findViewById(R.id.tv_answer)).getText().toString().startsWith("在登录页输入手机号点击忘记密码"));
	}

	@Test
	public void aboutShowsTheVersionAndItsThreeRows() throws Exception {
		POA_More_About about = fromMain(R.id.about_us_btn, POA_More_About.class);
		assertEquals("1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
		ListView list = (ListView) about.findViewById(R.id.list_about);
		assertEquals(3, list.getAdapter().getCount());
		Intent site = click(about, list, 0);
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://www.company.example", site.getDataString());
		assertEquals("http://weibo.com/exampleapp", click(about, list, 1).getDataString());
		click(about, list, 2);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("tel:400-000-0000", shadowOf(about).getNextStartedActivity().getDataString());
	}
}
