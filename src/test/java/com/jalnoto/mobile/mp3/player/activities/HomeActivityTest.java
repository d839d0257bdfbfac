/*
 * Checks the home screen at start. With the permission granted it shows the five menu entries,
 * hides the small player and the ad area, and logs the failed ad load; with it denied, home shows
 * a toast and closes. The tests also cover the All Songs list and its return to the menu, and the
 * small player on a home screen launched again while a song is still playing.
 */
package com.jalnoto.mobile.mp3.player.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.jalnoto.mobile.mp3.player.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void grantedShowsTheMenuWithoutSmallPlayerOrAds() throws Exception {
        Device device = Device.start(new File("stubs/music"), true);

        String screen = device.screen();
        for (String item : new String[]{"All Songs", "Artists", "Albums", "Recently Played", "Favorites"}) {
            assertTrue(screen, screen.contains(item));
        }
        assertEquals(View.GONE, device.top().findViewById(R.id.small_player_view).getVisibility());
        assertEquals(View.GONE, device.top().findViewById(R.id.ad_layout).getVisibility());
        // The failed ad load is logged under this tag with this message.
        assertTrue(ShadowLog.getLogsForTag("onAdFailedToLoad: ").stream().anyMatch(log -> log.msg.equals("onAdFailedToLoad3")));
    }

    @Test
    public void deniedToastsAndCloses() throws Exception {
        Device device = Device.start(new File("stubs/music"), false);

        assertEquals("Permission is needed to proceed.", ShadowToast.getTextOfLatestToast());
        // No top activity remains after the toast, so home has finished itself.
        assertNull(device.top());
    }

    @Test
    public void allSongsListsTheTagsAndBackReturnsToTheMenu() throws Exception {
        Device device = Device.start(new File("stubs/music"), true);

        device.tap("All Songs");
        String screen = device.screen();
        assertTrue(screen, screen.contains("One | Ann Arbor | 0:01"));
        assertTrue(screen, screen.contains("Four | Bob Baker | 0:01"));
        // Five has no artist tag, so its row reads Unknown Artist.
        assertTrue(screen, screen.contains("Five | Unknown Artist | 0:01"));

        device.tap("back");
        assertTrue(device.screen().contains("Recently Played"));
    }

    @Test
    public void theSmallPlayerActsOnAHomeOpenedAgainWhileASongPlays() throws Exception {
        Device device = Device.start(new File("stubs/music"), true);
        device.tap("All Songs");
        device.tap("Two");
        // Three backs leave the player, All Songs and home; launch then opens a new home while Two
        // keeps playing.
        device.tap("back");
        device.tap("back");
        device.tap("back");
        device.tap("launch");

        device.tap("sp_btn_next");
        assertEquals("03-three.mp3", device.playing());
        assertTrue(device.screen().contains("Three"));
        device.tap("sp_btn_back");
        assertEquals("02-two.mp3", device.playing());
        device.tap("sp_btn_play");
        // An empty name means nothing is playing, so the play button pauses the song and then
        // resumes the same one.
        assertEquals("", device.playing());
        device.tap("sp_btn_play");
        assertEquals("02-two.mp3", device.playing());
        // This class has no after-test method, so it closes its device by hand.
        device.close();
    }
}
