/*
 * Shows the empty friends-feed placeholder. Its create-new button sends an analytics event and,
 * when the fragment is hosted inside FriendsFeedFragment, asks that parent to show find-friends.
 * openFindFriend triggers the same path by simulating the click.
 */
package com.evrerio.wishboneapp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evrerio.wishbone.utils.PressedStateOnTouchListener;
import com.evrerio.wishbone.utils.Utility;
import com.evrerio.wishboneapp.fragments.FriendsFeedFragment;

public class NoFeedFragment extends Fragment implements View.OnClickListener {
    private TextView createnew;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_no_feed, null);
        createnew = (TextView) view.findViewById(R.id.textView_createnew);
        createnew.setOnClickListener(this);
        createnew.setOnTouchListener(new PressedStateOnTouchListener(createnew.getAlpha()));
        return view;
    }


    @Override
    public void onClick(View view) {
        if (view == createnew) {
            Utility.sendGAEvent("Find_Friends", "From_Empty_Friends_Feed");
            // Under any other parent, only the analytics event is sent.
            if(getParentFragment() instanceof FriendsFeedFragment) {
                ((FriendsFeedFragment) getParentFragment()).showFindFriends();
            }
        }
    }

    /**
     * This method opens the find friend fragment from the button.
     */
    public void openFindFriend() {
        // createnew is null until onCreateView has run, and the call does nothing before then.
        if (createnew != null)
            createnew.performClick();
    }
}
