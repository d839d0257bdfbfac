package com.jalnoto.mobile.mp3.player.pojo;

// database model class
public class PlayListModel
{
    //private variables
    private int _id;
    /**
     * The song id is kept as a String, matching the String ids taken by ListingHelper lookups.
     */
    private String _song_id;
    private int _playlist_type;


    // Empty constructor
    public PlayListModel(){

    }

    // constructor
    public PlayListModel(int id, String song_id, int playlist_type){
        this._id = id;
        this._song_id = song_id;
        this._playlist_type = playlist_type;
    }

    // constructor
    public PlayListModel(String song_id, int playlist_type){
        // _id stays 0 here until setId is called.
        this._song_id = song_id;
        this._playlist_type = playlist_type;
    }

    // getting ID
    public int getId(){
        return this._id;
    }

    // setting id
    public void setId(int id){
        this._id = id;
    }

    // getting song id
    public String getsongId(){
        return this._song_id;
    }

    // setting song id
    public void setsongId(String song_id){
        this._song_id = song_id;
    }

    // getting playlist type
    public int getPlaylistType(){
        return this._playlist_type;
    }

    // setting playlist type
    public void setPlaylistType(int playlist_type){
        this._playlist_type = playlist_type;
    }
}
