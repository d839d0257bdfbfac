/*
 * Lists the songs of one album, identified by the "album_id" intent extra, in a vertical list
 * under a header with the album art, album name and artist name, and shows a banner and an
 * interstitial ad. onCreate runs init, which reads the extras and fills the header, then
 * setupRecyclerView, which relies on the albumId and list view that init set, then showAdmob,
 * which loads the banner. Each onResume redraws the list, creates the countdown timer once, and
 * while state is 0 loads a fresh interstitial. Pressing back clears the adapter's selection and
 * calls displayInterstitial, which sets state to 1 so no further interstitials are requested.
 */
package com.jalnoto.mobile.mp3.player.activities;

import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnoto.mobile.mp3.player.R;
import com.jalnoto.mobile.mp3.player.adapter.SongsAdapter;
import com.jalnoto.mobile.mp3.player.utils.ListingHelper;
import com.jalnoto.mobile.mp3.player.utils.Sessions;
import com.jalnoto.mobile.mp3.player.utils.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class ASLActivity extends AppCompatActivity
{
	private InterstitialAd mInterstitialAd;
	private CountDownTimer mCountDownTimer;
	/**
	 * 0 until displayInterstitial runs on back press, then 1; onResume loads interstitials only
	 * while it is 0.
	 */
	private int state = 0;
	private RecyclerView recyclerView;
	private ImageView albumArt;
	private ActionBar actionbar;
	private TextView albumName;
	private TextView artistName;
	private SongsAdapter adapter;
	protected String songId;
	protected String albumId;
	private AdView adView;
	private LinearLayout adLayout;
	private String albumNameParent;
	private Sessions session;
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);
		setContentView( R.layout.activity_album_song_listing );
		init();
		// Must follow init, which assigns both recyclerView and albumId.
		setupRecyclerView(recyclerView);
		showAdmob();
	}
	
    private void setupRecyclerView( RecyclerView recyclerView)
    {
		recyclerView.setLayoutManager(new LinearLayoutManager( this ));
		// The "album_id" extra has to be a decimal number string; Long.parseLong throws
		// NumberFormatException for null or any other text.
		adapter = new SongsAdapter(this,ListingHelper.getSongsList( this,Long.parseLong( albumId ), 0, 0));
		recyclerView.setAdapter(adapter);
	}
	
    private void init()
    {
    	recyclerView = findViewById(R.id.all_list);
		actionbar = getSupportActionBar();
		actionbar.setHomeButtonEnabled(true);
		actionbar.setDisplayHomeAsUpEnabled(true);
    	session = new Sessions(this);
    	albumNameParent = getIntent().getStringExtra("album_name");
    	actionbar.setTitle(albumNameParent);//to set album name as Action Bar title
    	String artistNameParent = getIntent().getStringExtra("artist_name");
    	albumId = getIntent().getStringExtra("album_id");
    	albumName = findViewById(R.id.album_name);
    	albumArt = findViewById(R.id.album_art);
    	// Yields a path or null; on null the image view keeps whatever the layout gives it.
    	String albumart = ListingHelper.getAlbumArtFromAlbumId(this,albumId);
    	if(albumart != null)
		{
			albumArt.setImageURI( Uri.parse( albumart));
		}
    	albumName.setText(Utils.checkUnknownLarge(albumNameParent,2));
    	artistName = findViewById(R.id.album_artist);
    	// Artist and album names both pass through Utils.checkUnknownLarge, with 1 for the artist
    	// and 2 for the album.
    	artistName.setText(Utils.checkUnknownLarge(artistNameParent,1));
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
		// The banner request is sent at once; its container is only revealed by the listener
		// below.
		adView.loadAd(adRequest);

		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				// The container is shown only after a banner has actually arrived, so a failed
				// load leaves it as the layout declares it.
				adLayout.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAdFailedToLoad(int i) {
				super.onAdFailedToLoad(i);
			}
		});
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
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
	public void onBackPressed() 
	{
		// The default back handling runs first; the selection reset and interstitial then happen
		// as the activity leaves.
		super.onBackPressed();
		adapter.removeSelection();
		adapter.notifyDataSetChanged();
		// Shows the interstitial loaded in onResume if it is ready; otherwise the failure is only
		// logged.
		displayInterstitial();
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// Redraws every row on each resume so the list reflects changes made while the activity
		// was in the background.
		adapter.notifyDataSetChanged();
		if(mCountDownTimer == null)
		{
			initTimer();
		}
		
		// Once back has been pressed, state is 1 and later resumes skip creating and loading
		// another interstitial.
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
			// Runs for 10000 ms, ticking each 1000 ms; it only logs and does not trigger the ad.
			mCountDownTimer.start();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The timer is created only in onResume, so it may still be null here.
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
		// isLoaded is false while the request is pending or after it failed; nothing is shown
		// then.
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
