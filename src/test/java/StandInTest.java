import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ixrera.softmusic.firstActivity;
import com.prirovio.Banner.BannerView;
import com.prirovio.core.Config;
import com.prirovio.core.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

// the app as it starts, against the ad server stand-in of stubs/ with a banner folder of each test's own
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
    Application app = RuntimeEnvironment.getApplication();
    File folder;
    AdServer server;

    @Before
    public void startServer() throws Exception {
        // the library keeps its state in statics, which outlive a test
        if (BannerView.coolBanner_base != null) {
            Config.activeBannerCounter = 1;
            BannerView.coolBanner_base.pause();
            BannerView.coolBanner_base = null;
        }
        Config.activeBannerCounter = 0;
        Config.currentBannerIndex = -1;
        Config.bannerListReady = false;
        Config.connectionState = Constants.ConnectionState.connect;
        folder = Files.createTempDirectory("banners").toFile();
        banners();
        server = new AdServer(0, folder);
        Config.serverUrl = server.base();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    // index.txt lines "page seconds mode", and their pages
    void banners(String... lines) throws Exception {
        // Lines are joined with newlines; with no lines, index.txt is written empty.
        Files.writeString(new File(folder, "index.txt").toPath(), String.join("\n", lines));
        for (String line : lines) {
            // Each page body holds its own index line, so every page differs in content.
            Files.writeString(new File(folder, line.split(" ")[0]).toPath(), "<html><body>" + line + "</body></html>");
        }
    }

    ActivityController<firstActivity> start() {
        return Robolectric.buildActivity(firstActivity.class).setup();
    }

    boolean received(String call) {
        return server.calls.stream().anyMatch(c -> c.startsWith(call));
    }

    // runs the main looper's due work until the condition holds
    static void await(Callable<Boolean> condition) throws Exception {
        // Ten seconds of wall time are allowed before the assertion fails.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idle runs only the main looper's tasks due now, while background threads such as the
            // HTTP calls move on in real time, hence the sleep between checks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
