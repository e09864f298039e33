package com.prirovio.Banner;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.prirovio.util.Logger;

// window.pandora in the banner page
public class JsInterface {
    public JsInterface(Context context) {
    }

    // the text of the page that finished loading
    @JavascriptInterface
    public void processHTML(String text) {
        Logger.log("processHTML", text);
    }
}
