package com.valrato.query;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of every query: a synchronous request to the server whose base URL is the system property
 * valrato.server. GET sends the URL parameters, POST sends nameValuePairs as a form.
 */
public abstract class WebQuery {

	public static final String DEVICE_TOKEN = "device_token";
	public static final String USER_TOKEN = "user_token";
	public static final String USER_ID = "user_id";
	public static final String LIST_OFFSET = "offset";
	public static final String LIST_LIMIT = "limit";

	public static final int ERROR_CONNECTION = 101;
	public static final int ERROR_JSON = 102;
	public static final int ERROR_HTTP = 103;

	protected URLBuilder mURLBuilder = new URLBuilder();
	protected List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	protected JSONObject mJSONResponse;

	private String mMethod;
	private WebQueryError mError;

	public WebQuery() {
		this("GET");
	}

	public WebQuery(String method) {
		mMethod = method;
	}

	public void getResponse() {
		getResponse(mMethod);
	}

	public void getResponse(String method) {
		mJSONResponse = null;
		mError = null;
		String body;
		try {
			body = send(mURLBuilder.build(System.getProperty("valrato.server", "http://localhost:8080/")), method, nameValuePairs);
		} catch (HttpError e) {
			setError(ERROR_HTTP, e.getMessage());
			return;
		} catch (IOException e) {
			setError(ERROR_CONNECTION, e.toString());
			return;
		}
		try {
			mJSONResponse = new JSONObject(body);
			// An answer may carry the server's own error code; it is kept beside the result.
			Object error = mJSONResponse.opt("error");
			if (error instanceof Number && ((Number) error).intValue() != 0)
				setError(((Number) error).intValue(), mJSONResponse.optString("message"));
		} catch (JSONException e) {
			setError(ERROR_JSON, e.getMessage());
		}
	}

	/**
	 * An answer with an HTTP status of 300 or more.
	 */
	public static class HttpError extends IOException {
		public HttpError(String message) {
			super(message);
		}
	}

	/**
	 * One synchronous request; a POST sends the pairs as a form. Returns the body.
	 */
	public static String send(String url, String method, List<NameValuePair> pairs) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			connection.setRequestMethod(method);
			if (method.equals("POST")) {
				StringBuilder form = new StringBuilder();
				for (NameValuePair pair : pairs) {
					if (form.length() > 0)
						form.append('&');
					form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=').append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
				}
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				out.write(form.toString().getBytes("UTF-8"));
				out.close();
			}
			int code = connection.getResponseCode();
			if (code >= 300)
				throw new HttpError(code + " " + connection.getResponseMessage());
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;)
				bytes.write(buf, 0, n);
			in.close();
			return bytes.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * True when the request went through and its answer is a JSON object.
	 */
	public boolean getResult() {
		return mJSONResponse != null;
	}

	/**
	 * Why the last request failed, or the server's error code; null when neither.
	 */
	public WebQueryError getError() {
		return mError;
	}

	private void setError(int code, String message) {
		mError = new WebQueryError();
		mError.code = code;
		mError.message = message;
	}

	public abstract WebQueryData getData();
}
