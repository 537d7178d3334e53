package com.valrato.twitter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.valrato.query.WebQuery;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Stand-in for the Twitter sign-in and posting service, which is not rebuilt: it talks to the
 * plain social stand-in at the address in system property "valrato.social"
 * (GET twitter/authorize gives a token and secret, POST twitter/status posts a tweet).
 * The token is kept in SharedPreferences, so hasAccessToken sees it on the next start.
 */
public class TwitterApp {

	public interface TwDialogListener {
		void onComplete(String value);
		void onError(String value);
	}

	private static final String PREFS = "twitter";
	private static final String TOKEN = "access_token";
	private static final String SECRET = "access_token_secret";

	private final SharedPreferences prefs;
	private final TwDialogListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * The consumer key and secret are placeholders: the stand-in asks for none.
	 */
	public TwitterApp(Context context, String consumerKey, String consumerSecret, TwDialogListener listener) {
		this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		this.listener = listener;
	}

	public boolean hasAccessToken() {
		return prefs.getString(TOKEN, null) != null;
	}

	/**
	 * Asks for a token off the main thread, stores it, and then calls the listener on the main
	 * thread: onComplete with the token, or onError with the reason.
	 */
	public void authorize() {
		new Thread() {
			@Override
			public void run() {
				try {
					JSONObject json = request("GET", "twitter/authorize");
					final String token = json.getString("token");
					prefs.edit().putString(TOKEN, token).putString(SECRET, json.getString("secret")).apply();
					handler.post(new Runnable() {
						public void run() {
							listener.onComplete(token);
						}
					});
				} catch (final Exception e) {
					handler.post(new Runnable() {
						public void run() {
							listener.onError(String.valueOf(e.getMessage()));
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Posts a tweet with the stored token. Runs on the calling thread and throws when the
	 * request fails or is refused.
	 */
	public void updateStatus(String status) throws Exception {
		JSONObject json = request("POST", "twitter/status", "token", prefs.getString(TOKEN, ""), "status", status);
		if (!json.optBoolean("success"))
			throw new Exception("status not posted: " + json);
	}

	/**
	 * One request to the social stand-in (also used for the Facebook share). The form is given as
	 * name, value, name, value...; a null value is sent empty. Throws on an HTTP error or a body
	 * that is not a JSON object.
	 */
	public static JSONObject request(String method, String path, String... form) throws Exception {
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (int i = 0; i + 1 < form.length; i += 2)
			pairs.add(new BasicNameValuePair(form[i], form[i + 1]));
		return new JSONObject(WebQuery.send(System.getProperty("valrato.social", "http://localhost:8080/social/") + path, method, pairs));
	}
}
