/*
 * Shows artists from a media-store cursor with a name, album and track counts, a now-playing
 * highlight, and a picture taken from one of the artist's albums through Universal Image Loader.
 * Each bind moves the shared cursor to its row and runs a second album query for that artist,
 * closing it before the image load starts. A tap reads the artist's name and id through the
 * getters, which move the cursor again, and opens ArtistAlbumActivity with them as extras.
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
import com.jalnoto.mobile.mp3.player.activities.ArtistAlbumActivity;
import com.jalnoto.mobile.mp3.player.utils.ListingHelper;
import com.jalnoto.mobile.mp3.player.utils.Sessions;
import com.jalnoto.mobile.mp3.player.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class ArtistsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private Cursor cursor;
    /**
     * The library's shared singleton, which the constructor initialises before any row is bound.
     */
    private ImageLoader loader = ImageLoader.getInstance();
    private Context mcontext;
    private Sessions session;

    /**
     * Missing or failing art falls back to the launcher icon. Images are cached on disk and in
     * memory and faded in over 500 ms.
     */
    private DisplayImageOptions option = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.mipmap.ic_launcher)
            .showImageOnFail(R.mipmap.ic_launcher)
            .cacheOnDisc(true)
            .cacheInMemory(true)
            .displayer(new FadeInBitmapDisplayer(500))
            .build();

    /**
     * c is kept for sessions, album queries and starting activities. Taps cast it to Activity, so
     * it must be one.
     */
    public ArtistsAdapter(Context c, Cursor cursor) {
        inflater = LayoutInflater.from(c);
        this.cursor = cursor;
        mcontext = c;
        session = new Sessions(mcontext);
        // Gives the shared loader a default configuration built from c before any bind calls
        // displayImage.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(c).build();
        loader.init(config);
    }

    /**
     * Holds only the most recently created holder, because each onCreateViewHolder call overwrites
     * it.
     */
    RecyclerItemViewHolder recyclerItemViewHolder;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        final Context context = parent.getContext();
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.artists_item, parent, false);
        recyclerItemViewHolder = new RecyclerItemViewHolder(v, new RecyclerItemViewHolder.IMyViewHolderClicks() {
            @Override
            public void onArtistItemClick(View caller, int position) {
                // Casts the constructor's context, not the parent's, and fails with
                // ClassCastException if that context is not an Activity.
                Activity origin = (Activity) mcontext;
                String artistName = getArtistName(position);
                long artistId = getArtistId(position);
                // The id goes in as a long extra, the same value the bind uses to query this
                // artist's albums.
                origin.startActivity(new Intent(mcontext, ArtistAlbumActivity.class)
                        .putExtra("artist_name", artistName).putExtra("artist_id", artistId));
            }
        });
        return recyclerItemViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        RecyclerItemViewHolder holder = (RecyclerItemViewHolder) viewHolder;
        cursor.moveToPosition(position);
        // A negative now-playing artist id highlights no row, and the else branch clears any
        // highlight on a recycled holder.
        if (session.getNowPlayingArtistId() > -1
                && session.getNowPlayingArtistId() == cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID))) {
            holder.nowPlaying.setBackgroundResource(android.R.color.holo_blue_light);
        } else {
            holder.nowPlaying.setBackgroundColor(Color.TRANSPARENT);
        }

        int artistNameIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.ArtistColumns.ARTIST);
        holder.artistName.setText(Utils.checkUnknown(
                cursor.getString(artistNameIndex), 1));

        int artistAlbumsIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.ArtistColumns.NUMBER_OF_ALBUMS);
        int artistTracksIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.ArtistColumns.NUMBER_OF_TRACKS);
        // Both counts are read as strings and combined by Utils.noOfAlbumsTracks into one
        // description line.
        holder.artistDesc.setText(Utils.noOfAlbumsTracks(
                cursor.getString(artistAlbumsIndex),
                cursor.getString(artistTracksIndex)));

        int artistIdIndex = cursor.getColumnIndexOrThrow(BaseColumns._ID);
        // The art of the artist's first album stands for the artist.
        Cursor albums = ListingHelper.getAlbumsList(mcontext, cursor.getLong(artistIdIndex), 0, 0);
        // An empty album result yields a null uri, which takes the fallback branch below.
        String uri = albums.moveToFirst() ? albums.getString(albums.getColumnIndexOrThrow(MediaStore.Audio.AlbumColumns.ALBUM_ART)) : null;
        // Closed right after reading, so the per-bind query leaves no cursor open however often
        // rows rebind.
        albums.close();
        // The literal text "null" counts as missing art too, along with null and an empty string.
        if (uri != null && !uri.equals("") && !uri.equals("null")) {
            // The "file:/" prefix makes the loader read the stored art path as a local file.
            loader.displayImage("file:/" + uri, holder.artistPic, option);
        } else {
            // No art: the empty-URI image, in place of a recycled row's picture.
            loader.displayImage(null, holder.artistPic, option);
        }
    }

    @Override
    public int getItemCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    public String getArtistName(int position) {
        cursor.moveToPosition(position);
        int artistNameIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.ArtistColumns.ARTIST);
        return Utils.checkUnknown(cursor.getString(artistNameIndex), 1);
    }

    /**
     * Like every getter here, moves the shared cursor first, so the read matches the asked
     * position.
     */
    public long getArtistId(int position) {
        cursor.moveToPosition(position);
        int artistIdIndex = cursor.getColumnIndexOrThrow(BaseColumns._ID);
        return cursor.getLong(artistIdIndex);
    }

    public static class RecyclerItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView artistName;
        private TextView artistDesc;
        private ImageView artistPic;
        public IMyViewHolderClicks mListener;
        private LinearLayout nowPlaying;

        public RecyclerItemViewHolder(View itemLayoutView, IMyViewHolderClicks listener) {
            super(itemLayoutView);
            mListener = listener;
            artistName = itemLayoutView.findViewById(R.id.artist_name);
            artistDesc = itemLayoutView.findViewById(R.id.artist_desc);
            artistPic = itemLayoutView.findViewById(R.id.artist_art);
            nowPlaying = itemLayoutView.findViewById(R.id.now_playing);
            itemLayoutView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Passes the row's current layout position, which the adapter's getters use to move
            // the cursor.
            mListener.onArtistItemClick(v, getLayoutPosition());
        }

        public interface IMyViewHolderClicks {
            public void onArtistItemClick(View caller, int position);
        }
    }
}
