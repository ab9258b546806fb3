/*
 * Holds one HttpClient for the whole app, built with a pooling connection manager so login and
 * device registration share connections and cookies.
 */
package com.torvalio.m85pro.application;

import android.app.Application;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

public class M85ProApplication extends Application {

	private HttpClient httpclient;
	
	public M85ProApplication() {
		super();
		httpclient = new DefaultHttpClient(new PoolingClientConnectionManager());
	}
	
	public HttpClient getHttpclient() {
		return httpclient;
	}
	
}
