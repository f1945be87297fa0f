/*
 * Adapts a list of TicketOrderEntity orders to list rows. Each row shows the order number, the
 * payment amount formatted with the price_format string, and a status label with its colour chosen
 * from the integer order status. The outbound flight comes from the order's first ticket, and a
 * return section is filled from the second ticket when one exists and hidden otherwise. setArray
 * swaps the list without asking for a redraw, so callers must call notifyDataSetChanged
 * afterwards.
 */
package com.zennoza.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnezo.poa.R;
import com.xml.entity.FlightTicket;
import com.xml.entity.TicketOrderEntity;

import java.util.ArrayList;

public class TicketsOrder_Adapter extends BaseAdapter {

	/**
	 * Package-private and held by reference, so code in the same package can read or replace it
	 * directly.
	 */
	ArrayList<TicketOrderEntity> array;
	private LayoutInflater myInflater;
	private Context mContext;

	public TicketsOrder_Adapter(Context context,
			ArrayList<TicketOrderEntity> array) {
		this.mContext = context;
		this.array = array;
		myInflater = LayoutInflater.from(context);
	}

	public ArrayList<TicketOrderEntity> getArray() {
		return array;
	}

	/**
	 * Replaces only the reference, and rows stay stale until notifyDataSetChanged is called.
	 */
	public void setArray(ArrayList<TicketOrderEntity> array) {
		this.array = array;
	}

	@Override
	public int getCount() {
		return array.size();
	}

	@Override
	public Object getItem(int position) {
		return array.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		if (convertView == null) {
			viewholder = new ViewHolder();
			// Recycled rows reuse the views cached in the ViewHolder tag, so every field below is
			// overwritten for each position.
			convertView = myInflater.inflate(R.layout.order_list_item, null);
			viewholder.orderNumber = (TextView) convertView
					.findViewById(R.id.order_list_item_orderNumber);
			viewholder.leave_journey = (TextView) convertView
					.findViewById(R.id.order_list_item_leave_journey);
			viewholder.leave_departure_date = (TextView) convertView
					.findViewById(R.id.order_list_item_leave_date);
			viewholder.leave_departure_time = (TextView) convertView
					.findViewById(R.id.order_list_item_leave_departure_time);
			viewholder.leave_airline = (TextView) convertView
					.findViewById(R.id.order_list_item_leave_airline_name);
			viewholder.return_info_linearlayout = convertView
					.findViewById(R.id.order_list_item_return_ticket_info);
			viewholder.return_journey = (TextView) convertView
					.findViewById(R.id.order_list_item_return_journey);
			viewholder.return_departure_date = (TextView) convertView
					.findViewById(R.id.order_list_item_return_date);
			viewholder.return_departure_time = (TextView) convertView
					.findViewById(R.id.order_list_item_return_departure_time);
			viewholder.return_airline = (TextView) convertView
					.findViewById(R.id.order_list_item_return_airline_name);
			viewholder.ticket_order_price = (TextView) convertView
					.findViewById(R.id.order_list_item_price);
			viewholder.ticket_order_status = (TextView) convertView
					.findViewById(R.id.order_list_item_order_status);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		TicketOrderEntity order = array.get(position);
		viewholder.orderNumber.setText(order.getOrderNo());
		viewholder.ticket_order_price.setText(mContext.getString(
				R.string.price_format, order.getPayAmount()));
		// These defaults, a fixed label and Color.RED, stay in effect for any status outside 1 to
		// 5, for example 0 or 6.
		String status = "已退款";
		int color = Color.RED;
		viewholder.status = order.getOrderStatus();
		// Each status from 1 to 5 replaces both the label and the colour, and status 2, 3 and 4
		// share one colour.
		switch (viewholder.status) {
		case 1:
			status = "等待支付";
			color = 0xff19ad2a;
			break;
		case 2:
			status = "已支付";
			color = 0xff737373;
			break;
		case 3:
			status = "已出票";
			color = 0xff737373;
			break;
		case 4:
			status = "已失效";
			color = 0xff737373;
			break;
		case 5:
			status = "已取消";
			color = 0xffee0606;
			break;
		default:
			break;
		}
		viewholder.ticket_order_status.setText(status);
		viewholder.ticket_order_status.setTextColor(color);

		// The first ticket is the outbound leg, so every order needs at least one ticket or get(0)
		// throws IndexOutOfBoundsException.
		ArrayList<FlightTicket> tickets = order.getTicketInfos();
		FlightTicket ft = tickets.get(0);
		viewholder.leave_airline.setText(ft.getCarrier() + ft.getFlightNo());
		viewholder.leave_journey.setText(ft.getBoardPointName() + "-"
				+ ft.getOffPointName());
		viewholder.leave_departure_date.setText(ft.getDepartureDate());
		viewholder.leave_departure_time.setText(ft.getDepartureTime());
		// Only the second ticket is used as the return leg, and any tickets after it are not
		// shown.
		if (tickets.size() >= 2) {
			FlightTicket ft1 = tickets.get(1);
			viewholder.return_info_linearlayout.setVisibility(View.VISIBLE);
			viewholder.return_airline
					.setText(ft1.getCarrier() + ft1.getFlightNo());
			viewholder.return_journey.setText(ft1.getBoardPointName() + "-"
					+ ft1.getOffPointName());
			viewholder.return_departure_date.setText(ft1.getDepartureDate());
			viewholder.return_departure_time.setText(ft1.getDepartureTime());
		} else {
			// Hiding this section is needed because a recycled row may still show an earlier
			// order's return leg.
			viewholder.return_info_linearlayout.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Caches one row's child views so a recycled row skips its findViewById calls.
	 */
	class ViewHolder {
		TextView orderNumber;
		TextView leave_journey;
		TextView leave_departure_date;
		TextView leave_departure_time;
		TextView leave_airline;
		View return_info_linearlayout;
		TextView return_journey;
		TextView return_departure_date;
		TextView return_departure_time;
		TextView return_airline;
		TextView ticket_order_price;
		TextView ticket_order_status;
		int status;
	}
}
