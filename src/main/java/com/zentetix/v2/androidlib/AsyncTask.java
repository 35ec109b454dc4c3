package com.zentetix.v2.androidlib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.mkh.customdialogs.CustomProgressDialog;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.utils.NetConnectionUtil;
import com.zentetix.v2.widgets.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Base of the app's REST tasks: the optional progress dialog, the API URL builders and the HTTP
 * helpers that the subclasses call from {@link #doInBackground(String...)}.
 * <p>
 * The type parameters are only there for the few subclasses that parameterise it; the task itself
 * always runs with the request URL as its one String parameter ({@code execute(setupRequest())}) and
 * returns nothing. Most subclasses extend it raw, which is why {@code onPrePostExecute} and
 * {@code setupRequest} are declared in the non-generic {@link IRestTaskCallbacks}.
 * <p>
 * Every non-API member here is private on purpose: task bodies are inner classes of activities and
 * fragments, and an inherited field or method would hide the outer class's member of the same name
 * (mContext, haveNetConnection(), Log(), ...).
 */
@SuppressWarnings("deprecation")
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<String, Integer, Void>
		implements IRestTaskCallbacks {

	/** Connection and read timeout of every request, in milliseconds (as the login tasks use). */
	private static final int TIMEOUT_MS = 20000;

	/** The progress dialog shown while the task runs, or null. Subclasses dismiss it themselves too. */
	protected CustomProgressDialog mProgressDialog;

	private final Context taskContext;
	private final boolean showTaskDialog;
	private final int taskDialogMessageResId;

	/**
	 * @param ctx                the screen that runs the task (used for the dialog)
	 * @param showProgressDialog whether a progress dialog is shown from onPreExecute to onPostExecute
	 */
	public AsyncTask(Context ctx, boolean showProgressDialog) {
		this(ctx, showProgressDialog, 0);
	}

	/** As {@link #AsyncTask(Context, boolean)}, with the dialog's message (a string resource). */
	public AsyncTask(Context ctx, boolean showProgressDialog, int messageResId) {
		super();
		this.taskContext = ctx;
		this.showTaskDialog = showProgressDialog;
		this.taskDialogMessageResId = messageResId;
	}

	/**
	 * Takes over a dialog the caller made (and usually already shows); it is dismissed when the task
	 * ends.
	 */
	public AsyncTask(Context ctx, CustomProgressDialog dialog) {
		super();
		this.taskContext = ctx;
		this.showTaskDialog = false;
		this.taskDialogMessageResId = 0;
		this.mProgressDialog = dialog;
	}

	// ------------------------------------------------------------------ life cycle

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (!showTaskDialog) {
			return;
		}
		if (mProgressDialog == null && taskContext != null) {
			mProgressDialog = newTaskDialog(taskContext, taskDialogMessageResId);
		}
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			try {
				mProgressDialog.show();
			} catch (RuntimeException e) {
				// e.g. a window token that is gone (the screen was closed meanwhile)
				e.printStackTrace();
			}
		}
	}

	@Override
	protected abstract Void doInBackground(String... urls);

	@Override
	protected void onPostExecute(Void unusedResult) {
		super.onPostExecute(unusedResult);
		dismissProgressDialog(mProgressDialog);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		dismissProgressDialog(mProgressDialog);
	}

	/** Dismisses the dialog if it is showing; null-safe and safe to call from any thread. */
	public void dismissProgressDialog(Dialog dialog) {
		if (dialog == null) {
			return;
		}
		try {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (RuntimeException e) {
			// the window the dialog belonged to is already gone
			e.printStackTrace();
		}
	}

	private static CustomProgressDialog newTaskDialog(Context ctx, int messageResId) {
		CustomProgressDialog dialog = new CustomProgressDialog(ctx, R.style.Theme_Transparent);
		if (messageResId != 0) {
			dialog.setMessage(messageResId);
		}
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.setProgressStyle(0);
		dialog.setProgress(0);
		return dialog;
	}

	// ------------------------------------------------------------------ URL builders

	/**
	 * The content API URL of an action: {@code IPConstants.BASEURL + "?action=<action>&userid=<userid>"}.
	 * It already holds the '?', so callers append {@code "&key=value"}. A trailing '?' and ".php" are
	 * taken off the action ({@code "bookingprovider.php?"} gives {@code action=bookingprovider}).
	 */
	public String getBaseUrl(String action) {
		return buildApiUrl(IPConstants.BASEURL, action);
	}

	/** {@link #getBaseUrl(String)} over https. */
	public String getBaseHttpsUrl(String action) {
		String url = getBaseUrl(action);
		return url.startsWith("http://") ? "https://" + url.substring("http://".length()) : url;
	}

	/** The old (pre-v2) API: the same host without the "v2/" path, same query. */
	public String getOldBaseUrl(String action) {
		return buildApiUrl(IPConstants.BASEURI, action);
	}

	private static String buildApiUrl(String base, String action) {
		String userid = IPConstants.app_settings.get("userid");
		return base + "?action=" + urlEncode(actionName(action)) + "&userid=" + urlEncode(userid);
	}

	/** "bookingprovider.php?" -> "bookingprovider". */
	private static String actionName(String action) {
		String name = action == null ? "" : action.trim();
		while (name.endsWith("?")) {
			name = name.substring(0, name.length() - 1);
		}
		if (name.toLowerCase().endsWith(".php")) {
			name = name.substring(0, name.length() - 4);
		}
		return name;
	}

	private static String urlEncode(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	// ------------------------------------------------------------------ HTTP helpers

	/**
	 * HTTP GET of {@code url}. Returns the response body, or null when there is no network, the request
	 * fails or the server answers with no body or a 5xx status; then the error view (if given) is made
	 * visible and pBarLayout hidden, on the UI thread.
	 */
	public String queryRESTurl(Context ctx, String url, View errorView, View pBarLayout) {
		HttpGet get;
		try {
			get = new HttpGet(url);
		} catch (RuntimeException e) {
			// null or malformed URL
			e.printStackTrace();
			showRequestFailure(ctx, errorView, pBarLayout);
			return null;
		}
		return runRequest(ctx, get, errorView, pBarLayout);
	}

	/**
	 * HTTP POST of {@code form} as application/x-www-form-urlencoded (UTF-8) to {@code url}; result and
	 * failure handling as {@link #queryRESTurl(Context, String, View, View)}.
	 */
	public String queryRESTurlPost(Context ctx, String url, HashMap<String, String> form, View errorView,
			View pBarLayout) {
		HttpPost post;
		try {
			post = new HttpPost(url);
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			if (form != null) {
				for (Map.Entry<String, String> entry : form.entrySet()) {
					String value = entry.getValue();
					pairs.add(new BasicNameValuePair(entry.getKey(), value == null ? "" : value));
				}
			}
			post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			showRequestFailure(ctx, errorView, pBarLayout);
			return null;
		} catch (RuntimeException e) {
			e.printStackTrace();
			showRequestFailure(ctx, errorView, pBarLayout);
			return null;
		}
		return runRequest(ctx, post, errorView, pBarLayout);
	}

	/**
	 * HTTPS GET (the server certificate is checked against the JVM's / device's default trust); result
	 * and failure handling as {@link #queryRESTurl(Context, String, View, View)}.
	 */
	public String queryRESTurlHttpsGet(Context ctx, String url, View errorView, View pBarLayout) {
		// The transport follows the URL's scheme (https: HttpsURLConnection), so this is the plain GET.
		return queryRESTurl(ctx, url, errorView, pBarLayout);
	}

	private String runRequest(Context ctx, HttpUriRequest request, View errorView, View pBarLayout) {
		if (ctx != null && !NetConnectionUtil.haveNetConnection(ctx)) {
			showRequestFailure(ctx, errorView, pBarLayout);
			return null;
		}
		String body = null;
		try {
			if ("https".equalsIgnoreCase(request.getURI().getScheme())) {
				body = runOverHttpsUrlConnection(request);
			} else {
				body = runOverHttpClient(request);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		if (body == null) {
			showRequestFailure(ctx, errorView, pBarLayout);
		}
		return body;
	}

	/** http: Apache HttpClient, as the app's own tasks do. The body, or null for no body or a 5xx answer. */
	private static String runOverHttpClient(HttpUriRequest request) throws IOException {
		DefaultHttpClient client = newRestClient();
		try {
			HttpResponse response = client.execute(request);
			int status = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			if (entity == null) {
				return null;
			}
			String text = EntityUtils.toString(entity, "UTF-8");
			return status < 500 ? text : null;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * https: HttpsURLConnection with the platform's default SSL socket factory and hostname check
	 * (the device's trusted CAs; on the JVM the default SSLContext / javax.net.ssl.trustStore).
	 * The Apache client is not used here because the platform ships its own, older
	 * org.apache.http.conn.ssl.SSLSocketFactory, which the HttpClient 4.5 connection code cannot use.
	 */
	private static String runOverHttpsUrlConnection(HttpUriRequest request) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(request.getURI().toString()).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setRequestMethod(request.getMethod());
			if (request instanceof HttpEntityEnclosingRequest
					&& ((HttpEntityEnclosingRequest) request).getEntity() != null) {
				HttpEntity entity = ((HttpEntityEnclosingRequest) request).getEntity();
				byte[] form = EntityUtils.toByteArray(entity);
				conn.setDoOutput(true);
				if (entity.getContentType() != null) {
					conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
				}
				OutputStream out = conn.getOutputStream();
				try {
					out.write(form);
				} finally {
					out.close();
				}
			}
			int status = conn.getResponseCode();
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in == null) {
				return null;
			}
			String text;
			try {
				text = IOUtils.toString(in, "UTF-8");
			} finally {
				in.close();
			}
			return status < 500 ? text : null;
		} finally {
			conn.disconnect();
		}
	}

	/** Apache HttpClient with 20 s timeouts (used for http only). */
	private static DefaultHttpClient newRestClient() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MS);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT_MS);
		HttpConnectionParams.setTcpNoDelay(params, true);
		return new DefaultHttpClient(params);
	}

	/** Shows the error view (and hides the progress bar layout) on the UI thread, if an error view is given. */
	private static void showRequestFailure(Context ctx, final View errorView, final View pBarLayout) {
		if (errorView == null) {
			return;
		}
		Runnable show = new Runnable() {
			public void run() {
				errorView.setVisibility(View.VISIBLE);
				if (pBarLayout != null) {
					pBarLayout.setVisibility(View.GONE);
				}
			}
		};
		if (ctx instanceof Activity) {
			((Activity) ctx).runOnUiThread(show);
		} else {
			new Handler(Looper.getMainLooper()).post(show);
		}
	}
}
