/*
 * Lists songs from a cursor that already carries title, artist, duration and audio_id columns, so
 * binding a row needs no extra query. getView highlights the row whose audio_id equals the
 * session's now-playing song and hides the favourite button. getItem and getSongId both return the
 * audio_id as a string, and setPlayListSongsCursor swaps the source cursor and forces a rebind.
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
import com.jalnoto.mobile.mp3.player.utils.Sessions;
import com.jalnoto.mobile.mp3.player.utils.Utils;

public class PlayListSongsAdapter extends BaseAdapter
{
	private LayoutInflater inflater;
	private Cursor cursor;
	private Sessions session;

	public PlayListSongsAdapter(Context context, Cursor currentSongList)
	{
		this.inflater = LayoutInflater.from(context);
		this.cursor = currentSongList;
		this.session = new Sessions(context);
	}

	public int getCount()
	{
		return this.cursor.getCount();
	}

	/**
	 * Returns the song id string through getSongId rather than the position, or null when there is
	 * no cursor.
	 */
	public Object getItem(int position)
	{
		return this.cursor != null ? getSongId(position) : null;
	}

	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * Recycles rows through the ViewHolder stored in the view tag, then fills them from the row at
	 * the given position.
	 */
	public View getView(int position, View view, ViewGroup grp)
	{
		ViewHolder holder;
		if (view == null)
		{
			holder = new ViewHolder();
			view = this.inflater.inflate(R.layout.adapter_play_list, null);

			holder.songName = view.findViewById(R.id.song_name);
			holder.songArtist = view.findViewById(R.id.song_artist);
			holder.songTime = view.findViewById(R.id.song_time);
			holder.btnFav = view.findViewById(R.id.btn_fav);
			holder.nowPlaying = view.findViewById(R.id.now_playing);
			view.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) view.getTag();
		}
		// Positions the shared cursor; every column read below depends on it.
		this.cursor.moveToPosition(position);

		// audio_id is read as a long so that it compares numerically with the session's
		// now-playing id.
		if (this.session.getNowPlayingSongId() == this.cursor.getLong(this.cursor.getColumnIndexOrThrow("audio_id")))
		{
			holder.nowPlaying.setBackgroundResource(android.R.color.holo_blue_light);
		}
		else
		{
			holder.nowPlaying.setBackgroundColor(Color.TRANSPARENT);
		}

		int songTitleIndex = this.cursor.getColumnIndexOrThrow("title");
		// Title and artist go through the same Utils.checkUnknownLarge formatting as the other
		// song lists, with different second arguments.
		holder.songName.setText(Utils.checkUnknownLarge(this.cursor.getString(songTitleIndex), 3));

		int songArtistIndex = this.cursor.getColumnIndexOrThrow("artist");
		holder.songArtist.setText(Utils.checkUnknownLarge(this.cursor.getString(songArtistIndex), 1));

		int songTimeIndex = this.cursor.getColumnIndexOrThrow("duration");
		// Duration is read as a string and converted into display time by
		// Utils.convertMillisecToTime.
		holder.songTime.setText(Utils.convertMillisecToTime(this.cursor.getString(songTimeIndex)));

		holder.btnFav.setVisibility(View.GONE);

		return view;
	}

	public String getSongId(int pos)
	{
		String id;
		// moveToPosition returns false for a position outside the cursor; for a 5-row cursor, pos
		// 5 or -1 yields "0" instead of throwing.
		if (this.cursor.moveToPosition(pos))
		{
			int musicIdIndex = this.cursor.getColumnIndexOrThrow("audio_id");
			// Reading as a long and then formatting gives a plain decimal id string.
			id = String.valueOf(this.cursor.getLong(musicIdIndex));
		}
		else
		{
			id = "0";
		}
		return id;
	}

	/**
	 * Replaces the data source and makes the list rebind every row against it.
	 */
	public void setPlayListSongsCursor(Cursor mCursor)
	{
		this.cursor = mCursor;
		notifyDataSetChanged();
	}

	/**
	 * Cached child views of one adapter_play_list row.
	 */
	public static class ViewHolder
	{
		private TextView songName;
		private TextView songArtist;
		private TextView songTime;
		private ToggleButton btnFav;
		private LinearLayout nowPlaying;
	}
}
