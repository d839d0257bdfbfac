/*
 * Drives the artist flow end to end on the stub music library: the Artists menu, then one artist's
 * albums, one album's songs and the player, then back out through the up arrows. Each screen is
 * checked as text, so a row's wording is part of what is tested, such as the counts and the m:ss
 * duration.
 */
package com.jalnoto.mobile.mp3.player.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class ArtistAlbumActivityTest {

    @Test
    public void anArtistListsOnlyTheirAlbumsAndAnAlbumItsSongs() throws Exception {
        Device device = Device.start(new File("stubs/music"), true);

        device.tap("Artists");
        String screen = device.screen();
        // The count words are plural only when the number is not 1, which is why Bob Baker's row
        // reads "1 Album | 1 Song".
        assertTrue(screen, screen.contains("Ann Arbor | 2 Albums | 3 Songs"));
        assertTrue(screen, screen.contains("Bob Baker | 1 Album | 1 Song"));

        device.tap("Ann Arbor");
        screen = device.screen();
        assertTrue(device.top() instanceof ArtistAlbumActivity);
        assertTrue(screen, screen.contains("First Light | 2 Songs"));
        assertTrue(screen, screen.contains("Second Wind | 1 Song"));
        assertFalse(screen, screen.contains("Blue Road"));

        device.tap("Second Wind");
        screen = device.screen();
        assertTrue(device.top() instanceof AASActivity);
        assertTrue(screen, screen.contains("Three | Ann Arbor | 0:01"));
        // The album screen holds only Second Wind's songs, so One, another Ann Arbor song, is
        // absent.
        assertFalse(screen, screen.contains("One"));

        device.tap("Three");
        assertTrue(device.top() instanceof MusicPlayerActivity);
        assertEquals("03-three.mp3", device.playing());

        // Back leaves the player, the first up closes the song screen and the second closes the
        // artist's albums.
        device.tap("back");
        device.tap("up");
        assertTrue(device.top() instanceof ArtistAlbumActivity);
        device.tap("up");
        assertTrue(device.top() instanceof HomeActivity);
    }

    @Test
    public void anAlbumSharedByTwoArtistsCountsEachOnesSongs() throws Exception {
        Device device = Device.start(new File("stubs/music"), true);

        device.tap("Artists");
        device.tap("Bob Baker");
        // Blue Road has two songs but only one is Bob Baker's, so its row reads "1 of 2 Songs"; it
        // is the second line of the screen.
        assertEquals("Blue Road | 1 of 2 Songs", device.screen().split("\n")[1].trim());
    }
}
