// Stands in for AccessToken of the Sina Weibo Android SDK (com.weibo.net, not in any registry).
package com.weibo.net;

public class AccessToken {
	
	private String mToken;
	private String mSecret;
	private String mExpiresIn;
	
	public AccessToken(String token, String secret){
		mToken = token;
		mSecret = secret;
	}
	
	public String getToken(){
		return mToken;
	}
	
	public void setExpiresIn(String expiresIn){
		mExpiresIn = expiresIn;
	}
}
