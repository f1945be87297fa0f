/*
 * Shows the feedback conversation as a list and lets the user delete entries or open the submit
 * screen. A built-in tip message sits in the first row, and each successful fetch replaces the
 * list with the parsed messages and puts the tip back in front. GetFeedBack_V2_Handler fills the
 * list, and DeleteFeedBackMessageHandler removes one entry by question ID and then triggers a
 * fresh fetch. The edit button toggles is_edit, which the adapter reads in getView to show or hide
 * the delete icons. The list is fetched on create and on every restart.
 */
package com.calnezo.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calnezo.poa.R;
import com.comm.POA_UserInfo;
import com.comm.SoapDataHandler_SingleRequest;
import com.calnetra.GetDataBySoap;
import com.xml.parser.FeedBack_V2_Messages_Parser;

import java.util.ArrayList;
import java.util.Map;

import ly.count.android.api.Countly;

import org.ksoap2.serialization.SoapObject;

public class FeedBack_Messages_Activity extends Activity{

	private ListView msg_list_view;
	private ArrayList<FeedBackMessage> list_msg;
	private Adapter_MSG_List adapter;
	private Button edite_btn;
	private Button ask_feedbacm_btn;
	/**
	 * Read by the adapter in getView, so any change needs notifyDataSetChanged to redraw the rows.
	 */
	private boolean is_edit = false;
	private boolean isEnterFromMain = false; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_back_activity_layout);
		// Any extras at all set the flag; their contents are not read.
		Bundle extras = this.getIntent().getExtras();
		if(extras!=null){
			isEnterFromMain = true;
		}
		TextView title = (TextView)findViewById(R.id.title);
		title.setText("用户反馈");
		edite_btn = (Button) findViewById(R.id.head_right);
		edite_btn.setText("编辑");
		edite_btn.setVisibility(View.VISIBLE);
		msg_list_view = (ListView) findViewById(R.id.list_feed_back_msg);
		ask_feedbacm_btn = (Button) findViewById(R.id.btn_ask_feedback);
		
		// Local tip shown as the first row. It is marked as from the server, so it uses the left
		// layout, and its question ID is never set, so its delete icon passes null.
		defaultMessage = new FeedBackMessage();
		defaultMessage.setIsfromServer(true);
		defaultMessage.setSendSuccess(true);
		defaultMessage.setMsg_date("2012-07-26");
		defaultMessage.setMsg_time("15:25");
		defaultMessage.setMsg_body(getResources().getString(R.string.text_feedback_list_tip));
		
		list_msg = new ArrayList<FeedBackMessage>();
		list_msg.add(defaultMessage);

		adapter = new Adapter_MSG_List(this, list_msg,msg_list_view);
		msg_list_view.setAdapter(adapter);
	
		ask_feedbacm_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent ask = new Intent(FeedBack_Messages_Activity.this, FeedBack_Submit_Activity.class);
				startActivity(ask);
			}
		});
		
		edite_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(is_edit){
					is_edit =false;
					edite_btn.setText("编辑");
				}
				else{
					is_edit = true;
					edite_btn.setText("完成");
				}
				adapter.notifyDataSetChanged();
			}
		});
		
		// Both handlers must exist before getFeedBackBySoap runs and before any delete icon can be
		// clicked.
		handler = new GetFeedBack_V2_Handler(this);
		delete_handler = new DeleteFeedBackMessageHandler(this);
		
		getFeedBackBySoap();
    	Countly.sharedInstance().recordEvent("FeedBack", 1); 
	}
	
	/**
	 * Queries by device ID only: the phone number is null and the app type is fixed at 2.
	 */
	private void getFeedBackBySoap(){
		String deviceId = POA_UserInfo.getDeviceId(FeedBack_Messages_Activity.this);
		int version = POA_UserInfo.getVersionCode(FeedBack_Messages_Activity.this);
		handler.query_feedback_messages(null, deviceId, 2, version);
	}
	
	/**
	 * Runs when the user returns to this screen, for example from the submit activity, so edit
	 * mode is dropped and the list is fetched again.
	 */
	@Override
	protected void onRestart() {
		if(is_edit){
			is_edit =false;
			edite_btn.setText("编辑");
			adapter.notifyDataSetChanged();
		}
		String deviceId = POA_UserInfo.getDeviceId(FeedBack_Messages_Activity.this);
		int version = POA_UserInfo.getVersionCode(FeedBack_Messages_Activity.this);
		handler.query_feedback_messages(null, deviceId, 2, version);
		super.onRestart();
	}
	
	/**
	 * When the screen was entered with extras, the back key returns false without reaching
	 * super.onKeyDown. Every other key, and any entry without extras, takes the default path.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode ==KeyEvent.KEYCODE_BACK ){		
				if(isEnterFromMain){
					return false;
				}
			}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Keeps a reference to the list it is given. The fetch handler swaps in a new list through
	 * setList, so the activity's list_msg and the adapter's list remain the same object.
	 */
	class Adapter_MSG_List extends BaseAdapter{
		private ArrayList<FeedBackMessage> list;
		private Context context;
		private ListView listview;
		private LayoutInflater mInflater;
		
		public Adapter_MSG_List(Context context,
				ArrayList<FeedBackMessage> list_msg,ListView listview) {
			this.list = list_msg;
			this.context = context;
			this.mInflater = LayoutInflater.from(this.context);
			this.listview = listview;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public FeedBackMessage getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Rows are disabled, so tapping a row does nothing; only the delete icon reacts.
		 */
		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = null;
			FeedBackMessage msg = list.get(position);
			TextView msg_text_date=null;
			TextView msg_text_time; 
			TextView msg_text_body;
			LinearLayout layout;
			ImageView delete_image = null;
			if(msg.isIsfromServer()){				
				view = mInflater.inflate(R.layout.msg_list_item_left, null);
			}
			else{
				view = mInflater.inflate(R.layout.msg_list_item_right, null);
			}
			msg_text_date = (TextView) view.findViewById(R.id.msg_date_edite);
			msg_text_time = (TextView) view.findViewById(R.id.msg_time_edite);
			msg_text_body = (TextView) view.findViewById(R.id.msg_body_textview);
			layout = (LinearLayout) view.findViewById(R.id.view_msg_);
			delete_image= (ImageView) view.findViewById(R.id.delete);
			
			msg_text_date.setText(msg.getMsg_date());
			msg_text_time.setText(msg.getMsg_time());
			msg_text_body.setText(msg.getMsg_body());
			if(is_edit){
				delete_image.setVisibility(View.VISIBLE);
			}
			else{
				delete_image.setVisibility(View.GONE);
			}
			// A fresh listener for each row captures that message's question ID for the delete
			// request.
			Custom_Listener listener = new Custom_Listener(msg.getQuestionID());
			delete_image.setOnClickListener(listener);
			
			return view;
		}

		public ArrayList<FeedBackMessage> getList() {
			return list;
		}

		public void setList(ArrayList<FeedBackMessage> list) {
			this.list = list;
		}	
	}
	
	/**
	 * Written by getParser_Result and read by onSoapDataSuccess of the fetch handler.
	 */
	private Map<String, Object> result;
	private GetFeedBack_V2_Handler handler;
	private FeedBackMessage defaultMessage;

	class GetFeedBack_V2_Handler extends SoapDataHandler_SingleRequest{
		private String phoneNum = null;
		private String deviceID = null;
		private int appType;
		private int versionCode;
		private Context mContext;
		
		public GetFeedBack_V2_Handler(Context mContext) {
			super(mContext);
			this.mContext = mContext;
		}

		/**
		 * Stores the query parameters in fields for getSoapData to read, then starts the request.
		 */
		public void query_feedback_messages(String phoneNum,String deviceID,int appType,int versionCode)
		{
			this.phoneNum = phoneNum;
			this.deviceID = deviceID;
			this.appType = appType;
			this.versionCode = versionCode;
			process(true);
		}
		@Override
		public Map<String, Object> getSoapData() {
			return GetDataBySoap.Get_FeedBack_V2_Messages(phoneNum,deviceID,appType,versionCode);
		}

		@Override
		public Map<String, Object> getParser_Result(Object parserContent) {
			FeedBack_V2_Messages_Parser parser = new FeedBack_V2_Messages_Parser();
			SoapObject soap = (SoapObject) parserContent;
			result = parser.parse(soap);
			return result;
		}

		@Override
		protected void onSoapDataSuccess() {
			// Any status other than "success" (compared ignoring case), including null, goes to
			// the failure toast and leaves the current list as it was.
			String status = (String) result.get("status");
			if("success".equalsIgnoreCase(status))
			{
				list_msg = (ArrayList<FeedBackMessage>) result.get("result");
				// The parsed list becomes list_msg and the tip goes in front. For example, three
				// server messages give four rows, and the selection below moves to index 3, the
				// last row.
				list_msg.add(0, defaultMessage);
				adapter.setList(list_msg);
				adapter.notifyDataSetChanged();
				msg_list_view.setSelection(list_msg.size()-1);
				for(int i =0;i<list_msg.size();i++)
				{
					FeedBackMessage msg = list_msg.get(i);
				}
				Toast.makeText(FeedBack_Messages_Activity.this, "信息列表刷新成功！", Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(FeedBack_Messages_Activity.this, "信息列表刷新失败！", Toast.LENGTH_SHORT).show();
			}
		}	
	}
	
	class DeleteFeedBackMessageHandler extends SoapDataHandler_SingleRequest{
		private String questionID;
		private Context context;
		private String resultStatus;
		
		public DeleteFeedBackMessageHandler(Context context) {
			super(context);
			this.context = context;
		}

		public void deleteFeedback_bySoap(String questionID){
			this.questionID = questionID;
			process(true);
		}
		
		@Override
		public Map<String, Object> getSoapData() {
			return GetDataBySoap.Delete_FeedBack_Message(questionID);
		}

		@Override
		public Map<String, Object> getParser_Result(Object parserContent) {
			// The reply's string form is kept, and only "0" counts as success.
			resultStatus = parserContent.toString();
			return null;
		}

		@Override
		protected void onSoapDataSuccess() {
			if("0".equalsIgnoreCase(this.resultStatus)){
				Toast.makeText(context, "删除成功！", Toast.LENGTH_SHORT).show();
			}
			else
				Toast.makeText(context, "删除失败！", Toast.LENGTH_SHORT).show();
			// Refetches whether or not the delete succeeded, so the list is rebuilt from the
			// server's reply.
			getFeedBackBySoap();
		}
		
	}
	
	class Custom_Listener implements View.OnClickListener {
		private String strID = null;

		public Custom_Listener(String id) {
			this.strID = id;
		}

		public void onClick(View v) {
			delete_handler.deleteFeedback_bySoap(strID);
		}
	}
	
	private DeleteFeedBackMessageHandler delete_handler;
}
