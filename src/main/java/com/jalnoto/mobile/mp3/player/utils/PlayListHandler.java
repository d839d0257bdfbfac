/*
 * Wraps the platform MediaStore playlist provider and the app's DatabaseHandler: it creates, looks
 * up, lists, sorts and deletes playlists, and adds, removes and reorders their members. Each
 * change it makes to a MediaStore playlist is also recorded in the local database as a
 * PlayListSyncModel with a state string ("NEW", "SYNC", "UPDATE" or "DELETE"). Auto playlists are
 * kept only in the local database, keyed by a numeric source. Every method is static. The static
 * preference fields are reassigned on each call that reads preferences. Methods returning a Cursor
 * leave closing it to the caller.
 */
package com.jalnoto.mobile.mp3.player.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.jalnoto.mobile.mp3.player.database.DatabaseHandler;
import com.jalnoto.mobile.mp3.player.pojo.PlayListModel;
import com.jalnoto.mobile.mp3.player.pojo.PlayListSyncModel;

public class PlayListHandler {
    private static final String PLAYLIST_ID = "playlist_id";
    /**
     * Static, so every caller shares them; each method that uses preferences fetches the default
     * SharedPreferences again instead of relying on an earlier value.
     */
    private static SharedPreferences sp;
    private static SharedPreferences.Editor spEditor;

    public PlayListHandler() {
    }

    /**
     * Adds audio_id to the local playlist numbered by source unless it is already there. A source
     * of zero or below falls back to list 2, so source -1 checks and inserts (audio_id, 2).
     * Returns true in every case, including when the song was already present.
     */
    public static boolean generateAutoPlayList(Context context, String audio_id, int source) {
        DatabaseHandler handler = new DatabaseHandler(context);
        PlayListModel playlist;
        if (source <= 0) {
            if (!handler.checkSongExists(audio_id, 2)) {
                playlist = new PlayListModel(audio_id, 2);
                handler.addPlaylist(playlist);
            }
        } else if (!handler.checkSongExists(audio_id, source)) {
            playlist = new PlayListModel(audio_id, source);
            handler.addPlaylist(playlist);
        }

        return true;
    }

    /**
     * Inserts a MediaStore playlist with name and both timestamps taken from the current clock. It
     * then reads the new _id back through the returned URI and records it locally as "NEW". For
     * server-originated lists, that record is immediately updated to "SYNC". Returns the id as a
     * string, or null when the insert returns no URI.
     */
    public static String createPlaylistFromUser(Context context, String name, boolean isFromServer) {
        Uri cUri = null;
        Cursor cr = null;
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("date_added", System.currentTimeMillis());
        values.put("date_modified", System.currentTimeMillis());
        cUri = context.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        if (cUri != null) {
            String[] proj = new String[]{"_id"};
            cr = context.getContentResolver().query(cUri, proj, null, null, null);
            // Expects the freshly inserted row to be readable through its own URI; the id is read
            // from the first row.
            cr.moveToFirst();
            String list_id = String.valueOf(cr.getInt(cr.getColumnIndexOrThrow("_id")));
            if (isFromServer) {
                DatabaseHandler handler = new DatabaseHandler(context);
                PlayListSyncModel playlist = new PlayListSyncModel(list_id, "NEW");
                handler.addPlaylistInfo(playlist);
                playlist = new PlayListSyncModel(list_id, "SYNC");
                handler.updatePlaylist(playlist);
                cr.close();
            } else {
                DatabaseHandler handler = new DatabaseHandler(context);
                PlayListSyncModel playlist = new PlayListSyncModel(list_id, "NEW");
                handler.addPlaylistInfo(playlist);
                cr.close();
            }

            return list_id;
        } else {
            return null;
        }
    }

    /**
     * Appends audio_id to the MediaStore playlist whose id string must parse as a long. The
     * current member count becomes the new play_order, so a playlist with 3 members gives the new
     * song play_order 3. Freshly created playlists are skipped for the "UPDATE" record because
     * createPlaylistFromUser already stored them as "NEW". Always returns true.
     */
    public static boolean addSongtoCustomplayList(Context context, String id, int audio_id, boolean is_playlist_new) {
        String[] cols = new String[]{"count(*)"};
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", Long.parseLong(id));
        Cursor cur = context.getContentResolver().query(uri, cols, null, null, null);
        cur.moveToFirst();
        int base = cur.getInt(0);
        cur.close();
        ContentValues values = new ContentValues();
        values.put("play_order", base);
        values.put("audio_id", audio_id);
        context.getContentResolver().insert(uri, values);
        if (!is_playlist_new) {
            DatabaseHandler handler = new DatabaseHandler(context);
            PlayListSyncModel playlist = new PlayListSyncModel(id, "UPDATE");
            handler.updatePlaylist(playlist);
        }

        return true;
    }

    /**
     * Returns the _id of the first playlist the provider returns for an exact name match. Callers
     * must pass a name that exists, since the value is read from the first row.
     */
    public static String getPlaylistId(Context context, String playlistName) {
        String[] proj = new String[]{"_id"};
        String where = "name=?";
        String[] whereVal = new String[]{playlistName};
        Cursor cr = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, proj, where, whereVal, null);
        cr.moveToFirst();
        String playlist_id = cr.getString(cr.getColumnIndexOrThrow("_id"));
        cr.close();
        return playlist_id;
    }

    /**
     * Routes through the auto-playlist path, so playlistId is treated as a local source number;
     * zero or below becomes list 2.
     */
    public static void addToPlaylist(Context context, int audio_id, int playlistId) {
        generateAutoPlayList(context, String.valueOf(audio_id), playlistId);
    }

    /**
     * Removes the stored "playlist_id" preference with a synchronous commit. This is the same key
     * Sessions.setPlayListId writes.
     */
    public static void clearPlaylist(Context context) {
        sp = PreferenceManager.getDefaultSharedPreferences(context);
        spEditor = sp.edit();
        spEditor.remove("playlist_id");
        spEditor.commit();
    }

    /**
     * Looks up one MediaStore playlist by _id and returns its name column. The id must exist,
     * because the first row is read unconditionally.
     */
    public static String getPlayListName(Context context, String id) {
        sp = PreferenceManager.getDefaultSharedPreferences(context);
        String[] proj = new String[]{"_id", "name"};
        String where = "_id=?";
        String[] whereVal = new String[]{id};
        Cursor cr = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, proj, where, whereVal, null);
        cr.moveToFirst();
        int playListnameColumn = cr.getColumnIndexOrThrow("name");
        String playListName = cr.getString(playListnameColumn);
        cr.close();
        return playListName;
    }

    /**
     * Queries the MediaStore playlist whose _id equals the "playlist_id" preference, projecting
     * id, name and modification date.
     */
    public static Cursor getPlaylistCursor(Context context) {
        sp = PreferenceManager.getDefaultSharedPreferences(context);
        String[] proj = new String[]{"_id", "name", "date_modified"};
        String where = "_id=?";
        String[] whereVal = new String[]{sp.getString("playlist_id", "")};
        Cursor cr = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, proj, where, whereVal, null);
        return cr;
    }

    /**
     * sort_by 1, 2 or 3 picks name, date_added or date_modified; sort_type 1 appends ASC and 2
     * appends DESC. For example, (1, 1) gives "name ASC", which getPlaylistNames relies on. Any
     * other sort_type leaves the direction to the provider's default.
     */
    public static Cursor getAllPlaylists(Context context, int sort_by, int sort_type) {
        String[] proj = new String[]{"_id", "name", "date_modified", "date_added"};
        String sortOrder = null;
        switch(sort_by) {
            case 1:
                sortOrder = "name";
                break;
            case 2:
                sortOrder = "date_added";
                break;
            case 3:
                sortOrder = "date_modified";
        }

        if (sort_type == 1) {
            sortOrder = sortOrder + " ASC";
        } else if (sort_type == 2) {
            sortOrder = sortOrder + " DESC";
        }

        Cursor cr = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, proj, null, null, sortOrder);
        return cr;
    }

    /**
     * Deletes the MediaStore playlist matching playlistId, triggers a media scan of external
     * storage and records the id locally as "DELETE".
     */
    public static boolean deleteSelectedPlaylist(Context context, String playlistId) {
        String where = "_id=?";
        String[] whereVal = new String[]{playlistId};
        if (context.getContentResolver().delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, where, whereVal) > -1) {
            // Asks the media scanner to scan the external storage root so that it picks up the
            // change.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            DatabaseHandler handler = new DatabaseHandler(context);
            PlayListSyncModel playlist = new PlayListSyncModel(playlistId, "DELETE");
            handler.updatePlaylist(playlist);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Lists members of playlist id with audio id, title, artist, duration and file path. sort_by 1
     * is title, 2 is artist, and anything else is date_added. sort_type 2 is descending and any
     * other value ascending, so (2, 2) gives "artist DESC" and (0, 0) gives "date_added ASC".
     */
    public static Cursor getPlaylistMembers(Context context, Long id, int sort_by, int sort_type) {
        String[] proj = new String[]{"audio_id", "title", "artist", "duration", "_data"};
        String sortOrder = null;
        switch(sort_by) {
            case 1:
                sortOrder = "title";
                break;
            case 2:
                sortOrder = "artist";
                break;
            case 3:
                sortOrder = "date_added";
                break;
            default:
                sortOrder = "date_added";
        }

        if (sort_type == 1) {
            sortOrder = sortOrder + " ASC";
        } else if (sort_type == 2) {
            sortOrder = sortOrder + " DESC";
        } else {
            sortOrder = sortOrder + " ASC";
        }

        Cursor cr = context.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", id), proj, null, null, sortOrder);
        return cr;
    }

    /**
     * Delegates to MediaStore's moveItem with the caller's resolver and returns its result; from
     * and to are positions within the playlist.
     */
    public static boolean reOrderPlaylist(ContentResolver res, Long playlistId, int from, int to) {
        return MediaStore.Audio.Playlists.Members.moveItem(res, playlistId, from, to);
    }

    /**
     * Builds a picker list with fixed entries first and then every MediaStore playlist name in
     * ascending name order. With fromCAB a leading "Choose Playlist" is added. For example, 4
     * playlists and fromCAB true give a length of 7, with user names at indexes 3 to 6.
     */
    public static CharSequence[] getPlaylistNames(Context context, boolean fromCAB) {
        Cursor cr = getAllPlaylists(context, 1, 1);
        int i;
        CharSequence[] playlistNames;
        if (fromCAB) {
            // The array is sized from the cursor count plus the fixed entries, so the loop below
            // fills exactly the remaining slots.
            playlistNames = new CharSequence[cr.getCount() + 3];
            playlistNames[0] = "Choose Playlist";
            playlistNames[1] = "Recently Played";
            playlistNames[2] = "My Favorite";
            i = 3;
        } else {
            playlistNames = new CharSequence[cr.getCount() + 2];
            playlistNames[0] = "Recently Played";
            playlistNames[1] = "My Favorite";
            i = 2;
        }

        if (cr.moveToFirst()) {
            do {
                playlistNames[i] = cr.getString(cr.getColumnIndexOrThrow("name"));
                ++i;
            } while(cr.moveToNext());
        }
        cr.close();

        return playlistNames;
    }

    /**
     * Deletes every member row of the playlist whose audio_id matches, so a song added twice is
     * removed twice. The media scan and the "UPDATE" record happen only when at least one row was
     * deleted; otherwise it returns false.
     */
    public static boolean removeFromPlaylist(Context context, long playListId, String selected_song_id) {
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playListId);
        String where = "audio_id=?";
        String[] whereVal = new String[]{selected_song_id};
        int val = context.getContentResolver().delete(uri, where, whereVal);
        if (val > 0) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            DatabaseHandler handler = new DatabaseHandler(context);
            PlayListSyncModel playlist = new PlayListSyncModel(String.valueOf(playListId), "UPDATE");
            handler.updatePlaylist(playlist);
            return true;
        } else {
            return false;
        }
    }
}
