/*
 * Robolectric tests of the address screens: the saved-address list (AddressUsedActivity), the
 * editor (AddressEditorActivity) and the region picker (Province_City_District). Each test signs
 * in a different phone number and may first store addresses through GetDataBySoap. It then drives
 * one screen at a time. Because one activity never launches another by itself here, the helpers
 * take the intent each screen started, build that activity from it and pass its result intent back
 * with receiveResult. Assertions check the adapters, toasts and returned extras.
 */
package com.elrara;

import static com.cyleza.passenger.PassengerTest.await;
import static com.cyleza.passenger.PassengerTest.signIn;
import static com.cyleza.passenger.PassengerTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calnetra.GetDataBySoap;
import com.calnezo.poa.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class AddressTest {

	@Before
	public void startBackend() throws Exception {
		Backend.start();
	}

	/** AddressUsedActivity in the mode, once its list is in. */
	private AddressUsedActivity addresses(int mode) throws Exception {
		// The mode extra changes the screen: in mode 2 the confirm button is hidden, while the
		// mode 1 tests below use it to pick an address.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressUsedActivity.class);
		intent.putExtra("bundle_key_mod", mode);
		final AddressUsedActivity used = Robolectric.buildActivity(AddressUsedActivity.class, intent).setup().get();
		final ListView list = (ListView) used.findViewById(R.id.list_used);
		// The adapter is set only after the list has loaded, so a ListView read straight after
		// setup could still have none.
		await(() -> list.getAdapter() != null);
		// Idling the main looper runs any UI work queued by the load before the caller reads rows.
		shadowOf(Looper.getMainLooper()).idle();
		return used;
	}

	private void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Saves the filled-in editor and hands its result back to the list. */
	private void save(AddressUsedActivity used, IntentForResult opened, final AddressEditorActivity editor)
			throws Exception {
		// The activity finishes only when the save goes through; a rejected form stays open, so
		// this wait would not end.
		editor.findViewById(R.id.save).performClick();
		await(() -> editor.isFinishing());
		// The editor's result goes back under the intent the list used to open it, so the list
		// treats it as the reply to that request.
		shadowOf(used).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
	}

	/** Opens the first row in the editor, deletes it there and hands the result back to the list. */
	private void deleteFirst(AddressUsedActivity used) throws Exception {
		((ListView) used.findViewById(R.id.list_used)).performItemClick(null, 0, 0);
		// The row click starts the editor for a result, which the shadow records rather than
		// launching.
		IntentForResult open = shadowOf(used).getNextStartedActivityForResult();
		final AddressEditorActivity delete = Robolectric.buildActivity(AddressEditorActivity.class, open.intent)
				.setup().get();
		// The header's right-hand button asks for a delete, and the dialog's positive button
		// confirms it.
		delete.findViewById(R.id.head_right).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> delete.isFinishing());
		shadowOf(used).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(delete).getResultIntent());
	}

	/** Stores an address in 上海市黄浦区 at each street for the phone, straight at the stand-in. */
	private void store(String phone, boolean isDefault, String... streets) {
		// Each street becomes its own record with the same consignee, postcode and default flag.
		// Calling with two defaults sets up the case the default test checks.
		for (String street : streets) {
			Address a = new Address();
			a.setUserPhoneNo(phone);
			a.setProvince("上海市");
			a.setDistrict("黄浦区");
			a.setDetailAddress(street);
			a.setConsigneeName("钱多");
			a.setConsigneePhone(phone);
			a.setPostCode("200000");
			a.setIsDefault(isDefault);
			GetDataBySoap.UpdatePostAddress(a.tojsonString());
		}
	}

	@Test
	public void managerAddsEditsAndDeletesAddresses() throws Exception {
		// A phone number used by no other test, so the list starts empty.
		signIn("13900002001");
		AddressUsedActivity used = addresses(2);
		ListView list = (ListView) used.findViewById(R.id.list_used);
		assertEquals(View.GONE, used.findViewById(R.id.btn_confirm).getVisibility());
		assertEquals(View.VISIBLE, used.findViewById(R.id.tv_list_empty).getVisibility());

		used.findViewById(R.id.addnew_myButton).performClick();
		IntentForResult add = shadowOf(used).getNextStartedActivityForResult();
		AddressEditorActivity editor = Robolectric.buildActivity(AddressEditorActivity.class, add.intent).setup().get();
		type(editor, R.id.edt_recipients, "孙丽");
		// Ten digits, one short, so saving shows the format toast and the editor stays open for
		// the corrected number.
		type(editor, R.id.edt_phone, "1390000200");
		type(editor, R.id.edt_zipcode, "510000");
		type(editor, R.id.edt_detail_address, "天河路2号");
		editor.findViewById(R.id.save).performClick();
		assertEquals("手机号格式错误", ShadowToast.getTextOfLatestToast());
		type(editor, R.id.edt_phone, "13900002001");
		save(used, add, editor);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("孙丽", ((TextView) row.findViewById(R.id.consigneeName_text)).getText().toString());

		list.performItemClick(null, 0, 0);
		IntentForResult edit = shadowOf(used).getNextStartedActivityForResult();
		editor = Robolectric.buildActivity(AddressEditorActivity.class, edit.intent).setup().get();
		assertEquals("天河路2号", text(editor, R.id.edt_detail_address));
		type(editor, R.id.edt_detail_address, "天河路8号");
		save(used, edit, editor);
		// This reads the list already on screen. The check below builds a new list activity, so it
		// shows that the edit was stored and not just held in this adapter.
		assertEquals("天河路8号", ((Address) list.getAdapter().getItem(0)).getDetailAddress());
		// the stand-in keeps the edit
		assertEquals("天河路8号", ((Address) ((ListView) addresses(2).findViewById(R.id.list_used)).getAdapter()
				.getItem(0)).getDetailAddress());

		// After the only address is deleted and the result comes back, the list has zero rows.
		deleteFirst(used);
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void onlyTheLastDefaultStaysDefaultAndIsTickedWhenChoosing() throws Exception {
		signIn("13900002002");
		// Both records are stored as default.
		store("13900002002", true, "南京路1号", "南京路2号");
		AddressUsedActivity used = addresses(1);
		ListView list = (ListView) used.findViewById(R.id.list_used);
		// Only the later one, row 1, keeps the flag.
		assertFalse(((Address) list.getAdapter().getItem(0)).getIsDefault());
		assertTrue(((Address) list.getAdapter().getItem(1)).getIsDefault());

		used.findViewById(R.id.btn_confirm).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(used).getResultCode());
		Address chosen = shadowOf(used).getResultIntent().getParcelableExtra("key_data_object");
		// The full address joins province, district and street: 上海市 + 黄浦区 + 南京路2号. No city is set.
		assertEquals("上海市黄浦区南京路2号", chosen.getAddress());
	}

	@Test
	public void choiceStaysOnItsAddressWhenAnEarlierOneIsDeleted() throws Exception {
		signIn("13900002004");
		store("13900002004", false, "南京路1号", "南京路2号", "南京路3号");
		AddressUsedActivity used = addresses(1);
		ListView list = (ListView) used.findViewById(R.id.list_used);
		// Ticks the second row, 南京路2号.
		list.getAdapter().getView(1, null, list).findViewById(R.id.rdb_check).performClick();
		deleteFirst(used);
		used.findViewById(R.id.btn_confirm).performClick();
		Address chosen = shadowOf(used).getResultIntent().getParcelableExtra("key_data_object");
		// After row 0 is deleted, index 1 holds 南京路3号. Getting 南京路2号 back shows the choice follows
		// the address and not its position.
		assertEquals("上海市黄浦区南京路2号", chosen.getAddress());
	}

	@Test
	public void pickerWalksProvinceCityAndDistrictBackToTheEditor() throws Exception {
		signIn("13900002003");
		Address address = new Address();
		address.setUserPhoneNo("13900002003");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressEditorActivity.class);
		intent.putExtra("key_data_object", address);
		// Opens the editor directly with a blank address, without going through the list.
		intent.putExtra("bundle_key_type", 2);
		AddressEditorActivity editor = Robolectric.buildActivity(AddressEditorActivity.class, intent).setup().get();
		editor.findViewById(R.id.btn_province).performClick();
		IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();

		Province_City_District picker = Robolectric.buildActivity(Province_City_District.class, pick.intent)
				.setup().get();
		ListView list = (ListView) picker.findViewById(R.id.province_city_district);
		// The picker opens on five province rows.
		assertEquals(5, list.getAdapter().getCount());
		choose(list, "浙江省");
		assertEquals("浙江省", text(picker, R.id.provinceText));
		choose(list, "杭州市");
		choose(list, "西湖区");
		// Choosing a district finishes the picker at once; there is no separate confirm.
		assertTrue(picker.isFinishing());
		shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		// The button shows province, city and district joined: 浙江省 + 杭州市 + 西湖区.
		assertEquals("浙江省杭州市西湖区", text(editor, R.id.btn_province));

		// a municipality's 市辖区 gives no city
		picker = Robolectric.buildActivity(Province_City_District.class, pick.intent).setup().get();
		// A second picker built from the same request intent starts again at the province level.
		list = (ListView) picker.findViewById(R.id.province_city_district);
		choose(list, "北京市");
		choose(list, "市辖区");
		// After 市辖区, the city label is hidden.
		assertEquals(View.GONE, picker.findViewById(R.id.cityText).getVisibility());
		choose(list, "朝阳区");
		Intent result = shadowOf(picker).getResultIntent();
		// The city comes back empty, and the district is returned by itself.
		assertEquals("", result.getStringExtra("City"));
		assertEquals("朝阳区", result.getStringExtra("District"));
	}

	/** Clicks the row whose name (with its stored trailing byte) starts with the text. */
	private void choose(ListView list, String name) {
		// Rows are matched by prefix, so the first match wins.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((Address_List_item) list.getAdapter().getItem(i)).getName().startsWith(name)) {
				list.performItemClick(null, i, i);
				return;
			}
		// Failing here names the missing row.
		throw new AssertionError("no row " + name);
	}
}
