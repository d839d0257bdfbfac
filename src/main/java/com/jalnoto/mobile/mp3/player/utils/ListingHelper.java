/*
 * Runs MediaStore queries on external storage through the context's ContentResolver. Each method
 * either returns an open Cursor for a list of songs, albums or artists, or resolves a single value
 * such as a path, id, title, artist, album-art path or genre. The list methods share a pattern:
 * sortOrderPref picks a column, ascDesc appends a direction, and the resulting text becomes the
 * query's sortOrder. Returned cursors belong to the caller, who must close them, while the
 * single-value lookups close their own. getAlbumArtLink feeds a song's album id into
 * getAlbumArtFromAlbumId, and saveSongInfoById passes a song's ids to Sessions.
 */
package com.jalnoto.mobile.mp3.player.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

public class ListingHelper {

    /**
     * Lists tracks flagged as music, sorted by TITLE for pref 1, ARTIST for 2 and DATE_ADDED for 3
     * or anything else. In this overload ascDesc 1 and 2 both append DESC and every other value
     * appends ASC, so (1, 1) gives TITLE DESC and (0, 0) gives DATE_ADDED ASC.
     */
    public static Cursor getSongsList(Context context, int sortOrderPref, int ascDesc) {
        String arr[] = {MediaStore.Audio.AudioColumns._ID, MediaStore.Audio.AudioColumns.ARTIST, MediaStore.Audio.AudioColumns.TITLE, MediaStore.Audio.AudioColumns.DATA,
                MediaStore.Audio.AudioColumns.IS_MUSIC, MediaStore.Audio.AudioColumns.DURATION, MediaStore.Audio.AudioColumns.DATE_ADDED};

        // Keeps only rows whose IS_MUSIC flag is positive.
        String sel = MediaStore.Audio.Media.IS_MUSIC + " > 0";
        String sortOrder = null;
        String sortOrderTemp;
        switch (sortOrderPref) {
            case 1:
                sortOrderTemp = MediaStore.Audio.AudioColumns.TITLE;
                break;
            case 2:
                sortOrderTemp = MediaStore.Audio.AudioColumns.ARTIST;
                break;
            case 3:
                sortOrderTemp = MediaStore.Audio.AudioColumns.DATE_ADDED;
                break;
            default:
                sortOrderTemp = MediaStore.Audio.AudioColumns.DATE_ADDED;
                break;
        }
        if (ascDesc == 1)
            sortOrderTemp += " DESC";
        else if (ascDesc == 2)
            sortOrderTemp += " DESC";
        else
            sortOrderTemp += " ASC";
        sortOrder = sortOrderTemp;
        Log.e("show adapter list if", " sort order = " + sortOrder);
        // ContentResolver.query may return null; otherwise the caller owns the cursor and must
        // close it.
        Cursor musicList = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, arr, sel, null, sortOrder);
        return musicList;
    }

    /**
     * Gives the same listing narrowed to titles containing keyword, with DATE_MODIFIED added as
     * pref 4. The direction mapping differs from the three-argument overload: ascDesc 1 gives ASC
     * and 2 or any other value gives DESC, so (0, 0) gives DATE_ADDED DESC here.
     */
    public static Cursor getSongsList(Context context, int sortOrderPref, int ascDesc, String keyword) {
        String arr[] = {MediaStore.Audio.AudioColumns._ID, MediaStore.Audio.AudioColumns.ARTIST, MediaStore.Audio.AudioColumns.TITLE, MediaStore.Audio.AudioColumns.DATA,
                MediaStore.Audio.AudioColumns.IS_MUSIC, MediaStore.Audio.AudioColumns.DURATION,
                MediaStore.Audio.AudioColumns.DATE_ADDED, MediaStore.Audio.AudioColumns.DATE_MODIFIED};

        String sel = MediaStore.Audio.Media.IS_MUSIC + " > 0 AND " + MediaStore.Audio.AudioColumns.TITLE + " LIKE ?";
        // keyword is bound as an argument, but any % or _ inside it still act as LIKE wildcards. A
        // null keyword becomes the text null through concatenation.
        String[] selValue = {"%" + keyword + "%"};

        String sortOrder = null;
        String sortOrderTemp;
        switch (sortOrderPref) {
            case 1:
                sortOrderTemp = MediaStore.Audio.AudioColumns.TITLE;
                break;
            case 2:
                sortOrderTemp = MediaStore.Audio.AudioColumns.ARTIST;
                break;
            case 3:
                sortOrderTemp = MediaStore.Audio.AudioColumns.DATE_ADDED;
                break;
            case 4:
                sortOrderTemp = MediaStore.Audio.AudioColumns.DATE_MODIFIED;
                break;
            default:
                sortOrderTemp = MediaStore.Audio.AudioColumns.DATE_ADDED;
                break;
        }
        if (ascDesc == 1)
            sortOrderTemp += " ASC";
        else if (ascDesc == 2)
            sortOrderTemp += " DESC";
        else
            sortOrderTemp += " DESC";
        sortOrder = sortOrderTemp;
        Cursor musicList = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, arr, sel, selValue, sortOrder);
        return musicList;
    }

    /**
     * Lists all albums with name, id, artist and art path. Pref 1 sorts by ALBUM and 2 by ARTIST.
     * For any other pref, pass an ascDesc other than 1 or 2 so the order stays null and the
     * provider's default applies.
     */
    public static Cursor getAlbumsList(Context context, int sortOrderPref, int ascDesc) {
        String arr[] = {MediaStore.Audio.AlbumColumns.ALBUM, MediaStore.Audio.Albums._ID,
                MediaStore.Audio.AlbumColumns.ARTIST,
                MediaStore.Audio.AlbumColumns.ALBUM_ART};
        String sel = null;
        String sortOrder = null;
        String sortOrderTemp;
        switch (sortOrderPref) {
            case 1:
                sortOrderTemp = MediaStore.Audio.AlbumColumns.ALBUM;
                break;
            case 2:
                sortOrderTemp = MediaStore.Audio.AlbumColumns.ARTIST;
                break;
            default:
                sortOrderTemp = null;
                break;
        }
        if (ascDesc == 1)
            sortOrderTemp += " ASC";
        else if (ascDesc == 2)
            sortOrderTemp += " DESC";
        sortOrder = sortOrderTemp;
        Cursor musicList = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, arr, sel, null, sortOrder);
        return musicList;
    }

    //get albun art from album id
    public static String getAlbumArtFromAlbumId(Context context, String album_id) {
        // Returns the ALBUM_ART path of the album with this _ID, or null when the query returns
        // null, no row matches or the column itself is null. The cursor is closed on both
        // branches.
        String[] projection = new String[]{MediaStore.Audio.Albums._ID,
                MediaStore.Audio.AlbumColumns.ALBUM_ART};
        String selection = MediaStore.Audio.Albums._ID + "=?";
        String[] selectionArgs = {album_id};
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                projection,
                selection,
                selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String albumArt = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AlbumColumns.ALBUM_ART));
                cursor.close();
                return albumArt;
            }
            cursor.close();
        }
        return null;
    }

    // get album id by name
    public static long getAlbumIdByName(Context context, String albumName)
    {
        // Returns -1 when the cursor is null or no album matches.
        long albumId = -1;
        String[] projection = new String[]{MediaStore.Audio.Albums._ID,
                MediaStore.Audio.AlbumColumns.ALBUM};
        // LIKE without wildcards acts as an equality that SQLite treats case-insensitively for
        // ASCII, so 'blue' matches 'Blue'. Any % or _ in albumName act as wildcards, and only the
        // first row's id is kept.
        String selection = MediaStore.Audio.AlbumColumns.ALBUM + " like ? ";
        String[] selectionArgs = {albumName};
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                projection,
                selection,
                selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                albumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums._ID));
            }
            cursor.close();
        }

        return albumId;
    }

    /**
     * Lists artists with their album and track counts. Only pref 1 names a column (ARTIST). With
     * any other pref, pass an ascDesc other than 1 or 2 so the order stays null.
     */
    public static Cursor getArtistsList(Context context, int sortOrderPref, int ascDesc) {
        String arr[] = {MediaStore.Audio.Artists._ID, MediaStore.Audio.ArtistColumns.ARTIST,
                MediaStore.Audio.ArtistColumns.NUMBER_OF_ALBUMS,
                MediaStore.Audio.ArtistColumns.NUMBER_OF_TRACKS};
        String sel = null;
        String sortOrder = null;
        String sortOrderTemp;
        switch (sortOrderPref) {
            case 1:
                sortOrderTemp = MediaStore.Audio.ArtistColumns.ARTIST;
                break;

            default:
                sortOrderTemp = null;
                break;
        }
        if (ascDesc == 1)
            sortOrderTemp += " ASC";
        else if (ascDesc == 2)
            sortOrderTemp += " DESC";
        sortOrder = sortOrderTemp;
        Cursor musicList = context.getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, arr, sel, null, sortOrder);

        return musicList;
    }


    public static String getAlbumArtLink(Context context, String songId) {
        // Works in two steps: finds the song's ALBUM_ID, closes that cursor, then resolves the art
        // path through getAlbumArtFromAlbumId. Returns null when the song is not found, the query
        // returns null or the album has no art.
        String albumArt = null;
        String[] projection = new String[]{MediaStore.Audio.AudioColumns._ID,
                MediaStore.Audio.AudioColumns.ALBUM_ID};
        String selection = MediaStore.Audio.AudioColumns._ID + "=?";
        String[] selectionArgs = {songId};
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection,
                selection,
                selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // The album id is read as text because selection arguments are strings.
                String album_id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM_ID));
                cursor.close();
                albumArt = getAlbumArtFromAlbumId(context, album_id);
            } else {
                cursor.close();

            }
        }
        return albumArt;
    }

    /**
     * Lists tracks whose ALBUM equals albumName exactly, so albums sharing a name are merged, and
     * this selection has no IS_MUSIC filter. Prefs 1 to 3 map to TITLE, ARTIST and DATE_ADDED.
     * Other prefs need an ascDesc outside 1 and 2 to keep the order null.
     */
    public static Cursor getSongsList(Context context, String albumName, int sortOrderPref, int ascDesc) {
        String arr[] = {MediaStore.Audio.AudioColumns._ID, MediaStore.Audio.AudioColumns.ARTIST, MediaStore.Audio.AudioColumns.TITLE, MediaStore.Audio.AudioColumns.DATA,
                MediaStore.Audio.AudioColumns.IS_MUSIC, MediaStore.Audio.AudioColumns.DURATION, MediaStore.Audio.AudioColumns.ALBUM,
                MediaStore.Audio.AudioColumns.DATE_ADDED, MediaStore.Audio.AudioColumns.DATE_MODIFIED};
        String sel = MediaStore.Audio.Media.ALBUM + "=?";
        String[] selValue = {albumName};
        String sortOrder = null;
        String sortOrderTemp;
        switch (sortOrderPref) {
            case 1:
                sortOrderTemp = MediaStore.Audio.AudioColumns.TITLE;
                break;
            case 2:
                sortOrderTemp = MediaStore.Audio.AudioColumns.ARTIST;
                break;
            case 3:
                sortOrderTemp = MediaStore.Audio.AudioColumns.DATE_ADDED;
                break;
            default:
                sortOrderTemp = null;
                break;
        }
        if (ascDesc == 1)
            sortOrderTemp += " ASC";
        else if (ascDesc == 2)
            sortOrderTemp += " DESC";

        sortOrder = sortOrderTemp;
        Cursor musicList = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                arr, sel, selValue, sortOrder);
        return musicList;
    }

    /**
     * Gives the same listing keyed on ALBUM_ID, which keeps same-named albums apart. albumId is
     * bound as its decimal text, so 42 becomes "42". Sort rules match the album-name overload.
     */
    public static Cursor getSongsList(Context context, long albumId, int sortOrderPref, int ascDesc) {
        String arr[] = {MediaStore.Audio.AudioColumns._ID, MediaStore.Audio.AudioColumns.ARTIST, MediaStore.Audio.AudioColumns.TITLE, MediaStore.Audio.AudioColumns.DATA,
                MediaStore.Audio.AudioColumns.IS_MUSIC, MediaStore.Audio.AudioColumns.DURATION, MediaStore.Audio.AudioColumns.ALBUM_ID,
                MediaStore.Audio.AudioColumns.DATE_ADDED, MediaStore.Audio.AudioColumns.DATE_MODIFIED};
        String sel = MediaStore.Audio.Media.ALBUM_ID + "=?";
        String[] selValue = {String.valueOf(albumId)};
        String sortOrder = null;
        String sortOrderTemp;
        switch (sortOrderPref) {
            case 1:
                sortOrderTemp = MediaStore.Audio.AudioColumns.TITLE;
                break;
            case 2:
                sortOrderTemp = MediaStore.Audio.AudioColumns.ARTIST;
                break;
            case 3:
                sortOrderTemp = MediaStore.Audio.AudioColumns.DATE_ADDED;
                break;
            default:
                sortOrderTemp = null;
                break;
        }
        if (ascDesc == 1)
            sortOrderTemp += " ASC";
        else if (ascDesc == 2)
            sortOrderTemp += " DESC";

        sortOrder = sortOrderTemp;
        Cursor musicList = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                arr, sel, selValue, sortOrder);
        return musicList;
    }

    /**
     * Lists the albums of one artist through the artist-scoped albums URI, so no selection is
     * needed. NUMBER_OF_SONGS_FOR_ARTIST counts only this artist's tracks on each album, while
     * NUMBER_OF_SONGS counts all of them. Only pref 1 sorts, by ALBUM.
     */
    public static Cursor getAlbumsList(Context context, long artistID, int sortOrderPref, int ascDesc) {
        String arr[] = {MediaStore.Audio.AlbumColumns.ALBUM,
                MediaStore.Audio.AlbumColumns.NUMBER_OF_SONGS_FOR_ARTIST,
                MediaStore.Audio.AlbumColumns.NUMBER_OF_SONGS,
                MediaStore.Audio.AlbumColumns.ALBUM_ART};
        String sel = null;
        String sortOrder = null;
        String sortOrderTemp;
        switch (sortOrderPref) {
            case 1:
                sortOrderTemp = MediaStore.Audio.AlbumColumns.ALBUM;
                break;

            default:
                sortOrderTemp = null;
                break;
        }
        if (ascDesc == 1)
            sortOrderTemp += " ASC";
        else if (ascDesc == 2)
            sortOrderTemp += " DESC";

        sortOrder = sortOrderTemp;
        Cursor musicList = context.getContentResolver().query(MediaStore.Audio.Artists.Albums.getContentUri("external", artistID), arr, sel, null, sortOrder);
        return musicList;
    }


    public static String getSongPath(Context context, String songId) {
        // Expects songId to exist. The cursor is read right after moveToFirst, so with no matching
        // row getString throws.
        String songPath = null;
        String arr[] = {MediaStore.Audio.AudioColumns._ID, MediaStore.Audio.AudioColumns.DATA};
        Cursor musicList = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, arr,
                "_id =? ", new String[]{songId}, null);
        musicList.moveToFirst();
        songPath = musicList.getString(musicList.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA));
        musicList.close();
        return songPath;
    }


    // get song id by song path
    public static String getSongIdByPath(Context context, String songPath)
    {
        // Matches DATA with LIKE, so a plain path acts as an ASCII case-insensitive equality.
        // Returns the first row's _ID, or null when no row matches.
        String songId = null;
        String[] arr = {MediaStore.Audio.AudioColumns._ID, MediaStore.Audio.AudioColumns.DATA};
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, arr, "_data like ?", new String[]{songPath}, null);
        if (cursor.moveToFirst()) {
            songId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns._ID));

        }
        cursor.close();
        return songId;
    }

    public static String getSongIdbyName(Context context, String songName) {
        // Expects a song with exactly this TITLE. With no row, reading after moveToFirst throws,
        // and with duplicate titles the first row the provider returns wins.
        String songId = null;
        String arr[] = {MediaStore.Audio.AudioColumns._ID, MediaStore.Audio.AudioColumns.TITLE};
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, arr, MediaStore.Audio.AudioColumns.TITLE + " =? ",
                new String[]{songName}, null);
        cursor.moveToFirst();
        songId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns._ID));
        cursor.close();
        return songId;
    }

    public static String getSongNameById(Context context, String songId)
    {
        // Returns the TITLE for songId, or null when nothing matches; the cursor is closed on both
        // branches.
        String title = null;
        String arr[] = {MediaStore.Audio.AudioColumns._ID, MediaStore.Audio.AudioColumns.TITLE};
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                arr,
                MediaStore.Audio.AudioColumns._ID + " =? ",
                new String[]{songId}, null);
        if (cursor.moveToFirst()) {
            title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.TITLE));
            cursor.close();
        }
        else
            cursor.close();
        return title;
    }

    public static Cursor getSongInfoById(Context context, String songId)
    {
        // Returns the cursor unpositioned, so the caller must call moveToFirst before reading and
        // close it afterwards. ARTIST_ID and ALBUM_ID allow follow-up lookups.
        String arr[] = {MediaStore.Audio.AudioColumns._ID, MediaStore.Audio.AudioColumns.TITLE, MediaStore.Audio.AudioColumns.ARTIST,
                MediaStore.Audio.AudioColumns.DURATION, MediaStore.Audio.AudioColumns.DATA,
                MediaStore.Audio.AudioColumns.ARTIST_ID, MediaStore.Audio.AudioColumns.ALBUM_ID};
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                arr,
                MediaStore.Audio.AudioColumns._ID + " =? ",
                new String[]{songId}, null);


        return cursor;
    }


    public static String getArtistNameBySongId(Context context, String songId)
    {
        // Returns the ARTIST for songId, or null when nothing matches.
        String artist = null;
        String arr[] = {MediaStore.Audio.AudioColumns._ID, MediaStore.Audio.AudioColumns.ARTIST};
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                arr,
                MediaStore.Audio.AudioColumns._ID + " =? ",
                new String[]{songId}, null);
        if (cursor.moveToFirst()) {
            artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ARTIST));
            cursor.close();
        }
        else
            cursor.close();
        return artist;
    }


    // save song info to session config
    public static boolean saveSongInfoById(Context ctx, String songId)
    {
        // Passes the song's _ID, ALBUM_ID and ARTIST_ID to Sessions.setNowPlaying in that order.
        // Columns are read by name, so their order in arr does not matter. Returns true only when
        // a row was found and handed over, and false for a null cursor or no match.
        boolean isSucess = false;
        String arr[] = {MediaStore.Audio.AudioColumns._ID, MediaStore.Audio.AudioColumns.ARTIST_ID,
                        MediaStore.Audio.AudioColumns.ALBUM_ID};
        Cursor cursor = ctx.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                arr,
                MediaStore.Audio.AudioColumns._ID + " =? ",
                new String[]{songId}, null);
        if(cursor != null)
        {

            if (cursor.moveToFirst()) {

                Sessions sessions = new Sessions(ctx);
                sessions.setNowPlaying(
                        cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns._ID)),
                        cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM_ID)),
                        cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ARTIST_ID)));

                cursor.close();
                isSucess = true;
            }
            else
                cursor.close();
        }
        return isSucess;
    }


    public static String getSongGenreById(Context context, String songID)
    {
        String genere = null;
        String arr[] = {MediaStore.Audio.Genres._ID, MediaStore.Audio.GenresColumns.NAME};

        // The per-audio genres URI needs an int id, so songID must parse with Integer.parseInt.
        // Values such as "12a" or one above 2147483647 throw NumberFormatException.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Genres.getContentUriForAudioId("external", Integer.parseInt(songID)),
                arr,
                null,
                null, null);
        if(cursor != null) {
            // A song may belong to several genres, but only the first row's NAME is returned, or
            // null when there is none.
            if (cursor.moveToFirst()) {
                genere = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.GenresColumns.NAME));
            }
            cursor.close();
        }
        return genere;
    }




}
