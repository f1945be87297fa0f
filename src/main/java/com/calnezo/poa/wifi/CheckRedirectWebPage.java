/*
 * Fetches one web page on a private looper thread and reports the outcome through four abstract
 * callbacks on the thread that built the object. start() launches ChildThread, which creates
 * mChildHandler and reports ready. The main handler then asks it to fetch, and the child sends a
 * GET, or a POST when an entity was given. The buffered response or an error comes back as a
 * message. The main handler quits the child looper and dispatches on the status code: 200 parses
 * the body, 302 reports the redirect, and any other code reports a connection error. The
 * no-argument Handler() needs the constructing thread to have a Looper.
 */
package com.calnezo.poa.wifi;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.util.EntityUtils;

public abstract class CheckRedirectWebPage {
	String url;
	HttpEntity mEntity;
	
	/**
	 * Message codes are shared by the main and child handlers and are switched on in both of them.
	 */
	private static final int MSG_START_GET_WEBPAGE = 1;
	private static final int MSG_FETCH_COMPLETE = 2;
	private static final int MSG_CHILD_READAY = 3;
	private static final int MSG_CONNECTION_ERROR = 4;
	
	/**
	 * mChildHandler is assigned inside the child thread. The main handler uses it only after
	 * MSG_CHILD_READAY, which is sent after that assignment, so it is never null at that point.
	 */
	Handler mMainHandler, mChildHandler;
	
	public CheckRedirectWebPage(String url){
		this(url, null);
	}
	
	public CheckRedirectWebPage(String url, HttpEntity entity){
		this.url = url;
		mEntity = entity;
		mMainHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case MSG_CHILD_READAY:
					Message toChild = mChildHandler.obtainMessage();
					toChild.what = MSG_START_GET_WEBPAGE;
					mChildHandler.sendMessage(toChild);
					break;
				case MSG_FETCH_COMPLETE:
					// Quitting the child looper lets ChildThread.run return, so each started
					// thread performs exactly one fetch.
					mChildHandler.getLooper().quit();
					HttpResponse response = (HttpResponse) msg.obj;
					StatusLine statusLine = response.getStatusLine();
					HttpEntity entity = response.getEntity();
					int code = statusLine.getStatusCode();
					// Only 302 counts as a redirect. For example, a 301 or a 404 falls into this
					// branch and becomes a connection error.
					if(code != HttpStatus.SC_OK && code != HttpStatus.SC_MOVED_TEMPORARILY){
						//连接失败（不同重定向失败和普通的getWebPage）
						onConnectionError();
					}else if(code == HttpStatus.SC_MOVED_TEMPORARILY){
						//重定向
						Header[] headers = response.getHeaders("Location");
						// A 302 that has no Location header fires no callback at all.
						if(headers != null && headers.length != 0){
							// When several Location headers are present, the last one wins.
							final String newUrl = headers[headers.length - 1].getValue();
							onRedirectURL(newUrl);
						}
					}else{
						//解析网页
						String result = null;
						try{
							// This reads the entity that was buffered on the child thread, so no
							// network I/O happens on this thread.
							result = EntityUtils.toString(entity);
							onCheckResult(result);
						}catch(ParseException e){
							e.printStackTrace();
							onParseError();
						}catch(IOException e){
							e.printStackTrace();
							onConnectionError();
						}
					}

					// The content is closed after the callbacks run, whichever branch was taken.
					if(entity != null){
						try {
							entity.getContent().close();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					break;
				case MSG_CONNECTION_ERROR:
					mChildHandler.getLooper().quit();
					onConnectionError();
					break;
				default:break;
				}
			}
			
		};
	}
	
	public void start(){
		new ChildThread().start();
	}
	
	/**
	 * Runs on the child thread. Any response with any status goes back as MSG_FETCH_COMPLETE, and
	 * only protocol or I/O exceptions become MSG_CONNECTION_ERROR.
	 */
	private void getWebPageCommon(HttpUriRequest request){
		Message toMain = mMainHandler.obtainMessage();
		InputStream in = null;
		boolean inputAvalable = false;
		HttpClient httpClient = CustomerHttpClient.getHttpClient(10000);
		
		try {
			HttpResponse response = httpClient.execute(request);
			// the response entity is buffered here, so the main thread reads it from memory
			if(response.getEntity() != null)
				response.setEntity(new BufferedHttpEntity(response.getEntity()));
			toMain.what = MSG_FETCH_COMPLETE;
			toMain.obj = response;
			mMainHandler.sendMessage(toMain);
			
		} catch (ClientProtocolException e) {
			toMain.what = MSG_CONNECTION_ERROR;
			mMainHandler.sendMessage(toMain);
			e.printStackTrace();
		} catch (IOException e) {
			toMain.what = MSG_CONNECTION_ERROR;
			mMainHandler.sendMessage(toMain);
			e.printStackTrace();
		}finally{
			if(inputAvalable){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}
	
	public void getWebPage(String URL){

		HttpGet request = new HttpGet(URL);
		getWebPageCommon(request);
	}
	
	public void getWebPage(HttpEntity entity, String URL){
		HttpPost request = new HttpPost(URL);
		request.setEntity(entity);
		getWebPageCommon(request);
	}
	

	class ChildThread extends Thread{
		private static final String INNER_TAG = "Thread to fetch web page for checking wifi access";
		@Override
		public void run() {
			// Looper.prepare must come before the Handler is created at 247, so that handler binds
			// to this thread rather than failing.
			Looper.prepare();
			setName("ChildThreadWebPage");
			mChildHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					switch(msg.what){
					case MSG_START_GET_WEBPAGE:
						if(mEntity == null)
							getWebPage(url);
						else
							getWebPage(mEntity, url);
						break;
					default:break;
					}
				}
			};
			// The ready signal is sent only after mChildHandler exists, which is what the main
			// handler relies on.
			Message toMain = mMainHandler.obtainMessage();
			toMain.what = MSG_CHILD_READAY;
			mMainHandler.sendMessage(toMain);
			
			// Blocks here processing messages until the main handler quits this looper after the
			// result or error arrives.
			Looper.loop();
		}
		
	}
	/**
	 * All four callbacks are invoked by mMainHandler, so they run on the thread that constructed
	 * this object.
	 */
	public abstract void onCheckResult(String result);
	public abstract void onRedirectURL(String url);
	public abstract void onParseError();
	public abstract void onConnectionError();
}
