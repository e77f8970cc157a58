package A;

import android.animation.ValueAnimator;

import app.web.LoadingIndicator;

/** Redraws the loading indicator on each animation frame. */
public final class P_2 implements ValueAnimator.AnimatorUpdateListener {
    public final LoadingIndicator indicator;

    public P_2(LoadingIndicator indicator) {
        this.indicator = indicator;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        indicator.invalidate();
    }
}
