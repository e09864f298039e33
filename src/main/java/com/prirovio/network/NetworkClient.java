/*
 * Shared HTTP helper of the library, with 10-second connect and read timeouts, plus the
 * per-install request key kept in the library's preferences. send turns every failure into a
 * logged null, so callers check only for null.
 */
package com.prirovio.network;

import android.content.SharedPreferences;

import com.prirovio.core.Constants;
import com.prirovio.util.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;

public class NetworkClient {

    // the request key is made once and kept
    public static void prepare() {
        SharedPreferences preferences = Logger.preferences();
        // The key is written only when absent, so later calls and later app starts keep the same
        // value.
        if (!preferences.contains(Constants.requestKey)) {
            preferences.edit().putString(Constants.requestKey, UUID.randomUUID().toString()).apply();
        }
    }

    // posts the params to url, or gets url when there are none; returns the answer, null when it fails
    public static String send(String url, List<String> params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (params != null) {
                StringBuilder body = new StringBuilder();
                for (String param : params) {
                    // Each value is sent under the same name p, in list order and URL-encoded as
                    // UTF-8; for example ["gb3", "a b"] becomes "p=gb3&p=a+b".
                    body.append(body.length() == 0 ? "p=" : "&p=").append(URLEncoder.encode(param, "UTF-8"));
                }
                // setDoOutput makes HttpURLConnection use POST; without params the default GET is
                // used.
                connection.setDoOutput(true);
                connection.getOutputStream().write(body.toString().getBytes("UTF-8"));
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // The \A delimiter matches only at the start of input, so next returns the whole body
            // as one token; an empty body has no token and gives "".
            Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
            return scanner.hasNext() ? scanner.next() : "";
        } catch (IOException e) {
            Logger.logError("send " + url, e);
            return null;
        }
    }
}
