package com.calnezo.airport.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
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

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {

	@Before
	public void startBackend() throws Exception {
		Backend.start();
	}

	/** Runs the main looper until the background work is done (at most 10 s). */
	static void await(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.call());
	}

	/** Starts the activity the intent names, as the system would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent intent) throws Exception {
		Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** The text of every row the list's adapter makes. */
	static String rows(ListView list) {
		StringBuilder s = new StringBuilder();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			s.append(texts(adapter.getView(i, null, list))).append("\n");
		return s.toString();
	}

	static String texts(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText() + " ";
		StringBuilder s = new StringBuilder();
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				s.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
		return s.toString();
	}

	/** Types the text key by key, as the user does. */
	static void type(EditText field, String text) {
		for (char c : text.toCharArray())
			field.append(String.valueOf(c));
	}

	static void click(ListView list, int position) {
		list.performItemClick(null, position, position);
	}

	/** POA_Main's guide button, then the guide menu's row of the list. */
	static Activity fromGuide(int list, int row) throws Exception {
		POA_Main main = Robolectric.buildActivity(POA_Main.class).setup().get();
		main.findViewById(R.id.flight_guide_btn).performClick();
		POA_Guide guide = open(next(main));
		click((ListView) guide.findViewById(list), row);
		return open(next(guide));
	}

	@Test
	public void countersOfAnAirport() throws Exception {
		final Activity airports = fromGuide(R.id.list_first, 0);
		final ListView index = (ListView) airports.findViewById(R.id.list_airport);
		await(() -> index.getAdapter() != null);
		assertTrue(rows(index).contains("北京首都"));
		type((EditText) airports.findViewById(R.id.search), "shhq");
		final ListView found = (ListView) airports.findViewById(R.id.list);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, found.getVisibility());
		assertEquals("上海虹桥 \n", rows(found));
		click(found, 0);
		Intent terminals = next(airports);
		assertEquals("上海虹桥", terminals.getStringExtra("airport_name"));
		// the terminal table is written on a worker thread after the list shows
		await(() -> rows((ListView) open(terminals).findViewById(R.id.list)).contains("东航值机柜台位于："));
		String shown = rows((ListView) open(terminals).findViewById(R.id.list));
		assertTrue(shown, shown.contains("东航值机柜台位于： T2航站楼"));
	}
}
