/*
 * Lists the audio files of the public Music folder, sorted by path, or only those whose paths are
 * stored as favourites, and plays a tapped one through a single MediaPlayer. showSongs rebuilds
 * the songs list and the adapter's names in the same order, so one list position indexes both. A
 * long press toggles the path in the "favorites" string set and calls showSongs again. play and
 * onDestroy both go through stop, so at most one player is held at a time.
 */
package com.ixrera.softmusic;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

// the songs of the Music folder, or the favourite ones, as firstActivity.tab_select says
public class Main extends Activity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    ListView list;
    List<File> songs = new ArrayList<File>();
    SharedPreferences preferences;
    MediaPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        preferences = getSharedPreferences("songs", MODE_PRIVATE);

        list = findViewById(R.id.list);
        list.setOnItemClickListener(this);
        list.setOnItemLongClickListener(this);
        showSongs();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        play(songs.get(position));
    }

    // marks or unmarks the song as favourite
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The set from getStringSet is copied before it is changed, since SharedPreferences
        // expects the returned set to stay unmodified; the whole copy is then written back.
        Set<String> favorites = new HashSet<String>(preferences.getStringSet("favorites", new HashSet<String>()));
        String path = songs.get(position).getPath();
        // remove returns false when the path was not a favourite, so this one call both unmarks a
        // marked song and decides whether to mark an unmarked one.
        if (!favorites.remove(path)) {
            favorites.add(path);
        }
        preferences.edit().putStringSet("favorites", favorites).apply();
        showSongs();
        return true;
    }

    private void showSongs() {
        // The literal is compared first, so a null tab_select gives the full list rather than an
        // exception.
        boolean favoriteTab = "favorite".equals(firstActivity.tab_select);
        Set<String> favorites = preferences.getStringSet("favorites", new HashSet<String>());
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).listFiles();
        songs.clear();
        List<String> names = new ArrayList<String>();
        // listFiles returns null when the folder is missing or unreadable, which leaves the list
        // empty.
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                // The name needs at least one character before the extension, matched ignoring
                // case, so "Song.MP3" is listed while ".mp3" and "notes.txt" are not.
                if (file.getName().matches("(?i).+\\.(mp3|m4a|aac|ogg|wav|flac)") && (!favoriteTab || favorites.contains(file.getPath()))) {
                    songs.add(file);
                    names.add(file.getName());
                }
            }
        }
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    private void play(File song) {
        // Any earlier player is stopped and released first, so a new tap replaces the song
        // playing.
        stop();
        player = new MediaPlayer();
        try {
            player.setDataSource(song.getPath());
            player.prepare();
            player.start();
        } catch (IOException e) {
            Log.e("Main", "cannot play " + song, e);
            player.release();
            player = null;
        }
    }

    private void stop() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    @Override
    protected void onDestroy() {
        stop();
        super.onDestroy();
    }
}
