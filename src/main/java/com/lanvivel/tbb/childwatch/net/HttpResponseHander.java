/*
 * Base response handler. It decodes a successful body as UTF-8 and passes the string to the
 * subclass's onSuccess(String). Any failure, whatever its status, shows a network-error toast, so
 * subclasses handle only successes.
 */
package com.lanvivel.tbb.childwatch.net;

import android.content.Context;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.nio.charset.Charset;

import org.apache.http.Header;

public abstract class HttpResponseHander extends AsyncHttpResponseHandler {

	private final Context context;

	public HttpResponseHander(Context context) {
		this.context = context;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		// A missing body becomes an empty string, so subclasses get no null.
		onSuccess(responseBody == null ? "" : new String(responseBody, Charset.forName("UTF-8")));
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		// Status and body are ignored, so an HTTP 500 shows the same toast as a lost connection.
		Toast.makeText(context, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
	}

	public abstract void onSuccess(String response);
}
