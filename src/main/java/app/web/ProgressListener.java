/*
 * Callback handed to a download. Each call adds a byte count to one slot of the shared progress
 * array, then calls AssetStore.reportProgress with the shared counters so totals are published.
 */
package app.web;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicLongArray;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ProgressListener implements Function1 {
    public final DownloadProgressSink progressCounter;
    public final int index;
    public final AtomicLong doneBytes;
    public final AtomicInteger succeededCount;
    public final long[] groupTotals;
    public final long total;
    public final AssetStore store;
    public final AtomicLongArray progressBytes;

    /**
     * DownloadWorker passes its progressGroup in the succeededCount position. invoke forwards it
     * to reportProgress in the same slot the worker's own reportProgress call uses for
     * progressGroup.
     */
    public ProgressListener(AtomicLongArray progressBytes, int index, DownloadProgressSink progressCounter, AtomicLong doneBytes, AtomicInteger succeededCount, long[] groupTotals, long total, AssetStore store) {
        this.progressBytes = progressBytes;
        this.index = index;
        this.progressCounter = progressCounter;
        this.doneBytes = doneBytes;
        this.succeededCount = succeededCount;
        this.groupTotals = groupTotals;
        this.total = total;
        this.store = store;
    }

    @Override
    public final Object invoke(Object obj) {
        // The argument must be a Long: null fails when unboxed, and any other type fails the cast.
        long longValue = (Long) obj;
        // index is the item's group, so bytes accumulate per group; for example, two calls of 4096
        // on group 2 add 8192 to slot 2. addAndGet keeps concurrent updates to one slot from being
        // lost.
        this.progressBytes.addAndGet(this.index, longValue);
        DownloadProgressSink counter = this.progressCounter;
        AtomicLong atomicLong = this.doneBytes;
        AtomicInteger atomicInteger = this.succeededCount;
        AtomicLongArray atomicLongArray = this.progressBytes;
        long[] groupTotals = this.groupTotals;
        long total = this.total;
        AssetStore assetStore = this.store;
        AssetStore.reportProgress(counter, atomicLong, atomicInteger, atomicLongArray, groupTotals, total, assetStore, true, false);
        // Returns Unit because Kotlin's Function1 contract requires a result object.
        return Unit.INSTANCE;
    }
}
