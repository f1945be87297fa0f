/*
 * Shows the guide menu as three short lists, each built from a pair of icon and label arrays that
 * line up by index, and turns a tap on a row into the screen for that topic. Every row except the
 * first row of the first list opens FocusList with a "bundle_key_type" extra taken from
 * SoapDataHandler_FocusList, so one list screen serves several topics. That first row opens
 * AirportsForAirlineTerminal instead. All setup happens in init, which onCreate runs after the
 * layout is set, and each opening of the screen records one "Guide" event with Countly.
 */
package com.calnezo.airport.guide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.SimpleList_Adapter;
import com.calnezo.poa.Head_Title_Activity;
import com.calnezo.poa.R;
import com.beldania.FocusList;
import com.comm.SoapDataHandler_FocusList;
import com.util.ListView_Help;

import ly.count.android.api.Countly;

/**
 * 导游Activity
 */
public class POA_Guide extends Head_Title_Activity {
	private ListView listView1;// 第一行ListView
	private ListView listView2;// 第二行ListView
	private ListView listView3;// 第三行ListView

	/** listView中图片资源 **/
	private int[] imageResources1 = { R.drawable.list_icon_airline_terminal,
			R.drawable.list_icon_luggage_rule };
	/**
	 * Each icon array pairs by index with the label array of the same row, so both must keep the
	 * same length and order. The click handler for that row switches on the same positions.
	 */
	private int[] imageResources2 = { R.drawable.list_icon_traffic,
			R.drawable.list_icon_taxi, R.drawable.list_icon_weather };
	private int[] imageResources3 = { R.drawable.list_icon_phone,
			R.drawable.list_icon_phone };

	/** listView中文字显示 **/
	private String[] data1 = { "值机柜台", "行李规定" };
	private String[] data2 = { "实时路况", "乘车指南", "天气查询" };
	private String[] data3 = { "联系航空公司", "联系机场" };

	/**
	 * Holds the activity itself so the anonymous click listeners can build Intents without
	 * qualifying this.
	 */
	private Context mContext;// 上下文

	private final String TAG = POA_Guide.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poa_guide);
		// init must run after setContentView, since it looks its views up in the poa_guide layout
		// and findViewById would find nothing before that.
		init();// 初始化
		super.setListener(true);
		// 记录该事件的属性
		Countly.sharedInstance().recordEvent("Guide", 1);
	}

	/** 初始化 **/
	private void init() {
		mContext = this;
		TextView title = (TextView) this.findViewById(R.id.title);
		title.setText(R.string.main_menu_guide);// 设置标题上的文字
		
		listView1 = (ListView) findViewById(R.id.list_first);
		listView2 = (ListView) findViewById(R.id.list_second);
		listView3 = (ListView) findViewById(R.id.list_third);
		
		
		SimpleList_Adapter adapter1 = new SimpleList_Adapter(this,
				imageResources1, data1);
		listView1.setAdapter(adapter1);
		// Each helper call comes after setAdapter for its list, so it works on the rows that
		// adapter supplies.
		ListView_Help.changeListViewHeight(listView1);

		SimpleList_Adapter adapter2 = new SimpleList_Adapter(this,
				imageResources2, data2);
		listView2.setAdapter(adapter2);
		ListView_Help.changeListViewHeight(listView2);

		SimpleList_Adapter adapter3 = new SimpleList_Adapter(this,
				imageResources3, data3);
		listView3.setAdapter(adapter3);
		ListView_Help.changeListViewHeight(listView3);
		
		// 第一行ListView点击事件监听器
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int location, long id) {
				// location is the tapped row's position and follows the order of data1: 0 is the
				// check-in counter row and 1 is the luggage rule row. A position with no case does
				// nothing, so adding a label also needs a new case here.
				switch (location) {
				case 0:
				    Intent airlineTerminal = new Intent(mContext,
				    								AirportsForAirlineTerminal.class);
					startActivity(airlineTerminal);
					break;
				case 1:
					Intent intent_luggage = new Intent(mContext, FocusList.class);
					intent_luggage.putExtra("bundle_key_type", SoapDataHandler_FocusList.TYPE_LUGGAGE);
					startActivity(intent_luggage);
					break;
				}
			}
		});
		// 第二行ListView点击事件监听器
		listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int location, long id) {
				// Positions 0 to 2 follow data2. All three open FocusList and differ only in the
				// type constant passed under "bundle_key_type".
				switch (location) {
				case 0:
					Intent intent_traffic = new Intent(mContext,
							FocusList.class);
					intent_traffic
							.putExtra("bundle_key_type", SoapDataHandler_FocusList.TYPE_TRAFFIC);
					startActivity(intent_traffic);
					break;
				case 1:
					Intent intent_taxi = new Intent(mContext, FocusList.class);
					intent_taxi.putExtra("bundle_key_type", SoapDataHandler_FocusList.TYPE_TAXI);
					startActivity(intent_taxi);
					break;
				case 2:
					Intent intent_weather = new Intent(mContext,
							FocusList.class);
					intent_weather.putExtra("bundle_key_type", SoapDataHandler_FocusList.TYPE_WEATHER);
					startActivity(intent_weather);
					break;
				}
			}
		});
		// 第三行ListView点击事件监听器
		listView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int location, long id) {
				// Both rows of the third list show the phone icon and differ only in whether
				// TYPE_AIRLINE or TYPE_HOTLINE is passed.
				switch (location) {
				case 0:
					Intent intent_airline = new Intent(mContext, FocusList.class);
					intent_airline.putExtra("bundle_key_type", SoapDataHandler_FocusList.TYPE_AIRLINE);
					startActivity(intent_airline);
					break;
				case 1:
					Intent intent_hotline = new Intent(mContext, FocusList.class);
					intent_hotline.putExtra("bundle_key_type", SoapDataHandler_FocusList.TYPE_HOTLINE);
					startActivity(intent_hotline);
					break;
				}
			}

		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns false without calling super.onKeyDown, so it is not handled here and the
		// key is reported as not consumed. Every other key goes to the parent.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back按键不在此处理
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}
