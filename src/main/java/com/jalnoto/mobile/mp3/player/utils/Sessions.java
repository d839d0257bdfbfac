/*
 * Stores the player's session state in the default SharedPreferences: seek and loop settings,
 * current and last song details, now-playing ids, UI flags, and playlist ids and positions. The
 * preferences are fetched once in the constructor, and each setter opens a new editor. Setters
 * that return boolean, and the shuffle, button and playlist-id setters, use a synchronous commit;
 * the others use asynchronous apply. Getters fall back to -1, false, "" or 0 when a key was never
 * written. The file is shared with PlayListHandler, whose clearPlaylist removes the "playlist_id"
 * key written here.
 */
package com.jalnoto.mobile.mp3.player.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Sessions {
    private SharedPreferences sp;
    /**
     * Replaced by a new editor in every setter, so no edits carry over between calls.
     */
    private SharedPreferences.Editor spEditor;

    public Sessions(Context theContext) {
        this.sp = PreferenceManager.getDefaultSharedPreferences(theContext);
    }

    /**
     * Returns commit's result: true only when the value was written to storage.
     */
    public boolean setSeekbarWidth(int width) {
        this.spEditor = this.sp.edit();
        this.spEditor.putInt("seekbar_width", width);
        return this.spEditor.commit();
    }

    public boolean setSeekingLength(int sec) {
        this.spEditor = this.sp.edit();
        this.spEditor.putInt("seeking", sec);
        return this.spEditor.commit();
    }

    /**
     * Returns -1 both when never set and after resetLooping.
     */
    public int getSeekingLength() {
        return this.sp.getInt("seeking", -1);
    }

    /**
     * Writes -1 to the "seeking" key, the same value getSeekingLength reports when the key is
     * unset. It does not touch the "looping" key.
     */
    public void resetLooping() {
        this.setSeekingLength(-1);
    }

    public void saveNotiBtnState(boolean isTrue) {
        this.spEditor = this.sp.edit();
        this.spEditor.putBoolean("noti_btn_state", isTrue);
        this.spEditor.commit();
    }

    public boolean setLoopingLimit(int milis) {
        this.spEditor = this.sp.edit();
        this.spEditor.putInt("looping", milis);
        return this.spEditor.commit();
    }

    public int getLoopingLimit() {
        return this.sp.getInt("looping", -1);
    }

    public boolean getNotiBtnState() {
        return this.sp.getBoolean("noti_btn_state", false);
    }

    /**
     * Both values pass through Utils.checkUnknownFull before storage, with 1 for the artist and 3
     * for the title. The stored strings can therefore differ from the arguments.
     */
    public void setCurrentPlayingSongInfo(String artist, String title) {
        this.spEditor = this.sp.edit();
        this.spEditor.putString("artist_name", Utils.checkUnknownFull(artist, 1));
        this.spEditor.putString("song_name", Utils.checkUnknownFull(title, 3));
        this.spEditor.apply();
    }

    public String getCurrentPlayingSongName() {
        return this.sp.getString("song_name", "");
    }

    public String getCurrentPlayingSongArtist() {
        return this.sp.getString("artist_name", "");
    }

    /**
     * Requires a non-null id. A non-empty id must be numeric, because it is also parsed into the
     * "last_song_id" long. For example, "42" stores both "42" and 42, while "" clears the current
     * id but leaves the last id unchanged.
     */
    public void setCurrentPlayingSongId(String songId) {
        this.spEditor = this.sp.edit();
        this.spEditor.putString("current_song_id", songId);
        this.spEditor.apply();
        if (songId.length() > 0) {
            this.setLastPlayingSongId(Long.parseLong(songId));
        }

    }

    public String getCurrentPlayingSongId() {
        return this.sp.getString("current_song_id", "");
    }

    /**
     * Sends empty strings through setCurrentPlayingSongInfo, so the stored values are whatever
     * checkUnknownFull yields for "".
     */
    public void resetCurrentPlayingInfo() {
        this.setCurrentPlayingSongInfo("", "");
    }

    public void saveInfo(String artist, String song) {
        this.spEditor = this.sp.edit();
        this.spEditor.putString("sp_artist", artist);
        this.spEditor.putString("sp_song", song);
        this.spEditor.apply();
    }

    public String spArtist() {
        return this.sp.getString("sp_artist", "");
    }

    public String spSong() {
        return this.sp.getString("sp_song", "");
    }

    public String getLoopingSongId() {
        return this.sp.getString("sp_song_id", "");
    }

    public void setLoopingSongId(String id) {
        this.spEditor = this.sp.edit();
        this.spEditor.putString("sp_song_id", id);
        this.spEditor.apply();
    }

    public void setfromPlaylist(boolean isfromPlaylist) {
        this.spEditor = this.sp.edit();
        this.spEditor.putBoolean("from_playlist", isfromPlaylist);
        this.spEditor.apply();
    }

    public boolean getfromPlaylist() {
        return this.sp.getBoolean("from_playlist", false);
    }

    /**
     * Writes all three ids in one apply, so they are saved together; each getter returns -1 if
     * never set.
     */
    public void setNowPlaying(long id, long album_id, long artist_id) {
        this.spEditor = this.sp.edit();
        this.spEditor.putLong("now_playing_songid", id);
        this.spEditor.putLong("now_playing_album_id", album_id);
        this.spEditor.putLong("now_playing_artist_id", artist_id);
        this.spEditor.apply();
    }

    public long getNowPlayingSongId() {
        return this.sp.getLong("now_playing_songid", -1L);
    }

    public long getNowPlayingArtistId() {
        return this.sp.getLong("now_playing_artist_id", -1L);
    }

    public long getNowPlayingAlbumId() {
        return this.sp.getLong("now_playing_album_id", -1L);
    }

    public void setDestroyed(boolean isDestroyed) {
        this.spEditor = this.sp.edit();
        this.spEditor.putBoolean("is_destroy", isDestroyed);
        this.spEditor.apply();
    }

    public boolean getDestroyed() {
        return this.sp.getBoolean("is_destroy", false);
    }

    /**
     * Also written by setCurrentPlayingSongId, so it keeps the last non-empty id after the current
     * id is cleared.
     */
    public void setLastPlayingSongId(long id) {
        this.spEditor = this.sp.edit();
        this.spEditor.putLong("last_song_id", id);
        this.spEditor.apply();
    }

    public long getLastPlayingSongId() {
        return this.sp.getLong("last_song_id", -1L);
    }

    public void setPlayerDestroyed(boolean isDestroyed) {
        this.spEditor = this.sp.edit();
        this.spEditor.putBoolean("player_destroyed", isDestroyed);
        this.spEditor.apply();
    }

    public boolean getPlayerDestroyed() {
        return this.sp.getBoolean("player_destroyed", false);
    }

    public void setMainShuffle(boolean val) {
        this.spEditor = this.sp.edit();
        this.spEditor.putBoolean("main_shuffle", val);
        this.spEditor.commit();
    }

    public boolean getMainShuffle() {
        return this.sp.getBoolean("main_shuffle", false);
    }

    public void setDisableButtons(boolean val) {
        this.spEditor = this.sp.edit();
        this.spEditor.putBoolean("disable_button", val);
        this.spEditor.commit();
    }

    public boolean getDisableButtons() {
        return this.sp.getBoolean("disable_button", false);
    }

    /**
     * Stored as a long under "playlist_id" with a synchronous commit.
     * PlayListHandler.clearPlaylist removes this same key.
     */
    public void setPlayListId(long play_list_id) {
        this.spEditor = this.sp.edit();
        this.spEditor.putLong("playlist_id", play_list_id);
        this.spEditor.commit();
    }

    public long getPlayListId() {
        return this.sp.getLong("playlist_id", 0L);
    }

    public void setCustomPlayListId(int custom_play_list_id) {
        this.spEditor = this.sp.edit();
        this.spEditor.putInt("custom_playlist_id", custom_play_list_id);
        this.spEditor.commit();
    }

    public int getCustomPlayListId() {
        return this.sp.getInt("custom_playlist_id", 0);
    }

    /**
     * Saved asynchronously with apply; getPlayListPosition returns 0 until a position has been
     * written.
     */
    public void setPlayListPosition(int position) {
        this.spEditor = this.sp.edit();
        this.spEditor.putInt("play_list_position", position);
        this.spEditor.apply();
    }

    public int getPlayListPosition() {
        return this.sp.getInt("play_list_position", 0);
    }
}
