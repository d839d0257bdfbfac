/*
 * Pairs a playlist id with a flag string. The int id stays 0 until set_id is called, and the flag
 * is fixed by the constructor since it has no setter.
 */
package com.jalnoto.mobile.mp3.player.pojo;

public class PlayListSyncModel
{
    //private variables
    private int _id;
    private String _playlist_id, _flag;

    // constructor
    public PlayListSyncModel(String playlist_id, String flag){
        this._playlist_id = playlist_id;
        this._flag = flag;

    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String get_playlist_id() {
        return _playlist_id;
    }

    public void set_playlist_id(String _playlist_id) {
        this._playlist_id = _playlist_id;
    }

    public String get_flag() {
        return _flag;
    }

}
