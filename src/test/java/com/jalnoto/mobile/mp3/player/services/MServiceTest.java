/*
 * Checks the playback service MService under Robolectric. It covers pausing and resuming on audio
 * focus changes, the noisy-audio broadcast and phone call states, and starting with no player
 * screen. It also covers moving on when a song ends and applying stored sound-effect preferences
 * to the bass boost, virtualizer and equalizer. The tests read the service's static fields
 * directly, and every test builds a fresh emulated device whose service shutDown destroys
 * afterwards.
 */
package com.jalnoto.mobile.mp3.player.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.jalnoto.mobile.mp3.player.activities.MusicPlayerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class MServiceTest {
    /**
     * Every test assigns this, either through play or directly, because shutDown dereferences it.
     */
    private Device device;

    /**
     * Launches the app with storage granted, opens the full song list and taps the row with this
     * title, which starts that song.
     */
    private void play(String title) throws Exception {
        device = Device.start(new File("stubs/music"), true);
        device.tap("All Songs");
        device.tap(title);
    }

    @After
    public void shutDown() {
        // Destroys the running service, as the system does when the process ends, so it cannot
        // carry on into the next test.
        device.close();
    }

    @Test
    public void focusLossHeadphonesAndCallsPauseAndResume() throws Exception {
        play("Two");
        // This is the listener the service passed with its last focus request, and calling it
        // directly acts as the system granting or taking focus.
        AudioManager.OnAudioFocusChangeListener focus =
                shadowOf((AudioManager) device.app.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;

        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        // settle runs whatever the focus change posted, so the speaker is read only after the
        // service has reacted.
        device.settle();
        assertEquals("", device.playing());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        device.settle();
        assertEquals("02-two.mp3", device.playing());
        // every loss pauses, the second one too
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        device.settle();
        assertEquals("", device.playing());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);

        // ACTION_AUDIO_BECOMING_NOISY is the broadcast Android sends when audio output is about to
        // switch to the speaker, such as when headphones are unplugged, and it must leave the
        // speaker silent.
        device.app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        device.settle();
        assertEquals("", device.playing());
        // Play/Pause restarts the song, so the ringing call below has something to pause.
        device.tap("Play/Pause");

        TelephonyManager phone = (TelephonyManager) device.app.getSystemService(Context.TELEPHONY_SERVICE);
        // The shadow passes the new call state to the registered listeners: ringing must pause the
        // song and idle must bring it back.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        device.settle();
        assertEquals("", device.playing());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        device.settle();
        assertEquals("02-two.mp3", device.playing());
    }

    @Test
    public void aCallAfterTheUserPausedDoesNotResume() throws Exception {
        play("Two");
        // The user pauses before the call, so neither the call ending nor regained focus may
        // restart the song.
        device.tap("Play/Pause");

        TelephonyManager phone = (TelephonyManager) device.app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // Both call states change with no settle in between, so the service sees ringing and then
        // idle back to back.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        device.settle();
        assertEquals("", device.playing());
        shadowOf((AudioManager) device.app.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener
                .onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        device.settle();
        assertEquals("", device.playing());
    }

    @Test
    public void aStartAfterAPauseWithNoPlayerScreenRuns() throws Exception {
        device = Device.start(new File("stubs/music"), true);
        // With no play button from a player screen and the pause flag set, starting the service
        // must still leave is_service_running true.
        MusicPlayerActivity.btnPlay = null;
        MService.pause_clicked = true;

        // settle builds the service from this intent and calls its onStartCommand.
        device.app.startService(new Intent(device.app, MService.class));
        device.settle();
        assertTrue(MService.is_service_running);
    }

    @Test
    public void theEndOfASongPlaysTheNextOfItsList() throws Exception {
        play("Four");

        // Moves the main looper's clock 10 ms past the song's length, so the emulated player
        // completes it. The service then moves from Four to Five in the full list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MService.mp.getDuration() + 10));
        device.settle();
        assertEquals("05-five.mp3", device.playing());

        // repeat all goes on from the last song to the first
        device.tap("Repeat");
        // Five is the last of the five songs, so its completion wraps around to 01-one.mp3.
        device.tap("Repeat");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MService.mp.getDuration() + 10));
        device.settle();
        assertEquals("01-one.mp3", device.playing());
    }

    @Test
    public void savedEffectSettingsAreApplied() throws Exception {
        play("One");
        // commit writes synchronously, so applyAudioEffects reads these values straight away.
        PreferenceManager.getDefaultSharedPreferences(device.app).edit()
                .putBoolean("dsp.bass.enable", true).putString("dsp.bass.mode", "500")
                .putBoolean("dsp.headphone.enable", true).putString("dsp.headphone.mode", "300")
                .putBoolean("dsp.tone.enable", true).putString("dsp.tone.eq.custom", "1;2;-3;4;5;0").commit();

        MService.applyAudioEffects();
        assertTrue(MService.mBassBoost.getEnabled());
        // The mode strings "500" and "300" become the bass and virtualizer strengths unchanged.
        assertEquals(500, MService.mBassBoost.getRoundedStrength());
        assertTrue(MService.mVirtualizer.getEnabled());
        assertEquals(300, MService.mVirtualizer.getRoundedStrength());
        assertTrue(MService.mEqualizer.getEnabled());
        assertEquals(-300, MService.mEqualizer.getBandLevel((short) 2));
        assertEquals(500, MService.mEqualizer.getBandLevel((short) 4));
        // a curve of five levels reaches the fifth band too
        PreferenceManager.getDefaultSharedPreferences(device.app).edit().putString("dsp.tone.eq.custom", "1;2;-3;4;-5").commit();
        // Here -5 at index 4 gives -500, replacing the 500 set from the six-level curve.
        MService.applyAudioEffects();
        assertEquals(-500, MService.mEqualizer.getBandLevel((short) 4));

        PreferenceManager.getDefaultSharedPreferences(device.app).edit()
                .putBoolean("dsp.bass.enable", false).putBoolean("dsp.headphone.enable", false)
                .putBoolean("dsp.tone.enable", false).commit();
        // With all three flags off, all three effects must end up disabled.
        MService.applyAudioEffects();
        assertFalse(MService.mBassBoost.getEnabled());
        assertFalse(MService.mVirtualizer.getEnabled());
        assertFalse(MService.mEqualizer.getEnabled());
    }
}
