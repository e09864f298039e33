/*
 * Shows one banner at a time in a WebView and rotates through Config.banners. refreshBanner asks
 * BannerCore.selectBanner for an index and loads that banner's local HTML file or URL. When the
 * page finishes, a DisplayTimer sleeps for the banner's remaining time, reports display time and
 * an impression, and posts to the handler, which calls refreshBanner again. PollThread posts once
 * a second while banners are on screen but none is selected. Config.activeBannerCounter, raised by
 * resume and lowered by pause, counts the hosts showing the banner; timing and polling stop when
 * it reaches zero.
 */
package com.prirovio.Banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.prirovio.core.Config;
import com.prirovio.core.Constants;
import com.prirovio.util.Logger;
import com.prirovio.util.Stats;

public class CoolBanner extends RelativeLayout {
    /**
     * On the first load after a banner request, elapsed time since this value is reported if it
     * exceeds 5000 ms.
     */
    public static long startTime = 0;
    public WebView webView = null;
    /**
     * Loop condition for PollThread; cleared when a banner loads or the active counter reaches
     * zero.
     */
    protected Boolean running = false;
    protected PollThread pollThread = new PollThread();
    protected DisplayTimer displayTimer = new DisplayTimer();
    private Context context = null;


    /**
     * Bound to the looper of the thread that builds the banner; every message, whatever its obj,
     * triggers refreshBanner, which lets worker threads hand control back to that thread.
     */
    protected Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            refreshBanner();
        }

    };

    public CoolBanner(Context context) {
        super(context);
        setupWebView(context);
    }

    private void setupWebView(Context context)
    {
        this.context = context;
        setBackgroundColor(Color.TRANSPARENT);
        if (webView == null) {
            webView = new WebView(context.getApplicationContext());
        }
        webView.setFocusable(false);
        webView.setFocusableInTouchMode(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setJavaScriptEnabled(true);
        // Page JavaScript reaches JsInterface as window.pandora; onPageFinished calls its
        // processHTML.
        webView.addJavascriptInterface(new JsInterface(context), "pandora");
        webView.setWebViewClient(new BannerWebClient());

        webView.setFocusable(false);
        webView.setFocusableInTouchMode(false);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_INSET);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        // LOAD_NO_CACHE makes every load fetch the page again instead of reusing a cached copy.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        addView(webView);
    }

    public void onBannerDone(Boolean markShown, int index) {
        // The timer is interrupted first so its catch records the partial display time; markShown
        // true needs a valid index.
        displayTimer.interrupt();
        if (markShown) {
            Config.banners.get(index).shown = true;
        }

        // Posting rather than calling refreshBanner directly means the refresh runs later on the
        // handler's thread, whoever calls this.
        Message m = handler.obtainMessage();
        m.obj = "";
        handler.sendMessage(m);
    }

    // banners are on screen but none is selected
    private boolean hasNoActiveBanner() {
        return Config.activeBannerCounter != 0 && Config.currentBannerIndex == -1;
    }

    @Override
    protected void onAttachedToWindow() {
        try {
            super.onAttachedToWindow();
            ViewGroup.LayoutParams layoutParams = getLayoutParams();

            float scale = this.getContext().getResources().getDisplayMetrics().density;
            // A fixed 320 by 48 dp slot converted to pixels; at density 2.0 that is 640 by 96 px.
            layoutParams.width = (int) (320 * scale);
            layoutParams.height = (int) (48 * scale);

            setMeasuredDimension(layoutParams.width, layoutParams.height);
            setLayoutParams(layoutParams);
        } catch (Exception e) {
            Logger.logError("install_apk ", e);
        }
    }

    //******STATIC********//
    private static boolean loadOk = true;


    final class BannerWebClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            // Resetting to the full duration means reloading a banner restarts its countdown; for
            // 10 seconds that is 10000 ms.
            Config.banners.get(Config.currentBannerIndex).remainingTime = Config.banners.get(Config.currentBannerIndex).durationSeconds * 1000;

            Config.displayStartTime = 0;
            Config.displayEndTime = 0;
            Logger.log("loading_webview ", "on start " + url);
            CoolBanner.loadOk = true;

            super.onPageStarted(view, url, favicon);
        }



        @Override
        public final void onPageFinished(WebView view, String url) {
            try {

                Logger.log("loading_webview ", "on finished");
                // Runs for every finished page, including about:blank, passing the page's text
                // content to processHTML.
                webView.loadUrl("javascript:window.pandora.processHTML(document.getElementsByTagName('html')[0].textContent);");


                if (!url.equals("about:blank")) {

                    if (CoolBanner.loadOk) {

                        Config.displayStartTime = System.currentTimeMillis();
                        Config.banners.get(Config.currentBannerIndex).remainingTime = Config.banners.get(Config.currentBannerIndex).durationSeconds * 1000;


                        // DisplayTimer captures currentBannerIndex when constructed, so a new one
                        // built here counts for the banner just loaded.
                        if (!displayTimer.isAlive()) {
                            displayTimer = new DisplayTimer();
                            displayTimer.start();
                        }

                        webView.setVisibility(VISIBLE);
                        // Prefetches the next banner's HTML while this one is on screen.
                        BannerCore.fetchBannerHtml();

                    }
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onReceivedError(WebView view,
                                    int errorCode, String description, String failingUrl) {

            Logger.log("loading_webview ", "on error");

            // Clearing loadOk keeps the following onPageFinished from starting a timer, and the
            // rotation moves on without marking the banner shown.
            CoolBanner.loadOk = false;
            onBannerDone(false, -1);

            super.onReceivedError(view, errorCode, description, failingUrl);
        }


        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Açılacak olan URL'i webView olarak tekrar set et

            view.loadUrl(url);

            // Returning true after loading the URL in the same view keeps navigation inside the
            // banner WebView.
            return true;
        }

    }

    public void resume() {
        try {

            Logger.log("coolBanner_reporter ", "resume active_banner_counter = " + Config.activeBannerCounter);
            // Only the first host (counter 0 to 1) starts threads; a timer restarts only if a
            // banner is selected, sleeping for its remainingTime, and polling restarts only if its
            // thread has ended.
            if (Config.activeBannerCounter == 0) {
                running = true;

                if (Config.currentBannerIndex > -1) {
                    displayTimer = new DisplayTimer();
                    displayTimer.start();
                }

                if (!pollThread.isAlive()) {
                    pollThread = new PollThread();
                    pollThread.start();
                }


            }
            // Reset on every resume so the next measured display span starts now.
            Config.displayStartTime = System.currentTimeMillis();
            Config.activeBannerCounter++;

        } catch (Exception e) {
            Logger.log("coolBanner_errors ", "check_resume " + e);
        }
    }

    public void pause() {
        Logger.log("coolBanner_reporter ", "pause active_banner_counter = " + Config.activeBannerCounter);
        try {
            Config.activeBannerCounter--;
            // At zero the timer's interruption subtracts the elapsed span from remainingTime, and
            // the poll loop ends.
            if (Config.activeBannerCounter == 0) {
                displayTimer.interrupt();
                running = false;

            }

        } catch (Exception e) {
            Logger.log("coolBanner_errors ", "check_pause " + e);
        }
    }

    public void loadBanner(int index) {
        try {
            String localPath;
            // Remote banners load their URL; otherwise the local name gets ".html" if needed ("a"
            // becomes "a.html").
            if (Logger.isRemoteBanner(index)) {
                localPath = Config.banners.get(index).url;
            } else {
                localPath = Config.getLocalPath(Config.banners.get(index).localName);
                if (!localPath.toLowerCase().endsWith(".html")) {
                    localPath += ".html";
                }

                if (Logger.fileExists(localPath) || Config.banners.get(index).mode.equals("offline")) {

                    if (Logger.fileExists(localPath)) {

                        localPath = "file://" + localPath;
                    } else {

                        onBannerDone(true, index);
                        return;
                    }
                } else {
                    localPath = Config.banners.get(index).url;
                }
            }
            webView.loadUrl(localPath);

            // sendBannerRequest clears firstBannerDisplayed, so the delay is checked once per
            // request.
            if (!Config.firstBannerDisplayed)
            {
                long elapsedTime = System.currentTimeMillis() - startTime;

                if (elapsedTime > 5000) {
                    Stats.report(Constants.AdType.banner.toString(), Constants.AdSize.medium, "1008", "ad", "fisrt banner display delay in millisecs" + " : " + elapsedTime, false);
                }

                Config.firstBannerDisplayed = true;
            }
        } catch (Exception e) {
            Logger.logError("install_apk ", e);
        }
    }

    private void refreshBanner() {

        Config.currentBannerIndex = BannerCore.selectBanner();
        // A valid index loads and stops polling, with interrupt waking the sleep and running
        // ending the loop; -1 or -2 hides the view and restarts polling only when banners are on
        // screen with none selected.
        if ((Config.currentBannerIndex > -1) && (Config.currentBannerIndex < Config.banners.size())) {
            loadBanner(Config.currentBannerIndex);
            pollThread.interrupt();
            running = false;
        } else {
            webView.setVisibility(INVISIBLE);
            // nothing is shown: poll until a banner can be selected again
            if (hasNoActiveBanner() && !pollThread.isAlive()) {
                running = true;
                pollThread = new PollThread();
                pollThread.start();
            }
        }
    }

    protected class DisplayTimer extends Thread {
        // the banner this timer counts for; the main thread moves on to the next one meanwhile
        private final int index = Config.currentBannerIndex;

        @Override
        public void run() {

            try {
                // Counts only while a host is active; with remainingTime 6000 left after a pause,
                // the new timer sleeps 6000 ms, then reports the span since displayStartTime and
                // posts a refresh.
                if (Config.activeBannerCounter > 0) {

                            if(Config.banners.get(index).remainingTime > 0)
                                Thread.sleep(Config.banners.get(index).remainingTime);

                    Config.displayEndTime = System.currentTimeMillis();

                    Stats.addDisplayTime(Config.banners.get(index).bannerId, Config.displayEndTime - Config.displayStartTime);
                    Stats.reportImpression(Config.banners.get(index).impressionId);

                    Message m = handler.obtainMessage();
                    m.obj = "";
                    handler.sendMessage(m);
                }
            } catch (InterruptedException e) {

                Config.displayEndTime = System.currentTimeMillis();


                // send diff
                if (Config.displayEndTime > Config.displayStartTime) {

                    Stats.addDisplayTime(Config.banners.get(index).bannerId, Config.displayEndTime - Config.displayStartTime);
                    Stats.reportImpression(Config.banners.get(index).impressionId);
                    Config.banners.get(index).remainingTime = Config.banners.get(index).remainingTime - (Config.displayEndTime - Config.displayStartTime);
                }
            } catch (Exception e) {
            }
        }
    }

    protected class PollThread extends Thread {
        @Override
        public void run() {
            while (running) {
                try {

                    // Interruption only cuts the one-second sleep short; the loop ends once
                    // running is false.
                    if (hasNoActiveBanner()) {

                        Message m = handler.obtainMessage();
                        m.obj = "";
                        handler.sendMessage(m);
                    }
                    Thread.sleep(1000);                                                     // poll once a second
                } catch (InterruptedException e) {
                }

            }
        }
    }
}
