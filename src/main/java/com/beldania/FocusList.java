/*
 * Shows the saved list for one category, chosen by the intent extra bundle_key_type, and lets the
 * user add, delete and open entries. init reads the list and its expiry flag from a per-type
 * database helper and starts an update request when the list has expired. It then picks an
 * adapter, title and analytics event for the type. The header button opens
 * Index_Retrieve_Activity, whose result is merged into listData and stored with addToFocus; the
 * options menu opens LuggageDelete, after which the list is read again from the database. Taps
 * open a detail screen or a dialer according to the type.
 */
package com.beldania;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.calnezo.airport.guide.Contact_Airport_Activity;
import com.calnezo.airport.guide.LuggageDelete;
import com.calnezo.flight.FlightStatusUtil;
import com.calnezo.flight.Flight_Traffic_Info;
import com.calnezo.poa.Head_Title_Activity;
import com.calnezo.poa.R;
import com.comm.SoapDataHandler_FocusList;
import com.zennoza.adapter.Airline_Adapter;
import com.zennoza.adapter.Bus_Adapter;
import com.zennoza.adapter.Hotline_Adapter;
import com.zennoza.adapter.LuggageRule_Adapter;
import com.zennoza.adapter.Taxi_Adapter;
import com.zennoza.adapter.Traffic_Adapter;
import com.zennoza.adapter.Weather_Adapter;
import com.util.dal.DataBase_Focus_Interface;
import com.xml.entity.AirlineEntity;
import com.xml.entity.CityInfoEntity;
import com.xml.entity.ThreeNodeEntity;
import com.xml.entity.WeatherEntity;

import java.util.ArrayList;

import ly.count.android.api.Countly;

public class FocusList extends Head_Title_Activity {
    private Context mContext;

    private ListView listView;
    private BaseAdapter adapter;
    private SoapDataHandler_FocusList handler_FocusList;

    private Button head_right;

    /**
     * Read from the database in init, then changed in place by onActivityResult and
     * reLoadFocusList, each of which then calls notifyDataSetChanged on the adapter built from it.
     */
    private ArrayList<? extends ThreeNodeEntity> listData;
    private int query_type;
    private TextView title;

    private final int MENU_EDIT = Menu.FIRST;
    /**
     * The two request codes are Menu.FIRST and Menu.FIRST + 1 (1 and 2), and onActivityResult uses
     * them to tell the picker's result from the delete screen's.
     */
    private final int REQUEST_CODE_LIST_SELECT = Menu.FIRST;
    private final int REQUEST_CODE_DELETE_ITEM = Menu.FIRST + 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.detail_title_list);

        init();
    }

    private void init() {
        mContext = this;

        title = (TextView) this.findViewById(R.id.title);
        head_right = (Button) this.findViewById(R.id.head_right);
        listView = (ListView) this.findViewById(R.id.list);

        head_right.setBackgroundResource(R.drawable.head_add);
        head_right.setVisibility(View.VISIBLE);

        Intent intent = this.getIntent();
        // A missing extra falls back to TYPE_BUS; the same type chooses the database, the adapter,
        // the title and the click routing below.
        query_type = intent.getIntExtra("bundle_key_type", SoapDataHandler_FocusList.TYPE_BUS);

        // The helper is closed right after reading the list and the expiry flag, so nothing later
        // in init keeps the database open.
        DataBase_Focus_Interface dbHelper = SoapDataHandler_FocusList
                .openDataBase(this, query_type);
        listData = dbHelper.getFocusList();
        boolean shouldRefresh = dbHelper.isExpire();
        dbHelper.close();

        // When the stored list has expired an update request is started; both result callbacks are
        // empty, so this class does nothing with the update's result.
        if (shouldRefresh) {
            handler_FocusList = new SoapDataHandler_FocusList(this, query_type,
                    SoapDataHandler_FocusList.OPERATE_UPDATE) {

                @Override
                protected void handleDataWithoutGroup(
                        ArrayList<ThreeNodeEntity> result) {
                }

                @Override
                protected void handleDataWithGroup(
                        ArrayList<ThreeNodeEntity> result) {
                }
            };
            handler_FocusList.process(false);
        }

        // Each type gets its own adapter and analytics event. The raw ArrayList casts are needed
        // because listData has a wildcard element type; the weather adapter also receives the
        // ListView.
        switch (query_type) {
        case SoapDataHandler_FocusList.TYPE_LUGGAGE:
            adapter = new LuggageRule_Adapter(this,
                    (ArrayList) listData);
            Countly.sharedInstance().recordEvent("Guide-Luggage Rules", 1);
            break;
        case SoapDataHandler_FocusList.TYPE_TAXI:
            adapter = new Taxi_Adapter(this, (ArrayList) listData);
            Countly.sharedInstance().recordEvent("Guide-Traffic", 1);
            break;
        case SoapDataHandler_FocusList.TYPE_HOTLINE:

            adapter = new Hotline_Adapter(this,
                    (ArrayList) listData);
            Countly.sharedInstance().recordEvent("Guide-Contact Airport", 1);
            break;
        case SoapDataHandler_FocusList.TYPE_WEATHER:
            adapter = new Weather_Adapter(this,
                    (ArrayList) listData, listView);
            Countly.sharedInstance().recordEvent("Guide-Weather", 1);
            break;
        case SoapDataHandler_FocusList.TYPE_TRAFFIC:
            adapter = new Traffic_Adapter(this,
                    (ArrayList) listData);
            Countly.sharedInstance().recordEvent("Guide-Road Traffic", 1);
            break;
        case SoapDataHandler_FocusList.TYPE_BUS:
            adapter = new Bus_Adapter(this, listData);
            Countly.sharedInstance().recordEvent("Guide-Road Traffic Bus", 1);
            break;
        case SoapDataHandler_FocusList.TYPE_AIRLINE:
            adapter = new Airline_Adapter(this,
                    (ArrayList) listData);
            Countly.sharedInstance().recordEvent("Guide-Contact Airline", 1);
            break;
        default:
            break;
        }

        title.setText(SoapDataHandler_FocusList.getNameByType(query_type));

        listView.setAdapter(adapter);
        head_right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The picker gets the type and the short names of every entry already in the list.
                Intent intent = new Intent(FocusList.this,
                        Index_Retrieve_Activity.class);
                intent.putExtra("bundle_key_type", query_type);

                ArrayList<String> nameFocus = new ArrayList<String>(
                        listData.size());
                for (ThreeNodeEntity e : listData) {
                    nameFocus.add(e.getNameShort());
                }
                intent.putExtra("key_data_object", nameFocus);

                startActivityForResult(intent, REQUEST_CODE_LIST_SELECT);

            }
        });

        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The item is added with id Menu.NONE (0), the id that onOptionsItemSelected matches.
        menu.add(Menu.NONE, Menu.NONE, 0, "删除").setIcon(R.drawable.menu_icon_delete);

        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case Menu.NONE:
            // The delete screen is opened for every type; on RESULT_OK onActivityResult reloads
            // the list from the database.
            Intent intent = new Intent(this, LuggageDelete.class);
            intent.putExtra("bundle_key_type", query_type);
            startActivityForResult(intent, REQUEST_CODE_DELETE_ITEM);
            break;

        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Taxi, hotline and airline taps return early with their own action; weather, traffic and
     * every other type share the tail that passes the whole entity as key_data_object.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> av, View v, int position, long id) {
            ThreeNodeEntity obj = (ThreeNodeEntity) av
                    .getItemAtPosition(position);
            Intent intent = new Intent();

            switch (query_type) {
            case SoapDataHandler_FocusList.TYPE_TAXI:
                intent.setClass(mContext, Flight_Traffic_Info.class);
                intent.putExtra("key_data_object", obj.getCode());
                startActivity(intent);
                Countly.sharedInstance().recordEvent("Traffic", 1);
                return;
            case SoapDataHandler_FocusList.TYPE_HOTLINE:
                intent.setClass(mContext, Contact_Airport_Activity.class);
                intent.putExtra("key_data_object", obj.getCode());
                startActivity(intent);
                Countly.sharedInstance().recordEvent("Contact Airport", 1);
                return;
            case SoapDataHandler_FocusList.TYPE_AIRLINE:
                AirlineEntity ae = (AirlineEntity) av
                        .getItemAtPosition(position);
                // The airline's numbers are held in one string separated by semicolons, so "a;b"
                // becomes two numbers offered to dialPhone.
                String[] phoneNumbers = ae.getAirlinePhoneNo().split(";");

                FlightStatusUtil.dialPhone("联系航空公司", mContext, phoneNumbers);
                Countly.sharedInstance().recordEvent("Contact Airline", 1);
                return;
            case SoapDataHandler_FocusList.TYPE_WEATHER:
                intent.setClass(mContext, WeatherDetailInfo.class);
                Countly.sharedInstance().recordEvent("Weather", 1);
                break;
            case SoapDataHandler_FocusList.TYPE_TRAFFIC:
            	intent.setClass(mContext, POAGuide_Traffic_Detail.class);
                Countly.sharedInstance().recordEvent("Road Traffic", 1);
                break;
            default:
            	intent.setClass(mContext, POAGuide_Luggage_Detail.class);
                Countly.sharedInstance().recordEvent("Luggage Rules", 1);
                break;
            }
            intent.putExtra("key_data_object", obj);
            startActivity(intent);
        }
    };

    /**
     * Clears listData and refills the same object from the database rather than replacing it, then
     * notifies the adapter; the raw cast lets entries be added despite the wildcard type.
     */
    private void reLoadFocusList() {
        listData.clear();

        DataBase_Focus_Interface dbHelper = SoapDataHandler_FocusList
                .openDataBase(this, query_type);
        ArrayList<? extends ThreeNodeEntity> temp_list = dbHelper
                .getFocusList();
        dbHelper.close();

        for (ThreeNodeEntity e : temp_list) {
            ((ArrayList) listData).add(e);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A picked entity replaces any entry with the same name and goes to the top: with [A, B,
        // C] and B picked, B is removed and reinserted, giving [B, A, C].
        if (requestCode == REQUEST_CODE_LIST_SELECT && resultCode == RESULT_OK) {

            ThreeNodeEntity entity = (ThreeNodeEntity) data
                    .getSerializableExtra("key_data_object");

            for (ThreeNodeEntity e : listData) {
                if (e.getName().equals(entity.getName())) {
                    listData.remove(e);
                    // Stopping after the first removal is required, since continuing the for-each
                    // loop over a list just modified would throw ConcurrentModificationException.
                    break;
                }
            }

            // 天气不可重复添加
            if (query_type != SoapDataHandler_FocusList.TYPE_WEATHER) {
                ((ArrayList) listData).add(0, entity);
            }

            DataBase_Focus_Interface dbHelper = SoapDataHandler_FocusList
                    .openDataBase(this, query_type);
            // The entity is saved as the picker returned it, before the weather branch below
            // converts it.
            dbHelper.addToFocus(entity);
            dbHelper.close();

            switch (query_type) {
            case SoapDataHandler_FocusList.TYPE_WEATHER:
                WeatherEntity weatherEntity;

                // 天气-> 城市
                try {
                    // The picker may return either a city or a weather entity: a city becomes a
                    // new WeatherEntity built from its name and code, and the failed cast falls
                    // back to reading the extra as a WeatherEntity.
                    CityInfoEntity e = (CityInfoEntity) data.getSerializableExtra("key_data_object");
                    weatherEntity = new WeatherEntity();
                    weatherEntity.setCity(e.getName());
                    weatherEntity.setCity_id(e.getCode());
                } catch (ClassCastException e) {
                    weatherEntity = (WeatherEntity) data
                            .getSerializableExtra("key_data_object");
                }

                ((ArrayList) listData).add(0, weatherEntity);
                break;
            default:
                break;
            }

            adapter.notifyDataSetChanged();

        } else if (requestCode == REQUEST_CODE_DELETE_ITEM
                && resultCode == RESULT_OK) {
            // The delete screen changed the stored list, so it is read again rather than edited
            // here.
            reLoadFocusList();
        }
    }

}
