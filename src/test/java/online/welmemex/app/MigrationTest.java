/*
 * Checks how MainActivity migrates the asset directory under the no-backup files dir when it
 * starts. start() wipes that directory, writes the given name and content pairs, runs a full
 * activity start and waits on the background executor so the migration can finish before destroy.
 * read() and assertReset() then inspect the resulting files. Version values end in the same last
 * segment H as the bundled version, and the last test tabulates which path pairs
 * CdnPathPolicy.isSameResource treats as the same resource.
 */
package online.welmemex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.web.CdnPathPolicy;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import kotlin.io.FilesKt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

// Issue 10: asset version migration at start (job J10).
@RunWith(RobolectricTestRunner.class)
public class MigrationTest {
    /**
     * Shared last path segment; versions built with it end in the same segment as BUNDLED.
     */
    static final String H = "/6921d03a61b2294c733af9af198cbb972c6cdc003e9d7ca2f07bf520f46496ca";
    static final String BUNDLED = "t369-20261124-2235" + H;
    /**
     * Deleted and refilled by every start call, so each start within one test begins from only the
     * files it lists.
     */
    final File dir = new File(RuntimeEnvironment.getApplication().getNoBackupFilesDir(), "GameAssets-t369-20261124-2235");

    private void start(String... files) throws Exception {
        FilesKt.deleteRecursively(dir);
        // files alternates name and content, so its length must be even; parent folders are
        // created for nested names such as img/a.png.
        for (int i = 0; i < files.length; i += 2) {
            File f = new File(dir, files[i]);
            f.getParentFile().mkdirs();
            Files.writeString(f.toPath(), files[i + 1]);
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ExecutorService executor = controller.get().getBackgroundExecutor();
        try {
            // An empty task is submitted and awaited for up to ten seconds so work queued before
            // it can finish before the activity is destroyed and the files are read.
            executor.submit(() -> {}).get(10, TimeUnit.SECONDS);
        } finally {
            controller.pause().stop().destroy();
            // Destroy shuts the executor down; waiting for termination keeps leftover writes from
            // racing the reads that follow.
            executor.awaitTermination(5, TimeUnit.SECONDS);
        }
    }

    private String read(String name) throws Exception {
        File f = new File(dir, name);
        return f.exists() ? Files.readString(f.toPath()) : null;
    }

    /**
     * The reset state: _version.txt holds BUNDLED, _hashes.json is emptied to {}, and the markers,
     * core files and img folder are gone.
     */
    private void assertReset() throws Exception {
        assertEquals(BUNDLED, read("_version.txt"));
        assertNull(read("_complete.txt"));
        assertNull(read("_core.txt"));
        assertNull(read("_core-paths.txt"));
        assertFalse(new File(dir, "img").exists());
        assertEquals("{}", read("_hashes.json"));
        assertNull(read("_full.txt"));
    }

    @Test
    public void startMigratesTheStagedThenTheBundledVersion() throws Exception {
        // The staged version is migrated: _version.next is removed, _version.txt ends as BUNDLED,
        // a _core.txt of local becomes BUNDLED, and files under img survive.
        start("_version.txt", "old" + H, "_version.next", "staged" + H, "_core.txt", "local", "img/a.png", "x");
        assertEquals(BUNDLED, read("_version.txt"));
        assertEquals(BUNDLED, read("_core.txt"));
        assertNull(read("_version.next"));
        assertEquals("x", read("img/a.png"));
    }

    @Test
    public void stagedVersionIsMigratedWhenCompatibleElseResets() throws Exception {
        start("_version.txt", "old" + H, "_version.next", "staged" + H, "_core.txt", "mine", "img/a.png", "x");
        assertEquals(BUNDLED, read("_version.txt"));
        // Unlike local, a core value of mine is kept unchanged through the same migration.
        assertEquals("mine", read("_core.txt"));
        assertNull(read("_version.next"));
        assertEquals("x", read("img/a.png"));

        // No _version.txt and a core path whose last segment is not H: everything resets even
        // though the staged version shares the suffix.
        start("_version.next", "staged" + H, "_core.txt", "old/zzz", "_complete.txt", "1",
                "_core-paths.txt", "p", "img/a.png", "x", "_hashes.json", "{\"img/a.png\":\"ab\"}", "_full.txt", "1");
        assertReset();
        assertNull(read("_version.next"));
    }

    @Test
    public void bundledVersionMigratesResetsOrDropsTheIndex() throws Exception {
        // A core value equal to the old version is rewritten to BUNDLED, and _full.txt and the
        // images survive.
        start("_version.txt", "old" + H, "_core.txt", "old" + H, "img/a.png", "x", "_full.txt", "1");
        assertEquals(BUNDLED, read("_version.txt"));
        assertEquals(BUNDLED, read("_core.txt"));
        assertEquals("x", read("img/a.png"));
        assertEquals("1", read("_full.txt"));

        // An old version whose last segment differs from H resets the directory.
        start("_version.txt", "old/zzz", "_core.txt", "local", "_complete.txt", "1", "_core-paths.txt", "p",
                "img/a.png", "x", "_hashes.json", "{\"img/a.png\":\"ab\"}", "_full.txt", "1");
        assertReset();

        // With no version file, _full.txt and _hashes.json are dropped, while _complete.txt and
        // the images stay.
        start("_full.txt", "1", "_hashes.json", "{}", "_complete.txt", "1", "img/a.png", "x");
        assertEquals(BUNDLED, read("_version.txt"));
        assertNull(read("_full.txt"));
        assertNull(read("_hashes.json"));
        assertEquals("1", read("_complete.txt"));
        assertEquals("x", read("img/a.png"));
    }

    @Test
    public void isSameResourceRules() {
        // Empty paths never match; a bare ? matches itself; otherwise the last segment decides,
        // the trailing space in b/h is ignored, and an empty or ? last segment after a slash never
        // matches.
        assertFalse(CdnPathPolicy.isSameResource("", ""));
        assertFalse(CdnPathPolicy.isSameResource("a/h", ""));
        assertTrue(CdnPathPolicy.isSameResource("?", "?"));
        assertTrue(CdnPathPolicy.isSameResource("a/h", "b/c/h"));
        assertTrue(CdnPathPolicy.isSameResource("h", "b/h "));
        assertFalse(CdnPathPolicy.isSameResource("a/h", "a/g"));
        assertFalse(CdnPathPolicy.isSameResource("a/", "b/"));
        assertFalse(CdnPathPolicy.isSameResource("a/?", "b/?"));
    }
}
