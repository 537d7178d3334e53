/*
 * Carousel widget that shows one deal at a time: its picture, title and date/time text, up to five
 * position dots, and a spinner while a picture loads. setDeals shows index 0. next, previous and
 * horizontal swipes step the index and slide the old picture out and the new one in. Two
 * ImageViews swap roles when the slide ends. A touch that ends without a swipe or vertical drift
 * reports the current index to the Listener. ind is the current position and is read by
 * updateInfo, updateDots and the touch handler.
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrato.R;
import com.valrato.helpers.CommonHelper;
import com.valrato.helpers.TypefaceManager;
import com.valrato.types.Deal4List;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class DealsViewer extends RelativeLayout
{
    public interface Listener {
        void onClick(int ind);
    }
    
    private Listener listener;
    
    private TextView txtTitle;
    private TextView txtTime;
    private ImageView imageFrom;
    private ImageView imageTo;
    /**
     * Five dots, so only the first five deals get one.
     */
    private ImageView[] dots = new ImageView[5];
    private ProgressBar progress;
    
    /**
     * -1 until the first deal is shown. It stays -1 if setDeals gets an empty list.
     */
    private int ind = -1;
    
    private ArrayList<Deal4List> deals = new ArrayList<Deal4List>();
    
    public DealsViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.widget_deals_viewer, this);
        
        TextView header = (TextView)findViewById(R.id.tv_header);
        if (!isInEditMode()) {
            header.setTypeface(TypefaceManager.typefaceProximaNovaLight);
        }
        
        txtTitle = (TextView)findViewById(R.id.tv_title);
        if (!isInEditMode()) {
            txtTitle.setTypeface(TypefaceManager.typefaceProximaNovaExCnThin);
        }
        
        txtTime = (TextView)findViewById(R.id.tv_time);
        if (!isInEditMode()) {
            txtTime.setTypeface(TypefaceManager.typefaceProximaNovaBold);
        }
        
        imageFrom = (ImageView)findViewById(R.id.image_from);
        imageTo = (ImageView)findViewById(R.id.image_to);
        
        dots[0] = (ImageView)findViewById(R.id.dot_1);
        dots[1] = (ImageView)findViewById(R.id.dot_2);
        dots[2] = (ImageView)findViewById(R.id.dot_3);
        dots[3] = (ImageView)findViewById(R.id.dot_4);
        dots[4] = (ImageView)findViewById(R.id.dot_5);
        
        // Dots stay hidden until setDeals decides how many to show.
        for (int i = 0; i < 5; i ++) {
            dots[i].setVisibility(View.GONE);
        }
        
        progress = (ProgressBar)findViewById(R.id.progress);
        progress.setVisibility(View.INVISIBLE);
    }
    
    public void setListener(Listener listener) {
        this.listener = listener;
    }
    
    /**
     * Requires ind to be a valid index into deals.
     */
    private void updateInfo() {
        final Deal4List deal = deals.get(ind);
        txtTitle.setText(deal.title);
        txtTime.setText(CommonHelper.getDateTimeString(getContext(), deal.date_from, deal.date_to, deal.time_from, deal.time_to));
    }
    
    /**
     * Out-of-range indexes are ignored, so an empty list leaves ind at -1. The first picture (prev
     * is -1) loads straight into imageFrom with no animation. Later ones load into imageTo and
     * slide in.
     */
    private void setPicture(int ind) {
        if (ind < 0 || ind >= deals.size()) return;
        int prev = this.ind;
        this.ind = ind;
        if (prev == -1) {
            
            imageFrom.setVisibility(View.VISIBLE);
            imageTo.setVisibility(View.INVISIBLE);
            
            ImageLoader.getInstance().displayImage(deals.get(ind).picture, imageFrom, loadingListener);
            updateInfo();
            
        } else {
            
            imageFrom.setVisibility(View.VISIBLE);
            imageTo.setVisibility(View.VISIBLE);
            
            ImageLoader.getInstance().displayImage(deals.get(ind).picture, imageTo, loadingListener);
            // Going forward (prev < ind) gives -screenWidth, so the old picture slides left and
            // the new one enters from the right; going backward mirrors this.
            float finishFrom = (prev > ind ? CommonHelper.getScreenWidth() : -CommonHelper.getScreenWidth());
            TranslateAnimation anim = new TranslateAnimation(0, finishFrom, 0, 0);
            anim.setStartOffset(0);
            anim.setDuration(300);
            // Only the outgoing animation has a listener, so the swap at the end happens once per
            // step.
            anim.setAnimationListener(new AnimationListenerInt(ind));
            imageFrom.startAnimation(anim);
            // Starts one screen away on the opposite side and ends at 0, moving in step with
            // imageFrom over the same 300 ms.
            anim = new TranslateAnimation(-finishFrom, 0, 0, 0);
            anim.setStartOffset(0);
            anim.setDuration(300);
            imageTo.startAnimation(anim);
            
        }
    }
    
    private class AnimationListenerInt implements Animation.AnimationListener {

        private int ind = -1;
        
        @Override
        public void onAnimationStart(Animation animation) {
        }
        
        @Override
        public void onAnimationRepeat(Animation animation) {
        }
        
        AnimationListenerInt(int ind) {
            this.ind = ind;
        }
        
        @Override
        public void onAnimationEnd(Animation animation) {
            // After the swap, imageFrom holds the visible picture again, which the next step
            // relies on; the old picture is then hidden.
            ImageView temp = imageTo;
            imageTo = imageFrom;
            imageFrom = temp;
            imageTo.setVisibility(View.INVISIBLE);
            updateInfo();
        }
    };
    
    /**
     * Stores the given list and shows its first deal. If a deal is already showing, this goes
     * through the animated path.
     */
    public void setDeals(ArrayList<Deal4List> deals) {
        this.deals = deals;
        setPicture(0);
        updateDots();
    }
    
    public boolean next() {
        // Returns false at the last deal. With an empty list, ind is -1 and size-1 is -1, so it
        // also returns false.
        if (ind >= deals.size()-1) return false;
        setPicture(ind+1);
        updateDots();
        return true;
    }
    
    public boolean previous() {
        // Returns false at the first deal or when nothing is shown.
        if (ind <= 0) return false;
        setPicture(ind-1);
        updateDots();
        return true;
    }

    private void updateDots() {
        Drawable circleLight = getContext().getResources().getDrawable(R.drawable.events_viewer_dot_ring);
        Drawable circleDark = getContext().getResources().getDrawable(R.drawable.events_viewer_dot_solid);
        
        for (int i = 0; i < 5; i ++) {
            // No dots are shown for zero or one deal. With 3 deals at ind 1, dot 1 is solid, dots
            // 0 and 2 are rings, and dots 3 and 4 are gone.
            if (i>=deals.size() || deals.size()<=1) {
                dots[i].setVisibility(View.GONE);
                continue;
            }
            dots[i].setVisibility(View.VISIBLE);
            if (i == ind) {
                dots[i].setImageDrawable(circleDark);
            } else {
                dots[i].setImageDrawable(circleLight);
            }
        }
    }
    
    /**
     * Touch-gesture state: the down position, and whether the gesture can still end as a tap or a
     * swipe.
     */
    private float startX = 0;
    private float startY = 0;
    private boolean move = false;

    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        // Returning true for ACTION_DOWN keeps the following move and up events coming to this
        // view.
        boolean ret = true;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            startX = event.getX();
            startY = event.getY();
            move = true;
        } else
        if (event.getAction() == MotionEvent.ACTION_UP && move) {
            if (listener != null) {
                listener.onClick(ind);
            }
            move = false;
            ret = super.onTouchEvent(event);
        } else
        if (event.getAction() == MotionEvent.ACTION_MOVE && move) {
            // A leftward drag longer than 30 scaled units calls next; a rightward drag longer than
            // 50 calls previous. At scaledDensity 2 that is 60 px and 100 px, and either swipe
            // disarms the gesture.
            if (event.getX() < startX) {
                if (startX - event.getX() > 30 * getResources().getDisplayMetrics().scaledDensity) {
                    DealsViewer.this.next();
                    move = false;
                    return true;
                }
            } else {
                if (event.getX() - startX > 50 * getResources().getDisplayMetrics().scaledDensity) {
                    DealsViewer.this.previous();
                    move = false;
                    return true;
                }
            }
            // Vertical drift beyond 20 dp disarms the gesture, so the later up is not treated as a
            // tap.
            if (Math.abs(event.getY() - startY) > 20 * getResources().getDisplayMetrics().density) {
                move = false;
                ret = super.onTouchEvent(event);
            }
        } else {
            ret = super.onTouchEvent(event);
        }
        
        return ret;
    };
    
    /**
     * Shows the spinner while a picture loads and hides it on completion, failure or cancellation.
     */
    ImageLoadingListener loadingListener = new ImageLoadingListener()
    {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
            progress.setVisibility(View.VISIBLE);
        }
        
        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            progress.setVisibility(View.INVISIBLE);
        }
        
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            progress.setVisibility(View.INVISIBLE);
        }
        
        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            progress.setVisibility(View.INVISIBLE);
        }
    };
}
