package com.valrato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.valrato.helpers.CommonHelper;
import com.valrato.settings.AppSettings;
import com.valrato.stubs.StubServer;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the replacement server with stubs/data.json on a free port and points the app's
 * valrato.server and valrato.social at it: as a rule, @Rule public final TestServer server = new
 * TestServer(), a fresh one for each test, stopped after it; or TestServer.start() and
 * TestServer.stop(). Also the helpers that the tests share.
 */
public class TestServer extends ExternalResource {

	private static StubServer server;

	@Override
	protected void before() {
		start();
	}

	@Override
	protected void after() {
		stop();
	}

	/** The running server. */
	public StubServer get() {
		return server;
	}

	/** A table of the server's data, as it keeps it in memory. */
	public JSONArray table(String name) throws Exception {
		Field data = StubServer.class.getDeclaredField("data");
		data.setAccessible(true);
		return ((JSONObject) data.get(server)).getJSONArray(name);
	}

	public static StubServer start() {
		return start("stubs/data.json");
	}

	/** Starts a server with that data, in place of the one that runs. */
	public static StubServer start(String dataJsonPath) {
		stop();
		server = new StubServer(dataJsonPath);
		int port = server.start(0);
		System.setProperty("valrato.server", "http://localhost:" + port + "/");
		System.setProperty("valrato.social", "http://localhost:" + port + "/social/");
		return server;
	}

	public static void stop() {
		if (server != null)
			server.stop();
		server = null;
	}

	/** Runs the main looper until the background work has made the condition true, 10 s at most. */
	public static void waitFor(Callable<Boolean> condition) {
		waitFor(10000, condition);
	}

	public static void waitFor(long millis, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + millis;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end)
					fail("timed out");
				ShadowLooper.idleMainLooper();
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Whether the screen's loading view is gone: its queries are done. */
	public static boolean loaded(Activity activity) {
		return activity.findViewById(R.id.ll_loading).getVisibility() == View.GONE;
	}

	/** Waits until the screen's queries are done. */
	public static void idle(Activity activity) {
		waitFor(() -> loaded(activity));
	}

	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Opens the screen and waits until its queries are done. */
	public static <T extends Activity> T show(Class<T> screen, Intent intent) {
		T activity = open(screen, intent);
		idle(activity);
		return activity;
	}

	/** The screen that activity started last, checked to be of that class. */
	public static Intent next(Activity activity, Class<?> screen) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The screen that activity started for a result, checked to be of that class. */
	public static Intent started(Activity activity, Class<?> screen) {
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Taps the view: a touch down and up at (10, 10). */
	public static void tap(View view) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	/** Scrolls the list's last five rows into view and lets it settle, as a user does to page on. */
	public static void scrollToEnd(ListView list) {
		AbsListView.OnScrollListener listener = shadowOf(list).getOnScrollListener();
		int count = list.getAdapter().getCount();
		listener.onScroll(list, count - 5, 5, count);
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	public static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** Logs the user in as the login screens do. */
	public static void login(String token, String id) {
		CommonHelper.loginToken = token;
		CommonHelper.loginUserId = id;
		CommonHelper.saveUserToken(new AppSettings(RuntimeEnvironment.getApplication()));
	}
}
