/*
 * Runs background and main-thread jobs against a MainActivity, chosen by kind. Kind 0 runs an
 * update check, logs the outcome and posts any pending notice to the main handler. Kind 1 first
 * applies a staged version and then aligns the stored version file with the bundled version,
 * clearing the cache whenever the resource changes. Kind 4 caches the remaining assets, gated by a
 * network and storage check. Kinds 2, 3, 5 and 6 start a download, start the update thread,
 * release the wake lock, or save hashes. Failures in kinds 1, 4 and 6 are swallowed, so callers
 * never see them.
 */
package app.web;

import android.util.Log;

import java.io.File;
import java.io.IOException;

import online.welmemex.app.MainActivity;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;

/** Runnable bodies in {@link MainActivity}, named by {@link #kind}. */
public final class ActivityTask implements Runnable {
    public final MainActivity activity;
    /**
     * 0 to 6 select a job; any other value behaves like 2.
     */
    public final int kind;

    public ActivityTask(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                MainActivity activity = this.activity;
                String result;
                try {
                    // Any exception becomes a log line instead of escaping the runnable.
                    result = activity.updater.checkForUpdate();
                } catch (Exception e) {
                    result = "check failed: " + e.getMessage();
                }
                Log.i("WelmemexUpdate", result);
                // The notice is read after the check, so a notice the check just set is still
                // posted.
                String notice = activity.updater.pendingNotice;
                if (notice != null)
                    activity.mainHandler.post(new UpdateNoticeTask(activity, 7, notice));
                return;
            }
            case 1: {
                MainActivity activity = this.activity;
                // Apply a staged version, if one was written
                try {
                    AssetStore store = activity.dataStore;
                    File nextFile = store.versionNextFile;
                    // An empty string means nothing is staged, so the whole block is skipped.
                    String next = AssetStore.readTrimmed(nextFile);
                    if (next.length() != 0) {
                        File versionFile = store.versionFile;
                        String current = AssetStore.readTrimmed(versionFile);
                        // When the staged value names the same resource, the store migrates in
                        // place. Otherwise the cache is dropped and the version file is
                        // overwritten.
                        if (CdnPathPolicy.isSameResource(current, next)) {
                            store.updateVersion(current, next);
                            // The staged file is removed only after updateVersion returns, so a failed
                            // migration leaves it for the next run.
                            nextFile.delete();
                        } else {
                            store.clearCache();
                            try {
                                // An IOException on write is ignored, and the staged file is still
                                // deleted, so the next run will not retry it.
                                FilesKt.writeText(versionFile, next, Charsets.UTF_8);
                            } catch (Exception e) {
                                if (!(e instanceof IOException))
                                    throw e;
                            }
                            nextFile.delete();
                        }
                    }
                } catch (Exception e) {
                }
                // Bring the stored version in line with the bundled one
                String bundled = "t369-20261124-2235/6921d03a61b2294c733af9af198cbb972c6cdc003e9d7ca2f07bf520f46496ca";
                // This step runs even if the staged step threw, because that block catches all
                // exceptions.
                try {
                    AssetStore store = activity.dataStore;
                    File versionFile = store.versionFile;
                    String current = AssetStore.readTrimmed(versionFile);
                    // A matching resource migrates in place. A different non-empty version clears
                    // the cache. An empty one deletes the full and hash files before the bundled
                    // value is written.
                    if (CdnPathPolicy.isSameResource(current, bundled)) {
                        store.updateVersion(current, bundled);
                    } else {
                        if (current.length() > 0) {
                            store.clearCache();
                        } else {
                            store.fullFile.delete();
                            store.hashesFile.delete();
                        }
                        try {
                            FilesKt.writeText(versionFile, bundled, Charsets.UTF_8);
                        } catch (Exception e) {
                            if (!(e instanceof IOException))
                                throw e;
                        }
                    }
                } catch (Exception e) {
                }
                return;
            }
            case 2:
                activity.startBackgroundDownload();
                return;
            case 3:
                activity.startUpdateThread();
                return;
            case 4: {
                MainActivity activity = this.activity;
                try {
                    // ValueSupplier kind 0 reports whether caching may proceed (unmetered network
                    // and enough free space). The sink receives progress.
                    activity.dataStore.cacheRemainingAssets(new ValueSupplier(0, activity), new DownloadProgressSink(activity));
                } catch (Exception e) {
                } finally {
                    // The flag is cleared whether cacheRemainingAssets returns or throws, so a failed sync does
                    // not block a later download.
                    activity.downloadStarted.set(false);
                }
                return;
            }
            case 5:
                activity.releaseWakeLock();
                // The WebView is paused only when the activity has already stopped.
                if (activity.stopped)
                    activity.pauseWebView();
                return;
            case 6: {
                MainActivity activity = this.activity;
                try {
                    // Errors while saving are dropped.
                    activity.dataStore.saveHashes();
                } catch (Exception e) {
                }
                return;
            }
            default:
                // Same as kind 2.
                activity.startBackgroundDownload();
                return;
        }
    }
}
