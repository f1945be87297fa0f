package com.calnezo.flight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calnezo.poa.R;
import com.xml.entity.FlightEntity;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class FlightQueryTest {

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

	/** Types a flight number on FlightQuery's number tab, queries and returns the screen started. */
	static Intent queryNumber(FlightQuery query, String no) throws Exception {
		query.findViewById(R.id.btn_line_num).performClick();
		((EditText) query.findViewById(R.id.edt_number)).setText(no);
		query.findViewById(R.id.btn_location_query).performClick();
		final Intent[] next = new Intent[1];
		await(() -> next[0] != null || (next[0] = shadowOf(query).getNextStartedActivity()) != null
				|| ShadowToast.shownToastCount() > 0);
		return next[0];
	}

	static FlightQuery open() {
		return Robolectric.buildActivity(FlightQuery.class,
				new Intent(RuntimeEnvironment.getApplication(), FlightQuery.class)).setup().get();
	}

	@Test
	public void numberQueryOpensDetailForOneFlightAndListForSeveral() throws Exception {
		FlightQuery query = open();
		Intent detail = queryNumber(query, "CA1501");
		assertEquals(FlightDynamic.class.getName(), detail.getComponent().getClassName());
		FlightEntity flight = (FlightEntity) detail.getSerializableExtra("key_data_object");
		assertEquals("PEK", flight.getDepcode());
		assertEquals("上海", flight.getDesCity());

		// HU7805 flies two legs
		Intent list = queryNumber(query, "HU7805");
		assertEquals(FlightList.class.getName(), list.getComponent().getClassName());
		FlightList screen = Robolectric.buildActivity(FlightList.class, list).setup().get();
		assertEquals("HU7805", ((TextView) screen.findViewById(R.id.tv_list_name)).getText().toString());
		assertEquals(2, ((ListView) screen.findViewById(R.id.list_time)).getAdapter().getCount());
	}

	@Test
	public void flightNumberFormatDecidesTheCall() throws Exception {
		FlightQuery query = open();
		// digits only go to GetFlightByNum: CA1501 and MU1501
		Intent list = queryNumber(query, "1501");
		assertEquals(FlightList.class.getName(), list.getComponent().getClassName());
		assertEquals(2, FlightQuery.flightEntityList.size());

		for (String wrong : new String[] { "C1501", "CA15", "15" }) {
			ShadowToast.reset();
			assertNull(queryNumber(query, wrong));
			assertEquals("航班号格式错误", ShadowToast.getTextOfLatestToast());
		}
		ShadowToast.reset();
		assertNull(queryNumber(query, "ZH9999"));
		assertEquals("无此航班动态", ShadowToast.getTextOfLatestToast());
	}
}
