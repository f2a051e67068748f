/*
 * Sends one asynchronous GET or POST through AsyncHttpClient with fixed JSON and locale headers,
 * optional caller headers and cookies kept for the app; the result reaches only the given response
 * handler.
 */
package com.solvelio.HybridCore;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.util.Map;

public class HttpRequestHelper {
	
	/**
	 * Same as the six-argument form with no extra headers.
	 */
	public static void request(Context context, String method, String url, 
			RequestParams params, AsyncHttpResponseHandler responseHandler) {
		request(context, method, url, params, null, responseHandler);
	}
	
	public static void request(Context context, String method, String url, 
			RequestParams params, Map<String, String> headers, AsyncHttpResponseHandler responseHandler) {
		// a new client each time, so one page's headers don't go with the next request; cookies are shared
		AsyncHttpClient client = new AsyncHttpClient();
		// Built on the application context, so each new client reads and writes the same persisted
		// cookies.
		PersistentCookieStore myCookieStore = new PersistentCookieStore(context.getApplicationContext());
		client.setCookieStore(myCookieStore);
		client.addHeader("Accept", "application/json");
		client.addHeader("Accept-Language", "zh-CN");
		client.addHeader("User-Agent", "android-async-http/1.4.1 (http://loopj.com/android-async-http)");
		client.addHeader("Referer", "http://app.example");
		if(headers != null){
			for(String header : headers.keySet()){
				client.addHeader(header, headers.get(header));
			}
		}
		// The match is case-sensitive: "GET" or any other value sends nothing, and the handler is
		// never called.
		if(method.equals("get")){
			client.get(url, params, responseHandler);
		}else if(method.equals("post")){
			client.post(url, params, responseHandler);
		}
	}
	
}
