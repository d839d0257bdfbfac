package com.jalnoto.mobile.mp3.player.fragments;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnoto.mobile.mp3.player.R;
import com.jalnoto.mobile.mp3.player.adapter.AlbumsAdapter;
import com.jalnoto.mobile.mp3.player.utils.ListingHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Shows the albums from MediaStore in a two-column grid. The Back key returns to a fresh HomeFrag.
 */
public class AlbumsFrag extends Fragment {

    private RecyclerView recyclerView;

    public static AlbumsFrag newInstance() {
        AlbumsFrag albumsFrag = new AlbumsFrag();
        return albumsFrag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // fragment_artists has the RecyclerView rv_albums as its root.
        View view = inflater.inflate(R.layout.fragment_artists, container, false);
        recyclerView = view.findViewById(R.id.rv_albums);

        return recyclerView;

    }

    @Override
    public void onResume() {
        super.onResume();

        setupRecyclerView(recyclerView);

        // Focus is needed so that the key listener gets the Back key.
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

        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // AlbumsAdapter uses the shared ImageLoader without initialising it; only the first init
        // takes effect.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(getActivity()).build());
        // Pref 0 and order 0 leave sortOrder null, so the provider's default order applies.
        AlbumsAdapter adapter = new AlbumsAdapter(getActivity(), ListingHelper.getAlbumsList(getActivity(), 0, 0));
        recyclerView.setAdapter(adapter);
    }
}
