/*
 * A four-step onboarding guide that pages between two stacked layouts: the "from" page shows the
 * current step, and on a page change the "to" page is filled with the new step and both slide
 * horizontally for 300 ms. When the slide ends, the new step is copied back into the "from" page
 * and the "to" page is hidden again. A full-screen TouchView turns horizontal swipes into next or
 * previous. The Next button advances, and on the last page it runs LockGuideTask instead, as skip
 * always does, which sends LockGuideQuery off the UI thread and then finishes the activity.
 */
package com.valrato.activity;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrato.R;
import com.valrato.helpers.CommonHelper;
import com.valrato.helpers.TypefaceManager;
import com.valrato.query.LockGuideQuery;
import com.valrato.widgets.ImagesViewer;

public class GuideActivity extends BasicActivity {

	/**
	 * Parallel arrays indexed by ind; setPage only bounds-checks against pictures, so textes must
	 * be at least as long.
	 */
	private static final int[] pictures = new int[] { R.drawable.guid_1, R.drawable.guid_2, R.drawable.guid_4, R.drawable.guid_5 };

	private static final int[] textes = new int[] { R.string.guide_step1, R.string.guide_step2, R.string.guide_step3, R.string.guide_step4 };

	private ImagesViewer.Listener listener;

	private RelativeLayout pageFrom, pageTo;

	private ImageView pictureFrom, pictureTo;

	private TextView textFrom, textTo;

	private float startX = 0;

	private float startY = 0;

	private boolean move = false;

	/**
	 * -1 means no page is shown yet; setPage uses this to fill the "from" page directly instead of
	 * sliding.
	 */
	private int ind = -1;

	/**
	 * Kept so that if animate runs before the first setPage, that first page still gets the entry
	 * animation; zero skips it.
	 */
	private long duration = 0;

	public GuideActivity() {
		super(R.layout.activity_guide);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Rect rect = new Rect(0, 0, CommonHelper.getScreenWidth(), CommonHelper.getScreenHeight());

		RelativeLayout rlPages = (RelativeLayout) findViewById(R.id.rl_pages);

		pageFrom = (RelativeLayout) rlPages.findViewById(R.id.include_page_from);
		// The delegate rectangle spans the whole screen, so touches anywhere on the page are
		// forwarded to a TouchView.
		pageFrom.setTouchDelegate(new TouchDelegate(rect, new TouchView(this)));
		pictureFrom = (ImageView) pageFrom.findViewById(R.id.iv_picture);
		textFrom = (TextView) pageFrom.findViewById(R.id.tv_text);
		textFrom.setTypeface(TypefaceManager.typefaceProximaNovaRegular);

		pageTo = (RelativeLayout) rlPages.findViewById(R.id.include_page_to);
		pageTo.setTouchDelegate(new TouchDelegate(rect, new TouchView(this)));
		pictureTo = (ImageView) pageTo.findViewById(R.id.iv_picture);
		textTo = (TextView) pageTo.findViewById(R.id.tv_text);
		textTo.setTypeface(TypefaceManager.typefaceProximaNovaRegular);

		// Added after both pages so it lies on top and receives swipes before them.
		TouchView touchView = new TouchView(this);
		touchView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		rlPages.addView(touchView);

		setPage(0);

		TextView tvSkip = (TextView) findViewById(R.id.tv_skip);
		tvSkip.bringToFront();
		tvSkip.setTypeface(TypefaceManager.typefaceProximaNovaRegular);
		tvSkip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				new LockGuideTask().execute();
			}
		});

		LinearLayout llNext = (LinearLayout) findViewById(R.id.ll_next);
		llNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				if (!next())
					new LockGuideTask().execute();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_about_brand, menu);
		return true;
	}

	/**
	 * Called with ind already set, this animates the visible page now; otherwise it only stores
	 * duration for setPage to use.
	 */
	public void animate(final long duration, final long startOffset) {
		this.duration = duration;
		if (ind != -1) {
			CommonHelper.animate(pageFrom, duration, startOffset);
		}
	}

	private void setPage(final int ind) {
		if (ind < 0 || ind >= pictures.length)
			return;

		// Keeping the previous index lets setPage choose the slide direction below.
		final int prev = this.ind;

		this.ind = ind;

		if (prev == -1) {
			pageFrom.setVisibility(View.VISIBLE);
			pageTo.setVisibility(View.INVISIBLE);

			pictureFrom.setBackgroundResource(pictures[ind]);
			textFrom.setText(textes[ind]);

			if (duration > 0)
				CommonHelper.animate(pageFrom, duration, 0);
		} else {
			pageFrom.setVisibility(View.VISIBLE);
			pageTo.setVisibility(View.VISIBLE);

			pictureTo.setBackgroundResource(pictures[ind]);
			textTo.setText(textes[ind]);

			// Going back slides the old page right and brings the new one in from the left; for
			// example, going from 1 to 2 on a 1080 px screen moves "from" from 0 to -1080 and "to"
			// from 1080 to 0.
			final float finishFrom = prev > ind ? CommonHelper.getScreenWidth() : -CommonHelper.getScreenWidth();
			TranslateAnimation animFrom = new TranslateAnimation(0, finishFrom, 0, 0);
			animFrom.setStartOffset(0);
			animFrom.setDuration(300);
			// Only the outgoing animation carries the listener, so the page swap happens once per
			// change.
			animFrom.setAnimationListener(new AnimationListenerInt(ind));
			pageFrom.startAnimation(animFrom);

			TranslateAnimation animTo = new TranslateAnimation(-finishFrom, 0, 0, 0);
			animTo.setStartOffset(0);
			animTo.setDuration(300);
			pageTo.startAnimation(animTo);
		}
	}

	private boolean next() {
		// On the last index (3) this returns false, which the Next button takes as the signal to
		// close the guide.
		if (ind >= pictures.length - 1)
			return false;

		setPage(ind + 1);
		return true;
	}

	private boolean previous() {
		if (ind <= 0)
			return false;

		setPage(ind - 1);
		return true;
	}

	private class TouchView extends View {

		public TouchView(final Context context) {
			super(context);
		}

		@Override
		public boolean onTouchEvent(final MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				startX = event.getX();
				startY = event.getY();
				// move arms one gesture; it is cleared after a page change so a single drag can
				// turn at most one page.
				move = true;
			} else if (event.getAction() == MotionEvent.ACTION_UP && move) {
				// A release that did not turn a page reports the current index as a tap.
				if (listener != null)
					listener.onClick(ind);
				move = false;
				return super.onTouchEvent(event);
			} else if (event.getAction() == MotionEvent.ACTION_MOVE && move) {
				if (event.getX() < startX) {
					// Leftward swipes need 30 scaled pixels and rightward ones 50, so going back
					// takes a longer drag.
					if (startX - event.getX() > 30 * getResources().getDisplayMetrics().scaledDensity) {
						next();
						move = false;
						return true;
					}
				} else {
					if (event.getX() - startX > 50 * getResources().getDisplayMetrics().scaledDensity) {
						previous();
						move = false;
						return true;
					}
				}
				// Vertical drift beyond 20 dp cancels the gesture, so scroll-like motion does not
				// page.
				if (Math.abs(event.getY() - startY) > 20 * getResources().getDisplayMetrics().density) {
					move = false;
					return super.onTouchEvent(event);
				}
			} else {
				return super.onTouchEvent(event);
			}
			return true;
		}
	}

	private class AnimationListenerInt implements Animation.AnimationListener {

		/**
		 * This shadows the activity's ind, fixing the target step at the moment the slide started.
		 */
		private int ind = -1;

		AnimationListenerInt(final int ind) {
			this.ind = ind;
		}

		@Override
		public void onAnimationStart(final Animation animation) {

		}

		@Override
		public void onAnimationEnd(final Animation animation) {
			pictureFrom.setBackgroundResource(pictures[ind]);
			textFrom.setText(textes[ind]);
			// Once "from" holds the new step, hiding "to" restores the single-page state that
			// setPage expects.
			pageTo.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onAnimationRepeat(final Animation animation) {

		}
	}

	private class LockGuideTask extends QueryTask<Void, Void, LockGuideQuery> {
		@Override
		protected LockGuideQuery doInBackground(final Void... params) {
			LockGuideQuery query = new LockGuideQuery(appSettings);
			// The request runs in doInBackground, so it stays off the UI thread.
			query.getResponse();
			return query;
		}

		@Override
		protected void onPostExecute(final LockGuideQuery result) {
			super.onPostExecute(result);
			// The activity closes after the query whatever its response.
			finish();
		}
	}
}
