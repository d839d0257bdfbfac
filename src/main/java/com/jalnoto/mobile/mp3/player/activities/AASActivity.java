/*
 * Lists the songs of one album, named by the "album_name" intent extra, in a two-column grid, and
 * loads an interstitial ad while the screen is in use. onCreate builds the action bar, list and
 * adapter in init, then calls showAdmob. Each onResume redraws the list, creates the countdown
 * timer once, and while state is 0 loads a fresh interstitial and starts the timer.
 * displayInterstitial sets state to 1, so later resumes stop requesting interstitials, and it
 * shows the ad only once loading has finished.
 */
package com.jalnoto.mobile.mp3.player.activities;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;

import com.jalnoto.mobile.mp3.player.R;
import com.jalnoto.mobile.mp3.player.adapter.SongsAdapter;
import com.jalnoto.mobile.mp3.player.utils.ListingHelper;
import com.jalnoto.mobile.mp3.player.utils.Sessions;
import com.jalnoto.mobile.mp3.player.utils.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AASActivity extends AppCompatActivity
{
	/**
	 * Replaced by a new instance on every resume while state is 0, so displayInterstitial always
	 * works on the most recent request.
	 */
	private InterstitialAd mInterstitialAd;
	private CountDownTimer mCountDownTimer;
	/**
	 * 0 until displayInterstitial runs, then 1 for the rest of this instance; onResume loads
	 * interstitials only while it is 0.
	 */
	private int state = 0;
	private ActionBar actionbar;
	private SongsAdapter adapter;
	private RecyclerView rv_albums;
	private Sessions session;
	protected String songId;
	ArrayAdapter<CharSequence> spinnerAdapter; 
	String album_name;
	View doneButton;
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);
		setContentView( R.layout.activity_artist_album_song_actvity );
		// init creates the adapter that onResume refreshes, so it has to run here in onCreate.
		init();
		showAdmob();
	}
	
    private void showAdmob() 
    {
		mInterstitialAd = new InterstitialAd(this);
		AdRequest adRequest = new AdRequest.Builder()
		    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		    .addTestDevice("TEST_DEVICE_ID")
		    .build();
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

	private void init() 
	{
		actionbar = getSupportActionBar();
		album_name = getIntent().getStringExtra("album_name");
		// getStringExtra yields null when the extra is absent; the name goes through
		// Utils.checkUnknownLarge before it is shown.
		actionbar.setTitle(Utils.checkUnknownLarge(album_name,2));
		session = new Sessions(this);
		actionbar.setHomeButtonEnabled(true);
		actionbar.setDisplayHomeAsUpEnabled(true);
		rv_albums = findViewById(R.id.rv_albums);
		setupRecyclerView(rv_albums);
	}
	
	private void setupRecyclerView(RecyclerView recyclerView) 
	{
		recyclerView.setLayoutManager(new GridLayoutManager(this,2));
		// The song list is queried once, by album name rather than by id, when the screen is
		// created.
		adapter = new SongsAdapter(this,ListingHelper.getSongsList(this,album_name,0, 0));
		recyclerView.setAdapter(adapter);
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// Redraws every row on each resume so the grid reflects changes made while the activity
		// was in the background.
		adapter.notifyDataSetChanged();
		
		// The timer is built lazily on the first resume and kept for later resumes.
		if(mCountDownTimer == null)
		{
			initTimer();
		}
		
		if(state == 0)
		{
			mInterstitialAd = new InterstitialAd(this);
			mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
			AdRequest adRequest = new AdRequest.Builder().build();
			mInterstitialAd.loadAd(adRequest);
			
			mInterstitialAd.setAdListener(new AdListener() 
			{
				@Override
				public void onAdLoaded() 
				{
					Log.e("onAdFailedToLoad: ", "onAdLoaded() Successful");
				}
				
				@Override
				public void onAdFailedToLoad(int errorCode) 
				{
					super.onAdFailedToLoad(errorCode);
					Log.e("onAdFailedToLoad: ", "onAdFailedToLoad"+errorCode);
				}
				
			});
			// Runs for 10000 ms with a tick each 1000 ms, logging the whole seconds left, e.g.
			// 4500 ms left logs 4.
			mCountDownTimer.start();
		}
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		// The timer is only created in onResume, so it is still null if the activity is destroyed
		// before its first resume.
		if(mCountDownTimer!=null)
			mCountDownTimer.cancel();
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
		// isLoaded is false while the request is pending or after it failed; in that case nothing
		// is shown and only the ad object's hash code is logged.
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
