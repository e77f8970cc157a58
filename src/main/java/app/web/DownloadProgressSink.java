package app.web;

import android.view.View;

import online.welmemex.app.MainActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The activity's download progress sink. Each {@link Progress} (on the main thread) shows the
 * strip with the group name and overall percent; the last one hides it 2 s later.
 */
public final class DownloadProgressSink implements Function1 {
    public final MainActivity activity;

    public DownloadProgressSink(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object arg) {
        Progress event = (Progress) arg;
        DownloadProgressView view = activity.downloadView;
        view.setVisibility(View.VISIBLE);
        // A zero total counts as no progress.
        float ratio = event.total > 0 ? (float) event.done / (float) event.total : 0.0f;
        view.label = AssetStore.CATEGORY_NAMES.get(event.group) + " " + (int) (ratio * 100.0f) + "%";
        view.progress = ratio;
        view.invalidate();
        if (!event.running)
            view.handler.postDelayed(view.hideTask, 2000L);
        return Unit.INSTANCE;
    }
}
