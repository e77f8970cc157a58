/*
 * Keeps a disk cache of game assets in the app's no-backup directory, along with a JSON map from
 * lower-cased request path to file digest and small marker files that record version and
 * completion state. Request paths are mapped to cache files through AssetUrlMapper and must
 * resolve inside the cache directory. Copies bundled in the APK under "GameAssets" are checked
 * before the disk cache when any are present. download fetches one asset with retries, resuming
 * partial files through Range and If-Range, and passes finished files to storeFile, which records
 * the digest under a shared lock. cacheRemainingAssets runs a four-thread background pass over a
 * bundled file list, posts throttled per-category progress to the main thread, then flushes the
 * digest map and writes a marker so later calls skip the pass.
 */
package app.web;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;


import helpers.WebVerifyUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicLongArray;

import online.welmemex.app.MainActivity;

import org.json.JSONObject;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Triple;
import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.io.TextStreamsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.RangesKt;
import kotlin.sequences.SequencesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Instances are shared by the download workers. The hashes, knownPaths and hashesDirty fields are
 * read and written only while holding lock; the marker files are plain text that readTrimmed reads
 * back.
 */
public final class AssetStore implements CacheStore {

    private static final String TAG = "AssetStore";
    /**
     * Holds the current asset version string, written by updateVersion.
     */
    private static final String VERSION_FILE = "_version.txt";
    private static final String COMPLETE_FILE = "_complete.txt";
    /**
     * Holds a version string, or "local". updateVersion rewrites it only when it matches the old
     * version or "local".
     */
    private static final String CORE_FILE = "_core.txt";
    private static final String CORE_PATHS_FILE = "_core-paths.txt";
    private static final String VERSION_NEXT_FILE = "_version.next";
    private static final String HASHES_FILE = "_hashes.json";

    /**
     * Wall-clock limit on reading one response body per attempt. It is checked between reads, so a
     * single blocking read is not cut short by this check.
     */
    private static final int DOWNLOAD_TIMEOUT_MS = 180_000;
    /**
     * Sets both the thread pool size and the latch count in cacheRemainingAssets, so the two
     * always match.
     */
    private static final int DOWNLOAD_WORKERS = 4;

    /**
     * Downloads whose URL starts with this prefix use the redirect-following HTTP client instead
     * of the default one.
     */
    private static final String REDIRECT_ASSETS_URL = "https://cdn-mirror.example/";

    public static final AtomicInteger COUNTER;
    public static final List<String> CATEGORY_NAMES;
    /**
     * One prefix list per category index. It has one entry fewer than CATEGORY_NAMES, so index
     * CATEGORY_PATH_PREFIXES.size() is the last name and serves as the fallback category.
     */
    public static final List CATEGORY_PATH_PREFIXES;
    /**
     * A path containing any of these is put straight into the fallback category, before the
     * per-category prefixes are checked.
     */
    public static final List<String> PRIORITY_PATH_PREFIXES;

    static {
        // makes sure CdnPathPolicy is initialized before this class
        int defaults = CdnPathPolicy.DEFAULT_VALUE;
        // Process-wide counter; nothing in this class reads or changes it.
        COUNTER = new AtomicInteger(0);
        CATEGORY_NAMES = CollectionsKt.listOf(new String[]{"\u57fa\u7840\u754c\u9762", "\u4e3b\u89d2\u89d2\u8272", "\u5730\u56fe",
                "\u602a\u7269\u4e0e\u4f63\u5175", "\u6280\u80fd\u7279\u6548", "\u5176\u4ed6\u8d44\u6e90"});
        CATEGORY_PATH_PREFIXES = CollectionsKt.listOf(new List[]{
                CollectionsKt.listOf(new String[]{"/assets/textures/ui/", "/assets/textures/items/", "/online/interface/",
                        "/online/item/", "/online/gamespr/", "/assets/table/"}),
                CollectionsKt.listOf(new String[]{"/assets/textures/herocharacter/", "/online/johapchar/"}),
                CollectionsKt.listOf(new String[]{"/assets/textures/tiles/", "/assets/textures/objects/",
                        "/assets/textures/scenarioobjects/", "/assets/textures/mask/",
                        "/online/map/", "/online/tile/", "/online/object/",
                        "/online/villagestruct/", "/online/villageback/",
                        "/online/fieldmap/", "/online/battlemap/"}),
                CollectionsKt.listOf("/assets/textures/characters/"),
                CollectionsKt.listOf(new String[]{"/assets/textures/skills/", "/cdn/a/fnt/", "/online/fnt/"})});
        PRIORITY_PATH_PREFIXES = CollectionsKt.listOf(new String[]{
                "/online/gamespr/quest/", "/online/gamespr/book/", "/online/gamespr/battleformation/",
                "/online/gamespr/huntparty/"});
    }

    /**
     * Set when hashes gains or loses entries and cleared by saveHashes; both happen under lock. A
     * failed save sets it again so a later call retries.
     */
    public boolean hashesDirty;
    public final Context context;
    public final String baseUrl;
    public final File assetDir;
    public final File hashesFile;
    public final File versionFile;
    public final File completeFile;
    public final File coreFile;
    public final File corePathsFile;
    public final File versionNextFile;
    /**
     * Lower-cased request path mapped to the digest of its cached file. It is loaded from
     * hashesFile at construction and flushed by saveHashes.
     */
    public final HashMap<String, String> hashes;
    /**
     * Lower-cased paths stored during this process's lifetime; here it is only added to and
     * cleared.
     */
    public final HashSet<String> knownPaths;
    public final Object lock;
    /**
     * Holds resumable part files and their ".meta" sidecars in the "_partial" subdirectory.
     * clearCache removes that subdirectory along with every other one.
     */
    public final DownloadFiles partialCache;
    public final Handler mainHandler;
    /**
     * Decided once at construction: true only when the APK's "GameAssets" asset folder lists at
     * least one entry. A listing error counts as not bundled.
     */
    public final boolean assetsBundled;
    /**
     * Written only after a background pass finishes with no failures and no stop. While it exists,
     * cacheRemainingAssets returns at once.
     */
    public final File fullFile;

    public AssetStore(MainActivity activity, String baseUrl) {
        this.context = activity.getApplicationContext();
        // Trailing slashes are stripped so later URL joins don't double them; for example "x//"
        // becomes "x".
        this.baseUrl = StringsKt.trimEnd(baseUrl, new char[]{'/'});
        // mkdirs result is ignored; if the directory can't be made, later file writes fail and are
        // caught where they happen.
        var dir = new File(context.getNoBackupFilesDir(), "GameAssets-t369-20261124-2235");
        dir.mkdirs();
        assetDir = dir;
        hashesFile = new File(assetDir, HASHES_FILE);
        versionFile = new File(assetDir, VERSION_FILE);
        completeFile = new File(assetDir, COMPLETE_FILE);
        coreFile = new File(assetDir, CORE_FILE);
        corePathsFile = new File(assetDir, CORE_PATHS_FILE);
        versionNextFile = new File(assetDir, VERSION_NEXT_FILE);
        hashes = new HashMap<>();
        knownPaths = new HashSet<>();
        lock = new Object();
        partialCache = new DownloadFiles(new File(assetDir, "_partial"));
        mainHandler = new Handler(Looper.getMainLooper());
        boolean bundled_ = false;
        try {
            var files = context.getAssets().list("GameAssets");
            bundled_ = files != null && files.length != 0;
        } catch (Exception e) {
        }
        assetsBundled = bundled_;

        // Loads the redirect table into AssetUrlMapper's static state before any path is remapped.
        // A missing or unreadable asset leaves the table unloaded and is ignored.
        try (var in = new BufferedReader(new InputStreamReader(context.getAssets().open("slim-redirect.txt"), Charsets.UTF_8), 8192)) {
            AssetUrlMapper.loadTableIndex(TextStreamsKt.readText(in));
        } catch (Exception ignored) {
        }
        // The JSONObject constructor or readText fails before any entry is added, so a malformed
        // or unreadable digest file leaves hashes empty instead of failing construction.
        if (hashesFile.isFile()) {
            try {
                var json = new JSONObject(FilesKt.readText(hashesFile, Charsets.UTF_8));
                var it = json.keys();
                while (it.hasNext()) {
                    var key = it.next();
                    hashes.put(key, json.optString(key));
                }
            } catch (Exception ignored) {
            }
        }
        fullFile = new File(assetDir, "_full.txt");
    }

    /**
     * Posts a progress snapshot to the listener on the main thread, at most every 300 ms unless forced.
     */
    public static final void reportProgress(DownloadProgressSink listener, AtomicLong lastProgressMs, AtomicInteger currentCat,
            AtomicLongArray catDone, long[] catTotal, long total, AssetStore store, boolean active, boolean force) {
        long now = System.currentTimeMillis();
        long last = lastProgressMs.get();
        // Unless forced, a call within 300 ms of the last post returns early. compareAndSet lets
        // only one of several racing workers claim the slot. For example, last=1000 and now=1200
        // gives 200 < 300, so nothing is posted. A forced call posts without updating
        // lastProgressMs.
        if (!force && (now - last < 300L || !lastProgressMs.compareAndSet(last, now))) {
            return;
        }
        int cat = currentCat.get();
        int catCount = CATEGORY_NAMES.size();
        long doneTotal = 0L;
        for (int i = 0; i < catCount; i++) {
            // Each category's done bytes are capped at its expected total. Partial-file credit or
            // wrong size entries can push the counter past it, and the cap keeps the sum from
            // passing total.
            doneTotal += RangesKt.coerceAtMost(catDone.get(i), catTotal[i]);
        }
        // The event carries the current category's capped done and total bytes, plus the overall
        // sums. active is false only for the final report.
        var event = new Progress(cat, RangesKt.coerceAtMost(catDone.get(cat), catTotal[cat]), catTotal[cat], doneTotal, total, active);
        store.mainHandler.post(new MainThreadTask(listener, 4, event));
    }

    /**
     * Returns the trimmed UTF-8 contents, or "" when the file is missing or can't be read, so
     * callers can test with isEmpty.
     */
    public static String readTrimmed(File file) {
        String text = "";
        try {
            if (file.isFile()) {
                text = StringsKt.trim(FilesKt.readText(file, Charsets.UTF_8)).toString();
            }
        } catch (Exception ignored) {
        }
        return text;
    }

    /**
     * Does nothing for an empty new version or when nothing changed. Write failures are ignored
     * for both files.
     */
    public final void updateVersion(String oldVersion, String newVersion) {
        if (newVersion.isEmpty() || oldVersion.equals(newVersion)) {
            return;
        }
        try {
            FilesKt.writeText(versionFile, newVersion, Charsets.UTF_8);
        } catch (Exception e) {
        }
        var core = readTrimmed(coreFile);
        // An empty core marker stays empty. For example, old "a", new "b" and core "a" makes the
        // core file hold "b"; core "c" is left alone.
        if (!core.isEmpty() && (core.equals(oldVersion) || core.equals("local"))) {
            try {
                FilesKt.writeText(coreFile, newVersion, Charsets.UTF_8);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns null when the path can't be turned into a relative file path, or when its canonical
     * form falls outside assetDir. For example, a path that climbs with ".." past the cache root
     * gives null. Canonicalizing resolves ".." and symbolic links, and can throw IOException.
     */
    public final File resolveCacheFile(String requestPath) throws IOException {
        var normalized = AssetUrlMapper.normalizeRequestPath(requestPath);
        var filePath = AssetUrlMapper.toSafeFilePath(normalized);
        if (filePath == null) {
            return null;
        }
        var file = new File(assetDir, filePath);
        // Comparing against basePath plus the separator keeps a sibling directory whose name
        // starts with the cache directory's name from passing the prefix test.
        var basePath = assetDir.getCanonicalPath();
        var filePathCanon = file.getCanonicalPath();
        return filePathCanon.equals(basePath) || filePathCanon.startsWith(basePath + File.separator) ? file : null;
    }

    /**
     * Moves a downloaded file into the cache and records its hash; the temporary file is always removed.
     * Returns false when hashing or moving the file fails.
     */
    public final boolean storeFile(File tmp, String path) {
        try {
            var file = resolveCacheFile(path);
            if (file == null) {
                // A path that resolves outside the cache is not stored, yet this returns true, so
                // callers don't retry it. The finally block still deletes tmp.
                return true;
            }
            var parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            // The digest is taken from the temporary file before it is moved, so the recorded
            // value describes the bytes that end up in the cache.
            var digest = ServerUtils.sha256Of(tmp);
            if (file.exists()) {
                file.delete();
            }
            // renameTo can fail, for example across file systems, so the bytes are copied instead.
            // The finally block then removes the leftover tmp.
            if (!tmp.renameTo(file)) {
                FilesKt.copyTo(tmp, file, false, 8192);
            }
            // The lock is held only for the map updates, so the concurrent workers serialize on
            // these few lines and not on the file I/O.
            synchronized (lock) {
                hashes.put(AssetUrlMapper.toLowerPath(path), digest);
                knownPaths.add(AssetUrlMapper.toLowerPath(path));
                hashesDirty = true;
            }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (tmp.exists()) {
                tmp.delete();
            }
        }
    }

    /**
     * Blocks the calling thread until every worker ends, so it must not run on the main thread.
     * budget is only passed on to the workers. Failures inside are rethrown unchecked through
     * sneakyThrow.
     */
    public final void cacheRemainingAssets(ValueSupplier budget, DownloadProgressSink listener) {
        try {
            if (fullFile.isFile()) {
                return;
            }

            List<String> paths = new ArrayList<>();
            try (var in = new BufferedReader(new InputStreamReader(context.getAssets().open("new-assets-filelist.txt"), Charsets.UTF_8), 8192)) {
                Iterator lines = SequencesKt.filter(SequencesKt.map(SequencesKt.constrainOnce(TextStreamsKt.lineSequence(in)), new StringMapper(3)), new StringMapper(4)).iterator();
                while (lines.hasNext()) {
                    // Each listed relative path is prefixed with "/cdn/a/" and percent-encoded,
                    // giving the request path form that the rest of the pass uses.
                    paths.add(AssetUrlMapper.percentEncode("/cdn/a/".concat((String) lines.next())));
                }
            } catch (Exception e) {
                return;
            }
            List sizes = CollectionsKt.emptyList();
            List<Long> parsedSizes;
            try (var in = new BufferedReader(new InputStreamReader(context.getAssets().open("new-assets-sizes.txt"), Charsets.UTF_8), 8192)) {
                Iterator lines = SequencesKt.filter(SequencesKt.map(SequencesKt.constrainOnce(TextStreamsKt.lineSequence(in)), new StringMapper(5)), new StringMapper(6)).iterator();
                parsedSizes = new ArrayList<>();
                while (lines.hasNext()) {
                    Long value = StringsKt.toLongOrNull((String) lines.next());
                    parsedSizes.add(value != null ? value.longValue() : 0L);
                }
            } catch (Exception e) {
                // A missing or unreadable sizes asset leaves sizes as the empty list, so every
                // item below gets size 0.
                parsedSizes = null;
            }
            if (parsedSizes != null) {
                sizes = parsedSizes;
            }
            List<kotlin.Pair> items = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(paths, 10));
            {
                int i = 0;
                for (var p : paths) {
                    // Sizes are paired by index only when both lists have the same length;
                    // otherwise every size is 0. A line that is not a number becomes 0 too.
                    long size = sizes.size() == paths.size() ? ((Number) sizes.get(i)).longValue() : 0L;
                    items.add(new kotlin.Pair(p, size));
                    i++;
                }
            }

            if (items.isEmpty()) {
                return;
            }
            List<String> remainingPaths = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(items, 10));
            for (var item : items) {
                remainingPaths.add((String) item.getFirst());
            }
            int catDirs = CATEGORY_NAMES.size();
            long[] catTotal = new long[catDirs];
            var done = new AtomicLongArray(CATEGORY_NAMES.size());
            List<Triple<String, Long, Integer>> pending = new ArrayList<>();
            for (var item : items) {
                var path = (String) item.getFirst();
                long size = ((Number) item.getSecond()).longValue();
                String decoded;
                try {
                    // "+" is escaped before decoding because URLDecoder would turn it into a
                    // space. The decoded, lower-cased form is used only for category matching; the
                    // encoded path is still what gets downloaded.
                    decoded = URLDecoder.decode(StringsKt.replace(path, "+", "%2B", false), "UTF-8");
                } catch (Exception e) {
                    decoded = path;
                }
                var pathLower = decoded.toLowerCase(Locale.ROOT);
                // priority prefixes go to the last slot, otherwise the first matching category, else the last slot
                int catIdx = -1;
                for (var prefix : PRIORITY_PATH_PREFIXES) {
                    if (StringsKt.contains(pathLower, prefix, false)) {
                        catIdx = CATEGORY_PATH_PREFIXES.size();
                        break;
                    }
                }
                if (catIdx < 0) {
                    int i = 0;
                    search:
                    for (Object prefixes : CATEGORY_PATH_PREFIXES) {
                        for (Object prefix : (List) prefixes) {
                            if (StringsKt.contains(pathLower, (String) prefix, false)) {
                                catIdx = i;
                                break search;
                            }
                        }
                        i++;
                    }
                    if (catIdx < 0) {
                        catIdx = CATEGORY_PATH_PREFIXES.size();
                    }
                }
                catTotal[catIdx] += size;
                var remapped = AssetUrlMapper.remapRequestPath(path);
                boolean isCached;
                // A bundled copy counts as cached. The stream is opened only to prove the asset
                // exists, then closed.
                var bundled = openBundledAsset(remapped);
                if (bundled != null) {
                    bundled.close();
                    isCached = true;
                } else {
                    var key = AssetUrlMapper.toLowerPath(remapped);
                    boolean containsKey;
                    synchronized (lock) {
                        containsKey = hashes.containsKey(key);
                    }
                    // A digest entry counts only if the cache file also exists, so files deleted
                    // from disk are fetched again.
                    if (containsKey) {
                        var file = resolveCacheFile(remapped);
                        isCached = file != null && file.isFile();
                    } else {
                        isCached = false;
                    }
                }
                if (isCached) {
                    done.addAndGet(catIdx, size);
                    continue;
                }
                var part = partialCache.partFileFor(AssetUrlMapper.toLowerPath(remapped));
                // Bytes already in a part file are credited up front, capped at the listed size.
                // download subtracts them through its progress callback when it throws the part
                // away, which keeps the done counters balanced.
                done.addAndGet(catIdx, Math.min(size, part.isFile() ? part.length() : 0L));
                // Only assets not yet cached are queued. Each entry keeps the encoded path, its
                // listed size and its category index for the workers.
                pending.add(new Triple<>(path, Long.valueOf(size), Integer.valueOf(catIdx)));
            }
            long totalSize = 0L;
            for (var i = 0; i < catDirs; i++) {
                totalSize += catTotal[i];
            }
            var comparator = new PriorityComparator();
            Triple[] pendingItems = pending.toArray(new Triple[0]);
            // The queue order comes from PriorityComparator. The first queued item's category
            // becomes the current category for the opening progress report.
            Arrays.sort(pendingItems, comparator);
            var queue = new ArrayDeque<Triple>(Arrays.asList(pendingItems));
            Triple<String, Long, Integer> firstPending = queue.peekFirst();
            var currentCat = new AtomicInteger(firstPending != null ? firstPending.getThird().intValue() : 0);
            var lastProgressMs = new AtomicLong(0L);
            // A forced first report shows the progress that already exists before any worker
            // starts.
            reportProgress(listener, lastProgressMs, currentCat, done, catTotal, totalSize, this, true, true);
            int total = remainingPaths.size();
            // Starts at the number of assets already cached, so completed/total counts the whole
            // list and not just this run.
            var completed = new AtomicInteger(total - queue.size());
            var failed = new AtomicInteger(0);
            var stopped = new AtomicBoolean(false);
            ExecutorService executor = Executors.newFixedThreadPool(DOWNLOAD_WORKERS, new NamedThreadFactory(0));
            // The latch count equals the number of workers started below. await returns only after
            // it has been counted down that many times.
            var latch = new CountDownLatch(DOWNLOAD_WORKERS);
            for (int workerIdx = 0; workerIdx < DOWNLOAD_WORKERS; workerIdx++) {
                executor.execute(new DownloadWorker(budget, stopped, queue, currentCat, this, completed, failed, latch, done,
                        listener, lastProgressMs, catTotal, totalSize));
            }
            latch.await();
            executor.shutdown();
            // Flushes the digests collected by storeFile during the run. saveHashes returns at
            // once if nothing changed.
            saveHashes();
            reportProgress(listener, lastProgressMs, currentCat, done, catTotal, totalSize, this, false, true);
            // The marker that skips future passes is written only on a clean run. Any failure or
            // stop means the next call goes through the list again.
            if (!stopped.get() && failed.get() == 0) {
                try {
                    FilesKt.writeText(fullFile, String.valueOf(System.currentTimeMillis()), Charsets.UTF_8);
                } catch (Exception e) {
                }
            }
            Log.i(TAG, "background download: " + completed.get() + "/" + total + ", " + failed.get() + " failed, stopped=" + stopped.get());
            completed.get();
            failed.get();
        } catch (Throwable thrown) {
            // Rethrows anything, including the checked InterruptedException from await, without
            // wrapping it or adding it to the method's signature.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Downloads one asset, retrying up to five times. Returns true when the asset is stored or missing on the server.
     */
    public final boolean download(String requestPath, Function1<Long, Unit> progress) throws IOException, NoSuchAlgorithmException {
        // The progress callback gets positive byte counts as data arrives and negative counts when
        // bytes credited earlier are discarded.
        try {
            var remapped = AssetUrlMapper.remapRequestPath(requestPath);
            String url;
            try {
                url = AssetUrlMapper.resolveRemoteUrl(baseUrl, remapped, "");
            } catch (Exception e) {
                // A path that can't be mapped to a remote URL counts as done, so it is not
                // retried.
                return true;
            }
            boolean isRedirectHost = StringsKt.startsWith(url, REDIRECT_ASSETS_URL, false);
            var storeCacheKey = AssetUrlMapper.toLowerPath(remapped);
            // A non-empty cache key selects the resumable path. The temp-file loop further down
            // runs only when the key is empty.
            if (storeCacheKey.length() > 0) {
                // resumable download into the partial cache
                String lastError = "";
                int attempt = 0;
                while (attempt < 5) {
                    OkHttpClient client = isRedirectHost ? HttpClients.HTTP_CLIENT_REDIRECTS : HttpClients.HTTP_CLIENT;
                    var partDir = partialCache.dir;
                    partDir.mkdirs();
                    var sink = partialCache.partFileFor(storeCacheKey);
                    // The sidecar holds three lines: the URL, the If-Range validator and the
                    // expected total, which is -1 when unknown. Fewer lines, or a read error, mean
                    // there is nothing to resume from.
                    var meta = new File(partDir, WebVerifyUtils.sha1Hex(storeCacheKey).concat(".meta"));
                    long resumeFrom = sink.isFile() ? sink.length() : 0L;
                    CacheMeta resume;
                    try {
                        resume = null;
                        if (meta.isFile()) {
                            List lines = FilesKt.readLines(meta, Charsets.UTF_8);
                            if (lines.size() >= 3) {
                                var metaUrl = (String) lines.get(0);
                                var validator = (String) lines.get(1);
                                Long expected = StringsKt.toLongOrNull(StringsKt.trim((String) lines.get(2)).toString());
                                resume = new CacheMeta(expected != null ? expected.longValue() : -1L, metaUrl, validator);
                            }
                        }
                    } catch (Exception e) {
                        resume = null;
                    }

                    if (resumeFrom > 0L) {
                        // The part file is discarded and its credit taken back when there is no
                        // usable metadata, when the URL changed, when there is no validator, or
                        // when the part is already longer than the known total.
                        var stale = resume == null || !resume.url.equals(url) || resume.validator.isEmpty()
                                || resume.total > 0L && resumeFrom > resume.total;
                        if (stale) {
                            progress.invoke(-resumeFrom);
                            partialCache.clear(storeCacheKey);
                            resumeFrom = 0L;
                            resume = null;
                        }
                    }
                    DownloadResult result;
                    // A part file that already matches the known total needs no request. For
                    // example, resumeFrom 5000 with total 5000 is handed straight to storeFile.
                    if (resumeFrom > 0L && resume != null && resume.total > 0L && resumeFrom == resume.total) {
                        meta.delete();
                        result = new DownloadResult(Outcome.DONE, sink, resumeFrom, "");
                    } else {
                        var req = new Request.Builder();
                        req.url(url);
                        req.method("GET", null);
                        // Asking for identity encoding keeps the byte counts and Range offsets in
                        // the same units as the bytes written to disk.
                        req.header("Accept-Encoding", "identity");
                        if (resumeFrom > 0L && resume != null) {
                            req.header("Range", "bytes=" + resumeFrom + "-");
                            // With If-Range, the server sends 206 with the rest only if the
                            // validator still matches; otherwise it sends 200 with the whole body,
                            // which the 200 branch below handles.
                            req.header("If-Range", resume.validator);
                        }
                        try (Response resp = client.newCall(req.build()).execute()) {
                            int statusCode = resp.code();
                            // 404 and 410 mean the asset is gone. The partial data is dropped and
                            // the outcome is MISSING, which the caller treats as success.
                            if (statusCode == 404 || statusCode == 410) {
                                if (resumeFrom > 0L) {
                                    progress.invoke(-resumeFrom);
                                }
                                partialCache.clear(storeCacheKey);
                                result = new DownloadResult(Outcome.MISSING, null, resumeFrom, "");
                            } else if (statusCode == 416) {
                                if (resumeFrom > 0L) {
                                    progress.invoke(-resumeFrom);
                                }
                                partialCache.clear(storeCacheKey);
                                result = new DownloadResult(Outcome.FAILED, null, resumeFrom, "HTTP 416");
                            } else if (statusCode != 200 && statusCode != 206) {
                                result = new DownloadResult(Outcome.FAILED, null, resumeFrom, "HTTP " + statusCode);
                            } else {
                                var contentType = resp.header("Content-Type");
                                if (contentType == null) {
                                    contentType = "";
                                }
                                var ctLower = contentType.toLowerCase(Locale.ROOT);
                                ResponseBody body;
                                // An HTML body is taken as an error page, not an asset. The
                                // attempt fails but the part file is kept.
                                if (StringsKt.contains(ctLower, "text/html", false)) {
                                    result = new DownloadResult(Outcome.FAILED, null, resumeFrom, "html");
                                } else if ((body = resp.body()) == null) {
                                    result = new DownloadResult(Outcome.FAILED, null, resumeFrom, "no body");
                                } else {
                                    kotlin.Pair contentRange = statusCode == 206
                                            ? WebVerifyUtils.parseContentRange(resp.header("Content-Range"))
                                            : null;
                                    // A 206 must report a range that starts exactly at the local
                                    // file length; otherwise appending would leave a gap or
                                    // overlap, so the part is dropped.
                                    if (statusCode == 206 && (contentRange == null
                                            || ((Number) contentRange.getFirst()).longValue() != resumeFrom)) {
                                        if (resumeFrom > 0L) {
                                            progress.invoke(-resumeFrom);
                                        }
                                        partialCache.clear(storeCacheKey);
                                        result = new DownloadResult(Outcome.FAILED, null, resumeFrom, "bad Content-Range");
                                    } else {
                                        long totalSize;
                                        long downloaded;
                                        boolean appendMode;
                                        if (statusCode == 206) {
                                            // For 206, the second Content-Range value is taken as
                                            // the full size, and counting continues from the bytes
                                            // already on disk.
                                            totalSize = ((Number) contentRange.getSecond()).longValue();
                                            downloaded = resumeFrom;
                                            appendMode = true;
                                        } else {
                                            // A 200 reply restarts from byte zero, so credit for
                                            // the old part is taken back and the file is opened
                                            // for overwrite, not append.
                                            if (resumeFrom > 0L) {
                                                progress.invoke(-resumeFrom);
                                            }
                                            totalSize = body.contentLength();
                                            if (totalSize < 0L) {
                                                totalSize = -1L;
                                            }
                                            var etag = resp.header("ETag");
                                            var lastMod = resp.header("Last-Modified");
                                            var etagFinal = etag != null ? StringsKt.trim(etag).toString() : null;
                                            if (etagFinal == null) {
                                                etagFinal = "";
                                            }
                                            // a weak or missing ETag falls back to Last-Modified as the If-Range validator
                                            if ((!StringsKt.startsWith(etagFinal, "\"", false) || !etagFinal.endsWith("\"") || etagFinal.length() < 2)
                                                    && lastMod != null) {
                                                var lastModTrimmed = StringsKt.trim(lastMod).toString();
                                                if (lastModTrimmed.length() > 0) {
                                                    etagFinal = lastModTrimmed;
                                                }
                                            }
                                            try {
                                                // The metadata is written before the body is read,
                                                // so an interrupted transfer can be resumed on a
                                                // later attempt or a later run. A write failure only
                                                // loses that ability.
                                                FilesKt.writeText(meta, url + "\n" + etagFinal + "\n" + totalSize + "\n", Charsets.UTF_8);
                                            } catch (Exception e) {
                                            }
                                            downloaded = 0L;
                                            appendMode = false;
                                        }
                                        var startTime = System.currentTimeMillis();
                                        try (InputStream inputStream = body.source().inputStream();
                                                FileOutputStream out = new FileOutputStream(sink, appendMode)) {
                                            var buffer = new byte[65536];
                                            while (true) {
                                                // The timeout covers the whole body. Throwing here
                                                // lands in the catch below as a FAILED result, and
                                                // the bytes already written stay in the part file
                                                // for the next attempt.
                                                if (System.currentTimeMillis() - startTime > DOWNLOAD_TIMEOUT_MS) {
                                                    throw new IOException("timeout");
                                                }
                                                int bytesRead = inputStream.read(buffer);
                                                if (bytesRead < 0) {
                                                    break;
                                                }
                                                out.write(buffer, 0, bytesRead);
                                                downloaded += bytesRead;
                                                progress.invoke((long) bytesRead);
                                            }
                                        }
                                        // A total of -1 (unknown) skips the length check. A short
                                        // body fails without clearing the part file, so the next
                                        // attempt can resume from where it stopped.
                                        if (totalSize >= 0L && downloaded != totalSize) {
                                            result = new DownloadResult(Outcome.FAILED, null, resumeFrom,
                                                    "short " + downloaded + " < " + totalSize);
                                        } else {
                                            meta.delete();
                                            result = new DownloadResult(Outcome.DONE, sink, resumeFrom, "");
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Network and I/O errors become a FAILED result with the exception
                            // message, or its class name when there is no message, so the retry
                            // loop handles them.
                            var message = e.getMessage();
                            result = new DownloadResult(Outcome.FAILED, null, resumeFrom,
                                    message == null ? e.getClass().getSimpleName() : message);
                        }
                    }
                    switch (result.outcome) {
                        case DONE:
                            var downloadedFile = result.file;
                            if (downloadedFile == null) {
                                return false;
                            }
                            // storeFile moves the part file into the cache, records its digest,
                            // and deletes whatever is left of the part.
                            return storeFile(downloadedFile, remapped);
                        case MISSING:
                            return true;
                        case FAILED:
                            if (attempt < 4) {
                                try {
                                    // The backoff doubles after each failed attempt: 1, 2, 4 and
                                    // then 8 seconds after attempts 0 through 3. There is no wait
                                    // after the fifth attempt. An interrupt ends the download as
                                    // failed.
                                    Thread.sleep((1L << attempt) * 1000L);
                                } catch (InterruptedException e) {
                                    return false;
                                }
                            }
                            attempt++;
                            lastError = result.error;
                            continue;
                        default:
                            throw new NoWhenBranchMatchedException();
                    }
                }
                Log.w(TAG, "download failed after 5 tries (" + lastError + "): " + requestPath);
                return false;
            }

            // Non-resumable fallback: each attempt downloads into a fresh temporary file in the
            // cache directory, and the finally block deletes that file.
            String lastError = "";
            for (int attempt = 0; attempt < 5; attempt++) {
                double delaySeconds = 1 << attempt;
                var tmp = File.createTempFile("welmemex-dl", ".bin", context.getCacheDir());
                try {
                    OkHttpClient client = isRedirectHost ? HttpClients.HTTP_CLIENT_REDIRECTS : HttpClients.HTTP_CLIENT;
                    var req = new Request.Builder();
                    req.url(url);
                    req.method("GET", null);
                    try (Response resp = client.newCall(req.build()).execute()) {
                        int statusCode = resp.code();
                        var contentType = resp.header("Content-Type");
                        if (contentType == null) {
                            contentType = "";
                        }
                        if (statusCode == 200 && !StringsKt.contains(contentType.toLowerCase(Locale.ROOT), "text/html", false)) {
                            ResponseBody body = resp.body();
                            if (body == null) {
                                // A 200 with no body is counted as done without storing anything.
                                return true;
                            }
                            long expected = body.contentLength();
                            var startTime = System.currentTimeMillis();
                            try (InputStream inputStream = body.source().inputStream(); FileOutputStream out = new FileOutputStream(tmp)) {
                                var buffer = new byte[65536];
                                while (true) {
                                    if (System.currentTimeMillis() - startTime > DOWNLOAD_TIMEOUT_MS) {
                                        throw new IOException("timeout");
                                    }
                                    int bytesRead = inputStream.read(buffer);
                                    if (bytesRead < 0) {
                                        break;
                                    }
                                    out.write(buffer, 0, bytesRead);
                                }
                            }
                            // isRangeValid compares the expected content length with the bytes
                            // actually written. A mismatch becomes an exception, so the attempt is
                            // retried.
                            if (!AssetUrlMapper.isRangeValid(expected, tmp.length())) {
                                throw new IOException("truncated " + tmp.length() + " < " + expected);
                            }
                            return storeFile(tmp, remapped);
                        }
                        if (statusCode == 404 || statusCode == 410) {
                            return true;
                        }
                        lastError = "HTTP " + statusCode;
                        var retryAfter = resp.header("Retry-After");
                        Double retrySeconds = null;
                        if (retryAfter != null) {
                            try {
                                if (StringsKt.toDoubleOrNull(retryAfter) != null) {
                                    retrySeconds = Double.parseDouble(retryAfter);
                                }
                            } catch (NumberFormatException e) {
                                retrySeconds = null;
                            }
                        }
                        // Retry-After is read only as a number of seconds. It can raise the
                        // backoff but never beyond 30 seconds. For example, at attempt 2 the
                        // backoff is 4 and Retry-After 60 gives min(30, max(4, 60)) = 30, while
                        // Retry-After 2 keeps 4.
                        if (retrySeconds != null) {
                            delaySeconds = Math.min(30.0, Math.max(delaySeconds, retrySeconds.doubleValue()));
                        }
                    }
                } catch (Exception e) {
                    lastError = e.getMessage();
                    if (lastError == null) {
                        lastError = "error";
                    }
                } finally {
                    if (tmp.exists()) {
                        tmp.delete();
                    }
                }
                if (attempt < 4) {
                    try {
                        Thread.sleep((long) (delaySeconds * 1000));
                    } catch (InterruptedException e) {
                        return false;
                    }
                }
            }
            Log.w(TAG, "download failed after 5 tries (" + lastError + "): " + requestPath);
            return false;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns an open stream that the caller must close, or null when nothing is bundled, the path
     * can't be made relative, or no such asset exists. The lookup uses the lower-cased relative
     * path under "GameAssets/".
     */
    public final InputStream openBundledAsset(String requestPath) {
        if (!assetsBundled) {
            return null;
        }
        var filePath = AssetUrlMapper.toSafeFilePath(requestPath);
        if (filePath == null) {
            return null;
        }
        var lower = filePath.toLowerCase(Locale.ROOT);
        InputStream stream = null;
        try {
            stream = context.getAssets().open("GameAssets/".concat(lower));
        } catch (Exception ignored) {
        }
        return stream;
    }

    public final void saveHashes() {
        HashMap<String, String> snapshot;
        // The dirty flag is cleared and the map copied while holding the lock, and the JSON is
        // written outside it, so workers calling storeFile are not blocked by the file write.
        synchronized (lock) {
            if (!hashesDirty) {
                return;
            }
            hashesDirty = false;
            snapshot = new HashMap<>(hashes);
        }
        try {
            var json = new JSONObject();
            for (Map.Entry<String, String> entry : snapshot.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
            var tmp = new File(assetDir, "_hashes.json.tmp");
            // Writing to a temporary file and then renaming it means a crash during the write
            // leaves the previous digest file intact.
            FilesKt.writeText(tmp, json.toString(), Charsets.UTF_8);

            if (!tmp.renameTo(hashesFile)) {
                // If the rename fails, the JSON is written directly over the digest file and the
                // temporary copy is removed.
                FilesKt.writeText(hashesFile, json.toString(), Charsets.UTF_8);
                tmp.delete();
            }
        } catch (Exception e) {
            // Setting the flag again after a failed write lets the next saveHashes call retry with
            // the current map.
            synchronized (lock) {
                hashesDirty = true;
            }
        }
    }

    /**
     * Removes the marker files, including the full-run marker, and every subdirectory, including
     * "_partial". Loose files in assetDir are kept.
     */
    public final void clearCache() {
        completeFile.delete();
        fullFile.delete();
        coreFile.delete();
        corePathsFile.delete();
        var dirs = assetDir.listFiles();
        if (dirs != null) {
            for (var dir : dirs) {
                if (dir.isDirectory()) {
                    FilesKt.deleteRecursively(dir);
                }
            }
        }
        // The in-memory maps are emptied and marked dirty, so the saveHashes call below writes an
        // empty JSON object over the digest file. The version marker files are not touched.
        synchronized (lock) {
            hashes.clear();
            knownPaths.clear();
            hashesDirty = true;
        }
        saveHashes();
    }

    /**
     * The unchecked cast to T lets checked throwables escape methods that don't declare them. The
     * declared return type lets callers write "throw sneakyThrow(x)", but the method never
     * actually returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
