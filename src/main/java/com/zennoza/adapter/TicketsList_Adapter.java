/*
 * Adapts a list of FlightTicket objects to list rows and filters them by carrier name. array holds
 * the rows being shown, and mOriginalValues holds the full list once a filter has run. The filter
 * snapshots array into mOriginalValues on its first run and then replaces array with each result,
 * while updateListData drops the snapshot. Each row's button passes the chosen ticket to
 * TicketsListActivity.selectedTrip, so the Context given to the constructor must be that activity.
 * In the non-outbound mode the button first checks login and otherwise opens SignIn.
 */
package com.zennoza.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnezo.poa.R;
import com.calnezo.settings.SignIn;
import com.calnezo.ticket.TicketsListActivity;
import com.comm.POA_UserInfo;
import com.xml.entity.FlightTicket;
import com.xml.entity.TicketPrice;

import java.util.ArrayList;

public class TicketsList_Adapter extends BaseAdapter implements Filterable {
	private LayoutInflater myInflater;
	/**
	 * These are the rows currently shown. publishResults replaces this list, and getCount,
	 * getItem, getView and the click listeners all read it.
	 */
	private ArrayList<FlightTicket> array;
	private Context mcontext;
	private String packageName;
	/**
	 * Compared only with TicketsListActivity.TRIP_TYPE_GO, and any other value selects the
	 * login-checked booking button.
	 */
	private int trip_type = 0;
	 CarrierNameFilter mFilter = null;
	 /**
	  * Guards the snapshot copies and the list swap between filter work and updateListData.
	  */
	 private final Object mLock = new Object();   
	 /**
	  * Stays null until the first filter run, then holds the unfiltered list that every later
	  * filter matches against.
	  */
	 private ArrayList<FlightTicket> mOriginalValues;
	/**
	 * Keeps the caller's list object itself as the shown list.
	 */
	public TicketsList_Adapter(Context context, ArrayList<FlightTicket> array) {
		this.mcontext = context;
		this.myInflater = LayoutInflater.from(context);
		this.array = array;
		packageName = context.getPackageName();
	}
	/**
	 * Takes effect only for rows bound afterwards, because no redraw is requested here.
	 */
	public void setIsRound_type(int type) {
		trip_type = type;
	}
	/**
	 * Dropping the snapshot makes the next filter run copy the new list; otherwise filters would
	 * keep matching the old tickets. The caller must call notifyDataSetChanged itself.
	 */
	public void updateListData(ArrayList<FlightTicket> listData) {
		synchronized(mLock) {
			if (mOriginalValues != null) {
				mOriginalValues.clear();
				mOriginalValues = null;
			}
			array = listData;
		}
	}
	/**
	 * Returns the full list whether or not a filter is active.
	 */
	public ArrayList<FlightTicket> getOriginalList() {
		return (mOriginalValues == null) ? array : mOriginalValues;
	}
	@Override
	public int getCount() {
		return array.size();
	}

	@Override
	public FlightTicket getItem(int position) {
		return array.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// A new row is inflated only when no recycled view is offered, and its child views are
			// cached in a ViewHolder tag to skip later lookups.
			convertView = myInflater.inflate(R.layout.tickets_list_item, null);
			viewHolder.icon = (ImageView) convertView
					.findViewById(R.id.ticketsList_icon);
			viewHolder.airLine = (TextView) convertView
					.findViewById(R.id.ticketList_airlineAndflightNO_textView);
			viewHolder.planeModel = (TextView) convertView
					.findViewById(R.id.ticketList_planemodel_textView);
			viewHolder.price = (TextView) convertView
					.findViewById(R.id.ticketList_price_textView);
			viewHolder.desTime = (TextView) convertView
					.findViewById(R.id.ticketList_destime_textView);
			viewHolder.depTime = (TextView) convertView
					.findViewById(R.id.ticketList_deptime_textView);
			viewHolder.desPort = (TextView) convertView
					.findViewById(R.id.ticketList_desPort_textView);
			viewHolder.depPort = (TextView) convertView
					.findViewById(R.id.ticketList_depPort_textView);
			viewHolder.cabinModelAndRate = (TextView) convertView
					.findViewById(R.id.ticketList_cabinAndrate_textView);
			viewHolder.remainTickets = (TextView) convertView
					.findViewById(R.id.ticketList_remaintickets_textView);
			viewHolder.actionButton = (Button) convertView
					.findViewById(R.id.ticketList_btn_action);
			viewHolder.apply_lower_price = (ImageView)convertView.findViewById(R.id.apply_);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The listeners read array at click time using this position, so they get whatever ticket
		// is at that position when tapped.
		final int index = position;
		final FlightTicket flightInfo = array.get(position);
		// The carrier code picks the logo by name, so "CA" looks up "company_icon_ca", and a code
		// with no drawable gives id 0 and sets no icon.
		String flightCompany_twoCode = flightInfo.getCarrier().toLowerCase();
		int indentify = mcontext.getResources().getIdentifier(
				packageName + ":drawable/company_icon_"
						+ flightCompany_twoCode, null, null);
		if (indentify > 0) {
			viewHolder.icon.setImageResource(indentify);
		}
		// Carrier name, carrier code and flight number are joined with no separators.
		viewHolder.airLine.setText(flightInfo.getCarrierName()
				+ flightInfo.getCarrier() + flightInfo.getFlightNo());
		viewHolder.planeModel.setText("机型 " + flightInfo.getAircraft());
		viewHolder.depTime.setText(flightInfo.getDepartureTime());
		viewHolder.desPort.setText(flightInfo.getOffPointName());
		viewHolder.depPort.setText(flightInfo.getBoardPointName());

		String destime_string = flightInfo.getArrivalTime();
		// A time without a colon is read as HHMM from its first four characters, so "1435" and
		// "143500" both show "14:35". Fewer than four characters makes substring throw.
		if (destime_string.contains(":")) {
			viewHolder.desTime.setText(flightInfo.getArrivalTime());
		} else {
			String time_string = destime_string.substring(0, 4);
			time_string = time_string.substring(0, 2) + ":"
					+ time_string.substring(2);
			viewHolder.desTime.setText(time_string);
		}
		
		// A lowest price of 0 shows the full fare from getYPrice with fixed cabin and zero-seat
		// labels and hides the lower-price marker.
		if (flightInfo.getLowestPrice() == 0) {
			viewHolder.price
					.setText(mcontext
							.getString(R.string.price_format, flightInfo.getYPrice()));
			viewHolder.cabinModelAndRate.setText("经济舱:全价");
			viewHolder.remainTickets.setText("余票：0");
			viewHolder.apply_lower_price.setVisibility(View.GONE);
		} else {
			// Otherwise the ticket price entry chosen by getIndex supplies the price, cabin and
			// seat values.
			final TicketPrice entity = flightInfo.getTicketPrices().get(
					flightInfo.getIndex());
			viewHolder.price
					.setText(mcontext.getString(R.string.price_format,
							 entity.getF()));
			String cabinName = POA_UserInfo.getCabinType(entity.getID());
			double rate = entity.getR();
			// For ID "F" in any case only the cabin name is shown. Otherwise a rate of 100 or more
			// shows the full-price label, and a lower one is divided by 10 as a double, so 85
			// shows "8.5" and 80 shows "8.0".
			if ("F".equalsIgnoreCase(entity.getID())
					) {
				viewHolder.cabinModelAndRate.setText(cabinName);
			} else {
				if (rate >= 100) {
					viewHolder.cabinModelAndRate.setText(cabinName + ":全价");
				} else {
					viewHolder.cabinModelAndRate.setText(cabinName
							+ (rate / 10) + "折");
				}
			}
			String remain_string = entity.getSeat();
			// A seat string ending in "A" shows the ">9" label. A one-character string shows 0,
			// and longer ones parse everything after the first character, so "Y5" shows 5. A
			// non-numeric remainder throws NumberFormatException.
			if (remain_string.endsWith("A")) {
				viewHolder.remainTickets.setText("余票：>9");
			} else {
				int remain_int = 0;
				if (remain_string.length() == 1) {
					remain_int = 0;
					viewHolder.remainTickets.setText("余票：" + remain_int);
				} else {
					remain_int = Integer.parseInt(remain_string.substring(1));
					viewHolder.remainTickets.setText("余票：" + remain_int);
				}
			}
			// getIsLowestPrice must be an integer string: "0" hides the marker, any other integer
			// shows it, and anything else throws.
			if(Integer.parseInt(flightInfo.getIsLowestPrice()) == 0) {
				viewHolder.apply_lower_price.setVisibility(View.GONE);
			}else {
				viewHolder.apply_lower_price.setVisibility(View.VISIBLE);
			}
			viewHolder.actionButton.setVisibility(View.VISIBLE);
		}

		// In outbound mode a tap hands the ticket straight to the activity.
		if (trip_type == TicketsListActivity.TRIP_TYPE_GO) {
			viewHolder.actionButton
					.setBackgroundResource(R.drawable.round_btn_image_list);
			viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					FlightTicket flightInfo = array.get(index);
					TicketsListActivity ticket_activity = (TicketsListActivity) mcontext;
					ticket_activity.selectedTrip(flightInfo);
				}
			});

		} else {
			viewHolder.actionButton
					.setBackgroundResource(R.drawable.apply_tickets_btn_list);
			viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// In the other mode only a logged-in user reaches selectedTrip, and anyone
					// else is sent to SignIn with nothing selected.
					boolean didLogin = POA_UserInfo.isLogin(mcontext.getApplicationContext());
					if(didLogin) {
						TicketsListActivity ticket_activity = (TicketsListActivity) mcontext;

	                    FlightTicket flightInfo = array.get(index);
	                    ticket_activity.selectedTrip(flightInfo);
					}else {
						Intent intent = new Intent(mcontext, SignIn.class);
						mcontext.startActivity(intent);
					}
				}
			});
		}

		return convertView;
	}

	@Override
    public Filter getFilter() {
           // One filter instance is created lazily and reused on every call.
           if (mFilter == null) {   
                mFilter = new CarrierNameFilter();   
            }   
           return mFilter;  
    } 
	class CarrierNameFilter extends Filter {
		 @Override  
		    protected FilterResults performFiltering(CharSequence prefix) {   
		  
			 FilterResults result = new FilterResults();
			 // Only the first run snapshots the shown list, so later constraints filter the full
			 // list and not an already-narrowed result.
			 if(mOriginalValues == null) {
				  synchronized(mLock) {   
					   mOriginalValues = new ArrayList<FlightTicket>(array);
				  }
			 }
			
			 // A null or empty constraint returns a fresh copy of every ticket.
			 if(prefix == null || prefix.length() == 0) {
				 synchronized(mLock) {   
					    ArrayList<FlightTicket> array_list = new ArrayList<FlightTicket>(mOriginalValues);
					    
	                    result.values = array_list;   
	                    result.count = array_list.size();   
                  }   
				}else {
					 String preString = prefix.toString(); 
					 
					 final int count = mOriginalValues.size();   
					 final ArrayList<FlightTicket> newValues = new ArrayList<FlightTicket>(count);
					 for(int i=0;i<mOriginalValues.size();i++) {
						 FlightTicket flight = mOriginalValues.get(i);
						 
						 // The whole carrier name must equal the constraint, ignoring case, so a
						 // constraint naming only part of a carrier matches nothing.
						 if (flight.getCarrierName().equalsIgnoreCase(preString)) {   
	                            newValues.add(flight);   
	                        }   
					 }
					 result.values = newValues;   
		             result.count = newValues.size(); 
				}
			return result;
		 }

		 @Override  
		    protected void publishResults(CharSequence constraint, FilterResults results) {   
		        //noinspection unchecked   
		 
			 array = (ArrayList<FlightTicket>) results.values;   
		        notifyDataSetChanged();   
		 
		    }  
	}
	class ViewHolder {
		ImageView icon;
		ImageView apply_lower_price;
		TextView airLine;
		TextView planeModel;
		TextView price;
		TextView desTime;
		TextView depTime;
		TextView desPort;
		TextView depPort;
		TextView cabinModelAndRate;
		TextView remainTickets;
		Button actionButton;
	}

}
