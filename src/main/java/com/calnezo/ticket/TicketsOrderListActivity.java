/*
 * Lists the current user's ticket orders fetched by phone number. Tapping an order opens a
 * confirmation screen, a menu item hands the list to DeleteOrder, and the header button dials a
 * fixed number. The handler's getParser_Result keeps the parsed text, and onSoapDataSuccess turns
 * it into entities for the adapter. onActivityResult removes the orders whose positions
 * DeleteOrder returns.
 */
package com.calnezo.ticket;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.calnezo.order.DeleteOrder;
import com.calnezo.poa.Head_Title_Activity;
import com.calnezo.poa.R;
import com.comm.POA_UserInfo;
import com.comm.SoapDataHandler_SingleRequest;
import com.zennoza.adapter.TicketsOrder_Adapter;
import com.calnetra.GetDataBySoap;
import com.xml.entity.TicketOrderEntity;

import java.util.ArrayList;
import java.util.Map;

public class TicketsOrderListActivity extends Head_Title_Activity implements View.OnClickListener {
	/**
	 * Extra flag telling TicketOrderBookingConfirm it was opened from this list.
	 */
	public static final String START_FROM_TICKETSORDERLISTACTIVITY = "start_from_ticketsOrderListAcitivity";

	// UI
	private ListView orderlist;
	private TextView title;
	private Button homeBtn;

	private TicketsOrder_Adapter adapter;
	SoapDataHandler_SingleRequest handler;

	private ArrayList<TicketOrderEntity> list;
	private int REQUEST_CODE = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tickets_order_list);
		init();
	}

	private void init() {
		title = (TextView) findViewById(R.id.title);
		title.setText("我的订单");
		homeBtn = (Button) findViewById(R.id.head_right);
		homeBtn.setText("客服电话");
		homeBtn.setOnClickListener(this);
		homeBtn.setVisibility(View.VISIBLE);

		orderlist = (ListView) findViewById(R.id.tickets_order_listview);
		// Starts empty, so the adapter has data before the request returns.
		list = new ArrayList<TicketOrderEntity>();

		initHandler();
		adapter = new TicketsOrder_Adapter(this, list);
		orderlist.setAdapter(adapter);
		orderlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TicketOrderEntity ticket = (TicketOrderEntity) parent
						.getItemAtPosition(position);
				Intent intent = new Intent(TicketsOrderListActivity.this,
						TicketOrderBookingConfirm.class);
				intent.putExtra("key_data_object", ticket);
				intent.putExtra(START_FROM_TICKETSORDERLISTACTIVITY, true);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	private void initHandler() {
		handler = new SoapDataHandler_SingleRequest(this){
			// Carries the parsed text from getParser_Result to onSoapDataSuccess within this
			// handler.
			String result;
			@Override
			public Map<String, Object> getSoapData() {
				return GetDataBySoap.GetOrderByUserPhone(null, null,
						POA_UserInfo.getPhoneNum(mContext));
		}
			
			@Override
			public Map<String, Object> getParser_Result(Object parserContent) {
				result = parserContent.toString();
				return null;
			}
			
			@Override
			protected void onSoapDataSuccess() {
				// list is reassigned, so later delete handling works on the fetched orders.
				list = TicketOrderEntity.createTicketOrderListByJson(this.result);
				adapter.setArray(list);
				adapter.notifyDataSetChanged();
			}
		};
		handler.process(true);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// called each time the menu is shown, so add the item only once
		if (menu.findItem(MENU_ITEM_DELETE) == null) {
			menu.add(Menu.NONE, MENU_ITEM_DELETE, 0, "删除").setIcon(
					R.drawable.menu_icon_delete);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_ITEM_DELETE:
			Intent intent = new Intent(this, DeleteOrder.class);
			// The whole order list is handed over; DeleteOrder answers with positions.
			intent.putExtra("key_data_object", list);
			startActivityForResult(intent, REQUEST_CODE);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.head_right) {
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4001234567"));
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
			ArrayList<Integer> deleteList = intent
					.getIntegerArrayListExtra("deletearraylist");
			// Positions refer to DeleteOrder's list, which leaves out the paid orders (status 2), so
			// the entries are collected from that list first and removed together.
			ArrayList<TicketOrderEntity> unpaid = new ArrayList<TicketOrderEntity>();
			for (TicketOrderEntity order : list) {
				if (order.getOrderStatus() != 2)
					unpaid.add(order);
			}
			ArrayList<TicketOrderEntity> collection = new ArrayList<TicketOrderEntity>();
			// Example: with statuses [2, 1, 1], unpaid holds the second and third orders, so a
			// returned position 1 removes the third order.
			for (int i : deleteList) {
				collection.add(unpaid.get(i));
			}
			list.removeAll(collection);
			adapter.setArray(list);
			adapter.notifyDataSetChanged();
		}

	}
}
