/*
 * Polls a SOAP service for the results of the ticket bookings listed in the start intent. onStart
 * records the start time and the user's phone number. It then schedules a Timer task that first
 * runs after ten seconds and repeats every ten seconds. Each run sends one request through
 * SoapDataHandler_getResult_BookingTicket for every transaction ID still pending. When a reply has
 * status "0" and a non-empty result list, the results are copied into NotificationEntity objects,
 * BookingTickets_Result_Dialog is opened, and that transaction is dropped. The service stops when
 * no transactions remain or after twenty minutes.
 */
package com.calnezo.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.calnezo.ticket.BookingTickets_Result_Dialog;
import com.comm.POA_UserInfo;
import com.comm.SoapDataHandler_SingleRequest;
import com.calnetra.GetDataBySoap;
import com.xml.entity.NotificationEntity;
import com.xml.entity.NotifyInfoResult_Entity;
import com.xml.parser.TicketsNotificationParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.ksoap2.serialization.SoapObject;

public class GetResult_BookingTicket_And_Subcribe extends Service{

	private Handler pull_notification_handler;
	private Timer timer;
	private SoapDataHandler_getResult_BookingTicket result_handler;
	private ArrayList<String> transaction_array;
	private String phoneNum_service;
	private String transactionID_service;
	private ArrayList<NotifyInfoResult_Entity> array_tickets_successful;
	/**
	 * The service's age is measured from here; each onStart resets it, so a new start command
	 * starts a new twenty-minute window.
	 */
	private Date start_time;
	
	@Override
	public void onCreate(){
		super.onCreate();
		pull_notification_handler = new Handler();
		result_handler = new SoapDataHandler_getResult_BookingTicket(this);
		timer = new Timer();
	}
	
	
	@Override
	public void onStart(Intent intent, int startId){
		super.onStart(intent,startId);
		//记录开始执行服务的时间
		start_time = new Date();
		
		phoneNum_service = POA_UserInfo.getPhoneNum(this);
		// A null intent carries no transaction IDs, so the service stops instead of polling.
		if(intent == null){
			stopSelf();
			return;
		}
		transaction_array = intent.getStringArrayListExtra("transactionIDs");
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				for(int i=0;i<transaction_array.size();i++){
					Date now = new Date();
					long start_time_millis = start_time.getTime();
					long now_millis = now.getTime();
					// Whole seconds elapsed since start, compared against 1,200: at 1,199 seconds
					// requests are still sent, and at 1,200 stopSelf is called.
					long seconds =(now_millis-start_time_millis)/1000;
					int twentyMinutes = 60*20;
					if(seconds<twentyMinutes){
						String trasactionid = transaction_array.get(i);
						result_handler.getNotificaton_Tickets(trasactionid,phoneNum_service);
					}else{
						stopSelf();
					}
				}
			}
		};
		// Runs 10,000 ms after scheduling and then every 10,000 ms, on the Timer's own background
		// thread.
		timer.schedule(timerTask, 1000*10, 1000*10);
	}
	
	@Override
	public void onDestroy(){
		timer.cancel();
		super.onDestroy();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	class SoapDataHandler_getResult_BookingTicket extends SoapDataHandler_SingleRequest{
		/**
		 * Request parameters are kept in fields because getSoapData takes no arguments; each
		 * getNotificaton_Tickets call overwrites them before calling process.
		 */
		private String transactionID;

		private String phoneNum;

		public SoapDataHandler_getResult_BookingTicket(Context context) {
			super(context);
		}
		
		public void getNotificaton_Tickets(String transactionId, String phoneNO){
			transactionID = transactionId;
			phoneNum = phoneNO;
		
			process(false);
		}
		
		@Override
		public Map<String, Object> getSoapData() {
			return GetDataBySoap.getTicketNotification(transactionID,phoneNum);
		}

		@Override
		public Map<String, Object> getParser_Result(Object parserContent) {
			TicketsNotificationParser parser = new TicketsNotificationParser();
			parse_Result = parser.parse((SoapObject)parserContent);
			return parse_Result;
		}

		@Override
		protected void onSoapDataSuccess() {
			// parse_Result is the map stored by getParser_Result; its "status" and "result" keys
			// come from TicketsNotificationParser.
			String status = (String)parse_Result.get("status");
			
			//array_tickets_successful有可能为空或者长度为0
			array_tickets_successful = (ArrayList<NotifyInfoResult_Entity>)parse_Result.get("result");
			ArrayList<NotificationEntity> entities = new ArrayList<NotificationEntity>();
			if("0".equalsIgnoreCase(status)&&array_tickets_successful!=null&&
					array_tickets_successful.size()!=0){
				//如果通知队列>0,应该将队列中的每个通知实体对象取出，放进一个intent里，跳到BookingTickets_Result_Dialog界面
				Iterator<NotifyInfoResult_Entity> itor = array_tickets_successful.iterator();
				while(itor.hasNext()){
					NotificationEntity entity_n = new NotificationEntity();
					NotifyInfoResult_Entity entity = itor.next();
					entity_n.setDepCode(entity.getDepCode());
					entity_n.setDesCode(entity.getDesCode());
					entity_n.setFlightNo(entity.getFlightNo());
					entity_n.setTime(entity.getFlightDate());
					entity_n.setMessage(entity.getMessage());
					
					entities.add(entity_n);
					// Each entry is removed through the iterator after it is copied, so the parsed
					// list is empty when the loop ends.
					itor.remove();
				}
				
				// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service
				// context rather than from an activity.
				Intent intent = new Intent(mContext,BookingTickets_Result_Dialog.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putParcelableArrayListExtra("key_data_object", entities);
				startActivity(intent);
				
				// Removes the ID by value, so later timer runs no longer request it.
				transaction_array.remove(transactionID);
				if(transaction_array.isEmpty()){
					stopSelf();
				}
				
			}
			
		}

		/**
		 * The failure callbacks do nothing, so the next timer run asks again for the same
		 * transaction.
		 */
		@Override
		protected void onNetworkUnknow() {
			
		}

		@Override
		protected void onNetworkTimeout() {
			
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
		
	}

}
