/*
 * Builds one screen of albums for an artist from its starting intent and passes each tap on to the
 * song screen. onCreate must set the layout before init, because init looks up the list view in
 * it. init then reads both extras, queries the albums once and binds them, so the list does not
 * refresh while the screen stays open. A tapped row's album name is read back from the adapter by
 * its position. The action bar's home arrow closes the screen instead of opening a parent.
 */
package com.jalnoto.mobile.mp3.player.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.jalnoto.mobile.mp3.player.R;
import com.jalnoto.mobile.mp3.player.adapter.ArtistsAlbumsListAdapter;
import com.jalnoto.mobile.mp3.player.utils.ListingHelper;

/**
 * Lists the albums of the artist given by the "artist_id" extra, titled with the "artist_name"
 * extra; a tap opens AASActivity with that album's songs.
 */
public class ArtistAlbumActivity extends AppCompatActivity
{
	private ActionBar actionbar;
	private ListView albumsList;
	private ArtistsAlbumsListAdapter adapter;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);
		setContentView( R.layout.activity_artist_album );
		init();
	}

	private void init()
	{
		actionbar = getSupportActionBar();
		actionbar.setHomeButtonEnabled(true);
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setTitle(getIntent().getStringExtra("artist_name"));
		// A missing extra gives artist id 0.
		long artistId = getIntent().getLongExtra("artist_id", 0);
		adapter = new ArtistsAlbumsListAdapter(this, ListingHelper.getAlbumsList(this, artistId, 0, 0));
		albumsList = findViewById(R.id.all_list);
		albumsList.setAdapter(adapter);
		albumsList.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick( AdapterView<?> parent, View view, int position, long id )
			{
				startActivity(new Intent(ArtistAlbumActivity.this, AASActivity.class)
						.putExtra("album_name", adapter.getAlbumName(position)));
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
		// True is returned for every item, so any other menu item counts as handled and nothing
		// happens.
		return true;
	}
}
