/*
 * Animates a sliding-up panel's collapsed height from 0 toward a target height over the given
 * duration.
 */
package com.cybevel.sasasalsa.anim;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class SlidingUpPanelResizeAnimation extends Animation {

    private float mFrom = 0.0f;
    private float mTo;

    private SlidingUpPanelLayout mLayout;

    public SlidingUpPanelResizeAnimation(SlidingUpPanelLayout layout, float to, int duration) {
        mLayout = layout;
        mTo = to;
        setDuration(duration);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear step from mFrom (always 0) to mTo: with mTo 200 and interpolatedTime 0.5, the
        // height is 100, truncated to int; requestLayout applies it each frame.
        float h = mFrom + (mTo - mFrom) * interpolatedTime;
        mLayout.setPanelHeight((int) h);
        mLayout.requestLayout();
    }

}
