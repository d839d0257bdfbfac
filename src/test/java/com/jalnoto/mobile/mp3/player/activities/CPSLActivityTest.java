/*
 * Tests the two built-in playlists, Favorites and Recently Played: how songs get into each, that a
 * listed song plays, and that a long press followed by Ok removes its row. Favourites come from
 * the list star, from the player's Fav button and from a direct PlayListHandler call. Recently
 * played songs come from playing them. The database checks use playlist 1 for favourites and 2 for
 * recently played, the same numbers that addToPlaylist in Utils passes.
 */
package com.jalnoto.mobile.mp3.player.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalnoto.mobile.mp3.player.database.DatabaseHandler;
import com.jalnoto.mobile.mp3.player.utils.ListingHelper;
import com.jalnoto.mobile.mp3.player.utils.PlayListHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class CPSLActivityTest {
    private Device device;

    @After
    public void shutDown() {
        // Each test assigns device, so whatever one test starts is closed before the next one
        // runs.
        device.close();
    }

    @Test
    public void aStarredSongIsAFavouriteThatPlaysAndCanBeRemoved() throws Exception {
        device = Device.start(new File("stubs/music"), true);
        device.tap("All Songs");
        device.tap("btn_fav");
        device.tap("back");
        // Five is added straight to playlist 1; its missing artist tag shows as Unknown Artist
        // below.
        PlayListHandler.addToPlaylist(device.app, Integer.parseInt(ListingHelper.getSongIdbyName(device.app, "Five")), 1);

        device.tap("Favorites");
        assertTrue(device.screen().contains("One | Ann Arbor | 0:01"));
        assertTrue(device.screen().contains("Five | Unknown Artist | 0:01"));
        device.tap("One");
        assertEquals("01-one.mp3", device.playing());
        device.tap("back");

        device.tap("long:One");
        device.tap("Ok");
        assertEquals("Song removed from play list", ShadowToast.getTextOfLatestToast());
        // The bar keeps the check on the song row and not on any other text that contains One.
        assertFalse(device.screen().contains("One |"));
    }

    @Test
    public void thePlayerStarAddsAndRemovesTheFavourite() throws Exception {
        device = Device.start(new File("stubs/music"), true);
        device.tap("All Songs");
        device.tap("Two");
        String two = ListingHelper.getSongIdbyName(device.app, "Two");

        String three = ListingHelper.getSongIdbyName(device.app, "Three");
        DatabaseHandler favourites = new DatabaseHandler(device.app);

        device.tap("Fav");
        assertTrue(favourites.checkSongExists(two, 1));
        device.tap("btn_forward");
        // Moving on to Three keeps Two a favourite; Fav then acts on the song that is now playing.
        assertTrue(favourites.checkSongExists(two, 1));
        device.tap("Fav");
        assertTrue(favourites.checkSongExists(three, 1));
        device.tap("Fav");
        // A second Fav on the same song removes that song and leaves the others.
        assertFalse(favourites.checkSongExists(three, 1));
        assertTrue(favourites.checkSongExists(two, 1));
    }

    @Test
    public void aPlayedSongIsRecentlyPlayedAndPlaysFromThere() throws Exception {
        device = Device.start(new File("stubs/music"), true);
        device.tap("All Songs");
        device.tap("Two");
        device.tap("back");
        device.tap("Three");
        // Exit ends playback before the return to the menu.
        device.tap("Exit");
        device.tap("back");

        device.tap("Recently Played");
        assertTrue(device.screen().contains("Two | Ann Arbor | 0:01"));
        assertTrue(device.screen().contains("Three | Ann Arbor | 0:01"));
        device.tap("Two");
        assertEquals("02-two.mp3", device.playing());
        device.tap("back");

        device.tap("long:Two");
        device.tap("Ok");
        assertFalse(device.screen().contains("Two |"));
    }
}
