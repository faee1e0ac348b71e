package org.tellevo.ads.core.internal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * A listener that disables the given view while the animation runs and enables
 * it once the animation stops either by cancelling or by ending.
 */
public class ViewEnabledToggler extends AnimatorListenerAdapter {

    private final View view;

    /**
     * @param view The view to toggle enabled states.
     */
    public ViewEnabledToggler(View view) {
        this.view = view;
    }

    private final void setViewEnabled(boolean enabled) {
        view.setEnabled(enabled);
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        setViewEnabled(true);
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        setViewEnabled(true);
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        setViewEnabled(false);
    }

}
