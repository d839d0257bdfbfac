/*
 * Checks Utils' text helpers for media store values, durations, file names and counts, and the
 * song id it stores. Through the launched app it also checks the song list's long-press menu:
 * adding to My Favorite or to a user playlist, playing, and removing a song file after
 * confirmation.
 */
package com.jalnoto.mobile.mp3.player.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.jalnoto.mobile.mp3.player.database.DatabaseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void mediaStoreValuesReadAsText() {
        // The second argument picks the placeholder for a missing value: 1 for artist, 2 for
        // album, 3 for song. Both null and the media store's "<unknown>" count as missing.
        assertEquals("Unknown Artist", Utils.checkUnknown(null, 1));
        assertEquals("Unknown Album", Utils.checkUnknownLarge("<unknown>", 2));
        assertEquals("Unknown Song", Utils.checkUnknownFull(null, 3));
        // an empty value is kept, as Sessions.resetCurrentPlayingInfo stores it
        assertEquals("", Utils.checkUnknownFull("", 1));
        assertEquals("A Very Long Album Name Indeed For A Player", Utils.checkUnknownFull("A Very Long Album Name Indeed For A Player", 2));
        // checkUnknownLarge keeps the first 27 characters and adds "...", checkUnknown keeps 12,
        // and checkUnknownFull never cuts.
        assertEquals("A Very Long Album Name Inde...", Utils.checkUnknownLarge("A Very Long Album Name Indeed For A Player", 2));
        assertEquals("A Very Long ...", Utils.checkUnknown("A Very Long Album Name", 2));

        // The text is in milliseconds and is rounded down to whole seconds, so 65999 gives 1:05.
        // Minutes never roll over into hours, so 3725000 gives 62:05.
        assertEquals("0:00", Utils.convertMillisecToTime("0"));
        assertEquals("1:05", Utils.convertMillisecToTime("65999"));
        assertEquals("62:05", Utils.convertMillisecToTime("3725000"));
        assertEquals("One Two", Utils.getFileNameWithoutExtension("/music/One Two.mp3"));
        // A null path gives null back.
        assertNull(Utils.getFileNameWithoutExtension(null));
        // Counts are passed as strings, and the words agree in number: 1 Album, but 2 Songs.
        assertEquals("1 Album | 2 Songs", Utils.noOfAlbumsTracks("1", "2"));
        assertEquals("3 Songs", Utils.noOfSongsInAlbum("3", "3"));
        // When the second count differs from the total, it reads as that many of the total. When
        // both are equal, only the total shows.
        assertEquals("1 of 3 Songs", Utils.noOfSongsInAlbum("3", "1"));
    }

    @Test
    public void theStoredSongIdTellsADifferentSong() {
        // With no id stored yet, the stored id reads as "".
        assertEquals("", Utils.getSongId(RuntimeEnvironment.getApplication()));
        Utils.setSongId("5", RuntimeEnvironment.getApplication());
        // checkSongId is true only when the given id differs from the stored one.
        assertFalse(Utils.checkSongId(RuntimeEnvironment.getApplication(), "5"));
        assertTrue(Utils.checkSongId(RuntimeEnvironment.getApplication(), "6"));
    }

    @Test
    public void theSongMenuAddsToAChosenPlaylistAndPlays() throws Exception {
        Device device = Device.start(new File("stubs/music"), true);
        // The playlist is created before the menu opens, so Road Trip is among the choices that
        // Add To Playlist offers.
        String playlist = PlayListHandler.createPlaylistFromUser(device.app, "Road Trip", false);
        String two = ListingHelper.getSongIdbyName(device.app, "Two");
        device.tap("All Songs");

        device.tap("long:Two");
        device.tap("Add To Playlist");
        // My Favorite lands in the app's own database list 1 rather than in the media store.
        device.tap("My Favorite");
        assertTrue(new DatabaseHandler(device.app).checkSongExists(two, 1));
        device.tap("long:Two");
        device.tap("Add To Playlist");
        device.tap("Road Trip");
        // A user playlist confirms with a toast that names it, and the song becomes its first
        // member by audio_id.
        assertEquals("Song added to Road Trip", ShadowToast.getTextOfLatestToast());
        Cursor members = PlayListHandler.getPlaylistMembers(device.app, Long.valueOf(playlist), 0, 0);
        assertTrue(members.moveToFirst());
        assertEquals(two, members.getString(members.getColumnIndexOrThrow("audio_id")));

        device.tap("long:Two");
        device.tap("Play");
        // Play from the menu starts the file straight away, without a player-screen tap.
        assertEquals("02-two.mp3", device.playing());
    }

    @Test
    public void removingASongFromTheCardAsksFirst() throws Exception {
        Device device = Device.start(new File("stubs/music"), true);
        String three = ListingHelper.getSongIdbyName(device.app, "Three");
        File file = new File(ListingHelper.getSongPath(device.app, three));
        device.tap("All Songs");

        device.tap("long:Four");
        device.tap("Remove From SDCard");
        device.tap("Cancel");
        String four = ListingHelper.getSongIdbyName(device.app, "Four");
        // After Cancel, Four's file must still exist and its row must still show.
        assertTrue(new File(ListingHelper.getSongPath(device.app, four)).exists());
        assertTrue(device.screen().contains("Four | Bob Baker"));

        device.tap("long:Three");
        device.tap("Remove From SDCard");
        // Ok deletes the copy on emulated storage, removes it from the media store and from the
        // list, and leaves Four untouched.
        device.tap("Ok");
        assertFalse(device.screen().contains("Three"));
        assertTrue(device.screen().contains("Four | Bob Baker"));
        assertFalse(file.exists());
        assertNull(ListingHelper.getSongIdByPath(device.app, file.getPath()));
        // Only the copy is removed, and the sample folder it came from keeps its file.
        assertTrue(new File("stubs/music/03-three.mp3").exists());
    }
}
