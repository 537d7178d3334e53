/*
 * Tests drive LoginReqquiredActivity through email sign-in, registration, sign-in with Twitter or
 * Google and password recovery. The gate and the last request it started are kept in fields: open
 * taps a gate button and next takes the started-for-result Intent and builds that screen, while
 * back waits for the screen to finish and returns its code and Intent to the gate. So each
 * screen's next must come before its back. expectBox checks and closes a message box, and
 * assertSignedIn checks what the gate saved and returned.
 */
package com.valrato.activity;

import static com.valrato.TestServer.text;
import static com.valrato.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.valrato.R;
import com.valrato.TestServer;
import com.valrato.settings.AppSettings;
import com.valrato.twitter.TwitterApp;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The login gate as checkLogin opens it, and the screens its buttons start, against the
 * replacement server and its social and mail stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Reads the user the gate saves.
	 */
	private AppSettings settings;
	private LoginReqquiredActivity gate;
	/**
	 * The request of the screen most recently opened by next; back answers it.
	 */
	private ShadowActivity.IntentForResult request;

	@Rule
	public final TestServer server = new TestServer();

	@Before
	public void setUp() {
		settings = new AppSettings(RuntimeEnvironment.getApplication());
		// A fresh gate for each test, built through its whole start-up.
		gate = Robolectric.buildActivity(LoginReqquiredActivity.class).setup().get();
	}

	/** Taps the gate's button and starts the screen it asks for, with the gate's Intent. */
	private <T extends Activity> T open(int button, Class<T> screen) {
		gate.findViewById(button).performClick();
		return next(screen);
	}

	private <T extends Activity> T next(Class<T> screen) {
		request = shadowOf(gate).getNextStartedActivityForResult();
		// Fails at once if the gate started a different screen than the one expected.
		assertEquals(screen.getName(), request.intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, request.intent).setup().get();
	}

	/** Waits until the screen finishes and hands its result to the gate. */
	private void back(Activity screen) {
		// The screen finishes only once the server answers, so this polls instead of idling.
		waitFor(screen::isFinishing);
		shadowOf(gate).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Waits for the message box with that text and closes it. */
	private static void expectBox(Activity a, String message) {
		// The box appears after a server reply off the main thread, so this waits until one is
		// showing.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(box).getMessage().toString());
		box.dismiss();
		// Idling runs the dismissal's callbacks before the test types again.
		ShadowLooper.idleMainLooper();
	}

	/** The gate returned RESULT_OK, with the user saved. */
	private void assertSignedIn(String name) {
		assertTrue(gate.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(gate).getResultCode());
		// A non-empty token shows that the user was saved as well as reported.
		assertFalse(settings.getUserToken().isEmpty());
		assertEquals(name, settings.getUserName());
	}

	@Test
	public void signsInWithEmailAfterAWrongPassword() {
		EnterActivity enter = open(R.id.btn_enter, EnterActivity.class);
		type(enter, R.id.user_email, "anna@example.com");
		type(enter, R.id.password, "wrong");
		enter.findViewById(R.id.enter_button).performClick();
		expectBox(enter, "Wrong password");
		// A wrong password leaves the screen open for another try.
		assertFalse(enter.isFinishing());

		type(enter, R.id.password, "secret1");
		enter.findViewById(R.id.enter_button).performClick();
		back(enter);
		assertSignedIn("Anna Visser");
		assertEquals("u1-anna-token", settings.getUserToken());
		assertEquals("1", settings.getUserId());
		// The saved avatar is a full address that ends in the user's picture path.
		assertTrue(settings.getUserAvatar(), settings.getUserAvatar().endsWith("/pictures/avatar1.png"));
	}

	@Test
	public void registersWithAnEmailThatIsNotTaken() {
		RegisterActivity register = open(R.id.btn_register, RegisterActivity.class);
		type(register, R.id.user_name, "Eva Jansen");
		type(register, R.id.user_email, "ben@example.com");
		type(register, R.id.user_pass, "secret5");
		register.findViewById(R.id.signup_button).performClick();
		// An e-mail already in use is refused, and the screen stays open.
		expectBox(register, "This e-mail or account is already registered");
		assertFalse(register.isFinishing());

		type(register, R.id.user_email, "eva@example.com");
		register.findViewById(R.id.signup_button).performClick();
		back(register);
		assertSignedIn("Eva Jansen");
	}

	@Test
	public void signsInWithTwitterAndRegistersAnUnknownGoogleUser() {
		// The Twitter screen signs in with no typing; its result alone makes the gate finish.
		back(open(R.id.btn_twitter, TWLoginActivity.class));
		assertSignedIn("Clara Schmidt");

		// The first gate has finished, so a new one is built for the Google sign-in.
		gate = Robolectric.buildActivity(LoginReqquiredActivity.class).setup().get();
		back(open(R.id.btn_google, GPLoginActivity.class));
		// the server knows no user of that account: the gate forwards the answer to registration
		RegisterActivity register = next(RegisterActivity.class);
		assertEquals("Greta Lind", text(register, R.id.user_name));
		assertEquals("greta@example.com", text(register, R.id.user_email));
		// A social account registers without a password, so the field is hidden.
		assertEquals(View.GONE, register.findViewById(R.id.user_pass).getVisibility());
		register.findViewById(R.id.signup_button).performClick();
		back(register);
		assertSignedIn("Greta Lind");
	}

	@Test
	public void setsANewPasswordFromTheRecoveryMail() throws Exception {
		EnterActivity enter = open(R.id.btn_enter, EnterActivity.class);
		type(enter, R.id.user_email, "nobody@example.com");
		enter.findViewById(R.id.tv_forgot_password).performClick();
		// Recovery for an e-mail the server does not know shows unknown_email.
		expectBox(enter, enter.getString(R.string.unknown_email));

		type(enter, R.id.user_email, "anna@example.com");
		enter.findViewById(R.id.tv_forgot_password).performClick();
		expectBox(enter, enter.getString(R.string.restore_password_success));
		// The server keeps sent mails; the first one is the recovery mail with its link.
		JSONObject mail = TwitterApp.request("GET", "mail/outbox").getJSONArray("mails").getJSONObject(0);
		assertEquals("anna@example.com", mail.getString("to"));

		// the link opens the app at its start (a device with a city), which opens the new password's screen
		settings.setCityId(1);
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(mail.getString("link")));
		// The manifest routes the link's address to BarsActivity.
		assertEquals(BarsActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
		BarsActivity start = Robolectric.buildActivity(BarsActivity.class, link).setup().get();
		// BarsActivity forwards the link by starting SetNewPasswordActivity.
		Intent intent = shadowOf(start).getNextStartedActivity();
		SetNewPasswordActivity set = Robolectric.buildActivity(SetNewPasswordActivity.class, intent).setup().get();
		type(set, R.id.password, "newsecret");
		type(set, R.id.password_aprove, "newsecret");
		set.findViewById(R.id.btn_change_password).performClick();
		expectBox(set, set.getString(R.string.set_new_password_success));
		assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());

		// the link served once
		set = Robolectric.buildActivity(SetNewPasswordActivity.class, intent).setup().get();
		type(set, R.id.password, "other-secret");
		type(set, R.id.password_aprove, "other-secret");
		set.findViewById(R.id.btn_change_password).performClick();
		// A second use of the same link is refused as obsolete.
		expectBox(set, set.getString(R.string.obsolete_link));

		// The email screen opened at the start is still open and signs in with the new password.
		type(enter, R.id.password, "newsecret");
		enter.findViewById(R.id.enter_button).performClick();
		back(enter);
		assertSignedIn("Anna Visser");
	}
}
