/*
 * Covers a file handed to the player by another app through a view intent. The device is fresh and
 * has only indexed the stub library, so no list has been played yet. A known file plays on its
 * own, and once it ends the static player is released. The player screen can then open with
 * nothing to play, and the service still plays a song id sent in a start intent. A file that the
 * media store does not list gives an error toast and no playback.
 */
package com.jalnoto.mobile.mp3.player.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.jalnoto.mobile.mp3.player.services.MService;
import com.jalnoto.mobile.mp3.player.utils.ListingHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import device.Device;

// A file opened from another app, in a process that has played no list yet.
@RunWith(RobolectricTestRunner.class)
public class OpenFileTest {

    private static Intent view(String name) {
        File file = new File(Environment.getExternalStorageDirectory(), "Music/" + name);
        // The intent carries a file URI under the Music folder of external storage, typed
        // audio/mpeg.
        return new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "audio/mpeg");
    }

    @Test
    public void anIndexedFilePlaysAloneAndEnds() throws Exception {
        Device device = new Device();
        // The library is indexed without starting the app, so the first activity is the one the
        // intent opens.
        device.index(new File("stubs/music"));

        device.launch(view("03-three.mp3"));
        assertTrue(device.top() instanceof MusicPlayerActivity);
        assertEquals("03-three.mp3", device.playing());

        // Running the main looper 10 ms past the song's length lets the completion fire; the
        // player is then released and MService.mp is null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MService.mp.getDuration() + 10));
        device.settle();
        assertEquals("", device.playing());
        assertNull(MService.mp);

        // then a player screen with no song id, which the media store does not know, opens silent
        device.launch(new Intent(device.app, MusicPlayerActivity.class));
        assertTrue(device.top() instanceof MusicPlayerActivity);
        assertEquals("", device.playing());
        // and a start with a song id plays it on a new player
        device.app.startService(new Intent(device.app, MService.class)
                .putExtra("w_song_id", ListingHelper.getSongIdbyName(device.app, "Three")));
        device.settle();
        assertEquals("03-three.mp3", device.playing());
    }

    @Test
    public void aFileTheMediaStoreDoesNotKnowToasts() throws Exception {
        Device device = new Device();
        device.index(new File("stubs/music"));

        device.launch(view("unknown.mp3"));
        assertTrue(ShadowToast.showedToast("Oops..Something went wrong. Please try again"));
        assertEquals("", device.playing());
    }
}
