/*
 * Builds a full-screen loading page over a black background, with a centre-cropped title image
 * filling the screen. A column is anchored to the bottom and holds a title, a 30dp bar with a
 * percent text centred over it, and a status line. The texts on the outlined views are set by
 * assigning fields directly, so each change is followed by a call to remeasure and redraw that
 * view. The column is kept in content so its side padding can follow the screen width.
 */
package app.web;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import online.welmemex.app.MainActivity;
import online.welmemex.app.R;

public final class LoadingScreen extends FrameLayout {
  public final LinearLayout content;

    public LoadingScreen(MainActivity activity) {
        super(activity);

        OutlinedTextView title = new OutlinedTextView(activity);
        title.text = "LOADING...";
        // Setting the field alone does not refresh the view, hence the layout request and
        // invalidate after each assignment.
        title.requestLayout();
        title.invalidate();

        LoadingIndicator bar = new LoadingIndicator(activity);

        OutlinedTextView percent = new OutlinedTextView(activity);

        OutlinedTextView status = new OutlinedTextView(activity);
        // Initial status line shown before any progress is reported.
        status.text = "正在读取清单…";
        status.requestLayout();
        status.invalidate();

        setBackgroundColor(Color.BLACK);
        ImageView bg = new ImageView(activity);
        bg.setImageResource(R.drawable.title);
        bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(bg, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // A frame lets the percent text sit centred on top of the bar instead of beside it.
        FrameLayout barFrame = new FrameLayout(activity);
        barFrame.addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, (int) dp(30f)));
        barFrame.addView(percent, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        title.textSize = 20f;
        title.requestLayout();
        title.invalidate();

        percent.textSize = 18f;
        percent.requestLayout();
        percent.invalidate();

        status.textSize = 16f;
        status.requestLayout();
        status.invalidate();

        percent.text = "0%";
        percent.requestLayout();
        percent.invalidate();

        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        column.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The frame gets the same 30dp height as the bar it holds, and a 6dp gap above it.
        LinearLayout.LayoutParams barLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) dp(30f));
        barLp.topMargin = (int) dp(6f);
        column.addView(barFrame, barLp);
        LinearLayout.LayoutParams statusLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        statusLp.topMargin = (int) dp(6f);
        column.addView(status, statusLp);
        content = column;
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /**
     * Converts dp to pixels using the current display density, e.g. 24dp at density 3 gives 72px.
     */
    public final float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Side padding is 24dp or 8% of the width, whichever is larger; at 1080px wide and density
        // 3 that is max(72, 86.4), truncated to 86. Bottom padding is a fixed 16dp.
        int padX = (int) Math.max(dp(24f), w * 0.08f);
        content.setPadding(padX, 0, padX, (int) dp(16f));
    }
}
