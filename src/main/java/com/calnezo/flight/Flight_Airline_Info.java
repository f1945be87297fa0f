/*
 * Shows an airline's name, phone numbers and luggage allowances on a titled screen. The launching
 * intent carries the airline name, a semicolon-separated phone string and an airline code under
 * the three BUNDLE_KEY_* keys. init reads them, links the phone view to
 * FlightStatusUtil.dialPhone, queries the local luggage table, then starts a SOAP request whose
 * parsed result fills the two luggage text views.
 */
package com.calnezo.flight;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calnezo.poa.Head_Title_Activity;
import com.calnezo.poa.R;
import com.comm.SoapDataHandler_SingleRequest;
import com.calnetra.GetDataBySoap;
import com.util.dal.DataBase_Info_LuggageRule;
import com.xml.entity.LuggageRuleEntity;
import com.xml.parser.AirlineLuggageListParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 航空资料（电话、行李规则）
 */
public class Flight_Airline_Info extends Head_Title_Activity {
	
	public static final String BUNDLE_KEY_AIRLINE = "bundle_key_airline";
	public static final String BUNDLE_KEY_PHONE_NUM = "bundle_key_phone_numb";
	public static final String BUNDLE_KEY_AIRLINE_CODE = "bundle_key_airline_code";
	private TextView tv_luggagePortable, tv_luggageCheck;
	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flight_airline_info);
		
		init();
		setListener();
	}
	
	private void init(){
		mContext = this;
		((TextView)findViewById(R.id.title)).setText("航空资料");
		
		// getExtras returns null when the intent has no extras, so callers must always supply this
		// bundle.
		Bundle bundle = getIntent().getExtras();
		String airline = bundle.getString(BUNDLE_KEY_AIRLINE);
		final String phoneNum = bundle.getString(BUNDLE_KEY_PHONE_NUM);
		final String airlineCode = bundle.getString(BUNDLE_KEY_AIRLINE_CODE);
		
		TextView tv_airline = (TextView)findViewById(R.id.tv_airline);
		TextView tv_phone_num = (TextView)findViewById(R.id.tv_phone_num);
		tv_luggagePortable = (TextView)findViewById(R.id.tv_luggage_portable);
		tv_luggageCheck = (TextView)findViewById(R.id.tv_luggage_check);
		
		tv_airline.setText(airline);
		// Without a phone string, the view keeps its layout text and gets no click listener.
		if(phoneNum != null){
			tv_phone_num.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					// Splitting on ";" lets dialPhone dial a single number directly or offer a
					// chooser for several; the displayed text puts each number on its own line.
					String[] phoneNumbs = phoneNum.split(";");
					FlightStatusUtil.dialPhone("联系航空公司", mContext, phoneNumbs);
				}
			});
			tv_phone_num.setText(phoneNum.replace(";", "\n"));
		}
		
		DataBase_Info_LuggageRule dbl = new DataBase_Info_LuggageRule(this);
		dbl.getLuggageRuleByCode(airlineCode);
		dbl.close();
		
		getDataBySoap(airlineCode);	//	获取行李等数据
		
	}
	/**
	 * 请求行李政策数据
	 * @param airlineCode	航空公司代码
	 */
	private void getDataBySoap(final String airlineCode){
		new SoapDataHandler_SingleRequest(this){

			@Override
			public Map<String, Object> getSoapData() {
				return GetDataBySoap.GetLuggageInfoByAirlineCode(airlineCode);
			}

			@SuppressWarnings("rawtypes")
			@Override
			public Map<String, Object> getParser_Result(Object parseContent) {
				return parse_Result = new AirlineLuggageListParser().parse((SoapObject)parseContent);
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void onSoapDataSuccess() {
				// The parser's "result" entry maps group names to rule lists; a LinkedHashMap
				// keeps insertion order, so flattening preserves the group order.
				LinkedHashMap<String, ArrayList<LuggageRuleEntity>> groupList = (LinkedHashMap<String, ArrayList<LuggageRuleEntity>>) parse_Result.get("result");
				ArrayList<LuggageRuleEntity> realData = new ArrayList<LuggageRuleEntity>();
				
				Iterator<String> iterator = groupList.keySet().iterator();
				while(iterator.hasNext()){
					String groupName = iterator.next();
					ArrayList<LuggageRuleEntity> arrayList = groupList.get(groupName);
					realData.addAll(arrayList);
				}
				
				// Only the first rule after flattening is shown; with no rules, the luggage views
				// keep whatever text they already had.
				if(realData.size()>0){
					LuggageRuleEntity entity = realData.get(0);
					
					tv_luggageCheck.setText(entity.getLuggageCheck());
					tv_luggagePortable.setText(entity.getLuggagePortable());
				}
			}
			
		}.process(false);
	}
}
