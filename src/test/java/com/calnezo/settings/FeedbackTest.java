/*
 * Robolectric tests of the feedback thread and submit screens. submit picks an FAQ title, types a
 * question and waits for the success toast; the thread screen is then read through rows, which
 * marks each message with < for the service and > for the user. Requests finish in the background
 * and each ends with a toast, so the tests reset ShadowToast and wait for a given text. A separate
 * device id per test keeps the two threads apart.
 */
package com.calnezo.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calnezo.poa.POA_Main;
import com.calnezo.poa.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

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

	private void device(String id) {
		// Sets the id through the shadow of the TelephonyManager system service; each test uses
		// its own number.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setDeviceId(id);
	}

	/** Waits for the toast that ends a request. */
	private void toast(String text) throws Exception {
		// showedToast looks at every toast since the last reset, so a toast from an earlier
		// request would also satisfy it unless callers reset first.
		await(() -> ShadowToast.showedToast(text));
	}

	/** The thread's rows: body, with "<" before the service's and ">" before the user's. */
	private List<String> rows(FeedBack_Messages_Activity thread) {
		ListView list = (ListView) thread.findViewById(R.id.list_feed_back_msg);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			FeedBackMessage msg = (FeedBackMessage) list.getAdapter().getItem(i);
			// isIsfromServer picks the marker, giving strings such as ">无法登录\n收不到短信".
			rows.add((msg.isIsfromServer() ? "<" : ">") + msg.getMsg_body());
		}
		return rows;
	}

	/** Submits a question under FAQ title row (or the preselected last one when row is -1). */
	private void submit(FeedBack_Submit_Activity submit, int row, String text) throws Exception {
		ListView faqs = (ListView) submit.findViewById(R.id.list_view_problems);
		// The four FAQ titles load in the background; with row -1 no title is clicked, and the
		// last title stays selected.
		await(() -> faqs.getAdapter().getCount() == 4);
		if (row >= 0)
			faqs.performItemClick(faqs.getAdapter().getView(row, null, faqs), row, row);
		((EditText) submit.findViewById(R.id.edite_problem_description)).setText(text);
		// Reset right before the click, so only this submit's toast can end the wait.
		ShadowToast.reset();
		submit.findViewById(R.id.btn_submit_feedback).performClick();
		toast("提交成功！");
		assertTrue(submit.isFinishing());
	}

	@Test
	public void submittedQuestionsShowInTheThreadWithTheirAnswers() throws Exception {
		device("860000000000101");
		POA_Main main = Robolectric.buildActivity(POA_Main.class).setup().get();
		main.findViewById(R.id.feedback_btn).performClick();
		ActivityController<FeedBack_Messages_Activity> controller = Robolectric.buildActivity(
				FeedBack_Messages_Activity.class, shadowOf(main).getNextStartedActivity()).setup();
		FeedBack_Messages_Activity thread = controller.get();
		toast("信息列表刷新成功！");
		// A new device's thread has one row, the tip row.
		assertEquals(1, rows(thread).size());
		thread.findViewById(R.id.btn_ask_feedback).performClick();
		Intent ask = shadowOf(thread).getNextStartedActivity();
		// faqs.txt answers "无法登录" and not "其他问题", the last title, which is preselected
		submit(Robolectric.buildActivity(FeedBack_Submit_Activity.class, ask).setup().get(), 0, "收不到短信");
		submit(Robolectric.buildActivity(FeedBack_Submit_Activity.class, ask).setup().get(), -1, "希望增加夜间模式");
		ShadowToast.reset();
		// Going through restart makes the thread fetch again, which shows a second refresh toast.
		controller.pause().stop().restart().start().resume();
		toast("信息列表刷新成功！");
		List<String> rows = rows(thread);
		// Rows: the tip, the first question with its FAQ title and text joined by a newline, the
		// FAQ answer to it, then the second question, which has no answer.
		assertEquals(4, rows.size());
		assertEquals(">无法登录\n收不到短信", rows.get(1));
		assertTrue(rows.get(2).startsWith("<请确认手机号正确"));
		assertEquals(">其他问题\n希望增加夜间模式", rows.get(3));
		// a screen of its own: Back leaves it
		SignInTest.back(thread);
		assertTrue(thread.isFinishing());
	}

	@Test
	public void answersAreLeftBubblesAndQuestionsRightOnesAndEachCanBeDeleted() throws Exception {
		device("860000000000102");
		ActivityController<FeedBack_Submit_Activity> ask = Robolectric.buildActivity(FeedBack_Submit_Activity.class).setup();
		submit(ask.get(), 2, "连不上");
		FeedBack_Messages_Activity thread = Robolectric.buildActivity(FeedBack_Messages_Activity.class).setup().get();
		toast("信息列表刷新成功！");
		ListView list = (ListView) thread.findViewById(R.id.list_feed_back_msg);
		ListAdapter adapter = list.getAdapter();
		// Masking with HORIZONTAL_GRAVITY_MASK drops vertical bits, so only left or right is
		// compared.
		assertEquals(Gravity.LEFT, ((LinearLayout) adapter.getView(0, null, list)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		assertEquals(Gravity.RIGHT, ((LinearLayout) adapter.getView(1, null, list)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		assertEquals(Gravity.LEFT, ((LinearLayout) adapter.getView(2, null, list)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		FeedBackMessage question = (FeedBackMessage) adapter.getItem(1);
		// A user's message is stamped with a yyyy-MM-dd date and an HH:mm time.
		assertTrue(question.getMsg_date().matches("\\d{4}-\\d\\d-\\d\\d") && question.getMsg_time().matches("\\d\\d:\\d\\d"));
		// edit mode shows the delete icons; the tip row has no id and cannot be deleted
		thread.findViewById(R.id.head_right).performClick();
		// Edit mode shows the delete icon on the tip row too, but deleting it fails because it has
		// no id; the list is refreshed either way.
		View tip = adapter.getView(0, null, list).findViewById(R.id.delete);
		assertEquals(View.VISIBLE, tip.getVisibility());
		ShadowToast.reset();
		tip.performClick();
		toast("删除失败！");
		toast("信息列表刷新成功！");
		ShadowToast.reset();
		// Position 2 is the answer row; removing it leaves the tip and the question, two rows.
		adapter.getView(2, null, list).findViewById(R.id.delete).performClick();
		toast("删除成功！");
		toast("信息列表刷新成功！");
		assertEquals(2, rows(thread).size());
		assertEquals(">免费上网连接失败\n连不上", rows(thread).get(1));
	}
}
