/*
 * Invalidates the loading indicator on every frame of the ValueAnimator it is registered with, so
 * each animated value change causes a redraw.
 */
package app.web;

import android.animation.ValueAnimator;

/** Redraws the loading indicator on each animation frame. */
public final class RedrawListener implements ValueAnimator.AnimatorUpdateListener {
    public final LoadingIndicator indicator;

    public RedrawListener(LoadingIndicator indicator) {
        this.indicator = indicator;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        indicator.invalidate();
    }
}
