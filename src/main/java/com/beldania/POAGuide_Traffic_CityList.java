/*
 * Fetches a city list over SOAP, shows the city names and opens the traffic map for the tapped
 * city. An empty adapter is set first and process(true) starts the request; onSoapDataSuccess
 * reads the parsed "result" list into cityPositions and replaces the adapter with the names.
 * Because names are added in list order, a tapped row's position indexes the same city. The back
 * key is not passed on to super.onKeyDown, and the list is cleared on destroy.
 */
package com.beldania;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.NameList_Adapter;
import com.calnezo.poa.R;
import com.comm.SoapDataHandler_SingleRequest;
import com.calnetra.GetDataBySoap;
import com.xml.entity.CityInfoEntity;
import com.xml.parser.CityWeatherCode_ListParser;

import java.util.ArrayList;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 城市点列表
 *
 */
public class POAGuide_Traffic_CityList extends Activity{
	private Context mContext;
	private TextView title;
	private ListView listView;
	private ArrayList<CityInfoEntity> cityPositions;
	private SoapDataHandler_SingleRequest soapData_CityPositionList;
	private NameList_Adapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_title_list);
		init();
	}
	
	private void init(){
		mContext=this;
		title=(TextView)findViewById(R.id.title);
		listView=(ListView)findViewById(R.id.list);
		
		title.setText("交通状况");
		
		soapData_CityPositionList=new SoapDataHandler_SingleRequest(POAGuide_Traffic_CityList.this){

			@Override
			public Map<String, Object> getSoapData() {
				return GetDataBySoap.GetCityPositionInfo();
			}

			@Override
			public Map<String, Object> getParser_Result(Object parserContent) {
				CityWeatherCode_ListParser coder_ListParser=new CityWeatherCode_ListParser();
				// The parser's map is kept in parse_Result, which onSoapDataSuccess reads
				// afterwards.
				parse_Result=coder_ListParser.parse((SoapObject)parserContent);
				return parse_Result;
			}
			@Override
			protected void onSoapDataSuccess() { //成功获取数据
				// cityPositions is set only here; clicks index into it, and the empty adapter
				// shown before this has no rows to tap.
				cityPositions=(ArrayList<CityInfoEntity>)parse_Result.get("result");
				ArrayList<String> cityNameList=new ArrayList<String>(cityPositions.size());
				for(int i =0;i<cityPositions.size();i++){
					cityNameList.add(cityPositions.get(i).getName());
				}
				adapter=new NameList_Adapter(getApplicationContext(),cityNameList);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged(); //增加Adapter （实时更新）
			}
			
		};
		// Placeholder so the list shows no rows until the response arrives.
		adapter=new NameList_Adapter(getApplicationContext(),new ArrayList<String>());
		listView.setAdapter(adapter); 
		adapter.notifyDataSetChanged();
		
		listView.setOnItemClickListener(itemClickListener);
		
		soapData_CityPositionList.process(true);
		
	}

	AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> adpter, View view,
				int position, long id) {
			// Row position equals the index into cityPositions, since names were added in the same
			// order.
			CityInfoEntity entity=cityPositions.get(position);
			Intent intent=new Intent(mContext,POAGuide_Traffic_Detail.class);
			intent.putExtra("key_data_object", entity);
			startActivity(intent);
		}
	};
	/**
	 * 按键事件监听
	 * BACK_KEY屏蔽
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only BACK skips super.onKeyDown; every other key goes through as usual.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			return false;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		// Empties the list and drops the reference before the activity is torn down.
		if(cityPositions!=null) cityPositions.clear();
		cityPositions=null;
		super.onDestroy();
	}
	
	
}
