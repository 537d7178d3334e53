package com.valrato.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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

import java.util.ArrayList;

/**
 * Horizontally swipeable pager over a list of pictures, one at a time, with a dot per picture,
 * an optional caption over a backlight, a play mark on videos and a pull-down hint. A tap reports
 * the index of the shown picture to the Listener.
 */
public class ImagesViewer extends RelativeLayout {

	public interface Listener {
		void onClick(int index);
	}

	public class Item {
		public String url;
		public boolean isVideo;

		public Item(String url, boolean isVideo) {
			this.url = url;
			this.isVideo = isVideo;
		}
	}

	private Listener listener = null;
	private ArrayList<Item> items = new ArrayList<Item>();
	/**
	 * Index of the shown picture; -1 until the first non-empty list is set.
	 */
	private int ind = -1;
	private float startX = 0;
	private float startY = 0;
	private boolean move = false;
	private long duration = 0;

	private WebImageView imageFrom;
	private WebImageView imageTo;
	private ImageView ivPlay;
	private ImageView backlight;
	private TextView tvCaption;
	private TextView tvPullDown;
	private LinearLayout llDots;

	public ImagesViewer(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.widget_images_viewer, this);

		imageFrom = (WebImageView) findViewById(R.id.image_from);
		imageTo = (WebImageView) findViewById(R.id.image_to);
		ivPlay = (ImageView) findViewById(R.id.iv_play);
		backlight = (ImageView) findViewById(R.id.backlight);
		tvCaption = (TextView) findViewById(R.id.tv_caption);
		if (!isInEditMode())
			tvCaption.setTypeface(TypefaceManager.typefaceProximaNovaBold);
		tvPullDown = (TextView) findViewById(R.id.tv_pull_down);
		if (!isInEditMode())
			tvPullDown.setTypeface(TypefaceManager.typefaceProximaNovaRegular);
		llDots = (LinearLayout) findViewById(R.id.ll_bottom);
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * Sets the height of the pictures in dp.
	 */
	public void setHeight(int height) {
		imageFrom.setHeight(height);
		imageTo.setHeight(height);
	}

	public void showPullDown() {
		tvPullDown.setVisibility(View.VISIBLE);
	}

	public void showBacklight() {
		backlight.setVisibility(View.VISIBLE);
	}

	public void setCaption(String caption) {
		tvCaption.setText(caption);
	}

	/**
	 * Size in sp.
	 */
	public void setCaptionSize(int size) {
		tvCaption.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	}

	/**
	 * Distance of the caption from the left and bottom edges, in dp.
	 */
	public void setCaptionOffset(int offset) {
		int px = (int) (offset * getResources().getDisplayMetrics().density);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvCaption.getLayoutParams();
		params.leftMargin = px;
		params.bottomMargin = px;
		tvCaption.setLayoutParams(params);
	}

	/**
	 * The duration is stored for the first picture. If a picture is already shown, it is
	 * animated now.
	 */
	public void animate(long duration, long startOffset) {
		this.duration = duration;
		if (ind != -1)
			CommonHelper.animate(imageFrom, duration, startOffset);
	}

	/**
	 * Shows the first picture of the new list at once. The list is kept, not copied.
	 */
	public void setURLs(ArrayList<Item> items) {
		this.items = items;
		this.ind = -1;
		setPicture(0);
		updateDots();
	}

	private class AnimationListenerInt implements Animation.AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		/**
		 * Swaps the two views so imageFrom always holds the visible picture for the next slide.
		 */
		@Override
		public void onAnimationEnd(Animation animation) {
			WebImageView temp = imageTo;
			imageTo = imageFrom;
			imageFrom = temp;
			imageTo.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * Out-of-range indexes are ignored. The first picture, or a repeat of the same index, loads
	 * straight into imageFrom; any other slides in from the side it lies on.
	 */
	private void setPicture(int ind) {
		if (ind < 0 || ind >= items.size())
			return;
		int prev = this.ind;
		this.ind = ind;
		ivPlay.setVisibility(items.get(ind).isVideo ? View.VISIBLE : View.GONE);

		if (prev == -1 || prev == ind) {
			imageFrom.setVisibility(View.VISIBLE);
			imageTo.setVisibility(View.INVISIBLE);
			imageFrom.setImageURL(items.get(ind).url);
			if (prev == -1 && duration > 0)
				CommonHelper.animate(imageFrom, duration, 0);
		} else {
			imageFrom.setVisibility(View.VISIBLE);
			imageTo.setVisibility(View.VISIBLE);
			imageTo.setImageURL(items.get(ind).url);
			float finishFrom = (prev > ind) ? CommonHelper.getScreenWidth() : -CommonHelper.getScreenWidth();
			TranslateAnimation animFrom = new TranslateAnimation(0, finishFrom, 0, 0);
			animFrom.setDuration(300);
			animFrom.setAnimationListener(new AnimationListenerInt());
			imageFrom.startAnimation(animFrom);

			TranslateAnimation animTo = new TranslateAnimation(-finishFrom, 0, 0, 0);
			animTo.setDuration(300);
			imageTo.startAnimation(animTo);
		}
	}

	public boolean next() {
		if (ind >= items.size() - 1)
			return false;
		setPicture(ind + 1);
		updateDots();
		return true;
	}

	public boolean previous() {
		if (ind <= 0)
			return false;
		setPicture(ind - 1);
		updateDots();
		return true;
	}

	/**
	 * One dot per picture, the shown one dark; none for zero or one picture.
	 */
	private void updateDots() {
		llDots.removeAllViews();
		if (items.size() <= 1)
			return;
		int size = (int) (8 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < items.size(); ++i) {
			ImageView dot = new ImageView(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.leftMargin = size / 2;
			params.rightMargin = size / 2;
			dot.setLayoutParams(params);
			dot.setImageResource(i == ind ? R.drawable.images_viewer_circle_dark : R.drawable.images_viewer_circle_light);
			llDots.addView(dot);
		}
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// Returning true on ACTION_DOWN makes this view receive the later MOVE and UP events.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			startX = event.getX();
			startY = event.getY();
			move = true;
		} else if (event.getAction() == MotionEvent.ACTION_UP && move) {
			if (this.listener != null)
				this.listener.onClick(ind);
			move = false;
			return super.onTouchEvent(event);
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && move) {
			// A horizontal swipe switches pictures, vertical drift cancels the gesture.
			float scaled = getContext().getResources().getDisplayMetrics().scaledDensity;
			if (event.getX() < startX) {
				if (startX - event.getX() > 30 * scaled) {
					this.next();
					move = false;
					return true;
				}
			} else {
				if (event.getX() - startX > 50 * scaled) {
					this.previous();
					move = false;
					return true;
				}
			}
			if (Math.abs(event.getY() - startY) > 20 * getContext().getResources().getDisplayMetrics().density) {
				move = false;
				return super.onTouchEvent(event);
			}
		} else
			return super.onTouchEvent(event);

		return true;
	}
}
