/*
 * Periodically asks a SOAP service for the current user's flight status notifications and shows a
 * dialog when entries arrive. onStart creates the request handler once and posts message 2 with a
 * ten-second delay. Each time the handler receives that message, it runs a request and reposts the
 * message five minutes later, until onDestroy removes the pending messages. Each request sends the
 * phone number, the device ID and a stored timestamp. A successful reply records unseen entries in
 * memory, advances the stored timestamp, and opens Flight_Dynamic_Pull_Dialog.
 */
package com.calnezo.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.calnezo.flight.Flight_Dynamic_Pull_Dialog;
import com.comm.POA_UserInfo;
import com.comm.SoapDataHandler_SingleRequest;
import com.calnetra.GetDataBySoap;
import com.xml.entity.NotificationEntity;
import com.xml.parser.Notification_ListParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 拉起航班动态信息服务，每5分钟执行一次
 *
 */
public class Pull_FlightDynamic_Service extends Service {
	
	private FlightDynamic_SoapHandler dynamic_SoapHandler = null;
	/**
	 * 5 × 60 × 1000 = 300,000 ms between requests.
	 */
	private int PULL_INFO_INTERVAL = 5 * 60 * 1000;//拉去动态信息的间隔时间
	//存取当前最新的航班动态信息LIST
	private ArrayList<NotificationEntity>flightDynamicData=new ArrayList<NotificationEntity>();
	//存取最新的Map
	private HashMap<String,NotificationEntity>flightDynamicMap=new HashMap<String, NotificationEntity>();
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2) {

				dynamic_SoapHandler.process(false);
	
			}
			// The message is reposted for every message handled, not only what == 2, so one
			// message keeps the cycle running until it is removed.
			handler.sendEmptyMessageDelayed(2,PULL_INFO_INTERVAL);
		}
	};


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent,startId);
		if (dynamic_SoapHandler == null) {
			dynamic_SoapHandler = new FlightDynamic_SoapHandler(getApplicationContext());
		}
		// Each start command posts one more message 2, and each such message keeps its own
		// five-minute cycle going.
		handler.sendEmptyMessageDelayed(2, 10 * 1000);
	}

	@Override
	public void onDestroy() {
		handler.removeMessages(2);
		dynamic_SoapHandler = null;
	}
	
	@SuppressWarnings("unchecked")
	private class FlightDynamic_SoapHandler extends SoapDataHandler_SingleRequest {
		
		public FlightDynamic_SoapHandler(Context context) {
			super(context);
		}

		@Override
		public Map<String, Object> getParser_Result(Object parserContent) {
			System.out.println("*****Pull_FlightDynamic_Service parser********");
			return parse_Result = new Notification_ListParser().parse((SoapObject) parserContent);
		}

		@Override
		public Map<String, Object> getSoapData() {
			String phoneNum = POA_UserInfo.getPhoneNum(mContext);
	    	String deviceId = POA_UserInfo.getDeviceId(mContext);
	    	// The stored timestamp goes out with each request and is advanced in
	    	// onSoapDataSuccess, so the next request carries the newest time received.
	    	String timeStamp = POA_UserInfo.getFlightDynamic(mContext);
	    	System.out.println("********getSoapData in server");
			return GetDataBySoap.GetNotificationByUserPhone(phoneNum,deviceId,timeStamp);
		}

		@Override
		protected void onNetworkTimeout() {
			
		}

		@Override
		protected void onNetworkUnknow() {
			
		}

		@Override
		protected void onNetworkUnreachable() {
			
		}

		@Override
		protected void onNetworkXmlParserError() {
			
		}

		@Override
		protected void onUnknownError() {

		}

		@Override
		protected void onSoapDataSuccess() {
			System.out.println("***********>>>service onSoapDataSuccess");
			int count = (Integer) parse_Result.get("total_count");
			// A zero count skips all processing, including the dialog.
			if (count != 0) {
				//存取返回的动态信息LIST
				ArrayList<NotificationEntity> entities = (ArrayList<NotificationEntity>) parse_Result.get("result");
				String time = POA_UserInfo.getFlightDynamic(mContext);
				if (entities != null && entities.size() > 0) {
					
					for(NotificationEntity entity:entities){
						String tag=entity.getFlightNo()+entity.getTime();
						if (!flightDynamicMap.containsKey(tag)){
							flightDynamicData.add(entity);
							flightDynamicMap.put(tag, entity);
						}
						//记录返回数据中最新的时间
						if(entity.getTime()!=null && time.compareTo(entity.getTime())<0){
							time = entity.getTime();
							POA_UserInfo.setFlightDynamic(mContext, entity.getTime());
						}	
					}
					Intent intent = new Intent(mContext, Flight_Dynamic_Pull_Dialog.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					
					// Passes every returned entity, including those already in flightDynamicMap,
					// not only the new ones.
					intent.putParcelableArrayListExtra("key_data_object", entities);
					startActivity(intent);
				}
			}

		}

	}

}
