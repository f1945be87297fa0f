/*
 * Shows a narrow, title-less window that lists the message text of each notification entity passed
 * in the launching intent under "key_data_object". The window is 90% of the screen wide when the
 * screen is taller than it is wide, and 50% otherwise. The buttons depend on whether
 * POA_Main.instance is set. If it is, a subscription-changed broadcast is sent and a single OK
 * button only closes the dialog. If not, a check button opens POA_Main and then closes, and a
 * cancel button just closes.
 */
package com.calnezo.flight;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.calnezo.poa.POA_Main;
import com.calnezo.poa.R;
import com.xml.entity.NotificationEntity;

import java.util.ArrayList;

/**
 * 航班动态信息更改提示
 * 
 */
public class Flight_Dynamic_Pull_Dialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, because Android throws if a
		// window feature is requested after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.flight_dynamic_dialog);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// A display taller than wide is treated as portrait; for example, 1080x1920 gives a width
		// of 972, while 1920x1080 gives 960.
		if (display.getHeight() > display.getWidth())
			lp.width = (int) (display.getWidth() * 0.9); // 宽度设置为屏幕的0.9
		else
			lp.width = (int) (display.getWidth() * 0.5); // 宽度设置为屏幕的0.5
		// Changing lp alone does nothing; the window is resized only when the changed params are
		// set back.
		getWindow().setAttributes(lp);
		// This extra is required, because the adapter reads the list's size without a null check.
		ArrayList<NotificationEntity> entities = getIntent()
				.getParcelableArrayListExtra("key_data_object");
		ListView listView = (ListView) findViewById(R.id.list);
		MessageAdapter adapter = new MessageAdapter(this, entities);
		listView.setAdapter(adapter);

		setListener();
	}

	private void setListener() {
		Button btn_check = (Button) findViewById(R.id.btn_check);
		Button btn_cancel = (Button) findViewById(R.id.btn_cancel);

		// A non-null POA_Main.instance is taken as the sign that the main screen exists; the
		// broadcast sends "subscribe_new_flight" under the same extra key used for the
		// subscription-changed action elsewhere.
		if (POA_Main.instance != null) {// 已经启动
			Intent intent = new Intent("filter_flight_subscribe_changed");
			intent.putExtra("key_data_object",
					"subscribe_new_flight");
			sendBroadcast(intent);

			btn_cancel.setVisibility(View.GONE);
			btn_check.setText(R.string.ok);
			btn_check.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		} else {
			// With no main screen running, check starts POA_Main before finishing, so the dialog
			// leads into the app rather than just disappearing.
			btn_check.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Flight_Dynamic_Pull_Dialog.this,
							POA_Main.class);
					startActivity(intent);
					finish();
				}
			});

			btn_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	/**
	 * Keeps the list it is given and shows it in the order received; it never changes the list.
	 */
	private class MessageAdapter extends BaseAdapter {
		LayoutInflater mInflater;
		ArrayList<NotificationEntity> listData;

		public MessageAdapter(Context context,
				ArrayList<NotificationEntity> listData) {
			mInflater = LayoutInflater.from(context);
			this.listData = listData;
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
			// A new row is inflated on every call and convertView is ignored, so rows are never
			// reused; each row fills only text1, with the entity's message.
			View view = mInflater.inflate(R.layout.list_empty_view, null);
			TextView message = (TextView) view.findViewById(R.id.text1);
			NotificationEntity entity = listData.get(position);
			message.setText(entity.getMessage());
			return view;
		}
	}
}
