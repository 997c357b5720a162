package com.pelnenix.bearing.game;

import android.support.v4.app.Fragment;

/**
 * A page of the game; its activity is titled by the page.
 */
public abstract class BaseGameFragment extends Fragment {

    abstract String getTitle();

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(getTitle());
    }
}
