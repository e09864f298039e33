/*
 * Helpers the library shares: debug and error logging under one tag, its private preferences, the
 * request key reader, a URL-safe Base64 encoding, the network state, a file check and the mode
 * test of a banner. preferences, readValue and getConnectionState go through Config.bannerContext,
 * so they need Pandora.init to have run first.
 */
package com.prirovio.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Log;

import com.prirovio.core.Config;
import com.prirovio.core.Constants;

import java.io.File;
import java.nio.charset.Charset;

public class Logger {
    private static final String TAG = "pandora";

    public static void log(String tag, String message) {
        // Each message goes under the one tag, prefixed with its own tag; BannerTest looks for
        // "processHTML: banner text" in exactly this form.
        Log.d(TAG, tag + ": " + message);
    }

    public static void logError(String tag, Exception e) {
        Log.e(TAG, tag, e);
    }

    public static SharedPreferences preferences() {
        return Config.bannerContext.getSharedPreferences("pandora", Context.MODE_PRIVATE);
    }

    public static String readValue(String key) {
        return preferences().getString(key, "");
    }

    // transport encoding for the request, no cipher
    public static String encode(String value) {
        // NO_WRAP keeps the result on one line, and URL_SAFE uses - and _ in place of + and /, so
        // the value passes as a request parameter.
        return Base64.encodeToString(value.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP | Base64.URL_SAFE);
    }

    public static Constants.ConnectionState getConnectionState() {
        ConnectivityManager cm = (ConnectivityManager) Config.bannerContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A null active network counts as disconnected.
        return info != null && info.isConnected() ? Constants.ConnectionState.connect : Constants.ConnectionState.disconnect;
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    public static boolean isRemoteBanner(int index) {
        // Throws when index is outside the list; comparing from the literal side makes a null mode
        // count as not remote.
        return "remote".equals(Config.banners.get(index).mode);
    }
}
