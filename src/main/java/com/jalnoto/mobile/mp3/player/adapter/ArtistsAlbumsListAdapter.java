/*
 * Binds a cursor of album rows to list rows, showing the album title, a song-count line and album
 * art that loads asynchronously. getView and getAlbumName both move the one shared cursor to the
 * requested position before reading columns, so every column read depends on that move coming
 * first. For the highlight, the album id is looked up from the album name and compared with the
 * session's now-playing album id. A click position can be turned back into an album title through
 * getAlbumName.
 */
package com.jalnoto.mobile.mp3.player.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnoto.mobile.mp3.player.R;
import com.jalnoto.mobile.mp3.player.utils.ListingHelper;
import com.jalnoto.mobile.mp3.player.utils.Sessions;
import com.jalnoto.mobile.mp3.player.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class ArtistsAlbumsListAdapter extends BaseAdapter
{
	private LayoutInflater inflater;
	private Cursor cursor;
	private Context context;
	private Sessions session;
	/**
	 * Universal Image Loader's process-wide singleton; the options below show the launcher icon
	 * when the art URI is empty or fails to load, cache bitmaps in memory and fade images in over
	 * 500 ms.
	 */
	private ImageLoader loader = ImageLoader.getInstance();
	private DisplayImageOptions option = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.mipmap.ic_launcher)
			.showImageOnFail(R.mipmap.ic_launcher).cacheInMemory(true)
			.displayer(new FadeInBitmapDisplayer(500)).build();

	public ArtistsAlbumsListAdapter(Context context, Cursor cursor)
	{
		this.inflater = LayoutInflater.from(context);
		this.cursor = cursor;

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).build();
		// The singleton must be initialized before displayImage is used in getView, so
		// construction does it with a default configuration.
		this.loader.init(config);
		this.session = new Sessions(context);
		this.context = context;
	}

	public int getCount()
	{
		return this.cursor.getCount();
	}

	/**
	 * Returns the position itself rather than row data; callers that need the album use
	 * getAlbumName.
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
		// A null view means nothing can be recycled, so a row is inflated and its child views are
		// cached in a ViewHolder stored as the view's tag.
		if (view == null)
		{
			holder = new ViewHolder();
			view = this.inflater.inflate(R.layout.artists_item, null);

			holder.albumName = view.findViewById(R.id.artist_name);
			holder.songInfo = view.findViewById(R.id.artist_desc);
			holder.albumArt = view.findViewById(R.id.artist_art);
			holder.nowPlaying = view.findViewById(R.id.now_playing);

			view.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) view.getTag();
		}

		// Must come before the column reads below; otherwise they would read whatever row the
		// cursor was last left on.
		this.cursor.moveToPosition(position);

		// The album id is resolved from the name through ListingHelper on every bind, so each
		// visible row costs one lookup.
		if (this.session.getNowPlayingAlbumId() == ListingHelper.getAlbumIdByName(this.context, this.cursor.getString(this.cursor.getColumnIndexOrThrow("album"))))
		{
			holder.nowPlaying.setBackgroundResource(android.R.color.holo_blue_light);
		}
		else
		{
			// Recycled rows may still carry another album's highlight, so non-matching rows are
			// set back to transparent.
			holder.nowPlaying.setBackgroundColor(Color.TRANSPARENT);
		}

		holder.albumName.setText(Utils.checkUnknownLarge(this.cursor.getString(this.cursor.getColumnIndexOrThrow("album")), 2));
		// Both counts are passed as strings, and Utils.noOfSongsInAlbum turns them into the text
		// shown.
		holder.songInfo.setText(Utils.noOfSongsInAlbum(this.cursor.getString(this.cursor.getColumnIndexOrThrow("numsongs")), this.cursor.getString(this.cursor.getColumnIndexOrThrow("numsongs_by_artist"))));

		// The stored path is prefixed with "file:/" so the loader treats it as a local file; the
		// fallback icon set in the options covers rows whose art cannot be loaded.
		this.loader.displayImage("file:/" + this.cursor.getString(this.cursor.getColumnIndexOrThrow("album_art")), holder.albumArt, this.option);

		return view;
	}

	/**
	 * Leaves the shared cursor at this position, the same as getView does.
	 */
	public String getAlbumName(int position)
	{
		this.cursor.moveToPosition(position);
		int albumNameIndex = this.cursor.getColumnIndexOrThrow("album");
		String albumName = this.cursor.getString(albumNameIndex);

		return albumName;
	}

	/**
	 * Cached child views of one inflated row, reused through the view tag so findViewById runs
	 * only once per row.
	 */
	public static class ViewHolder
	{
		TextView albumName;
		TextView songInfo;
		ImageView albumArt;
		LinearLayout nowPlaying;
	}
}
