/*
 * Shows the insurance terms fetched through a SOAP request, parses the JSON reply into an
 * Insurance object, displays its content text and keeps its price. The checkbox starts from the
 * boolean passed in under "key_data_object". Pressing back returns that checkbox state and the
 * price as a RESULT_OK result.
 */
package com.elrara;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calnezo.poa.Head_Title_Activity;
import com.calnezo.poa.R;
import com.comm.SoapDataHandler_SingleRequest;
import com.google.gson.Gson;
import com.calnetra.GetDataBySoap;

import java.util.Map;

/**
 * 保险说明 界面
 *
 */
public class Insurance_detailsActivity extends Head_Title_Activity{
	private TextView cotentView;
	/**
	 * Stays 0.0 until the SOAP reply arrives, so backing out earlier returns a price of 0.0.
	 */
	private double insurancePrice;//保险
	private CheckBox buyCheckBox;
	
	/**
	 * Built in initHandler, which onCreate calls before process, so the field is set before the
	 * request starts.
	 */
	private  com.comm.SoapDataHandler_SingleRequest getInsurance;//获得保险信息
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.insurance_details);
		((TextView) findViewById(R.id.title)).setText("保险说明");//设置头部
		
		buyCheckBox=(CheckBox) findViewById(R.id.tb);
		cotentView=(TextView) findViewById(R.id.cotentText);
		initHandler();
		getInsurance.process(true);
		
		boolean isBuy=getIntent().getBooleanExtra("key_data_object", false);
		
		buyCheckBox.setChecked(isBuy);
	}
	 @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event)
	    {
	        if (keyCode == KeyEvent.KEYCODE_BACK)
	        {
				Intent intent = new Intent();
				// Uses the same key the caller passed in, so the caller reads the updated choice
				// under the name it used.
				intent.putExtra("key_data_object", buyCheckBox.isChecked());
				intent.putExtra("key_detail", insurancePrice);
				setResult(RESULT_OK,intent);
				finish();
	        }
	        return super.onKeyDown(keyCode, event);
	    }
	
	/**
	 * 初始化SoapHandler
	 */
	private void initHandler(){
		getInsurance=new SoapDataHandler_SingleRequest(this) {
			// Holds the raw reply text between getParser_Result, which stores it, and
			// onSoapDataSuccess, which reads it.
			String content;
			@Override
			public Map<String, Object> getSoapData() {
				return GetDataBySoap.GetInsurance();
			}
			
			@Override
			public Map<String, Object> getParser_Result(Object parserContent) {
				content= parserContent.toString();
				return null;
			}
			@Override
			protected void onSoapDataSuccess() {
				Gson gson=new Gson();
				// The reply must be JSON that Gson can map onto Insurance; the content text is
				// trimmed before display.
				Insurance insurance=gson.fromJson(content,Insurance.class);
				cotentView.setText(insurance.getCotent().trim());
				insurancePrice=insurance.getPrice();
			}
			
		};
	}
}
