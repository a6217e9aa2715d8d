/*
 * Inflates fragment_blocked_feed and nothing else; it takes no arguments and keeps no state.
 */
package com.evrerio.wishboneapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.evrerio.wishboneapp.R;

/**
 * Stands in the feed for a card whose owner is blocked by the user, or has blocked the user; the
 * card itself is not shown.
 */
public class BlockedFeedFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_blocked_feed, container, false);
    }
}
