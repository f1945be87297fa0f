/*
 * Downloads one of several reference lists over SOAP, chosen by the query type given to the
 * constructor, then parses it, saves it to a local database and hands the rows to a subclass.
 * getSoapData picks the web call, getParser_Result picks the parser and keeps its map in
 * parse_Result, and onSoapDataSuccess later reads "record_count" and "result" from that map. Types
 * whose parser yields a flat list go through resultWithoutGroup; the rest yield a map of named
 * groups, which resultWithGroup flattens after tagging each row with its upper-cased group name.
 * Both paths write to the database on a new thread. isAsynchronous decides whether the subclass
 * gets the rows at once or only after the write finishes.
 */
package com.comm;

import android.content.Context;
import android.widget.Toast;

import com.calnetra.GetDataBySoap;
import com.util.dal.DataBase_Focus_Interface;
import com.util.dal.DataBase_Info_Airline;
import com.util.dal.DataBase_Info_All_AirPort;
import com.util.dal.DataBase_Info_Bus;
import com.util.dal.DataBase_Info_Country;
import com.util.dal.DataBase_Info_Hotline;
import com.util.dal.DataBase_Info_LuggageRule;
import com.util.dal.DataBase_Info_Taxi;
import com.util.dal.DataBase_Info_Traffic;
import com.util.dal.DataBase_Info_WeatherInfo;
import com.util.dal.DataBase_WifiCoverArea;
import com.xml.entity.ThreeNodeEntity;
import com.xml.parser.AirlineLuggageListParser;
import com.xml.parser.AirlineTaxiListParser;
import com.xml.parser.Airline_ListParser;
import com.xml.parser.CityWeatherCode_ListParser;
import com.xml.parser.WifiCoverArea_ListParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

abstract public class SoapDataHandler_FocusList extends
		SoapDataHandler_SingleRequest {

	/**
	 * No case in getSoapData, openDataBase or getNameByType matches this value, so the first two
	 * return null for it.
	 */
	final static public int TYPE_MY_LUGGAGE=-1;  //查看自己取选的行李类目 

	final static public int TYPE_FREE_WEB=0;     //免费用网
	
	final static public int TYPE_LUGGAGE=1;  //行李规定

	final static public int TYPE_TAXI=2; //乘车指南

	final static public int TYPE_HOTLINE=3; //实用电话

	final static public int TYPE_WEATHER=4; //天气查询

	final static public int TYPE_TRAFFIC=5; //交通状况
	
	final static public int TYPE_BUS=6; //轨道 ，巴士

	final static public int TYPE_AIRLINE=7; //航空公司

	final static public int TYPE_LOCATION=8; //地点

	final static public int TYPE_AIRPORT=9; //机场查询
	
	
	/**
	 * openDataBase and getNameByType handle this type, but getSoapData has no case for it and
	 * returns null.
	 */
	final static public int TYPE_WORLD_COUNTRY=10; //切换当前机场国别
	
	/**
	 * Fixed at construction; it selects the web call, the parser, the database table and whether
	 * results arrive grouped.
	 */
	private int type;

	//数据库增加操作
	final static public int OPERATE_INSERT=1;
	//更新数据库的信息。
	final static public int OPERATE_UPDATE=2;
	

	//数据库操作类型标志位
	private int operate=OPERATE_INSERT;
	//控制是在异步处理After handle data 结果，还是在数据库操作完成后handle data
	private boolean isAsynchronous=true;
	
	
	
	/**
	 * Any operate value other than OPERATE_INSERT takes the update path, not only OPERATE_UPDATE;
	 * passing false for isHandleAsynchronous delays the subclass callback until the database write
	 * has finished.
	 */
	public SoapDataHandler_FocusList(Context context,int query_type,int operate,boolean isHandleAsynchronous) {
		super(context);
		this.type=query_type;
		this.operate=operate;
		isAsynchronous=isHandleAsynchronous;
	}
	
	public SoapDataHandler_FocusList(Context context,int query_type,int operate) {
		//该构造方法默认为异步，需要修改为同步请调用上面的构造方法
		this(context,query_type,operate,true);
	}

	

	@Override
	public Map<String, Object> getSoapData() {
		Map<String, Object> soapdata=null;
		switch (type) {
		

		case TYPE_LUGGAGE:
			//查询行李规定
			soapdata=GetDataBySoap.GetLuggageInfo();
			break;

		case TYPE_FREE_WEB:
			
			//查询免费用网
			soapdata=GetDataBySoap.GetWifiCoverArea();
			break;

			
		case TYPE_TAXI:
			//乘车指南
			soapdata=GetDataBySoap.GetTaxiInfo();
			break;

		case TYPE_HOTLINE:
			//实用电话查询
			soapdata=GetDataBySoap.GetHotlineInfo();
			break;

		case TYPE_WEATHER:
			//天气查询
			soapdata=GetDataBySoap.GetCityWeatherCodeList();
			break;

		case TYPE_TRAFFIC:
			//交通状况查询
			soapdata=GetDataBySoap.GetCityPositionInfo();
			break;

		case TYPE_BUS:
			//轨道/巴士交通查询
			soapdata=GetDataBySoap.GetAllBusInfo();
			break;

		case TYPE_AIRLINE:
			//航空公司电话查询
			soapdata=GetDataBySoap.GetAirlineInfo();
			break;

		// TYPE_LOCATION sends the same city weather-code request as TYPE_WEATHER, and openDataBase
		// maps both types to the same weather table instance.
		case TYPE_LOCATION:
			//位置城市
			soapdata=GetDataBySoap.GetCityWeatherCodeList();
			break;
			
		case TYPE_AIRPORT:
			
			//机场查询
			soapdata=GetDataBySoap.GetALLAirPortInfo("true");
			break;
		
		

		// TYPE_MY_LUGGAGE, TYPE_WORLD_COUNTRY and any unlisted value reach this branch and return
		// null.
		default:
			break;
		}
		return soapdata;
	}

	/**
	 * Every branch casts parser_object to SoapObject, so any other object throws
	 * ClassCastException; each branch also stores the map in parse_Result because
	 * onSoapDataSuccess reads that field rather than this return value.
	 */
	@Override
	public Map<String, Object> getParser_Result(Object parser_object) {
		
		Map<String, Object> parser_result=null;
		if(type==TYPE_LUGGAGE){
			parser_result=new AirlineLuggageListParser().parse((SoapObject) parser_object);
			parse_Result=parser_result;
		}else if(type==TYPE_FREE_WEB){
			parser_result=new WifiCoverArea_ListParser().parse((SoapObject) parser_object);
			parse_Result=parser_result;
		}else if(type==TYPE_WEATHER
				||type==TYPE_LOCATION){
			parser_result=new CityWeatherCode_ListParser().parse((SoapObject) parser_object);
			parse_Result=parser_result;
		}else if(type==TYPE_HOTLINE){
			parser_result=new AirlineTaxiListParser().parse((SoapObject) parser_object);
			parse_Result=parser_result;
		}else if(type==TYPE_BUS){
			parser_result=new AirlineTaxiListParser().parse((SoapObject) parser_object);
			parse_Result=parser_result;
		}else if(type==TYPE_TRAFFIC){
			parser_result=new CityWeatherCode_ListParser().parse((SoapObject) parser_object);
			parse_Result=parser_result;
		}else if(type==TYPE_AIRLINE){
			parser_result=new Airline_ListParser().parse((SoapObject) parser_object);
			parse_Result=parser_result;
		}else {
			parser_result=new AirlineTaxiListParser().parse((SoapObject) parser_object);
			parse_Result=parser_result;
		}

		return parser_result;
	}

	@Override
	protected void onSoapDataSuccess() {
		
		// Unboxing throws NullPointerException if the parser's map has no "record_count" entry.
		final int record_count=(Integer)parse_Result.get("record_count");
		
		// A zero count only shows a toast; neither the database nor any subclass callback is
		// touched.
		if(record_count==0){
			Toast.makeText(mContext, "没有找到数据", Toast.LENGTH_SHORT).show();
		}else{
			
			//按类型区分结果是否带有分组信息。
			if(type==TYPE_BUS||
					type==TYPE_TRAFFIC||
					type==TYPE_AIRLINE||
					type==TYPE_FREE_WEB){
				// For these four types "result" is cast to a flat ArrayList. Every other type,
				// including TYPE_TAXI, TYPE_HOTLINE and TYPE_AIRPORT, goes to resultWithGroup,
				// which casts it to a LinkedHashMap of group lists, so a parser returning the
				// other shape fails that cast.
				resultWithoutGroup(parse_Result);
			}else{
				resultWithGroup( parse_Result);
			}
			
		}

	}

	/**
	 * Receives flat results. In asynchronous mode it runs on the thread that delivered the success
	 * message; otherwise it runs on this Handler's thread after the write, through post.
	 */
	protected abstract void handleDataWithoutGroup(ArrayList<ThreeNodeEntity> data);
	private void resultWithoutGroup(Map<String, Object> parse_Result) {
		final ArrayList<ThreeNodeEntity> realData= (ArrayList<ThreeNodeEntity>)parse_Result
				.get("result");
		
		System.out.println("*******SoapDatahandle data size :" +realData.size() );
		
		// The database thread and the subclass see the same entity objects. The copy below keeps
		// the list itself separate, so the subclass can add or remove items while the thread
		// iterates realData, but changes to an entity are still shared.
		if(isAsynchronous){
			
			/*!!!这里增加了逻辑。将对数据库的操作，变成了异步。提高效率*/
			new Thread(new Runnable(){

				@Override
				public void run() 
				{
					// openDataBase returns null for types it does not map, so type must name a
					// stored table for this write to run.
					DataBase_Focus_Interface db=openDataBase(mContext, type);
					if(operate==OPERATE_INSERT){
						
						System.out.println("*******before insert size:" +realData.size() );
						db.insertDatas(realData);
					}else{
						
						db.updateDatas(realData);
					}
					db.close();
				}
				
			}).start();
			
			
			
			//不等数据库操作完成，直接处理结果的副本
			ArrayList<ThreeNodeEntity>all_data_aynchronous_result=new ArrayList<ThreeNodeEntity>(realData);
			handleDataWithoutGroup(all_data_aynchronous_result);
		}else{
			
			/**
			 * 同步代码是在这里处理的
			 */
					
			//存储至数据库中
			new Thread(new Runnable(){

				@Override
				public void run() {
					// The subclass receives the original list, not a copy, because no other code
					// touches it once the write is done.
					DataBase_Focus_Interface db=openDataBase(mContext, type);
					if(operate==OPERATE_INSERT){
						db.insertDatas(realData);
					}else{
						db.updateDatas(realData);
					}
					db.close();
					//数据库操作完成后，回到Handler所在线程处理结果
					post(new Runnable(){

						@Override
						public void run() {
							handleDataWithoutGroup(realData);
						}
						
					});
					
					
				}
				
			}).start();
			
		}
		

	}
	
	/**
	 * Weather, location and airport tables come from getInstance, so those types reuse one object
	 * per class; every other mapped type gets a new helper on each call. The caller closes what it
	 * receives.
	 */
	public static DataBase_Focus_Interface openDataBase(
			Context context,int type){
		DataBase_Focus_Interface db=null;
		switch (type) {
		//行李规定
		case TYPE_LUGGAGE:
			db=new DataBase_Info_LuggageRule(context);
			break;
			
		case TYPE_FREE_WEB:
			db=new DataBase_WifiCoverArea(context);
			break;

		case TYPE_TAXI:
			//乘车指南
			db=new DataBase_Info_Taxi(context);
			break;

		case TYPE_HOTLINE:
			//实用电话
			db=new DataBase_Info_Hotline(context);
			break;

		case TYPE_WEATHER:
			db=DataBase_Info_WeatherInfo.getInstance(context);
			break;

		case TYPE_TRAFFIC:
			db=new DataBase_Info_Traffic(context);
			break;

		case TYPE_BUS:
			//轨道交通
			db=new DataBase_Info_Bus(context);
			break;

		case TYPE_AIRLINE:
			//航空公司
			db=new DataBase_Info_Airline(context);
			break;

		case TYPE_LOCATION:
			db=DataBase_Info_WeatherInfo.getInstance(context);
			break;

		case TYPE_AIRPORT:
			
			db=DataBase_Info_All_AirPort.getInstance(context);
			break;
			
		case TYPE_WORLD_COUNTRY:
			
			db=new DataBase_Info_Country(context);
			
			break;
		default:
			break;
		}
		return db;
	}
	
	//按类型返回对应的标题
	public static String getNameByType(int type){
		// Several types share the same title text: TYPE_FREE_WEB with TYPE_LOCATION, and
		// TYPE_HOTLINE with TYPE_AIRPORT.
		String name="";
		switch (type) {
		

		case TYPE_LUGGAGE:
			//查询行李规定
			name="行李规定";
			break;

		case TYPE_FREE_WEB:
			
			//查询免费用网
			name="选择城市";
			break;

			
		case TYPE_TAXI:
			//乘车指南
			name="乘车指南";
			break;

		case TYPE_HOTLINE:
			//实用电话查询
			name="选择机场";
			break;

		case TYPE_WEATHER:
			//天气查询
			name="天气查询";
			break;

		case TYPE_TRAFFIC:
			//交通状况查询
			name="交通状况";
			break;

		case TYPE_BUS:
			//轨道/巴士交通查询
			name="轨道/巴士";
			break;

		case TYPE_AIRLINE:
			//航空公司电话查询
			name="航空公司";
			break;

		case TYPE_LOCATION:
			//位置城市
			name="选择城市";
			break;
			
		case TYPE_AIRPORT:
			
			//机场查询
			name="选择机场";
			break;
			
		case TYPE_WORLD_COUNTRY:
			
			name="选择国籍";
			
			break;
		default:
			break;
		}
		return name;
	}


	/**
	 * Receives the flattened rows of every group in the parser's group order; each row's group
	 * name is set, so a subclass can rebuild the grouping from it.
	 */
	protected abstract void handleDataWithGroup(ArrayList<ThreeNodeEntity> data);
	
	private void resultWithGroup(Map<String, Object> parse_Result) {
		
		// Because this is a LinkedHashMap, iterating its keys follows insertion order, so the
		// flattened list keeps the parser's group order; a group whose list is null throws
		// NullPointerException in the loop below.
		final LinkedHashMap<String, ArrayList<ThreeNodeEntity>> 
			group_real_data=(LinkedHashMap<String, ArrayList<ThreeNodeEntity>>)
				parse_Result.get("result");
		final ArrayList<ThreeNodeEntity> realData=new ArrayList<ThreeNodeEntity>();
		final Iterator<String> iterator=group_real_data.keySet().iterator();
		while(iterator.hasNext()){
			final String group_name=iterator.next();
			final ArrayList<ThreeNodeEntity> data=group_real_data.get(group_name);
			for(ThreeNodeEntity threenodeentity:data){
				// The entities are changed in place, so rows of group "pek" carry "PEK" both in
				// realData and inside parse_Result.
				threenodeentity.setGroupName(group_name.toUpperCase());
			}
			realData.addAll(data);
		}
		
		// Same split as in resultWithoutGroup: the write runs on its own thread, and the subclass
		// gets a copy of the list at once.
		if(isAsynchronous){

			
			/*!!!这里增加了逻辑。将对数据库的操作，变成了异步。提高效率*/
			new Thread(new Runnable(){

				@Override
				public void run() 
				{
					DataBase_Focus_Interface db=openDataBase(mContext, type);
					if(operate==OPERATE_INSERT){
						db.insertDatas(realData);
					}else{
						db.updateDatas(realData);
					}
					db.close();
				}
				
			}).start();
			
			//不等数据库操作完成，直接处理结果的副本
			ArrayList<ThreeNodeEntity>all_data_aynchronous_result=new ArrayList<ThreeNodeEntity>(realData);
			handleDataWithGroup(all_data_aynchronous_result);
		}else{
			
			/**
			 * 同步代码是在这里处理的
			 */
			//存储至数据库中
			new Thread(new Runnable(){

				@Override
				public void run() {
					// In this mode the subclass is called only after insert or update and close
					// have returned, through post back onto this Handler's thread.
					DataBase_Focus_Interface db=openDataBase(mContext, type);
					if(operate==OPERATE_INSERT){
						db.insertDatas(realData);
					}else{
						db.updateDatas(realData);
					}
					db.close();
					
					//数据库操作完成后，回到Handler所在线程处理结果
					post(new Runnable(){

						@Override
						public void run() {
							handleDataWithGroup(realData);
						}

						
						
					});
					
				}
				
			}).start();
			
		}
	}

}
