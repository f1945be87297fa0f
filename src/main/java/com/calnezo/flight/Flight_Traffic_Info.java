/*
 * Shows transport guidance for one airport, whose code arrives as the "key_data_object" string
 * extra, in three panels switched by tab buttons: rail (orbit), bus and taxi. On creation a
 * progress dialog is shown, BusInfoHandler starts a SOAP request for bus info, and a WebView loads
 * a taxi page named after the airport code. The dialog is cancelled when that page finishes
 * loading. The SOAP result is split by traffic type into busData and orbitData, each bound to its
 * own ListView. A rail map button appears if an asset file ending with the lowercased code plus
 * ".jpg" exists. Tapping any list row opens Airport_Bus_Detail_Info for that BusEntity.
 */
package com.calnezo.flight;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calnezo.poa.Head_Title_Activity;
import com.calnezo.poa.R;
import com.comm.SoapDataHandler_SingleRequest;
import com.beldania.POAGuide_Luggage_Detail;
import com.calnetra.GetDataBySoap;
import com.util.ListView_Help;
import com.util.ProgressDialog_Flight;
import com.xml.entity.AirportNameCode;
import com.xml.entity.BusEntity;
import com.xml.parser.BusListParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 航班交通指南
 *
 */
public class Flight_Traffic_Info extends Head_Title_Activity {

    /**
     * The selected tab button, whose tag is the panel now shown; setListener starts it at
     * btn_orbit, and the shared click listener replaces it.
     */
    private View btn_current;


    private View btn_taxi;

    private View btn_orbit;

    private View layout_orbit;

    private View btn_bus;

    private View layout_bus;

    private View layout_taxi;

    private ListView list_orbit;

    private ListView list_bus;

    /**
     * 出租车
     */
    private WebView wb_taxi;

    private View btn_orbit_map;

    private ProgressDialog_Flight dialog;

    private Context mContext;

    private String airportCode;

    private BusInfoHandler getBusInfoHandler;

    /**
     * Filled only by onSoapDataSuccess, which appends to these lists; entries with traffic type 1
     * go to busData and all others to orbitData.
     */
    private ArrayList<BusEntity> orbitData = new ArrayList<BusEntity>(),
            busData = new ArrayList<BusEntity>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.flight_airport_traffic_info);

        init();
    }

    private void init() {
        mContext = this;

        // This one code drives three things: the SOAP request, the taxi page name and the asset
        // map lookup in showTrafficMap.
        airportCode = getIntent().getStringExtra("key_data_object");
        TextView title = ((TextView) findViewById(R.id.title));
        title.setText("乘车指南");

        btn_orbit = findViewById(R.id.btn_orbit);
        btn_bus = findViewById(R.id.btn_bus);
        btn_taxi = findViewById(R.id.btn_taxi);

        layout_orbit = findViewById(R.id.layout_orbit);
        list_orbit = (ListView) findViewById(R.id.list_orbit);
        btn_orbit_map = findViewById(R.id.btn_orbit_map);
        layout_bus = findViewById(R.id.layout_bus);
        list_bus = (ListView) findViewById(R.id.list_bus);
        layout_taxi = findViewById(R.id.layout_taxi);
        wb_taxi = (WebView) findViewById(R.id.webview);

        // Only WebViewC.onPageFinished cancels this dialog, so it stays up until the taxi page
        // finishes, whether or not the bus request has returned.
        dialog = new ProgressDialog_Flight(this);
        dialog.show();

        getBusInfoHandler = new BusInfoHandler(this);
        // The code must be set before process, because getSoapData reads the handler's own
        // airportCode field.
        getBusInfoHandler.setAirportCode(airportCode);
        // Starts the bus-info request; the lists and the map button are filled later, in
        // BusInfoHandler.onSoapDataSuccess.
        getBusInfoHandler.process(true);
        WebSettings webSettings = wb_taxi.getSettings();
        webSettings.setBuiltInZoomControls(true);//设置支持缩放
        wb_taxi.setWebViewClient(new WebViewC());
        // The page name is the airport code plus ".htm", so each airport needs its own page on the
        // server.
        wb_taxi.loadUrl("http://airport-guide.example:8084/taxi/" + airportCode + ".htm");
        wb_taxi.setBackgroundColor(Color.TRANSPARENT);

        setListener();

        // setListener must run first, because it sets btn_current and the listeners. performClick
        // then deselects and hides the rail tab, and at once reselects it and shows it, so the
        // rail panel starts selected and visible.
        btn_current.performClick();
    }

    @Override
    protected void setListener() {
        super.setListener();

        // Each tab button carries its panel as its tag, which lets one shared listener hide the
        // old panel and show the new one without a lookup table.
        btn_orbit.setTag(layout_orbit);
        btn_bus.setTag(layout_bus);
        btn_taxi.setTag(layout_taxi);

        btn_current = btn_orbit;

        View.OnClickListener click = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides and deselects the previous tab's panel before showing the tapped one;
                // tapping the current tab hides and then re-shows the same panel, so nothing
                // visibly changes.
                btn_current.setSelected(false);
                ((View) btn_current.getTag()).setVisibility(View.GONE);
                btn_current = v;
                btn_current.setSelected(true);
                ((View) btn_current.getTag()).setVisibility(View.VISIBLE);
            }
        };
        btn_orbit.setOnClickListener(click);
        btn_bus.setOnClickListener(click);
        btn_taxi.setOnClickListener(click);

        // Both lists share one listener; getItemAtPosition goes through the list's adapter, so it
        // returns the BusEntity from orbitData or busData.
        AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BusEntity busEntity = (BusEntity) parent.getItemAtPosition(position);
                Intent intent = new Intent(mContext, Airport_Bus_Detail_Info.class);
                intent.putExtra("key_data_object", busEntity);
                startActivity(intent);
            }
        };
        list_orbit.setOnItemClickListener(itemClick);
        list_bus.setOnItemClickListener(itemClick);
    }

    /**
     * Scans the asset root for the first name ending with the lowercased code plus ".jpg". For
     * example, code "ABC" matches "map_abc.jpg". With no match it returns early and leaves the map
     * button alone.
     */
    private void showTrafficMap(String airportCode) {
        try {
            String[] filename = getAssets().list("");

            // endsWith is case-sensitive, so the code is lowercased to match asset names written
            // in lower case.
            airportCode = airportCode.toLowerCase();

            String image_name = null;
            for (int i = 0; i < filename.length; i++) {
                if (filename[i].endsWith(airportCode + ".jpg")) {
                    image_name = "file:///android_asset/" + filename[i];
                    break;
                }
            }

            if (image_name == null)
                return;

            final AirportNameCode airportNameCode = new AirportNameCode();
            airportNameCode.setName("轨道交通图");
            airportNameCode.setExtra(image_name);

            // The button is made visible only here, after an image is found, so airports without a
            // map never show it.
            btn_orbit_map.setVisibility(View.VISIBLE);
            btn_orbit_map.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, POAGuide_Luggage_Detail.class);
                    intent.putExtra("key_data_object", airportNameCode);
                    startActivity(intent);
                }
            });
        } catch (IOException e) {
            // If listing the assets fails, the error is only printed; the map button keeps
            // whatever visibility it had.
            e.printStackTrace();
        }
    }

    /**
     * Binds a BusEntity list to rows of list_item_bus; it keeps the list it is given, so adding to
     * orbitData or busData changes what it reports.
     */
    private class BusAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<BusEntity> entities;

        public BusAdapter(Context context, List<BusEntity> entities) {
            this.mInflater = LayoutInflater.from(context);
            this.entities = entities;
        }

        @Override
        public int getCount() {
            return this.entities.size();
        }

        @Override
        public BusEntity getItem(int arg0) {
            return this.entities.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row and looks up its five TextViews once, stores them in the tag, and
            // reuses them when the ListView hands back a recycled convertView.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = this.mInflater.inflate(R.layout.list_item_bus, null);

                holder.lineNumber = (TextView) convertView.findViewById(R.id.line);
                holder.startEndPointer = (TextView) convertView.findViewById(R.id.start_end_point);
                holder.startTime = (TextView) convertView.findViewById(R.id.start_time);
                holder.endTime = (TextView) convertView.findViewById(R.id.end_time);
                holder.ticketPrice = (TextView) convertView.findViewById(R.id.ticket_price);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            BusEntity entity = this.entities.get(position);
            // The line name ends with a colon, and the start and end points are joined with " - ",
            // e.g. "A - B".
            holder.lineNumber.setText(entity.getszLineName() + ":");
            holder.startEndPointer.setText(entity.getszStartPoint() + " - " + entity.getszEndPoint());
            holder.startTime.setText(entity.getszFirstBusTime());
            holder.endTime.setText(entity.getszLastBusTime());
            holder.ticketPrice.setText(entity.getszTicketPrice());
            return convertView;
        }

        private class ViewHolder {
            TextView lineNumber;
            TextView startEndPointer;
            TextView startTime;
            TextView endTime;
            TextView ticketPrice;
        }
    }

    /**
     * getSoapData makes the call, getParser_Result turns the returned SoapObject into a map stored
     * in parse_Result, and onSoapDataSuccess reads that map; parsing has to happen before the
     * success callback.
     */
    private class BusInfoHandler extends SoapDataHandler_SingleRequest {
        String airportCode;

        public BusInfoHandler(Context context) {
            super(context);
        }

        public void setAirportCode(String airportCode) {
            this.airportCode = airportCode;
        }

        @Override
        public Map<String, Object> getSoapData() {
            return GetDataBySoap.GetBusInfo(airportCode, true);
        }

        @Override
        public Map<String, Object> getParser_Result(Object parserContent) {
            // Assigning parse_Result, as well as returning it, is what lets onSoapDataSuccess read
            // the parsed map.
            return parse_Result = new BusListParser().parse((SoapObject) parserContent);
        }

        @Override
        protected void onSoapDataSuccess() {
            // The parser is expected to put the list under "result"; the cast is unchecked.
            ArrayList<BusEntity> busEntities = (ArrayList<BusEntity>) parse_Result.get("result");

            for (BusEntity busEntity : busEntities) {
                // Traffic type 1 goes to the bus list, and every other value, including any
                // unknown type, goes to the rail list.
                if (busEntity.getnTrafficType() == 1) {
                    busData.add(busEntity);
                } else {
                    orbitData.add(busEntity);
                }
            }

            // Each adapter keeps a reference to its data list, so the two ListViews show orbitData
            // and busData directly.
            BusAdapter orbitAdapter = new BusAdapter(mContext, orbitData);
            BusAdapter busAdapter = new BusAdapter(mContext, busData);
            list_orbit.setAdapter(orbitAdapter);
            list_bus.setAdapter(busAdapter);
            // Only list_orbit is passed to ListView_Help.changeListViewHeight; list_bus keeps its
            // layout height.
            ListView_Help.changeListViewHeight(list_orbit);

            // The map lookup runs only after a successful response, so a failed request never
            // shows the map button.
            showTrafficMap(airportCode);
        }
    }

    class WebViewC extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // onPageFinished can fire more than once, so the check makes sure cancel runs only
            // while the dialog is still shown.
            if (dialog.isShowing())
                dialog.cancel();
            super.onPageFinished(view, url);
        }
    }
}
