/*
 * Checks the two kinds of playlists. The app's own numbered lists live in DatabaseHandler. User
 * playlists live in the media store, where PlayListHandler creates, names, lists, fills, sorts,
 * reorders, trims and deletes them. members reads a user playlist straight from the media store in
 * play order, so each change is checked apart from PlayListHandler's own queries.
 */
package com.jalnoto.mobile.mp3.player.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.jalnoto.mobile.mp3.player.database.DatabaseHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class PlayListHandlerTest {
    private Context context;

    @Before
    public void indexTheSamples() throws Exception {
        Device device = new Device();
        device.index(new File("stubs/music"));
        context = device.app;
    }

    /**
     * Looks up the id by title because indexing assigns the ids.
     */
    private int id(String title) {
        return Integer.parseInt(ListingHelper.getSongIdbyName(context, title));
    }

    // the members' audio ids in play order
    private List<Integer> members(String playlist) {
        // The volume name "external" and the playlist's numeric id build the members URI, and
        // play_order sorts the rows.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", Long.parseLong(playlist)),
                new String[]{"audio_id"}, null, null, "play_order");
        List<Integer> ids = new ArrayList<>();
        while (cursor.moveToNext()) {
            ids.add(cursor.getInt(0));
        }
        cursor.close();
        return ids;
    }

    @Test
    public void autoPlaylistsTakeASongOnce() {
        PlayListHandler.addToPlaylist(context, id("One"), -1);
        // One is added with -1 and then with 2, yet list 2 holds a single row afterwards, so One
        // counts only once there.
        PlayListHandler.addToPlaylist(context, id("One"), 2);
        PlayListHandler.addToPlaylist(context, id("Two"), 1);
        Cursor recent = new DatabaseHandler(context).getPlaylistSongsCursor(2);
        assertEquals(1, recent.getCount());
        recent.close();
        assertTrue(new DatabaseHandler(context).checkSongExists(String.valueOf(id("Two")), 1));

        // an upgrade makes both tables anew
        DatabaseHandler database = new DatabaseHandler(context);
        // Calling onUpgrade on the open database clears the song that was added to list 1 above.
        database.onUpgrade(database.getWritableDatabase(), 1, 2);
        assertFalse(database.checkSongExists(String.valueOf(id("Two")), 1));
    }

    @Test
    public void userPlaylistsAreMadeFilledOrderedAndDeleted() {
        // Each call returns the new playlist's media store id as a string, which the lookups below
        // must give back.
        String trip = PlayListHandler.createPlaylistFromUser(context, "Road Trip", false);
        String chill = PlayListHandler.createPlaylistFromUser(context, "Chill", false);
        assertEquals(trip, PlayListHandler.getPlaylistId(context, "Road Trip"));
        assertEquals("Chill", PlayListHandler.getPlayListName(context, chill));
        // The names list starts with Recently Played and My Favorite, followed by the user
        // playlists by name, so Chill comes before Road Trip even though it was created later.
        assertEquals(Arrays.asList("Recently Played", "My Favorite", "Chill", "Road Trip"),
                Arrays.asList(Arrays.stream(PlayListHandler.getPlaylistNames(context, false)).map(CharSequence::toString).toArray()));
        // With true, a "Choose Playlist" entry heads the names.
        assertEquals("Choose Playlist", PlayListHandler.getPlaylistNames(context, true)[0].toString());

        PlayListHandler.addSongtoCustomplayList(context, trip, id("One"), true);
        PlayListHandler.addSongtoCustomplayList(context, trip, id("Two"), false);
        PlayListHandler.addSongtoCustomplayList(context, trip, id("Three"), false);
        // The last two arguments pick the sort: 1, 2 puts Two first and 1, 1 puts One first, and
        // both return all three members.
        Cursor songs = PlayListHandler.getPlaylistMembers(context, Long.valueOf(trip), 1, 2);
        assertEquals(3, songs.getCount());
        songs.moveToFirst();
        assertEquals("Two", songs.getString(songs.getColumnIndexOrThrow("title")));
        songs.close();
        songs = PlayListHandler.getPlaylistMembers(context, Long.valueOf(trip), 1, 1);
        songs.moveToFirst();
        assertEquals("One", songs.getString(songs.getColumnIndexOrThrow("title")));
        songs.close();

        // Moves the member at position 2, Three, to position 0, which pushes One and Two down one
        // place each.
        assertTrue(PlayListHandler.reOrderPlaylist(context.getContentResolver(), Long.valueOf(trip), 2, 0));
        assertEquals(List.of(id("Three"), id("One"), id("Two")), members(trip));
        // Position 5 is past the end of a three-song list, so the move returns false.
        assertFalse(PlayListHandler.reOrderPlaylist(context.getContentResolver(), Long.valueOf(trip), 5, 0));

        // Removal returns true only while the song is a member, so the second call finds nothing
        // and returns false.
        assertTrue(PlayListHandler.removeFromPlaylist(context, Long.parseLong(trip), String.valueOf(id("One"))));
        assertFalse(PlayListHandler.removeFromPlaylist(context, Long.parseLong(trip), String.valueOf(id("One"))));
        assertEquals(List.of(id("Three"), id("Two")), members(trip));

        // Deleting leaves the two built-in names plus Chill, and the media store no longer has any
        // members for the old id.
        assertTrue(PlayListHandler.deleteSelectedPlaylist(context, trip));
        assertEquals(2 + 1, PlayListHandler.getPlaylistNames(context, false).length);
        assertEquals(List.of(), members(trip));
    }
}
