/*
 * A base class for one-shot SOAP requests. It is a Handler that can show a progress dialog and
 * passes itself to Handle_SoapData both as the request source and as the result receiver.
 * handleMessage then closes the dialog and sends the reply code to one callback. Subclasses supply
 * getSoapData and getParser_Result from Get_Handle_SoapData, plus onSoapDataSuccess; the error
 * callbacks show toasts by default and can be overridden.
 */
package com.comm;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.calnezo.poa.R;
import com.util.ProgressDialog_Flight;

import java.util.Map;

abstract public class SoapDataHandler_SingleRequest extends Handler 
		implements Get_Handle_SoapData {
	
	/**
	 * Filled by a subclass's getParser_Result and read by its onSoapDataSuccess.
	 */
	protected  Map<String, Object> parse_Result; 
	protected Context mContext;
	protected ProgressDialog_Flight progressDialog;
	protected boolean isShowProgress=true; //是否显示progress ui
	protected boolean is_progressing=false;
	
	
	/**
	 * The cancel listener is empty, so closing the dialog hides it without stopping the request or
	 * calling any callback.
	 */
	public SoapDataHandler_SingleRequest(Context context,String textProgressing){
		
		this.mContext=context;
		isShowProgress=true;
		progressDialog=new ProgressDialog_Flight(context);
		if(progressDialog!=null){
			progressDialog.setMessage(textProgressing);
			progressDialog.setOnCancelListener(cancelListener);
		}
		
	}
	
	public SoapDataHandler_SingleRequest(Context context) {
		this(context,context.getString(R.string.loading));
	}
	
	DialogInterface.OnCancelListener cancelListener=new DialogInterface.OnCancelListener() {
		
		@Override
		public void onCancel(DialogInterface dialog) {
		}
	};
	
	public boolean isProcess(){
		return is_progressing;
	}
	
	/**
	 * The flag is stored so that handleMessage cancels the dialog only when this request showed
	 * it.
	 */
	public void process(boolean isShowProgress)
	{
		if(is_progressing==false){
			this.isShowProgress=isShowProgress;
			if(isShowProgress)
				progressDialog.show();
			Handle_SoapData.handle_data(this, this);
		}
		
	}
	
	
	@Override
	public void handleMessage(Message msg){

		// Runs on this Handler's looper thread. The flag is reset and the dialog closed before
		// dispatch, so a callback can start a new request.
		is_progressing=false;
		
		if(isShowProgress)
			progressDialog.cancel();
		// Success and each network error code from POCommon have their own callback. Any other
		// code gets the generic error.
		switch (msg.what) {
			
	
		case POCommon.ERROR_CODE_NETWORK_UNKNOWN:
			onNetworkUnknow();
			
			break;

		case POCommon.ERROR_CODE_NETWORK_TIMEOUT:
			onNetworkTimeout();
			break;
			
		case POCommon.ERROR_CODE_NETWORK_UNREACHABLE:
			onNetworkUnreachable();
			break;
			
	
		case POCommon.SOAP_DATA_SUCCESS:
			onSoapDataSuccess();
			break;
			
		case POCommon.ERROR_CODE_NETWORK_XML_PARSER_ERROR:
			onNetworkXmlParserError();
			break;
		default:
			onUnknownError();
			break;
		}
		
		
	}
	
	protected void onNetworkUnknow(){
		Toast.makeText(mContext, "网络未知，查看网络连接", Toast.LENGTH_SHORT).show();
	}
	protected void onNetworkTimeout(){
		Toast.makeText(mContext, "查询超时，请重新查询", Toast.LENGTH_SHORT).show();
	}
	protected void onNetworkUnreachable(){
		Toast.makeText(mContext, "网络不可达,请检查网络连接", Toast.LENGTH_SHORT).show();
	}
	protected void onNetworkXmlParserError(){
		Toast.makeText(mContext, "网络解析错误", Toast.LENGTH_SHORT).show();
	}
	protected void onUnknownError(){
		Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Called only for POCommon.SOAP_DATA_SUCCESS; parse_Result then holds whatever
	 * getParser_Result stored.
	 */
	protected abstract void onSoapDataSuccess();
	
}
