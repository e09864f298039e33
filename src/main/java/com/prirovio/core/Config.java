/*
 * Static state shared by the banner library: the server address, the banner list with its rotation
 * index, readiness and connection flags, the current banner view and display timing, and the
 * values sent with a banner request. Nothing here is synchronized, and both the main thread and
 * BannerLoader's thread touch the banner list. Tests reset several of these fields before each
 * run, because statics outlive a test.
 */
package com.prirovio.core;

import android.content.Context;

import com.prirovio.Banner.BannerView;

import java.io.File;
import java.util.ArrayList;

public class Config {
    // the ad server; a setting that points at this machine unless it is given
    public static String serverUrl = System.getProperty("prirovio.server", "http://localhost:8585/");

    /**
     * Cleared and refilled by BannerRequestTask on the main thread; BannerLoader iterates a copy
     * because the list can change under it.
     */
    public static ArrayList<BannerInfo> banners = new ArrayList<BannerInfo>();
    public static boolean bannerListReady = false;
    public static boolean firstBannerDisplayed = false;
    /**
     * -1 means no banner has been picked yet; StandInTest resets it to that value.
     */
    public static int currentBannerIndex = -1;
    public static Constants.ConnectionState connectionState = Constants.ConnectionState.connect;

    public static boolean debugMode = false;
    public static boolean bannerEnabled = false;
    public static Context bannerContext = null;
    public static BannerView currentBannerView = null;
    /**
     * Counts screens whose banner is in focus; BannerTest shows it at 1 with one focused screen
     * and 0 once that screen loses focus.
     */
    public static int activeBannerCounter = 0;
    public static long displayStartTime = 0;
    public static long displayEndTime = 0;

    // what the banner request tells the ad server
    public static String firstRequestParam = "";
    public static String secondRequestParam = "";
    public static String thirdRequestParam = "";
    public static String fourthRequestParam = "";
    public static String fifthRequestParam = "";
    public static String sixthRequestParam = "";
    public static String seventhRequestParam = "";
    public static String eighthRequestParam = "";
    public static String ninthRequestParam = "";
    public static String tenthRequestParam = "";
    public static String eleventhRequestParam = "";
    public static String twelfthRequestParam = "";
    public static String thirteenthRequestParam = "";
    public static int fourteenthRequestParam = 0;
    public static String fifteenthRequestParam = "";
    public static String sixteenthRequestParam = "";
    public static boolean seventeenthRequestParam = false;

    /**
     * Needs bannerContext, which Pandora.init sets; before that, getFilesDir is called on null and
     * throws.
     */
    public static String getLocalPath(String name) {
        return new File(bannerContext.getFilesDir(), name).getPath();
    }
}
