package com.prirovio.core.connection;

import com.prirovio.core.Config;
import com.prirovio.util.Logger;

public class Disconnector {
    // the connection dropped: rotation goes on with the banners held and their stored pages
    public static void handle(String reason) {
        Logger.log("disconnect", reason);
        Config.bannerListReady = true;
    }
}
