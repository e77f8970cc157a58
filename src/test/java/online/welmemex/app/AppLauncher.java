package online.welmemex.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

// Starts the app (MainActivity under Robolectric) and keeps it and its local server running.
// Not a test: surefire runs it only when asked, with -Dtest=AppLauncher (see README).
// -Dapp.seconds=N stops it after N seconds (default: until stopped);
// -Dapp.updateOrigin=URL starts it as a debuggable build with the updateOrigin extra;
// -Dapp.standin=DIR answers the web and asset origins from the files in DIR (StandInOrigin, 404 for others).
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void run() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        String updateOrigin = System.getProperty("app.updateOrigin", "");
        if (!updateOrigin.isEmpty()) {
            RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
            intent.putExtra("updateOrigin", updateOrigin);
        }
        String standin = System.getProperty("app.standin", "");
        StandInOrigin origin = standin.isEmpty() ? null : new StandInOrigin(r -> {
            File file = new File(standin, r.getRequestUrl().encodedPath());
            try {
                return new MockResponse().setBody(new Buffer().write(Files.readAllBytes(file.toPath())));
            } catch (Exception e) {
                return new MockResponse().setResponseCode(404);
            }
        });
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity activity = controller.get();
        System.out.println("Local server: http://localhost:" + activity.localHost.localPort + "/index.html");
        System.out.flush();
        long seconds = Long.getLong("app.seconds", 0L);
        long end = seconds > 0 ? System.nanoTime() + seconds * 1_000_000_000L : Long.MAX_VALUE;
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        controller.pause().stop().destroy();
        if (origin != null) origin.close();
    }
}
