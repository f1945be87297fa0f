/*
 * Shows one flight's details and up to three of its fares as swipeable pages. onCreate reads the
 * flight and its lowest-price flag from the intent, then init fills the header views, picks the
 * fares and adds one Custom_LineaLayout per fare to the SwipeView. Every page's order button
 * shares orderTicketClickListener. It writes the chosen fare index into the flight and returns the
 * flight as the activity result. For a single trip with no signed-in user, it opens the sign-in
 * screen instead.
 */
package com.calnezo.ticket;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnezo.poa.Head_Title_Activity;
import com.calnezo.poa.R;
import com.calnezo.settings.SignIn;
import com.comm.POA_UserInfo;
import com.xml.entity.FlightTicket;
import com.xml.entity.TicketPrice;

import java.util.ArrayList;

import uk.co.jasonfry.android.tools.ui.PageControl;
import uk.co.jasonfry.android.tools.ui.SwipeView;

public class FlightAndTickets_Detail extends Head_Title_Activity {
	/**
	 * These are static but not final, and they are compared by value in both this class and
	 * Custom_LineaLayout.
	 */
	public static int TRIP_TYPE_SINGLE = 0;
	public static int TRIP_TYPE_ROUND = 1;
	private PageControl pageControl;
	private SwipeView swipeView;
	private View backgroundView_swipe;
	private ImageView airLineIcon;
	private TextView  flightNO,planeModel,flyDate,desTime,depTime,desPort,depPort;
	private FlightTicket flightInfo;
	private  Context mContext ;
	private int or_round;
	private boolean canlower = false;
	private ArrayList<TicketPrice> arrayList_tickets,shownFares;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_flight_tickets);
		// The flight extra must be present, because the next line calls a method on it.
		flightInfo = getIntent().getParcelableExtra("key_data_object");
		// A value of "1" turns on canlower, which every card receives and which shows its
		// lower-price image.
		if ("1".equalsIgnoreCase(flightInfo.getIsLowestPrice())) {
			//最底价
			canlower = true;
		}else{
			canlower = false;
		} 
		mContext =this;
		init();
	}
	private void init() {
		Intent intent = getIntent();
		String start_port_shortname = intent.getStringExtra("start_port_shortname");
		String end_port_shortname = intent.getStringExtra("end_port_shortname");
		// A missing extra falls back to a single trip.
		or_round = intent.getIntExtra("orRound", TRIP_TYPE_SINGLE);
		//标题
		TextView titleView = (TextView)findViewById(R.id.title);
		titleView.setText(start_port_shortname+"-"+end_port_shortname);
		Button headright = (Button)findViewById(R.id.head_right);
		headright.setBackgroundResource(R.drawable.shangzhixing_logo_icon);
		headright.setClickable(false);
		headright.setVisibility(View.GONE);
		
		airLineIcon = (ImageView)findViewById(R.id.ticketsList_icon);
		flightNO = (TextView)findViewById(R.id.ticketList_airlineAndflightNO_textView);
		planeModel = (TextView)findViewById(R.id.ticketList_planemodel_textView);
		 flyDate = (TextView)findViewById(R.id.ticketListdetail_flydate);//日期
		desTime = (TextView)findViewById(R.id.ticketList_destime_textView);
		depTime = (TextView)findViewById(R.id.ticketList_deptime_textView);
		desPort = (TextView)findViewById(R.id.ticketList_desPort_textView);
		depPort = (TextView)findViewById(R.id.ticketList_depPort_textView);
		
		//显示数据
				flightNO.setText(flightInfo.getCarrierName()+flightInfo.getCarrier()+flightInfo.getFlightNo());
				planeModel.setText("机型 "+ flightInfo.getAircraft());
				flyDate.setText(flightInfo.getDepartureDate());//日期
				desTime.setText(flightInfo.getArrivalTime());
				depTime.setText(flightInfo.getDepartureTime());
				desPort.setText(flightInfo.getOffPointName());
				depPort.setText(flightInfo.getBoardPointName());
				String flightCompany_twoCode = flightInfo.getCarrier().toLowerCase();
				// Looks up a drawable by the lowercased carrier code, e.g. carrier "MU" gives
				// company_icon_mu; the lookup returns 0 when no such drawable exists, and then the
				// icon is left unchanged.
				int indentify = getResources().getIdentifier(getPackageName()+":drawable/company_icon_"+flightCompany_twoCode, null,null);
				if (indentify > 0) {
					airLineIcon.setImageResource(indentify);
				}
				arrayList_tickets = flightInfo.getTicketPrices();
				shownFares = new ArrayList<TicketPrice>();
				// The slots are 0 for the cheapest non-F fare below 100, 1 for a full-price non-F
				// fare and 2 for first class; -1 means empty. The slot order fixes the page order.
				int[] indexs = new int[3];
				indexs[0] = -1;
				indexs[1] = -1;
				indexs[2] = -1;
				double Ylowest=100;
				for(int i=0;i<arrayList_tickets.size();i++){
					TicketPrice ticket = arrayList_tickets.get(i);
					double rate = ticket.getR();
					String cabinType      	= ticket.getCode();        //舱位
					if("F".equalsIgnoreCase(cabinType)){
						indexs[2] = i;
					}else
					{
						// Ylowest starts at 100, so only rates below 100 compete, and the strict <
						// keeps the first of equal rates; for F and full-price fares, the last
						// match wins. Example: rates 100, 60, 80 fill slot 0 with index 1 and slot
						// 1 with index 0, and 80 is dropped.
						if (rate<Ylowest) {
							Ylowest = rate;
							indexs[0] = i;
						}else if (rate == 100) {
							indexs[1] = i;
						}
					}
				}
				for(int i=0;i<indexs.length;i++){
					if(indexs[i] != -1){
						TicketPrice ticket = arrayList_tickets.get(indexs[i]);
						shownFares.add(ticket);
					}
				}
				backgroundView_swipe =findViewById(R.id.background_swipeView);
				swipeView = (SwipeView)findViewById(R.id.swipe_view);
				// An alpha of 0 makes the swipe area's background fully transparent.
				backgroundView_swipe.getBackground().setAlpha(0);
				pageControl = (PageControl)findViewById(R.id.page_control);
				//添加数据到Pageview
				for(int i=0;i<shownFares.size();i++){
					//获取机票
					TicketPrice ticketP = shownFares.get(i);
					//新建布局并填充
					Custom_LineaLayout layout = new Custom_LineaLayout(FlightAndTickets_Detail.this);
					// Every card shows the same flight-level airport tax and fuel surcharge.
					double buildingTax = flightInfo.getAirportTax();
					double fuelFee = flightInfo.getFuelSurTax();
					layout.setData(ticketP, buildingTax, fuelFee,or_round,canlower,orderTicketClickListener);
					
					//加入SwipView
					swipeView.addView(layout);
				}
				// The page control is attached after all pages are added.
				swipeView.setPageControl(pageControl);
		setListener();
	}
	View.OnClickListener orderTicketClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The tag holds the fare index that setData stored on the button.
			int index = (Integer) v.getTag();
			if(or_round == TRIP_TYPE_ROUND) {
				// flight_temp refers to the same object as flightInfo, so setIndex_selected
				// changes flightInfo itself.
				FlightTicket flight_temp = flightInfo;
				flight_temp.setIndex_selected(index);
				Intent intent = new Intent();
				// A round trip returns isSelecte false, while a signed-in single trip returns
				// true; both finish the activity.
				intent.putExtra("to_round", "OK");
				intent.putExtra("detail_had_selected", flight_temp);
				intent.putExtra("isSelecte", false);
				setResult(RESULT_OK,intent);
				finish();
			} else{
				FlightTicket flight_temp = flightInfo;
				flight_temp.setIndex_selected(index);
				boolean didLogin = POA_UserInfo.isLogin(mContext.getApplicationContext());
				if(didLogin){
					Intent intent = new Intent();
					intent.putExtra("to_round", "OK");
					intent.putExtra("detail_had_selected", flight_temp);
					intent.putExtra("isSelecte", true);
					setResult(RESULT_OK,intent);
					finish();
				}else {
					// The activity stays open, so the button can be pressed again after signing
					// in.
					Intent signIn = new Intent(mContext,SignIn.class);
					mContext.startActivity(signIn);
				}
			}
		}
	};
}
