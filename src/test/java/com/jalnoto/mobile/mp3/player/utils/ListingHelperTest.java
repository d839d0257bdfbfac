/*
 * Checks ListingHelper's queries against a media store that has indexed the five sample MP3s. It
 * covers the song, album and artist lists, both in their sort orders and filtered by album, artist
 * or search text. It also covers lookups between song id, title, path, artist and genre, album art
 * paths, and saving the now-playing song. Each test indexes the samples afresh and queries through
 * the application context, without launching the app.
 */
package com.jalnoto.mobile.mp3.player.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class ListingHelperTest {
    private Context context;

    @Before
    public void indexTheSamples() throws Exception {
        Device device = new Device();
        device.index(new File("stubs/music"));
        context = device.app;
    }

    /**
     * Reads one column from every row and then closes the cursor, so the caller must not reuse it.
     * An empty cursor gives an empty list.
     */
    private static List<String> column(Cursor cursor, String name) {
        List<String> values = new ArrayList<>();
        while (cursor.moveToNext()) {
            values.add(cursor.getString(cursor.getColumnIndexOrThrow(name)));
        }
        cursor.close();
        return values;
    }

    @Test
    public void songsAreListedSortedAndFound() {
        // The two int arguments pick the order: 0, 0 gives One to Five, while 1, 1 gives Two,
        // Three, One, Four, Five.
        assertEquals(List.of("One", "Two", "Three", "Four", "Five"), column(ListingHelper.getSongsList(context, 0, 0), "title"));
        assertEquals(List.of("Two", "Three", "One", "Four", "Five"), column(ListingHelper.getSongsList(context, 1, 1), "title"));
        // The text keeps only titles that contain "e", so Two and Four drop out.
        assertEquals(List.of("Five", "One", "Three"), column(ListingHelper.getSongsList(context, 1, 1, "e"), "title"));
        assertEquals(List.of("Four", "Five"), column(ListingHelper.getSongsList(context, "Blue Road", 0, 0), "title"));
        // The album name is passed in a different case from its tag, so the lookup ignores case.
        // An unknown name gives -1.
        long firstLight = ListingHelper.getAlbumIdByName(context, "first light");
        assertEquals(List.of("One", "Two"), column(ListingHelper.getSongsList(context, firstLight, 1, 1), "title"));
        assertEquals(-1, ListingHelper.getAlbumIdByName(context, "No Such Album"));

        // Ids come back as strings. Path to id must return the id it started from, and a path that
        // was never indexed gives null.
        String three = ListingHelper.getSongIdbyName(context, "Three");
        String path = ListingHelper.getSongPath(context, three);
        assertTrue(path.endsWith("03-three.mp3"));
        assertEquals(three, ListingHelper.getSongIdByPath(context, path));
        assertNull(ListingHelper.getSongIdByPath(context, "/nowhere.mp3"));
        assertEquals("Three", ListingHelper.getSongNameById(context, three));
        assertEquals("Ann Arbor", ListingHelper.getArtistNameBySongId(context, three));
        assertEquals("Rock", ListingHelper.getSongGenreById(context, three));
        Cursor info = ListingHelper.getSongInfoById(context, three);
        assertTrue(info.moveToFirst());
        // Duration is in milliseconds and is over a second for this sample.
        assertTrue(info.getLong(info.getColumnIndexOrThrow("duration")) > 1000);
        info.close();
    }

    @Test
    public void albumsArtistsAndArtAreListed() {
        assertEquals(List.of("First Light", "Second Wind", "Blue Road"), column(ListingHelper.getAlbumsList(context, 0, 0), "album"));
        // With 1, 1 the albums come back in alphabetical order.
        assertEquals(List.of("Blue Road", "First Light", "Second Wind"), column(ListingHelper.getAlbumsList(context, 1, 1), "album"));
        // The untagged artist keeps the media store's raw "<unknown>" here and comes last.
        assertEquals(List.of("Ann Arbor", "Bob Baker", "<unknown>"), column(ListingHelper.getArtistsList(context, 0, 0), "artist"));
        Cursor artists = ListingHelper.getArtistsList(context, 0, 0);
        artists.moveToFirst();
        long ann = artists.getLong(artists.getColumnIndexOrThrow("_id"));
        // The counts come back as strings: Ann Arbor has two albums holding three tracks.
        assertEquals("2", artists.getString(artists.getColumnIndexOrThrow("number_of_albums")));
        assertEquals("3", artists.getString(artists.getColumnIndexOrThrow("number_of_tracks")));
        artists.close();
        // Ann Arbor's _id narrows the album list to that artist's two albums.
        assertEquals(List.of("First Light", "Second Wind"), column(ListingHelper.getAlbumsList(context, ann, 1, 1), "album"));

        String one = ListingHelper.getSongIdbyName(context, "One");
        // One's album art resolves to a non-empty file, while Three has none and gives null.
        assertTrue(new File(ListingHelper.getAlbumArtLink(context, one)).length() > 0);
        assertNull(ListingHelper.getAlbumArtLink(context, ListingHelper.getSongIdbyName(context, "Three")));
        // Saving by id records the song as now playing in Sessions, which returns it as a long.
        assertTrue(ListingHelper.saveSongInfoById(context, one));
        assertEquals(Long.parseLong(one), new Sessions(context).getNowPlayingSongId());
    }
}
