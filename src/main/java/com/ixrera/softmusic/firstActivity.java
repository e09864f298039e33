/*
 * Start screen that initialises the Pandora helper and then sends the user to Main, storing the
 * chosen tab in the static tab_select. On Android 6.0 and later it first checks the
 * external-storage write permission. Button handlers open Main, a Pandora app list, or the privacy
 * page in a browser. onResume posts delayed checks on a main-thread handler that reveal the apps
 * button once Pandora reports its list status, and onDestroy cancels any checks still pending.
 * Pandora.init runs first in onCreate, before any Pandora.get() call in this class.
 */
package com.ixrera.softmusic;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.prirovio.Pandora;

import java.util.ArrayList;
import java.util.List;

public class firstActivity extends Activity {

    /**
     * Set to "music" or "favorite" just before each launch of Main; being static, it outlives this
     * activity instance.
     */
    public static String tab_select ;

    ImageView apps ;

    /**
     * Created with the activity, so posted runnables run on the thread that built it and can touch
     * the apps view.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Pandora.init(this);
        setContentView(R.layout.first);

        apps = findViewById(R.id.apps);
    }

    public  void apps(View v) {
        Pandora.get().displayAppList();
    }

    public void music(View v) {

        // From API 23 permissions are granted at run time, so the launch goes through
        // getstoragePermission, which starts Main at once only if write access is already held.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            getstoragePermission();
        }
        else
        {
            tab_select="music";
            Intent i=new Intent();
            i.setClass(this,Main.class);
            startActivity(i);
        }

    }



    @Override
    protected void onResume() {

        // If the status is ready now, it is applied immediately; otherwise it is checked once more
        // after 4000 ms, and if still not ready the button is left as it is.
        if (Pandora.get().is_ApplistStatus_Ready()){
            if (Pandora.get().get_ApplistStatus()) {
                apps.setVisibility(View.VISIBLE);
            }
        }
        else{
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Pandora.get().is_ApplistStatus_Ready()){
                        if (Pandora.get().get_ApplistStatus()) {
                            apps.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }, 4000);
        }

        // Posted on every resume, so returning to the screen several times queues several 20000 ms
        // checks; each one that finds the special list ready shows the button and plays anim4.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Pandora.get().is_SpecialApplist_Ready()) {
                    if (Pandora.get().get_specialApplist()) {
                        apps.setVisibility(View.VISIBLE);
                        Animation myAnim = AnimationUtils.loadAnimation(firstActivity.this, R.anim.anim4);
                        apps.startAnimation(myAnim);
                    }
                }
            }
        }, 20000);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending runnable, so no delayed check touches apps after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void favorite(View v) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            getstoragePermission_fav();
        }
        else
        {
            // Unlike the music path, the favorite path shows the middle splash before opening
            // Main.
            Pandora.get().displayMiddleSplash();
            tab_select="favorite";
            Intent i=new Intent();
            i.setClass(this,Main.class);
            startActivity(i);
        }
    }

    public void privacy(View view)
    {
        String url = getString(R.string.privacy_link);
        Intent i1 = new Intent(Intent.ACTION_VIEW);
        i1.setData(Uri.parse(url));
        startActivity(i1);
    }

    @Override
    public void onBackPressed() {
        Pandora.get().displayEndSplash();
        super.onBackPressed();
    }


    private void getstoragePermission()
    {
        // Holds at most one permission, so params ends up either null or a one-element array.
        String[] params = null;
        String writeExternalStorage = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
        int hasWriteExternalStoragePermission = ActivityCompat.checkSelfPermission(this, writeExternalStorage);
        List<String> permissions = new ArrayList<String>();
        if (hasWriteExternalStoragePermission != PackageManager.PERMISSION_GRANTED)
        {
            permissions.add(writeExternalStorage);
        }
            if (!permissions.isEmpty())
        {
            params = permissions.toArray(new String[permissions.size()]);
        }
        if (params != null && params.length > 0)
        {

            // Request code 200; in this branch neither tab_select is set nor Main started.
            ActivityCompat.requestPermissions(this,
                    params,
                    200);
        }
        else
        {
            // Permission already held: same launch as the pre-6.0 music path.
            tab_select="music";
            Intent i=new Intent();
            i.setClass(this,Main.class);
            startActivity(i);
        }
    }

    private void getstoragePermission_fav()
    {
        // Same permission check as getstoragePermission, but the granted branch also shows the
        // middle splash and selects the favorite tab.
        String[] params = null;
        String writeExternalStorage = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
        int hasWriteExternalStoragePermission = ActivityCompat.checkSelfPermission(this, writeExternalStorage);
        List<String> permissions = new ArrayList<String>();
        if (hasWriteExternalStoragePermission != PackageManager.PERMISSION_GRANTED)
        {
            permissions.add(writeExternalStorage);
        }
        if (!permissions.isEmpty())
        {
            params = permissions.toArray(new String[permissions.size()]);
        }
        if (params != null && params.length > 0)
        {

            ActivityCompat.requestPermissions(this,
                    params,
                    200);
        }
        else
        {
            Pandora.get().displayMiddleSplash();
            tab_select="favorite";
            Intent i=new Intent();
            i.setClass(this,Main.class);
            startActivity(i);
        }
    }
}
