/*
 * Fetches help questions over SOAP and lists them below one fixed local entry. Tapping that entry
 * opens Help_Local_Detail, and tapping any other row opens Help_Detail with the matching
 * HelpEntity. Opening the screen and tapping a server row are also recorded as Countly events.
 * When the activity was started with any extras, the back key is not passed to the superclass.
 */
package com.calnezo.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.NameList_Adapter;
import com.calnezo.poa.Head_Title_Activity;
import com.calnezo.poa.R;
import com.comm.SoapDataHandler_SingleRequest;
import com.calnetra.GetDataBySoap;
import com.xml.entity.HelpEntity;
import com.xml.parser.AppHelp_ListParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ly.count.android.api.Countly;

import org.ksoap2.serialization.SoapObject;

public class More_Help extends Head_Title_Activity {
	private ListView listView;
	private SoapDataHandler_SingleRequest helpHandler;
	/**
	 * Set when the intent carries any extras bundle; the bundle's contents are not read.
	 */
	private boolean isEnterFromMain = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_title_list);
		init();
		setListener(true);
	}

	private void init() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			isEnterFromMain = true;
		}

		((TextView) findViewById(R.id.title)).setText(R.string.help);
		listView = (ListView) findViewById(R.id.list);

		initHandler();
		//Countly
		Countly.sharedInstance().recordEvent("Help", 1);
		//Countly ends
	}

	private void initHandler() {
		helpHandler = new SoapDataHandler_SingleRequest(this) {
			@Override
			public Map<String, Object> getSoapData() {
				return GetDataBySoap.GetHelps();
			}

			@Override
			public Map<String, Object> getParser_Result(Object parserContent) {
				parse_Result = new AppHelp_ListParser().parse((SoapObject) parserContent);
				return parse_Result;
			}

			@Override
			protected void onSoapDataSuccess() {
				// Row 0 is the fixed local entry, so server entries start at row 1 and row n maps
				// to listHelp index n - 1.
				final ArrayList<HelpEntity> listHelp = (ArrayList<HelpEntity>) parse_Result.get(
						"result");
				
				ArrayList<String> listData = new ArrayList<String>();
				listData.add("无法一键上网或网络链接失败");
				for (HelpEntity entity : listHelp) {
					listData.add(entity.getQuestion());
				}

				NameList_Adapter adapter = new NameList_Adapter(mContext, listData);
				listView.setAdapter(adapter);

				AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
						if(position == 0){
							Intent local_detail = new Intent(mContext, Help_Local_Detail.class);
							startActivity(local_detail);
						}else{
							Intent detail = new Intent(mContext, Help_Detail.class);
							// For example, row 3 passes listHelp.get(2); Help_Detail reads it back
							// under the same key.
							detail.putExtra("key_data_object", listHelp.get(position-1));
							startActivity(detail);
							// Countly
							Map<String,String> map = new HashMap<String, String>();
							// The label uses the row number, so the first server entry is logged
							// as "Help-Row-1".
							map.put("Row", "Help-Row-"+(position));
							Countly.sharedInstance().recordEvent("HelpList",map, 1);
							//Countly ends
						}
						
					}
				};

				listView.setOnItemClickListener(itemClickListener);
			}
		};
		helpHandler.process(true);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Consumes the help menu item without acting on it; other items go to the superclass.
		if(item.getItemId() == MENU_ITEM_HELP){
			return true;
		}else{
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super leaves the back key unhandled by this activity
		// whenever isEnterFromMain is set.
		if(keyCode == KeyEvent.KEYCODE_BACK && isEnterFromMain){
			return false;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
}
