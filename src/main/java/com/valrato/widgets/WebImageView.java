/*
 * An ImageView that loads its picture from a URL through the shared Universal Image Loader
 * instance, using one of three prebuilt option sets chosen by flags. Callers set the circle,
 * rounded-corner or no-animation flags first, then call setImageURL. The stored URL lets repeat
 * calls with the same string reference be skipped, and lets update force a reload. Assigning a
 * drawable resource clears the URL and cancels any pending load, so a late download cannot replace
 * it.
 */
package com.valrato.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class WebImageView extends ImageView {
    
    private String  mImageURL;
    private int     mHeight = 0;
    private boolean mCircle = false;
    private boolean mRoundedCorner = false;
    private boolean mNoAnimation = false;
    
    DisplayImageOptions circleOptions;
    DisplayImageOptions roundedCornerOptions;
    DisplayImageOptions noAnimationOptions;
    
    public WebImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        {
        	DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        	builder.cacheInMemory(false);
        	builder.cacheOnDisk(true);
        	builder.resetViewBeforeLoading(true);
        	builder.bitmapConfig(Bitmap.Config.RGB_565);
        	// A 900-pixel corner radius makes the corners meet for images up to 1800 pixels
        	// across, giving fully round ends.
        	builder.displayer(new RoundedBitmapDisplayer(900));
        	circleOptions = builder.build();
        }
        
        {
        	DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        	builder.cacheInMemory(false);
        	builder.cacheOnDisk(true);
        	builder.resetViewBeforeLoading(true);
        	builder.bitmapConfig(Bitmap.Config.RGB_565);
        	// The radius scales with text density, so at a scaledDensity of 2.0 it is 20 pixels.
        	builder.displayer(new RoundedBitmapDisplayer((int)(10 * this.getResources().getDisplayMetrics().scaledDensity)));
    		roundedCornerOptions = builder.build();
        }

        {
        	DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        	builder.cacheInMemory(false);
        	builder.cacheOnDisk(true);
        	// Unlike the other two sets, this one neither resets the view before loading nor sets
        	// a displayer. It also scales the decoded image exactly to the target size.
        	builder.bitmapConfig(Bitmap.Config.RGB_565);
        	builder.imageScaleType(ImageScaleType.EXACTLY);
    		noAnimationOptions = builder.build();
        }
        
    }
    
    public String getURL() {
        return mImageURL;
    }
    
    public void setCircle(boolean circle) {
    	mCircle = circle;
    }
    
    public void setNoAnimation(boolean noAnimation){
    	mNoAnimation = noAnimation;
    }
    
    public void setRoundedCorner(boolean rounded){
    	mRoundedCorner = rounded;
    }
    
    /**
     * Height is in scaled-density units, so 100 at a scaledDensity of 3.0 gives 300 pixels. Zero
     * or a negative value restores full height, and width always matches the parent.
     */
    public void setHeight(int height){
    	mHeight = height;
    	if (mHeight > 0){
    		float densityRate = this.getResources().getDisplayMetrics().scaledDensity;
    		this.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(mHeight * densityRate)));
    	}else
    		this.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }
    
    public boolean update() {
        if (mImageURL == null)
            return false;
        
        // reset the current URL so that setImageURL reloads it
        String url = mImageURL;
        mImageURL = null;
        setImageURL(url);
        return true;
    }
    
    public void setImageURL(String imageURL) {

        // This compares references, so passing the same String object again does nothing; update
        // clears the field first so the same URL loads again. Flags are checked in the order
        // circle, rounded corner, no animation, so circle wins when several are set.
        if (mImageURL != imageURL) {
            mImageURL = imageURL;
            
            // A null URL is stored but starts no load, leaving the current image in place.
            if (mImageURL == null)
                return;
            
            if (mCircle){
            	ImageLoader.getInstance().displayImage(imageURL, this, circleOptions);
            }else if (mRoundedCorner){
            	ImageLoader.getInstance().displayImage(imageURL, this, roundedCornerOptions);
            }else if (mNoAnimation){
            	ImageLoader.getInstance().displayImage(imageURL, this, noAnimationOptions);
            }else
            	ImageLoader.getInstance().displayImage(imageURL, this);
        }
    }
    
    public void setImageURL(String imageURL, long period) {
    	setImageURL(imageURL);
    }
    
    @Override
    public void setImageResource(int resId) {
    	mImageURL = null;
    	// Cancelling stops a pending download from overwriting the resource image.
    	ImageLoader.getInstance().cancelDisplayTask(this);
        super.setImageResource(resId);
    }
}
