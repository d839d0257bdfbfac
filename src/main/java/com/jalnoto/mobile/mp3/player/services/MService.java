package com.jalnoto.mobile.mp3.player.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import com.jalnoto.mobile.mp3.player.R;
import com.jalnoto.mobile.mp3.player.activities.HomeActivity;
import com.jalnoto.mobile.mp3.player.activities.MusicPlayerActivity;
import com.jalnoto.mobile.mp3.player.database.DatabaseHandler;
import com.jalnoto.mobile.mp3.player.utils.ListingHelper;
import com.jalnoto.mobile.mp3.player.utils.PlayListHandler;
import com.jalnoto.mobile.mp3.player.utils.Sessions;
import com.jalnoto.mobile.mp3.player.utils.Utils;

import java.io.IOException;
import java.util.Random;

public class MService extends Service implements MediaPlayer.OnCompletionListener, AudioManager.OnAudioFocusChangeListener {
    /**
     * The one player that every method here and the activities use. playSong can replace it with a
     * fresh instance, stopMusicService and onCompletion release it and set it to null, and
     * playPauseSong and playPreviousSong create one when it is null, which is why most callers
     * test for null first.
     */
    public static MediaPlayer mp = new MediaPlayer();
    /**
     * Application context stored on each start command; getContext returns null until the first
     * one arrives.
     */
    public static Context context;
    /**
     * Default shared preferences, assigned in onStartCommand. applyAudioEffects reads it without a
     * null check, so effects can only be applied after the service has received a start command.
     */
    private static SharedPreferences sharedpreferences;
    /**
     * Short sound loaded from R.raw.beep. Each start command releases the previous instance before
     * loading a new one, so repeated starts do not pile up players.
     */
    public static MediaPlayer beep = new MediaPlayer();
    /**
     * File path that onStartCommand passes to playSong and that playPauseSong loads when it has to
     * build a new player; stopMusicService clears it.
     */
    public static String path = null;
    /**
     * Playlist rows read directly for the DATA, ARTIST, TITLE and audio_id columns. The cursor's
     * position marks the current song and is copied into session.setPlayListPosition on each
     * successful move, so a later start command can restore it.
     */
    public static Cursor playlist_cursor;
    /**
     * Rows from DatabaseHandler that carry a song_id column; each song change looks that id up
     * with ListingHelper.getSongInfoById to get the path, artist, title and _ID. When
     * onStartCommand restores a playlist it fills one of the two cursors and clears the other.
     */
    public static Cursor custom_playlist_cursor;
    /**
     * Repeat switch. playNextSong and playPreviousSong act on it only together with
     * repeat_btn_clicks, since they test both.
     */
    public static boolean is_repeat = false;
    /**
     * Shuffle switch, restored from session.getMainShuffle on each main start command and saved
     * back by btnShuffle; with it on, next and previous pick a random row instead of stepping.
     */
    public static boolean is_shuffle = false;
    /**
     * Repeat mode counter driven by btnRepeat: 1 replays the current row, 2 advances through the
     * playlist and wraps at the end, and a third press resets it to 0. stopMusicService also
     * resets it to 0.
     */
    public static int repeat_btn_clicks = 0;
    /**
     * Set when the user pauses and cleared on resume. While a player exists and this is true,
     * playSong's first step does not build a new player, so a paused song is not replaced.
     */
    public static boolean pause_clicked = false;
    public static boolean looperFlag = false;
    /**
     * Current song id, artist and title, copied from session after each song change;
     * notificationHandler reads songArtist for the artist line.
     */
    public static String songId;
    public static String songArtist;
    public static String songName;
    /**
     * Cursor row saved before playNextSong or playPreviousSong moves the cursor, so repeat-one can
     * go back to it.
     */
    public static int position;
    /**
     * The three effects are created together on mp's audio session by applyAudioEffects and
     * released together by releaseAudioEffects.
     */
    public static BassBoost mBassBoost;
    public static Virtualizer mVirtualizer;
    public static Equalizer mEqualizer;
    /**
     * Set to true at the end of every start command and to false by stopMusicService.
     */
    public static boolean is_service_running = false;
    /**
     * Session store rebuilt on each start command; methods that use it need a start command to
     * have run first.
     */
    public static Sessions session;
    /**
     * Rebuilt from scratch on each notificationHandler call.
     */
    RemoteViews notiView;
    String TAG = "MService";
    /**
     * Reset to zero whenever playSong loads or reloads a song.
     */
    private int count = 0;
    /**
     * Created once per service instance and registered by checkPhoneCalls; stopMusicService
     * unregisters it but keeps the object so the same instance can be registered again.
     */
    private NoisyAudioStreamReceiver myNoisyAudioStreamReceiver;
    /**
     * Non-null from checkPhoneCalls until stopMusicService, so checkPhoneCalls uses it to avoid
     * registering twice and stopMusicService sets it back to null after detaching it.
     */
    private PhoneStateListener phoneStateListener;
    static Handler handler = new Handler();
    static boolean audioFocusFlag = false;

    /**
     * Rebuilt on each start command; it supplies the custom playlist cursor and the
     * checkSongExists result shown on btnStar.
     */
    protected DatabaseHandler databaseHandler;

    /**
     * Returns the application context saved by onStartCommand, or null before the service has
     * started.
     */
    public static Context getContext() {
        return context;
    }

    /**
     * Creates the effects lazily and then applies preference values. They are built only when all
     * three are null and mp exists, so a caller that replaces mp must call releaseAudioEffects
     * first to get effects on the new audio session, as playSong does. Each effect is then either
     * enabled and configured or disabled, according to its enable preference.
     */
    public static void applyAudioEffects() {
        // Priority 0 is passed to each constructor, and all three take mp's session id, so they
        // shape only this player's output.
        if (mBassBoost == null && mVirtualizer == null && mEqualizer == null && mp != null) {
            mBassBoost = new BassBoost(0, mp.getAudioSessionId());
            mVirtualizer = new Virtualizer(0, mp.getAudioSessionId());
            mEqualizer = new Equalizer(0, mp.getAudioSessionId());
        }
        if (mBassBoost != null) {
            // Bass strength comes from the string preference dsp.bass.mode parsed as a short;
            // BassBoost accepts 0 to 1000, so "500" sets strength 500. Short.valueOf throws
            // NumberFormatException for non-numeric text, which the catch below does not cover.
            if (sharedpreferences.getBoolean("dsp.bass.enable", false)) {
                try {
                    mBassBoost.setEnabled(sharedpreferences.getBoolean("dsp.bass.enable", false));
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                try {
                    mBassBoost.setStrength(Short.valueOf(sharedpreferences.getString("dsp.bass.mode", "0")));
                } catch (UnsupportedOperationException e) {
                    e.printStackTrace();
                }
            } else {
                // When the preference is off the effect is disabled but kept, so turning it on
                // again later only enables the same instance.
                mBassBoost.setEnabled(false);
            }
        }

        if (mVirtualizer != null) {
            // Virtualizer strength uses the same 0 to 1000 scale, read from dsp.headphone.mode.
            if (sharedpreferences.getBoolean("dsp.headphone.enable", false)) {
                try {
                    mVirtualizer.setEnabled(sharedpreferences.getBoolean("dsp.headphone.enable", false));
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                try {
                    mVirtualizer.setStrength(Short.valueOf(sharedpreferences.getString("dsp.headphone.mode", "0")));
                } catch (UnsupportedOperationException e) {
                    e.printStackTrace();
                }
            } else {
                mVirtualizer.setEnabled(false);
            }
        }

        if (mEqualizer != null) {
            if (sharedpreferences.getBoolean("dsp.tone.enable", false)) {
                try {
                    mEqualizer.setEnabled(sharedpreferences.getBoolean("dsp.tone.enable", false));
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                // The custom curve is a semicolon list, one value per band, each multiplied by 100
                // into the millibels setBandLevel takes. For "0;2.5;-1;0;4" on five bands, band 1
                // gets 250, band 2 gets -100 and band 4 gets 400.
                String[] chain = sharedpreferences.getString("dsp.tone.eq.custom", "0;0;0;0;0").split(";");

                // With more than five bands every entry is written. Otherwise entries go to the
                // bands there are, so a five- or six-entry list on a five-band equalizer sets
                // bands 0 to 4.
                if (mEqualizer.getNumberOfBands() > 5) {
                    for (short i = 0; i < chain.length; i++) {
                        try {
                            mEqualizer.setBandLevel(i, (short) Math.round(Float.valueOf(chain[i]) * 100));
                        } catch (UnsupportedOperationException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    for (short i = 0; i < chain.length && i < mEqualizer.getNumberOfBands(); i++) {
                        try {
                            mEqualizer.setBandLevel(i, (short) Math.round(Float.valueOf(chain[i]) * 100));
                        } catch (UnsupportedOperationException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                mEqualizer.setEnabled(false);
            }
        }
    }


    /**
     * Disables, releases and nulls each effect, so the next applyAudioEffects builds fresh ones on
     * whatever session mp has then. playSong calls it before swapping players, and
     * stopMusicService and onCompletion call it when playback ends.
     */
    public static void releaseAudioEffects() {
        if (mBassBoost != null) {
            mBassBoost.setEnabled(false);
            mBassBoost.release();
            mBassBoost = null;
        }
        if (mVirtualizer != null) {
            mVirtualizer.setEnabled(false);
            mVirtualizer.release();
            mVirtualizer = null;
        }
        if (mEqualizer != null) {
            mEqualizer.setEnabled(false);
            mEqualizer.release();
            mEqualizer = null;
        }
    }


    /**
     * Does nothing beyond the superclass; all setup happens in onStartCommand, so fields such as
     * session stay null until the first start intent arrives.
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Handles every start intent: notification button presses, widget starts and plain starts from
     * the app. It returns START_STICKY, so the system recreates the service after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Everything below runs on every start command, including notification button presses. The
        // session and database handler are rebuilt, audio focus is requested again, and beep is
        // recreated. The noisy receiver object is made once.
        databaseHandler = new DatabaseHandler(this);
        session = new Sessions(this);
        sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);

        session.setPlayerDestroyed(false);
        context = getApplicationContext();
        // Focus is requested on every start; later losses and gains arrive at onAudioFocusChange
        // on this service.
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        am.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        // The previous beep player is released before a new one is loaded, so only one is held.
        if (beep != null) {
            beep.release();
        }
        beep = MediaPlayer.create(this, R.raw.beep);

        // Effects are applied from the current preferences on each start, so a changed preference
        // takes effect at the next start command.
        applyAudioEffects();
        // The receiver object is made once and reused, so stopMusicService unregisters the same
        // instance that checkPhoneCalls registered.
        if (myNoisyAudioStreamReceiver == null) {
            myNoisyAudioStreamReceiver = new NoisyAudioStreamReceiver();
        }
        // A null intent, which the system passes when it recreates a sticky service, skips both
        // branches and only marks the service running.
        if (intent != null) {
            // Notification buttons send codes 1 to 4 through the PendingIntents built in
            // notificationHandler; 0 means the intent did not come from the notification.
            if (intent.getIntExtra("from_notification", 0) != 0) {

                // With no player there is nothing to pause or skip, so any notification button
                // stops the service.
                if (mp == null) {
                    stopMusicService();
                } else {
                    notificationListeners(intent.getIntExtra("from_notification", 0));
                }
            } else {
                // Intents carrying a from_widget value skip all of the setup below; only intents
                // without it reach the main branch.
                if (intent.getIntExtra("from_widget", -1) == -1) {
                    // A non-empty w_song_id starts that song right away. Passing true as is_repeat
                    // makes playSong's last step reload it even if the first two steps did not.
                    if (intent.getStringExtra("w_song_id") != null && !intent.getStringExtra("w_song_id").equals("")) {
                        playSong(ListingHelper.getSongPath(this, intent.getStringExtra("w_song_id")), intent.getStringExtra("w_song_id"), true);
                    }

                    is_shuffle = session.getMainShuffle();

                    // Syncs the repeat button icon with the static repeat state; modes 1 and 2
                    // share one drawable, and only btnRepeat's toasts tell them apart.
                    if (MusicPlayerActivity.btnRepeat != null) {
                        if (is_repeat) {
                            switch (repeat_btn_clicks) {
                                case 1:
                                    MusicPlayerActivity.btnRepeat.setBackgroundResource(R.drawable.ic_repeat_all_white);
                                    break;
                                case 2:
                                    MusicPlayerActivity.btnRepeat.setBackgroundResource(R.drawable.ic_repeat_all_white);
                                    break;
                                default:
                                    MusicPlayerActivity.btnRepeat.setBackgroundResource(R.drawable.ic_repeat_off_white);
                                    break;
                            }
                        } else {
                            MusicPlayerActivity.btnRepeat.setBackgroundResource(R.drawable.ic_repeat_off_white);
                        }
                    }

                    if (MusicPlayerActivity.btnShuffle != null) {
                        if (is_shuffle && session.getMainShuffle()) {
                            MusicPlayerActivity.btnShuffle.setBackgroundResource(R.drawable.ic_shuffle_white);
                        } else {
                            MusicPlayerActivity.btnShuffle.setBackgroundResource(R.drawable.ic_shuffle_white);
                        }
                    }

                    // Shows the play icon when the user had paused before this start command.
                    if (pause_clicked && MusicPlayerActivity.btnPlay != null) {
                        MusicPlayerActivity.btnPlay.setBackgroundResource(R.drawable.ic_play_white);
                    }

                    // Listeners go only onto views that exist now; a view created later has none
                    // until the next start command runs this again.
                    buttonClicks();
                    notificationHandler();

                    // Replays the stored path with the current repeat flag; when the song_id extra
                    // is absent, null is passed on.
                    if (path != null) {
                        playSong(path, intent.getStringExtra("song_id"), is_repeat);
                    }

                    // Restores the playlist at the saved row and clears the custom playlist id, so
                    // the check below fails. If both ids are set, say 7 and 3, playlist 7 is
                    // restored and custom playlist 3 is dropped.
                    if (session.getPlayListId() > 0) {
                        playlist_cursor = PlayListHandler.getPlaylistMembers(MService.this, session.getPlayListId(), 0, 0);
                        playlist_cursor.moveToPosition(session.getPlayListPosition());
                        session.setCustomPlayListId(0);
                        custom_playlist_cursor = null;
                    }
                    // Restores the app-database playlist at the saved row when no playlist was
                    // restored above.
                    if (session.getCustomPlayListId() > 0) {
                        custom_playlist_cursor = databaseHandler.getPlaylistSongsCursor(session.getCustomPlayListId());
                        custom_playlist_cursor.moveToPosition(session.getPlayListPosition());
                        session.setPlayListId(0);
                        playlist_cursor = null;
                    }
                    seekbarchange();

                    // Attaches the completion listener to the player as it stands after playSong
                    // above, which may have replaced it.
                    if (mp != null) {
                        mp.setOnCompletionListener(this);
                    }
                    // Registers the call and noisy-audio listeners once; later start commands
                    // return early inside.
                    checkPhoneCalls();
                }
            }
        }
        is_service_running = true;

        // Keeps the service restartable: after a kill the system recreates it and calls this
        // method again with a null intent.
        return START_STICKY;
    }


    /**
     * Binding is not supported; clients control the service only through start intents.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * Dispatches a notification button code: 1 toggles play and pause, 2 plays next, 3 plays
     * previous and 4 stops the service. Any other code does nothing. onStartCommand calls this
     * only when mp is non-null.
     */
    public void notificationListeners(int notification_request) {
        switch (notification_request) {
            case 1:

                // Pausing here saves the notification button state as paused, which keeps the
                // call-idle listener from resuming later.
                if (mp.isPlaying()) {
                    mp.pause();
                    if (MusicPlayerActivity.btnPlay != null) {
                        MusicPlayerActivity.btnPlay.setBackgroundResource(R.drawable.ic_play_white);
                        MusicPlayerActivity.startPlayProgressUpdater();
                    }
                    if (HomeActivity.btnPlayPause != null) {
                        HomeActivity.btnPlayPause.setBackgroundResource(R.drawable.ic_play_white);
                    }
                    pause_clicked = true;
                    session.saveNotiBtnState(true);
                } else {
                    if (!mp.isPlaying()) {
                        mp.start();
                        if (MusicPlayerActivity.btnPlay != null) {
                            MusicPlayerActivity.btnPlay.setBackgroundResource(R.drawable.ic_pause_white);
                            MusicPlayerActivity.startPlayProgressUpdater();
                        }
                        if (HomeActivity.btnPlayPause != null) {
                            HomeActivity.btnPlayPause.setBackgroundResource(R.drawable.ic_pause_white);
                        }
                        session.saveNotiBtnState(false);
                        pause_clicked = false;
                    }
                }

                // The song list adapters are refreshed so their rows can show the new play state.
                if (MusicPlayerActivity.adapter != null) {
                    MusicPlayerActivity.adapter.notifyDataSetChanged();
                }

                if (MusicPlayerActivity.playlistSongsAdapter != null) {
                    MusicPlayerActivity.playlistSongsAdapter.notifyDataSetChanged();
                }

                // Rebuilding the notification switches its play button icon to match
                // session.getNotiBtnState.
                notificationHandler();

                break;

            case 2:
                // playNextSong loads the new song and updates session itself; only the list
                // adapters are refreshed here.
                playNextSong();
                if (MusicPlayerActivity.adapter != null) {
                    MusicPlayerActivity.adapter.notifyDataSetChanged();
                }
                if (MusicPlayerActivity.playlistSongsAdapter != null) {
                    MusicPlayerActivity.playlistSongsAdapter.notifyDataSetChanged();
                }
                break;
            case 3:
                playPreviousSong();
                if (MusicPlayerActivity.adapter != null) {
                    MusicPlayerActivity.adapter.notifyDataSetChanged();
                }
                if (MusicPlayerActivity.playlistSongsAdapter != null) {
                    MusicPlayerActivity.playlistSongsAdapter.notifyDataSetChanged();
                }
                break;

            case 4:
                // Code 4 comes from the notification's exit button.
                stopMusicService();
                break;
        }
    }

    /**
     * Registers a call-state listener and the noisy-audio receiver. onStartCommand calls this on
     * every start through its main branch; they are registered once, until stopMusicService lets
     * them go.
     */
    public void checkPhoneCalls() {
        if (phoneStateListener != null) {
            return;
        }

        // Ringing pauses without touching the saved button state, so after the call the idle
        // branch resumes only if the user had not paused before it rang.
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // If playback was already paused when the call rings, only the notification is
                // rebuilt.
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    if (mp != null) {
                        if (mp.isPlaying()) {
                            mp.pause();
                            if (MusicPlayerActivity.btnPlay != null) {
                                MusicPlayerActivity.btnPlay.setBackgroundResource(R.drawable.ic_play_white);
                                MusicPlayerActivity.startPlayProgressUpdater();
                            }
                            if (HomeActivity.btnPlayPause != null) {
                                HomeActivity.btnPlayPause.setBackgroundResource(R.drawable.ic_play_white);
                            }
                        }
                        notificationHandler();
                    }
                } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                    if (mp != null) {
                        // resume only if playback was not paused by the user
                        if (!session.getNotiBtnState()) {
                            mp.start();
                            MService.applyAudioEffects();
                            if (MusicPlayerActivity.btnPlay != null) {
                                MusicPlayerActivity.btnPlay.setBackgroundResource(R.drawable.ic_pause_white);
                                MusicPlayerActivity.startPlayProgressUpdater();
                            }
                            if (HomeActivity.btnPlayPause != null) {
                                HomeActivity.btnPlayPause.setBackgroundResource(R.drawable.ic_pause_white);
                            }
                        }
                        notificationHandler();
                    }
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };


        // Any exception from the telephony service is logged and skipped, so the noisy-audio
        // receiver below is still registered.
        try {
            TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            if (mgr != null) {
                mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Android sends this broadcast when output is about to move to the speaker, for example
        // when headphones are unplugged.
        IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(myNoisyAudioStreamReceiver, intentFilter);
    }

    /**
     * Pauses playback when audio becomes noisy and records the notification state as paused, so
     * the call listener will not resume it afterwards. pause_clicked is left as it is. A player
     * that is not playing is left alone.
     */
    private class NoisyAudioStreamReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                if (mp != null && mp.isPlaying()) {
                    Log.e("play song pause", "pause");
                    mp.pause();
                    if (MusicPlayerActivity.btnPlay != null) {
                        MusicPlayerActivity.btnPlay.setBackgroundResource(R.drawable.ic_play_white);
                        MusicPlayerActivity.startPlayProgressUpdater();
                    }
                    if (HomeActivity.btnPlayPause != null) {
                        HomeActivity.btnPlayPause.setBackgroundResource(R.drawable.ic_play_white);
                    }
                    session.saveNotiBtnState(true);
                    notificationHandler();
                }
            }
        }
    }


    /**
     * Wires click listeners onto the static views of the mini player in HomeActivity and the full
     * player in MusicPlayerActivity, replacing any listener set earlier. When btnPlayPause exists,
     * btnSPPrev and btnSPNext must exist too, and when btnPlay exists so must btnRepeat,
     * btnShuffle, btnPrev, btnNext and btnPlayListSong, since they are used without checks.
     */
    private void buttonClicks() {
        if (HomeActivity.btnPlayPause != null) {

            // The mini player's toggle repeats playPauseSong's steps inline, saving both
            // pause_clicked and the session button state and rebuilding the notification.
            HomeActivity.btnPlayPause.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (mp != null && mp.isPlaying()) {
                        mp.pause();
                        if (MusicPlayerActivity.btnPlay != null) {
                            MusicPlayerActivity.btnPlay.setBackgroundResource(R.drawable.ic_play_white);
                            MusicPlayerActivity.startPlayProgressUpdater();
                        }
                        HomeActivity.btnPlayPause.setBackgroundResource(R.drawable.ic_play_white);
                        session.saveNotiBtnState(true);
                        notificationHandler();
                        pause_clicked = true;

                    } else {
                        mp.start();
                        MService.applyAudioEffects();
                        if (MusicPlayerActivity.btnPlay != null) {
                            MusicPlayerActivity.btnPlay.setBackgroundResource(R.drawable.ic_pause_white);
                            MusicPlayerActivity.startPlayProgressUpdater();
                        }
                        HomeActivity.btnPlayPause.setBackgroundResource(R.drawable.ic_pause_white);
                        session.saveNotiBtnState(false);
                        pause_clicked = false;
                        notificationHandler();

                    }
                }
            });

            HomeActivity.btnSPPrev.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    playPreviousSong();
                    // Text and art update only when session reports a non-empty current artist;
                    // otherwise the mini player keeps what it already shows.
                    if (!"".equals(session.getCurrentPlayingSongArtist())) {
                        HomeActivity.artistName.setText(session.getCurrentPlayingSongArtist());
                        HomeActivity.songName.setText(session.getCurrentPlayingSongName());
                        Utils.changeAlbumArts(MService.this, HomeActivity.spAlbumArt, session.getCurrentPlayingSongId());
                    }

                }
            });

            HomeActivity.btnSPNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    playNextSong();
                    if (!"".equals(session.getCurrentPlayingSongArtist())) {
                        HomeActivity.artistName.setText(session.getCurrentPlayingSongArtist());
                        HomeActivity.songName.setText(session.getCurrentPlayingSongName());
                        Utils.changeAlbumArts(MService.this, HomeActivity.spAlbumArt, session.getCurrentPlayingSongId());
                    }


                }
            });

        }
        if (MusicPlayerActivity.btnPlay != null) {
            // The full player's play button goes through playPauseSong; onAudioFocusChange also
            // presses this button to pause and resume.
            MusicPlayerActivity.btnPlay.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    playPauseSong();
                    if (MusicPlayerActivity.adapter != null) {
                        MusicPlayerActivity.adapter.notifyDataSetChanged();
                    }
                    if (MusicPlayerActivity.playlistSongsAdapter != null) {
                        MusicPlayerActivity.playlistSongsAdapter.notifyDataSetChanged();
                    }
                }
            });

            // Each press advances repeat_btn_clicks. Starting from 0 with repeat off, presses give
            // 1 (repeat one, on), 2 (repeat all, on) and then 3, which hits default, flips
            // is_repeat from true to false and resets the counter to 0.
            MusicPlayerActivity.btnRepeat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While session reports buttons disabled, the press only shows an error toast;
                    // the play methods clear that state once a song has loaded.
                    if (!session.getDisableButtons()) {
                        repeat_btn_clicks++;
                        switch (repeat_btn_clicks) {
                            case 1:
                                is_repeat = true;
                                MusicPlayerActivity.btnRepeat.setBackgroundResource(R.drawable.ic_repeat_all_white);
                                Toast.makeText(MService.this, "Repeat Once Only", Toast.LENGTH_SHORT).show();
                                break;
                            case 2:
                                is_repeat = true;
                                MusicPlayerActivity.btnRepeat.setBackgroundResource(R.drawable.ic_repeat_all_white);
                                Toast.makeText(MService.this, "Repeat All", Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                is_repeat = !is_repeat;
                                repeat_btn_clicks = 0;
                                MusicPlayerActivity.btnRepeat.setBackgroundResource(R.drawable.ic_repeat_off_white);
                                Toast.makeText(MService.this, "Repeat is Off", Toast.LENGTH_SHORT).show();
                                break;
                        }
                    } else {
                        Toast.makeText(MService.this, "Oops something went wrong Please Try again", Toast.LENGTH_LONG).show();
                    }
                }
            });
            MusicPlayerActivity.btnShuffle.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // The new shuffle state is stored in session so the next start command
                    // restores it into is_shuffle.
                    if (!session.getDisableButtons()) {
                        if (is_shuffle) {
                            is_shuffle = !is_shuffle;
                            MusicPlayerActivity.btnShuffle.setBackgroundResource(R.drawable.ic_shuffle_white);
                            Toast.makeText(MService.this, "Shuffle is Off", Toast.LENGTH_SHORT).show();
                            session.setMainShuffle(false);
                        } else {
                            is_shuffle = true;
                            MusicPlayerActivity.btnShuffle.setBackgroundResource(R.drawable.ic_shuffle_white);
                            Toast.makeText(MService.this, "Shuffle is ON", Toast.LENGTH_SHORT).show();
                            session.setMainShuffle(true);
                        }
                    } else {
                        Toast.makeText(MService.this, "Oops something went wrong Please Try again", Toast.LENGTH_LONG).show();
                    }
                }
            });

            MusicPlayerActivity.btnPrev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playPreviousSong();
                    if (MusicPlayerActivity.adapter != null) {
                        MusicPlayerActivity.adapter.notifyDataSetChanged();
                    }
                    if (MusicPlayerActivity.playlistSongsAdapter != null) {
                        MusicPlayerActivity.playlistSongsAdapter.notifyDataSetChanged();
                    }
                }
            });

            MusicPlayerActivity.btnNext.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    playNextSong();
                    if (MusicPlayerActivity.adapter != null) {
                        MusicPlayerActivity.adapter.notifyDataSetChanged();
                    }
                    if (MusicPlayerActivity.playlistSongsAdapter != null) {
                        MusicPlayerActivity.playlistSongsAdapter.notifyDataSetChanged();
                    }

                }
            });

            // Plays the row the active cursor is on now, without moving it.
            MusicPlayerActivity.btnPlayListSong.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSong();
                }
            });
        }
    }


    /**
     * Sets the listener on the full player's seek bar if it exists, replacing any previous one.
     * Touching the bar pauses, dragging seeks, and releasing starts playback and saves it as not
     * paused, whether or not it was paused before the drag.
     */
    public void seekbarchange() {
        Log.e(TAG, "song changed");
        if (MusicPlayerActivity.seeker != null) {
            MusicPlayerActivity.seeker.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar arg0) {
                    // Starting after a seek reapplies the effects and records the playing state,
                    // so the notification shows the pause icon.
                    if (mp != null) {
                        mp.start();
                        MService.applyAudioEffects();
                        MusicPlayerActivity.btnPlay.setBackgroundResource(R.drawable.ic_pause_white);
                        session.saveNotiBtnState(false);
                        notificationHandler();
                        MusicPlayerActivity.startPlayProgressUpdater();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar arg0) {
                    // Playback stays paused for the whole drag; onProgressChanged seeks on each
                    // step and onStopTrackingTouch restarts it.
                    if (mp != null) {
                        mp.pause();
                        MusicPlayerActivity.startPlayProgressUpdater();
                        looperFlag = false;
                    }
                }

                @SuppressLint("NewApi")
                @Override
                public void onProgressChanged(SeekBar arg0, int i, boolean fromUser) {
                    if (fromUser && mp != null) {
                        mp.seekTo(i);
                        MusicPlayerActivity.startPlayProgressUpdater();
                        MusicPlayerActivity.timerStart.setText(Utils.convertMillisecToTime(String.valueOf(i)));
                    }
                    MusicPlayerActivity.timerStart.setText(Utils.convertMillisecToTime(String.valueOf(i)));
                }
            });
        }
    }


    /**
     * Loads and starts a single song by file path, outside any playlist cursor. Three separate
     * steps may each restart the player: a fresh player when there is none, or nothing plays and
     * the user has not paused, a reload when Utils.checkSongId accepts song_id, and a reload when
     * is_repeat is true. Afterwards the notification, the seek bar range and the seek listener are
     * refreshed.
     */
    private void playSong(String path, String song_id, boolean is_repeat) {
        // All steps share one try; a failure in any of them lands in the catch below, which
        // retries the load once when Utils.checkSongId accepts song_id.
        try {
            // When there is no player, or nothing plays and the user has not paused: a new
            // MediaPlayer replaces mp here. onStartCommand sets the completion listener after
            // calling this method, so the new instance receives it. The old player and the effects
            // on its session are released, and new effects are made on the new session.
            if (mp == null || !mp.isPlaying() && !pause_clicked) {
                Log.e("play song", "if condition 1");
                if (mp != null) {
                    mp.release();
                }
                releaseAudioEffects();
                count = 0;

                mp = new MediaPlayer();
                try {
                    mp.setDataSource(path);
                    mp.prepare();
                } catch (Exception e) {
                    Toast.makeText(this, "Oops..Something went wrong.", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
                mp.start();
                applyAudioEffects();
            }

            if (Utils.checkSongId(this, song_id)) {
                Log.e("play song", "if condition 2");

                Utils.setSongId(song_id, this);
                // reset returns the player to its idle state, the only state in which
                // setDataSource is allowed, so the same player can load the song again.
                mp.reset();
                mp.setDataSource(path);
                mp.prepare();
                mp.start();
                applyAudioEffects();
                session.resetLooping();
                looperFlag = false;
                count = 0;

            }
            // With is_repeat true the song is reloaded from its start even if step one or two just
            // loaded it.
            if (is_repeat) {
                Log.e("play song", "if condition 3");

                mp.reset();
                mp.setDataSource(path);
                mp.prepare();
                mp.start();
                count = 0;
                applyAudioEffects();
            }


            notificationHandler();
            // The seek bar's maximum is the duration in milliseconds, matching the positions
            // onProgressChanged passes to seekTo.
            MusicPlayerActivity.seeker.setMax(mp.getDuration());
            MusicPlayerActivity.startPlayProgressUpdater();
            seekbarchange();

        } catch (Exception e) {
            e.printStackTrace();
            if (Utils.checkSongId(this, song_id)) {
                Utils.setSongId(song_id, this);

                mp.reset();
                try {
                    mp.setDataSource(path);
                    mp.prepare();
                    mp.start();
                    applyAudioEffects();
                    session.resetLooping();
                    looperFlag = false;

                } catch (IOException e1) {
                    e1.printStackTrace();
                }

            }
        }

    }

    /**
     * Destroying the service runs the same teardown as the exit button.
     */
    @Override
    public void onDestroy() {
        stopMusicService();
    }

    /**
     * Undoes what onStartCommand and the play methods set up: listeners, player, foreground
     * notification, audio effects, static flags and the session's current-song values. It does not
     * call stopSelf, so the service stays started after the exit button, and onDestroy runs it
     * again when the system destroys the service.
     */
    public void stopMusicService() {
        // unregisterReceiver throws IllegalArgumentException for an object that is not
        // registered. That happens when checkPhoneCalls did not run since the last stop.
        try {
            if (myNoisyAudioStreamReceiver != null) {
                unregisterReceiver(myNoisyAudioStreamReceiver);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // LISTEN_NONE detaches the listener; clearing the field lets checkPhoneCalls register a
        // new one on the next start.
        if (phoneStateListener != null) {
            TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            if (mgr != null) {
                mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
            phoneStateListener = null;
        }
        path = null;
        // reset and release run whether or not the player was playing; a released player cannot be
        // reused, so the field is set to null.
        if (mp != null) {
            if (mp.isPlaying()) {
                mp.stop();
            }
            mp.reset();
            mp.release();
            mp = null;
        }

        if (HomeActivity.smallPlayer != null) {
            HomeActivity.smallPlayer.setVisibility(View.GONE);
        }
        // Passing true also removes the notification when leaving the foreground state.
        stopForeground(true);

        // Empty strings and -1 are the session's markers for no current song, position or limit;
        // saving the button state as paused keeps the call listener from resuming.
        is_repeat = false;
        is_shuffle = false;
        repeat_btn_clicks = 0;
        pause_clicked = false;
        session.saveInfo("", "");
        session.setCurrentPlayingSongId("");
        session.setLoopingSongId("");
        session.setNowPlaying(-1, -1, -1);
        session.setLoopingLimit(-1);
        session.setSeekingLength(-1);
        session.resetCurrentPlayingInfo();
        session.saveNotiBtnState(true);
        session.setDestroyed(true);
        session.setMainShuffle(false);
        session.setPlayListPosition(0);
        is_service_running = false;
        Utils.setSongId("", this);
        releaseAudioEffects();
        // Pressing the player screen's stop button lets that activity run its own stop handling
        // while it is open.
        if (MusicPlayerActivity.isActivityRunning) {
            MusicPlayerActivity.btnStop.performClick();
        }
    }

    /**
     * Builds the playback notification and posts it with startForeground id 1, which replaces the
     * previous one on each call. On Jelly Bean and later it uses a custom layout with title,
     * artist, album art and four buttons; on older versions it posts a plain ongoing notification
     * without buttons.
     */
    public void notificationHandler() {
        PendingIntent contentIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            notiView = new RemoteViews(getPackageName(), R.layout.custom_notification_layout);
            notiView.setTextViewText(R.id.noti_header, session.getCurrentPlayingSongName());
            notiView.setTextColor(R.id.noti_header, getResources().getColor(android.R.color.holo_blue_light));
            notiView.setTextViewText(R.id.noti_desc, "Artist: " + Utils.checkUnknown(songArtist, 1));


            // The saved button state picks the icon: false means playing, so the button shows
            // pause.
            if (!session.getNotiBtnState()) {
                notiView.setImageViewResource(R.id.noti_btn_play, R.drawable.ic_pause_white);
            } else {
                notiView.setImageViewResource(R.id.noti_btn_play, R.drawable.ic_play_white);
            }

            // Falls back to the launcher icon when the current song has no album art link.
            String album_art_url = ListingHelper.getAlbumArtLink(getApplicationContext(), session.getCurrentPlayingSongId());
            if (album_art_url != null) {
                notiView.setImageViewUri(R.id.iv_notifiation, Uri.parse(album_art_url));
            } else {
                notiView.setImageViewResource(R.id.iv_notifiation, R.mipmap.ic_launcher);
            }

            // Tapping the notification opens the player screen for the current song;
            // FLAG_UPDATE_CURRENT replaces the song_id extra inside an existing PendingIntent with
            // the new one.
            Intent notificationIntent = new Intent(getApplicationContext(), MusicPlayerActivity.class)
                    .putExtra("song_id", session.getCurrentPlayingSongId()).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

            contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Each button uses its own request code, 1 to 4, because PendingIntents that differ
            // only in extras count as the same one; with a shared code all four buttons would send
            // one from_notification value. The extras never change for a given code, so flags 0
            // are enough.
            PendingIntent pi = PendingIntent.getService(getApplicationContext(), 1, new Intent(getApplicationContext(), MService.class).putExtra("from_notification", 1), 0);
            PendingIntent piNext = PendingIntent.getService(getApplicationContext(), 2, new Intent(getApplicationContext(), MService.class).putExtra("from_notification", 2), 0);
            PendingIntent piPrev = PendingIntent.getService(getApplicationContext(), 3, new Intent(getApplicationContext(), MService.class).putExtra("from_notification", 3), 0);
            PendingIntent piExit = PendingIntent.getService(getApplicationContext(), 4, new Intent(getApplicationContext(), MService.class).putExtra("from_notification", 4), 0);

            notiView.setOnClickPendingIntent(R.id.noti_btn_play, pi);
            notiView.setOnClickPendingIntent(R.id.noti_btn_prev, piPrev);
            notiView.setOnClickPendingIntent(R.id.noti_btn_forw, piNext);
            notiView.setOnClickPendingIntent(R.id.btnExit, piExit);

            // The notification is ongoing, so it cannot be swiped away; the exit button removes it
            // through stopMusicService.
            Notification noti = new Notification.Builder(getApplicationContext()).setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_play_white))
                    .setSmallIcon(R.drawable.ic_play_white)
                    .setTicker("Music Player")
                    .setWhen(System.currentTimeMillis())
                    .setContent(notiView)
                    .setOngoing(true)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setContentIntent(contentIntent).build();

            startForeground(1, noti);
        } else {
            // On older versions the notification has no custom view or buttons, only ticker text
            // and an icon.
            if (songId != null) {
                contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(getApplicationContext(), MusicPlayerActivity.class).putExtra("song_id", session.getCurrentPlayingSongId()).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT), PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(getApplicationContext(), MusicPlayerActivity.class).putExtra("song_id", session.getCurrentPlayingSongId()).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT), PendingIntent.FLAG_UPDATE_CURRENT);
            }
            Notification notification = new Notification();

            notification.tickerText = "Playing Song";
            notification.icon = R.drawable.ic_play_white;
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            startForeground(1, notification);
        }
    }

    /**
     * Called when a song finishes. With either playlist cursor set it moves on through
     * playNextSong, which follows the repeat and shuffle modes. At the last row of the MediaStore
     * playlist with repeat and shuffle off, moveToNext fails there and the finished player is left
     * as it is.
     */
    @Override
    public void onCompletion(MediaPlayer arg0) {
        if (playlist_cursor != null) {
            playNextSong();
        } else {
            if (custom_playlist_cursor != null) {
                playNextSong();
            } else {
                // A single song has ended: the player is released and the session reset to its
                // no-song markers, as in stopMusicService, but the listeners stay registered and
                // static flags such as is_repeat keep their values.
                stopForeground(true);
                if (MusicPlayerActivity.btnPlay != null) {
                    MusicPlayerActivity.btnPlay.setBackgroundResource(R.drawable.ic_play_white);
                }

                mp.reset();
                mp.release();
                mp = null;
                if (HomeActivity.smallPlayer != null) {
                    HomeActivity.smallPlayer.setVisibility(View.GONE);
                }
                session.saveInfo("", "");
                session.setCurrentPlayingSongId("");
                session.setLoopingSongId("");
                session.setNowPlaying(-1, -1, -1);
                session.setLoopingLimit(-1);
                session.setSeekingLength(-1);
                session.resetCurrentPlayingInfo();
                session.setPlayListPosition(0);
                releaseAudioEffects();
            }
        }
    }

    /**
     * Every action goes through MusicPlayerActivity.btnPlay.performClick, so pausing and resuming
     * follow the click listener set in buttonClicks, which calls playPauseSong. Nothing happens
     * while that button does not exist. audioFocusFlag is set while a focus loss holds playback
     * paused.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            // Resumes when focus returns while mp exists and a focus loss, not the user, paused it.
            case AudioManager.AUDIOFOCUS_GAIN:
                if (mp != null && !mp.isPlaying() && audioFocusFlag) {
                    if (MusicPlayerActivity.btnPlay != null) {
                        MusicPlayerActivity.btnPlay.performClick();
                    }
                }
                audioFocusFlag = false;
                break;


            // Permanent loss, transient loss and the duck case all pause the same way; the duck
            // case pauses rather than lowering the volume.
            case AudioManager.AUDIOFOCUS_LOSS:
                if (mp != null && mp.isPlaying()) {
                    if (MusicPlayerActivity.btnPlay != null) {
                        audioFocusFlag = true;
                        MusicPlayerActivity.btnPlay.performClick();
                    }
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (mp != null && mp.isPlaying()) {
                    if (MusicPlayerActivity.btnPlay != null) {
                        audioFocusFlag = true;
                        MusicPlayerActivity.btnPlay.performClick();
                    }
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (mp != null && mp.isPlaying()) {
                    if (MusicPlayerActivity.btnPlay != null) {
                        audioFocusFlag = true;
                        MusicPlayerActivity.btnPlay.performClick();
                    }
                }
                break;


            // Any other code, such as a transient gain, is only logged.
            default:
                Log.e("AUDIOFOCUS", "Unknown audio focus change code " + focusChange);
        }
    }


    /**
     * Toggles playback. Pausing saves both pause_clicked and the session button state as paused;
     * resuming clears both, reapplies the effects and refreshes the notification and list
     * adapters. With no player it first builds one from path; a failed load shows a toast and
     * still reaches start.
     */
    public void playPauseSong() {
        if (mp != null && mp.isPlaying()) {
            mp.pause();
            if (HomeActivity.btnPlayPause != null) {
                HomeActivity.btnPlayPause.setBackgroundResource(R.drawable.ic_play_white);
            }
            if (MusicPlayerActivity.btnPlay != null) {
                MusicPlayerActivity.btnPlay.setBackgroundResource(R.drawable.ic_play_white);
                MusicPlayerActivity.startPlayProgressUpdater();
            }
            session.saveNotiBtnState(true);
            notificationHandler();
            MService.pause_clicked = true;
        } else {
            if (mp == null) {
                mp = new MediaPlayer();
                try {
                    mp.setDataSource(path);
                    mp.prepare();
                } catch (Exception e) {
                    Toast.makeText(this, "Oops..Something went wrong.", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
            mp.start();
            applyAudioEffects();
            if (HomeActivity.btnPlayPause != null) {
                HomeActivity.btnPlayPause.setBackgroundResource(R.drawable.ic_pause_white);
            }
            if (MusicPlayerActivity.btnPlay != null) {
                MusicPlayerActivity.btnPlay.setBackgroundResource(R.drawable.ic_pause_white);
                MusicPlayerActivity.startPlayProgressUpdater();
            }
            session.saveNotiBtnState(false);
            MService.pause_clicked = false;
            notificationHandler();
            if (MusicPlayerActivity.adapter != null) {
                MusicPlayerActivity.adapter.notifyDataSetChanged();
            }
            if (MusicPlayerActivity.playlistSongsAdapter != null) {
                MusicPlayerActivity.playlistSongsAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Moves to the previous song of the active playlist. The custom playlist follows repeat and
     * shuffle: repeat one reloads the current row, repeat all and the default step back one row,
     * and shuffle picks a random row. The MediaStore playlist only steps back and does not consult
     * repeat or shuffle. Each path loads the song into mp, writes its id, artist and title to
     * session, Utils and ListingHelper, updates any open screens and starts playback.
     */
    public void playPreviousSong() {
        if (custom_playlist_cursor != null) {
            // Saved before any move so repeat one can stay on this row.
            position = custom_playlist_cursor.getPosition();
            if (is_repeat) {
                if (repeat_btn_clicks == 1) {
                    custom_playlist_cursor.moveToPosition(position);
                    session.setPlayListPosition(position);
                    try {

                        // Custom rows hold only a song id; the full song record supplies the path,
                        // artist, title and _ID used below.
                        Cursor currentPlaying = ListingHelper.getSongInfoById(MService.this, custom_playlist_cursor.getString(custom_playlist_cursor.getColumnIndexOrThrow("song_id")));
                        currentPlaying.moveToFirst();

                        String path = currentPlaying.getString(currentPlaying.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                        mp.reset();
                        mp.setDataSource(path);
                        mp.prepare();

                        songArtist = currentPlaying.getString(currentPlaying.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                        songName = currentPlaying.getString(currentPlaying.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                        HomeActivity.artistName.setText(songArtist);
                        HomeActivity.songName.setText(songName);
                        HomeActivity.songName.setSelected(true);
                        session.setLoopingSongId(currentPlaying.getString(currentPlaying.getColumnIndexOrThrow(BaseColumns._ID)));
                        currentPlaying.close();

                        // The song id goes through Integer.parseInt here; a non-numeric id throws
                        // and ends the try, skipping the updates after it.
                        PlayListHandler.addToPlaylist(MService.this, Integer.parseInt(session.getLoopingSongId()), -1);

                        session.setCurrentPlayingSongId(session.getLoopingSongId());

                        if (MusicPlayerActivity.albumArt != null) {
                            Utils.changeAlbumArts(MService.this, MusicPlayerActivity.albumArt, session.getCurrentPlayingSongId());
                            Utils.changeAlbumArts(MService.this, MusicPlayerActivity.album_image, session.getCurrentPlayingSongId());
                        }
                        if (MusicPlayerActivity.btnStar != null) {
                            MusicPlayerActivity.btnStar.setChecked(databaseHandler.checkSongExists(session.getLoopingSongId(), 1));
                            MusicPlayerActivity.artistName.setText(songArtist);
                            MusicPlayerActivity.songName.setText(songName);
                        }

                        session.saveInfo(songArtist, songName);

                        session.setCurrentPlayingSongInfo(songArtist, songName);
                        songId = session.getCurrentPlayingSongId();

                        ListingHelper.saveSongInfoById(getApplicationContext(), session.getCurrentPlayingSongId());

                        Utils.setSongId(session.getCurrentPlayingSongId(), MService.this);
                        session.setDisableButtons(false);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Start, notification and seek-bar refresh run after the catch, so they happen
                    // even when loading the song failed.
                    mp.start();
                    notificationHandler();
                    seekbarchange();
                } else if (repeat_btn_clicks == 2) {

                    // Steps back one row; the saved position changes only when the move succeeds.
                    if (custom_playlist_cursor.moveToPrevious()) {
                        session.setPlayListPosition(custom_playlist_cursor.getPosition());
                    }

                    try {

                        Cursor currentPlaying = ListingHelper.getSongInfoById(MService.this, custom_playlist_cursor.getString(custom_playlist_cursor.getColumnIndexOrThrow("song_id")));
                        currentPlaying.moveToFirst();

                        String path = currentPlaying.getString(currentPlaying.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                        mp.reset();
                        mp.setDataSource(path);
                        mp.prepare();

                        songArtist = currentPlaying.getString(currentPlaying.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                        songName = currentPlaying.getString(currentPlaying.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                        session.setLoopingSongId(currentPlaying.getString(currentPlaying.getColumnIndexOrThrow(BaseColumns._ID)));
                        currentPlaying.close();

                        Utils.setSongId(session.getLoopingSongId(), MService.this);

                        session.setCurrentPlayingSongId(session.getLoopingSongId());
                        if (MusicPlayerActivity.albumArt != null) {
                            Utils.changeAlbumArts(MService.this, MusicPlayerActivity.albumArt, session.getCurrentPlayingSongId());
                            Utils.changeAlbumArts(MService.this, MusicPlayerActivity.album_image, session.getCurrentPlayingSongId());
                        }
                        if (MusicPlayerActivity.btnStar != null) {
                            MusicPlayerActivity.btnStar.setChecked(databaseHandler.checkSongExists(session.getLoopingSongId(), 1));
                            MusicPlayerActivity.artistName.setText(songArtist);
                            MusicPlayerActivity.songName.setText(songName);
                        }

                        session.saveInfo(songArtist, songName);

                        session.setCurrentPlayingSongInfo(songArtist, songName);
                        songId = session.getCurrentPlayingSongId();

                        PlayListHandler.addToPlaylist(MService.this, Integer.parseInt(session.getLoopingSongId()), -1);

                        ListingHelper.saveSongInfoById(MService.this, session.getLoopingSongId());


                    } catch (Exception e) {
                        Log.e(TAG, "EXCEPTION: " + e.toString());
                    }
                    mp.start();
                    notificationHandler();
                    seekbarchange();
                }

            } else if (is_shuffle) {

                try {
                    Random rand = new Random();
                    // Any row can be picked, the current one included: with four rows the index is
                    // 0 to 3, so a previous press can land on the same or a later song.
                    int currentSongIndex = rand.nextInt(custom_playlist_cursor.getCount());

                    session.setPlayListPosition(currentSongIndex);

                    custom_playlist_cursor.moveToPosition(currentSongIndex);

                    Cursor currentPlaying = ListingHelper.getSongInfoById(MService.this, custom_playlist_cursor.getString(custom_playlist_cursor.getColumnIndexOrThrow("song_id")));

                    currentPlaying.moveToFirst();

                    String path = currentPlaying.getString(currentPlaying.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                    mp.reset();
                    mp.setDataSource(path);
                    mp.prepare();

                    songArtist = currentPlaying.getString(currentPlaying.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                    songName = currentPlaying.getString(currentPlaying.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                    HomeActivity.artistName.setText(songArtist);
                    HomeActivity.songName.setText(songName);
                    HomeActivity.songName.setSelected(true);
                    session.setLoopingSongId(currentPlaying.getString(currentPlaying.getColumnIndexOrThrow(BaseColumns._ID)));
                    currentPlaying.close();
                    PlayListHandler.addToPlaylist(MService.this, Integer.parseInt(session.getLoopingSongId()), -1);
                    session.setCurrentPlayingSongId(session.getLoopingSongId());

                    if (MusicPlayerActivity.albumArt != null) {
                        Utils.changeAlbumArts(MService.this, MusicPlayerActivity.albumArt, session.getCurrentPlayingSongId());
                        Utils.changeAlbumArts(MService.this, MusicPlayerActivity.album_image, session.getCurrentPlayingSongId());
                        MusicPlayerActivity.artistName.setText(songArtist);
                        MusicPlayerActivity.songName.setText(songName);
                    }
                    if (MusicPlayerActivity.btnStar != null) {
                        MusicPlayerActivity.btnStar.setChecked(databaseHandler.checkSongExists(session.getLoopingSongId(), 1));
                    }
                    Utils.setSongId(session.getLoopingSongId(), MService.this);

                    session.saveInfo(songArtist, songName);

                    session.setCurrentPlayingSongInfo(songArtist, songName);
                    songId = session.getCurrentPlayingSongId();

                    ListingHelper.saveSongInfoById(getApplicationContext(), session.getCurrentPlayingSongId());
                    session.setDisableButtons(false);
                } catch (Exception e) {
                    Log.e(TAG, "EXCEPTION: " + e.toString());
                }
                mp.start();
                notificationHandler();
                seekbarchange();
            } else {

                // Nothing is played when there is no previous row, as on the first row.
                if (custom_playlist_cursor.moveToPrevious()) {
                    session.setPlayListPosition(custom_playlist_cursor.getPosition());

                    try {

                        Cursor currentPlaying = ListingHelper.getSongInfoById(MService.this, custom_playlist_cursor.getString(custom_playlist_cursor.getColumnIndexOrThrow("song_id")));

                        currentPlaying.moveToFirst();

                        String path = currentPlaying.getString(currentPlaying.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                        mp.reset();
                        mp.setDataSource(path);
                        mp.prepare();

                        songArtist = currentPlaying.getString(currentPlaying.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                        songName = currentPlaying.getString(currentPlaying.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                        HomeActivity.artistName.setText(songArtist);
                        HomeActivity.songName.setText(songName);
                        HomeActivity.songName.setSelected(true);

                        session.setLoopingSongId(currentPlaying.getString(currentPlaying.getColumnIndexOrThrow(BaseColumns._ID)));
                        currentPlaying.close();

                        PlayListHandler.addToPlaylist(MService.this, Integer.parseInt(session.getLoopingSongId()), -1);

                        session.setCurrentPlayingSongId(session.getLoopingSongId());
                        if (MusicPlayerActivity.albumArt != null) {
                            Utils.changeAlbumArts(MService.this, MusicPlayerActivity.albumArt, session.getCurrentPlayingSongId());
                            Utils.changeAlbumArts(MService.this, MusicPlayerActivity.album_image, session.getCurrentPlayingSongId());
                        }
                        if (MusicPlayerActivity.btnStar != null) {
                            MusicPlayerActivity.btnStar.setChecked(databaseHandler.checkSongExists(session.getLoopingSongId(), 1));
                            MusicPlayerActivity.artistName.setText(songArtist);
                            MusicPlayerActivity.songName.setText(songName);
                        }

                        session.saveInfo(songArtist, songName);

                        session.setCurrentPlayingSongInfo(songArtist, songName);
                        Utils.setSongId(session.getLoopingSongId(), MService.this);
                        songId = session.getCurrentPlayingSongId();

                        ListingHelper.saveSongInfoById(getApplicationContext(), session.getCurrentPlayingSongId());
                        session.setDisableButtons(false);

                    } catch (Exception e) {
                        Log.e(TAG, "EXCEPTION: " + e.toString());
                    }
                    mp.start();
                    notificationHandler();
                    seekbarchange();
                }

            }
        } else {
            // These rows carry the path, artist, title and audio_id themselves, so no extra song
            // lookup is needed.
            if (playlist_cursor != null) {
                if (playlist_cursor.moveToPrevious()) {
                    session.setPlayListPosition(playlist_cursor.getPosition());
                    try {
                        String path = playlist_cursor.getString(playlist_cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                        // Creates a player when none exists, as after stopMusicService or
                        // onCompletion released it.
                        if (mp == null) {
                            mp = new MediaPlayer();
                        }
                        mp.reset();
                        mp.setDataSource(path);
                        mp.prepare();
                        songArtist = playlist_cursor.getString(playlist_cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                        songName = playlist_cursor.getString(playlist_cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));

                        // audio_id holds the song id in this cursor; it becomes both the looping
                        // and the current song id.
                        session.setLoopingSongId(playlist_cursor.getString(playlist_cursor.getColumnIndexOrThrow("audio_id")));
                        PlayListHandler.addToPlaylist(MService.this, Integer.parseInt(session.getLoopingSongId()), -1);

                        session.saveInfo(songArtist, songName);

                        session.setCurrentPlayingSongInfo(songArtist, songName);

                        session.setCurrentPlayingSongId(session.getLoopingSongId());
                        songId = session.getCurrentPlayingSongId();

                        if (MusicPlayerActivity.albumArt != null) {
                            Utils.changeAlbumArts(MService.this, MusicPlayerActivity.albumArt, session.getCurrentPlayingSongId());
                            Utils.changeAlbumArts(MService.this, MusicPlayerActivity.album_image, session.getCurrentPlayingSongId());
                            MusicPlayerActivity.artistName.setText(songArtist);
                            MusicPlayerActivity.songName.setText(songName);
                        }
                        Utils.setSongId(session.getLoopingSongId(), MService.this);
                        ListingHelper.saveSongInfoById(MService.this, session.getLoopingSongId());
                    } catch (Exception e) {
                        Log.e(TAG, "EXCEPTION: " + e.toString());
                    }
                    if (HomeActivity.artistName != null) {
                        HomeActivity.artistName.setText(songArtist);
                        HomeActivity.songName.setText(songName);
                        Utils.changeAlbumArts(MService.this, HomeActivity.spAlbumArt, session.getCurrentPlayingSongId());
                        Utils.changeAlbumArts(MService.this, MusicPlayerActivity.album_image, session.getCurrentPlayingSongId());
                    }
                    if (MusicPlayerActivity.btnStar != null) {
                        MusicPlayerActivity.btnStar.setChecked(databaseHandler.checkSongExists(session.getLoopingSongId(), 1));
                    }
                    mp.start();
                    MService.applyAudioEffects();
                    // The button icon and session state change only when the player really
                    // started, so a failed load leaves them as they were.
                    if (mp.isPlaying()) {
                        if (MusicPlayerActivity.btnPrev != null) {
                            MusicPlayerActivity.btnPlay.setBackgroundResource(R.drawable.ic_pause_white);
                        }
                        session.saveNotiBtnState(false);
                        session.resetLooping();
                        session.setDisableButtons(false);
                    }
                    notificationHandler();

                    seekbarchange();

                }
            }
        }
    }

    /**
     * Moves to the next song of the active playlist. For the custom playlist, shuffle picks a
     * random row, and otherwise it advances one row, wrapping when repeat is on, with repeat one
     * returning to the current row. For the MediaStore playlist, repeat one reloads the current
     * row, repeat all advances and wraps, shuffle picks a random row and the default advances,
     * stopping at the end. Loading and bookkeeping follow the same steps as playPreviousSong.
     */
    public void playNextSong() {

        if (custom_playlist_cursor != null) {
            // The random index is drawn on every call, shuffle or not, outside any try: an empty
            // custom cursor makes nextInt throw IllegalArgumentException straight to the caller.
            Random rand = new Random();
            int currentSongIndex = rand.nextInt(custom_playlist_cursor.getCount());
            // Saved before any move so repeat one can go back to this row.
            position = custom_playlist_cursor.getPosition();

            if (is_shuffle) {
                // Shuffle may pick the current row again; with five rows the index is 0 to 4.
                if (custom_playlist_cursor.moveToPosition(currentSongIndex)) {
                    try {

                        Cursor currentPlaying = ListingHelper.getSongInfoById(MService.this, custom_playlist_cursor.getString(custom_playlist_cursor.getColumnIndexOrThrow("song_id")));
                        currentPlaying.moveToFirst();

                        String path = currentPlaying.getString(currentPlaying.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));

                        mp.reset();
                        mp.setDataSource(path);
                        mp.prepare();

                        songArtist = currentPlaying.getString(currentPlaying.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                        songName = currentPlaying.getString(currentPlaying.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));

                        // MediaStore.Audio.Media._ID and BaseColumns._ID name the same _id column,
                        // so this matches the other branches.
                        session.setLoopingSongId(currentPlaying.getString(currentPlaying.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)));
                        currentPlaying.close();

                        Utils.setSongId(session.getLoopingSongId(), MService.this);

                        session.setCurrentPlayingSongId(session.getLoopingSongId());

                        if (MusicPlayerActivity.btnStar != null) {
                            MusicPlayerActivity.btnStar.setChecked(databaseHandler.checkSongExists(session.getLoopingSongId(), 1));
                            MusicPlayerActivity.artistName.setText(songArtist);
                            MusicPlayerActivity.songName.setText(songName);
                        }

                        if (MusicPlayerActivity.albumArt != null) {
                            Utils.changeAlbumArts(MService.this, MusicPlayerActivity.albumArt, session.getCurrentPlayingSongId());
                            Utils.changeAlbumArts(MService.this, MusicPlayerActivity.album_image, session.getCurrentPlayingSongId());
                        }
                        session.saveInfo(songArtist, songName);
                        session.setCurrentPlayingSongInfo(songArtist, songName);

                        PlayListHandler.addToPlaylist(MService.this, Integer.parseInt(session.getLoopingSongId()), -1);

                        songId = session.getCurrentPlayingSongId();
                        ListingHelper.saveSongInfoById(MService.this, session.getLoopingSongId());

                        seekbarchange();

                    } catch (Exception e) {

                        Log.e(TAG, "EXCEPTION: " + e.toString());
                    }
                    if (HomeActivity.artistName != null) {
                        HomeActivity.artistName.setText(songArtist);
                        HomeActivity.songName.setText(songName);
                        Utils.changeAlbumArts(MService.this, HomeActivity.spAlbumArt, session.getCurrentPlayingSongId());
                        Utils.changeAlbumArts(MService.this, MusicPlayerActivity.album_image, session.getCurrentPlayingSongId());
                    }
                    if (MusicPlayerActivity.btnStar != null) {
                        MusicPlayerActivity.btnStar.setChecked(databaseHandler.checkSongExists(session.getLoopingSongId(), 1));
                    }
                    mp.start();
                    MService.applyAudioEffects();
                    if (mp.isPlaying()) {
                        if (MusicPlayerActivity.btnNext != null) {
                            MusicPlayerActivity.btnPlay.setBackgroundResource(R.drawable.ic_pause_white);
                        }
                        session.saveNotiBtnState(false);
                        session.resetLooping();
                        session.setDisableButtons(false);
                    }
                    notificationHandler();
                }
            } else {
                // The cursor advances before repeat is checked. On the last row moveToNext fails;
                // with repeat on the cursor wraps to the first row, and repeat-one then moves
                // back to the last row.
                if (custom_playlist_cursor.moveToNext() || is_repeat && custom_playlist_cursor.moveToFirst()) {
                    // Example: on row 2 of four, moveToNext reached row 3 and this moves back to
                    // row 2, so the same song reloads from its start.
                    if (is_repeat && repeat_btn_clicks == 1) {
                        custom_playlist_cursor.moveToPosition(position);
                        session.setPlayListPosition(custom_playlist_cursor.getPosition());
                        try {

                            Cursor currentPlaying = ListingHelper.getSongInfoById(MService.this, custom_playlist_cursor.getString(custom_playlist_cursor.getColumnIndexOrThrow("song_id")));
                            currentPlaying.moveToFirst();

                            String path = currentPlaying.getString(currentPlaying.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                            mp.reset();
                            mp.setDataSource(path);
                            mp.prepare();
                            songArtist = currentPlaying.getString(currentPlaying.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                            songName = currentPlaying.getString(currentPlaying.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));

                            session.setLoopingSongId(currentPlaying.getString(currentPlaying.getColumnIndexOrThrow(BaseColumns._ID)));
                            currentPlaying.close();

                            Utils.setSongId(session.getLoopingSongId(), MService.this);

                            session.setCurrentPlayingSongId(session.getLoopingSongId());
                            if (MusicPlayerActivity.albumArt != null) {
                                Utils.changeAlbumArts(MService.this, MusicPlayerActivity.albumArt, session.getCurrentPlayingSongId());
                                Utils.changeAlbumArts(MService.this, MusicPlayerActivity.album_image, session.getCurrentPlayingSongId());
                            }

                            session.saveInfo(songArtist, songName);

                            session.setCurrentPlayingSongInfo(songArtist, songName);
                            songId = session.getCurrentPlayingSongId();
                            PlayListHandler.addToPlaylist(MService.this, Integer.parseInt(session.getLoopingSongId()), -1);
                            ListingHelper.saveSongInfoById(MService.this, session.getLoopingSongId());
                            seekbarchange();

                            if (HomeActivity.artistName != null) {
                                HomeActivity.artistName.setText(songArtist);
                                HomeActivity.songName.setText(songName);
                                Utils.changeAlbumArts(MService.this, HomeActivity.spAlbumArt, session.getCurrentPlayingSongId());
                                Utils.changeAlbumArts(MService.this, MusicPlayerActivity.album_image, session.getCurrentPlayingSongId());
                            }
                            if (MusicPlayerActivity.btnStar != null) {
                                MusicPlayerActivity.btnStar.setChecked(databaseHandler.checkSongExists(session.getLoopingSongId(), 1));
                                MusicPlayerActivity.artistName.setText(songArtist);
                                MusicPlayerActivity.songName.setText(songName);
                            }
                            mp.start();
                            MService.applyAudioEffects();
                            if (mp.isPlaying()) {
                                if (MusicPlayerActivity.btnNext != null) {
                                    MusicPlayerActivity.btnPlay.setBackgroundResource(R.drawable.ic_pause_white);
                                }
                                session.saveNotiBtnState(false);
                                session.resetLooping();
                                session.setDisableButtons(false);
                            }
                            notificationHandler();
                        } catch (Exception e) {
                            Log.e(TAG, "EXCEPTION: " + e.toString());
                        }
                    } else if (is_repeat && repeat_btn_clicks == 2) {
                        session.setPlayListPosition(custom_playlist_cursor.getPosition());
                        try {

                            Cursor currentPlaying = ListingHelper.getSongInfoById(MService.this, custom_playlist_cursor.getString(custom_playlist_cursor.getColumnIndexOrThrow("song_id")));
                            currentPlaying.moveToFirst();

                            String path = currentPlaying.getString(currentPlaying.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                            mp.reset();
                            mp.setDataSource(path);
                            mp.prepare();
                            songArtist = currentPlaying.getString(currentPlaying.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                            songName = currentPlaying.getString(currentPlaying.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));

                            session.setLoopingSongId(currentPlaying.getString(currentPlaying.getColumnIndexOrThrow(BaseColumns._ID)));
                            currentPlaying.close();

                            session.setCurrentPlayingSongId(session.getLoopingSongId());

                            Utils.setSongId(session.getLoopingSongId(), MService.this);

                            if (MusicPlayerActivity.btnStar != null) {
                                MusicPlayerActivity.btnStar.setChecked(databaseHandler.checkSongExists(session.getLoopingSongId(), 1));
                                MusicPlayerActivity.artistName.setText(songArtist);
                                MusicPlayerActivity.songName.setText(songName);
                            }
                            if (MusicPlayerActivity.albumArt != null) {
                                Utils.changeAlbumArts(MService.this, MusicPlayerActivity.albumArt, session.getCurrentPlayingSongId());
                                Utils.changeAlbumArts(MService.this, MusicPlayerActivity.album_image, session.getCurrentPlayingSongId());
                            }

                            session.saveInfo(songArtist, songName);

                            session.setCurrentPlayingSongInfo(songArtist, songName);
                            PlayListHandler.addToPlaylist(MService.this, Integer.parseInt(session.getLoopingSongId()), -1);
                            ListingHelper.saveSongInfoById(MService.this, session.getLoopingSongId());
                            seekbarchange();
                            if (HomeActivity.artistName != null) {
                                HomeActivity.artistName.setText(songArtist);
                                HomeActivity.songName.setText(songName);
                                Utils.changeAlbumArts(MService.this, HomeActivity.spAlbumArt, session.getCurrentPlayingSongId());
                                Utils.changeAlbumArts(MService.this, MusicPlayerActivity.album_image, session.getCurrentPlayingSongId());
                            }

                            mp.start();
                            MService.applyAudioEffects();
                            if (mp.isPlaying()) {
                                if (MusicPlayerActivity.btnNext != null) {
                                    MusicPlayerActivity.btnPlay.setBackgroundResource(R.drawable.ic_pause_white);
                                }
                                session.saveNotiBtnState(false);
                                session.resetLooping();
                                songId = session.getCurrentPlayingSongId();
                                session.setDisableButtons(false);
                            }
                            notificationHandler();

                        } catch (Exception e) {
                            Log.e(TAG, "EXCEPTION: " + e.toString());
                        }
                    } else {
                        session.setPlayListPosition(custom_playlist_cursor.getPosition());
                        try {

                            Cursor currentPlaying = ListingHelper.getSongInfoById(MService.this, custom_playlist_cursor.getString(custom_playlist_cursor.getColumnIndexOrThrow("song_id")));
                            currentPlaying.moveToFirst();

                            String path = currentPlaying.getString(currentPlaying.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                            mp.reset();
                            mp.setDataSource(path);
                            mp.prepare();
                            songArtist = currentPlaying.getString(currentPlaying.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                            songName = currentPlaying.getString(currentPlaying.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                            HomeActivity.artistName.setText(songArtist);
                            HomeActivity.songName.setText(songName);
                            HomeActivity.songName.setSelected(true);
                            session.setLoopingSongId(currentPlaying.getString(currentPlaying.getColumnIndexOrThrow(BaseColumns._ID)));
                            currentPlaying.close();
                            PlayListHandler.addToPlaylist(MService.this, Integer.parseInt(session.getLoopingSongId()), -1);

                            session.setCurrentPlayingSongId(session.getLoopingSongId());
                            if (MusicPlayerActivity.btnStar != null) {
                                MusicPlayerActivity.btnStar.setChecked(databaseHandler.checkSongExists(session.getLoopingSongId(), 1));
                                MusicPlayerActivity.artistName.setText(songArtist);
                                MusicPlayerActivity.songName.setText(songName);
                            }
                            if (MusicPlayerActivity.albumArt != null) {
                                Utils.changeAlbumArts(MService.this, MusicPlayerActivity.albumArt, session.getCurrentPlayingSongId());
                                Utils.changeAlbumArts(MService.this, MusicPlayerActivity.album_image, session.getCurrentPlayingSongId());
                            }
                            Utils.setSongId(session.getLoopingSongId(), MService.this);
                            session.saveInfo(songArtist, songName);
                            session.setCurrentPlayingSongInfo(songArtist, songName);

                            songId = session.getCurrentPlayingSongId();

                            ListingHelper.saveSongInfoById(getApplicationContext(), session.getCurrentPlayingSongId());
                            session.setDisableButtons(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mp.start();
                        notificationHandler();
                        seekbarchange();
                    }
                } else {
                    Log.e("playlist_cursor next", " nothing to show ");
                }
            }
        } else {


            if (playlist_cursor != null) {
                // Saved before any move so repeat one can reload this row.
                position = playlist_cursor.getPosition();
                if (is_repeat) {

                    // Repeat one reloads the current row without changing the session song id, and
                    // btnStar is checked against the id already stored. is_repeat with any other
                    // counter value does nothing here.
                    if (repeat_btn_clicks == 1) {
                        playlist_cursor.moveToPosition(position);

                        session.setPlayListPosition(position);
                        try {

                            String path = playlist_cursor.getString(playlist_cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));

                            mp.reset();
                            mp.setDataSource(path);
                            mp.prepare();

                            songArtist = playlist_cursor.getString(playlist_cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                            songName = playlist_cursor.getString(playlist_cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                            if (MusicPlayerActivity.btnPlay != null) {
                                MusicPlayerActivity.artistName.setText(songArtist);
                                MusicPlayerActivity.songName.setText(songName);
                            }
                            if (MusicPlayerActivity.btnStar != null) {
                                MusicPlayerActivity.btnStar.setChecked(databaseHandler.checkSongExists(session.getLoopingSongId(), 1));
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "EXCEPTION: " + e.toString());
                        }
                        mp.start();
                        notificationHandler();
                        seekbarchange();
                        MService.applyAudioEffects();
                    } else if (repeat_btn_clicks == 2) {

                        // Repeat-all advances one row; from the last row it wraps to the first.
                        if (playlist_cursor.moveToNext() || playlist_cursor.moveToFirst()) {
                            session.setPlayListPosition(playlist_cursor.getPosition());
                            try {

                                String path = playlist_cursor.getString(playlist_cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                                mp.reset();
                                mp.setDataSource(path);
                                mp.prepare();

                                songArtist = playlist_cursor.getString(playlist_cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                                songName = playlist_cursor.getString(playlist_cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                                HomeActivity.artistName.setText(songArtist);
                                HomeActivity.songName.setText(songName);
                                HomeActivity.songName.setSelected(true);
                                session.setLoopingSongId(playlist_cursor.getString(playlist_cursor.getColumnIndexOrThrow("audio_id")));
                                session.setCurrentPlayingSongId(session.getLoopingSongId());
                                if (MusicPlayerActivity.albumArt != null) {
                                    Utils.changeAlbumArts(MService.this, MusicPlayerActivity.albumArt, session.getCurrentPlayingSongId());
                                    Utils.changeAlbumArts(MService.this, MusicPlayerActivity.album_image, session.getCurrentPlayingSongId());
                                }
                                PlayListHandler.addToPlaylist(MService.this, Integer.parseInt(session.getLoopingSongId()), -1);
                                if (MusicPlayerActivity.btnStar != null) {
                                    MusicPlayerActivity.btnStar.setChecked(databaseHandler.checkSongExists(session.getLoopingSongId(), 1));
                                    MusicPlayerActivity.artistName.setText(songArtist);
                                    MusicPlayerActivity.songName.setText(songName);
                                }
                                Utils.setSongId(session.getLoopingSongId(), MService.this);
                                session.saveInfo(songArtist, songName);
                                session.setCurrentPlayingSongInfo(songArtist, songName);
                                ListingHelper.saveSongInfoById(getApplicationContext(), session.getCurrentPlayingSongId());
                                session.setDisableButtons(false);
                                songId = session.getCurrentPlayingSongId();
                            } catch (Exception e) {
                                Log.e(TAG, "EXCEPTION: " + e.toString());
                            }
                            mp.start();
                            notificationHandler();
                            seekbarchange();
                            MService.applyAudioEffects();
                        }
                    }

                } else if (is_shuffle) {
                    try {
                        Random rand = new Random();
                        // The index covers every row, the current one included: with five rows, 0
                        // to 4. An empty cursor makes nextInt throw; the catch logs it and mp.start
                        // below runs on the unchanged player.
                        int currentSongIndex = rand.nextInt(playlist_cursor.getCount());
                        playlist_cursor.moveToPosition(currentSongIndex);
                        session.setPlayListPosition(currentSongIndex);

                        String path = playlist_cursor.getString(playlist_cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));

                        mp.reset();
                        mp.setDataSource(path);
                        mp.prepare();

                        songArtist = playlist_cursor.getString(playlist_cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                        songName = playlist_cursor.getString(playlist_cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                        HomeActivity.artistName.setText(songArtist);
                        HomeActivity.songName.setText(songName);
                        HomeActivity.songName.setSelected(true);
                        session.setLoopingSongId(playlist_cursor.getString(playlist_cursor.getColumnIndexOrThrow("audio_id")));
                        session.setCurrentPlayingSongId(session.getLoopingSongId());
                        PlayListHandler.addToPlaylist(MService.this, Integer.parseInt(session.getLoopingSongId()), -1);

                        session.saveInfo(songArtist, songName);

                        session.setCurrentPlayingSongInfo(songArtist, songName);
                        if (MusicPlayerActivity.albumArt != null) {
                            Utils.changeAlbumArts(MService.this, MusicPlayerActivity.albumArt, session.getCurrentPlayingSongId());
                            Utils.changeAlbumArts(MService.this, MusicPlayerActivity.album_image, session.getCurrentPlayingSongId());
                        }
                        if (MusicPlayerActivity.btnStar != null) {
                            MusicPlayerActivity.btnStar.setChecked(databaseHandler.checkSongExists(session.getLoopingSongId(), 1));
                            MusicPlayerActivity.artistName.setText(songArtist);
                            MusicPlayerActivity.songName.setText(songName);
                        }
                        Utils.setSongId(session.getLoopingSongId(), MService.this);
                        songId = session.getCurrentPlayingSongId();

                        ListingHelper.saveSongInfoById(getApplicationContext(), session.getCurrentPlayingSongId());
                        session.setDisableButtons(false);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    mp.start();
                    notificationHandler();
                    seekbarchange();
                    MService.applyAudioEffects();
                } else {
                    // Without repeat or shuffle, the last row ends the playlist: moveToNext fails
                    // and nothing more happens.
                    if (playlist_cursor.moveToNext()) {


                        try {
                            session.setPlayListPosition(playlist_cursor.getPosition());
                            String path = playlist_cursor.getString(playlist_cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));

                            mp.reset();
                            mp.setDataSource(path);
                            mp.prepare();

                            songArtist = playlist_cursor.getString(playlist_cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                            songName = playlist_cursor.getString(playlist_cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                            HomeActivity.artistName.setText(songArtist);
                            HomeActivity.songName.setText(songName);
                            HomeActivity.songName.setSelected(true);
                            session.setLoopingSongId(playlist_cursor.getString(playlist_cursor.getColumnIndexOrThrow("audio_id")));
                            session.setCurrentPlayingSongId(session.getLoopingSongId());
                            if (MusicPlayerActivity.btnStar != null) {
                                MusicPlayerActivity.btnStar.setChecked(databaseHandler.checkSongExists(session.getLoopingSongId(), 1));
                            }

                            if (MusicPlayerActivity.albumArt != null) {
                                Utils.changeAlbumArts(MService.this, MusicPlayerActivity.albumArt, session.getCurrentPlayingSongId());
                                Utils.changeAlbumArts(MService.this, MusicPlayerActivity.album_image, session.getCurrentPlayingSongId());
                            }

                            Utils.setSongId(session.getLoopingSongId(), MService.this);
                            PlayListHandler.addToPlaylist(MService.this, Integer.parseInt(session.getLoopingSongId()), -1);
                            session.saveInfo(songArtist, songName);

                            session.setCurrentPlayingSongInfo(songArtist, songName);
                            ListingHelper.saveSongInfoById(getApplicationContext(), session.getCurrentPlayingSongId());
                            songId = session.getCurrentPlayingSongId();
                            session.setDisableButtons(false);
                            if (MusicPlayerActivity.btnStar != null) {
                                MusicPlayerActivity.btnStar.setChecked(databaseHandler.checkSongExists(session.getLoopingSongId(), 1));
                                MusicPlayerActivity.artistName.setText(songArtist);
                                MusicPlayerActivity.songName.setText(songName);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "EXCEPTION: " + e.toString());
                        }
                        mp.start();
                        notificationHandler();
                        seekbarchange();
                        MService.applyAudioEffects();
                    }
                }
            }
        }

    }

    /**
     * Plays the row each cursor is already on, without moving it; btnPlayListSong calls it. The
     * MediaStore playlist is tried first, then the custom one, and with neither set nothing
     * happens.
     */
    public void playSong() {
        if (playlist_cursor != null) {

            try {
                // Saves the current row so a later start command restores the cursor here.
                session.setPlayListPosition(playlist_cursor.getPosition());
                String path = playlist_cursor.getString(playlist_cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));

                mp.reset();
                mp.setDataSource(path);
                mp.prepare();

                songArtist = playlist_cursor.getString(playlist_cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                songName = playlist_cursor.getString(playlist_cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                HomeActivity.artistName.setText(songArtist);
                HomeActivity.songName.setText(songName);
                HomeActivity.songName.setSelected(true);
                session.setLoopingSongId(playlist_cursor.getString(playlist_cursor.getColumnIndexOrThrow("audio_id")));
                session.setCurrentPlayingSongId(session.getLoopingSongId());
                if (MusicPlayerActivity.albumArt != null) {
                    Utils.changeAlbumArts(MService.this, MusicPlayerActivity.albumArt, session.getCurrentPlayingSongId());
                    Utils.changeAlbumArts(MService.this, MusicPlayerActivity.album_image, session.getCurrentPlayingSongId());
                }
                if (MusicPlayerActivity.btnStar != null) {
                    MusicPlayerActivity.btnStar.setChecked(databaseHandler.checkSongExists(session.getLoopingSongId(), 1));
                    MusicPlayerActivity.artistName.setText(songArtist);
                    MusicPlayerActivity.songName.setText(songName);
                }
                PlayListHandler.addToPlaylist(MService.this, Integer.parseInt(session.getLoopingSongId()), -1);

                session.saveInfo(songArtist, songName);
                session.setCurrentPlayingSongInfo(songArtist, songName);

                Utils.setSongId(session.getLoopingSongId(), MService.this);
                ListingHelper.saveSongInfoById(getApplicationContext(), session.getCurrentPlayingSongId());

                songId = session.getCurrentPlayingSongId();
                session.setDisableButtons(false);
                if (MusicPlayerActivity.adapter != null) {
                    MusicPlayerActivity.adapter.notifyDataSetChanged();
                }
                if (MusicPlayerActivity.playlistSongsAdapter != null) {
                    MusicPlayerActivity.playlistSongsAdapter.notifyDataSetChanged();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            mp.start();
            notificationHandler();
            seekbarchange();
            MService.applyAudioEffects();
        } else if (custom_playlist_cursor != null) {

            // Saves the custom playlist's current row for the same restore in onStartCommand.
            session.setPlayListPosition(custom_playlist_cursor.getPosition());
            try {

                Cursor currentPlaying = ListingHelper.getSongInfoById(MService.this, custom_playlist_cursor.getString(custom_playlist_cursor.getColumnIndexOrThrow("song_id")));
                currentPlaying.moveToFirst();

                String path = currentPlaying.getString(currentPlaying.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                mp.reset();
                mp.setDataSource(path);
                mp.prepare();
                songArtist = currentPlaying.getString(currentPlaying.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                songName = currentPlaying.getString(currentPlaying.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                HomeActivity.artistName.setText(songArtist);
                HomeActivity.songName.setText(songName);
                HomeActivity.songName.setSelected(true);

                session.setLoopingSongId(currentPlaying.getString(currentPlaying.getColumnIndexOrThrow(BaseColumns._ID)));
                currentPlaying.close();
                PlayListHandler.addToPlaylist(MService.this, Integer.parseInt(session.getLoopingSongId()), -1);

                session.setCurrentPlayingSongId(session.getLoopingSongId());

                if (MusicPlayerActivity.albumArt != null) {
                    Utils.changeAlbumArts(MService.this, MusicPlayerActivity.albumArt, session.getCurrentPlayingSongId());
                    Utils.changeAlbumArts(MService.this, MusicPlayerActivity.album_image, session.getCurrentPlayingSongId());
                }

                if (MusicPlayerActivity.btnStar != null) {
                    MusicPlayerActivity.btnStar.setChecked(databaseHandler.checkSongExists(session.getLoopingSongId(), 1));
                    MusicPlayerActivity.artistName.setText(songArtist);
                    MusicPlayerActivity.songName.setText(songName);
                }

                session.saveInfo(songArtist, songName);

                session.setCurrentPlayingSongInfo(songArtist, songName);
                Utils.setSongId(session.getLoopingSongId(), MService.this);
                songId = session.getCurrentPlayingSongId();

                ListingHelper.saveSongInfoById(getApplicationContext(), session.getCurrentPlayingSongId());
                session.setDisableButtons(false);
            } catch (Exception e) {

                Log.e(TAG, "EXCEPTION: " + e.toString());
            }
            mp.start();
            notificationHandler();
            seekbarchange();
        }
    }
}
