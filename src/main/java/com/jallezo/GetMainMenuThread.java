/*
 * Runs one HTTP request off the calling thread and reports to a Handler with a single Message. On
 * success the Message carries the body decoded as GBK under the caller's what code; any exception,
 * including a non-200 status, gives what -100 and obj "-100". The constructor only stores its
 * inputs, and nothing happens until start() is called. The connection manager is shut down in
 * finally before the message goes out, whichever way the request ended.
 */
package com.jallezo;

import android.os.Handler;
import android.os.Message;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Fetches url ("GET", or "POST" with params as a form body such as "url=<DES hex>") and posts
 * the reply, read as GBK, with what; any failure posts what -100 with obj "-100".
 */
public class GetMainMenuThread extends Thread {
	String url;
	String method;
	String params;
	Handler mHandler;
	int what;

	public GetMainMenuThread(String url, String method, String params, Handler mHandler, int what) {
		this.url = url;
		this.method = method;
		this.params = params;
		this.mHandler = mHandler;
		this.what = what;
	}

	@Override
	public void run() {
		Message m = new Message();
		DefaultHttpClient httpclient = null;
		try {
			httpclient = new DefaultHttpClient();
			// an https base address is served through the app's own socket factory
			httpclient.getConnectionManager().getSchemeRegistry()
					.register(new Scheme("https", new SSLSocketFactoryImp(null), 443));
			// The connect timeout is 15 s and the read timeout 30 s; exceeding either throws into
			// the catch, so the caller gets -100.
			HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 15000);
			HttpConnectionParams.setSoTimeout(httpclient.getParams(), 30000);

			HttpUriRequest request;
			// Any method other than exactly "POST", including null or lower-case "post", sends a
			// GET, and params is then ignored.
			if ("POST".equals(method)) {
				HttpPost httppost = new HttpPost(url);
				// A null params sends an empty body; the body text is written as GBK bytes.
				StringEntity entity = new StringEntity(params == null ? "" : params, "GBK");
				entity.setContentType("application/x-www-form-urlencoded");
				httppost.setEntity(entity);
				request = httppost;
			} else {
				request = new HttpGet(url);
			}

			HttpResponse response = httpclient.execute(request);
			// Any status other than 200 is thrown as an error, so the caller gets -100 rather than
			// an error page's text.
			if (response.getStatusLine().getStatusCode() != 200) {
				throw new Exception("status " + response.getStatusLine());
			}
			String data = new String(EntityUtils.toByteArray(response.getEntity()), "GBK");
			m.what = what;
			m.obj = data;
		} catch (Exception e) {
			e.printStackTrace();
			m.what = -100;
			m.obj = "-100";
		} finally {
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}
		// Sent once after the try, so the handler receives either the data or -100 on the thread
		// its Handler belongs to.
		mHandler.sendMessage(m);
	}
}
