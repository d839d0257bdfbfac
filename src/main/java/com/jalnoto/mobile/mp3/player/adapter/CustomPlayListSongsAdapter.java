/*
 * Shows the rows of a custom playlist whose cursor holds only song ids. For each row, getView
 * compares the id with the session's now-playing song, then runs a second query through
 * ListingHelper.getSongInfoById to get the title, artist and duration, and closes that cursor
 * after reading it. setSongsCursor swaps the source cursor and forces a rebind. getSongId maps a
 * clicked position back to its id string.
 */
package com.jalnoto.mobile.mp3.player.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jalnoto.mobile.mp3.player.R;
import com.jalnoto.mobile.mp3.player.utils.ListingHelper;
import com.jalnoto.mobile.mp3.player.utils.Sessions;
import com.jalnoto.mobile.mp3.player.utils.Utils;

public class CustomPlayListSongsAdapter extends BaseAdapter
{
	private LayoutInflater inflater;
	private Cursor cursor;
	private Context context;
	private Sessions session;

	public CustomPlayListSongsAdapter(Context context, Cursor cursor)
	{
		this.inflater = LayoutInflater.from(context);
		this.cursor = cursor;
		this.context = context;
		this.session = new Sessions(context);
	}

	public int getCount()
	{
		return this.cursor.getCount();
	}

	/**
	 * Returns the position, not the song; getSongId gives the id.
	 */
	public Object getItem(int position)
	{
		return position;
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View view, ViewGroup grp)
	{
		ViewHolder holder;
		// Inflate and cache child views only when no recycled row is offered.
		if (view == null)
		{
			holder = new ViewHolder();
			view = this.inflater.inflate(R.layout.song_item, null);

			holder.songName = view.findViewById(R.id.song_name);
			holder.songArtist = view.findViewById(R.id.song_artist);
			holder.songTime = view.findViewById(R.id.song_time);
			holder.star = view.findViewById(R.id.btn_fav);
			holder.nowPlaying = view.findViewById(R.id.now_playing);

			view.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) view.getTag();
		}

		this.cursor.moveToPosition(position);
		// getColumnIndexOrThrow throws IllegalArgumentException when a column is missing; catching
		// it returns the row with whatever fields were set before the throw.
		try
		{
			if (this.session.getNowPlayingSongId() == this.cursor.getLong(this.cursor.getColumnIndexOrThrow("song_id")))
			{
				holder.nowPlaying.setBackgroundResource(android.R.color.holo_blue_light);
			}
			else
			{
				holder.nowPlaying.setBackgroundColor(Color.TRANSPARENT);
			}

			// A separate query per bound row, keyed by the stored song id as a string.
			Cursor songDetails = ListingHelper.getSongInfoById(this.context, this.cursor.getString(this.cursor.getColumnIndexOrThrow("song_id")));
			// When no song matches the id, the count is 0 and the text fields are not set, so a
			// recycled row keeps its previous text.
			if (songDetails.getCount() > 0)
			{
				songDetails.moveToFirst();

				holder.songName.setText(Utils.checkUnknownLarge(songDetails.getString(songDetails.getColumnIndexOrThrow("title")), 3));
				holder.songArtist.setText(Utils.checkUnknownLarge(songDetails.getString(songDetails.getColumnIndexOrThrow("artist")), 1));
				holder.songTime.setText(Utils.convertMillisecToTime(songDetails.getString(songDetails.getColumnIndexOrThrow("duration"))));
			}
			// Closed whether or not a row matched, so each bind releases its own details cursor.
			songDetails.close();

			// The favourite star shares this layout but is hidden in this list.
			holder.star.setVisibility(View.GONE);
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * Moves the shared cursor and returns song_id as stored in the playlist cursor.
	 */
	public String getSongId(int position)
	{
		this.cursor.moveToPosition(position);
		int musicIdIndex = this.cursor.getColumnIndexOrThrow("song_id");
		String id = this.cursor.getString(musicIdIndex);

		return id;
	}

	/**
	 * The list rebinds every row against the new cursor after notifyDataSetChanged.
	 */
	public void setSongsCursor(Cursor songsCursor)
	{
		this.cursor = songsCursor;
		notifyDataSetChanged();
	}

	/**
	 * Holds the cached child views of one song_item row.
	 */
	public static class ViewHolder
	{
		private TextView songName;
		private TextView songArtist;
		private TextView songTime;
		private ToggleButton star;
		private LinearLayout nowPlaying;
	}
}
