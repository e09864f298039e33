/*
 * Layout slot that hosts the single shared CoolBanner. Whichever BannerView gains window focus
 * becomes Config.currentBannerView, resumes the banner and moves it into itself; losing focus
 * pauses it. init builds the shared banner once, with the application context, and only while
 * banners are enabled. killBanner tears it down and disables banners, so views created afterwards
 * build nothing.
 */
package com.prirovio.Banner;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.prirovio.core.Config;
import com.prirovio.util.Logger;

/*
    We have a static reference to the CoolBanner whose webview is loaded with the html file,
    and this view is then added to whichever BannerView gets the window focus.
* */


public class BannerView extends RelativeLayout {
    /**
     * Null until the first init with banners enabled; killBanner sets it back to null.
     */
    public static CoolBanner coolBanner_base = null;

    public static void invis_at_first() {
        try {
            // Any exception, such as no banner yet, is ignored, so the call then does nothing.
            coolBanner_base.webView.setVisibility(INVISIBLE);
        } catch (Exception e) {
        }
    }

    private void init(Context context) {
        this.setBackgroundColor(Color.TRANSPARENT);
        if (Config.debugMode) {
            // In debug mode the slot is painted red so its bounds are visible.
            this.setBackgroundColor(Color.RED);
        }

        if (Config.bannerEnabled) {
            // The application context lets the shared banner outlive the activity whose view
            // created it.
            Config.bannerContext = context.getApplicationContext();
            if (coolBanner_base == null) {
                coolBanner_base = new CoolBanner(Config.bannerContext);
            }

        }
    }

    //remove banner
    public void killBanner() {

        try {

            // pause lowers the active counter; the removal has its own try so a banner with no
            // parent is still dropped.
            coolBanner_base.pause();

            try {
                ((ViewGroup) (coolBanner_base.getParent())).removeView(coolBanner_base);
            } catch (Exception e) {
            }
            coolBanner_base = null;

            Config.bannerEnabled = false;


        } catch (Exception e) {
        }

    }

    public BannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BannerView(Context context) {
        super(context);
        init(context);
    }

    public  void changeAd() {
        try{
            // Stops the current timer and triggers a refresh without marking anything shown; the
            // -1 index is ignored when markShown is false.
            coolBanner_base.onBannerDone(false, -1);

        } catch (Exception e) {

        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        try {

            if (hasFocus) {
                Config.currentBannerView = this;

                // Each focus gain calls resume and each loss calls pause, so
                // Config.activeBannerCounter stays balanced only if the two alternate.
                coolBanner_base.resume();

                try {
                    ((ViewGroup) (coolBanner_base.getParent())).removeView(coolBanner_base);
                } catch (Exception e) {
                }

                // A View can have only one parent, so addView would throw if the banner were not
                // first removed from its previous host.
                addView(coolBanner_base);

            } else {

                coolBanner_base.pause();
            }
        } catch (Exception e) {
            Logger.log("onwindow", "" + e);
        }
        super.onWindowFocusChanged(hasFocus);
    }

}
