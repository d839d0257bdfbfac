/*
 * Main music-browser screen. On every resume, once the storage-read permission is held (asked at
 * runtime on Android 6.0 and later), it binds the small-player bar and restores its song text, art
 * and play/pause icon from Sessions. It also loads a banner ad and, until the first menu pick, a
 * fresh interstitial plus a ten-second countdown. Menu picks from HomeFrag show the interstitial,
 * then swap fragments or open CPSLActivity. Small-player taps become MService start commands while
 * the service runs; otherwise the play button looks up the saved song and starts the service
 * itself.
 */
package com.jalnoto.mobile.mp3.player.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnoto.mobile.mp3.player.R;
import com.jalnoto.mobile.mp3.player.extras.Keys;
import com.jalnoto.mobile.mp3.player.fragments.AlbumsFrag;
import com.jalnoto.mobile.mp3.player.fragments.AllSongsFrag;
import com.jalnoto.mobile.mp3.player.fragments.ArtistsFrag;
import com.jalnoto.mobile.mp3.player.fragments.HomeFrag;
import com.jalnoto.mobile.mp3.player.services.MService;
import com.jalnoto.mobile.mp3.player.utils.PlayListHandler;
import com.jalnoto.mobile.mp3.player.utils.Sessions;
import com.jalnoto.mobile.mp3.player.utils.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Main screen of the app.
 */
public class HomeActivity extends AppCompatActivity
        implements HomeFrag.ClickListener, View.OnClickListener {

    /**
     * Built in init(), so it is null until the first resume that reaches initialConfiguration();
     * onClick and the small-player click read it.
     */
    Sessions sessions;
    /**
     * Request code passed to requestPermissions and matched back in onRequestPermissionsResult;
     * both switches ignore any other code.
     */
    final private int PERMISSION_READ_EXTERNAL_STORAGE = 1999;
    /**
     * Filled from getAllSongs() on each init(); an empty array when the media store gives no rows.
     */
    private String[] songNames;
    /**
     * Static, so code outside this activity can reach the small-player views; each init()
     * reassigns them from this activity's layout, so they point at the most recently initialised
     * instance.
     */
    public static TextView artistName, songName;
    public static Button btnPlayPause, btnSPNext, btnSPPrev;
    public static LinearLayout smallPlayer;
    public static ImageView spAlbumArt;
    String TAG = "HomeActivity";
    // admob
    private InterstitialAd mInterstitialAd;
    /**
     * Holds the banner and is made visible only from the banner's onAdLoaded callback.
     */
    private LinearLayout adLayout;
    private AdView adView;

    //timer
    private CountDownTimer mCountDownTimer;

    /**
     * 0 until displayInterstitial() runs, then 1 for the rest of this instance; while it is 0,
     * each resume builds and loads a new interstitial and restarts the timer.
     */
    private int state = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*
       Setting status bar color
        */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();

            // draw system bar backgrounds and clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // finally change the color
            window.setStatusBarColor(Color.BLACK);
        }

        // The layout must be set before the fragment is added, because frag_holder lives in
        // activity_main.
        setContentView(R.layout.activity_main);

        HomeFrag main_fragment = new HomeFrag();

        // HomeFrag is added on every onCreate; its item clicks arrive in onItemClicked().
        getFragmentManager().beginTransaction()
                .add(R.id.frag_holder, main_fragment).commit();
    }

    private void initialConfiguration() {
        // init() assigns sessions and the small-player views, which resumeFunctionalityShifted()
        // uses right after this method returns.
        init();

        showAdmob();
    }


    /**
     * Displays admob
     */
    private void showAdmob() {
        // Made once: a later resume keeps the interstitial that resumeFunctionalityShifted() set up.
        if (mInterstitialAd == null)
            mInterstitialAd = new InterstitialAd(this);
        // Looked up on each call from the current content view.
        adLayout = findViewById(R.id.ad_layout);
        adView = findViewById(R.id.adView);
        // Requests from the emulator and the listed device id are marked as test requests.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("TEST_DEVICE_ID")
                .build();

        adView.loadAd(adRequest);
        // The listener is attached after loadAd; a failed load leaves ad_layout with whatever
        // visibility the layout gave it.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }
        });

    }

    /**
     * Handles the result of a permission request.
     *
     * @param requestCode => request code specified for a particular permission.
     * @param permissions => group of permissions.
     * @param grantResults => grant result after user provides the permissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // Finishes the flow that checkForPermission() began when the permission was missing.
            case PERMISSION_READ_EXTERNAL_STORAGE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    initialConfiguration();

                    resumeFunctionalityShifted();
                } else {
                    // A denial, or a cancelled request with empty arrays, closes the activity, so
                    // the screen never runs without storage access.
                    Toast.makeText(HomeActivity.this,
                            "Permission is needed to proceed.", Toast.LENGTH_LONG).show();
                    finish();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Checks for required permissions as per api version.
     * In our case, it is read external storage.
     *
     * @param REQUEST_ID => request code specified for a particular permission.
     */
    private void checkForPermission(int REQUEST_ID) {

        switch (REQUEST_ID) {
            case PERMISSION_READ_EXTERNAL_STORAGE:
                // If the permission is already held, configuration runs at once; otherwise the
                // same two calls run later from onRequestPermissionsResult once the user grants
                // it.
                if (ContextCompat.checkSelfPermission(HomeActivity.this,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(HomeActivity.this,
                            new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                            PERMISSION_READ_EXTERNAL_STORAGE);
                } else {
                    // All permissions are okay
                    initialConfiguration();

                    resumeFunctionalityShifted();
                }
                break;

            default:
                break;
        }
    }


    /**
     * Initialization of views.
     */
    private void init() {

        // A new Sessions is built on every call and marked not destroyed before any saved state is
        // read.
        sessions = new Sessions(this);
        sessions.setDestroyed(false);
        songNames = getAllSongs();

        smallPlayer = findViewById(R.id.small_player_view);
        artistName = findViewById(R.id.sp_artist_name);
        spAlbumArt = findViewById(R.id.sp_artist_art);
        songName = findViewById(R.id.sp_song_name);
        // Selecting the TextView lets a marquee-styled title scroll.
        songName.setSelected(true);
        btnPlayPause = findViewById(R.id.sp_btn_play);
        // While the service runs, the listener it set in buttonClicks() stays on the button. A Home
        // opened while it runs has none, and onClick hands the taps to the service.
        if (!MService.is_service_running || !btnPlayPause.hasOnClickListeners()) {
            // Example: with the service stopped, this activity takes the tap; with the service
            // running and a listener already attached, that listener is left in place.
            btnPlayPause.setOnClickListener(this);
        }
        btnSPNext = findViewById(R.id.sp_btn_next);
        btnSPPrev = findViewById(R.id.sp_btn_back);
        // Previous follows next's check, so both buttons get this activity as listener together or
        // neither does.
        if (!btnSPNext.hasOnClickListeners()) {
            btnSPNext.setOnClickListener(this);
            btnSPPrev.setOnClickListener(this);
        }

        // A saved song id fills the bar from Sessions; an empty one hides it. The id must not be
        // null, since equals is called on it.
        if (!sessions.getCurrentPlayingSongId().equals("")) {
            artistName.setText(sessions.spArtist());
            songName.setText(sessions.spSong());
            Utils.changeAlbumArts(HomeActivity.this, spAlbumArt, sessions.getCurrentPlayingSongId());
            smallPlayer.setVisibility(View.VISIBLE);
        } else {
            smallPlayer.setVisibility(View.GONE);
        }

        // Click for small player
        smallPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is read at click time, so the full player opens on whichever song is
                // saved when the bar is tapped.
                startActivity(new Intent(HomeActivity.this, MusicPlayerActivity.class)
                        .putExtra("song_id", sessions.getCurrentPlayingSongId())
                        .addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
            }
        });


        // true shows the play icon and false the pause icon; resumeFunctionalityShifted() makes
        // the same choice again.
        if (sessions.getNotiBtnState()) {

            btnPlayPause.setBackgroundResource(R.drawable.ic_play_white);
        } else {

            btnPlayPause.setBackgroundResource(R.drawable.ic_pause_white);
        }

        // enable strick mode
        strickMode();
    }

    @Override
    public void onResume() {
        super.onResume();

        // From Android 6.0 the permission may still be missing at runtime, so it is checked before
        // any configuration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // ask for the permission if required
            checkForPermission(PERMISSION_READ_EXTERNAL_STORAGE);
        } else {
            // permission is granted at install time before marshmallow
            initialConfiguration();

            resumeFunctionalityShifted();
        }
    }

    private void resumeFunctionalityShifted() {

        // Repeats init()'s bar setup, but passes artist and song through Utils.checkUnknown and
        // checkUnknownFull, so these texts replace the raw ones init() has just set.
        if (!sessions.getCurrentPlayingSongId().equals("")) {
            artistName.setText(Utils.checkUnknown(sessions.spArtist(), 1));
            songName.setText(Utils.checkUnknownFull(sessions.spSong(), 3));
            songName.setSelected(true);
            // show play or pause image as per the notification button state
            if (sessions.getNotiBtnState()) {

                btnPlayPause.setBackgroundResource(R.drawable.ic_play_white);
            } else {
                // show pause image
                btnPlayPause.setBackgroundResource(R.drawable.ic_pause_white);
            }

            Utils.changeAlbumArts(HomeActivity.this, spAlbumArt, sessions.getCurrentPlayingSongId());
            smallPlayer.setVisibility(View.VISIBLE);
        } else {
            smallPlayer.setVisibility(View.GONE);
        }

        // The playlist flag is cleared whenever this screen resumes with it set.
        if (sessions.getfromPlaylist()) {
            sessions.setfromPlaylist(false);
        }

        // The timer is built once per instance and reused; start() below restarts it from ten
        // seconds.
        if (mCountDownTimer == null) {
            initTimer();
        }

        // Runs on each resume until the first menu pick sets state to 1; after that, the last
        // interstitial object, loaded or not, is kept for displayInterstitial().
        if (state == 0) {
            // Replaces any instance without an ad unit that showAdmob() may have created.
            mInterstitialAd = new InterstitialAd(this);
            // set the ad unit ID
            mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));

            AdRequest adRequestInter = new AdRequest.Builder()
                    .build();

            // Load ads into Interstitial Ads
            mInterstitialAd.loadAd(adRequestInter);
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.e("onAdFailedToLoad: ", "onAdLoaded() Successful");
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    Log.e("onAdFailedToLoad: ", "onAdFailedToLoad" + i);
                }
            });
            // Each start logs the seconds remaining once a second for ten seconds, then logs
            // onFinish.
            mCountDownTimer.start();
        }
    }

    /**
     * Retrieves all the songs in the device.
     *
     * @return String array of all the songs name.
     */
    private String[] getAllSongs() {

        final String[] cursor_cols = {MediaStore.Audio.Media.TITLE};
        final String where = null;
        final Cursor cursor = this.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor_cols, where,
                null, null);
        // Stays empty when the query returns null or has no rows.
        String[] result = new String[]{};
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Sized from getCount, so i runs from 0 to count−1; three titles fill indices 0, 1
                // and 2.
                result = new String[cursor.getCount()];
                int i = 0;
                do {
                    result[i] = cursor
                            .getString(cursor
                                    .getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                    i++;
                } while (cursor.moveToNext());
            }
            // Closed only when the query returned a cursor.
            cursor.close();
        }

        return result;
    }

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void strickMode() {
        // permitAll installs a thread policy that flags nothing, so later disk or network work on
        // the main thread raises no StrictMode penalty.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }

    @Override
    public void onItemClicked(int id) {
        // show ads
        displayInterstitial();
        // displayInterstitial() runs before every branch, so even an id outside 1–5 sets state to
        // 1 and tries the ad. Ids 1–3 replace the fragment in frag_holder; 4 and 5 open
        // CPSLActivity with playlist type 2 and 1.
        if (id == 1) {
            getFragmentManager().beginTransaction().replace(R.id.frag_holder,
                    AllSongsFrag.newInstance()).commit();
        } else if (id == 2) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.frag_holder, ArtistsFrag.newInstance()).commit();
        } else if (id == 3) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.frag_holder, AlbumsFrag.newInstance()).commit();
        } else if (id == 4) {
            Intent intent = new Intent(HomeActivity.this, CPSLActivity.class);
            intent.putExtra(Keys.PLAY_LIST_TYPE, 2);
            startActivity(intent);
        } else if (id == 5) {
            Intent intent = new Intent(HomeActivity.this, CPSLActivity.class);
            intent.putExtra(Keys.PLAY_LIST_TYPE, 1);
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when no resume reached resumeFunctionalityShifted(); otherwise cancelling stops
        // further ticks once the activity is gone.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    private void initTimer() {
        // Ten seconds in total, with a tick each second; millisUntilFinished / 1000 logs whole
        // seconds, so 9500 ms logs 9.
        mCountDownTimer = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.e("seconds remaining: ", "" + millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                Log.e("HomeActivity", "onFinish()");
            }
        };
    }

    public void displayInterstitial() {
        // Set before the load check, so even a pick whose ad is not ready stops later resumes from
        // reloading. mInterstitialAd must be non-null, which showAdmob() ensures once the screen
        // has been configured.
        state = 1;
        // If Ads are loaded, show Interstitial else show nothing.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Log.e("onAdFailedToLoad: ", "onAdFailedToLoad" + mInterstitialAd.hashCode());
        }
    }

    @Override
    public void onClick(View v) {
        // The service's start command acts on these codes as on the notification's buttons:
        // 1 play/pause, 2 next, 3 previous.
        if (MService.is_service_running) {
            // Example: a tap on next gives 2; any other view, previous included, gives 3.
            int code = v.getId() == R.id.sp_btn_play ? 1 : v.getId() == R.id.sp_btn_next ? 2 : 3;
            startService(new Intent(this, MService.class).putExtra("from_notification", code));
            // Returning here means the media lookup below runs only while the service is stopped.
            return;
        }
        // With the service stopped, only play is handled; next and previous taps do nothing.
        switch (v.getId()) {

            case R.id.sp_btn_play:
                // if service is not running then play song
                if (!MService.is_service_running) {
                    String[] proj = {
                            MediaStore.Audio.Media._ID,
                            MediaStore.Audio.Media.TITLE,
                            MediaStore.Audio.Media.ARTIST,
                            MediaStore.Audio.Media.DATA,
                            MediaStore.Audio.Media.DURATION
                    };
                    // Matches the single row whose _ID equals the saved song id.
                    String where = MediaStore.Audio.Media._ID + "=?";
                    String[] whereval = {
                            sessions.getCurrentPlayingSongId()
                    };

                    final Cursor cursor = HomeActivity.this.getContentResolver()
                            .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, where, whereval, null);

                    if (cursor != null) {
                        if (cursor.moveToFirst()) {


                            // parseInt throws NumberFormatException if Utils.getSongId returns
                            // non-numeric text.
                            PlayListHandler.addToPlaylist(HomeActivity.this, Integer.parseInt(Utils.getSongId(HomeActivity.this)), -1);

                            /*
                            plays the song
                             */
                            int songData = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
                            // MService.path is set from the DATA column before the service is
                            // started with this song's id.
                            MService.path = cursor.getString(songData);

                            Intent notiIntent = new Intent(HomeActivity.this, MService.class).
                                    putExtra("song_id", sessions.getCurrentPlayingSongId());

                            // if file is not playing previously
                            if (MService.mp == null) {
                                // An existing MediaPlayer is kept along with its songId; only a
                                // newly created player takes the saved id.
                                MService.mp = new MediaPlayer();
                                MService.songId = sessions.getCurrentPlayingSongId();
                            }

                            // The icon switches to pause right after the start request, without
                            // waiting for playback.
                            startService(notiIntent);
                            // show pause image
                            btnPlayPause.setBackgroundResource(R.drawable.ic_pause_white);
                        }
                        // Closed whether or not a row matched; with no match, the service is not
                        // started and the icon stays as it was.
                        cursor.close();
                    }
                }
                break;


            default:
                break;
        }
    }
}
