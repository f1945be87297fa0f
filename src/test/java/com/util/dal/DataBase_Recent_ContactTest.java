/*
 * Checks, under Robolectric, that recent contacts written through one DataBase_Recent_Contact
 * outlive closing it, and that the list read back from a new instance holds one entry per phone,
 * newest first, with removals applied.
 */
package com.util.dal;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataBase_Recent_ContactTest {

	private PhoneEntity contact(String name, String phone) {
		PhoneEntity e = new PhoneEntity();
		e.setUserName(name);
		e.setUserPhone(phone);
		return e;
	}

	@Test
	public void keepsContactsNewestFirstOncePerPhone() {
		DataBase_Recent_Contact db = new DataBase_Recent_Contact(RuntimeEnvironment.getApplication());
		db.insertContact(contact("张三", "13800138000"));
		db.insertContact(contact("李四", "13900139000"));
		// Same phone as the first insert: the asserts expect this entry to replace that one,
		// keeping one row for the phone under the new name.
		db.insertContact(contact("张三丰", "13800138000"));
		// Only the phone is set, so the test expects removal to match on phone alone.
		db.removeContact(contact(null, "13900139000"));
		db.insertContact(contact("王五", "15000150000"));
		db.close();

		// A new instance reads from storage, so this also checks that the writes were kept.
		db = new DataBase_Recent_Contact(RuntimeEnvironment.getApplication());
		ArrayList<PhoneEntity> list = db.getContacts();
		db.close();
		assertEquals(2, list.size());
		assertEquals("15000150000", list.get(0).getUserPhone());
		assertEquals("张三丰", list.get(1).getUserName());
	}
}
