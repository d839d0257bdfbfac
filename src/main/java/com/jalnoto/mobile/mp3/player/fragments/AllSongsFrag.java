/*
 * Shows the device's music tracks in a vertical list and returns to the home menu on Back.
 * onCreateView inflates a layout whose root is the RecyclerView itself. onResume then attaches a
 * fresh adapter over a new media-store cursor and installs a key listener that replaces the
 * content of frag_holder with a new HomeFrag.
 */
package com.jalnoto.mobile.mp3.player.fragments;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnoto.mobile.mp3.player.R;
import com.jalnoto.mobile.mp3.player.adapter.AllSongsAdapter;
import com.jalnoto.mobile.mp3.player.utils.ListingHelper;

public class AllSongsFrag extends Fragment {
    private RecyclerView all_songs_recycler;

    String TAG = "AllSongsFrag";

    public static AllSongsFrag newInstance() {
        AllSongsFrag allSongsFrag = new AllSongsFrag();
        return allSongsFrag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The cast needs fragment_all_songs to have a RecyclerView as its root, and that same
        // object is returned as the fragment's view.
        all_songs_recycler = (RecyclerView) inflater.inflate(R.layout.fragment_all_songs, container, false);

        return all_songs_recycler;

    }

    private void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Arguments 0, 0 reach the default branches of ListingHelper, which yields tracks flagged
        // IS_MUSIC ordered by DATE_ADDED ASC.
        AllSongsAdapter all_songs_adapter = new AllSongsAdapter(getActivity(), ListingHelper.getSongsList(getActivity(), 0, 0));

        recyclerView.setAdapter(all_songs_adapter);
    }
    @Override
    public void onResume() {
        super.onResume();

        setupRecyclerView(all_songs_recycler);

        // The view must be focusable and hold focus, or the listener never sees the Back key.
        this.getView().setFocusableInTouchMode(true);
        this.getView().requestFocus();
        this.getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if( keyCode == KeyEvent.KEYCODE_BACK )
                {
                    // Both the press and the release come here; the menu comes back once.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        ft.replace(R.id.frag_holder, HomeFrag.newInstance()).commit();
                    }

                    // Consuming both Back events keeps them from being handled further up.
                    return true;
                } else {

                    return false;
                }
            }

        });
    }
}
