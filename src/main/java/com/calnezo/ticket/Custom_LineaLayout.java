/*
 * Builds one fare card. The constructor inflates a layout, keeps its text, image and button
 * children in fields, adds it as the only child and sets horizontal padding. setData then fills
 * those children from one fare and the flight's taxes, so it must run after construction. The
 * order button gets the fare's index as its tag, so one click listener shared by several cards can
 * tell which fare was pressed.
 */
package com.calnezo.ticket;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnezo.poa.R;
import com.comm.POA_UserInfo;
import com.xml.entity.TicketPrice;
import com.xml.entity.TicketRulerEntity;

public class Custom_LineaLayout extends LinearLayout{
	private LayoutInflater inflater;
	private TextView cabinType_text,rate_textView,price_title,price_text,remain_text,fuel_airport_cost_text,refund_text,endorsment_text;
	private ImageView apply_lower_price;
	private Button apply_ticket_btn;
	public Custom_LineaLayout(Context context){
		super(context);
		inflater = LayoutInflater.from(context);
		
		// The layout is inflated with a null parent, so width and height params are set explicitly
		// before addView: fill width, wrap height.
		LinearLayout linearLayout = (LinearLayout)inflater.inflate(R.layout.custom_learlayout, null);
		android.widget.LinearLayout.LayoutParams linearlayoutParams = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.FILL_PARENT,android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayout.setLayoutParams(linearlayoutParams);
		cabinType_text = (TextView) linearLayout.findViewById(R.id.cabin_type_tickets);
		rate_textView = (TextView) linearLayout.findViewById(R.id.rate_tickets_text);
		price_title = (TextView) linearLayout.findViewById(R.id.price_title);
		price_text = (TextView) linearLayout.findViewById(R.id.price_ticket);
		remain_text = (TextView) linearLayout.findViewById(R.id.remain_tickets_num_text);
		fuel_airport_cost_text = (TextView) linearLayout.findViewById(R.id.fuel_airport_cost_text);
		refund_text = (TextView) linearLayout.findViewById(R.id.refund_text);
		endorsment_text = (TextView) linearLayout.findViewById(R.id.endorsment_text);
		apply_lower_price = (ImageView)linearLayout.findViewById(R.id.apply_lower_price_imag);
		apply_ticket_btn = (Button) linearLayout.findViewById(R.id.apply_tickets_image);
		addView(linearLayout);
		// Converts 7 dp to pixels and uses it as left and right padding only; top and bottom stay
		// 0.
		int padding = POA_UserInfo.dip2px(context, 7);
		setPadding(padding, 0, padding, 0);
	}
	/**
	 * Fills every child view from ticketP, so each card reflects exactly one fare; canlower only
	 * toggles the lower-price image, and trip_type only picks the button background.
	 */
	public void setData(TicketPrice ticketP,double airportTax,double fuelsurTax,int trip_type,boolean canlower,OnClickListener clickListener){
		String cabin_type_string;
		// A code of "F" in any case is shown as first class with the rate hidden; every other code
		// is shown as economy with its rate.
		if("F".equalsIgnoreCase(ticketP.getCode())){
			cabin_type_string = "头等舱";
			rate_textView.setVisibility(View.GONE);
		}else{
			cabin_type_string = "经济舱";
			double rate = ticketP.getR();
			String rate_string = getResources().getString(R.string.bookingtickets_detail_cabin_rate_text);
			// The rate is on a 0–100 scale: 100 shows the full-price label, and any other value is
			// divided by 10 into the format string, e.g. 75 becomes 7.5.
			if(rate == 100){
				rate_string = "（全价）";
				rate_textView.setText(rate_string);
			}else{
				rate_string = String.format(rate_string, rate/10);
				rate_textView.setText(rate_string);
			}
		} 
		cabinType_text.setText(cabin_type_string);
		price_title.setText(getContext().getString(R.string.price_format,ticketP.getF()));
		price_text.setText(getContext().getString(R.string.price_format,ticketP.getA()));
		String remain_string_seat = ticketP.getSeat();
		String remain_string;
		remain_string = getResources().getString(R.string.bookingtickets_detail_remain_text);
		// A seat string ending in "A" shows ">9"; otherwise everything after the first character
		// is parsed as the count, e.g. "Y5" gives 5, and a non-numeric tail throws
		// NumberFormatException.
		if(remain_string_seat.endsWith("A")){
			remain_string = String.format(remain_string, ">9");
		}else{
			int remain_int = Integer.parseInt(remain_string_seat.substring(1));
			remain_string = String.format(remain_string, remain_int);
		}
		remain_text.setText(remain_string);
		fuel_airport_cost_text.setText(getContext().getString(R.string.bookingtikcets_detail_fuel_airport_cost,airportTax,fuelsurTax));
		
		TicketRulerEntity rulerEntity = ticketP.getRulers();
		// Without rules, fixed default refund and change texts are shown in their place.
		if (rulerEntity != null) {
			refund_text.setText(ticketP.getRulers().getRefund().trim());
			endorsment_text.setText(ticketP.getRulers().getEndorsment().trim());
		}else{
			refund_text.setText("需要收取票面价10%退票费");
			endorsment_text.setText("同等舱位可更改");
		}
		if(trip_type == FlightAndTickets_Detail.TRIP_TYPE_SINGLE){
			apply_ticket_btn.setBackgroundResource(R.drawable.apply_tickets_btn_list);
		}else{
			apply_ticket_btn.setBackgroundResource(R.drawable.round_btn_image);
		}
		// The listener reads this tag back as an Integer, so the index must stay boxed as one.
		apply_ticket_btn.setTag(ticketP.getIndex());
		apply_ticket_btn.setOnClickListener(clickListener);
		if (canlower) {
			apply_lower_price.setVisibility(View.VISIBLE);
		}else{
			apply_lower_price.setVisibility(View.GONE);
		}
		
		
	}	
}
