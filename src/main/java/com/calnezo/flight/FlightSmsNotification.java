/*
 * Lets the user pick the phone numbers that get SMS updates for one flight, which arrives as an
 * intent extra, and sends that list to a SOAP service. On start it loads the flight's saved
 * "name,phone;" list from a local database. If no list is saved, it starts with the user's own
 * number. Numbers from the contacts picker, the recent-contacts screen or the add screen are
 * checked and appended to listData and phoneNumberSet, which must stay in step. The confirm button
 * sends all of listData as a subscribe request. Deleting a number that was saved when the screen
 * opened sends the remaining list as a delete request, and a "0" reply writes listData back to the
 * database.
 */
package com.calnezo.flight;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calnezo.poa.Head_Title_Activity;
import com.calnezo.poa.R;
import com.calnezo.settings.SignIn;
import com.comm.POA_UserInfo;
import com.comm.SoapDataHandler_SingleRequest;
import com.calnetra.GetDataBySoap;
import com.util.App_Util;
import com.util.dal.DataBase_Flight_Sms;
import com.util.dal.DataBase_Recent_Contact;
import com.util.dal.PhoneEntity;
import com.xml.entity.FlightEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;

public class FlightSmsNotification extends Head_Title_Activity {

	private ImageView thumbnail;

	private TextView tv_flightNo;
	private TextView tv_flightDate;

	private Button btn_subscribe;

	private View btn_contact_list;
	private View btn_contact_recent;
	private View btn_contact_add;

	private ListView list_contact;

	/**
	 * Numbers saved for this flight when the screen opened; filled only in init and used to decide
	 * whether a delete must reach the server.
	 */
	private ArrayList<PhoneEntity> originalData = new ArrayList<PhoneEntity>();
	/**
	 * The adapter holds this same list object, so rows are added and removed through it;
	 * reassigning it after init would detach the adapter.
	 */
	private ArrayList<PhoneEntity> listData = new ArrayList<PhoneEntity>();
	/**
	 * Mirrors the phone numbers in listData for the duplicate and five-number checks, so every add
	 * or remove must touch both.
	 */
	private HashSet<String> phoneNumberSet = new HashSet<String>();
	private PhoneAdapter adapter_passenger;
	private FlightEntity flightEntity;

	private SubscribeMessageHandler messageHandler;
	private SubscribeMessageHandler deleteHandler;

	private Context mContext;

	private final int REQUEST_CODE_CONTACT_LIST = 1;
	private final int REQUEST_CODE_CONTACT_RECENTLY = 2;
	private final int REQUEST_CODE_CONTACT_ADD = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.flight_sms_notification);

		init();
	}

	private void init() {
		mContext = this;

		// The intent must carry a FlightEntity under "key_data_object"; without the extras this
		// call throws.
		flightEntity = (FlightEntity) getIntent().getExtras().getSerializable("key_data_object");

		((TextView) findViewById(R.id.title)).setText("短信提醒");

		thumbnail = (ImageView) findViewById(R.id.thumbnail);
		tv_flightNo = (TextView) findViewById(R.id.flight_no);
		tv_flightDate = (TextView) findViewById(R.id.flight_date);
		btn_subscribe = (Button) findViewById(R.id.head_right);
		btn_contact_list = findViewById(R.id.btn_contact_list);
		btn_contact_recent = findViewById(R.id.btn_contact_recent);
		btn_contact_add = findViewById(R.id.btn_contact_add);
		list_contact = (ListView) findViewById(R.id.list);

		// The first two letters of the flight number, lowercased, pick the airline icon, e.g.
		// "CA1234" gives "ca" and drawable company_icon_ca. getIdentifier returns 0 when no such
		// drawable exists, so the thumbnail is then left as it is. A flight number shorter than
		// two characters throws here.
		String flightCompany_twoCode = flightEntity.getNo().substring(0, 2).toLowerCase();
		int indentify = getResources().getIdentifier(getPackageName() + ":drawable/company_icon_" + flightCompany_twoCode,
				null, null);
		if (indentify > 0) {
			thumbnail.setImageResource(indentify);
		}
		tv_flightNo.setText(FlightStatusUtil.getFlightCompanyNameShort(flightEntity.getAirline()) + " "
				+ flightEntity.getNo());
		tv_flightDate.setText(FlightStatusUtil.getDateString(flightEntity.getDeptime()));

		btn_subscribe.setVisibility(View.VISIBLE);
		btn_subscribe.setText("确定");

		DataBase_Flight_Sms dbfs = new DataBase_Flight_Sms(this);
		// A saved record makes listData a copy of originalData. Otherwise the list starts with one
		// unnamed entry holding the user's own number, which is not in originalData, so deleting
		// it sends no request.
		if (dbfs.isFlightAlreadyExist(flightEntity)) {
			String info = dbfs.getFlightSmsInfo(flightEntity);
			generatePhoneEntityByString(info, originalData);
			listData = new ArrayList<PhoneEntity>(originalData);
		} else {
			listData = new ArrayList<PhoneEntity>();
			PhoneEntity entity = new PhoneEntity();
			entity.setUserPhone(POA_UserInfo.getPhoneNum(this));
			listData.add(entity);
		}
		dbfs.close();

		for (PhoneEntity entity : listData) {
			phoneNumberSet.add(entity.getUserPhone());
		}

		setSubscribeButtonStateByListSize(listData.size());

		adapter_passenger = new PhoneAdapter(listData, this, list_contact);
		list_contact.setAdapter(adapter_passenger);

		messageHandler = new SubscribeMessageHandler(this, SubscribeMessageHandler.TYPE_SUBSCRIBE);
		deleteHandler = new SubscribeMessageHandler(this, SubscribeMessageHandler.TYPE_DELETE);

		setListener();
	}

	/**
	 * Parses the stored "name,phone;" format that generateSmsString writes, e.g.
	 * "A,13800000000;B,13900000000;" gives two entries. Empty groups are skipped, but every
	 * non-empty group must contain a comma or nameAndPhone[1] throws.
	 */
	private void generatePhoneEntityByString(String stringList, ArrayList<PhoneEntity> arrayList) {
		String[] group = stringList.split(";");
		for (int i = 0; i < group.length; i++) {
			if (group[i].length() > 0) {
				String[] nameAndPhone = group[i].split(",");
				PhoneEntity entity = new PhoneEntity();
				entity.setUserName(nameAndPhone[0]);
				entity.setUserPhone(nameAndPhone[1]);
				arrayList.add(entity);
			}
		}
	}

	@Override
	protected void setListener() {
		btn_subscribe.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When the user is not logged in, only the sign-in screen opens and nothing is
				// sent; the user must press confirm again afterwards.
				if (!POA_UserInfo.isLogin(mContext)) {
					Intent login = new Intent(mContext, SignIn.class);
					startActivity(login);
				} else {
					messageHandler.process(true);
				}
			}
		});
		View.OnClickListener clickListener_list = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker returns a contact URI, which onActivityResult reads under
				// REQUEST_CODE_CONTACT_LIST.
				Intent intent = new Intent(Intent.ACTION_PICK, Contacts.CONTENT_URI);
				startActivityForResult(intent, REQUEST_CODE_CONTACT_LIST);
			}
		};
		btn_contact_list.setOnClickListener(clickListener_list);

		View.OnClickListener clickListener_recent = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, Flight_Contact_Recent.class);
				startActivityForResult(intent, REQUEST_CODE_CONTACT_RECENTLY);
			}
		};
		btn_contact_recent.setOnClickListener(clickListener_recent);

		View.OnClickListener clickListener_add = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, Flight_Contact_Add.class);
				startActivityForResult(intent, REQUEST_CODE_CONTACT_ADD);
			}
		};
		btn_contact_add.setOnClickListener(clickListener_add);
	}

	/**
	 * Confirm is enabled only while the list has at least one number, so an empty list is never
	 * sent from this button.
	 */
	private void setSubscribeButtonStateByListSize(int size) {
		if (size > 0) {
			btn_subscribe.setEnabled(true);
		} else {
			btn_subscribe.setEnabled(false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled picks are ignored.
		if (resultCode == Activity.RESULT_OK) {
			PhoneEntity entity = null;
			if (requestCode == REQUEST_CODE_CONTACT_LIST) {
				// 获得所选联系人的URI
				Uri contactData = data.getData();
				Cursor c = this.managedQuery(contactData, null, null, null, null);
				c.moveToFirst();
				// 读取联系人的电话号码
				entity = getContactPhone(c);
				// A null result means the contact has no number of at least 11 characters, so
				// nothing is added.
				if (entity == null) {
					return;
				}
			} else if (requestCode == REQUEST_CODE_CONTACT_RECENTLY) {
				// The recent-contacts and add screens both return a PhoneEntity under the same key
				// as the flight extra.
				entity = (PhoneEntity) data.getSerializableExtra("key_data_object");
			} else if (requestCode == REQUEST_CODE_CONTACT_ADD) {
				entity = (PhoneEntity) data.getSerializableExtra("key_data_object");
			}
			// The checks run in order: format, then duplicate, then count. For example, with five
			// numbers held, a sixth new and valid number gets the "surpass" toast and is not
			// added.
			if (!App_Util.checkPhoneNumberFormat(entity.getUserPhone())) {
				Toast.makeText(mContext, R.string.phone_no_format_error, Toast.LENGTH_SHORT).show();
			} else if (phoneNumberSet.contains(entity.getUserPhone())) {
				Toast.makeText(mContext, R.string.phone_no_exists, Toast.LENGTH_SHORT).show();
			} else if (phoneNumberSet.size() >= 5) {
				Toast.makeText(mContext, R.string.subscribe_sms_phone_no_surpass, Toast.LENGTH_SHORT).show();
			} else {
				// 保存到最近添加
				DataBase_Recent_Contact db = new DataBase_Recent_Contact(mContext);
				// The number is saved to recent contacts only once it has passed all three checks.
				db.insertContact(entity);
				db.close();

				phoneNumberSet.add(entity.getUserPhone());
				listData.add(entity);
				adapter_passenger.notifyDataSetChanged();
				setSubscribeButtonStateByListSize(listData.size());
			}
		}
	}

	/**
	 * Reads HAS_PHONE_NUMBER from the picked contact row, then queries every phone row for that
	 * contact id. The loop keeps the last number of at least 11 characters and shows a toast for
	 * each shorter one. For example, numbers "12345" and "13800000000" give one toast and return
	 * the second.
	 */
	private PhoneEntity getContactPhone(Cursor cursor) {
		PhoneEntity entity = null;

		int hasPhoneNumberColumn = cursor.getColumnIndex(PhoneLookup.HAS_PHONE_NUMBER);
		int hasPhoneNumber = cursor.getInt(hasPhoneNumberColumn);
		if (hasPhoneNumber > 0) {
			// 获得联系人的ID号
			int idColumn = cursor.getColumnIndex(PhoneLookup._ID);
			String contactId = cursor.getString(idColumn);
			// 获得联系人的电话号吗
			Cursor phones = getContentResolver().query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = ?",
					new String[] { contactId }, null);
			if (phones.moveToFirst()) {
				while (!phones.isAfterLast()) {
					int index = phones.getColumnIndex(Phone.NUMBER);
					int typeindex = phones.getColumnIndex(Phone.TYPE);
					phones.getInt(typeindex);
					int displayNameIndex = phones.getColumnIndex(Phone.DISPLAY_NAME);
					String displayName = phones.getString(displayNameIndex);

					String phoneNumber = phones.getString(index);
					if (phoneNumber.length() < 11) {
						Toast.makeText(mContext, R.string.phone_no_format_error, Toast.LENGTH_LONG).show();
					} else {
						entity = new PhoneEntity();
						entity.setUserName(displayName);
						entity.setUserPhone(phoneNumber);
					}
					phones.moveToNext();
				}
				if (!phones.isClosed()) {
					phones.close();
				}
			}
		}
		return entity;
	}

	/**
	 * Shows each listData entry as a row with a delete button.
	 */
	private class PhoneAdapter extends BaseAdapter {

		LayoutInflater inflater;
		/**
		 * This is the same list object as the activity's listData, so removals here are seen by
		 * the request handlers.
		 */
		ArrayList<PhoneEntity> listData;
		ListView listView;

		public PhoneAdapter(ArrayList<PhoneEntity> list, Context context, ListView listView) {
			inflater = LayoutInflater.from(context);
			listData = list;
			this.listView = listView;
		}

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse their holder and the delete listener attached once.
			// holder.position is reset on every bind so the listener acts on the row currently
			// shown.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.list_item_add_contact, null);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.number = (TextView) convertView.findViewById(R.id.number);
				holder.delete = (View) convertView.findViewById(R.id.delete);
				holder.setListener();
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			PhoneEntity entity = listData.get(position);
			holder.name.setText(entity.getUserName() == null ? "" : entity.getUserName());
			holder.number.setText(entity.getUserPhone());
			holder.position = position;

			return convertView;
		}

		private class ViewHolder {
			TextView name;
			TextView number;
			View delete;
			int position = 0;

			public void setListener() {
				delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// If no record is stored for the flight, an empty list is written first,
						// so a record exists before any later save.
						DataBase_Flight_Sms dbfs = new DataBase_Flight_Sms(mContext);
						if (!dbfs.isFlightAlreadyExist(flightEntity)) {
							saveSmsToDataBase(new ArrayList<PhoneEntity>());
						}
						dbfs.close();

						// This must run before the removal because it reads listData at position.
						boolean original = isContainInOriginal();

						phoneNumberSet.remove(listData.get(position).getUserPhone());
						listData.remove(position);
						PhoneAdapter.this.notifyDataSetChanged();
						setSubscribeButtonStateByListSize(listData.size());
						// the request reads listData, so it starts after the removal
						if (original) {
							deleteHandler.process(false);
						}
					}
				});
			}

			/**
			 * Compares this row's number against the numbers saved when the screen opened.
			 */
			private boolean isContainInOriginal() {
				boolean isContain = false;
				String phoneNo = listData.get(position).getUserPhone();
				for (PhoneEntity entity : originalData) {
					if (entity.getUserPhone().equals(phoneNo)) {
						isContain = true;
						break;
					}
				}
				return isContain;
			}
		}
	}

	/**
	 * Builds its request from listData at the moment it is sent; type only chooses which toasts
	 * appear and whether the screen closes.
	 */
	private class SubscribeMessageHandler extends SoapDataHandler_SingleRequest {

		public static final int TYPE_SUBSCRIBE = 1;
		public static final int TYPE_DELETE = 2;

		private int type;
		String result;

		public SubscribeMessageHandler(Context context, int type) {
			super(context);
			this.type = type;
		}

		@Override
		public Map<String, Object> getSoapData() {
			// Each number becomes "phone:0;", then the last ';' is dropped. For example, two
			// numbers give "13800000000:0;13900000000:0", and an empty list gives "".
			StringBuilder builder = new StringBuilder();
			for (PhoneEntity entity : listData) {
				builder.append(entity.getUserPhone() + ":" + 0 + ";");
			}
			String phoneString = builder.toString();
			if (phoneString.length() > 0) {
				phoneString = phoneString.substring(0, phoneString.length() - 1);
			}
			String flightNo = flightEntity.getNo();
			String depCode = flightEntity.getDepcode();
			String desCode = flightEntity.getDescode();
			String deviceId = POA_UserInfo.getDeviceId(mContext);
			Date flightDate = new Date(flightEntity.getDate());
			String userPhone = POA_UserInfo.getPhoneNum(mContext);
			return GetDataBySoap.UpdateSubscribeMessage(phoneString, flightNo, depCode, desCode, deviceId, flightDate, userPhone);
		}

		@Override
		public Map<String, Object> getParser_Result(Object parserContent) {
			// Keeps the raw reply text for onSoapDataSuccess; there is no result map.
			result = parserContent.toString();
			return null;
		}

		@Override
		protected void onSoapDataSuccess() {
			// A reply of exactly "0" counts as success. A successful subscribe also closes the
			// screen. Both request types then save the current listData, so the stored list
			// matches what the server accepted.
			if (result.equals("0")) {
				if (type == TYPE_DELETE) {
					Toast.makeText(mContext, "删除成功", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(mContext, "定制成功", Toast.LENGTH_LONG).show();
					finish();
				}
				saveSmsToDataBase(listData);
			} else {
				if (type == TYPE_DELETE) {
					Toast.makeText(mContext, "删除失败", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(mContext, "定制失败", Toast.LENGTH_LONG).show();
				}
			}

		}
	}

	/**
	 * Replaces the stored string for this flight with the given entries.
	 */
	private void saveSmsToDataBase(ArrayList<PhoneEntity> arrayList) {
		DataBase_Flight_Sms dbfs = new DataBase_Flight_Sms(mContext);
		dbfs.updateFlightSms(flightEntity, generateSmsString(arrayList));
		dbfs.close();
	}

	private String generateSmsString(ArrayList<PhoneEntity> arrayList) {
		// For example, entries (A, 13800000000) and (null, 13900000000) give
		// "A,13800000000;,13900000000;". generatePhoneEntityByString reads the second group back
		// with an empty name.
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < arrayList.size(); i++) {
			PhoneEntity entity = arrayList.get(i);
			// an entry without a name (the user's own number) is saved with an empty one
			builder.append((entity.getUserName() == null ? "" : entity.getUserName()) + "," + entity.getUserPhone() + ";");
		}
		return builder.toString();
	}
}
