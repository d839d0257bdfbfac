/*
 * Drives the app through its Albums screen on an emulated device. It checks that the sample albums
 * are listed with their artists, then opens one album's songs in ASLActivity. There it checks that
 * cancelling a removal keeps a song, plays a song in MusicPlayerActivity and walks Back to the
 * home screen. Each tap runs the queued messages and started activities before the next assertion
 * reads the screen.
 */
package com.jalnoto.mobile.mp3.player.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalnoto.mobile.mp3.player.activities.ASLActivity;
import com.jalnoto.mobile.mp3.player.activities.HomeActivity;
import com.jalnoto.mobile.mp3.player.activities.MusicPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class AlbumsFragTest {

    @Test
    public void albumsOpenTheirSongsWhichPlay() throws Exception {
        // Passing true grants the storage permission that the launch prompt asks for, so the song
        // and album lists can be read.
        Device device = Device.start(new File("stubs/music"), true);

        device.tap("Albums");
        String screen = device.screen();
        // A list row's texts are joined with " | ", so each album shows with its artist on one
        // line.
        assertTrue(screen, screen.contains("First Light | Ann Arbor"));
        assertTrue(screen, screen.contains("Second Wind | Ann Arbor"));
        assertTrue(screen, screen.contains("Blue Road | Bob Baker"));

        device.tap("Blue Road");
        screen = device.screen();
        assertTrue(device.top() instanceof ASLActivity);
        assertTrue(screen, screen.contains("Four | Bob Baker | 0:01"));
        // The media store has no artist for Five, and its row shows Unknown Artist instead.
        assertTrue(screen, screen.contains("Five | Unknown Artist | 0:01"));
        // a song kept on Cancel stays listed
        device.tap("long:Four");
        device.tap("Remove From SDCard");
        device.tap("Cancel");
        assertTrue(device.screen().contains("Four | Bob Baker | 0:01"));

        device.tap("Five");
        assertTrue(device.top() instanceof MusicPlayerActivity);
        // playing() names only files whose player has started, so this proves that playback began,
        // not just that the player screen opened.
        assertEquals("05-five.mp3", device.playing());

        device.tap("back");
        // The log is cleared between the two Backs, so the failed-load entry checked below can
        // come only from leaving the album screen.
        ShadowLog.clear();
        device.tap("back");
        assertTrue(device.top() instanceof HomeActivity);
        // Back on the album screen tried the interstitial, which the ad stand-in never fills
        assertTrue(ShadowLog.getLogsForTag("onAdFailedToLoad: ").stream().anyMatch(log -> log.msg.startsWith("onAdFailedToLoad")));

        device.tap("back");
        assertTrue(device.screen().contains("Favorites"));
    }
}
