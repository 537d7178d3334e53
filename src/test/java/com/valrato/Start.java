package com.valrato;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrato.activity.BarsActivity;
import com.valrato.settings.AppSettings;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command, the app's host here (not a test): starts the replacement server with
 * stubs/data.json and the launcher under Robolectric, prints the texts on the first screen and
 * saves its screenshot as target/start.png. -Dstart.city=id gives the device that city first (a
 * device that has been through the guide). Run by
 * mvn -q -o process-test-classes exec:java [-Dstart.city=1]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	public static void main(String[] args) {
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure failure : result.getFailures())
			System.err.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		TestServer.start();
		if (System.getProperty("start.city") != null)
			new AppSettings(RuntimeEnvironment.getApplication()).setCityId(Integer.getInteger("start.city"));
		Activity screen = Robolectric.buildActivity(BarsActivity.class).setup().get();
		// The first screen is the one the launcher opened, if it opened one.
		Intent next = shadowOf(screen).getNextStartedActivity();
		if (next != null)
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		// the queries and the pictures come on other threads
		for (int i = 0; i < 300; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}

		View root = screen.getWindow().getDecorView();
		System.out.println(screen.getClass().getSimpleName() + ":");
		print(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/start.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: target/start.png");
		TestServer.stop();
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
