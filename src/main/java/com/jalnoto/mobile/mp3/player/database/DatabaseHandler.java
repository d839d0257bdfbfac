/*
 * Stores playlist membership and playlist flags in a local SQLite database with two tables: one
 * pairs a text song id with an integer playlist type, the other pairs a text playlist id with an
 * integer flag. onCreate builds both tables, and onUpgrade drops and rebuilds them, so a version
 * bump discards all rows. Each write method opens a writable handle, runs one insert, update or
 * delete, and in most cases closes the handle afterwards. Readers either hand back an open cursor
 * or reduce a query to a boolean.
 */
package com.jalnoto.mobile.mp3.player.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.jalnoto.mobile.mp3.player.extras.Keys;
import com.jalnoto.mobile.mp3.player.pojo.PlayListModel;
import com.jalnoto.mobile.mp3.player.pojo.PlayListSyncModel;

public class DatabaseHandler extends SQLiteOpenHelper {

    String TAG = "DatabaseHandler";
    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = Keys.DB_NAME;

    // PlayList table name
    private static final String TABLE_PLAYLIST = Keys.TBL_PLAY_LIST;
    /**
     * The name comes from Keys, like the playlist table name, so both names stay in step with
     * other code using those constants.
     */
    private static final String TABLE_PLAYLIST_SYNC = Keys.TBL_SYNC_PLAY_LIST;


    // PlayList Table Columns names
    private static final String KEY_ID = "id";
    /**
     * Also "id", the same column name as KEY_ID, but it lives in the sync table, so the two do not
     * clash.
     */
    private static final String KEY_SYNC_ID = "id";
    private static final String KEY_SONG_ID = "song_id";
    private static final String KEY_PLAYLIST_ID = "playlist_id";
    private static final String KEY_TYPE = "playlist_type";
    private static final String KEY_FLAG = "flag";


    public DatabaseHandler(Context context) {
        // Changing DATABASE_VERSION makes SQLiteOpenHelper call onUpgrade on existing installs,
        // which wipes both tables.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        //PlayList Table
        String CREATE_PLAYLIST_TABLE = "CREATE TABLE " + TABLE_PLAYLIST + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_SONG_ID + " TEXT,"+ KEY_TYPE + " INTEGER)";
        //PlayList Info Table
        String CREATE_PLAYLIST_TABLE_SYNC = "CREATE TABLE " + TABLE_PLAYLIST_SYNC + "(" + KEY_SYNC_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_PLAYLIST_ID + " TEXT,"
                + KEY_FLAG + " INTEGER" + ")";


        db.execSQL(CREATE_PLAYLIST_TABLE);
        db.execSQL(CREATE_PLAYLIST_TABLE_SYNC);

    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PLAYLIST);
        // oldVersion and newVersion are ignored, so every upgrade loses all stored playlists and
        // flags.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PLAYLIST_SYNC);
        // Create tables again
        onCreate(db);
    }


    public void addPlaylist(PlayListModel playlist) {


        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // No uniqueness constraint exists, so the same song and type can be inserted twice;
        // checkSongExists can test for this first.
        values.put(KEY_SONG_ID, playlist.getsongId());
        values.put(KEY_TYPE, playlist.getPlaylistType());


        // Inserting Row
        db.insert(TABLE_PLAYLIST, null, values);
        // Each call closes the handle, and the next call reopens it through getWritableDatabase.
        db.close(); // Closing database connection
    }

    // Cursor over the songs of one playlist type
    public Cursor getPlaylistSongsCursor(int playlistType) {
        SQLiteDatabase db = this.getReadableDatabase();
        // The type is bound as a string argument. The database stays open because the cursor reads
        // from it, so the caller owns the cursor and must close it.
        Cursor cursor = db.query(TABLE_PLAYLIST, new String[]{KEY_ID, KEY_SONG_ID, KEY_TYPE}, KEY_TYPE + " =? ", new String[]{String.valueOf(playlistType)}, null, null, null);
        return cursor;
    }

    // Deleting a single song
    public void deletePlaylist(String songId) {


        SQLiteDatabase db = this.getWritableDatabase();
        // Only the song id is matched, so the song is removed from every playlist type at once.
        db.delete(TABLE_PLAYLIST, KEY_SONG_ID + " = ?", new String[]{String.valueOf(songId)});
        db.close();

    }

    // Deleting All Songs From single playlist type
    public void deleteAllSongsFromPlaylist(String playlistType) {

        try
        {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete(TABLE_PLAYLIST, KEY_TYPE + " = ?", new String[]{String.valueOf(playlistType)});
            db.close();
        }
        catch(Exception e)
        {
            // Failures are only logged; the caller gets no signal that nothing was deleted.
            Log.e(TAG,"Exception : "+e);
        }
    }


    // check the song id is exist or not
    public boolean checkSongExists(String songId, int playlistType) {
        boolean songExist = false;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // A row counts only if both the song id and the playlist type match.
            Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_PLAYLIST + " WHERE " + KEY_SONG_ID + " = ? AND " + KEY_TYPE + " = ?",
                    new String[]{songId, String.valueOf(playlistType)});
            if (cursor.getCount() > 0) {
                songExist = true;
                cursor.close();
                db.close();
            } else {

                cursor.close();
                db.close();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        // This stays false when the query throws, so an error reads the same as "not present".
        return songExist;
    }


 //   ....................................PlayList Flag Info........................................................


    public void addPlaylistInfo(PlayListSyncModel playlist) {


        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_PLAYLIST_ID, playlist.get_playlist_id());
        values.put(KEY_FLAG, playlist.get_flag());

        // Inserting Row
        db.insert(TABLE_PLAYLIST_SYNC, null, values);
        db.close(); // Closing database connection
    }


    // Updating the flag of a single PlayList
    public int updatePlaylist(PlayListSyncModel playlist) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // Only the flag is written; rows are matched by playlist id.
        values.put(KEY_FLAG, playlist.get_flag());

        // updating row
        return db.update(TABLE_PLAYLIST_SYNC, values, KEY_PLAYLIST_ID + " = ?",
                new String[]{String.valueOf(playlist.get_playlist_id())});
    }



}
