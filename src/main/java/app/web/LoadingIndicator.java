/*
 * Custom view that draws a white pill with a light-blue outline. While the view is attached to a
 * window, an endless 800 ms animator runs, and each of its updates goes to RedrawListener.
 */
package app.web;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.view.animation.LinearInterpolator;

import online.welmemex.app.MainActivity;
import kotlin.jvm.internal.Intrinsics;

public final class LoadingIndicator extends View {
    public final ValueAnimator animator;
    public final Paint fillPaint;
    public final Paint strokePaint;

    public LoadingIndicator(MainActivity mainActivity) {
        super(mainActivity);
        // Flag 1 is Paint.ANTI_ALIAS_FLAG, and color -1 is opaque white.
        Paint paint = new Paint(1);
        paint.setColor(-1);
        this.fillPaint = paint;
        Paint paint2 = new Paint(1);
        paint2.setColor(Color.rgb(140, 191, 230));
        paint2.setStyle(Paint.Style.STROKE);
        // The stroke is 2 dp converted to pixels, for example 6 px at density 3.
        paint2.setStrokeWidth(2.0f * getResources().getDisplayMetrics().density);
        this.strokePaint = paint2;
        new Paint(1).setColor(Color.rgb(84, 184, 245));
        new Paint(1).setColor(Color.rgb(140, 214, 255));
        new Paint(1).setColor(Color.argb(64, 255, 255, 255));
        new Path();
        new Path();
        ValueAnimator ofFloat = ValueAnimator.ofFloat(0.0f, 1.0f);
        ofFloat.setDuration(800L);
        // A repeat count of -1 is ValueAnimator.INFINITE, so the 0-to-1 ramp restarts until it is
        // cancelled.
        ofFloat.setRepeatCount(-1);
        ofFloat.setInterpolator(new LinearInterpolator());
        ofFloat.addUpdateListener(new RedrawListener(this));
        this.animator = ofFloat;
    }

    @Override
    public final void onAttachedToWindow() {
        // Starting on attach and cancelling on detach limits the endless animation to the time the
        // view is in a window. Without the cancel, it would keep ticking after the view is
        // removed.
        super.onAttachedToWindow();
        this.animator.start();
    }

    @Override
    public final void onDetachedFromWindow() {
        this.animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        float width = getWidth();
        // The corner radius is half the height, so both ends are semicircles. For example, a 40 px
        // tall view gets radius 20.
        float height = getHeight() / 2.0f;
        float density = getResources().getDisplayMetrics().density;
        Paint paint = this.fillPaint;
        canvas.drawRoundRect(0.0f, 0.0f, width, getHeight(), height, height, paint);
        Paint paint2 = this.strokePaint;
        // The outline rectangle is inset by the full stroke width on each side. The stroke is
        // centred on its path, so it stays inside the view bounds.
        canvas.drawRoundRect(paint2.getStrokeWidth(), paint2.getStrokeWidth(), width - paint2.getStrokeWidth(), getHeight() - paint2.getStrokeWidth(), height, height, paint2);
    }
}
