/*
 * Shows the player screen for one song and starts the playback service for it. onCreate reads the
 * song from the launching intent, either a file URI or a "song_id" extra. It records that song and
 * the playlist ids in the Sessions store, wires the buttons, and looks up the song's file path in
 * the media store. It then gives the path and id to MService, starts the service, and fills the
 * playlist ListView. Views, adapters and the handler sit in static fields that are shared across
 * instances and reachable without an activity reference. A prepared listener on the shared
 * MediaPlayer starts a once-a-second seek bar refresh, and banner and interstitial ads load
 * alongside.
 */
package com.jalnoto.mobile.mp3.player.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.MediaStore.Audio;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.jalnoto.mobile.mp3.player.R;
import com.jalnoto.mobile.mp3.player.adapter.CustomPlayListSongsAdapter;
import com.jalnoto.mobile.mp3.player.adapter.PlayListSongsAdapter;
import com.jalnoto.mobile.mp3.player.database.DatabaseHandler;
import com.jalnoto.mobile.mp3.player.pojo.PlayListModel;
import com.jalnoto.mobile.mp3.player.services.MService;
import com.jalnoto.mobile.mp3.player.utils.ListingHelper;
import com.jalnoto.mobile.mp3.player.utils.PlayListHandler;
import com.jalnoto.mobile.mp3.player.utils.Sessions;
import com.jalnoto.mobile.mp3.player.utils.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.Random;

public class MusicPlayerActivity extends AppCompatActivity implements View.OnClickListener {
	
	public static ImageView album_image;

	public static Button btnPlay, btnNext, btnPrev, btnStop, btnPlaylist,
			btnShuffle, btnRepeat, btnAddToPlaylist;

	public static ToggleButton btnStar;

	public static TextView songName, artistName;

	public static SeekBar seeker;

	public static ImageView albumArt, equalizerImage;

	public static TextView timerStart;

	public static RelativeLayout timerContainer;

	/**
	 * Set true in onCreate and false when the shutdown button or the home/up item closes the
	 * screen.
	 */
	public static boolean isActivityRunning = false;

	// play list
	public static Button btnPlayListSong;

	private ListView playList;
	public static RelativeLayout info_layout;

	private static Context context;

	private Cursor cursor;

	/**
	 * True while the list shows rows from the app's own database, and false for a media-store
	 * playlist. It is also cleared when the list is hidden or the service is shut down.
	 */
	public static boolean isCustomPlayList = false;

	/**
	 * Handler() binds to the Looper of the thread that first initialises this class. The progress
	 * updater posts to it, and onDestroy clears it.
	 */
	public static Handler handler = new Handler();

	public static Sessions session;

	// playlist

	public static long playlist_id = 0;
	/**
	 * Read from the intent extra keyed "custome_playlist_id". A value of 0 means no database
	 * playlist.
	 */
	public static int custom_playlist_id = 0;

	public static PlayListSongsAdapter playlistSongsAdapter;

	public static CustomPlayListSongsAdapter adapter;

	public static boolean songFlag = false;

	private InterstitialAd mInterstitialAd;

	private LinearLayout adLayout;

	private AdView adView;

	/**
	 * Created lazily in onResume, started only while state is 0, and cancelled in onDestroy.
	 */
	private CountDownTimer mCountDownTimer;

	// life cycle methods

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, or Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_player);

		isActivityRunning = true;

		// dHandler and session must exist before init(), which uses both to set the star state and
		// inside its listeners.
		dHandler = new DatabaseHandler(MusicPlayerActivity.this);
		ActionBar actionbar = getSupportActionBar();
		if (actionbar != null) {
			actionbar.setHomeButtonEnabled(true);
			actionbar.setDisplayHomeAsUpEnabled(true);
		}

		session = new Sessions(MusicPlayerActivity.this);

		// addSongsToList needs the playList view and the playlist ids that init() stores, so the
		// order matters.
		init();
		addSongsToList();

		showAdmob();

	}

	private void showAdmob() {

		mInterstitialAd = new InterstitialAd(MusicPlayerActivity.this);

		adLayout = findViewById(R.id.ad_layout);

		// Create an ad.
		adView = this.findViewById(R.id.adView);

		// The emulator and the listed device are registered as test devices, so those receive test
		// ads.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("TEST_DEVICE_ID")
				.build();

		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				// The banner container is shown only once an ad arrives. A failed load leaves it
				// as it was.
				adLayout.setVisibility(View.VISIBLE);


			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);

			}
		});


	}

	@Override
	protected void onResume() {
		super.onResume();

		if (mCountDownTimer == null)
			initTimer();

		// state starts at 0 and becomes 1 in displayInterstitial, so later resumes stop requesting
		// new interstitials. The new InterstitialAd replaces the one built in showAdmob, which had
		// no ad unit id.
		if (state == 0) {
			mInterstitialAd = new InterstitialAd(MusicPlayerActivity.this);
			mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
			AdRequest interstitialAdRequest = new AdRequest.Builder().build();
			mInterstitialAd.loadAd(interstitialAdRequest);
			mInterstitialAd.setAdListener(new AdListener() {

				@Override
				public void onAdLoaded() {
					Log.e("onAdFailedToLoad: ", "onAdLoaded() Successful");
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					// Code to be executed when an ad request fails.
					super.onAdFailedToLoad(errorCode);
					Log.e("onAdFailedToLoad: ", "onAdFailedToLoad" + errorCode);
				}


			});

			// The countdown only logs the remaining seconds and triggers nothing else.
			mCountDownTimer.start();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Cancelling stops further ticks from firing after the activity is gone, and the progress
		// updates stop with it.
		if (mCountDownTimer != null)
			mCountDownTimer.cancel();
		// A null token removes every pending post, including queued progress updater runs. Because
		// the handler is static, posts queued by any other instance are removed as well.
		handler.removeCallbacksAndMessages(null);
	}

	private void initTimer() {


		// 10,000 ms in total, with a tick every 1,000 ms, so about ten onTick calls.
		mCountDownTimer = new CountDownTimer(10000, 1000) {

			@Override
			public void onTick(long millisUnitFinished) {
				Log.e("seconds remaining: ", "" + millisUnitFinished / 1000);
			}

			@Override
			public void onFinish() {
				Log.e("HomeActivity", "onFinish()");
			}
		};
	}

	public void displayInterstitial() {
		// state is set before the load check, so even a failed show stops later reloads in
		// onResume.
		state = 1;

		if (mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		} else {
			Log.e("onAdFailedToLoad: ", "onAdFailedToLoad" + mInterstitialAd.hashCode());
		}

	}

	// utility methods

	private Intent intent;
	private String path;

	/**
	 * Resolves which song to play and prepares everything for it. A data URI, such as a file
	 * opened from outside the app, is mapped to a media-store id through its path. Otherwise the
	 * "song_id" extra is used, with "10" when the extra is absent. Artist and title then go to the
	 * session, the playlist ids and position are stored, views are found and wired, and the
	 * service starts only if the media store knows the id.
	 */
	private void init() {
	    
		Intent i = getIntent();
		String currentArtist;
		String currentSong;

		if (i.getData() != null) {

			File file = new File(i.getData().getPath());
			// Returns null when no media-store row matches the path; the error toast below covers
			// that case.
			songId = ListingHelper.getSongIdByPath(MusicPlayerActivity.this,
					file.getPath());
			if (songId != null) {
				session.setCurrentPlayingSongId(songId);
				currentArtist = ListingHelper.getArtistNameBySongId(
						MusicPlayerActivity.this, songId);
				currentSong = ListingHelper.getSongNameById(
						MusicPlayerActivity.this, songId);
				session.saveInfo(currentArtist, currentSong);
				session.setCurrentPlayingSongInfo(currentArtist, currentSong);
			} else
				Toast.makeText(MusicPlayerActivity.this,
						"Oops..Something went wrong. Please try again",
						Toast.LENGTH_LONG).show();
		}

		else {
			if (getIntent().hasExtra("song_id"))
				songId = getIntent().getStringExtra("song_id");
			else
				songId = "10";
			// hasExtra can be true while the stored value is null, so the id is checked again
			// here.
			if (songId != null) {
				session.setCurrentPlayingSongId(songId);
				currentArtist = ListingHelper.getArtistNameBySongId(
						MusicPlayerActivity.this, songId);
				currentSong = ListingHelper.getSongNameById(
						MusicPlayerActivity.this, songId);

				session.saveInfo(currentArtist, currentSong);
				session.setCurrentPlayingSongInfo(currentArtist, currentSong);
			}
		}

		context = getApplicationContext();

		playlist_id = getIntent().getLongExtra("playlist_id", 0);
		custom_playlist_id = getIntent().getIntExtra("custome_playlist_id", 0);

		// The session keeps only one playlist kind, because setting one id clears the other. If
		// both extras are positive, the custom id wins since it runs second: playlist 5 with
		// custom 3 leaves the session with playlist 0 and custom 3.
		if (playlist_id > 0) {
			session.setPlayListId(playlist_id);
			session.setCustomPlayListId(0);
		}

		if (custom_playlist_id > 0) {
			session.setCustomPlayListId(custom_playlist_id);
			session.setPlayListId(0);
		}

		// Without a "position" extra, the service resumes from the last position saved in the
		// session.
		if (getIntent().hasExtra("position")) {
			MService.position = getIntent().getIntExtra("position", 0);
			session.setPlayListPosition(MService.position);
		} else {
			MService.position = session.getPlayListPosition();
		}

		MService.songId = songId;

		// The Utils copy of the id is written only while it is still the empty string.
		if (Utils.getSongId(MusicPlayerActivity.this).equals(""))
			Utils.setSongId(songId, MusicPlayerActivity.this);

		album_image = findViewById(R.id.song_album_art);
		album_image.setVisibility(View.VISIBLE);
		btnPlayListSong = findViewById(R.id.play_list_song);

		playList = findViewById(R.id.song_play_list);

		info_layout = findViewById(R.id.info_layout);

		btnAddToPlaylist = findViewById(R.id.add_to_playlist);
		btnAddToPlaylist.setOnClickListener(this);
		btnStar = findViewById(R.id.btn_star);
		btnStar.setBackgroundResource(R.drawable.btn_toggle);
		timerStart = findViewById(R.id.timer);
		// The star is checked when the song already has a row for playlist 1 in the database, the
		// same id the listener below adds and deletes.
		boolean isPlayListSong = dHandler.checkSongExists(songId, 1);
		btnStar.setChecked(isPlayListSong);
		btnPlay = findViewById(R.id.btn_play);
		btnNext = findViewById(R.id.btn_forward);
		btnPrev = findViewById(R.id.btn_backward);
		btnStop = findViewById(R.id.btn_shutdown);
		btnStop.setOnClickListener(this);
		btnRepeat = findViewById(R.id.btn_repeat);

		btnPlay.setBackgroundResource(R.drawable.ic_pause_white);

		btnStar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						ToggleButton tb = (ToggleButton) buttonView;
						// The service shows each new song's state here: only a change the user
						// made to the current song adds or deletes a row.
						String currentId = session.getCurrentPlayingSongId();
						if (tb.isChecked() == dHandler.checkSongExists(currentId, 1))
							return;
						if (tb.isChecked()) {
							PlayListModel playlist = new PlayListModel(currentId,
									1);
							dHandler.addPlaylist(playlist);
						} else
							dHandler.deletePlaylist(currentId);
					}
				});

		// repeat setting

		if (MService.is_repeat) {
			// The repeat icon follows the service's click count only when is_repeat is set.
			// Otherwise the layout's own background stays.
			if (MService.repeat_btn_clicks == 1)
				btnRepeat.setBackgroundResource(R.drawable.ic_repeat_all_white);
			else if (MService.repeat_btn_clicks == 2)
				btnRepeat.setBackgroundResource(R.drawable.ic_repeat_all_white);
			else
				btnRepeat.setBackgroundResource(R.drawable.ic_repeat_off_white);
		}

		btnShuffle = findViewById(R.id.btn_shuffle);

		// The shuffle icon changes only when both the service flag and the session's main shuffle
		// flag are on.
		if (MService.is_shuffle)
			if (session.getMainShuffle())
				btnShuffle.setBackgroundResource(R.drawable.ic_shuffle_white);

		albumArt = findViewById(R.id.album_art);

		btnPlaylist = findViewById(R.id.btn_playlist);
		btnPlaylist.setOnClickListener(this);

		artistName = findViewById(R.id.artist_name);
		// Empty-string checks keep the layout's placeholder text when the session has no name
		// saved.
		if (!session.getCurrentPlayingSongArtist().equals(""))
			artistName.setText(session.getCurrentPlayingSongArtist());

		timerContainer = findViewById(R.id.timer_container);

		if (songId != null) {
			Utils.changeAlbumArts(MusicPlayerActivity.this, albumArt, songId);
			Utils.changeAlbumArts(MusicPlayerActivity.this, album_image,
					songId);
		}

		songName = findViewById(R.id.song_title);
		if (!session.getCurrentPlayingSongName().equals(""))
			songName.setText(session.getCurrentPlayingSongName());

		seeker = findViewById(R.id.seek_bar);
		seeker.setIndeterminate(false);
		if (songId != null) {
			// Only these five columns are fetched. musicControlls later reads ARTIST, TITLE and
			// DATA from the same cursor.
			String[] proj = { Audio.Media._ID,
					Audio.Media.TITLE, Audio.Media.ARTIST, Audio.Media.DATA,
					Audio.Media.DURATION };

			String where = Audio.Media._ID + "=?";
			String[] whereval = { songId };

			cursor = getContentResolver().query(
					Audio.Media.EXTERNAL_CONTENT_URI, proj, where, whereval,
					null);

			// This runs only when the media store returns a row for the id. The path and a
			// "song_id" extra go to the service, and a shared MediaPlayer is created if none
			// exists yet.
			if (cursor != null && cursor.moveToFirst()) {
				Log.e(TAG, "at test point");
				// The chosen song id must parse as an int, or Integer.parseInt throws
				// NumberFormatException.
				PlayListHandler.addToPlaylist(MusicPlayerActivity.this,
						Integer.parseInt(songId), -1);
				// DATA holds the audio file's path on storage.
				int songDataIndex = cursor.getColumnIndexOrThrow(Audio.Media.DATA);
                path = cursor.getString(songDataIndex);

				MService.path = path;

				// The intent is kept in a field so the shutdown button can stop the same service.
				intent = new Intent(this, MService.class).putExtra("song_id",songId);


				startService(intent);

				if (MService.mp == null)
					MService.mp = new MediaPlayer();

			}

			Log.e(TAG, "mp = " + MService.mp);
			// With an id the media store does not know, no player may exist.
			if (MService.mp != null) MService.mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer player) {
							// The seek bar's maximum is the duration in milliseconds, so player
							// positions can be used as progress directly. For example, a 215000 ms
							// track at 30 s shows progress 30000.
							seeker.setMax(MService.mp.getDuration() );
							session.setSeekbarWidth(seeker.getWidth());
							startPlayProgressUpdater();

				}
			});

			Random r = new Random();
			// nextInt(2) yields 0 or 1, so visualizerIndex is 1 or 2.
			visualizerIndex = r.nextInt(2) + 1;
			// musicControlls reads this same cursor, so it has to run before the close on the next
			// line.
			musicControlls();
			cursor.close();

		} else
			Toast.makeText(MusicPlayerActivity.this,
					"Oops.. Something went wrong. Please try another song.",
					Toast.LENGTH_SHORT).show();

		// A tap moves the service's cursor to the tapped row and then triggers btnPlayListSong,
		// whose listener is not set here. It then swaps in a fresh cursor so the list redraws. The
		// session's custom id decides between the database list and the media-store list.
		playList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (session.getCustomPlayListId() > 0) {
							MService.custom_playlist_cursor.moveToPosition(position);
							btnPlayListSong.performClick();
							adapter.setSongsCursor(dHandler
									.getPlaylistSongsCursor(session
											.getCustomPlayListId()));
							adapter.notifyDataSetChanged();
						} else {
							MService.playlist_cursor.moveToPosition(position);
							btnPlayListSong.performClick();
							playlistSongsAdapter
									.setPlayListSongsCursor(PlayListHandler
											.getPlaylistMembers(MusicPlayerActivity.this,
													session.getPlayListId(), 0,
													0));
							playlistSongsAdapter.notifyDataSetChanged();
						}

					}
				});
	}

	@Override
	public void onClick(View v) {
		// Only the shutdown, add-to-playlist and playlist buttons register this listener in init.
		switch (v.getId()) {
		case R.id.btn_shutdown:
			// intent stays null when no song was found, and then there is no service to stop.
			if (intent != null)
				stopService(intent);

			isActivityRunning = false;

			MService.is_service_running = false;
			isCustomPlayList = false;

			// Clears the saved playback state so the next launch starts fresh, with an empty song
			// id, position 0 and now-playing values of -1.
			session.saveNotiBtnState(false);
			session.resetLooping();
			session.resetCurrentPlayingInfo();
			session.setCurrentPlayingSongId("");
			session.setNowPlaying(-1, -1, -1);
			session.setPlayListPosition(0);

			adapter=null;
			playlistSongsAdapter=null;

			finish();

			break;
		case R.id.add_to_playlist:

			Utils.addToPlaylist(MusicPlayerActivity.this,
					session.getCurrentPlayingSongId());

			break;

		case R.id.btn_playlist:
			// Toggles between the song list and the info panel. Hiding the list also clears
			// isCustomPlayList.
			if (!isPlayListShowing) {
				isPlayListShowing = true;
				playList.setVisibility(View.VISIBLE);
				info_layout.setVisibility(View.GONE);

			} else {
				playList.setVisibility(View.GONE);
				info_layout.setVisibility(View.VISIBLE);
				isPlayListShowing = false;
				isCustomPlayList = false;
			}

			break;
		default:
			break;
		}

	}

	// music controlls

	public static void startPlayProgressUpdater() {
		// Refreshes the seek bar from the shared player. While the player is playing, it reposts
		// itself every 1000 ms, so the loop stops by itself once playback pauses or ends;
		// onPrepared starts it again. With no player, it resets to 0 and "0:00".
		if (MService.mp == null) {
			seeker.setProgress(0);
			timerStart.setText("0:00");
		} else {
			seeker.setProgress(MService.mp.getCurrentPosition());

			if (MService.mp.isPlaying()) {

				Runnable progressUpdater = new Runnable() {
					public void run() {
						startPlayProgressUpdater();

					}
				};
				handler.postDelayed(progressUpdater, 1000);
			} else
				seeker.setProgress(MService.mp.getCurrentPosition());
		}

	}

	/**
	 * Tracks which panel btn_playlist is showing.
	 */
	public boolean isPlayListShowing = false;

	String TAG = "MusicPlayerActivity";
	private int visualizerIndex = 0;
	private DatabaseHandler dHandler;
	/**
	 * 0 until displayInterstitial runs, and 1 afterwards.
	 */
	private int state = 0;

	// playlist methods

	private void addSongsToList() {
		// A positive custom id loads the database cursor. Otherwise it loads the members of the
		// session's media-store playlist, which may be id 0. Afterwards only one of the two static
		// adapters is non-null.
		if (session.getCustomPlayListId() > 0) {
			Log.e("Custom play list id :", "id = "
					+ session.getCustomPlayListId());
			adapter = new CustomPlayListSongsAdapter(MusicPlayerActivity.this,
					dHandler.getPlaylistSongsCursor(session
							.getCustomPlayListId()));
			playList.setAdapter(adapter);
			playlistSongsAdapter = null;
			isCustomPlayList = true;

		} else {
			Log.e("play list id :", "id = " + session.getPlayListId());
			playlistSongsAdapter = new PlayListSongsAdapter(
					MusicPlayerActivity.this, PlayListHandler.getPlaylistMembers(
							MusicPlayerActivity.this, session.getPlayListId(),
							0, 0));
			playList.setAdapter(playlistSongsAdapter);
			isCustomPlayList = false;
			adapter = null;

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 123 with RESULT_OK resumes a paused player by clicking the play button. Request
		// 100 reapplies the audio effects only while music is playing.
		if (requestCode == 123 && resultCode == RESULT_OK) {
			if (MService.mp != null)
				if (!MService.mp.isPlaying())
					btnPlay.performClick();
		}

		else if (requestCode == 100 && MService.mp != null
				&& MService.mp.isPlaying())
			MService.applyAudioEffects();
	}

	private String songId;

	/**
	 * Reads the first row of the cursor from init. Names saved in the session take priority over
	 * media-store tags for the text views and for MService's display fields.
	 */
	public void musicControlls() {

		try {

			int artistindex = cursor.getColumnIndexOrThrow(Audio.Media.ARTIST);
			if (cursor != null && cursor.moveToFirst()) {
				String artist = cursor.getString(artistindex);

				int titleIndex = cursor
						.getColumnIndexOrThrow(Audio.Media.TITLE);
				String title = cursor.getString(titleIndex);

				MService.songName = session.getCurrentPlayingSongArtist().equals("") ? title
						: session.getCurrentPlayingSongArtist();
				MService.songArtist = session.getCurrentPlayingSongArtist()
						.equals("") ? artist : session
						.getCurrentPlayingSongArtist();

				if (session.getCurrentPlayingSongArtist().equals("")) {
					// When the session has no name, the raw tag goes through checkUnknownLarge,
					// with 1 for the artist and 3 for the title, before it is shown.
					artistName.setText(Utils.checkUnknownLarge(artist,
							1));
					MService.songArtist = Utils.checkUnknownLarge(artist,
							1);
				} else {
					artistName.setText(session.getCurrentPlayingSongArtist());
					MService.songArtist = session
							.getCurrentPlayingSongArtist();
				}

				if (session.getCurrentPlayingSongName().equals("")) {
					songName.setText(Utils.checkUnknownLarge(title,
							3));
					MService.songName = Utils.checkUnknownLarge(title,
							3);
				} else {
					songName.setText(session.getCurrentPlayingSongName());
					MService.songName = session.getCurrentPlayingSongName();
				}

				String filename = Utils.getFileNameWithoutExtension(cursor
						.getString(cursor.getColumnIndexOrThrow(Audio.Media.DATA)));
				if (title.equals("") && filename != null) {

				}
			}

		} catch (IndexOutOfBoundsException ioe) {
			ioe.printStackTrace();
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home/up marks the session as coming from a playlist and closes the screen without
		// stopping the service. The method returns true for every item, so all menu selections are
		// consumed here.
		if (item.getItemId() == android.R.id.home) {

			isActivityRunning = false;
			session.setfromPlaylist(true);
			finish();

		}
		return true;
	}

}
