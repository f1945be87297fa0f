/*
 * Builds a fare breakdown per passenger for the selected flight tickets and shows it in a list
 * with a grand total. The activity reads ticket and passenger lists from its launching intent and
 * turns them into TicketPriceInfo rows in generateTicketPriceInfos. It hands those rows to
 * TicketPriceAdapter and sums their totalPrice into the total label. Two static helpers apply the
 * same adult or child rules once per ticket, without passenger names.
 */
package com.cyleza.passenger;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calnezo.poa.R;
import com.xml.entity.FlightTicket;
import com.xml.entity.TicketPrice;

import java.util.ArrayList;
import java.util.List;

public class TicketPriceCalculatorActivity extends Activity {
	private ListView listView;
	/**
	 * Set in init from intent extras; if an extra is absent this stays null and the loops in
	 * generateTicketPriceInfos throw NullPointerException.
	 */
	private ArrayList<FlightTicket> flightTicketInfos;
	private ArrayList<PassengerEntity> passengerEntities;
	private LayoutInflater mInflater;
	private TextView tv_total;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ticket_price_calculate);
		init();
	}

	private void init() {
		mInflater = LayoutInflater.from(this);
		flightTicketInfos = getIntent().getParcelableArrayListExtra(
				FlightTicketDispatch.BUNDLE_KEY_TICKET);
		passengerEntities = getIntent().getParcelableArrayListExtra(
				FlightTicketDispatch.BUNDLE_KEY_PASSENGER);

		listView = (ListView) findViewById(R.id.list);
		tv_total = (TextView) findViewById(R.id.tv_total);
		// The rows must be built after both lists are read and before the adapter and the total
		// label use them.
		ArrayList<TicketPriceInfo> listData = generateTicketPriceInfos(
				flightTicketInfos, passengerEntities);
		TicketPriceAdapter adapter = new TicketPriceAdapter(listData);
		listView.setAdapter(adapter);
		// Concatenating with an empty string prints the raw double, for example 1570.0, with no
		// currency formatting.
		tv_total.setText("" + calculateTotal(listData));
	}

	/**
	 * Adds up each row's totalPrice; an empty list gives 0.
	 */
	private double calculateTotal(ArrayList<TicketPriceInfo> priceInfos) {
		double total = 0;
		for (TicketPriceInfo info : priceInfos) {
			total += info.totalPrice;
		}
		return total;
	}

	/**
	 * Rows come ticket by ticket, and within each ticket one per passenger in list order, so 2
	 * tickets and 3 passengers give 6 rows.
	 */
	private ArrayList<TicketPriceInfo> generateTicketPriceInfos(
			ArrayList<FlightTicket> flightTicketInfos,
			ArrayList<PassengerEntity> passengerEntities) {
		ArrayList<TicketPriceInfo> ticketPriceInfos = new ArrayList<TicketPriceCalculatorActivity.TicketPriceInfo>();
		for (FlightTicket flightTicket : flightTicketInfos) {
			// getIndex_selected must be a valid index into getTicketPrices, or get throws
			// IndexOutOfBoundsException.
			TicketPrice ticketPrice = flightTicket.getTicketPrices().get(
					flightTicket.getIndex_selected());
			double buildingFee = flightTicket.getAirportTax();
			double fuelTax = flightTicket.getFuelSurTax();
			double originalPrice;
			double discount;
			double discountPrice;
			// Class F (any case) is charged at its own listed price with discount 100. Any other
			// class takes the Y price as the original, its R value as the discount and its F value
			// as the price paid.
			if (ticketPrice.getID().equalsIgnoreCase("F")) {
				originalPrice = ticketPrice.getF();
				discount = 100;
				discountPrice = originalPrice;
			} else {
				originalPrice = flightTicket.getYPrice();
				discount = ticketPrice.getR();
				discountPrice = ticketPrice.getF();
			}
			for (PassengerEntity passengerEntity : passengerEntities) {
				TicketPriceInfo info = new TicketPriceInfo();
				// passenger type 2: child fare
				if (passengerEntity.getPassengerType() == PassengerEntity.TICKET_CHILD) {
					// Child rows ignore the class discount: with an original price of 1000, fuel
					// tax 140 and airport fee 50, the row is 500 + 0 + 70 = 570.
					info.discount = 50;
					info.discountPrice = originalPrice / 2;
					info.buildingFee = 0;
					info.fuelTax = fuelTax / 2;
				} else {
					info.discount = discount;
					info.discountPrice = discountPrice;
					info.buildingFee = buildingFee;
					info.fuelTax = fuelTax;
				}
				info.name = passengerEntity.getName();
				info.originalPrice = originalPrice;
				// For an adult on a non-F class with an F value of 800, an airport fee of 50 and
				// fuel tax of 140, this gives 990.
				info.totalPrice = info.discountPrice + info.buildingFee
						+ info.fuelTax;
				ticketPriceInfos.add(info);
			}
		}

		return ticketPriceInfos;
	}

	/**
	 * Gives one child-rule row per ticket, in list order, with name left null.
	 */
	public static ArrayList<TicketPriceInfo> getChildrenTicketPriceInfo(
			ArrayList<FlightTicket> flightTicketInfos) {
		ArrayList<TicketPriceInfo> ticketPriceInfos = new ArrayList<TicketPriceCalculatorActivity.TicketPriceInfo>();
		for (FlightTicket flightTicket : flightTicketInfos) {
			TicketPrice ticketPrice = flightTicket.getTicketPrices().get(
					flightTicket.getIndex_selected());
			flightTicket.getAirportTax();
			double fuelTax = flightTicket.getFuelSurTax();
			double originalPrice;
			// The original price is picked as in generateTicketPriceInfos, because the child price
			// is half of it.
			if (ticketPrice.getID().equalsIgnoreCase("F")) {
				originalPrice = ticketPrice.getF();
			} else {
				originalPrice = flightTicket.getYPrice();
				ticketPrice.getR();
				ticketPrice.getF();
			}
			TicketPriceInfo info = new TicketPriceInfo();
			info.discount = 50;
			info.discountPrice = originalPrice / 2;
			info.buildingFee = 0;
			info.fuelTax = fuelTax / 2;
			info.originalPrice = originalPrice;
			info.totalPrice = info.discountPrice + info.buildingFee
					+ info.fuelTax;
			ticketPriceInfos.add(info);
		}

		return ticketPriceInfos;
	}

	/**
	 * Gives one row per ticket with the same values as the non-child rows that
	 * generateTicketPriceInfos builds, but with name left null.
	 */
	public static ArrayList<TicketPriceInfo> getAdultTicketPriceInfo(
			ArrayList<FlightTicket> flightTicketInfos) {
		ArrayList<TicketPriceInfo> ticketPriceInfos = new ArrayList<TicketPriceCalculatorActivity.TicketPriceInfo>();
		for (FlightTicket flightTicket : flightTicketInfos) {
			TicketPrice ticketPrice = flightTicket.getTicketPrices().get(
					flightTicket.getIndex_selected());
			double buildingFee = flightTicket.getAirportTax();
			double fuelTax = flightTicket.getFuelSurTax();
			double originalPrice;
			double discount;
			double discountPrice;
			if (ticketPrice.getID().equalsIgnoreCase("F")) {
				originalPrice = ticketPrice.getF();
				discount = 100;
				discountPrice = originalPrice;
			} else {
				originalPrice = flightTicket.getYPrice();
				discount = ticketPrice.getR();
				discountPrice = ticketPrice.getF();
			}
			TicketPriceInfo info = new TicketPriceInfo();
			info.originalPrice = originalPrice;
			info.discount = discount;
			info.discountPrice = discountPrice;
			info.buildingFee = buildingFee;
			info.fuelTax = fuelTax;
			info.totalPrice = info.discountPrice + info.buildingFee
					+ info.fuelTax;
			ticketPriceInfos.add(info);
		}

		return ticketPriceInfos;
	}

	private class TicketPriceAdapter extends BaseAdapter {
		List<TicketPriceInfo> listData;

		public TicketPriceAdapter(List<TicketPriceInfo> listData) {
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
			ViewHolder holder = null;
			// A recycled row already carries its ViewHolder in its tag, so the findViewById
			// lookups run only when a row is first inflated.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.list_item_ticket_price_calculate, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.orginal_price = (TextView) convertView
						.findViewById(R.id.tv_orginal_price);
				holder.discount = (TextView) convertView
						.findViewById(R.id.tv_discount);
				holder.discount_price = (TextView) convertView
						.findViewById(R.id.tv_price_after_discount);
				holder.building_fee = (TextView) convertView
						.findViewById(R.id.tv_building_fee);
				holder.fuel_tax = (TextView) convertView
						.findViewById(R.id.tv_fuel_tax);
				holder.price = (TextView) convertView
						.findViewById(R.id.tv_price);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Every field is rewritten on each call because a recycled row still shows the values
			// of its previous position.
			TicketPriceInfo priceInfo = listData.get(position);
			holder.name.setText(priceInfo.name);
			holder.orginal_price.setText("" + priceInfo.originalPrice);
			holder.discount.setText("" + priceInfo.discount);
			holder.discount_price.setText("" + priceInfo.discountPrice);
			holder.building_fee.setText("" + priceInfo.buildingFee);
			holder.fuel_tax.setText("" + priceInfo.fuelTax);
			holder.price.setText("" + priceInfo.totalPrice);
			return convertView;
		}

		private class ViewHolder {
			TextView name;
			TextView orginal_price;
			TextView discount;
			TextView discount_price;
			TextView building_fee;
			TextView fuel_tax;
			TextView price;
		}
	}

	/**
	 * Holds one row of the breakdown. name is private but the activity and its adapter can still
	 * read and set it, because nested classes share access.
	 */
	public static class TicketPriceInfo {
		private String name;
		public double originalPrice;
		public double discount;
		public double discountPrice;
		public double buildingFee;
		public double fuelTax;
		public double totalPrice;

	}
}
