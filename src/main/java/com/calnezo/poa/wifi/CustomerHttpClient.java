/*
 * Builds a fresh Apache HttpClient on each call. The same timeout, in milliseconds, limits both
 * connecting and each socket read; only the http scheme on port 80 is registered, and a
 * thread-safe pooled connection manager lets several threads share the returned client.
 */
package com.calnezo.poa.wifi;

import java.net.ProxySelector;

import org.apache.http.client.HttpClient;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * HttpClient for the portal pages: plain http, the given connect and read timeout, no redirect
 * following (callers handle 302 themselves), usable from several threads, system proxy honoured.
 */
public class CustomerHttpClient {

	public static HttpClient getHttpClient(int timeout) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, timeout);
		HttpConnectionParams.setSoTimeout(params, timeout);
		HttpClientParams.setRedirecting(params, false);
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		DefaultHttpClient client = new DefaultHttpClient(new ThreadSafeClientConnManager(schemeRegistry), params);
		// The route planner asks the default ProxySelector for each request, so the device's proxy
		// setting applies.
		client.setRoutePlanner(new ProxySelectorRoutePlanner(schemeRegistry, ProxySelector.getDefault()));
		return client;
	}
}
