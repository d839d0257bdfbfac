/*
 * Shows albums from a media-store cursor as grid rows, each with a title, an artist, cover art
 * loaded through the shared Universal Image Loader, and a highlight when the album matches the
 * session's now-playing album. Every bind and every getter first moves the one shared cursor to
 * the requested position, so each read must come right after that move. A tap goes from the view
 * holder's listener back to the adapter. The adapter then reads the album's name, artist and id
 * and opens ASLActivity with them as extras.
 */
package com.jalnoto.mobile.mp3.player.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnoto.mobile.mp3.player.R;
import com.jalnoto.mobile.mp3.player.activities.ASLActivity;
import com.jalnoto.mobile.mp3.player.utils.Sessions;
import com.jalnoto.mobile.mp3.player.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class AlbumsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row count and every read come from this cursor. A null cursor gives zero rows, so no bind
     * ever reads it.
     */
    private Cursor cursor;
    private ImageLoader loader;
    private Sessions session;
    /**
     * Holds only the most recently created holder, because each onCreateViewHolder call overwrites
     * it.
     */
    RecyclerItemViewHolder itemViewHolder;

    /**
     * Missing or unreadable art falls back to album_mp3, and loaded bitmaps are cached in memory
     * and faded in over 500 ms.
     */
    private DisplayImageOptions option = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.album_mp3)
            .showImageOnFail(R.drawable.album_mp3)
            .cacheInMemory(true)
            .displayer(new FadeInBitmapDisplayer(500))
            .build();

    public AlbumsAdapter(Context context, Cursor cursor) {
        this.cursor = cursor;
        this.loader = ImageLoader.getInstance();
        session = new Sessions(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        final Context context = parent.getContext();
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.albums_grid_adapter, parent, false);
        // Runs on a tap with the holder's layout position. The parent's context must be an
        // Activity, or the cast below throws ClassCastException.
        itemViewHolder = new RecyclerItemViewHolder(v, new RecyclerItemViewHolder.IMyViewHolderClicks() {
            @Override
            public void onAlbumItemClick(View caller, int position) {
                Activity origin = (Activity) context;
                String albumName = getItemAt(position);
                String artistName = getArtistAt(position);
                String albumId = getAlbumId(position);
                // Name, artist and id are read through the getters, each of which moves the cursor
                // again, before the intent is built.
                origin.startActivity(new Intent(context, ASLActivity.class)
                        .putExtra("album_name", albumName).putExtra("artist_name", artistName).putExtra("album_id", albumId));
            }
        });
        return itemViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        RecyclerItemViewHolder holder = (RecyclerItemViewHolder) viewHolder;
        cursor.moveToPosition(position);
        // A negative now-playing id highlights no row, and the else branch clears any highlight
        // left on a recycled holder.
        if (session.getNowPlayingAlbumId() > -1
                && session.getNowPlayingAlbumId() == cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID))) {
            holder.nowPlaying.setBackgroundResource(android.R.color.holo_blue_light);
        } else {
            holder.nowPlaying.setBackgroundColor(Color.TRANSPARENT);
        }

        int albumTitleIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.AlbumColumns.ALBUM);
        // getItemAt passes the same column through the same check, so the grid and the opened
        // screen show the same album text.
        holder.albumTitle.setText(Utils.checkUnknown(cursor.getString(albumTitleIndex), 2));

        int albumArtistIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.AlbumColumns.ARTIST);
        holder.albumArtist.setText(Utils.checkUnknown(cursor.getString(albumArtistIndex), 1));

        int albumArtIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.AlbumColumns.ALBUM_ART);
        // The stored art path gets a "file:/" prefix so the loader reads it as a local file.
        // Failures show the fallback image from option.
        loader.displayImage("file:/" + cursor.getString(albumArtIndex), holder.albumArt, option);
    }

    @Override
    public int getItemCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    public String getItemAt(int position) {
        cursor.moveToPosition(position);
        int albumNameIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.AlbumColumns.ALBUM);
        return Utils.checkUnknown(cursor.getString(albumNameIndex), 2);
    }

    /**
     * Returns the raw _ID column as a string, the form the album_id extra carries.
     */
    public String getAlbumId(int position) {
        cursor.moveToPosition(position);
        String id = cursor.getString(cursor.getColumnIndexOrThrow(BaseColumns._ID));
        return id;
    }

    public String getArtistAt(int position) {
        cursor.moveToPosition(position);
        int artistNameIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.AlbumColumns.ARTIST);
        return Utils.checkUnknown(cursor.getString(artistNameIndex), 1);
    }

    /**
     * Caches a row's views and forwards a tap on the whole row to the adapter's listener.
     */
    public static class RecyclerItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView albumTitle, albumArtist;
        private ImageView albumArt;
        public IMyViewHolderClicks mListener;
        private LinearLayout nowPlaying;

        public RecyclerItemViewHolder(View convertView, IMyViewHolderClicks listener) {
            super(convertView);
            mListener = listener;
            albumTitle = convertView.findViewById(R.id.album_title);
            albumArtist = convertView.findViewById(R.id.album_artist);
            albumArt = convertView.findViewById(R.id.album_art);
            nowPlaying = convertView.findViewById(R.id.now_playing);
            convertView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getLayoutPosition gives the row's place as currently laid out, which the getters use
            // to move the cursor.
            mListener.onAlbumItemClick(v, getLayoutPosition());
        }

        public interface IMyViewHolderClicks {
            public void onAlbumItemClick(View caller, int position);
        }
    }
}
