/*
 * Fades a view in or out while scaling it between a given factor and normal size, writing alpha
 * and scale straight onto the view each frame instead of into the Transformation.
 */
package com.valrato.helpers;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class BlurAnimation extends Animation {

  private final View mView;
  private final boolean mOn;
  private final float mScale;

  public BlurAnimation(View view, float scale, boolean on) {
    mView = view;
    mOn = on;
    mScale = scale;
    if (on) {
      mView.setAlpha(0.0f);
      mView.setScaleX(scale);
      mView.setScaleY(scale);
    }
    else {
      mView.setAlpha(1.0f);
      mView.setScaleX(1.0f);
      mView.setScaleY(1.0f);
    }
  }

  @Override
  protected void applyTransformation(float interpolatedTime, Transformation t) {
    if (!mOn)
      interpolatedTime = 1 - interpolatedTime;
    // Scale runs from mScale at time 0 to 1 at time 1. With mScale 2 and time 0.5, k is 1.5 and
    // alpha is 0.5. When mOn is false the time is reversed first, so the view fades out and grows
    // toward mScale.
    float k = 1f + (1 - interpolatedTime) * (mScale - 1f);
    mView.setScaleX(k);
    mView.setScaleY(k);
    mView.setAlpha(interpolatedTime);
  }
}
