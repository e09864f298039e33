/*
 * Posts the request params to the ad server off the main thread, then, on the main thread,
 * replaces Config.banners with the answer's "banners" array and hands the whole answer to Pandora
 * as its status. A null answer leaves the list, the status and bannerListReady untouched. A JSON
 * error part way leaves the list holding only the banners parsed before it, and neither the status
 * nor the flag is set.
 */
package com.prirovio.network;

import android.os.AsyncTask;

import com.prirovio.Pandora;
import com.prirovio.core.BannerInfo;
import com.prirovio.core.Config;
import com.prirovio.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class BannerRequestTask extends AsyncTask<Void, Void, String> {
    private final String name;
    private final ArrayList<String> params;

    public BannerRequestTask(String name, ArrayList<String> params, boolean first, boolean second) {
        this.name = name;
        this.params = params;
    }

    @Override
    protected String doInBackground(Void... voids) {
        return NetworkClient.send(Config.serverUrl, params);
    }

    @Override
    protected void onPostExecute(String answer) {
        if (answer == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(answer);
            // getJSONArray throws when the key is missing, before the old list is cleared.
            JSONArray list = json.getJSONArray("banners");
            Config.banners.clear();
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                BannerInfo banner = new BannerInfo();
                banner.bannerId = item.getString("id");
                banner.impressionId = item.getString("impression");
                banner.url = item.getString("url");
                banner.localName = item.getString("name");
                banner.mode = item.getString("mode");
                // Each of these keys is required; getString and getInt throw on a missing one and
                // end the parse.
                banner.durationSeconds = item.getInt("duration");
                Config.banners.add(banner);
            }
            // The status is set before bannerListReady, so code waiting on the flag also finds the
            // applist flags ready.
            Pandora.get().setStatus(json);
            Config.bannerListReady = true;
        } catch (JSONException e) {
            Logger.logError(name, e);
        }
    }
}
