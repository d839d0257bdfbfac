// Stand-in for the device's media store, MediaStore's "media" content provider, which only a phone
// has. It indexes the MP3 files of a folder in SQLite (title, artist, album and genre from their
// tags, length from their frames, the embedded cover written to a file; read with mp3agic) and
// answers the URIs, columns, selections and sort orders the app sends.
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.MediaStore;

import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.Mp3File;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaProvider extends ContentProvider {
    private static final int AUDIO = 0, GENRES_OF_AUDIO = 1, ALBUMS = 2, ARTISTS = 3, ARTIST_ALBUMS = 4,
            PLAYLISTS = 5, PLAYLIST = 6, MEMBERS = 7, MEMBER = 8;
    // per URI: the table or view asked, and the column the number in the URI selects
    private static final String[] TABLES = {"audio", "genres_of_audio", "albums", "artists", "artist_albums",
            "playlists", "playlists", "members", null};
    private static final String[] KEYS = {null, "audio_id", null, null, "artist_id", null, "_id", "playlist_id", null};
    private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URIS.addURI("media", "external/audio/media", AUDIO);
        URIS.addURI("media", "external/audio/media/#/genres", GENRES_OF_AUDIO);
        URIS.addURI("media", "external/audio/albums", ALBUMS);
        URIS.addURI("media", "external/audio/artists", ARTISTS);
        URIS.addURI("media", "external/audio/artists/#/albums", ARTIST_ALBUMS);
        URIS.addURI("media", "external/audio/playlists", PLAYLISTS);
        URIS.addURI("media", "external/audio/playlists/#", PLAYLIST);
        URIS.addURI("media", "external/audio/playlists/#/members", MEMBERS);
        URIS.addURI("media", "external/audio/playlists/#/members/#", MEMBER);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // The index lives only in an in-memory database, so songs and playlists are lost when the
        // provider goes, unlike the device's media store, which keeps them in a file.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
                + " artist TEXT, artist_id INTEGER, album TEXT, album_id INTEGER, genre TEXT, genre_id INTEGER,"
                + " duration INTEGER, is_music INTEGER, date_added INTEGER, date_modified INTEGER)");
        db.execSQL("CREATE TABLE album_art (album_id INTEGER PRIMARY KEY, _data TEXT)");
        db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                + " date_added INTEGER, date_modified INTEGER)");
        db.execSQL("CREATE TABLE playlist_members (_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_id INTEGER,"
                + " audio_id INTEGER, play_order INTEGER)");
        // an album's artist is that of its first song
        db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album, artist, album_art._data AS album_art,"
                + " COUNT(*) AS numsongs, MIN(audio._id) AS first_song FROM audio LEFT JOIN album_art USING (album_id)"
                + " GROUP BY album_id");
        db.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist, COUNT(DISTINCT album_id) AS number_of_albums,"
                + " COUNT(*) AS number_of_tracks FROM audio GROUP BY artist_id");
        db.execSQL("CREATE VIEW artist_albums AS SELECT albums._id AS _id, albums.album AS album, album_art, numsongs,"
                + " COUNT(*) AS numsongs_by_artist, audio.artist_id AS artist_id FROM audio"
                + " JOIN albums ON albums._id = audio.album_id GROUP BY audio.album_id, audio.artist_id");
        db.execSQL("CREATE VIEW genres_of_audio AS SELECT genre_id AS _id, genre AS name, _id AS audio_id FROM audio"
                + " WHERE genre IS NOT NULL");
        db.execSQL("CREATE VIEW members AS SELECT playlist_members._id AS _id, playlist_id, audio_id, play_order, title,"
                + " artist, duration, _data, date_added FROM playlist_members JOIN audio ON audio._id = audio_id");
        return true;
    }

    // Indexes the MP3 files of the folder, in name order. A missing tag reads as the media store's
    // "<unknown>", a missing title as the file's name.
    public void scan(File folder) throws Exception {
        File[] files = folder.listFiles((dir, name) -> name.toLowerCase().endsWith(".mp3"));
        Arrays.sort(files);
        for (File file : files) {
            Mp3File mp3 = new Mp3File(file);
            ID3v1 tag = mp3.hasId3v2Tag() ? mp3.getId3v2Tag() : mp3.getId3v1Tag();
            String title = tag == null ? null : tag.getTitle();
            String artist = known(tag == null ? null : tag.getArtist());
            String album = known(tag == null ? null : tag.getAlbum());
            String genre = tag == null ? null : tag.getGenreDescription();
            ContentValues song = new ContentValues();
            song.put("_data", file.getPath());
            song.put("title", title != null ? title : file.getName().replaceFirst("\\.[^.]*$", ""));
            song.put("artist", artist);
            song.put("artist_id", idFor("artist", artist));
            song.put("album", album);
            song.put("album_id", idFor("album", album));
            if (genre != null) {
                song.put("genre", genre);
                song.put("genre_id", idFor("genre", genre));
            }
            song.put("duration", mp3.getLengthInMilliseconds());
            song.put("is_music", 1);
            song.put("date_added", file.lastModified() / 1000);
            song.put("date_modified", file.lastModified() / 1000);
            db.insert("audio", null, song);

            byte[] cover = mp3.hasId3v2Tag() ? mp3.getId3v2Tag().getAlbumImage() : null;
            if (cover != null) {
                File art = new File(getContext().getCacheDir(), "albumart-" + song.getAsLong("album_id"));
                try (OutputStream out = new FileOutputStream(art)) {
                    out.write(cover);
                }
                ContentValues albumArt = new ContentValues();
                albumArt.put("album_id", song.getAsLong("album_id"));
                albumArt.put("_data", art.getPath());
                db.insertWithOnConflict("album_art", null, albumArt, SQLiteDatabase.CONFLICT_REPLACE);
            }
        }
    }

    private static String known(String tag) {
        return tag == null || tag.trim().isEmpty() ? MediaStore.UNKNOWN_STRING : tag;
    }

    // the id of an artist, album or genre already indexed, else the next free one
    private long idFor(String column, String value) {
        Cursor ids = db.rawQuery("SELECT IFNULL((SELECT " + column + "_id FROM audio WHERE " + column + " = ? LIMIT 1),"
                + " (SELECT IFNULL(MAX(" + column + "_id), 0) + 1 FROM audio))", new String[]{value});
        ids.moveToFirst();
        long id = ids.getLong(0);
        ids.close();
        return id;
    }

    private static String where(Uri uri, String selection) {
        String key = KEYS[URIS.match(uri)];
        if (key == null) {
            return selection;
        }
        return key + " = ?" + (selection == null ? "" : " AND (" + selection + ")");
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        if (KEYS[URIS.match(uri)] != null) {
            args.add(uri.getPathSegments().get(3));
        }
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return args.toArray(new String[0]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(TABLES[URIS.match(uri)]);
        // rows that tie on the asked order keep the order they were added in
        return builder.query(db, projection, where(uri, selection), whereArgs(uri, selectionArgs), null, null,
                sortOrder == null ? null : sortOrder + ", _id");
    }

    // the table that a write through this URI changes
    private static String table(Uri uri) {
        return URIS.match(uri) == MEMBERS ? "playlist_members" : TABLES[URIS.match(uri)];
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (URIS.match(uri) == MEMBERS) {
            values.put("playlist_id", uri.getPathSegments().get(3));
        }
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int deleted = db.delete(table(uri), where(uri, selection), whereArgs(uri, selectionArgs));
        // a song or playlist that goes takes its playlist entries with it
        db.delete("playlist_members", "audio_id NOT IN (SELECT _id FROM audio)"
                + " OR playlist_id NOT IN (SELECT _id FROM playlists)", null);
        return deleted;
    }

    // Playlists.Members.moveItem: the entry at position <from> of .../members/<from>?move=true goes to
    // position play_order, the others close up behind it.
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Every call is handled as a playlist move: the URI is not matched, and selection and
        // selectionArgs are ignored. The media store instead updates the rows that the URI and
        // selection pick, with the values given.
        List<Long> entries = new ArrayList<>();
        Cursor members = db.query("playlist_members", new String[]{"_id"}, "playlist_id = ?",
                new String[]{uri.getPathSegments().get(3)}, null, null, "play_order, _id");
        while (members.moveToNext()) {
            entries.add(members.getLong(0));
        }
        members.close();
        int from = Integer.parseInt(uri.getLastPathSegment());
        int to = values.getAsInteger("play_order");
        if (from < 0 || from >= entries.size() || to < 0 || to >= entries.size()) {
            return 0;
        }
        entries.add(to, entries.remove(from));
        for (int i = 0; i < entries.size(); i++) {
            ContentValues order = new ContentValues();
            order.put("play_order", i);
            db.update("playlist_members", order, "_id = ?", new String[]{String.valueOf(entries.get(i))});
        }
        return 1;
    }

    @Override
    public String getType(Uri uri) {
        // This is always null here, where the media store gives a MIME type for each URI it
        // serves.
        return null;
    }
}
