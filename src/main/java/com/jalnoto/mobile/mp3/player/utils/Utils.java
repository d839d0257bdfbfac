package com.jalnoto.mobile.mp3.player.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalnoto.mobile.mp3.player.R;
import com.jalnoto.mobile.mp3.player.database.DatabaseHandler;

import java.io.File;

/**
 * Static helpers shared by the screens and the service: display text for media store values, the
 * id of the song loaded in the player, and the song dialogs.
 */
public class Utils {

    // Kept in the default SharedPreferences beside the Sessions values.
    private static final String SONG_ID = "player_song_id";

    // Shows the song's album art, or the bundled album drawable when it has none.
    public static void changeAlbumArts(Context context, ImageView imageView, String songId) {
        String albumArt = ListingHelper.getAlbumArtLink(context, songId);
        Bitmap art = albumArt == null ? null : BitmapFactory.decodeFile(albumArt);
        if (art != null) {
            imageView.setImageBitmap(art);
        } else {
            imageView.setImageResource(R.drawable.album_mp3);
        }
    }

    /**
     * Type 1 is an artist, 2 an album and 3 a song title. A null or "<unknown>" value, as the
     * media store gives for a missing tag, reads "Unknown Artist", "Unknown Album" or "Unknown
     * Song"; any other value is kept whole, so an empty one stays empty.
     */
    public static String checkUnknownFull(String value, int type) {
        if (value == null || value.equals(MediaStore.UNKNOWN_STRING)) {
            return type == 1 ? "Unknown Artist" : type == 2 ? "Unknown Album" : "Unknown Song";
        }
        return value;
    }

    // For list rows, the player and titles: as checkUnknownFull, cut to 30 characters.
    public static String checkUnknownLarge(String value, int type) {
        return shorten(checkUnknownFull(value, type), 30);
    }

    // For grid cells and other narrow places: as checkUnknownFull, cut to 15 characters.
    public static String checkUnknown(String value, int type) {
        return shorten(checkUnknownFull(value, type), 15);
    }

    private static String shorten(String text, int length) {
        return text.length() > length ? text.substring(0, length - 3) + "..." : text;
    }

    // The id of the song loaded in the player, "" when none.
    public static String getSongId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(SONG_ID, "");
    }

    public static void setSongId(String songId, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(SONG_ID, songId).commit();
    }

    // True when songId is another song than the one loaded in the player.
    public static boolean checkSongId(Context context, String songId) {
        return !getSongId(context).equals(songId);
    }

    // Milliseconds as "m:ss", e.g. "65000" gives "1:05".
    public static String convertMillisecToTime(String millis) {
        long seconds = Long.parseLong(millis) / 1000;
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }

    // "/music/One Two.mp3" gives "One Two"; null gives null.
    public static String getFileNameWithoutExtension(String path) {
        if (path == null) {
            return null;
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    // "2 Albums | 5 Songs"
    public static String noOfAlbumsTracks(String albums, String tracks) {
        return count(albums, "Album") + " | " + count(tracks, "Song");
    }

    // "5 Songs" when all the album's songs are the artist's, else "2 of 5 Songs"
    public static String noOfSongsInAlbum(String numsongs, String numsongsByArtist) {
        if (numsongs.equals(numsongsByArtist)) {
            return count(numsongs, "Song");
        }
        return numsongsByArtist + " of " + count(numsongs, "Song");
    }

    private static String count(String number, String word) {
        return number + " " + word + (number.equals("1") ? "" : "s");
    }

    /**
     * Asks for a playlist and adds the song to it: index 0 is Recently Played (auto playlist 2), 1
     * My Favorite (1), and from 2 on the user playlists by name.
     */
    public static void addToPlaylist(final Activity activity, final String songId) {
        final CharSequence[] names = PlayListHandler.getPlaylistNames(activity, false);
        new AlertDialog.Builder(activity)
                .setTitle("Add To Playlist")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            PlayListHandler.addToPlaylist(activity, Integer.parseInt(songId), 2);
                        } else if (which == 1) {
                            PlayListHandler.addToPlaylist(activity, Integer.parseInt(songId), 1);
                        } else {
                            String playlistId = PlayListHandler.getPlaylistId(activity, names[which].toString());
                            PlayListHandler.addSongtoCustomplayList(activity, playlistId, Integer.parseInt(songId), false);
                        }
                        Toast.makeText(activity, "Song added to " + names[which], Toast.LENGTH_SHORT).show();
                    }
                })
                .show();
    }

    /**
     * Asks first; Ok deletes the file, its media store row and its playlist rows, then runs
     * onRemoved.
     */
    public static void showRemoveFileAlert(final Activity activity, final String songId, final Runnable onRemoved) {
        new AlertDialog.Builder(activity)
                .setMessage("Remove this song from the SD card?")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new File(ListingHelper.getSongPath(activity, songId)).delete();
                        activity.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                MediaStore.Audio.Media._ID + "=?", new String[]{songId});
                        new DatabaseHandler(activity).deletePlaylist(songId);
                        Toast.makeText(activity, "Song removed from SD card", Toast.LENGTH_SHORT).show();
                        onRemoved.run();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
