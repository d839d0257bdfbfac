/*
 * Lists every song from a media-store cursor with its title, artist, duration, a favourite toggle
 * and a now-playing highlight. On creation it also rebuilds playlist 3 from the cursor's song ids,
 * and the player is always started with that playlist id. A tap opens MusicPlayerActivity with the
 * song id, playlist 3 and the row position, then updates the Sessions store. A long press offers a
 * three-item dialog: add to a playlist, play, or remove the file. Favourites are kept in playlist
 * 1 through DatabaseHandler. Each bind and getter moves the shared cursor before reading, so no
 * read relies on an earlier position.
 */
package com.jalnoto.mobile.mp3.player.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.provider.BaseColumns;
import android.provider.MediaStore;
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

public class AllSongsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    String TAG = "AllSongsAdapter";
    private Cursor cursor;
    private Activity activity;
    private Sessions session;

    /**
     * Positions marked selected. A bind paints a true entry blue, and removeSelection empties the
     * whole set.
     */
    private SparseBooleanArray mSelectedItemsIds;
    RecyclerItemViewHolder view_holder;
    /**
     * Song id of the last long-pressed row. The dialog's handler reads this field when an item is
     * picked, so a later long press overwrites it.
     */
    protected String songId;
    /**
     * Used on the binding thread to check favourites, and on task()'s worker thread to clear
     * playlist 3.
     */
    final DatabaseHandler handler;

    public AllSongsAdapter(Activity activity, Cursor cursor) {
        this.cursor = cursor;
        this.activity = activity;
        session = new Sessions(activity);
        mSelectedItemsIds = new SparseBooleanArray();
        handler = new DatabaseHandler(activity);
        // The rebuild starts before any row is bound. It reads the ids from this same cursor here,
        // on the thread that binds the rows, and writes them from a worker thread.
        task();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        final Context context = parent.getContext();
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.song_item, parent, false);
        // Receives taps and long presses together with the holder's layout position.
        view_holder = new RecyclerItemViewHolder(v, new RecyclerItemViewHolder.IMyViewHolderClicks() {
            @Override
            public void onSongClick(View caller, int position) {
                // The song's info is saved by id before the player starts. After that the session
                // gets the artist and title, the notification button turned off, the current
                // playing info reset, and the looping id cleared.
                String songId = getSongId(position);
                ListingHelper.saveSongInfoById(activity, songId);
                activity.startActivity(new Intent(activity, MusicPlayerActivity.class)
                        .putExtra("song_id", songId)
                        .putExtra("custome_playlist_id", 3)
                        .putExtra("position", position));
                session.saveInfo(ListingHelper.getArtistNameBySongId(activity, songId),
                        ListingHelper.getSongNameById(context, songId));
                session.saveNotiBtnState(false);
                session.resetCurrentPlayingInfo();
                session.setLoopingSongId("");
            }

            @Override
            public void onLongClick(View view, final int position) {
                // A null view opens no dialog. A NullPointerException thrown while building the
                // dialog is printed and no dialog shows.
                if (view != null) {
                    try {
                        songId = getSongId(position);
                        AlertDialog.Builder builderSingle = new AlertDialog.Builder(activity);
                        builderSingle.setCancelable(true);
                        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                                activity,
                                R.layout.dialog_row_item);
                        // The order of the items sets the which index below: 0 adds to a playlist,
                        // 1 plays, and 2 removes the file.
                        arrayAdapter.add("Add To Playlist");
                        arrayAdapter.add("Play");
                        arrayAdapter.add("Remove From SDCard");

                        builderSingle.setAdapter(arrayAdapter,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        if (which == 0) {
                                            Utils.addToPlaylist(activity, songId);
                                        } else if (which == 1) {
                                            // Same steps as a plain tap, so both paths start the
                                            // player with identical extras and session state.
                                            ListingHelper.saveSongInfoById(activity,
                                                    songId);
                                            activity.startActivity(new Intent(activity,
                                                    MusicPlayerActivity.class).putExtra(
                                                    "song_id", songId).putExtra("custome_playlist_id", 3).putExtra("position", position));
                                            session.saveInfo(ListingHelper.getArtistNameBySongId(activity, songId),
                                                    ListingHelper.getSongNameById(context, songId));
                                            session.saveNotiBtnState(false);
                                            session.resetCurrentPlayingInfo();
                                            session.setLoopingSongId("");

                                        } else {
                                            // The row goes once the song is gone from the media
                                            // store.
                                            Utils.showRemoveFileAlert(activity, songId, new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Requery reloads the cursor first, so getItemCount
                                                    // already counts one row fewer when the removal is
                                                    // announced.
                                                    cursor.requery();
                                                    notifyItemRemoved(position);
                                                }
                                            });
                                        }
                                    }
                                });
                        builderSingle.show();

                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        return view_holder;
    }


    /**
     * <pre>
     * Bind data to list inflate from adapter.
     * {@inheritDoc}
     * </pre>
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder,
                                 final int position) {
        RecyclerItemViewHolder holder = (RecyclerItemViewHolder) viewHolder;
        try {
            // The whole bind sits inside the try. On any exception the trace is printed and the
            // holder may keep text from the row it last showed.
            cursor.moveToPosition(position);

            // A negative now-playing id highlights nothing, and the else branch clears any
            // highlight on a recycled holder.
            if (session.getNowPlayingSongId() > -1
                    && session.getNowPlayingSongId() == cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID))) {
                holder.nowPlaying.setBackgroundResource(android.R.color.holo_blue_light);
            } else {
                holder.nowPlaying.setBackgroundColor(Color.TRANSPARENT);
            }

            int songTitleIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.TITLE);
            holder.songName.setText(Utils.checkUnknownLarge(cursor.getString(songTitleIndex), 3));

            int songArtistIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ARTIST);
            holder.songArtist.setText(Utils.checkUnknownLarge(cursor.getString(songArtistIndex), 1));

            int songTimeIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DURATION);
            // The duration column holds milliseconds as a string, which
            // Utils.convertMillisecToTime formats for display.
            holder.songTime.setText(Utils.convertMillisecToTime(cursor.getString(songTimeIndex)));

            holder.favStar.setBackgroundResource(R.drawable.btn_toggle);
            // The star is checked when this song's id is found in playlist 1, the list that
            // insertFavSong adds to.
            holder.favStar.setChecked(handler.checkSongExists(cursor.getString(cursor.getColumnIndexOrThrow(BaseColumns._ID)), 1));
            // This replaces the holder's own star listener, so after a bind a star tap toggles the
            // favourite instead of opening the song. ToggleButton flips its state before the
            // listener runs, so isChecked already gives the new state. The position used is the
            // one captured at bind time.
            holder.favStar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ToggleButton tb = (ToggleButton) view;
                    if (tb.isChecked()) {
                        insertFavSong(position);
                    } else {
                        deleteFavSong(position);
                    }
                }
            });
            // A selected row is blue as well; the others keep the now-playing background.
            if (mSelectedItemsIds.get(position))
                holder.nowPlaying.setBackgroundColor(activity.getResources().getColor(android.R.color.holo_blue_light));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    /**
     * Opens its own DatabaseHandler and passes the song id to deletePlaylist.
     */
    public void deleteFavSong(int position) {
        String songId = getSongId(position);
        DatabaseHandler handler = new DatabaseHandler(activity);
        handler.deletePlaylist(songId);
    }

    /**
     * Stores a (songId, 1) entry, which puts the song in playlist 1, the list the star checks.
     */
    public void insertFavSong(int position) {
        String songId = getSongId(position);
        DatabaseHandler handler = new DatabaseHandler(activity);
        PlayListModel playlist = new PlayListModel(songId, 1);
        handler.addPlaylist(playlist);
    }

    /**
     * Reads _ID as a long and turns it into decimal text. For example, 42 becomes "42", the form
     * used in extras and database calls.
     */
    public String getSongId(int position) {
        cursor.moveToPosition(position);
        int musicIdIndex = cursor.getColumnIndexOrThrow(BaseColumns._ID);
        String id = String.valueOf(cursor.getLong(musicIdIndex));
        return id;
    }

    /**
     * Swaps in a new empty array and rebinds every row, so no selection blue stays on screen.
     */
    public void removeSelection() {
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public static class RecyclerItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public TextView songName;
        public LinearLayout nowPlaying;
        public TextView songArtist, songTime;
        public ToggleButton favStar;
        public IMyViewHolderClicks mListener;
        public RelativeLayout main_layout;

        public RecyclerItemViewHolder(View view, IMyViewHolderClicks listener) {
            super(view);
            mListener = listener;
            main_layout = view.findViewById(R.id.main_layout);
            songName = view.findViewById(R.id.song_name);
            songArtist = view.findViewById(R.id.song_artist);
            songTime = view.findViewById(R.id.song_time);
            favStar = view.findViewById(R.id.btn_fav);
            nowPlaying = view.findViewById(R.id.now_playing);
            // Star taps go to onSongClick only until onBindViewHolder installs its own listener on
            // the star.
            favStar.setOnClickListener(this);
            view.setOnClickListener(this);
            // Long presses are listened for on the main layout only, not on the whole row view.
            main_layout.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            mListener.onSongClick(v, getLayoutPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            // Only the RelativeLayout main layout forwards the press. Returning true consumes it,
            // so no tap follows.
            if(v instanceof RelativeLayout){
                mListener.onLongClick(v, getLayoutPosition());
                return true;
            }
            return false;
        }

        public interface IMyViewHolderClicks {
            public void onSongClick(View caller, int position);
            public void onLongClick(View view, int position);
        }
    }

    // ***************************************************************************
    /**
     *
     * Call this method when you want to create playlist of all songs. Firstly deleting all
     * the songs from playlist(3) that is used for all songs and then inserting them again for
     * all songs.
     */
    //***************************************************************************
    public void task() {
        try {
            // Only the thread that binds the rows moves the cursor: the ids are read here.
            final List<Integer> ids = new ArrayList<>();
            // A null or empty cursor leaves ids empty, and the worker still empties playlist 3.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // The ids keep the cursor's order, which is also the order they are added to
                    // playlist 3.
                    ids.add((int) cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns._ID)));
                } while (cursor.moveToNext());
            }
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // Clearing comes before the loop, so songs already in playlist 3 are not added
                    // a second time.
                    handler.deleteAllSongsFromPlaylist(String.valueOf(3));
                    for (int id : ids) {
                        PlayListHandler.addToPlaylist(activity, id, 3);
                    }
                    return null;
                }
            };
            task.execute();
        } catch (Exception e) {
            // Errors from reading the cursor or starting the task are logged, not thrown. Errors
            // inside doInBackground are not caught here.
            Log.e(TAG, "EXCEPTION: " + e.toString());
        }
    }
}
