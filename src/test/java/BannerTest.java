import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixrera.softmusic.Main;
import com.ixrera.softmusic.R;
import com.ixrera.softmusic.firstActivity;
import com.prirovio.Banner.BannerCore;
import com.prirovio.Banner.BannerView;
import com.prirovio.Banner.CoolBanner;
import com.prirovio.Banner.JsInterface;
import com.prirovio.Pandora;
import com.prirovio.core.BannerInfo;
import com.prirovio.core.Config;
import com.prirovio.core.Constants;
import com.prirovio.util.Logger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

// the banner library, started by the app, against the ad server stand-in
public class BannerTest extends StandInTest {

    WebView web;
    WebViewClient client;

    // the launcher screen with its banner in focus
    firstActivity focused() {
        firstActivity activity = start().windowFocusChanged(true).get();
        // The banner's single WebView sits in a static and is read once focus has put the banner
        // on screen.
        web = BannerView.coolBanner_base.webView;
        client = shadowOf(web).getWebViewClient();
        return activity;
    }

    void awaitLoaded(final String url) throws Exception {
        await(() -> url.equals(shadowOf(web).getLastLoadedUrl()));
    }

    String page(String name) {
        return server.base() + "banners/" + name;
    }

    String stored(String name) {
        return new File(app.getFilesDir(), name).getPath();
    }

    @Test
    public void startRequestFillsBannerListAndStatus() throws Exception {
        banners("a.html 3 online", "b.html 2 remote");
        start();
        await(() -> Config.bannerListReady);
        String key = Logger.readValue(Constants.requestKey);
        assertFalse(key.isEmpty());
        // The first call is the gb3 banner request, whose first value is the stored key encoded by
        // Logger.encode.
        assertTrue(server.calls.get(0).startsWith("gb3 " + Logger.encode(key) + " "));
        assertEquals(2, Config.banners.size());
        BannerInfo b = Config.banners.get(1);
        assertEquals(page("b.html"), b.url);
        assertEquals("remote", b.mode);
        assertEquals(2, b.durationSeconds);
        assertTrue(Pandora.get().get_ApplistStatus());
        assertFalse(Pandora.get().get_specialApplist());
    }

    @Test
    public void bannersRotateEachForItsDurationAndReport() throws Exception {
        banners("a.html 1 online", "b.html 1 online");
        synchronized (server) { // holds the answer back
            focused();
            CoolBanner.startTime -= 6000;
        }
        awaitLoaded(page("a.html"));
        assertEquals(View.VISIBLE, BannerView.coolBanner_base.getVisibility());
        long shown = System.currentTimeMillis();
        client.onPageFinished(web, page("a.html"));
        await(() -> shadowOf(web).getLastLoadedUrl().endsWith("b.html"));
        // The next page loads only once the first banner's one second has passed since its page
        // finished.
        assertTrue(System.currentTimeMillis() - shown >= 1000);
        // The rotation reports the display time and the impression of the banner just shown.
        await(() -> received("display_time a ") && received("impression a-"));
        await(() -> received("report banner medium 1008 "));
    }

    @Test
    public void nextPageIsStoredAndLoadedFromFileButRemoteAndOfflineAreNot() throws Exception {
        banners("a.html 1 offline", "b.html 1 online", "c.html 1 remote");
        new File(folder, "a.html").delete(); // an offline banner with no page anywhere
        focused();
        // Rotation passes over the offline banner a and loads b from the server.
        awaitLoaded(page("b.html"));
        client.onPageFinished(web, page("b.html"));
        // While b shows, c's page gets stored, yet c, being remote, is still loaded from its URL.
        await(() -> new File(stored("c.html")).exists());
        awaitLoaded(page("c.html"));
        client.onPageFinished(web, page("c.html"));
        // Back at b, its stored copy is loaded from file.
        awaitLoaded("file://" + stored("b.html"));
    }

    @Test
    public void droppedConnectionKeepsRotatingAndItsReturnRequestsAgain() throws Exception {
        banners("a.html 1 online");
        focused();
        awaitLoaded(page("a.html"));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, Logger.getConnectionState reports a disconnect at the next
        // rotation.
        shadowOf(cm).setActiveNetworkInfo(null);
        client.onPageFinished(web, page("a.html"));
        await(() -> Config.connectionState == Constants.ConnectionState.disconnect);
        // Without a connection the banner comes from its stored file, and no new request is sent.
        awaitLoaded("file://" + stored("a.html"));
        assertEquals(1, server.calls.stream().filter(c -> c.startsWith("gb3")).count());

        shadowOf(cm).setActiveNetworkInfo(network);
        client.onPageFinished(web, "file://" + stored("a.html"));
        // With the network back, the next rotation sends a second gb3 request.
        await(() -> server.calls.stream().filter(c -> c.startsWith("gb3")).count() == 2);
    }

    @Test
    public void bannerFollowsTheFocusedScreen() throws Exception {
        ActivityController<firstActivity> first = start().windowFocusChanged(true);
        assertSame(first.get().findViewById(R.id.banner), BannerView.coolBanner_base.getParent());
        // Main gets focus before the launcher loses it, so the one banner view moves to Main's
        // container and the counter stays at 1.
        ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup().windowFocusChanged(true);
        first.windowFocusChanged(false);
        assertSame(main.get().findViewById(R.id.banner), BannerView.coolBanner_base.getParent());
        assertSame(main.get().findViewById(R.id.banner), Config.currentBannerView);
        assertEquals(1, Config.activeBannerCounter);
        main.windowFocusChanged(false);
        assertEquals(0, Config.activeBannerCounter);
    }

    @Test
    public void publicCallsAndLoadErrors() throws Exception {
        banners("a.html 30 online", "b.html 30 online", "c.html 30 online");
        BannerView banner = focused().findViewById(R.id.banner);
        awaitLoaded(page("a.html"));
        // With b marked shown, changeAd goes on to c.
        BannerCore.markBannerShown(page("b.html"));
        banner.changeAd();
        awaitLoaded(page("c.html"));
        // A load error on c moves the rotation on to a.
        client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", page("c.html"));
        awaitLoaded(page("a.html"));

        BannerView.invis_at_first();
        assertEquals(View.INVISIBLE, web.getVisibility());
        // killBanner removes the view, clears the static and disables the library.
        banner.killBanner();
        assertEquals(0, banner.getChildCount());
        assertNull(BannerView.coolBanner_base);
        assertFalse(Config.bannerEnabled);
    }

    @Test
    public void pageTextReachesTheScriptBridge() throws Exception {
        banners("a.html 30 online");
        focused();
        awaitLoaded(page("a.html"));
        client.onPageFinished(web, page("a.html"));
        // After a page finishes, the library runs script that hands the page text to
        // window.pandora.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:window.pandora.processHTML("));
        ((JsInterface) shadowOf(web).getJavascriptInterface("pandora")).processHTML("banner text");
        assertTrue(ShadowLog.getLogsForTag("pandora").stream().anyMatch(l -> l.msg.equals("processHTML: banner text")));
    }
}
