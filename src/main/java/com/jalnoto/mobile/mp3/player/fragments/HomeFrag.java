package com.jalnoto.mobile.mp3.player.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jalnoto.mobile.mp3.player.R;

/**
 * Shows a menu of five rows and reports which one was tapped to the hosting activity as a number.
 * onAttach casts the activity to ClickListener, so a host that does not implement it fails with
 * ClassCastException when attached. onCreateView inflates the menu, and init wires each row to
 * this fragment's onClick, which maps row ids to the choices 1 to 5.
 */
public class HomeFrag extends Fragment implements View.OnClickListener
{
    View view;
    RelativeLayout rl_play_all, rl_artists, rl_albums, rl_recent;
    RelativeLayout rl_favorites;
    ClickListener clickListener;

    public static HomeFrag newInstance()
    {
        HomeFrag homeFrag = new HomeFrag();
        return homeFrag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        clickListener = (ClickListener) activity;

    }


    /**
     * Reads from view, so it must run after inflation. A row missing from fragment_main makes
     * setOnClickListener throw NullPointerException.
     */
    private void init()
    {
        rl_play_all = view.findViewById(R.id.rl_all_songs);
        rl_play_all.setOnClickListener(this);

        rl_artists = view.findViewById(R.id.rl_artists);
        rl_artists.setOnClickListener(this);

        rl_albums = view.findViewById(R.id.rl_albums);
        rl_albums.setOnClickListener(this);

        rl_recent = view.findViewById(R.id.recently_played_layout);
        rl_recent.setOnClickListener(this);

        rl_favorites = view.findViewById(R.id.favorites_layout);
        rl_favorites.setOnClickListener(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_main, container, false);
        init();
        return view;
    }

    @Override
    public void onClick(View v) {

        // Mapping: all songs 1, artists 2, albums 3, recently played 4, favorites 5; other ids are
        // ignored.
        int view_id = v.getId();
        switch (view_id) {
            case R.id.rl_all_songs:
                clickListener.onItemClicked(1);
                break;

            case R.id.rl_artists:
                clickListener.onItemClicked(2);
                break;

            case R.id.rl_albums:
                clickListener.onItemClicked(3);
                break;

            case R.id.recently_played_layout:
                clickListener.onItemClicked(4);
                break;

            case R.id.favorites_layout:
                clickListener.onItemClicked(5);
                break;

        }

    }

    /**
     * The host receives one of the numbers listed in onClick and acts on it.
     */
    public interface ClickListener {
        public void onItemClicked(int choice);
    }
}
