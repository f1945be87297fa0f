// Stands in for DialogError of the Sina Weibo Android SDK (com.weibo.net, not in any registry): an
// authorization page failed or the server refused the authorization.
package com.weibo.net;

public class DialogError extends Throwable {
	
	public DialogError(String message){
		super(message);
	}
}
