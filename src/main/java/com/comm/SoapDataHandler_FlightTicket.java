/*
 * Queries flights with ticket prices between two airports for a carrier and date, parsing them
 * with Flight_Tickets_Query_Parser. Flights whose lowest price is 0 are dropped and the rest go to
 * onGetFight. queryFlightAndTickets stores the search fields before calling process(true), because
 * getSoapData reads them.
 */
package com.comm;

import android.content.Context;
import android.widget.Toast;

import com.calnetra.GetDataBySoap;
import com.xml.entity.FlightTicket;
import com.xml.parser.Flight_Tickets_Query_Parser;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public abstract class SoapDataHandler_FlightTicket extends
		SoapDataHandler_SingleRequest {

	
	private String depCode;  //起飞机场三字码
	
	private String desCode;  //降落机场三字码
	
	private String carrier;  //航空公司两字码
	
	private Date flightDate;

	public SoapDataHandler_FlightTicket(Context context) {
		super(context);
	}
	
	/**
	 * 当前查询指定两地之前是否有航班在上下文中存在
	 * @param depCode 起飞机场三字码
	 * @param desCode 降落机场三字码
	 * @param carrier 航空公司两字码
	 * @param flightDate 查询日期
	 */
	public void queryFlightAndTickets(String depCode,String desCode,String carrier,Date flightDate){
		
		this.depCode = depCode;
		this.desCode = desCode;
		this.carrier = carrier;
		this.flightDate = flightDate;
		
		this.process(true);
	}

	@Override
	public Map<String, Object> getSoapData() {
		
		
		return GetDataBySoap.QueryFlightTickets(depCode, desCode,carrier,flightDate);
	}

	@Override
	public Map<String, Object> getParser_Result(Object parserContent) {
		
		Flight_Tickets_Query_Parser parser 
					= new Flight_Tickets_Query_Parser(mContext);
		
		
		parse_Result = parser.parse((SoapObject)parserContent);
		
		return parse_Result;
		
	}
	
	@Override
	protected void onSoapDataSuccess() {
		
		String status = (String)parse_Result.get("status");
		// Status "-1" and "1" only add a toast; the result list is still checked afterwards and
		// may still be delivered.
		if("-1".equalsIgnoreCase(status)){
			Toast.makeText(mContext, "没有满足条件的航班，请查询您的搜索条件", Toast.LENGTH_SHORT).show();
		}
		if("1".equalsIgnoreCase(status)){
			Toast.makeText(mContext, "没有满足条件的航班", Toast.LENGTH_SHORT).show();
		}
		//没有产生错误，有可能没有数据
		ArrayList<FlightTicket> fights = (ArrayList<FlightTicket>) parse_Result.get("result");
		if(fights == null || fights.size() == 0){
			Toast.makeText(mContext, "没有满足条件的航班", Toast.LENGTH_SHORT).show();
		}else{
			//判断有无价格，去掉无价格的航班
			for(int j =0;j<fights.size();j++){
				// After remove(j), j-- makes the next pass re-check the element that shifted into
				// slot j: prices [0, 0, 500] lose both zeros and keep 500. The filtered list goes
				// to onGetFight even if every flight was removed.
				FlightTicket flight = fights.get(j);
				// getTheLowestIndex is called before getLowestPrice is read.
				flight.getTheLowestIndex();
				
				if(flight.getLowestPrice()==0){
					fights.remove(j);					
					j--;
				}
			}
			//执行调用方传递的回调函数
			onGetFight(fights);
	}
	}
	protected abstract void onGetFight(ArrayList<FlightTicket> fights);
}
