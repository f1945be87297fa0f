/*
 * Shows how busy the airport Wi-Fi is. On creation it reads a port IP from the intent extras and
 * shows a progress dialog. It then starts one background thread that asks loginWifi for the online
 * and today user counts. The thread's result reaches DataHandler on the main thread, which cancels
 * the dialog, shows each count against a fixed capacity and sets a three-level load label with a
 * colour. The refresh button does not query again.
 */
package com.calnezo.airport.net;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calnezo.poa.R;
import com.calnezo.poa.wifi.LoginWifi;
import com.util.ProgressDialog_Flight;

import java.util.HashMap;

public class Airport_Wifi_Statistics extends Activity{
	/**
	 * Capacities used both as ratio denominators and as the number after the slash; e.g. 2600
	 * online users is shown as 2600/5000.
	 */
	private final int TOTAL_CURRENT=5000;
	private final int TOTAL_TODAY=50000;
	private String portIp;
	
	private TextView currentData;
	private TextView currentState;
	private TextView todayData;
	private TextView todayState;
	private Button refreshData;
	private LoginWifi loginWifi;
	private ProgressDialog_Flight progressDialog;
	private DataHandler dataHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.airport_wifi_statistics);
		init();
		
	}
	private void init(){
		((TextView)findViewById(R.id.title)).setText("免费上网");
		this.currentData=(TextView)findViewById(R.id.tv_current_data);
		this.currentState=(TextView)findViewById(R.id.tv_current_state);
		this.todayData=(TextView)findViewById(R.id.tv_total_data);
		this.todayState=(TextView)findViewById(R.id.tv_total_state);
		this.refreshData=(Button)findViewById(R.id.btn_refresh);
		// The extras must be present; starting this activity without any throws during creation.
		Bundle b=this.getIntent().getExtras();
		if(b==null){
			throw new RuntimeException("*****Argument exception");
		}
		portIp=b.getString("key_data_object");
		
		progressDialog=new ProgressDialog_Flight(this);
		loginWifi=LoginWifi.getLoginWifi(this,null);
		dataHandler=new DataHandler();
		refreshData.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Instead of querying again, the button returns RESULT_OK to the caller and closes
				// this screen.
				Airport_Wifi_Statistics.this.setResult(RESULT_OK);
				Airport_Wifi_Statistics.this.finish();

			}
			
		});
		dataHandler.progress();
		
		
	}
	private class DataHandler extends Handler{
		/**
		 * Set when the query starts and cleared at the end of handleMessage, so progress() starts
		 * the thread only while no query is running.
		 */
		private boolean isProgress=false;
		private HashMap<String,Integer> hashMap;
		private void progress(){
			if(!isProgress){
				progressDialog.show();
				isProgress=true;
				thread.start();
			}
		}
		/**
		 * Runs off the main thread, stores the map in the handler's field, then posts message 1 so
		 * that the views are updated on the thread the handler was created on.
		 */
		private Thread thread=new Thread(new Runnable(){
			public void run() {
				hashMap=loginWifi.getAirportUserNum(portIp);
				DataHandler.this.sendEmptyMessage(1);
			}
			
		});
		@Override
		public void handleMessage(Message msg) {
			progressDialog.cancel();
			Integer currentNumber,todayNumber;
			if(msg.what==1){
				// A null map shows 0 for both counts and leaves the state labels unchanged; a
				// missing key inside a map also reads as 0 but still gets a label.
				if (this.hashMap == null) {
					currentNumber = 0;
					todayNumber = 0;
				} else {
					currentNumber = hashMap.get("onlineNumber");
					todayNumber = hashMap.get("todayNumber");
					currentNumber = currentNumber == null ? 0 : currentNumber;
					todayNumber = todayNumber == null ? 0 : todayNumber;
					
					// Float division keeps the fraction, e.g. 2600/5000 = 0.52.
					float currentRatio = currentNumber/(float)TOTAL_CURRENT;
					float todayRatio = todayNumber/(float)TOTAL_TODAY;
					
					setTextByRation(currentRatio, currentState);
					setTextByRation(todayRatio, todayState);
						
				}
				
				currentData.setText(currentNumber + "/" + TOTAL_CURRENT);
				todayData.setText(todayNumber + "/" + TOTAL_TODAY);
			}		
			isProgress=false;	
		}
		
		/**
		 * Below 0.5 gives the first label, 0.5 up to and including 0.7 the second, and above 0.7
		 * the third; the 0.52 above gets the second.
		 */
		private void setTextByRation(float ration, TextView tv){
			
			if (ration < 0.5f) {
				//小于1／2,通畅
				tv.setText("通畅");
				tv.setTextColor(0xFF169E00);
				
			} else if (ration <= 0.7f) {
				//不小于1/2且不超过0.7,普通
				tv.setText("普通");
				tv.setTextColor(0xFF959595);
			} else {
				//大于0.7,繁忙
				tv.setText("繁忙");
				tv.setTextColor(0xFFE5320F);
			}
			
		}
		
	}
	
	
	 
}
