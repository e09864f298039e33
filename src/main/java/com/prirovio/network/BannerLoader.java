/*
 * Downloads each banner page on one background thread, in the given order, and writes it under the
 * app's files directory through Config.getLocalPath. Each pair holds the page URL first and the
 * local name second. Once a page is written, every banner in Config.banners with that URL gets
 * downloadStatus 1; a page that cannot be fetched or written is skipped, and its banners keep
 * their status.
 */
package com.prirovio.network;

import android.util.Pair;

import com.prirovio.core.BannerInfo;
import com.prirovio.core.Config;
import com.prirovio.core.Constants;
import com.prirovio.util.Logger;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

// stores banner pages in the app's files, where the banner looks for them
public class BannerLoader {
    private final Constants.AdType adType;

    public BannerLoader(Constants.AdType adType) {
        this.adType = adType;
    }

    public void download(final ArrayList<Pair<String, String>> pages) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (Pair<String, String> page : pages) {
                    String html = NetworkClient.send(page.first, null);
                    // send returns null on any failure or non-200 answer; the remaining pages are
                    // still tried.
                    if (html == null) {
                        continue;
                    }
                    // The suffix check ignores case, so "a.HTML" is kept as it is and "a" becomes
                    // "a.html".
                    String name = page.second.toLowerCase().endsWith(".html") ? page.second : page.second + ".html";
                    try {
                        FileOutputStream out = new FileOutputStream(Config.getLocalPath(name));
                        out.write(html.getBytes("UTF-8"));
                        out.close();
                        // A copy is iterated, since the main thread can clear and refill the list
                        // while this thread runs.
                        for (BannerInfo banner : new ArrayList<BannerInfo>(Config.banners)) {
                            if (banner.url.equals(page.first)) {
                                banner.downloadStatus = 1;
                            }
                        }
                        Logger.log("stored " + adType, page.first);
                    } catch (IOException e) {
                        Logger.logError("store " + adType, e);
                    }
                }
            }
        }).start();
    }
}
