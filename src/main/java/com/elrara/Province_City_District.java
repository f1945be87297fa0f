/*
 * Walks the user through three lists drawn from a local SQLite table of administrative codes:
 * provinces, then the cities of the chosen province, then that city's districts. Each step reopens
 * the database, loads the matching rows into a new CityAdapter on the same ListView and swaps in
 * the click listener for the next step. Level is inferred from the code's trailing zeros, and each
 * chosen name, minus its last character, is shown in a header label. The last pick returns
 * Province, City and District strings as the activity result.
 */
package com.elrara;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calnezo.poa.Head_Title_Activity;
import com.calnezo.poa.R;

import java.util.ArrayList;
import java.util.List;

/*
 * 省份、城市、区县
 */
public class Province_City_District extends Head_Title_Activity {
	private ListView listView;	
	private TextView provinceView,cityView,districtView;
	/**
	 * These three fields carry the choices across steps; city may end up as an empty string.
	 */
	private String province=null;
	private String city=null;
	private String district=null;
	
	/**
	 * Opened anew by each loading method and closed before the list is shown.
	 */
	private DBmanger dbm;
	private SQLiteDatabase db;
	
	private LinearLayout pro_city_dis_layout;	
	private CityAdapter myAdapter;

	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.province_city_district);

		((TextView) findViewById(R.id.title)).setText("地址选择");//设置头部
		provinceView=(TextView) findViewById(R.id.provinceText);
		cityView=(TextView) findViewById(R.id.cityText);
		districtView=(TextView) findViewById(R.id.districtText);
		
		
		listView = (ListView) this.findViewById(R.id.province_city_district);
		pro_city_dis_layout=(LinearLayout) findViewById(R.id.pro_city_dis);
		
		// All header labels start hidden and appear one by one as each level is picked.
		provinceView.setVisibility(View.GONE);
		cityView.setVisibility(View.GONE);
		districtView.setVisibility(View.GONE);
		pro_city_dis_layout.setVisibility(View.GONE);
		init();

	}

	public void init() {
		// 加载省份列表

		
		dbm = new DBmanger(this);
		dbm.openDatabase();
		db = dbm.getDatabase();

		List<Address_List_item> list = new ArrayList<Address_List_item>();
		try {
			// Codes ending in four zeros are taken as the province level.
			String sql = "select * from  tb_administrative_organization where code like '%0000'";

			Cursor cursor = db.rawQuery(sql, null);
		
			cursor.moveToFirst();
		
			// The loop stops on the last row without reading it, so that row is read again after
			// the loop. With no rows the read throws, the catch swallows the exception, and an
			// empty list is shown.
			while (!cursor.isLast()) {
				String code = cursor.getString(cursor.getColumnIndex("code"));
				// The name is stored as UTF-8 bytes in the third column and is decoded here.
				byte[] bytes = cursor.getBlob(2);
				String name = new String(bytes, "utf-8");
				Address_List_item myListItem = new Address_List_item();
				myListItem.setName(name);
				myListItem.setPcode(code);
				list.add(myListItem);
				cursor.moveToNext();
			}

			String code = cursor.getString(cursor.getColumnIndex("code"));
			byte[] bytes = cursor.getBlob(2);
			String name = new String(bytes, "utf-8");
			Address_List_item myListItem = new Address_List_item();
			myListItem.setName(name);
			myListItem.setPcode(code);
			list.add(myListItem);
		} catch (Exception e) {

		}
		dbm.closeDatabase();
		db.close();
		myAdapter = new CityAdapter(this, list);
		listView.setAdapter(myAdapter);
		// The current listener decides which level a click advances to.
		listView.setOnItemClickListener(pro_itemClickListener);
	}

	AdapterView.OnItemClickListener pro_itemClickListener =new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			String proString=((Address_List_item) parent.getItemAtPosition(position)).getName();
		     // Drops the last character of the stored name; a four-character name keeps its first
		     // three.
		     province=proString.substring(0, proString.length()-1);
			String pcode = ((Address_List_item) parent.getItemAtPosition(position)).getPcode();
			
			pro_city_dis_layout.setVisibility(View.VISIBLE);
			provinceView.setVisibility(View.VISIBLE);
			provinceView.setText(province);
			// The first two code characters serve as the province prefix; code 120000 gives prefix
			// 12.
			String subString = pcode.substring(0, 2);
			getcityList(subString);
		}
	};

	public void getcityList(String pcode) {
		dbm = new DBmanger(this);
		dbm.openDatabase();
		db = dbm.getDatabase();

		List<Address_List_item> list = new ArrayList<Address_List_item>();
		try {
			// Matches codes with the province prefix that end in 00 but not in 0000, which is the
			// city level under it.
			String sql = "select * from  tb_administrative_organization where code like ?"
					+ " and code like '%00' and code not like '%0000'";
			Cursor cursor = db.rawQuery(sql, new String[] { pcode + "%" });
			cursor.moveToFirst();
			while (!cursor.isLast()) {
				String code = cursor.getString(cursor.getColumnIndex("code"));
				byte[] bytes = cursor.getBlob(2);
				String name = new String(bytes, "utf-8");
				Address_List_item myListItem = new Address_List_item();
				myListItem.setName(name);
				myListItem.setPcode(code);
				list.add(myListItem);
				cursor.moveToNext();
			}
			String code = cursor.getString(cursor.getColumnIndex("code"));
			byte[] bytes = cursor.getBlob(2);
			String name = new String(bytes, "utf-8");
			Address_List_item myListItem = new Address_List_item();
			myListItem.setName(name);
			myListItem.setPcode(code);
			list.add(myListItem);
		} catch (Exception e) {

		}
		dbm.closeDatabase();
		db.close();
		myAdapter = new CityAdapter(this, list);
		listView.setAdapter(myAdapter);
		listView.setOnItemClickListener(city_itemClickListener);
	}

	AdapterView.OnItemClickListener city_itemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			String cString=((Address_List_item) parent.getItemAtPosition(position)).getName();
		     city=cString.substring(0, cString.length()-1);
			String pcode = ((Address_List_item) parent.getItemAtPosition(position)).getPcode();
			
			String cityString=city.substring(0, 1);			
			// If the name starts with this character, or its first three characters match the
			// string below, city becomes empty and the city label stays hidden; the district list
			// still loads.
			if ("县".equals(cityString)) {
				 city="";
			}else {
				// Math.min keeps substring in range for names shorter than three characters.
				String sub=city.substring(0, Math.min(3, city.length()));
				if ("市辖区".equals(sub)) {
					city="";
				}else {
					cityView.setVisibility(View.VISIBLE);
					cityView.setText(city);
				}
			}
			
			// The first four code characters select the districts of this city.
			String disString = pcode.substring(0, 4);
			getdistrict(disString);
			
			
		}
	};

	public void getdistrict(String pcode) {
		dbm = new DBmanger(this);
		dbm.openDatabase();
		db = dbm.getDatabase();

		List<Address_List_item> list = new ArrayList<Address_List_item>();
		try {
			// Codes with the city prefix that do not end in 00 are the district level.
			String sql = "select * from  tb_administrative_organization where code like ?"
					+ " and code not like '%00'";
			Cursor cursor = db.rawQuery(sql, new String[] { pcode + "%" });
			cursor.moveToFirst();
			while (!cursor.isLast()) {
				String code = cursor.getString(cursor.getColumnIndex("code"));
				byte[] bytes = cursor.getBlob(2);
				String name = new String(bytes, "utf-8");
				Address_List_item myListItem = new Address_List_item();
				myListItem.setName(name);
				myListItem.setPcode(code);
				list.add(myListItem);
				cursor.moveToNext();
			}
			String code = cursor.getString(cursor.getColumnIndex("code"));
			byte[] bytes = cursor.getBlob(2);
			String name = new String(bytes, "utf-8");
			Address_List_item myListItem = new Address_List_item();
			myListItem.setName(name);
			myListItem.setPcode(code);
			list.add(myListItem);
		} catch (Exception e) {

		}
		dbm.closeDatabase();
		db.close();

		// This local adapter shadows the field, which still holds the city list's adapter.
		CityAdapter myAdapter = new CityAdapter(this, list);
		listView.setAdapter(myAdapter);
		listView.setOnItemClickListener(dis_itemClickListener);
	}

	AdapterView.OnItemClickListener dis_itemClickListener = new AdapterView.OnItemClickListener() {
		

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String districtString=((Address_List_item) parent.getItemAtPosition(position)).getName();
			district=districtString.substring(0, districtString.length()-1);
			
			districtView.setVisibility(View.VISIBLE);
			districtView.setText(district);
			
			Intent intent = new Intent();
			intent.setClass(Province_City_District.this, AddressEditorActivity.class);
			Bundle bundle = new Bundle();
			// The caller reads the three picks from these extras; the intent's target class plays
			// no part in setResult.
			bundle.putString("Province", province);
			bundle.putString("City", city);
			bundle.putString("District",district);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
	finish();
		}
	};

}
