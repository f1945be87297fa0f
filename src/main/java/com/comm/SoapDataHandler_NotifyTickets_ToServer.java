/*
 * Registers a list of chosen flight tickets with the server and reacts to its reply.
 * notifyToCenter stores the tickets and the phone and device details, then starts the request.
 * getSoapData turns each ticket into a JSON object and sends all of them as one array string.
 * getParser_Result keeps the status code and, on status 0, the transaction ID. onSoapDataSuccess
 * turns the status into an int, appends any new ID to a list kept across replies, and then starts
 * a result-fetching service and opens the phone dialer.
 */
package com.comm;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calnezo.service.GetResult_BookingTicket_And_Subcribe;
import com.calnetra.GetDataBySoap;
import com.xml.entity.FlightTicket;
import com.xml.entity.TicketPrice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class SoapDataHandler_NotifyTickets_ToServer extends SoapDataHandler_SingleRequest {
	

	private String phoneNO;
	private String token;
	private String deviceID;
	private String deviceType;
	private String valid;
	
	private final String STATUS="StatusCode";
	private final String TRANSACTIONID="TransactionID";
	
	/**
	 * Set by notifyToCenter; getSoapData iterates it, so that method must be called first.
	 */
	private ArrayList<FlightTicket> sub_array;
	/**
	 * Created on the first successful reply and never cleared, so each later call to
	 * updateDisplayInActivity passes every ID collected by this handler so far.
	 */
	private ArrayList<String> transactionID_array;
	
	private int notifyType=0;
	

	public SoapDataHandler_NotifyTickets_ToServer(Context context) {
		super(context);
	}
	
	
	/**
	 * array_list must not be null; it is kept by reference, so changes made by the caller before
	 * the request runs will be sent.
	 */
	public void notifyToCenter(ArrayList<FlightTicket> array_list){
		
		sub_array=array_list;
		phoneNO=POA_UserInfo.getPhoneNum(mContext);
		token="000000000000000";
		deviceID=POA_UserInfo.getDeviceId(mContext);
		deviceType="1"; //android
		for(int i=0;i<array_list.size();i++){
			FlightTicket flight_temp=array_list.get(i);
			System.out.println("flight: "+flight_temp.toString());
		}
		process(true);
	}
	

	@Override
	public Map<String, Object> getSoapData() {
		
		
		final ArrayList<JSONObject> json_array=new ArrayList<JSONObject>();
		final ArrayList<FlightTicket> array_list_temp=sub_array;
		FlightTicket flight_temp;
		TicketPrice ticket_temp;
		String dep_code,des_code,start_date,carrier_,cabinLevel,flightNO;
		String time_from="0000"; //全天传的打包信息
		for(int i=0;i<array_list_temp.size();i++){
			 flight_temp=array_list_temp.get(i);
			 dep_code=flight_temp.getBoardPoint();
			 des_code=flight_temp.getOffPoint();
			 start_date=flight_temp.getDepartureDate();
			 carrier_=flight_temp.getCarrier();
			 // The cabin level comes from the price at the ticket's selected index; an index
			 // outside getTicketPrices throws IndexOutOfBoundsException.
			 ticket_temp=flight_temp.getTicketPrices().get(flight_temp.getIndex_selected());
			 cabinLevel=ticket_temp.getCode();
			 // The flight number is the carrier code joined to the number, e.g. "CA" and "1234"
			 // give "CA1234".
			 flightNO=flight_temp.getCarrier()+flight_temp.getFlightNo();
			 
			 JSONObject json_object=new JSONObject();
			 try {
				json_object.put("From", dep_code);
				json_object.put("Arrive",des_code);
				json_object.put("DepDate", start_date);
				json_object.put("Carrier", carrier_);
				json_object.put("CabinLevel", cabinLevel);
				json_object.put("TimeFrom", time_from);
				json_object.put("FlightNO", flightNO);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			json_array.add(json_object);
			System.out.println("****************json:"+json_array.toString()+" phoneNO: "+phoneNO+" deviceID:"+deviceID+" token:"+token+"deviceType:"+deviceType);
			
			
		}
		// ArrayList.toString joins each JSONObject's JSON text as "[{...}, {...}]", which is a
		// valid JSON array string.
		return GetDataBySoap.NotifyTicketsInfoToServer(json_array.toString(), phoneNO, deviceID, token, deviceType, valid);
	}
	
	

	@Override
	public Map<String, Object> getParser_Result(Object parser_object) {

		 SoapObject rootCode=(SoapObject)parser_object;
		 parse_Result=new HashMap<String,Object>();
		 
		 String statusCode=rootCode.getProperty(STATUS).toString();
		 parse_Result.put("status", statusCode);
		 // A status that is not an integer throws NumberFormatException; TransactionID is read
		 // only when the status is 0.
		 int result_int=Integer.valueOf(statusCode);
		 if(result_int==0){
			 String transactionID=rootCode.getProperty(TRANSACTIONID).toString();
			 parse_Result.put("result", transactionID);
		 }

		return parse_Result;
	}

	@Override
	protected void onSoapDataSuccess() {
		// -2 stands for any status string other than "0", "1" or "-1".
		int result = -2;
		final String result_string=(String)parse_Result.get("status");
		if("0".equalsIgnoreCase(result_string)){
			result=0;
		}else if("1".equalsIgnoreCase(result_string)){
			result=1;
		}else if("-1".equalsIgnoreCase(result_string)){
			result=-1;
		}
		if(result==0){
			final String transactionid=(String)parse_Result.get("result");
			if(transactionID_array==null)
				transactionID_array=new ArrayList<String>();
			transactionID_array.add(transactionid);
		}
		// Called for every status, so the service and the dialer start even when no new ID was
		// added.
		updateDisplayInActivity(result,transactionID_array);
	}
	
	/**
	 * The IDs are copied into a new list, and a null list becomes an empty one. ACTION_DIAL only
	 * fills in the fixed number in the dialer; the user still has to place the call.
	 */
	protected void updateDisplayInActivity(int result,final ArrayList<String> transactionID_array){
		
		Intent intent_service=new Intent(mContext, GetResult_BookingTicket_And_Subcribe.class); //当有答案返回时进行服务获取结果。
		ArrayList<String> transactionIds=new ArrayList<String>();
		if(transactionID_array!=null){
			for(int i=0;i<transactionID_array.size();i++){
				transactionIds.add(transactionID_array.get(i));
			}
		}
		
		intent_service.putStringArrayListExtra("transactionIDs", transactionIds);
		
		mContext.startService(intent_service);
		
		Intent intent1 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));  //跳到拨号，方便和客服联系。
	    mContext.startActivity(intent1);
	}
	
	

}
