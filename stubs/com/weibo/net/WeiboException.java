// Stands in for WeiboException of the Sina Weibo Android SDK (com.weibo.net, not in any registry).
package com.weibo.net;

public class WeiboException extends Exception {
	
	public WeiboException(String message){
		super(message);
	}
}
