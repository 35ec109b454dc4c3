package com.zentetix.services;

import android.os.AsyncTask;
import android.os.Build;

import com.zentetix.v2.androidlib.SDK11;
import com.zentetix.v2.exceptions.EmptyAPIException;
import com.zentetix.v2.exceptions.GeoCoderServiceUnavailable;
import com.zentetix.v2.utils.StringsUtils;

import java.io.IOException;
import java.util.concurrent.RejectedExecutionException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Reverse geocoding: fetches the given API URL and keeps the first formatted address found.
 * 
 */
@SuppressWarnings("deprecation")
public class ReverseGeoCoder {

	private String address = "";
	@SuppressWarnings("unused")
	private ReverseGeoCodingTask task;

	/**
	 * The lookup runs asynchronously, so getAddress returns "" until the task finishes and finds
	 * an address.
	 */
	public ReverseGeoCoder(String api) {
		try {
			// A null or blank api starts no request and leaves the address as "".
			if (api == null || api.trim().length() == 0) {
				throw new EmptyAPIException();
			} else {
				task = new ReverseGeoCodingTask();
				// on API >= 11 the task is run on the thread pool executor
				try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						SDK11.executeOnThreadPool(task, new String[] { api });
					} else {
						task.execute(new String[] { api });
					}
				}
				// RejectedExecution is thrown when the executor cannot accept more tasks
				catch (RejectedExecutionException e) {

				}

			}

		} catch (EmptyAPIException e) {
			e.printStackTrace();
		}

	}

	private class ReverseGeoCodingTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... apilink) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(apilink[0]);
			// Any network failure returns "", which onPostExecute skips, so the address stays
			// unchanged.
			String response = "";
			try {

				HttpResponse r = httpclient.execute(httpget);

				HttpEntity entity = r.getEntity();
				if (entity != null) {
					response = EntityUtils.toString(r.getEntity());
				}

			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			String add = "";
			boolean exit = false;
			if (StringsUtils.isNotEmpty(result)) {
				try {
					JSONObject jObject = new JSONObject(result);
					// This runs before the status check, so a reply without "results" throws
					// JSONException and leaves the address unchanged.
					JSONArray array = jObject.getJSONArray("results");
					if (jObject.getString("status").equalsIgnoreCase("OK")) {
						// Stops at the first non-empty formatted_address; for entries "" then "X"
						// the address becomes "X".
						for (int i = 0; i < array.length() && !exit; i++) {
							add = array.getJSONObject(i).optString("formatted_address");
							if (StringsUtils.isNotEmpty(add)) {
								exit = true;
								setAddress(add);
							} else {
								add = "";
							}
						}
					} else {
						// A non-OK status keeps the current address.
						setAddress(address);
						try {
							throw new GeoCoderServiceUnavailable();
						} catch (GeoCoderServiceUnavailable e) {
							e.printStackTrace();
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	}

	private void setAddress(String add) {
		this.address = add;

	}

	public String getAddress() {
		return address;
	}

}
