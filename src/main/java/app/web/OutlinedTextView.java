/*
 * View that draws one string in bold white with a dark outline and measures itself to fit the
 * text. onMeasure and onDraw both recompute the paint size from the current text and textSize
 * fields.
 */
package app.web;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

import online.welmemex.app.MainActivity;
import kotlin.jvm.internal.Intrinsics;

public final class OutlinedTextView extends View {
    public String text;
    public final Paint textPaint;
    public float textSize;

    public OutlinedTextView(MainActivity mainActivity) {
        super(mainActivity);
        this.text = "";
        this.textSize = 20.0f;
        Paint paint = new Paint(1);
        // Style 1 is Typeface.BOLD.
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, 1));
        paint.setTextAlign(Paint.Align.LEFT);
        this.textPaint = paint;
    }

    public final float dpToPx(float f) {
        return getResources().getDisplayMetrics().density * f;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        Paint paint = this.textPaint;
        // textSize is scaled by scaledDensity, which includes the user's font scale. For example,
        // 20 at scaledDensity 3 gives 60 px.
        paint.setTextSize(this.textSize * getResources().getDisplayMetrics().scaledDensity);
        float height = getHeight() / 2.0f;
        float descent = paint.descent();
        // ascent is negative, so (descent + ascent) / 2 is the offset of the glyphs' middle from
        // the baseline. Subtracting it from half the height gives the baseline that centres the
        // text vertically.
        float ascent = height - ((descent + paint.ascent()) / 2.0f);
        float dpToPx = dpToPx(1.6f);
        paint.setColor(Color.rgb(31, 51, 77));
        // Outline: the text drawn in eight directions around its position.
        for (int i = 0; i < 8; i++) {
            // The angle steps by pi/4, through 0, 45 and on to 315 degrees. Each copy is offset
            // 1.6 dp from the fill position, which sits 2 dp from the left.
            double d = (i * 3.141592653589793d) / 4.0d;
            canvas.drawText(this.text, ((float) (Math.cos(d) * dpToPx)) + dpToPx(2.0f), ((float) (Math.sin(d) * dpToPx)) + ascent, paint);
        }
        // The white fill is drawn last, so it covers the inner part of the dark copies and only
        // their edges remain visible.
        paint.setColor(-1);
        canvas.drawText(this.text, dpToPx(2.0f), ascent, paint);
    }

    @Override
    public final void onMeasure(int widthSpec, int heightSpec) {
        Paint paint = this.textPaint;
        paint.setTextSize(this.textSize * getResources().getDisplayMetrics().scaledDensity);
        // The width adds 6 dp to the text width, covering the 2 dp left inset and the 1.6 dp
        // outline on both sides. The height is the full font box plus 4 dp. Both are clamped to at
        // least 1 px, so an empty string still has a size.
        float measureText = paint.measureText(this.text) + dpToPx(6.0f);
        float dpToPx = (paint.getFontMetrics().bottom - paint.getFontMetrics().top) + dpToPx(4.0f);
        setMeasuredDimension(Math.max((int) measureText, 1), Math.max((int) dpToPx, 1));
    }
}
