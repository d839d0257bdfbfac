/*
 * Drives a RecyclerView of songs from a cursor with _id, title, artist and duration columns. The
 * constructor starts a background rebuild of playlist 3 from the cursor's ids. Tapping a row opens
 * MusicPlayerActivity on that song with playlist 3 and the row position, and updates the session.
 * Long-pressing the row's main layout offers three actions: add to a playlist, play, or remove the
 * file. The star on each row adds the song to or removes it from playlist 1 through
 * DatabaseHandler. The cursor is shared mutable state: binding, getSongId and task all move it
 * before reading, so each read must follow its own move.
 */
package com.jalnoto.mobile.mp3.player.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jalnoto.mobile.mp3.player.R;
import com.jalnoto.mobile.mp3.player.activities.MusicPlayerActivity;
import com.jalnoto.mobile.mp3.player.database.DatabaseHandler;
import com.jalnoto.mobile.mp3.player.pojo.PlayListModel;
import com.jalnoto.mobile.mp3.player.utils.ListingHelper;
import com.jalnoto.mobile.mp3.player.utils.PlayListHandler;
import com.jalnoto.mobile.mp3.player.utils.Sessions;
import com.jalnoto.mobile.mp3.player.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SongsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	private LayoutInflater inflater;
	private Cursor cursor;
	private Sessions session;
	/**
	 * Holds only the most recently created holder; each onCreateViewHolder call overwrites it.
	 */
	RecyclerItemViewHolder recyclerItemViewHolder;
	/**
	 * Set on long click and read later by the dialog's click listener, so the dialog acts on the
	 * song that was long-pressed.
	 */
	protected String songId;
	private Activity activity;
	/**
	 * Used on the main thread for the favourite check during binding and on the background thread
	 * by task.
	 */
	final DatabaseHandler handler;
	/**
	 * Positions drawn as selected during binding; removeSelection replaces it with an empty array.
	 */
	private SparseBooleanArray mSelectedItemsIds;

	public SongsAdapter(Activity activity, Cursor cursor)
	{

		this.inflater = LayoutInflater.from(activity);
		this.cursor = cursor;
		this.activity = activity;
		this.session = new Sessions(activity);
		mSelectedItemsIds = new SparseBooleanArray();
		handler = new DatabaseHandler(activity);
		// Every new adapter clears playlist 3 and refills it in the background, with ids read from
		// the cursor on this thread.
		task();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// Captured for the song-name lookup inside the click callbacks.
		final Context context = parent.getContext();

		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.songs_list_adapter, parent, false);
		// Each holder gets its own callback object, and positions reach it from getLayoutPosition
		// when the click happens.
		recyclerItemViewHolder = new RecyclerItemViewHolder(v, new RecyclerItemViewHolder.IMyViewHolderClicks()
		{

			@Override
			public void onSongClick(View caller, int position)
			{
				String songId = getSongId(position);
				ListingHelper.saveSongInfoById(activity, songId);

				// Playlist id 3 is the one task fills from this cursor in row order, so position
				// identifies the same song in that playlist.
				activity.startActivity(new Intent(activity, MusicPlayerActivity.class)
						.putExtra("song_id", songId)
						.putExtra("custome_playlist_id", 3)
						.putExtra("position", position));

				// After launching the player, the session stores artist and title, resets the
				// notification-button flag and the current playing info, and clears the looping
				// song.
				session.saveInfo(ListingHelper.getArtistNameBySongId(activity, songId), ListingHelper.getSongNameById(context, songId));
				session.saveNotiBtnState(false);
				session.resetCurrentPlayingInfo();
				session.setLoopingSongId("");
			}

			@Override
			public void onLongClick(View view, final int position)
			{
				// A null view is ignored, so no dialog is shown.
				if (view != null)
				{
					try
					{
						Log.e("position", "long click position " + position);
						Log.e("position", "long click view " + view.toString());
						songId = getSongId(position);
						AlertDialog.Builder builderSingle = new AlertDialog.Builder(activity);
						builderSingle.setCancelable(true);

						// The order of these entries fixes the which values handled below: 0 add,
						// 1 play, 2 remove.
						final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(activity, R.layout.dialog_row_item);
						arrayAdapter.add("Add To Playlist");
						arrayAdapter.add("Play");
						arrayAdapter.add("Remove From SDCard");

						builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// which is the index of the tapped entry in arrayAdapter.
								if (which == 0)
								{
									Utils.addToPlaylist(activity, songId);
								}
								else if (which == 1)
								{
									ListingHelper.saveSongInfoById(activity, songId);
									activity.startActivity(new Intent(activity, MusicPlayerActivity.class)
											.putExtra("song_id", songId)
											.putExtra("custome_playlist_id", 3)
											.putExtra("position", position));
									session.saveInfo(ListingHelper.getArtistNameBySongId(activity, songId), ListingHelper.getSongNameById(context, songId));
									session.saveNotiBtnState(false);
									session.resetCurrentPlayingInfo();
									session.setLoopingSongId("");
								}
								else
								{
									// The row goes once the song is gone from the media store.
									Utils.showRemoveFileAlert(activity, songId, new Runnable()
									{
										@Override
										public void run()
										{
											// The cursor is reloaded before the removal animation
											// so that later binds read the shortened data.
											cursor.requery();
											notifyItemRemoved(position);
										}
									});
								}
							}
						});
						builderSingle.show();
					}
					catch (NullPointerException e)
					{
						e.printStackTrace();
					}
				}
			}
		});
		return recyclerItemViewHolder;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position)
	{
		final RecyclerItemViewHolder holder = (RecyclerItemViewHolder) viewHolder;
		try
		{
			// Binding moves the shared cursor; getSongId and task also move it.
			this.cursor.moveToPosition(position);

			// The > -1 test means a session id of -1 or lower never highlights a row.
			if (this.session.getNowPlayingSongId() > -1L && this.session.getNowPlayingSongId() == cursor.getLong(cursor.getColumnIndexOrThrow("_id")))
			{
				holder.nowPlaying.setBackgroundResource(android.R.color.holo_blue_light);
			}
			else
			{
				holder.nowPlaying.setBackgroundColor(Color.TRANSPARENT);
			}

			int songTitleIndex = cursor.getColumnIndexOrThrow("title");
			holder.songName.setText(Utils.checkUnknownLarge(this.cursor.getString(songTitleIndex), 3));

			int songArtistIndex = cursor.getColumnIndexOrThrow("artist");
			holder.songArtist.setText(Utils.checkUnknownLarge(this.cursor.getString(songArtistIndex), 1));

			int songTimeIndex = cursor.getColumnIndexOrThrow("duration");
			holder.songTime.setText(Utils.convertMillisecToTime(this.cursor.getString(songTimeIndex)));
			holder.favStar.setBackgroundResource(R.drawable.btn_toggle);
			// The star starts checked when this song is already in playlist 1.
			holder.favStar.setChecked(handler.checkSongExists(cursor.getString(cursor.getColumnIndexOrThrow("_id")), 1));
			// This replaces the listener the holder set on the star in its constructor, so a star
			// tap toggles the favourite instead of opening the song. The position captured is the
			// one at bind time.
			holder.favStar.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					ToggleButton tb = (ToggleButton) view;

					// ToggleButton flips its checked state before onClick runs, so isChecked
					// reports the new state: checked adds the song, unchecked removes it.
					if (tb.isChecked())
					{
						insertFavSong(position);
					}
					else
					{
						deleteFavSong(position);
					}
				}
			});

			// Selected positions get blue as well; the others keep the now-playing background.
			if (mSelectedItemsIds.get(position))
				holder.nowPlaying.setBackgroundColor(activity.getResources().getColor(android.R.color.holo_blue_light));
		}

		catch (Exception e)
		{
			// Any exception while binding leaves the row with whatever fields were set before it.
			e.printStackTrace();
		}
	}

	@Override
	public int getItemCount()
	{
		// A null cursor shows an empty list instead of throwing.
		return this.cursor == null ? 0 : this.cursor.getCount();
	}

	/**
	 * Removes by song id alone through a fresh DatabaseHandler.
	 */
	public void deleteFavSong(int position)
	{
		String songId = getSongId(position);
		DatabaseHandler handler = new DatabaseHandler(activity);
		handler.deletePlaylist(songId);
	}

	public void insertFavSong(int position)
	{
		String songId = getSongId(position);
		DatabaseHandler handler = new DatabaseHandler(activity);
		// Playlist 1 is the same one the star's checked state is read from during binding.
		PlayListModel playlist = new PlayListModel(songId, 1);
		handler.addPlaylist(playlist);
	}

	/**
	 * Moves the shared cursor and returns _id as a decimal string.
	 */
	public String getSongId(int position)
	{
		this.cursor.moveToPosition(position);
		int musicIdIndex = this.cursor.getColumnIndexOrThrow("_id");
		String id = String.valueOf(this.cursor.getLong(musicIdIndex));

		return id;
	}

	/**
	 * The new empty array plus a full rebind drops every selection highlight.
	 */
	public void removeSelection()
	{
		mSelectedItemsIds = new SparseBooleanArray();
		notifyDataSetChanged();
	}

	/**
	 * Routes row taps and long presses to the adapter's IMyViewHolderClicks callback.
	 */
	public static class RecyclerItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener
	{
		public TextView songName;
		public TextView songArtist;
		public TextView songTime;
		public LinearLayout nowPlaying;
		public ToggleButton favStar;
		public RelativeLayout main_layout;
		public IMyViewHolderClicks mListener;

		public RecyclerItemViewHolder(View view, RecyclerItemViewHolder.IMyViewHolderClicks listener)
		{
			super(view);

			mListener = listener;
			this.main_layout = view.findViewById(R.id.main_layout);
			this.songName = view.findViewById(R.id.song_name);
			this.songArtist = view.findViewById(R.id.song_artist);
			this.songTime = view.findViewById(R.id.song_time);
			this.favStar = view.findViewById(R.id.btn_fav);
			this.nowPlaying = view.findViewById(R.id.now_playing);
			this.favStar.setOnClickListener(this);
			view.setOnClickListener(this);
			// Long presses are listened for only on main_layout, while taps are listened for on
			// the whole row.
			this.main_layout.setOnLongClickListener(this);
		}

		@Override
		public void onClick(View v)
		{
			mListener.onSongClick(v, getLayoutPosition());
		}

		@Override
		public boolean onLongClick(View v)
		{
			boolean rcode = false;
			// Returning true only for the RelativeLayout consumes that long press.
			if (v instanceof RelativeLayout)
			{
				mListener.onLongClick(v, getLayoutPosition());
				rcode = true;
			}
			return rcode;
		}

		/**
		 * Callbacks that the adapter implements for row taps and long presses.
		 */
		public static interface IMyViewHolderClicks
		{
			public void onSongClick(View caller, int position);

			void onLongClick(View v, int position);
		}
	}

	// Rebuilds playlist 3 in the background from the songs in the cursor.
	public void task()
	{
		try
		{
			// Only the thread that binds the rows moves the cursor: the ids are read here.
			final List<Integer> ids = new ArrayList<>();
			// On an empty cursor, moveToFirst returns false and ids stays empty, yet the
			// background step still clears playlist 3.
			if (cursor != null && cursor.moveToFirst())
			{
				do
				{
					// Each long id is cast to int before it is stored.
					ids.add((int) cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
				}
				while (cursor.moveToNext());
			}
			AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>()
			{
				@Override
				protected Void doInBackground(Void... params)
				{
					// The playlist is cleared first, then the ids are added back one at a time in
					// cursor order.
					handler.deleteAllSongsFromPlaylist(String.valueOf(3));
					for (int id : ids)
					{
						PlayListHandler.addToPlaylist(activity, id, 3);
					}

					return null;
				}
			};

			// Runs the clear and refill off the main thread; the cursor is left past its last row,
			// but every later read moves it first.
			task.execute();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
