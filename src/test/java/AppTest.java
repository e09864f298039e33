import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.ixrera.softmusic.Main;
import com.ixrera.softmusic.R;
import com.ixrera.softmusic.firstActivity;
import com.prirovio.Banner.BannerView;
import com.prirovio.Pandora;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

// the launcher screen and the song screen
public class AppTest extends StandInTest {

    @Test
    public void startShowsControlsHiddenAppsIconAndBanner() {
        firstActivity activity = start().get();
        assertEquals("Music", ((Button) activity.findViewById(R.id.music)).getText().toString());
        assertEquals("Favorite", ((Button) activity.findViewById(R.id.favorite)).getText().toString());
        assertEquals("Privacy", ((Button) activity.findViewById(R.id.privacy)).getText().toString());
        // The apps icon starts hidden until the server's answer allows it.
        assertEquals(View.GONE, activity.findViewById(R.id.apps).getVisibility());
        assertTrue(activity.findViewById(R.id.banner) instanceof BannerView);
    }

    // --- Music and Favorite

    @Test
    public void musicWithoutPermissionAsksAndStays() {
        firstActivity activity = start().get();
        activity.findViewById(R.id.music).performClick();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // The permission request is recorded as a started activity, and nothing follows it, so
        // Main is not opened without the permission.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void musicListsTheMusicFolderAndTapPlays() throws Exception {
        // Sorted, "a.ogg" comes before "b.mp3" and the text file is left out, so the first file
        // created, b.mp3, sits at position 1.
        String song = songs("b.mp3", "a.ogg", "notes.txt")[0].getPath();
        // Registers media info for the path, 1000 ms long with no preparation delay, so the shadow
        // player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(1000, 0));
        final ShadowMediaPlayer[] played = new ShadowMediaPlayer[1];
        // Keeps the shadow of the player Main creates, so its state can be checked after the tap.
        ShadowMediaPlayer.setCreateListener((MediaPlayer player, ShadowMediaPlayer shadow) -> played[0] = shadow);

        ListView list = openMain(R.id.music);
        assertEquals(2, list.getCount());
        assertEquals("a.ogg", list.getItemAtPosition(0));
        shadowOf(list).performItemClick(1);
        assertEquals(ShadowMediaPlayer.State.STARTED, played[0].getState());
        assertEquals(DataSource.toDataSource(song), played[0].getDataSource());
    }

    @Test
    public void emptyMusicFolderGivesEmptyList() throws Exception {
        // Grants the permission and makes the Music folder with no files in it.
        songs();
        assertEquals(0, openMain(R.id.music).getCount());
    }

    @Test
    public void favoriteShowsSplashAndListsMarkedSongs() throws Exception {
        songs("a.mp3", "b.mp3");
        ListView music = openMain(R.id.music);
        // Long-pressing position 1 marks b.mp3, since the list is sorted.
        music.getOnItemLongClickListener().onItemLongClick(music, null, 1, 1);

        ListView favorites = openMain(R.id.favorite);
        assertEquals(1, favorites.getCount());
        assertEquals("b.mp3", favorites.getItemAtPosition(0));
        // A long press in the favourite list unmarks the song, and showSongs rebuilds the list at
        // once.
        favorites.getOnItemLongClickListener().onItemLongClick(favorites, null, 0, 0);
        assertEquals(0, favorites.getCount());
    }

    @Test
    public void privacyOpensTheLink() {
        firstActivity activity = start().get();
        activity.findViewById(R.id.privacy).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(activity.getString(R.string.privacy_link), intent.getDataString());
    }

    // --- the apps icon and the splash pages, as the ad server's answer says

    @Test
    public void appsIconShowsWhenTheAnswerComesWithinTheRecheck() throws Exception {
        ActivityController<firstActivity> controller;
        // The activity is set up while the answer is held back, so its first check of the applist
        // status finds none.
        synchronized (server) { // holds the answer back
            controller = start();
        }
        View apps = controller.get().findViewById(R.id.apps);
        await(() -> Pandora.get().is_ApplistStatus_Ready());
        assertEquals(View.GONE, apps.getVisibility());
        // Four seconds of looper time reach the launcher's recheck, which now finds applist true
        // and shows the icon.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.VISIBLE, apps.getVisibility());

        apps.setVisibility(View.GONE);
        // Once the status is in, a resume shows the icon again after it was hidden.
        controller.pause().resume();
        assertEquals(View.VISIBLE, apps.getVisibility());
        apps.performClick();
        // The click goes through Pandora, which starts the activity from the application context,
        // so the intent is found on the application's shadow.
        assertEquals(server.base() + "applist", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void appsIconWaitsForTheSpecialListAfter20s() throws Exception {
        // Only the special list flag is set, so the icon waits for the later 20-second check.
        server.applist = false;
        server.specialApplist = true;
        // Only create runs before the answer arrives; start and resume follow once it is ready.
        ActivityController<firstActivity> controller = Robolectric.buildActivity(firstActivity.class).create();
        await(() -> Pandora.get().is_ApplistStatus_Ready());
        View apps = controller.start().resume().get().findViewById(R.id.apps);
        // At 19 seconds the icon is still hidden; one more second shows it with one animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        assertEquals(View.GONE, apps.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, apps.getVisibility());
        assertEquals(1, shadowOf(apps).getAnimations().size());
    }

    @Test
    public void backShowsEndSplashAndCloses() throws Exception {
        firstActivity activity = start().get();
        await(() -> Pandora.get().is_ApplistStatus_Ready());
        activity.onBackPressed();
        // Back opens the answer's splash page and finishes the launcher.
        assertEquals(server.base() + "splash", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
    }

    File[] songs(String... names) throws Exception {
        // Main reads the public Music folder, and the launcher asks for this permission before
        // opening it.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        folder.mkdirs();
        File[] songs = new File[names.length];
        for (int i = 0; i < names.length; i++) {
            songs[i] = new File(folder, names[i]);
            songs[i].createNewFile();
        }
        return songs;
    }

    // clicks the control on the launcher screen and opens the Main screen that it starts
    ListView openMain(int control) throws Exception {
        firstActivity activity = start().get();
        await(() -> Pandora.get().is_ApplistStatus_Ready());
        activity.findViewById(control).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity(); // the last started
        assertEquals(Main.class.getName(), intent.getComponent().getClassName());
        // The Favorite control also opens the answer's splash page, started through the
        // application context.
        if (control == R.id.favorite) {
            assertEquals(server.base() + "splash", shadowOf(app).getNextStartedActivity().getDataString());
        }
        // Main is set up from the captured intent; its list follows firstActivity.tab_select as
        // the click left it.
        return Robolectric.buildActivity(Main.class, intent).setup().get().findViewById(R.id.list);
    }
}
