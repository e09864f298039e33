/*
 * Holds one process-wide instance built from the application context, together with the last ad
 * server answer that BannerRequestTask passes to setStatus. init also enables the banner library,
 * stamps CoolBanner.startTime and starts the first banner request, so get returns null until init
 * has run and every status check is false until an answer arrives. The applist getters read
 * booleans from the answer, and the display methods open the answer's URL for a page key.
 */
package com.prirovio;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.prirovio.Banner.BannerCore;
import com.prirovio.Banner.CoolBanner;
import com.prirovio.core.Config;

import org.json.JSONObject;

// the ad library's start, and what the ad server's answer says of the app list and the splash page
public class Pandora {
    private static Pandora instance = null;
    private final Context context;
    private JSONObject status = null;

    private Pandora(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        // The application context is kept rather than the caller's, so the static field holds no
        // activity.
        instance = new Pandora(context.getApplicationContext());
        Config.bannerContext = instance.context;
        Config.bannerEnabled = true;
        CoolBanner.startTime = System.currentTimeMillis();
        BannerCore.newInstance().execute();
    }

    public static Pandora get() {
        return instance;
    }

    public void setStatus(JSONObject answer) {
        status = answer;
    }

    /**
     * Both readiness checks only tell whether an answer has arrived; optBoolean in the getters
     * gives false for a missing key.
     */
    public boolean is_ApplistStatus_Ready() {
        return status != null;
    }

    public boolean get_ApplistStatus() {
        return status != null && status.optBoolean("applist");
    }

    public boolean is_SpecialApplist_Ready() {
        return status != null;
    }

    public boolean get_specialApplist() {
        return status != null && status.optBoolean("specialApplist");
    }

    public void displayAppList() {
        open("applistUrl");
    }

    public void displayMiddleSplash() {
        open("splashUrl");
    }

    public void displayEndSplash() {
        open("splashUrl");
    }

    private void open(String page) {
        if (status == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(status.optString(page)));
        // Starting an activity from a context that is not an activity needs this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
