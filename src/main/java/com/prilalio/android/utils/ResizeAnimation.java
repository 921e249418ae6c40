/*
 * Animation that moves a view's layout height from a start value to a target, rewriting its layout
 * params on every frame. The width stays at the view's width read at construction.
 */
package com.prilalio.android.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ResizeAnimation extends Animation {
    final int startHeight;
    final int targetHeigh;

    final int startWidth;
    final int targetWidth;

    View view;

    public ResizeAnimation(View v, int _toHeight) {
        this.view = v;
        this.targetHeigh = _toHeight;
        // The start height is read from the view now, so it reflects the last layout pass; a view
        // not yet laid out reports 0.
        this.startHeight = v.getHeight();

        this.startWidth = v.getWidth();
        this.targetWidth = v.getWidth();
    }

    public ResizeAnimation(View v, int _toHeight, int _fromHeight) {
        this.view = v;
        this.targetHeigh = _toHeight;
        this.startHeight = _fromHeight;

        this.startWidth = v.getWidth();
        this.targetWidth = v.getWidth();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear blend of the two ends: with start 100, target 300 and interpolatedTime 0.25, the
        // height is 100 + 200 * 0.25 = 150, and the cast truncates any fraction.
        int newHeight = (int) (startHeight + (targetHeigh - startHeight) * interpolatedTime);
        // Start and target width are equal in both constructors, so this is always the
        // construction-time width, written as a fixed pixel value over any match_parent or
        // wrap_content setting.
        int newWidth = (int) (startWidth + (targetWidth - startWidth) * interpolatedTime);

        ViewGroup.LayoutParams p = view.getLayoutParams();

        p.height = newHeight;
        p.width = newWidth;

        view.setLayoutParams(p);
        view.requestLayout();

    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {
        // Tells the framework that this animation changes the view's bounds, which the
        // layout-param writes above do.
        return true;
    }
}
