package com.valrato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.valrato.R;
import com.valrato.TestServer;
import com.valrato.settings.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BarActivityTest {

	private Application app;

	@Before
	public void setUp() {
		TestServer.start();
		app = RuntimeEnvironment.getApplication();
		AppSettings.offline = false;
	}

	@After
	public void tearDown() {
		TestServer.stop();
	}

	/** Opens the bar as the lists do, with "ID" as a String, and waits until it is shown. */
	private BarActivity open(String id, int share) {
		Intent intent = new Intent(app, BarActivity.class).putExtra("ID", id);
		if (share != 0)
			intent.putExtra("share", share);
		final BarActivity a = Robolectric.buildActivity(BarActivity.class, intent).setup().get();
		waitFor(() -> a.findViewById(R.id.scrollView1).getVisibility() == View.VISIBLE);
		return a;
	}

	/** Lets the background queries finish and their results reach the main thread. */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			ShadowLooper.idleMainLooper();
			SystemClock.sleep(20);
		}
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private static void tap(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	@Test
	public void opensTheBarWithItsLinksDistanceAndMap() {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(52.37);
		here.setLongitude(4.89);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		BarActivity a = open("1", 0);
		assertEquals("The Copper Still", text(a.findViewById(R.id.viewer).findViewById(R.id.tv_caption)));
		assertEquals("Type: Cocktail bar, Lounge", text(a.findViewById(R.id.tv_bar_style)));
		assertEquals("Prinsengracht 112", text(a.findViewById(R.id.tv_address)));
		assertEquals("+31201110001", text(a.findViewById(R.id.btn_call)));
		assertEquals("4", text(a.findViewById(R.id.tv_reviews_count)));
		assertEquals("3", text(a.findViewById(R.id.tv_like_count)));
		assertEquals("Mojito: ", text(a.findViewById(R.id.tv_cocktail_name)));
		// about 700 m away, in miles outside a Russian locale
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_distance).getVisibility());
		assertTrue(text(a.findViewById(R.id.tv_distance)), text(a.findViewById(R.id.tv_distance)).matches("0\\.4\\dmi"));

		a.findViewById(R.id.ll_signature_cocktail).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(CocktailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("ID", 0));

		tap(a.findViewById(R.id.events_viewer));
		next = shadowOf(a).getNextStartedActivity();
		assertEquals(EventActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("ID", 0));

		tap(a.findViewById(R.id.deals_viewer));
		next = shadowOf(a).getNextStartedActivity();
		assertEquals(DealActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(10, next.getIntExtra("ID", 0));

		a.findViewById(R.id.btn_call).performClick();
		next = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, next.getAction());
		assertEquals("tel:+31201110001", next.getDataString());

		a.findViewById(R.id.tv_show_on_map).performClick();
		next = shadowOf(a).getNextStartedActivity();
		assertEquals(BarOnMapActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("The Copper Still", next.getStringExtra("name"));
		assertEquals(52.3751, next.getDoubleExtra("lat", 0), 1e-9);
		assertEquals(4.884, next.getDoubleExtra("lng", 0), 1e-9);
	}
}
