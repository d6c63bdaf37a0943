package com.ralroren.drawonanyscreen.utils;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * A small builder over ObjectAnimator that moves a view vertically:
 * ViewAnimator.animate(view).slideTopIn().duration(500).start().
 */
public class ViewAnimator {
    private final View view;
    private float fromY, toY;
    private long duration = 300;

    private ViewAnimator(View view) {
        this.view = view;
    }

    public static ViewAnimator animate(View view) {
        return new ViewAnimator(view);
    }

    /**
     * Slides the view down from one view height above its place. Alpha is left alone, since the
     * panel keeps the opacity chosen in the settings.
     */
    public ViewAnimator slideTopIn() {
        return translationY(-view.getHeight(), 0);
    }

    public ViewAnimator translationY(float from, float to) {
        fromY = from;
        toY = to;
        return this;
    }

    public ViewAnimator duration(long ms) {
        duration = ms;
        return this;
    }

    public void start() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, fromY, toY);
        animator.setDuration(duration);
        animator.start();
    }
}
