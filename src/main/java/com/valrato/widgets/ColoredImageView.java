/*
 * ImageView that tints its drawable with one of three colours, chosen by its enabled and selected
 * state. A disabled state uses colorDisabled; otherwise a selected state uses colorSelected, and
 * anything else uses colorNormal. Each setter stores its colour but applies it only when that
 * colour's state is current. The setEnabled and setSelected overrides re-pick the colour on every
 * state change. Black, the default for all three, means no tint.
 */
package com.valrato.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ColoredImageView extends ImageView
{
    private int colorNormal = Color.BLACK;
    private int colorSelected = Color.BLACK;
    private int colorDisabled = Color.BLACK;
    
    public ColoredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void setNormalColor(int color) {
        // Stored always, but painted only while the view is enabled and not selected.
        colorNormal = color;
        if (isEnabled() && !isSelected()) {
            applyColor(colorNormal);
        }
    }
    
    public void setSelectedColor(int color) {
        colorSelected = color;
        if (isEnabled() && isSelected()) {
            applyColor(colorSelected);
        }
    }
    
    public void setDisabledColor(int color) {
        colorDisabled = color;
        if (!isEnabled()) {
            applyColor(colorDisabled);
        }
    }
    
    private void updateColor() {
        if (isEnabled()) {
            if (isSelected()) {
                applyColor(colorSelected);
            } else {
                applyColor(colorNormal);
            } 
        } else {
            applyColor(colorDisabled);
        }
    }
    
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        updateColor();
    }
    
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        updateColor();
    }
    
    /**
     * A LightingColorFilter that multiplies by black and adds the colour paints every visible
     * pixel in that flat colour while keeping alpha; for example, #00AEEF turns the shape solid
     * blue. Black removes the filter instead, restoring the drawable's own colours. Without a
     * drawable, nothing happens.
     */
    private void applyColor(int color) {
        Drawable drawable = this.getDrawable();
        if (drawable != null) {
            if (color != Color.BLACK) {
                ColorFilter filter = new LightingColorFilter(Color.BLACK, color);
                drawable.setColorFilter(filter);
                this.setImageDrawable(drawable);
            } else {
                drawable.setColorFilter(null);
            }
        }
    }
}
