/*
 * Compound view that stacks a caption over a picture loaded from a URL, sizing the picture so that
 * the caption and picture together fill a target height. The target height starts at 480 and is in
 * the same units as the caption's height in dp. After the caption's first layout, the picture's
 * height becomes the target minus the caption's height. setHeight repeats that subtraction using
 * the caption's current height.
 */
package com.valrato.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrato.R;
import com.valrato.helpers.CommonHelper;
import com.valrato.helpers.TypefaceManager;

public class CocktailImage extends LinearLayout
{
    private TextView txtCaption;
    private WebImageView image;
    
    /**
     * Target height for caption plus picture, in dp-sized units.
     */
    int height = 480;
    
    public CocktailImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.widget_cocktail_image, this);
        
        txtCaption = (TextView)findViewById(R.id.tv_caption);
        // In the layout editor the typeface is skipped, since TypefaceManager's fonts are only set
        // up when the app runs.
        if (!isInEditMode()) {
            txtCaption.setTypeface(TypefaceManager.typefaceProximaNovaBold);
        }
        txtCaption.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int h = (int)((bottom - top) / getResources().getDisplayMetrics().density);
                // Captions taller than 50 dp are counted as 44. For example, a 60 dp caption
                // leaves 480 - 44 = 436 for the picture.
                if (h > 50) h = 44;
                image.setHeight(height - h);
                
                // Removing itself means only the first layout resizes the picture.
                txtCaption.removeOnLayoutChangeListener(this);
            }
        });
        
        // Assigned after the listener is registered, but the listener runs later, at layout time,
        // so image is set by then.
        image = (WebImageView)findViewById(R.id.web_image);
    }
    
    public void setCaption(String caption) {
        txtCaption.setText(caption);
    }
    
    public void setCaption(String caption, float kerning) {
        txtCaption.setText(CommonHelper.applyKerning(caption, kerning));
    }
    
    public void setPicture(String url) {
        image.setImageURL(url);
    }
    
    public void setHeight(int height) {
        this.height = height;
        // The caption's height in dp, as the picture's height is. It is 0 before the caption's
        // first layout.
        image.setHeight(height - (int)(txtCaption.getHeight() / getResources().getDisplayMetrics().density));
    }
}
