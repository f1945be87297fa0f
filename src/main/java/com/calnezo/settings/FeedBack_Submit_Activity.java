/*
 * Shows a list of frequently asked problems fetched over SOAP, plus a free-text box, and sends the
 * chosen problem and the text as feedback. onCreate starts the FAQ query and binds the adapter.
 * When the query succeeds, GetFAQs_Handler swaps the returned list into both the activity field
 * and the adapter and preselects its last row. Tapping a row updates problem_title and the
 * adapter's marked position together. The submit button builds the question text and hands it to
 * InsertFeedBack_V2, whose result shows a toast and closes the activity.
 */
package com.calnezo.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calnezo.poa.R;
import com.comm.POA_UserInfo;
import com.comm.SoapDataHandler_SingleRequest;
import com.calnetra.GetDataBySoap;
import com.xml.parser.FAQs_parser;

import java.util.ArrayList;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class FeedBack_Submit_Activity extends Activity {

	/**
	 * Sends the feedback; created once in onCreate and reused for every submit tap.
	 */
	private InsertFeedBack_V2 insert_handler;
	/**
	 * Shared by the click listener and the adapter. On success the FAQ result replaces it, so both
	 * must be pointed at the new list together or taps would index a different list than the one
	 * drawn.
	 */
	private ArrayList<String> faqs_arrayList;
	private FAQs_ListView_Adapter adapter;
	private EditText problem_description;
	/**
	 * Text of the selected FAQ row. It stays null until a row is tapped or preselected, and while
	 * null the question sent is the description alone.
	 */
	private String problem_title;
	private Button submit_btn;
	private ListView faqs_listview;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_back_submit_faqs_activity);
		((TextView) findViewById(R.id.title)).setText("用户反馈");
		faqs_listview = (ListView) findViewById(R.id.list_view_problems);
		problem_description=(EditText) findViewById(R.id.edite_problem_description);
        submit_btn=(Button) findViewById(R.id.btn_submit_feedback);
        
        GetFAQs_Handler handler=new GetFAQs_Handler(this);
        // Starts empty, so the adapter's initial selected position is size - 1 = -1 and no row is
        // marked until the FAQ result arrives.
        faqs_arrayList=new ArrayList<String>();
        handler.query_FAQs();
        adapter=new FAQs_ListView_Adapter(this, faqs_arrayList);
        faqs_listview.setAdapter(adapter);
        
        insert_handler=new InsertFeedBack_V2(this);
        
        AdapterView.OnItemClickListener clickListener=new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
            	// Only positions inside the current list change the selection; any other position
            	// is ignored.
            	if(faqs_arrayList!=null&&position<faqs_arrayList.size())
            	{
            		problem_title=faqs_arrayList.get(position);
	            	adapter.setSelected_posetion(position);
	            	// Redraws the rows so the tick moves from the previously selected row to the
	            	// tapped one.
	            	adapter.notifyDataSetChanged();
            	}
            }
        };
        faqs_listview.setOnItemClickListener(clickListener);
        
        submit_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String deviceID=POA_UserInfo.getDeviceId(FeedBack_Submit_Activity.this);
				// The phone number is always sent as an empty string.
				String phoneNum="";
				String question;
				String proble_description_s=problem_description.getText().toString();
				// With the title "No signal" and the description "at gate 5", the question becomes
				// "No signal\nat gate 5". Without a title it is just the description, which may be
				// empty.
				if(problem_title!=null)
				{
					StringBuffer problem_type=new StringBuffer(problem_title);
					problem_type.append("\n");
					problem_type.append(proble_description_s);
					question=problem_type.toString();
				}else{
					question=proble_description_s;
				}
				int versionCode = POA_UserInfo.getVersionCode(FeedBack_Submit_Activity.this);
				int appType = 2;
				insert_handler.insertQuestion(phoneNum, deviceID, question,appType, versionCode);
			}
		});
	}
	
	
	
	/**
	 * Posts one feedback entry. The arguments are kept in fields because getSoapData reads them
	 * later, after process has started the request.
	 */
	class InsertFeedBack_V2 extends SoapDataHandler_SingleRequest{

		public InsertFeedBack_V2(Context context) {
			super(context);
		}
		
		private String phoneNum,deviceId,question,status;
		private int appType, versionCode;
		public void insertQuestion(String phoneNum, String deviceID, String question, int appType, int versionCode){
			this.phoneNum = phoneNum;
			this.deviceId = deviceID;
			this.question = question;
			this.appType = appType;
			this.versionCode = versionCode;
				// The fields must already be assigned before this call, since the request built in
				// getSoapData uses them.
				process(true);
		}

		@Override
		public Map<String, Object> getSoapData() {
				return GetDataBySoap.InsertFeedBack_V2(phoneNum, deviceId, question, appType, versionCode);
		}

		@Override
		public Map<String, Object> getParser_Result(Object parserContent) {
				// Keeps the raw response text as the status and returns no map; onSoapDataSuccess
				// checks that text.
				status = parserContent.toString();
			return null;
		}

		@Override
		protected void onSoapDataSuccess() {
		      // Only a status of "0" counts as success. Any other text shows the failure toast,
		      // and the activity finishes in both cases.
		      if("0".equalsIgnoreCase(status)){
		        Toast.makeText(mContext, "提交成功！", Toast.LENGTH_SHORT).show();
		      }else{	
			    Toast.makeText(mContext, "提交失败！", Toast.LENGTH_SHORT).show();
			  }
		      FeedBack_Submit_Activity.this.finish();
		}

	}
	
	/**
	 * Fetches the FAQ list once, from onCreate, and installs it in the adapter.
	 */
	class GetFAQs_Handler extends SoapDataHandler_SingleRequest{
		
		private Context context;
		
		

		public GetFAQs_Handler(Context context) {
			super(context);
			this.context=context;
		}

		

		public void query_FAQs()
		{
			process(true);
		}
		
		@Override
	    public Map<String, Object> getSoapData()
	    {
	        return GetDataBySoap.GetFAQsMethod();
	    }
		@Override
		public Map<String, Object> getParser_Result(Object parserContent){
		  FAQs_parser parser = new FAQs_parser();
		  parse_Result = parser.parse((SoapObject)parserContent);
		  return parse_Result;
		}
		@Override
		protected void onSoapDataSuccess() {
			
			// The status must be "true" in any letter case; otherwise the list and the selection
			// stay unchanged.
			String status=(String) parse_Result.get("status");
			if("true".equalsIgnoreCase(status))
			{
					// Replaces the shared field so the click listener indexes the same list the
					// adapter draws.
					faqs_arrayList=(ArrayList<String>) parse_Result.get("result");
					adapter.setList(faqs_arrayList);
					// With three entries index_last is 2. With an empty list it is -1, which
					// leaves problem_title unchanged and marks no row.
					int index_last=faqs_arrayList.size()-1;
					// preselect the last entry, if there is one
					if(index_last>=0)
					{
						problem_title=faqs_arrayList.get(index_last);
					}
					adapter.setSelected_posetion(index_last);
					adapter.notifyDataSetChanged();
			}
			
		}

	}

	/**
	 * Draws each FAQ string with a tick image shown only on selected_posetion. The selection is an
	 * index, so -1 or any out-of-range value shows no tick.
	 */
	class FAQs_ListView_Adapter extends BaseAdapter {
		Context mContext;
		LayoutInflater mInflater;
		ArrayList<String> list;
		int selected_posetion;

		public FAQs_ListView_Adapter(Context context, ArrayList<String> list) {
			this.list = list;
			this.mContext = context;
			mInflater = LayoutInflater.from(context);
			// Defaults to the last entry, or to -1 for an empty list.
			selected_posetion = list.size() - 1;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public String getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Inflates a row only when no recycled view is available, and caches its child views
			// in the tag for reuse.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.faqs_list_item, null);
				viewHolder.faq_textView = (TextView) convertView
						.findViewById(R.id.text_view_faq);
				viewHolder.isSelete = (ImageView) convertView
						.findViewById(R.id.image_is_selete);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.faq_textView.setText(list.get(position));
			// Visibility is set in both branches because a recycled row may still show the tick
			// from another position.
			if (position == selected_posetion) {
				viewHolder.isSelete.setVisibility(View.VISIBLE);
			} else {
				viewHolder.isSelete.setVisibility(View.GONE);
			}
			return convertView;
		}

		class ViewHolder {
			TextView faq_textView;
			ImageView isSelete;
		}

		public ArrayList<String> getList() {
			return list;
		}

		/**
		 * Only swaps the reference; callers must call notifyDataSetChanged for the rows to redraw.
		 */
		public void setList(ArrayList<String> list) {
			this.list = list;
		}

		public int getSelected_posetion() {
			return selected_posetion;
		}

		public void setSelected_posetion(int selected_posetion) {
			this.selected_posetion = selected_posetion;
		}
		
	}

}
