/*
 * Draws a small download overlay: a translucent rounded panel centred horizontally, a bold white
 * label near its top, and a thin progress track along its bottom. The progress and label fields
 * are read on every draw, and the view starts hidden. It is always 24dp tall, takes the full width
 * its parent allows, and lets touches fall through to whatever lies beneath.
 */
package app.web;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import online.welmemex.app.MainActivity;

public final class DownloadProgressView extends View {
    /**
     * Pixels per dp, cached once; every size in onDraw and onMeasure is multiplied by it.
     */
    public final float density;
    public final Paint backgroundPaint;
    public final Paint trackPaint;
    public final Paint fillPaint;
    public final Paint textPaint;
    public final Handler handler;
    /**
     * Fraction of the track to fill: 0 draws no fill and 1 fills the whole track.
     */
    public float progress;
    public String label;
    public final HideViewTask hideTask;

    public DownloadProgressView(MainActivity activity) {
        super(activity);

        density = getResources().getDisplayMetrics().density;

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(Color.argb(150, 0, 0, 0));

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setColor(Color.argb(90, 255, 255, 255));

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(Color.rgb(0xde, 0xb0, 0x4a));

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(11.0f * density);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);

        // Bound to the main looper, so work posted to it runs on the UI thread.
        handler = new Handler(Looper.getMainLooper());

        label = "";

        hideTask = new HideViewTask(6, this);

        setClickable(false);
        setFocusable(false);
        setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        setVisibility((View.GONE));
    }

    @Override
    public final void onDraw(Canvas canvas) {
        float width = ((float) getWidth());

        float textWidth = textPaint.measureText(label);

        // The panel hugs the label with 12dp on each side, but keeps 8dp from each view edge; e.g.
        // width 1080, density 3, text 300 gives min(1032, 372) = 372 and a left edge at 354.
        float panelWidth = Math.min(width - 16.0f * (float) density, textWidth + 24.0f * (float) density);

        float panelLeft = (width - panelWidth) / (float) 2;

        float panelRight = panelLeft + panelWidth;

        RectF panel = new RectF(panelLeft, 0.0f, panelRight, ((float) getHeight()));

        float panelRadius = (float) 6 * density;
        canvas.drawRoundRect(panel, panelRadius, panelRadius, backgroundPaint);

        // The track is 3dp high and sits 5dp above the bottom, inset 8dp inside the panel on both
        // sides.
        float barTop = ((float) getHeight()) - (float) 5 * density;

        float barLeft = panelLeft + (float) 8 * density;

        float barRight = panelRight - (float) 8 * density;

        RectF track = new RectF(barLeft, barTop, barRight, barTop + 3.0f * density);

        float trackRadius = 2.0f * density;
        canvas.drawRoundRect(track, trackRadius, trackRadius, trackPaint);

        // The fill shares the track's left edge and top and bottom, and its width scales with
        // progress, e.g. a 300px track at 0.4 gives 120px of fill.
        RectF fill = new RectF(track.left, track.top, track.left + track.width() * progress, track.bottom);

        float fillRadius = 2.0f * density;
        canvas.drawRoundRect(fill, fillRadius, fillRadius, fillPaint);

        // The label is centred on the whole view, not on the panel; its baseline is fixed 14dp
        // from the top.
        float textLeft = (width - textWidth) / (float) 2;

        canvas.drawText(label, textLeft, 14.0f * density, textPaint);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is fixed whatever the parent asks, while the width is taken straight from the
        // spec size.
        int height = (int) (24.0f * density);

        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Never consumes a touch, so taps reach the views behind the overlay.
        return false;
    }
}
