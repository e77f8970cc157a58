/*
 * Keeps an optional downloaded client build in no-backup storage beside the packaged one.
 * checkForUpdate fetches a signed manifest, stages every file in a ".part" directory, checks each
 * by size and SHA-256, and renames the directory into place. It then records the build in
 * state.json as active and unconfirmed. At start, loadReadyBuild checks that build again and
 * counts starts that have not yet been confirmed. A build that fails any check, or stays
 * unconfirmed for too many starts, is added to a capped "bad" list and deleted. The lock guards
 * state changes inside checkForUpdate, and each state write goes through a temporary file.
 */
package app.web;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.Charsets;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import online.welmemex.app.MainActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import helpers.WebVerifyUtils;

import update.BuildManifest;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class UpdateManager {

    /**
     * A build id is exactly 20 lowercase hex characters, which also keeps it from naming a path
     * outside buildsDir.
     */
    public static final Regex BUILD_ID_PATTERN = new Regex("^[0-9a-f]{20}$");
    public static final Regex SHA256_PATTERN = new Regex("^[0-9a-f]{64}$");
    /**
     * File names are 1 to 128 characters from letters, digits, dot, underscore and dash, and may
     * not start with a dot.
     */
    public static final Regex FILE_NAME_PATTERN = new Regex("^[A-Za-z0-9_-][A-Za-z0-9._-]{0,127}$");

    /**
     * One MiB; a manifest larger than this is refused without parsing.
     */
    private static final long MAX_MANIFEST_BYTES = 1024 * 1024;

    /**
     * Number of unconfirmed starts a build gets before loadReadyBuild drops it.
     */
    private static final int MAX_READY_TRIES = 3;
    /**
     * Cap on the "bad" id list; beyond it the oldest entries are removed first.
     */
    private static final int MAX_BAD_BUILDS = 20;

    private static final String TAG = "WelmemexUpdate";

    public final File updateRoot;
    public final File buildsDir;

    public final File stateFile;
    public final String origin;
    public final int appVersion;
    public final Function1 bundledAssets;
    public final String overrideOrigin;

    // Lock for state.json updates
    public final Object lock;

    /**
     * Build id paired with a map from file path to its verified file, the shape loadReadyBuild
     * returns; fetchPart copies files from this map when they still match.
     */
    public volatile Pair<String, HashMap<String, File>> cache;

    // Notice of a published build that needs a newer app version
    public volatile String pendingNotice;

    /**
     * Null when there is no packaged manifest; the code checks for null before use.
     */
    public final Lazy<BuildManifest> currentBuild;

    public UpdateManager(
            MainActivity activity,
            String defaultOrigin,
            int appVersion,
            Function1 bundledAssets,
            String overrideOrigin) {
        this.appVersion = appVersion;
        this.bundledAssets = bundledAssets;
        this.overrideOrigin = overrideOrigin;

        File root = new File(activity.getApplicationContext().getNoBackupFilesDir(), "ClientUpdate");
        root.mkdirs();
        updateRoot = root;
        buildsDir = new File(root, "builds");
        buildsDir.mkdirs();
        stateFile = new File(updateRoot, "state.json");

        origin = StringsKt.trimEnd(overrideOrigin != null ? overrideOrigin : defaultOrigin, '/');

        lock = new Object();

        // Manifest of the packaged client, loaded on first use
        currentBuild = LazyKt.lazy(new ValueSupplier(3, this));
    }

    /**
     * Returns a short status text for each outcome instead of throwing for expected failures; any
     * unexpected throwable is rethrown unchanged.
     */
    public final String checkForUpdate() {
        try {
            if (!WebVerifyUtils.isTrustedOrigin(origin, overrideOrigin != null)) return "origin refused";
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(origin + "/client-update/manifest.json");
            byte[] raw;
            try (Response resp = HttpClients.HTTP_CLIENT.newCall(requestBuilder.build()).execute()) {
                if (resp.code() == 404) return "no update published";
                ResponseBody body = resp.body();
                if (resp.code() != 200 || body == null) return resp.code() == 200 ? "empty manifest" : "manifest HTTP " + resp.code();

                // Content length may be unknown (-1), so the body size is checked again after
                // reading.
                if (body.contentLength() > MAX_MANIFEST_BYTES) return "manifest too large";
                raw = body.bytes();
                if (raw.length > MAX_MANIFEST_BYTES) return "manifest too large";
            }

            BuildManifest manifest = WebVerifyUtils.parseVerifiedPayload(raw);
            if (manifest == null) return "manifest refused (signature or format)";
            // A build for a newer app is not downloaded, but its notice is kept for display.
            if (manifest.minAppVersion > appVersion) {
                pendingNotice = manifest.notice;
                return "build " + manifest.buildId + " needs app version " + manifest.minAppVersion;
            }

            synchronized (lock) {
                JSONObject state = readState();
                if (isBadBuild(state, manifest.buildId)) return "build " + manifest.buildId + " was dropped before";

                BuildManifest bundled = currentBuild.getValue();
                String bundledId = bundled != null ? bundled.buildId : null;
                // When the server publishes the packaged build, any staged active build is cleared
                // so the packaged client is used.
                if (manifest.buildId.equals(bundledId)) {
                    if (!state.optString("active", "").isEmpty()) {
                        state.remove("active");
                        state.remove("confirmed");
                        state.remove("tries");
                        writeState(state);
                    }
                    return "packaged client is current";
                }
                if (manifest.buildId.equals(state.optString("active"))) return "build " + manifest.buildId + " already ready";
            }

            // Downloading runs outside the lock because it can take a long time; the state is read
            // again once it finishes.
            File target = new File(buildsDir, manifest.buildId);
            File part = new File(buildsDir, manifest.buildId + ".part");
            // Leftovers from an earlier interrupted staging are removed first, so copyTo into a
            // fresh directory does not hit an existing file.
            FilesKt.deleteRecursively(part);
            try {
                for (ResponseInfo f : manifest.files) {
                    fetchPart(manifest, f, new File(part, f.url));
                }
                // The signed manifest bytes are stored with the build so loadReadyBuild can verify
                // them again offline.
                FilesKt.writeBytes(new File(part, ".client-manifest.json"), raw);

                for (ResponseInfo f : manifest.files) {
                    File dest = new File(part, f.url);
                    // Every file is checked again after all have been written, so a file changed
                    // during staging fails the whole build.
                    if (dest.length() != f.size || !WebVerifyUtils.sha256File(dest).equals(f.etag)) {
                        throw new IOException("recheck " + f.url);
                    }
                }
                FilesKt.deleteRecursively(target);
                // The rename makes the build appear whole in one step; the target is never left
                // half-written.
                if (!part.renameTo(target)) throw new IOException("rename");
            } catch (Exception e) {
                // Any failure throws away the whole staging directory and reports the message
                // instead of throwing.
                FilesKt.deleteRecursively(part);
                return "download failed: " + e.getMessage();
            }

            synchronized (lock) {
                JSONObject state = readState();
                state.put("active", manifest.buildId);
                // A new build starts unconfirmed with zero tries, so loadReadyBuild begins
                // counting starts.
                state.put("confirmed", false);
                state.put("tries", 0);
                writeState(state);
            }

            return "build " + manifest.buildId + " ready for next start";
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public final Pair<String, HashMap<String, File>> loadReadyBuild() {
        try {
            JSONObject state = readState();
            String buildId = state.optString("active", "");
            // No active id, or a malformed one, means the packaged client is used.
            if (!BUILD_ID_PATTERN.matches(buildId)) return null;

            boolean settled = state.optBoolean("confirmed", false);
            int tries = state.optInt("tries", 0);

            // With MAX_READY_TRIES at 3, starts with tries 0, 1 and 2 load the build; the fourth
            // sees 3 and drops it.
            if (!settled && tries >= MAX_READY_TRIES) {
                markBuildBad(state, buildId, "never reached ready in " + tries + " starts");
                return null;
            }

            File buildDir = new File(buildsDir, buildId);
            BuildManifest m = null;
            try {
                // Any read or parse error leaves m null, which drops the build below.
                m = WebVerifyUtils.parseVerifiedPayload(FilesKt.readBytes(new File(buildDir, ".client-manifest.json")));
            } catch (Exception ignored) {
            }

            // An id mismatch or a newer minAppVersion, for example after installing an older app,
            // also drops the build.
            if (m == null || !m.buildId.equals(buildId) || m.minAppVersion > appVersion) {
                markBuildBad(state, buildId, "manifest missing, unsigned or for a newer app");
                return null;
            }

            HashMap<String, File> verifiedFiles = new HashMap<>();
            for (ResponseInfo f : m.files) {
                File dest = new File(buildDir, f.url);
                if (!dest.isFile() || dest.length() != f.size || !WebVerifyUtils.sha256File(dest).equals(f.etag)) {
                    markBuildBad(state, buildId, "file " + f.url + " changed on disk");
                    return null;
                }

                verifiedFiles.put(f.url, dest);
            }

            // The try count is written only after every check has passed, and not at all once the
            // build is confirmed.
            if (!settled) {
                state.put("tries", tries + 1);
                writeState(state);
            }

            return new Pair<>(buildId, verifiedFiles);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Fills dest from the first source that gives the exact size and hash: a matching file from
     * cache, then a bundled asset, then up to three downloads.
     */
    public final void fetchPart(BuildManifest manifest, ResponseInfo file, File dest) {
        try {
            File parent = dest.getParentFile();
            if (parent != null) parent.mkdirs();

            Pair<String, HashMap<String, File>> lc = cache;
            File cached = lc != null ? (File) ((HashMap<?, ?>) lc.getSecond()).get(file.url) : null;

            if (cached != null && cached.length() == file.size && WebVerifyUtils.sha256File(cached).equals(file.etag)) {
                // Overwrite is off, so dest must not already exist.
                FilesKt.copyTo(cached, dest, false, 8192);
                return;
            }

            BuildManifest cur = currentBuild.getValue();
            if (cur != null && !cur.files.isEmpty()) {
                for (ResponseInfo d : cur.files) {
                    // Only an entry with both the same path and the same hash in the packaged
                    // manifest allows using the bundled bytes.
                    if (!d.url.equals(file.url) || !d.etag.equals(file.etag)) continue;
                    byte[] raw = (byte[]) bundledAssets.invoke(file.url);
                    if (raw != null && raw.length == file.size) {
                        byte[] digest = MessageDigest.getInstance("SHA-256").digest(raw);
                        String hex = ArraysKt.joinToString(digest, "", "", "", -1, "...", new StringMapper(8));
                        if (hex.equals(file.etag)) {
                            FilesKt.writeBytes(dest, raw);
                            return;
                        }
                    }
                    // After the first matching entry the search stops, whether or not its bytes
                    // were usable.
                    break;
                }
            }

            Exception err = null;
            for (int attempt = 0; attempt < 3; attempt++) {
                try {
                    downloadFile(origin + "/client-update/b/" + manifest.buildId + "/" + file.url, file, dest);
                    return;
                } catch (Exception e) {
                    err = e;
                    // A partial file is removed after each failed try so the next one starts
                    // clean; the last error is rethrown once all three fail.
                    dest.delete();
                }
            }
            throw err != null ? err : new IOException("download " + file.url);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Deletes every entry in buildsDir except keepId and the active build, including any leftover
     * ".part" directories.
     */
    public final void pruneBuilds(String keepId) {
        String activeId = readState().optString("active", "");
        File[] children = buildsDir.listFiles();
        // listFiles returns null if the directory is missing or cannot be read.
        if (children == null) return;
        for (File child : children) {
            if (!child.getName().equals(keepId) && !child.getName().equals(activeId)) FilesKt.deleteRecursively(child);
        }
    }

    public final JSONObject readState() {
        try {
            // A missing or unreadable file yields an empty object, so a first start behaves as if
            // nothing was staged.
            return new JSONObject(FilesKt.readText(stateFile, Charsets.UTF_8));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public final void writeState(JSONObject state) {
        File tmp = new File(updateRoot, "state.json.tmp");
        FilesKt.writeText(tmp, state.toString(), Charsets.UTF_8);
        // Rename replaces the file in one step; if it fails, the old file is deleted and the
        // rename retried, and until then readState sees an empty state.
        if (!tmp.renameTo(stateFile)) {
            stateFile.delete();
            tmp.renameTo(stateFile);
        }
    }

    public static boolean isBadBuild(JSONObject state, String buildId) {
        JSONArray bad = state.optJSONArray("bad");
        if (bad == null) return false;
        for (int i = 0; i < bad.length(); i++) {
            if (bad.optString(i).equals(buildId)) return true;
        }

        return false;
    }

    public final void markBuildBad(JSONObject state, String buildId, String reason) throws JSONException {
        Log.w(TAG, "dropping client build " + buildId + ": " + reason);
        JSONArray bad = state.optJSONArray("bad");
        if (bad == null) bad = new JSONArray();
        // A repeated id is not added twice; e.g. 20 entries plus a new one gives 21, and the
        // oldest is then removed.
        if (!isBadBuild(state, buildId)) bad.put(buildId);
        while (bad.length() > MAX_BAD_BUILDS) bad.remove(0);
        state.put("bad", bad);

        // Clearing the active fields makes the next start use the packaged client.
        state.remove("active");
        state.remove("confirmed");
        state.remove("tries");

        writeState(state);
        FilesKt.deleteRecursively(new File(buildsDir, buildId));
    }

    /**
     * Streams the body to dest while hashing it, and throws if the size or hash differs from meta.
     * The caller deletes dest after a failure.
     */
    public static void downloadFile(String url, ResponseInfo meta, File dest) throws IOException, NoSuchAlgorithmException {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        Request request = builder.build();

        try (Response resp = HttpClients.HTTP_CLIENT.newCall(request).execute()) {
            if (resp.code() != 200) throw new IOException("HTTP " + resp.code() + " for " + meta.url);
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            ResponseBody body = resp.body();
            if (body == null) throw new IOException("no body");

            InputStream in = body.source().inputStream();
            try (FileOutputStream out = new FileOutputStream(dest)) {
                byte[] buffer = new byte[1 << 16];
                long written = 0L;
                int len;
                while ((len = in.read(buffer)) >= 0) {
                    written += (long) len;
                    // Stops as soon as the byte count passes the expected size, so an oversized
                    // body is not written in full.
                    if (written > meta.size) throw new IOException("too long: " + meta.url);
                    sha256.update(buffer, 0, len);
                    out.write(buffer, 0, len);
                }
                if (written != meta.size) throw new IOException("hash mismatch: " + meta.url);
            }

            byte[] digest = sha256.digest();
            String hex = ArraysKt.joinToString(digest, "", "", "", -1, "...", new StringMapper(8));
            if (!hex.equals(meta.etag)) throw new IOException("hash mismatch: " + meta.url);

        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Type erasure removes the cast check, so any throwable passes through unchanged. The
        // RuntimeException return type only lets callers write "throw sneakyThrow(t)".
        throw (T) thrown;
    }
}
