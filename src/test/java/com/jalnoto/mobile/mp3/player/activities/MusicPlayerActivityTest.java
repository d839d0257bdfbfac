/*
 * Exercises the full player screen and the service behind it, with each test starting from the All
 * Songs list through play. It covers what the screen shows for a song, the transport, repeat and
 * shuffle buttons, seeking, the song-list toggle and Exit. It also covers control from the
 * foreground notification and from the home screen's small player. Playback is read through
 * device.playing(), which gives the file name or an empty string when nothing plays, and through
 * the static MService.mp. Work that a click posts to the service takes effect only after
 * device.settle(), so every notification click and the seek are followed by it.
 */
package com.jalnoto.mobile.mp3.player.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalnoto.mobile.mp3.player.R;
import com.jalnoto.mobile.mp3.player.database.DatabaseHandler;
import com.jalnoto.mobile.mp3.player.services.MService;
import com.jalnoto.mobile.mp3.player.utils.ListingHelper;
import com.jalnoto.mobile.mp3.player.utils.Sessions;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerActivityTest {
    private Device device;

    /**
     * Starts a device with the permission granted and taps a title in All Songs, which opens the
     * player on that song.
     */
    private void play(String title) throws Exception {
        device = Device.start(new File("stubs/music"), true);
        device.tap("All Songs");
        device.tap(title);
    }

    // the app's statics outlive a test: its service is shut down after each, as a process end does
    @After
    public void shutDown() {
        device.close();
    }

    @Test
    public void aChosenSongPlaysWithItsInfoAndIsRecentlyPlayed() throws Exception {
        play("Two");

        assertEquals("02-two.mp3", device.playing());
        assertTrue(device.top() instanceof MusicPlayerActivity);
        assertEquals("Two", ((TextView) device.top().findViewById(R.id.song_title)).getText().toString());
        assertEquals("Ann Arbor", ((TextView) device.top().findViewById(R.id.artist_name)).getText().toString());
        // Two has a cover; the placeholder is a resource drawable
        assertTrue(((ImageView) device.top().findViewById(R.id.album_art)).getDrawable() instanceof BitmapDrawable);
        // The seek bar's maximum is the player's duration, so its progress is counted in
        // milliseconds.
        assertEquals(MService.mp.getDuration(), ((SeekBar) device.top().findViewById(R.id.seek_bar)).getMax());
        String id = ListingHelper.getSongIdbyName(device.app, "Two");
        // Playlist 2 is Recently Played, so playing a song records it there at once.
        assertTrue(new DatabaseHandler(device.app).checkSongExists(id, 2));
    }

    @Test
    public void controlsStepThroughTheListRepeatShuffleSeekAndShutDown() throws Exception {
        play("Two");

        device.tap("Next");
        assertEquals("03-three.mp3", device.playing());
        assertEquals("Three", ((TextView) device.top().findViewById(R.id.song_title)).getText().toString());
        // Prev after Next comes back to Two, and the play button toggles between paused and
        // playing.
        device.tap("Prev");
        assertEquals("02-two.mp3", device.playing());
        device.tap("Play/Pause");
        assertEquals("", device.playing());
        device.tap("Play/Pause");
        assertEquals("02-two.mp3", device.playing());

        // Repeat steps through three modes, each announced by a toast: with once only, Next
        // replays the current song; with all, Next moves on; the third press turns repeat off.
        device.tap("Repeat");
        assertEquals("Repeat Once Only", ShadowToast.getTextOfLatestToast());
        device.tap("Next");
        assertEquals("02-two.mp3", device.playing());
        device.tap("Repeat");
        assertEquals("Repeat All", ShadowToast.getTextOfLatestToast());
        device.tap("Next");
        assertEquals("03-three.mp3", device.playing());
        device.tap("Repeat");
        assertEquals("Repeat is Off", ShadowToast.getTextOfLatestToast());

        device.tap("Shuffle");
        assertEquals("Shuffle is ON", ShadowToast.getTextOfLatestToast());
        // The shuffle setting is kept in Sessions as well as shown on the screen.
        assertTrue(new Sessions(device.app).getMainShuffle());
        device.tap("Shuffle");
        assertEquals("Shuffle is Off", ShadowToast.getTextOfLatestToast());

        SeekBar seekBar = (SeekBar) device.top().findViewById(R.id.seek_bar);
        // Robolectric's shadow hands back the seek bar's listener, so a drag to 700 ms is replayed
        // as start, change and stop.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seekBar);
        drag.onProgressChanged(seekBar, 700, true);
        drag.onStopTrackingTouch(seekBar);
        device.settle();
        assertEquals(700, MService.mp.getCurrentPosition());
        // Seeking moves within Three and does not change the song.
        assertEquals("03-three.mp3", device.playing());

        device.tap("Exit");
        assertEquals("", device.playing());
        // Exit leaves no service, returns to home and clears the stored id of the current song.
        assertNull(device.service());
        assertTrue(device.top() instanceof HomeActivity);
        assertEquals("", new Sessions(device.app).getCurrentPlayingSongId());
    }

    @Test
    public void aSongChosenAfterPausingAndShuttingDownPlays() throws Exception {
        play("Two");
        device.tap("Play/Pause");
        device.tap("Exit");

        // After a pause and Exit, choosing another song still starts playback.
        device.tap("One");
        assertEquals("01-one.mp3", device.playing());
    }

    @Test
    public void theListButtonShowsTheCurrentListWhoseRowsPlay() throws Exception {
        play("One");

        device.tap("List");
        // List swaps the song info area for the current list; a row tapped there plays, and List
        // brings back the info with the new title.
        assertEquals(View.VISIBLE, device.top().findViewById(R.id.song_play_list).getVisibility());
        assertEquals(View.GONE, device.top().findViewById(R.id.info_layout).getVisibility());
        device.tap("Three");
        assertEquals("03-three.mp3", device.playing());
        device.tap("List");
        assertEquals("Three", ((TextView) device.top().findViewById(R.id.song_title)).getText().toString());
    }

    @Test
    public void theNotificationActsOnThePlayerAndOpensIt() throws Exception {
        play("Two");
        Notification notification = shadowOf(device.service()).getLastForegroundNotification();
        // Inflating the notification's remote views gives buttons that can be clicked as they
        // would be in the shade.
        View buttons = notification.contentView.apply(device.app, null);
        assertEquals("Two", ((TextView) buttons.findViewById(R.id.noti_header)).getText().toString());

        buttons.findViewById(R.id.noti_btn_forw).performClick();
        device.settle();
        assertEquals("03-three.mp3", device.playing());
        buttons.findViewById(R.id.noti_btn_prev).performClick();
        device.settle();
        assertEquals("02-two.mp3", device.playing());
        buttons.findViewById(R.id.noti_btn_play).performClick();
        device.settle();
        assertEquals("", device.playing());
        buttons.findViewById(R.id.noti_btn_play).performClick();
        device.settle();
        assertEquals("02-two.mp3", device.playing());

        device.tap("back");
        // With the player screen closed, the notification's content intent reopens it without
        // restarting the song.
        shadowOf(device.service()).getLastForegroundNotification().contentIntent.send();
        device.settle();
        assertTrue(device.top() instanceof MusicPlayerActivity);
        assertEquals("02-two.mp3", device.playing());

        // The exit button in the same inflated view stops playback.
        buttons.findViewById(R.id.btnExit).performClick();
        device.settle();
        assertEquals("", device.playing());
    }

    @Test
    public void theHomeSmallPlayerShowsAndControlsTheSong() throws Exception {
        play("Two");
        device.tap("back");

        // Back from the player shows the small player on home with the current title, which
        // follows when its buttons change the song.
        assertEquals(View.VISIBLE, device.top().findViewById(R.id.small_player_view).getVisibility());
        assertEquals("Two", ((TextView) device.top().findViewById(R.id.sp_song_name)).getText().toString());
        device.tap("sp_btn_next");
        assertEquals("03-three.mp3", device.playing());
        assertEquals("Three", ((TextView) device.top().findViewById(R.id.sp_song_name)).getText().toString());
        device.tap("sp_btn_back");
        assertEquals("02-two.mp3", device.playing());
        device.tap("sp_btn_play");
        assertEquals("", device.playing());
        device.tap("sp_btn_play");
        assertEquals("02-two.mp3", device.playing());

        device.tap("sp_song_name");
        // A tap on the song name opens the full player.
        assertTrue(device.top() instanceof MusicPlayerActivity);
    }
}
