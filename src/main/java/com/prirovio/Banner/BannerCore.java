/*
 * Static coordinator for the rotating banner list kept in Config. sendBannerRequest marks the list
 * not ready and queues a server request on a background executor. selectBanner picks the next
 * unshown banner for display, or -1, and reacts when the connection state changes. fetchBannerHtml
 * pre-downloads the HTML of the banner after the current one. Config.currentBannerIndex, which
 * selectBanner overwrites on every return path, and the shown flag on each entry drive the
 * round-robin in nextIndex.
 */
package com.prirovio.Banner;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Pair;

import com.prirovio.core.Config;
import com.prirovio.core.Constants;
import com.prirovio.core.connection.Disconnector;
import com.prirovio.network.BannerLoader;
import com.prirovio.network.BannerRequestTask;
import com.prirovio.network.NetworkClient;
import com.prirovio.util.Logger;

import java.util.ArrayList;


public class BannerCore extends AsyncTask {
    /**
     * Replaced by each newInstance call.
     */
    public static BannerCore instance = null;

    // returns -1 when there are no banners, -2 when every banner was already shown
    private static int nextIndex(int currentIndex) {
        if (Config.banners.size() != 0) {

            for (int i = 0; i < Config.banners.size(); i++) {
                // Scan wraps around from the start index; with 3 banners and currentIndex 2 it
                // checks 2, 0, 1, and a start of 3 also wraps to 0.
                int index = (i + currentIndex) % Config.banners.size();
                if (!Config.banners.get(index).shown) { //if its not previously shown
                    return index;
                }
            }

            // -2 is kept distinct from -1 so callers can tell an exhausted list from an empty one.
            return -2;
        } else {
            return -1;
        }


    }



    public static BannerCore newInstance() {
        instance = new BannerCore();
        return instance;
    }


    public static void markBannerShown(String fileIdentifier) {
        try {
            // Every entry whose url matches is flagged, so duplicates are all marked; a null
            // identifier throws inside the try and is ignored.
            if (!fileIdentifier.equals("")) {
                for (int i = 0; i < Config.banners.size(); i++) {
                    if (Config.banners.get(i).url.equals(fileIdentifier)) {
                        Config.banners.get(i).shown = true;
                    }
                }
            }
        } catch (Exception e) {
        }

    }

    public static void  sendBannerRequest() {

        // Until bannerListReady is set true again, selectBanner returns -1 without selecting
        // anything.
        Config.bannerListReady = false;
        Config.firstBannerDisplayed = false;

        // Parameters are positional: the fixed "gb3" tag, an encoded stored value, then the
        // seventeen Config values in order; the fourteenth and seventeenth are turned into strings
        // with "" +.
        final ArrayList<String> params = new ArrayList<String>();
        params.add("gb3");

        try {

            Logger.log("Send_to_Server_Async","banner core");
            NetworkClient.prepare();
            params.add(Logger.encode(Logger.readValue(Constants.requestKey)));
            params.add(Config.firstRequestParam);
            params.add(Config.secondRequestParam);
            params.add(Config.thirdRequestParam);
            params.add(Config.fourthRequestParam);
            params.add(Config.fifthRequestParam);
            params.add(Config.sixthRequestParam);
            params.add(Config.seventhRequestParam);
            params.add(Config.eighthRequestParam);
            params.add(Config.ninthRequestParam);
            params.add(Config.tenthRequestParam);
            params.add(Config.eleventhRequestParam);
            params.add(Config.twelfthRequestParam);
            params.add(Config.thirteenthRequestParam);
            params.add("" + Config.fourteenthRequestParam);
            params.add(Config.fifteenthRequestParam);
            params.add(Config.sixteenthRequestParam);
            params.add("" + Config.seventeenthRequestParam);


            BannerRequestTask br = new BannerRequestTask("banner_request", params, true, false);

            // From API 11 plain execute() uses a serial executor, so the thread pool lets this
            // request run alongside other tasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                br.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                br.execute();
            }
        } catch (Exception e) {
            Logger.logError("install_apk ", e);
        }
    }

    public static int selectBanner() {
        try {

            // Nothing is selected or requested while the list is not ready.
            if (!Config.bannerListReady) {
                Config.currentBannerIndex = -1;
                return Config.currentBannerIndex;
            }

            Constants.ConnectionState cs = Logger.getConnectionState();

            // the connection changed since the last check
            if (cs != Config.connectionState) {
                // The new state is stored first so the next call sees no change; this call always
                // returns -1, with a disconnect handed to Disconnector and a connect triggering a
                // fresh request.
                Config.connectionState = cs;
                Config.bannerListReady = false;

                if (cs == Constants.ConnectionState.disconnect) {
                    Disconnector.handle("");

                } else if (cs == Constants.ConnectionState.connect) {
                    sendBannerRequest();

                }

                Config.currentBannerIndex = -1;
                return Config.currentBannerIndex;
            }


            // Both connection states advance the same way: with currentBannerIndex 1 and banner 2
            // unshown, nextIndex(2) returns 2; if every banner is shown, -2 is stored and
            // returned.
            if (cs == Constants.ConnectionState.connect) {

                if (Config.banners.size() < 1) {
                    Config.currentBannerIndex = -1;
                    return Config.currentBannerIndex;
                }

                Config.currentBannerIndex = nextIndex(Config.currentBannerIndex + 1);
                return Config.currentBannerIndex;

            } else if (cs == Constants.ConnectionState.disconnect) {
                if (Config.banners.size() < 1) {
                    Config.currentBannerIndex = -1;
                    return Config.currentBannerIndex;
                }
                Config.currentBannerIndex = nextIndex(Config.currentBannerIndex + 1);
                return Config.currentBannerIndex;
            }
        } catch (Exception e) {
            Logger.logError("install_apk ", e);
        }

        // Reached for any other connection state or after an exception.
        Config.currentBannerIndex = -1;
        return Config.currentBannerIndex;
    }

    public static void fetchBannerHtml() {
        try {
            // Looks one banner ahead of the current one, and acts only when that banner's
            // downloadStatus is -1.
            int localIndex = nextIndex(Config.currentBannerIndex + 1);

            if ((localIndex >= 0) && (Config.banners.get(localIndex).downloadStatus == -1)) {
                String localPath = Config.getLocalPath(Config.banners.get(localIndex).localName);
                // Same ".html" suffix rule as CoolBanner.loadBanner, so the checked path matches
                // the one loaded later.
                if (!localPath.toLowerCase().endsWith(".html")) {
                    localPath += ".html";
                }

                // download the next banner's html if it is not stored yet
                if (!Logger.fileExists(localPath)) {
                    final ArrayList<Pair<String, String>> htmlList = new ArrayList<Pair<String, String>>();
                    htmlList.clear();
                    // The pair carries url and local name; a one-item list is passed to a
                    // banner-type BannerLoader.
                    final Pair<String, String> p = new Pair<String, String>(Config.banners.get(localIndex).url, Config.banners.get(localIndex).localName);
                    htmlList.add(p);
                    BannerLoader bl = new BannerLoader(Constants.AdType.banner);
                    bl.download(htmlList);
                }
            }
        } catch (Exception e) {

        }
    }


    @Override
    protected Object doInBackground(Object[] params) {
        // Runs the request on this task's thread, and the request itself queues a second task.
        BannerCore.sendBannerRequest();
        Logger.log("getJson", "Banner_Core");
        return null;
    }






}
