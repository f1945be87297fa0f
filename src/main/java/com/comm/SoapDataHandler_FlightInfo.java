/*
 * Queries flight status either by flight number or by departure and arrival airport, and delivers
 * the parsed FlightEntity list to one of two abstract callbacks. Flight numbers are validated
 * first. The query methods store their arguments and the query type in fields, then call
 * process(true). getSoapData reads those fields to choose among three GetDataBySoap calls,
 * getParser_Result parses the response with FlightListParser, and onSoapDataSuccess reads the
 * parsed map. A number query also saves the first returned flight to the local database before its
 * callback runs.
 */
package com.comm;

import android.content.Context;
import android.widget.Toast;

import com.calnetra.GetDataBySoap;
import com.util.DataBaseHelper;
import com.xml.entity.FlightEntity;
import com.xml.parser.FlightListParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ksoap2.serialization.SoapObject;

public abstract class SoapDataHandler_FlightInfo extends
	SoapDataHandler_SingleRequest {
	
	private Context mContext;
	
	//查询的航班号
	private String flightNo;
	//查询的出发地空港ID
	private String depAirportCode;
	//查询的目的地空港ID
	private String desAirportCode;
	
	private Date flightDate;
	//航班查询类型，1为航班号查询，2为航段查询
	private int queryType;
	//如果是按航班号查询
	private final int TYPE_QUERY_BASE_NO = 1;
	//如果是按航线查询
	private final int TYPE_QUERY_BASE_LOCATION = 2;
	
	private boolean isFlightNumerNumeric = false;
	
	
	public SoapDataHandler_FlightInfo(Context context) {
		super(context);
		this.queryType = TYPE_QUERY_BASE_NO;
		mContext = context;
	}
	
	/**
	 * 按航班号查询航班
	 * @param flightNo 航班号
	 * @param flightDate 查询日期
	 */
	public void queryFlightByFlightNo(String flightNo,Date flightDate){
		
		// An invalid number only shows a toast; no field changes and no request is made.
		if(!judgeFlightNo(flightNo)){
			Toast.makeText(mContext, "航班号格式错误", Toast.LENGTH_SHORT).show();
		}else{
			this.flightNo = flightNo;
			this.flightDate = flightDate;
			this.queryType = TYPE_QUERY_BASE_NO;
			this.process(true);
		}
	}
	

	/**
	 * 判断航班号是否正确
	 * @param flightNo 航班号
	 * @return
	 */
	private boolean judgeFlightNo(String flightNo) {
		//判断航班号是否正确
		boolean isCorrect = true;
		//判断航班号是字符还是数字开头		
		//1,判断字母
		Pattern patternChar 
							 = Pattern.compile("^[A-z]");
		// Only the start of the string is checked, since find() with ^ ignores what follows.
		// "AB123" passes as letters plus digits, "1234" as numeric and "1A234" as
		// digit-letter-digits, while "A123" fails. The branch taken sets isFlightNumerNumeric,
		// which getSoapData uses to pick the endpoint.
		Matcher matcher = patternChar.matcher(flightNo);
		//字母开头，判断特征
		if(matcher.find()){
			//2，判断是两个字母+3-4个数
			Pattern pattern 
			 = Pattern.compile("^[A-z]{2}[0-9]{3,4}");
			
			if(pattern.matcher(flightNo).find()){
				this.isFlightNumerNumeric = false;
			}else{
				isCorrect = false;
			}
		}else{
			//3-4个数
			Pattern pattern 
			 = Pattern.compile("^[0-9]{3,4}");
			if(pattern.matcher(flightNo).find()){
				this.isFlightNumerNumeric = true;
			}else{
				// 数字+字母+3-4个数字
				pattern 
				 = Pattern.compile("^[0-9][A-z][0-9]{3,4}");
				if(pattern.matcher(flightNo).find()){
					this.isFlightNumerNumeric = false;
				}else{
					isCorrect = false;
				}
			}
		}
		return isCorrect;
	}

	/**
	 * 按航线信息查询航班
	 * @param depAirportCode 起飞机场ID
	 * @param desAirportCode 到达机场ID
	 * @param flightDate 查询日期
	 */
	public void queryFlightByLocation(String depAirportCode,String desAirportCode,Date flightDate){
		this.depAirportCode = depAirportCode;
		this.desAirportCode = desAirportCode;
		this.flightDate = flightDate;
		this.queryType = TYPE_QUERY_BASE_LOCATION;
		this.process(true);
	}
	
	@Override
	public Map<String, Object> getSoapData() {
		// isFlightNumerNumeric matters only for number queries; the location branch ignores it.
		if(queryType == TYPE_QUERY_BASE_NO){
			if(this.isFlightNumerNumeric)
				return GetDataBySoap.GetFlightByNum(flightNo,flightDate);
			else return GetDataBySoap.GetFlightByFlightNum(flightNo, flightDate);
		}else{
			return GetDataBySoap.GetFlightByDepAirport(depAirportCode,desAirportCode,flightDate,0,0,0);
		}
	}

	@Override
	public Map<String, Object> getParser_Result(Object parserContent) {
		//适用于航线查询和航班号查询的解析器
		FlightListParser parser = new FlightListParser();
		parse_Result = parser.parse((SoapObject)parserContent);
		
		
		return parse_Result;
	}
	
	/**
	 * 成功获取飞行数据后，根据不同的查询类型将返回的数据包装到flightEntities然后再给处理方法去处理
	 */
	@Override
	protected void onSoapDataSuccess() {
		
		// The cast relies on an Integer under total_count; a count of zero shows a toast and
		// neither callback runs.
		int record_count = (Integer) parse_Result.get(POCommon.KEY_TOTAL_COUNT);
		if(record_count==0){
			Toast.makeText(mContext, "无此航班动态", Toast.LENGTH_SHORT).show();
		}else{
			ArrayList<FlightEntity> flightEntities = (ArrayList<FlightEntity>) parse_Result.get(POCommon.KEY_RESULT);
			if(this.queryType == TYPE_QUERY_BASE_NO){
				//按航班号查询
				DataBaseHelper dbh = new DataBaseHelper(mContext);
				// Only the first entity is stored, and the helper is closed before the callback
				// runs.
				dbh.insertFlight(flightEntities.get(0));
				dbh.close();
				handleQueryByFlightNo(flightEntities);
			}else{
				//按航线查询
				handleQueryByFlightLocation(flightEntities);
			}
		}
	}
	
	/**
	 * 当按照航班号查询，返回结果后执行回调方法
	 * @param flightEntities  返回结果包装的对象列表
	 */
	public abstract void handleQueryByFlightNo(ArrayList<FlightEntity> flightEntities);
	
	/**
	 * 当按照航线信息查询，返回结果后执行回调方法
	 * @param flightEntities  返回结果包装的对象列表
	 */
	public abstract void handleQueryByFlightLocation(ArrayList<FlightEntity> flightEntities);
	

}
