/*
 * A swipeable viewer that shows one event at a time from a list, with its picture, title, date and
 * time, a category badge and up to five page dots. setEvents, next and previous all go through
 * setPicture, which either loads the picture straight into the visible image or loads it into a
 * second image and slides both across the screen. When the outgoing slide ends, the two image
 * references swap and the text is refreshed. onTouchEvent turns horizontal drags into next or
 * previous, and turns a tap with no swipe into a listener click carrying the current index.
 */
package com.valrato.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrato.R;
import com.valrato.helpers.CommonHelper;
import com.valrato.helpers.TypefaceManager;
import com.valrato.types.Event4List;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class EventsViewer extends RelativeLayout {
	
	public static interface Listener {
		public void onClick(int ind);
	}
	
	private Listener listener = null;
	/**
	 * One dot per event, up to five; updateDots hides them all when there are fewer than two
	 * events.
	 */
	private ImageView dots[] = new ImageView[5];
	/**
	 * Index of the shown event, -1 until setPicture first succeeds; setPicture treats -1 as
	 * "nothing shown yet" and skips the slide.
	 */
	private int ind = -1;
	private ArrayList<Event4List> events = new ArrayList<Event4List>();
	/**
	 * Touch-down position; move stays true while a gesture is live and becomes false once a swipe,
	 * vertical drift or release has used it.
	 */
	private float startX = 0;
	private float startY = 0;
	private boolean move = false;

	private TextView txtTitle;
	private TextView txtTime;
	/**
	 * imageFrom is the image on screen and imageTo the incoming one; they swap after each slide so
	 * these roles hold again.
	 */
	private ImageView imageFrom;
	private ImageView imageTo;
	private ProgressBar progress;

	private LinearLayout llMusic;
	private LinearLayout llShow;
	private LinearLayout llParty;

	private long duration = 0;
	
	public EventsViewer(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheInMemory(true);
		builder.cacheOnDisk(true);
		builder.resetViewBeforeLoading(true);
		this.noAnimationOptions = builder.build();
	    
	    LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    inflater.inflate(R.layout.widget_events_viewer, this);
	    
	    TextView tvHeader = (TextView)findViewById(R.id.tv_header);
	    tvHeader.setTypeface(TypefaceManager.typefaceProximaNovaLight);
	    
	    txtTitle = (TextView)findViewById(R.id.tv_title);
	    // In the layout editor preview these typeface calls are skipped.
	    if (isInEditMode() == false)
	    	txtTitle.setTypeface(TypefaceManager.typefaceProximaNovaBold);
	    txtTime = (TextView)findViewById(R.id.tv_time);
	    if (isInEditMode() == false)
	    	txtTime.setTypeface(TypefaceManager.typefaceProximaNovaBold);
	    	    
	    imageFrom = (ImageView)findViewById(R.id.image_from);
	    imageTo = (ImageView)findViewById(R.id.image_to);
	    
	    llMusic = (LinearLayout)findViewById(R.id.ll_event_music);
	    TextView tvMusic = (TextView)llMusic.findViewById(R.id.tv_event_music);
	    tvMusic.setTypeface(TypefaceManager.typefaceProximaNovaBold);

	    llShow = (LinearLayout)findViewById(R.id.ll_event_show);
	    TextView tvShow = (TextView)llShow.findViewById(R.id.tv_event_show);
	    tvShow.setTypeface(TypefaceManager.typefaceProximaNovaBold);

	    llParty = (LinearLayout)findViewById(R.id.ll_event_party);
	    TextView tvParty = (TextView)llParty.findViewById(R.id.tv_event_party);
	    tvParty.setTypeface(TypefaceManager.typefaceProximaNovaBold);
	    
	    dots[0] = (ImageView)findViewById(R.id.dot_1);
	    dots[1] = (ImageView)findViewById(R.id.dot_2);
	    dots[2] = (ImageView)findViewById(R.id.dot_3);
	    dots[3] = (ImageView)findViewById(R.id.dot_4);
	    dots[4] = (ImageView)findViewById(R.id.dot_5);
	    // The dots stay hidden until setEvents calls updateDots.
	    for (int i=0; i<5; ++i)
	    	dots[i].setVisibility(View.GONE);
	    
	    progress = (ProgressBar)findViewById(R.id.progress);
	    // Kept INVISIBLE rather than GONE, so the layout keeps its space; loadingListener shows it
	    // only while a picture loads.
	    progress.setVisibility(View.INVISIBLE);
	}
	
	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * Needs ind to be a valid index into events. All three badges are hidden first, so a category
	 * matching none of the cases leaves no badge shown.
	 */
	private void updateInfo() {
		Event4List event = events.get(ind);
		txtTitle.setText(event.title);
		txtTime.setText(CommonHelper.getDateTimeString(getContext(), event.date_from, event.date_to, event.time_from, event.time_to));
		
		llMusic.setVisibility(View.INVISIBLE);
    	llShow.setVisibility(View.INVISIBLE);
    	llParty.setVisibility(View.INVISIBLE);
		switch(event.category) {
			case Event4List.MUSIC: llMusic.setVisibility(View.VISIBLE); break;
			case Event4List.SHOW: llShow.setVisibility(View.VISIBLE); break;
			case Event4List.PARTY: llParty.setVisibility(View.VISIBLE); break;
		}
	}
	
	/**
	 * Attached only to the outgoing slide. When it ends, the new picture sits in imageTo, so
	 * swapping makes imageFrom name it again and hides the old one.
	 */
	private class AnimationListenerInt implements Animation.AnimationListener {

		private int ind = -1;
		
		AnimationListenerInt(int ind) {
			this.ind = ind;
		}
		
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			ImageView temp = imageTo;
			imageTo = imageFrom;
			imageFrom = temp;
			imageTo.setVisibility(View.INVISIBLE);
			updateInfo();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}
	
	/**
	 * Shared by both image views: the spinner shows when a load starts and hides on success,
	 * failure or cancel.
	 */
	ImageLoadingListener loadingListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			progress.setVisibility(View.VISIBLE);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			progress.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			progress.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			progress.setVisibility(View.INVISIBLE);
		}
		
	};

	/**
	 * An out-of-range index is ignored and ind is left as it was. The first picture, or a reload
	 * of the same index, goes straight into imageFrom and the text updates at once. Otherwise the
	 * text only updates when the slide ends.
	 */
	private void setPicture(int ind) {
		if (ind < 0 || ind >= events.size())
			return;
		int prev = this.ind;
		this.ind = ind;
		
		if (prev == -1 || prev == ind) {
			imageFrom.setVisibility(View.VISIBLE);
			imageTo.setVisibility(View.INVISIBLE);
			ImageLoader.getInstance().displayImage(events.get(ind).picture, imageFrom, this.loadingListener);
			updateInfo();
		} else {
			imageFrom.setVisibility(View.VISIBLE);
			imageTo.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(events.get(ind).picture, imageTo, this.loadingListener);
			// Example: going from 2 to 3 (prev < ind) gives -screenWidth, so the old image slides
			// out to the left and the new one comes in from +screenWidth to 0. Going back reverses
			// the direction.
			float finishFrom = (prev > ind) ? CommonHelper.getScreenWidth() : -CommonHelper.getScreenWidth();
			TranslateAnimation animFrom = new TranslateAnimation(0, finishFrom, 0, 0);
			animFrom.setStartOffset(0);
			animFrom.setDuration(300);
			animFrom.setAnimationListener(new AnimationListenerInt(ind));
			imageFrom.startAnimation(animFrom);
			
			// Both slides last 300 ms and start together, so the swap in AnimationListenerInt
			// happens when the new image has arrived.
			TranslateAnimation animTo = new TranslateAnimation(-finishFrom, 0, 0, 0);
			animTo.setStartOffset(0);
			animTo.setDuration(300);
			imageTo.startAnimation(animTo);
		}
	}
	
	/**
	 * Jumps to index 0. If a different index was shown before, the jump slides. An empty list
	 * leaves ind unchanged and hides every dot.
	 */
	public void setEvents(ArrayList<Event4List> events) {
		this.events = events;
		setPicture(0);
		updateDots();
	}
	
	/**
	 * Returns false at the last event. With an empty list, ind -1 >= size-1 = -1, so it also
	 * returns false.
	 */
	public boolean next() {
		if (ind >= events.size()-1)
			return false;
		setPicture(ind+1);
		updateDots();
		return true;
	}
	
	/**
	 * Returns false at index 0, and also at -1 before any event is shown.
	 */
	public boolean previous() {
		if (ind <= 0)
			return false;
		setPicture(ind-1);
		updateDots();
		return true;
	}
	
	private DisplayImageOptions noAnimationOptions;

	/**
	 * Example: 3 events with ind 1 gives dots 0 to 2 visible, with dot 1 solid and dots 0 and 2 as
	 * rings; dots 3 and 4 are gone.
	 */
	private void updateDots() {
		Drawable circleLight = getContext().getResources().getDrawable(R.drawable.events_viewer_dot_ring);
	    Drawable circleDark = getContext().getResources().getDrawable(R.drawable.events_viewer_dot_solid);		
		for (int i=0; i<5; ++i) {
			if (i >= events.size() || events.size() <= 1)
				dots[i].setVisibility(View.GONE);
			else {
				dots[i].setVisibility(View.VISIBLE);
				if (i == ind)
					dots[i].setImageDrawable(circleDark);
				else
					dots[i].setImageDrawable(circleLight);
			}
		}
		
	}
	
	/**
	 * Returning true on ACTION_DOWN keeps the later events of the gesture coming here. A release
	 * after a swipe or a vertical cancel finds move false and falls to super, so it sends no
	 * click.
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		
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
			// horizontal swipe switches events, vertical drift cancels the gesture
			float d;
			// A leftward drag needs 30 scaled-density units to go forward, and a rightward drag
			// needs 50 to go back. For example, at scaledDensity 2 that is 60 px and 100 px.
			if (event.getX() < startX) {
				d = 30 * getContext().getResources().getDisplayMetrics().scaledDensity;
				if (startX - event.getX() > d) {
					// At the last event next returns false, but the gesture still ends here.
					this.next();
					move = false;
					return true;
				}
			} else {
				d = 50 * getContext().getResources().getDisplayMetrics().scaledDensity;
				if (event.getX() - startX > d) {
					this.previous();
					move = false;
					return true;
				}
			}
			// Checked only while neither horizontal threshold is met. More than 20 density units
			// of vertical drift drops the gesture and passes it to super.
			if (Math.abs(event.getY()-startY) > 20 * getContext().getResources().getDisplayMetrics().density) {
				move = false;
				return super.onTouchEvent(event);
			}
		} else
			return super.onTouchEvent(event);
		
		// A move below every threshold is consumed, so the gesture stays live.
		return true;
	}

}
