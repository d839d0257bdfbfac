/*
 * Holds shared string constants: a playlist-type key, the database name and the names of two
 * tables.
 */
package com.jalnoto.mobile.mp3.player.extras;

public class Keys
{

    public static String    PLAY_LIST_TYPE                       = "playlist_type";

    // db name
    public static String DB_NAME = "mobile_mp3_db";
    public static String TBL_PLAY_LIST = "playlist_info";
    public static String TBL_SYNC_PLAY_LIST = "sync_playlist_info";




}
