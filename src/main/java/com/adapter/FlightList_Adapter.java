/*
 * Binds a list of FlightEntity objects to rows of the list_item_flight_list layout, one flight per
 * row. getView reuses row views through a ViewHolder stored as the view's tag. It then fills each
 * row from the flight at that position: an airline icon looked up by resource name from the flight
 * number, shortened airline and airport names, departure and arrival times, and status text and
 * colour from FlightStatusUtil.
 */
package com.adapter;

import android.content.Context;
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
import java.util.List;

public class FlightList_Adapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<FlightEntity> flightEntities;
    /**
     * One formatter serves both times, as 24-hour hour and minute, so a 14:05 departure shows
     * "14:05".
     */
    private SimpleDateFormat sdf;
    /**
     * Used as the prefix of the drawable resource names built in getView.
     */
    private String packageName;

    public FlightList_Adapter(Context context, List<FlightEntity> flights) {
        this.mContext = context;
        this.flightEntities = flights;
        mInflater = LayoutInflater.from(context);
        sdf = new SimpleDateFormat("HH:mm");
        packageName = context.getPackageName();
    }

    @Override
    public int getCount() {
        return flightEntities.size();
    }

    @Override
    public FlightEntity getItem(int position) {
        return flightEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are looked up only when a row is first inflated; a reused row already
        // carries its holder in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.list_item_flight_list, null);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
            holder.tv_flight_company = (TextView) convertView.findViewById(R.id.flight_company);
            holder.tv_flight_no = (TextView) convertView.findViewById(R.id.flight_no);
            holder.tv_departure_airport = (TextView) convertView.findViewById(R.id.departure_airport);
            holder.tv_departure_time = (TextView) convertView.findViewById(R.id.actual_departure_time);
            holder.tv_destination_airport = (TextView) convertView.findViewById(R.id.destination_airport);
            holder.tv_arrival_time = (TextView) convertView.findViewById(R.id.actual_arrival_time);
            holder.tv_flight_state = (TextView) convertView.findViewById(R.id.flight_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FlightEntity flightEntity = flightEntities.get(position);
        // The flight number needs at least two characters or substring throws. For example,
        // "CA1234" gives "ca", so the lookup name is packageName + ":drawable/company_icon_ca".
        String flightCompany_twoCode = flightEntity.getNo().substring(0, 2).toLowerCase();
        int indentify=mContext.getResources().
                getIdentifier(packageName + ":drawable/company_icon_" +
                        flightCompany_twoCode, null, null);
        // getIdentifier returns 0 when no drawable has that name, so an unknown airline code sets
        // no image here.
        if(indentify > 0)
            holder.thumbnail.setImageResource(indentify);
        holder.tv_flight_company.setText(formatFlightCompany(flightEntity.getAirline()));
        holder.tv_flight_no.setText(flightEntity.getNo());
        // A missing terminal becomes empty text, so the label is just the shortened airport name;
        // with a terminal, "首都机场" and "T3" show "首都T3".
        String depTerminal = flightEntity.getDepTerminal() == null? "" : flightEntity.getDepTerminal();
        holder.tv_departure_airport.setText(formatAirportName(flightEntity.getDep()) + depTerminal);
        String departure_time = sdf.format(flightEntity.getDeptimeR());
        holder.tv_departure_time.setText(departure_time);
        String destTerminal = flightEntity.getDesTerminal() == null? "" : flightEntity.getDesTerminal();
        holder.tv_destination_airport.setText(formatAirportName(flightEntity.getDes()) + destTerminal);
        String arrival_time = sdf.format(flightEntity.getDestimeR());
        holder.tv_arrival_time.setText(arrival_time);
        int state = FlightStatusUtil.getFlyStatusByFlightEntity(flightEntity);
        holder.tv_flight_state.setText(FlightStatusUtil.getTextByStatus(state));
        holder.tv_flight_state.setTextColor(FlightStatusUtil.getTextColorInSubscribedFlightList(flightEntity));
        return convertView;
    }

    /**
     * Drops every occurrence of both substrings from the airline name. A null name throws.
     */
    private static String formatFlightCompany(String companyName) {
        // the words the subscribed list drops too
        return companyName.replaceAll("中国", "").replaceAll("公司", "");
    }
    /**
     * Removes every occurrence of the substring and keeps the rest of the airport name in order.
     */
    private static String formatAirportName(String airportName) {
        return airportName.replace("机场", "");
    }

    /**
     * Holds a row's child views so findViewById runs once per inflated row.
     */
    private class ViewHolder {
        private ImageView thumbnail;
        private TextView tv_flight_company, tv_flight_no;
        private TextView tv_departure_airport, tv_departure_time;
        private TextView tv_destination_airport, tv_arrival_time;
        private TextView tv_flight_state;
    }
}
