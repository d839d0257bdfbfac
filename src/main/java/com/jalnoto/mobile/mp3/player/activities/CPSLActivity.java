/*
 * Shows one of two stored playlists, chosen by the PLAY_LIST_TYPE intent extra: 1 for favorites, 2
 * for recently played, read from DatabaseHandler as a cursor behind a list adapter. Tapping a row
 * saves that song's info, opens MusicPlayerActivity with the song id, playlist type and position,
 * and updates the session's now-playing state. A long press asks for confirmation, deletes the
 * song on a background thread, then re-queries the playlist and hands the new cursor to the
 * adapter. Banner and interstitial ads follow the same pattern as the other listing screens, and
 * the cursor is closed in onDestroy.
 */
package com.jalnoto.mobile.mp3.player.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnoto.mobile.mp3.player.R;
import com.jalnoto.mobile.mp3.player.adapter.CustomPlayListSongsAdapter;
import com.jalnoto.mobile.mp3.player.database.DatabaseHandler;
import com.jalnoto.mobile.mp3.player.extras.Keys;
import com.jalnoto.mobile.mp3.player.utils.ListingHelper;
import com.jalnoto.mobile.mp3.player.utils.Sessions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class CPSLActivity extends AppCompatActivity
{
	/**
	 * Holds the current playlist rows; it is replaced after each deletion and closed in onDestroy.
	 */
	private Cursor cursor;
	private DatabaseHandler handler;
	private CustomPlayListSongsAdapter adapter;
	private ActionBar actionbar;
	private ImageView playListImage;
	private TextView playlistName;
	private ListView playList;

	private Sessions session;
	/**
	 * Only 1 or 2 pick a playlist; any other value leaves the title empty and the cursor null.
	 */
	int playlistType;
	private InterstitialAd mInterstitialAd;
	private CountDownTimer mCountDownTimer;
	/**
	 * 0 until displayInterstitial runs, then 1; onResume loads interstitials only while it is 0.
	 */
	private int state = 0;
	private AdView adView;
	private LinearLayout adLayout;
	@Override
	protected void onCreate( Bundle savedInstanceState ) 
	{
		super.onCreate(savedInstanceState);
		setContentView( R.layout.activity_custom_playlist_song_listing );
		init();
		showAdmob();
	}
	
    private void showAdmob() 
    {
		mInterstitialAd = new InterstitialAd(this);
		adLayout=findViewById(R.id.ad_layout);
		adView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
        .addTestDevice("TEST_DEVICE_ID")
        .build();
		adView.loadAd(adRequest);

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

	private void init()
    {
    	// Defaults to 0 when the extra is missing, which matches neither branch below.
    	playlistType = getIntent().getIntExtra(Keys.PLAY_LIST_TYPE, 0);//get type of list
		actionbar = getSupportActionBar();
		actionbar.setHomeButtonEnabled(true);
		actionbar.setDisplayHomeAsUpEnabled(true);
		String title = "";
		if(playlistType == 1)
		{
			title = "Favorites";//favorite files
		}
		else if(playlistType == 2)
		{
			title = "Recently Played";//recently played files
		}
		actionbar.setTitle(title);
		handler = new DatabaseHandler(this);
		session = new Sessions(this);
		
		if(playlistType == 1)//favorites
		{
			cursor = handler.getPlaylistSongsCursor(1);
		}
		else if(playlistType == 2)//recents played
		{
			cursor = handler.getPlaylistSongsCursor(2);
		}
		
		// For a type other than 1 or 2 the adapter receives a null cursor.
		adapter = new CustomPlayListSongsAdapter(this, cursor);
		playListImage = findViewById(R.id.album_art);
		playlistName = findViewById(R.id.album_name);
		playList = findViewById(R.id.all_list);
		playListImage.setImageResource(R.drawable.album_mp3);//custom artwork
		playlistName.setText(title);
		playList.setAdapter(adapter);
		playList.setOnItemClickListener(new OnItemClickListener() 
		{
			@Override
			public void onItemClick( AdapterView<?> parent, View view, int position, long id )
			{
				// The list position is turned into a song id through the adapter's cursor, so
				// position and cursor must stay in step.
				String songId = adapter.getSongId( position );//get song id through position of playlist adapter
				ListingHelper.saveSongInfoById( getApplicationContext(), songId);//save information of the selected song
				// Extras passed on: "song_id", "custome_playlist_id" (spelled as it stands) and
				// the tapped position.
				startActivity( new Intent( CPSLActivity.this, MusicPlayerActivity.class).putExtra("song_id",songId).putExtra("custome_playlist_id", playlistType).putExtra("position", position));//open music player activity
				session.saveInfo( ListingHelper.getArtistNameBySongId( CPSLActivity.this, songId), 
					ListingHelper.getSongNameById( CPSLActivity.this, songId ));//save artist and song name of the selected song
				// The session is updated after the player activity is started, since startActivity
				// only queues the launch.
				session.saveNotiBtnState( false );
				session.resetCurrentPlayingInfo();//to reset the information on miniplayer so that new information gets displayed
				session.setLoopingSongId("");
				// RESULT_OK is set on each tap, but this activity stays open.
				setResult(RESULT_OK);
			}
		});
		
		playList.setOnItemLongClickListener( new OnItemLongClickListener() 
		{
			@Override
			public boolean onItemLongClick( AdapterView<?> parent, View view, final int position, long id )
			{
				AlertDialog.Builder dialog = new AlertDialog.Builder(CPSLActivity.this);//show alert dialog
				dialog.setMessage("Delete from playlist?");//delete from playlist in case of favorite/recents
				dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick( DialogInterface dialogInterface, int arg1 ) 
					{
						// onPreExecute and onPostExecute run on the main thread around the
						// deletion, which runs in doInBackground off the main thread, so the
						// progress dialog covers the whole operation.
						AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>()
						{
							// This field shadows the outer AlertDialog.Builder, so inside the task
							// "dialog" means the progress dialog.
							ProgressDialog dialog;
							@Override
							protected void onPreExecute() 
							{
								super.onPreExecute();
								dialog = ProgressDialog.show(CPSLActivity.this, null, "Please Wait...");
							}
							
							@Override
							protected void onPostExecute( Boolean result ) 
							{
								super.onPostExecute(result);
								adapter.notifyDataSetChanged();
								adapter.notifyDataSetInvalidated();
								// A fresh cursor is queried because the existing one does not pick
								// up the deletion; the adapter then switches to it.
								if(playlistType == 1)//favorite files
								{
									cursor = handler.getPlaylistSongsCursor(1);
									adapter.setSongsCursor(cursor);
								}
								else if(playlistType == 2)//Recently played files
								{
									cursor = handler.getPlaylistSongsCursor(2);
									adapter.setSongsCursor(cursor);
								}
								
								dialog.dismiss();
								Toast.makeText(CPSLActivity.this,"Song removed from play list",Toast.LENGTH_SHORT).show();
							}
							
							@Override
							protected Boolean doInBackground( Void... params ) 
							{
								// position is the one captured from the long press; the song id is
								// read from the adapter's cursor before it is swapped in
								// onPostExecute.
								handler.deletePlaylist( adapter.getSongId(position));
								return true;
							}
						};
						task.execute();
					}
				});
				// A null listener just closes the dialog without deleting anything.
				dialog.setNegativeButton("Cancel", null);
				dialog.show();
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		switch ( item.getItemId() )
		{
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		adapter.notifyDataSetChanged();

		if(mCountDownTimer == null)
		{
			initTimer();
		}

		// After displayInterstitial has run, state is 1 and resumes no longer load new
		// interstitials.
		if(state == 0)
		{
			mInterstitialAd = new InterstitialAd(this);
			mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
			AdRequest adRequest = new AdRequest.Builder().build();
			mInterstitialAd.loadAd(adRequest);

			mInterstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					Log.e("onAdFailedToLoad: ", "onAdLoaded() Successful");
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					Log.e("onAdFailedToLoad: ", "onAdFailedToLoad"+errorCode);
				}

			});
			// Runs for 10000 ms, ticking each 1000 ms; its callbacks only log.
			mCountDownTimer.start();
		}
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The timer is created only in onResume, so it may still be null here.
		if(mCountDownTimer!=null)
			mCountDownTimer.cancel();
		// Closes the latest cursor, which stays null when the playlist type matched neither case.
		if(cursor!=null)
			cursor.close();
	}
	private void initTimer()
	{
		mCountDownTimer = new CountDownTimer(1000*10, 1000)
		{
			public void onTick(long millisUnitFinished)
			{
				Log.e("seconds remaining: ", "" + millisUnitFinished / 1000);
			}
			public void onFinish()
			{
				Log.e("HomeActivity", "onFinish()");
			}
		};
	}
	public void displayInterstitial()
	{
		state = 1;
		// Shows the interstitial only if its request has finished loading; otherwise the failure
		// is only logged.
		if (mInterstitialAd.isLoaded())
		{
			mInterstitialAd.show();
		}
		else
		{
			Log.e("onAdFailedToLoad: ", "onAdFailedToLoad"+mInterstitialAd.hashCode());
		}
	}
}
