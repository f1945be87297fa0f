/*
 * Shows subscribed flights in two sections, flights not yet arrived and flights that have arrived,
 * as one flat list of row entries built in the constructor. The constructor classes each flight
 * with FlightStatusUtil.getFlyStatusByFlightEntity and wraps it in a CapsureFlightEntity; header
 * and placeholder rows are wrappers without a flight. getView builds a new view for each call,
 * either a styled TextView for text rows or an inflated flight layout for flight rows. Because of
 * this, getItem returns the wrapper, not a FlightEntity.
 */
package com.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnezo.flight.FlightStatusUtil;
import com.calnezo.poa.R;
import com.xml.entity.FlightEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class FlightSubscribeList_Adapter extends BaseAdapter {

    /**
     * Filled only by the constructor, keeping the input order within each section.
     */
    ArrayList<FlightEntity > list_data_unarrival = new ArrayList<FlightEntity >() ;
    ArrayList<FlightEntity > list_data_arrival = new ArrayList<FlightEntity>() ;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Read only in the constructor; after that, rows come from listData.
     */
    private List<FlightEntity> flightEntities;
    private SimpleDateFormat sdf;
    private String packageName;

    /**
     * One list row: a flight when entity is set, otherwise the text in content, styled as a header
     * when isHead is true and as a placeholder row when it is false.
     */
    public static class CapsureFlightEntity{
    	public FlightEntity entity;
    	boolean isHead = false;
    	String content = "";
    }
    
    /**
     * Row order is the current-flights header, then the flights not yet arrived or one
     * placeholder, then the arrived header and arrived flights, but only if any flight has
     * arrived. Two pending flights and one arrived give 1 + 2 + 1 + 1 = 5 rows; no flights at all
     * give 2 rows.
     */
    private  ArrayList<CapsureFlightEntity> listData=new ArrayList<CapsureFlightEntity>();
    
    
    
    /**
     * Rows are built once, here. Later changes to flights or to flight status do not regroup the
     * rows until a new adapter is made.
     */
    public FlightSubscribeList_Adapter(Context context, List<FlightEntity> flights) {
        this.mContext = context;
        this.flightEntities = flights;
        mInflater = LayoutInflater.from(context);
        sdf = new SimpleDateFormat("HH:mm");
        packageName = context.getPackageName();


        for (FlightEntity f:flightEntities) {
        	
        	// Each flight goes into exactly one of the two section lists, depending on whether
        	// this status equals STATUS_ARRIVAL.
        	int flyState=FlightStatusUtil.getFlyStatusByFlightEntity(f) ;
        	
        	// status 3 means the flight has arrived
        	if(flyState==FlightStatusUtil.STATUS_ARRIVAL){
        		list_data_arrival.add(f) ;
        	}else{
        		list_data_unarrival.add(f) ;
        	}
        }
        
        
        CapsureFlightEntity tmpHead = new CapsureFlightEntity() ;
        tmpHead.isHead = true ;
        tmpHead.content = "当前航班"; 
        listData.add(tmpHead) ;
        
        // The first section always has a row under its header; with no pending flights it gets a
        // text-only entry, whose null entity makes getView draw it as text.
        if(list_data_unarrival.size() == 0){
        	CapsureFlightEntity tmpItem = new CapsureFlightEntity() ;
        	tmpItem.isHead = false ;
            tmpItem.content = "请通过“航班查询”，添加关注航班";
            listData.add(tmpItem) ;
        }else{
        	for (int i = 0;i< list_data_unarrival.size(); i++) {
        		CapsureFlightEntity tmpItem = new CapsureFlightEntity() ;
            	tmpItem.isHead = false ;
            	tmpItem.entity = list_data_unarrival.get(i);
                listData.add(tmpItem) ;
            }
        }
        
        // The whole arrived section, header included, is left out when nothing has arrived.
        if(list_data_arrival.size() !=0){
        	CapsureFlightEntity tmpHead2 = new CapsureFlightEntity() ;
            tmpHead2.isHead = true ;
            tmpHead2.content = "已到达航班"; 
            listData.add(tmpHead2) ;
	        for (int i = 0;i< list_data_arrival.size(); i++) {
	    		CapsureFlightEntity tmpItem = new CapsureFlightEntity() ;
	        	tmpItem.isHead = false ;
	        	tmpItem.entity = list_data_arrival.get(i);
	            listData.add(tmpItem) ;
	        }
        }
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
	public Object getItem(int position) {
		return listData.get(position) ;
	}

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not used, so each call returns a newly built view: either a plain
		// TextView or an inflated flight layout.
		CapsureFlightEntity tmpCapsure=listData.get(position) ;
		// entries without a flight are header or placeholder text
		if (tmpCapsure.entity == null ) {
			return generateText(tmpCapsure) ;
		}else{
			return generateNormalFlight(tmpCapsure.entity) ;
		}
		
	}
    
    
    /**
     * Unlike the row in FlightList_Adapter, terminals are not appended to airport names, and the
     * row adds the flight date and an unread-notification count.
     */
    private View generateNormalFlight(FlightEntity flightEntity){
    	
    	ViewHolder holder = new ViewHolder();
		View convertView = mInflater.inflate(R.layout.list_item_flight_subscirbe_list, null);
		holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
		holder.tv_flight_company = (TextView) convertView.findViewById(R.id.flight_company);
		holder.tv_flight_no = (TextView) convertView.findViewById(R.id.flight_no);
		holder.tv_departure_airport = (TextView) convertView.findViewById(R.id.departure_airport);
		holder.tv_departure_time = (TextView) convertView.findViewById(R.id.actual_departure_time);
		holder.tv_destination_airport = (TextView) convertView.findViewById(R.id.destination_airport);
		holder.tv_arrival_time = (TextView) convertView.findViewById(R.id.actual_arrival_time);
		holder.tv_flight_date = (TextView) convertView.findViewById(R.id.flight_date);
		holder.tv_flight_state = (TextView) convertView.findViewById(R.id.flight_state);
		holder.tv_flight_news = (TextView) convertView.findViewById(R.id.flight_dynamic);
		// For example, "CA1234" looks up drawable "company_icon_ca". No match gives 0 and sets no
		// image, and a flight number under two characters throws.
		String flightCompany_twoCode = flightEntity.getNo().substring(0, 2).toLowerCase();
		int indentify = mContext.getResources().
				getIdentifier(packageName + ":drawable/company_icon_" +
						flightCompany_twoCode, null, null);
		if (indentify > 0)
			holder.thumbnail.setImageResource(indentify);
		holder.tv_flight_company.setText(formatFlightCompany(flightEntity.getAirline()));
		holder.tv_flight_no.setText(flightEntity.getNo());
		holder.tv_departure_airport.setText(formatAirportName(flightEntity.getDep()));
		String departure_time = sdf.format(flightEntity.getDeptimeR());
		holder.tv_departure_time.setText(departure_time);
		holder.tv_destination_airport.setText(formatAirportName(flightEntity.getDes()));
		String arrival_time = sdf.format(flightEntity.getDestimeR());
		holder.tv_arrival_time.setText(arrival_time);
		holder.tv_flight_date.setText(flightEntity.getDate());
		int status = FlightStatusUtil.getFlyStatusByFlightEntity(flightEntity) ;
		holder.tv_flight_state.setText(FlightStatusUtil.getTextByStatus(status));
		holder.tv_flight_state.setTextColor(FlightStatusUtil.getTextColorInSubscribedFlightList(flightEntity));
	
		// The unread count is clamped at zero. With 5 notifications and 3 read, "2" is shown; with
		// 3 notifications and 5 read, the result is 0 and the count view is hidden.
		int realUnreadCount = Math.max(0, flightEntity.getNotifyCount() - flightEntity.getReadCount());
		// GONE, unlike INVISIBLE, lets the hidden count take no space in the row.
		if (realUnreadCount == 0)
			holder.tv_flight_news.setVisibility(View.GONE);
		else { 
			holder.tv_flight_news.setVisibility(View.VISIBLE);
			// Joining with "" turns the int into text; setText given a bare int would treat it as
			// a string resource id.
			holder.tv_flight_news.setText("" + realUnreadCount);
		}
			
		return convertView;
    }
    
    private View generateText(CapsureFlightEntity cap){
    	boolean isHead = cap.isHead ;
		// isHead selects the style here and also the background and text colour below, so headers
		// and placeholders differ in all three.
		TextView tv = new TextView(mContext, null, isHead ? R.style.text_white_18 : R.style.text_list_item);
		tv.setText(cap.content);
		tv.setBackgroundResource(isHead ? R.drawable.list_segment : R.drawable.gradient);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		// Headers use opaque white. Placeholder rows use opaque gray.
		tv.setTextColor(isHead ? Color.WHITE : 0xff666666);
		// setPadding takes pixels, and the cast truncates the float pixel size from getDimension.
		tv.setPadding(7, 7, 7, 7);
		tv.setMinHeight((int)mContext.getResources().getDimension(R.dimen.flight_subscribe_empty_text));
		return tv;
    }
    
    /**
     * Does the same literal removals as the copy in FlightList_Adapter, so both lists show airline
     * names the same way.
     */
    private static String formatFlightCompany(String companyName) {
        return companyName.replaceAll("中国", "").replaceAll("公司", "");
    }
    private static String formatAirportName(String airportName) {
        return airportName.replace("机场", "");
    }

    private class ViewHolder {
        private ImageView thumbnail;
        private TextView tv_flight_company, tv_flight_no;
        private TextView tv_departure_airport, tv_departure_time;
        private TextView tv_destination_airport, tv_arrival_time;
        private TextView tv_flight_date;
        private TextView tv_flight_state;
        private TextView tv_flight_news;
    }
}
