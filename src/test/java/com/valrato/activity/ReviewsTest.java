/*
 * Robolectric tests for a bar's reviews: the list, translation, writing as a logged-in user or a
 * guest, and the count shown on the bar. The helpers chain together. openBar waits until the bar's
 * content shows, tapReviews taps the reviews row and returns the start of the expected screen, and
 * showReviews waits until the list is filled. A bar that already has reviews opens
 * CommentsActivity, while bars 4 and 5 go straight to AddCommentActivity. Results are fed back by
 * hand with receiveResult, so the caller's counters update only once that is done.
 */
package com.valrato.activity;

import static com.valrato.TestServer.open;
import static com.valrato.TestServer.started;
import static com.valrato.TestServer.text;
import static com.valrato.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.valrato.R;
import com.valrato.TestServer;
import com.valrato.query.CommentsQuery;
import com.valrato.settings.AppSettings;
import com.valrato.types.Comment;

import java.util.Locale;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ReviewsTest {

	@Rule
	public final TestServer server = new TestServer();

	/**
	 * The default Locale is global to the JVM; resetting it after each test keeps the German one
	 * from reaching later tests.
	 */
	@After
	public void tearDown() {
		Locale.setDefault(Locale.US);
	}

	private static void logIn() {
		// Stores a user token, id and display name; the name later shows as the author of new
		// reviews.
		new AppSettings(RuntimeEnvironment.getApplication()).setUser("u1-anna-token", "1", "Anna Visser", "");
	}

	private static BarActivity openBar(String id) {
		final BarActivity bar = open(BarActivity.class, new Intent(RuntimeEnvironment.getApplication(), BarActivity.class).putExtra("ID", id));
		// The scroll view turns visible once the bar's data is shown, so later taps act on loaded
		// content.
		waitFor(() -> bar.findViewById(R.id.scrollView1).getVisibility() == View.VISIBLE);
		return bar;
	}

	/** The screen the bar's reviews row opens, and the Intent it was opened with. */
	private static Intent tapReviews(BarActivity bar, Class<? extends Activity> screen) {
		bar.findViewById(R.id.rl_reviews).performClick();
		return started(bar, screen);
	}

	private static CommentsActivity showReviews(Intent intent, final int rows) {
		final CommentsActivity activity = open(CommentsActivity.class, intent);
		// The adapter holds one item more than the reviews, so 4 reviews means 5 items.
		waitFor(() -> list(activity).getAdapter().getCount() == rows + 1);
		return activity;
	}

	private static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.list);
	}

	private static View row(CommentsActivity activity, int position) {
		return TestServer.row(list(activity), position);
	}

	private static Comment newestReview(int barId) {
		CommentsQuery query = new CommentsQuery(new AppSettings(RuntimeEnvironment.getApplication()), barId);
		query.getResponse();
		// The server answers newest first, so index 0 is the review just sent.
		return query.getData().comments.get(0);
	}

	private static AddCommentActivity writeReview(Intent intent) {
		return open(AddCommentActivity.class, intent);
	}

	private static void send(final AddCommentActivity activity) {
		activity.findViewById(R.id.btn_send).performClick();
		// The screen finishes only after the send completes, and must do so with RESULT_OK.
		waitFor(() -> activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void listsTheBarsReviewsNewestFirst() {
		// Bar 1 has four reviews, newest first.
		CommentsActivity activity = showReviews(tapReviews(openBar("1"), CommentsActivity.class), 4);
		assertEquals("The Copper Still", text(activity, R.id.tv_bar_name));

		View first = row(activity, 0);
		assertEquals("Ben Bakker", text(first, R.id.tv_user_name));
		assertEquals("Best old fashioned in town.", text(first, R.id.tv_comment_text));
		// Dates show as relative hours or weeks from now.
		assertEquals("1 hours ago", text(first, R.id.tv_review_date));
		assertEquals(View.VISIBLE, first.findViewById(R.id.iv_photo).getVisibility());
		assertEquals(View.VISIBLE, first.findViewById(R.id.icon_rate).getVisibility());

		View anonymous = row(activity, 2);
		assertEquals("Guest from Utrecht", text(anonymous, R.id.tv_user_name));
		assertEquals("1 weeks ago", text(anonymous, R.id.tv_review_date));
		// A review with no author photo hides the photo view.
		assertEquals(View.GONE, anonymous.findViewById(R.id.iv_photo).getVisibility());
		// Only the review in Dutch offers a translation on an English device.
		assertEquals(View.VISIBLE, anonymous.findViewById(R.id.btn_show_translation).getVisibility());
		assertEquals(View.GONE, first.findViewById(R.id.btn_show_translation).getVisibility());
	}

	@Test
	public void translatesOwnReviewsByIdAndFoursquareTipsByTranslateId() {
		// With a German device every review not in German may be translated; rows 1 and 3 are
		// tapped.
		Locale.setDefault(Locale.GERMAN);
		final CommentsActivity activity = showReviews(tapReviews(openBar("1"), CommentsActivity.class), 4);

		row(activity, 1).findViewById(R.id.btn_show_translation).performClick();
		row(activity, 3).findViewById(R.id.btn_show_translation).performClick();
		// Translations arrive asynchronously, so each row's text is waited for.
		waitFor(() -> text(row(activity, 3), R.id.tv_comment_text).startsWith("Grosse"));
		waitFor(() -> text(row(activity, 1), R.id.tv_comment_text).equals("Langsamer Service am Samstag."));
		// Once a row is translated its button hides; untranslated row 0 keeps its own.
		assertEquals(View.GONE, row(activity, 1).findViewById(R.id.btn_show_translation).getVisibility());
		assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.btn_show_translation).getVisibility());
	}

	@Test
	public void userReviewSendsDislikeAndPhotoAndReturnsTheFacebookShare() {
		logIn();
		BarActivity bar = openBar("4");
		Intent write = tapReviews(bar, AddCommentActivity.class);
		AddCommentActivity activity = writeReview(write);
		// A logged-in user needs no name field, so it is hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.et_user_name).getVisibility());

		activity.findViewById(R.id.tv_like_bar).performClick();
		// Like then dislike: the last choice counts, saved as rate 2 (like is 1, as the guest test
		// shows).
		activity.findViewById(R.id.tv_dislike_bar).performClick();
		((EditText) activity.findViewById(R.id.comment)).setText("Too loud for a talk.");
		activity.findViewById(R.id.btn_take_photo).performClick();
		// The photo button asks for a picture with ACTION_PICK; a content Uri is returned as the
		// pick.
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// With Facebook chosen, the result Intent carries what the share needs.
		activity.findViewById(R.id.tv_share_facebook).performClick();
		send(activity);

		Intent share = shadowOf(activity).getResultIntent();
		assertEquals("Nine Muses", share.getStringExtra("bar_name"));
		assertEquals("Too loud for a talk.", share.getStringExtra("comment"));
		// The share link ends with the bar's path, built from bar id 4.
		assertTrue(share.getStringExtra("share_url").endsWith("share/bars/4"));
		assertTrue(share.getStringExtra("picture_url").startsWith("http://"));

		// The bar's count only changes when the writer's result is delivered to it.
		shadowOf(bar).receiveResult(write, Activity.RESULT_OK, share);
		assertEquals("1", text(bar, R.id.tv_reviews_count));

		Comment review = newestReview(4);
		assertEquals("Anna Visser", review.user_name);
		assertEquals(2, review.rate);
		assertEquals("Too loud for a talk.", review.text);
		// The picked photo was uploaded, so the review keeps an http URL, not the content Uri.
		assertTrue(review.photo.startsWith("http://"));
	}

	@Test
	public void guestReviewNeedsANameSendsLikeAndReturnsNoShareWithoutFacebook() {
		AddCommentActivity activity = writeReview(tapReviews(openBar("5"), AddCommentActivity.class));
		((EditText) activity.findViewById(R.id.comment)).setText("Lovely sofas.");
		activity.findViewById(R.id.btn_send).performClick();
		// Sending with no name raises the name alert and keeps the screen open.
		assertEquals(activity.getString(R.string.AddCommentOrPhotoController_inputNameAllert), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(!activity.isFinishing());

		((EditText) activity.findViewById(R.id.et_user_name)).setText("Guest Tester");
		activity.findViewById(R.id.tv_like_bar).performClick();
		// Twitter chosen instead of Facebook: the writer returns RESULT_OK but no result Intent.
		activity.findViewById(R.id.tv_share_twitter).performClick();
		send(activity);
		assertNull(shadowOf(activity).getResultIntent());

		Comment review = newestReview(5);
		assertEquals("Guest Tester", review.user_name);
		// A guest review has user_id 0 and keeps the typed name; a like is rate 1.
		assertEquals(0, review.user_id);
		assertEquals(1, review.rate);
	}

	@Test
	public void reviewsWrittenFromTheListAreCountedOnTheBar() {
		logIn();
		BarActivity bar = openBar("3");
		Intent show = tapReviews(bar, CommentsActivity.class);
		// Bar 3 starts with one review.
		final CommentsActivity activity = showReviews(show, 1);

		activity.findViewById(R.id.btnAddComment).performClick();
		Intent add = shadowOf(activity).getNextStartedActivityForResult().intent;
		AddCommentActivity writer = writeReview(add);
		((EditText) writer.findViewById(R.id.comment)).setText("Lovely sofas.");
		send(writer);
		shadowOf(activity).receiveResult(add, Activity.RESULT_OK, shadowOf(writer).getResultIntent());
		// Two reviews plus the extra item, once the list reloads after the result.
		waitFor(() -> list(activity).getAdapter().getCount() == 3);

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The list passes its own result to the bar, which then counts 2.
		shadowOf(bar).receiveResult(show, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
		assertEquals("2", text(bar, R.id.tv_reviews_count));
	}
}
