/*
 * Runs a SOAP request off the UI thread and reports its outcome to an Android Handler as one
 * integer status code. handle_data starts a GetDataThread, whose run calls handleNetwrokData. That
 * method calls the caller's getSoapData, reads the network_state string, and on NETWORK_OK passes
 * the Result entry to getParser_Result. The resulting code, or -5 if anything throws, is sent as
 * message.what through the handler. Only the code crosses threads, so any parsed data the caller
 * needs must be kept by its Get_Handle_SoapData implementation.
 */
package com.comm;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

	/**
	 * 
	 * 本类为soap数据请求处理工具类
	 * <p>通过该类可进行异步soap数据请求(参考GetDataThread)，并可直接处理soap请求完成后的
	 * 处理工作</p>
	 * 
	 *soap数据请求结束后，将返回给handler状态码，状态code可由POCommon静态常量提供
	*/
public class Handle_SoapData {

	
	
	/**
	 * 用于处理soap数据请求，并根据状态，解析数据
	 * 
	 * @param handler 状态码收集handler
	 * @param soapDataHandler 数据请求处理接口实现
	 */
	public static void handle_data(Handler handler,
			                       Get_Handle_SoapData soapDataHandler){
		
		Thread thread = new GetDataThread(handler, soapDataHandler);		
		thread.start();
	}

	/**
	 * 结合WebService数据获取，进行异常情况处理
	 * @param soapDataHandler 数据请求处理接口
	 * @return 状态码
	 * @throws Exception
	 */
	private static int handleNetwrokData(Get_Handle_SoapData soapDataHandler)
			  throws Exception {
		
		// NETWORK_UNKNOWN and any unrecognised state leave this unchanged.
		int code = POCommon.ERROR_CODE_NETWORK_UNKNOWN;
		
		Map<String, Object> parse_Result = new HashMap<String, Object>();
		
		Map<String, Object> soap_result = soapDataHandler.getSoapData();
		
		// A map without a network_state entry makes the equals call below throw, and run then
		// reports -5.
		String network_state = (String) soap_result.get(POCommon.NETWORK_STATE);
		
		if (network_state.equals(POCommon.NETWORK_OK)) {
			// NETWORK_OK with no Result entry yields ERROR_CODE_NO_RESPONSE (0) rather than
			// success.
			if(soap_result.get(POCommon.KEY_SOAP_DATA_RESULT)!=null){
				Object parser_content = soap_result.get(POCommon.KEY_SOAP_DATA_RESULT);
				//Map<String,Object>解析结果
				parse_Result = soapDataHandler.getParser_Result(parser_content);
				//设置成功标志
				code = POCommon.SOAP_DATA_SUCCESS;
			}else{
				//设置服务器错误
				code = POCommon.ERROR_CODE_NO_RESPONSE;
			}
			//无网络
		} else if (network_state.equals(POCommon.NETWORK_UNKNOWN)) {
			
		//网络超时
		} else if (network_state.equals(POCommon.NETWORK_TIMEOUT)) {
			//设置超时标志
			code = POCommon.ERROR_CODE_NETWORK_TIMEOUT;
			
			//服务器无法到达
		} else if (network_state.equals(POCommon.NETWORK_UNREACHABLE)) {
			//设置服务器无法到达标志
			code = POCommon.ERROR_CODE_NETWORK_UNREACHABLE;
			
			//数据解析错误
		} else if (network_state.equals(POCommon.NETWORK_XML_PARSER_ERROR)) {
			//设置xml错误标志
			code = POCommon.ERROR_CODE_NETWORK_XML_PARSER_ERROR;					
		}
		
	
		return code;
	}
	
	/** 
	 * 为了增强用户体验
	 *  
	 * <p>soap数据请求处理若在UI线程完成，若数据量稍大，将卡屏，UI无响应</p>
	 * <p>因此通过线程处理异步处理任务，处理结束要求发送hanlder通知任务完成</p>
	 * 
	 */
	private static class GetDataThread extends Thread {
		
		private Handler handler;
		private Get_Handle_SoapData hanleSoapData;

		
		/**
		 * 
		 * 通过构造方法来确定数据请求任务以及任务结束后通知Handler
		 * 
		 * @param handler 任务处理结束后通知消息的Handler
		 * @param soapDataHandler 数据请求接口实现
		 */
		public GetDataThread(Handler handler, 
                             Get_Handle_SoapData soapDataHandler) {
			this.handler = handler;
			this.hanleSoapData = soapDataHandler;
		}

		public void run() {
		
			int result;
			
			try {
				/* 获取网络数据并处理 */
				result = Handle_SoapData.handleNetwrokData(hanleSoapData);
			} catch (Exception e) {
				//其他类型错误
				result = -5;
				e.printStackTrace();
			}

			// obtainMessage ties the message to this handler, so sendMessage delivers it on the
			// handler's own thread and not on this worker thread.
			Message message = this.handler.obtainMessage();
			message.what = result;
			this.handler.sendMessage(message);
		}
	}

	
}
