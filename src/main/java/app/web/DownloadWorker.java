/*
 * Worker loop for queued downloads. Each pass waits while other downloads are active, asks the
 * source whether to go on, and takes the next (key, size, group) triple from a shared deque. It
 * then downloads the key through AssetStore with a ProgressListener and counts the result as
 * succeeded or skipped in shared atomics. All state is passed in and shared with any other worker
 * built from the same objects. The deque is guarded by locking on itself. The worker counts the
 * latch down once on each way out: a stop, an empty queue, or a throwable.
 */
package app.web;

import java.util.ArrayDeque;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicLongArray;
import kotlin.Triple;

public final class DownloadWorker implements Runnable {
    public final AtomicLongArray progressBytes;
    public final AtomicInteger skipped;
    public final AtomicInteger succeeded;
    public final long total;
    public final ValueSupplier source;
    public final AssetStore store;
    public final long[] groupTotals;
    public final AtomicInteger progressGroup;
    public final AtomicLong doneBytes;
    public final ArrayDeque pending;
    public final AtomicBoolean stopped;
    public final DownloadProgressSink progressCounter;
    public final CountDownLatch doneLatch;

    /**
     * Every argument is stored by reference, so workers built with the same objects update the
     * same counters, deque and latch.
     */
    public DownloadWorker(ValueSupplier source, AtomicBoolean stopped, ArrayDeque pending, AtomicInteger progressGroup, AssetStore store, AtomicInteger succeeded, AtomicInteger skipped, CountDownLatch doneLatch, AtomicLongArray progressBytes, DownloadProgressSink progressCounter, AtomicLong doneBytes, long[] groupTotals, long total) {
        this.source = source;
        this.stopped = stopped;
        this.pending = pending;
        this.progressGroup = progressGroup;
        this.store = store;
        this.succeeded = succeeded;
        this.skipped = skipped;
        this.doneLatch = doneLatch;
        this.progressBytes = progressBytes;
        this.progressCounter = progressCounter;
        this.doneBytes = doneBytes;
        this.groupTotals = groupTotals;
        this.total = total;
    }

    @Override
    public final void run() {
        final ValueSupplier source = this.source;
        final AtomicBoolean stopped = this.stopped;
        final ArrayDeque pending = this.pending;
        final AtomicInteger progressGroup = this.progressGroup;
        final AssetStore store = this.store;
        final AtomicInteger succeeded = this.succeeded;
        final AtomicInteger skipped = this.skipped;
        final CountDownLatch doneLatch = this.doneLatch;
        final AtomicLongArray progressBytes = this.progressBytes;
        final DownloadProgressSink progressCounter = this.progressCounter;
        final AtomicLong doneBytes = this.doneBytes;
        final long[] groupTotals = this.groupTotals;
        final long total = this.total;
        try {
            while (true) {
                // The counter is reset on every pass, so the wait is applied again before each
                // item, not just once.
                int i = 0;
                // Waits up to 30 seconds while other downloads are active.
                while (AssetStore.COUNTER.get() > 0 && i < 150) {
                    Thread.sleep(200L);
                    i++;
                }
                boolean z = true;
                // The source is consulted before every item. A false answer sets the shared
                // stopped flag and ends this worker without taking another item.
                if (!((Boolean) source.invoke()).booleanValue()) {
                    stopped.set(true);
                    doneLatch.countDown();
                    return;
                }
                Triple<String, Long, Integer> pendingDownload;
                // ArrayDeque is not thread-safe, so the emptiness check and the removal share one
                // lock. Otherwise two workers could both see the last item, and the second
                // removeFirst would throw NoSuchElementException.
                synchronized (pending) {
                    pendingDownload = pending.isEmpty() ? null : (Triple<String, Long, Integer>) pending.removeFirst();
                }
                if (pendingDownload == null) {
                    doneLatch.countDown();
                    return;
                }
                String str = pendingDownload.getFirst();
                long longValue = pendingDownload.getSecond().longValue();
                int intValue = pendingDownload.getThird().intValue();
                // Stores this item's group in the shared progressGroup, which is handed both to
                // the listener and to the reportProgress call below.
                progressGroup.set(intValue);
                boolean f = false;
                try {
                    f = store.download(str, new ProgressListener(progressBytes, intValue, progressCounter, doneBytes, progressGroup, groupTotals, total, store));
                } catch (Exception e) {
                    // A download that throws is counted as skipped below.
                }
                // When an item fails or throws and its size is positive, reportProgress runs once
                // more with the same flags the listener uses.
                if (!f && longValue > 0) {
                    AssetStore.reportProgress(progressCounter, doneBytes, progressGroup, progressBytes, groupTotals, total, store, true, false);
                }
                if (f) {
                    succeeded.incrementAndGet();
                } else {
                    skipped.incrementAndGet();
                }
                // Every 500th finished item across the shared counters triggers saveHashes.
                // Example: 300 succeeded plus 200 skipped gives 500, so hashes are saved.
                int i2 = succeeded.get() + skipped.get();
                if (i2 % 500 != 0) {
                    z = false;
                }
                if (z) {
                    store.saveHashes();
                }
            }
        } catch (Throwable th) {
            doneLatch.countDown();
            throw sneakyThrow(th);
        }
    }

    // Rethrows any throwable, checked ones included, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
