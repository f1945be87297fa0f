/*
 * Shows the flights from the last flight query, lets the user filter them by airline through a
 * single-choice dialog and sort them by departure time, and opens a flight's detail screen on tap.
 * sourceData is a copy of the query result and is not changed afterwards; listData is the subset
 * on screen, rebuilt by filterListData, which also creates a new adapter. Setup runs in a set
 * order: sourceData and the airline array first, then setListener, which shows all flights, then a
 * simulated click on the time button for the first ascending sort. Tapping a flight also stores it
 * through DataBaseHelper before FlightDynamic opens.
 */
package com.calnezo.flight;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.FlightList_Adapter;
import com.calnezo.poa.Head_Title_Activity;
import com.calnezo.poa.R;
import com.util.DataBaseHelper;
import com.xml.entity.FlightEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

/**航班列表
 * 
 * */

public class FlightList extends Head_Title_Activity {
	private Context mContext;
	private TextView tv_title;
	private TextView tv_flightDate;
	private TextView tv_list_title;
	// 当前显示的航班列表
	private ArrayList<FlightEntity> listData;

	private Button btn_order_time;
	private View btn_order_name;
	private View btn_current;
	/**
	 * Direction the next time-button click applies; false means the next click sorts ascending,
	 * after which the flag flips.
	 */
	private boolean isAscend = false;
	private FlightList_Adapter adapter;
	private ListView list_time;

	/**
	 * Index 0 is the no-filter entry and the rest are distinct airlines in first-seen order,
	 * matching the dialog's item indexes.
	 */
	private String[] airlineCompanyArray;
	private AlertDialog airline_selected_dialog;

	// 注入接口的数据
	private ArrayList<FlightEntity> sourceData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_flight_list);
		init();
	}

	private void init() {
		mContext = this;

		tv_title = (TextView) findViewById(R.id.title);
		tv_list_title = (TextView) findViewById(R.id.tv_list_name);
		tv_flightDate = (TextView) findViewById(R.id.flight_date);

		btn_order_time = (Button) findViewById(R.id.order_by_time);
		btn_order_name = findViewById(R.id.order_by_name);

		btn_current = btn_order_time;
		btn_current.setSelected(true);

		list_time = (ListView) findViewById(R.id.list_time);

		tv_title.setText("航班列表");

		// 接口数据
		if (FlightQuery.flightEntityList != null) {
			// Only the first flight's departure time is used, for the date shown in the header.
			FlightEntity flight1 = FlightQuery.flightEntityList.get(0);
		
			String list_title = getIntent().getExtras().getString(
					"key_data_object");
			tv_list_title.setText(list_title);
			tv_flightDate.setText(FlightStatusUtil.getDateString(flight1
					.getDeptime()));

			sourceData = new ArrayList<FlightEntity>(
					FlightQuery.flightEntityList);
		}

		// 先判定源数据的Null值
		if (sourceData == null) {
			sourceData = new ArrayList<FlightEntity>();
		}

		//遍历数据得出所有的不同的航空公司
		HashSet<String> airlineSet = new HashSet<String>();
		ArrayList<String> airlineCompanyList = new ArrayList<String>();
		for (FlightEntity entity : sourceData) {
			if (!airlineSet.contains(entity.getAirline())) {
				airlineSet.add(entity.getAirline());
				airlineCompanyList.add(entity.getAirline());
			}
		}
		airlineCompanyList.add(0, "不限航空公司");
		airlineCompanyArray = new String[airlineCompanyList.size()];
		for (int i = 0; i < airlineCompanyList.size(); i++) {
			airlineCompanyArray[i] = airlineCompanyList.get(i);
		}
		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Choice 0 maps to null, which shows every flight; any other choice filters by
				// that airline's name.
				String s = which == 0 ? null : airlineCompanyArray[which];
				filterListData(s);
				airline_selected_dialog.dismiss();
			}
		};
		airline_selected_dialog = new AlertDialog.Builder(this).setTitle(
				"航空公司").setSingleChoiceItems(airlineCompanyArray, 0,
				clickListener).create();

		setListener();

		// 模拟点击按时间排序的按钮，对列表做初始排序
		btn_order_time.performClick();
	}

	/**
	 * 根据传进去的字符串来过滤sourceData中的数据，把airline没有的数据都过滤出去
	 * */
	private void filterListData(String airline) {
		// Clearing matters for the airline branch, which refills the existing list in place; the
		// null branch replaces it with a full copy of sourceData.
		if (listData != null) {
			listData.clear();
		}

		if (airline == null) {
			listData = new ArrayList<FlightEntity>(sourceData);
		} else {
			for (FlightEntity entity : sourceData) {
				if (entity.getAirline().equals(airline)) {
					listData.add(entity);
				}
			}
		}

		// A new adapter is built each time because listData may now be a different list object;
		// the rows come out in sourceData order, not re-sorted.
		adapter = new FlightList_Adapter(mContext, listData);
		list_time.setAdapter(adapter);
		list_time.setOnItemClickListener(itemClickListener);
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			// Taken from the adapter so the entity matches the current filtered and sorted order.
			FlightEntity selectedEntity = (FlightEntity) parent.getItemAtPosition(position);
			
			DataBaseHelper dbh = new DataBaseHelper(mContext);
			dbh.insertFlight(selectedEntity);
			dbh.close();
			
			Intent detail = new Intent(mContext, FlightDynamic.class);
			detail.putExtra("key_data_object", selectedEntity);
			startActivity(detail);
		}
	};

	@Override
	protected void setListener() {
		super.setListener();

		// 首次显示全部航班
		filterListData(null);

		// listData already exists here from filterListData(null), which the sort below needs.
		btn_order_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
//				包含一个被选中的界面刷新，如果是时间顺序，设置按钮图片，并实现降序和升序切换功能
				btn_current.setSelected(false);
				btn_current = btn_order_time;
				btn_current.setSelected(true);

				// With isAscend true the list is sorted latest first under a down icon, otherwise
				// earliest first under an up icon; each click then flips the flag, so the first,
				// simulated click sorts ascending.
				if (isAscend) {
					btn_order_time.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.icon_down, 0);
					FlightComparatorReverse comparator = new FlightComparatorReverse();
					Collections.sort(listData, comparator);
				} else {
					btn_order_time.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.icon_up, 0);
					FlightComparator comparator = new FlightComparator();
					Collections.sort(listData, comparator);
				}

				isAscend = isAscend ? false : true;

				adapter.notifyDataSetChanged();
			}
		});

		btn_order_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btn_current.setSelected(false);
				btn_current = btn_order_name;
				btn_current.setSelected(true);

				// The dialog keeps the last chosen item checked, and picking one rebuilds listData
				// through filterListData.
				airline_selected_dialog.show();
			}
		});
	}

	// 排序用表达器
	private class FlightComparatorReverse implements
			Comparator<FlightEntity> {
		@Override
		public int compare(FlightEntity lhs, FlightEntity rhs) {
			// Negates the ascending comparison so that later departure times come first.
			return -(lhs.getDeptimeR().compareTo(rhs.getDeptimeR()));
		}
	}

	// 排序用表达器
	private class FlightComparator implements
			Comparator<FlightEntity> {
		@Override
		public int compare(FlightEntity lhs, FlightEntity rhs) {
			return lhs.getDeptimeR().compareTo(rhs.getDeptimeR());
		}
	}
}
