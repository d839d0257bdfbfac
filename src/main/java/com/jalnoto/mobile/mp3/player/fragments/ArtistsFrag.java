/*
 * Lists the device's artists from the media store and returns to the home menu on Back.
 * onCreateView looks up the RecyclerView inside the inflated layout. Each onResume builds a new
 * adapter over a fresh artists cursor, stores it in the adapter field, and installs a key listener
 * that puts a new HomeFrag into frag_holder.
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
import com.jalnoto.mobile.mp3.player.adapter.ArtistsAdapter;
import com.jalnoto.mobile.mp3.player.utils.ListingHelper;

public class ArtistsFrag extends Fragment {

    private RecyclerView recyclerView;
    /**
     * Replaced by a new instance on every resume, so it refers to the adapter currently shown.
     */
    private ArtistsAdapter adapter;

    public static ArtistsFrag newInstance() {
        ArtistsFrag artistsFrag = new ArtistsFrag();
        return artistsFrag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_artists, container, false);
        recyclerView = view.findViewById(R.id.rv_albums);

        return recyclerView;

    }

    @Override
    public void onResume() {
        super.onResume();

        // set recyclerview
        setupRecyclerView(recyclerView);

        // Focus is required for the view's key listener to receive Back, and it is requested again
        // on every resume.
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

                    return true;
                } else {

                    return false;
                }
            }

        });
    }

    private void setupRecyclerView(RecyclerView recyclerView) {

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
         // With (0, 0) the pref falls to the default branch, so sortOrderTemp stays null. No
         // direction is appended, so the provider's default artist order is used.
         adapter = new ArtistsAdapter(getActivity(), ListingHelper.getArtistsList(getActivity(), 0, 0));
        recyclerView.setAdapter(adapter);
    }
}
