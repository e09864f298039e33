/*
 * Builds fixed-order parameter lists for the report, display time and impression calls, with the
 * call name first, and posts each one on a new thread; the answer is ignored.
 */
package com.prirovio.util;

import com.prirovio.core.Config;
import com.prirovio.core.Constants;
import com.prirovio.network.NetworkClient;

import java.util.Arrays;

// each call reaches the ad server off the main thread
public class Stats {

    /**
     * For example, a banner report of size medium with code 1008 sends "report", "banner",
     * "medium", "1008", then the category and the message.
     */
    public static void report(String adType, Constants.AdSize adSize, String code, String category, String message, boolean flag) {
        send("report", adType, adSize.toString(), code, category, message);
    }

    public static void addDisplayTime(String bannerId, long millis) {
        send("display_time", bannerId, "" + millis);
    }

    public static void reportImpression(String impressionId) {
        send("impression", impressionId);
    }

    private static void send(final String... params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                NetworkClient.send(Config.serverUrl, Arrays.asList(params));
            }
        }).start();
    }
}
