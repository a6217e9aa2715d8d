/*
 * Shows a leaderboard of user profiles fetched through UserSearchManger. The list is cached in
 * mUserProfiles, so a recreated view reuses it instead of fetching again.
 */
package com.evrerio.wishboneapp.fragments;

import android.view.View;

import com.evrerio.wishbone.entity.profile.UserProfile;
import com.evrerio.wishboneapp.dataManagers.UserSearchManger;

import java.util.ArrayList;

public class LeaderBoardFragment extends BaseListFragment {
private ArrayList<UserProfile> mUserProfiles = null;

@Override
void onCreateViewLoaded() {

    if (mUserProfiles == null) {
        getLeaderBoard();
    } else {
        setUpRecyclierView(1, mUserProfiles);
    }
}

@Override
public void onResume() {
    super.onResume();
}


private void getLeaderBoard() {
    // The progress bar stays until the callback. A null result leaves the cache empty, so the next
    // view creation fetches again.
    progressBar.setVisibility(View.VISIBLE);

    UserSearchManger mManger = new UserSearchManger();

    mManger.getLeaderBoardUsers(new UserSearchManger.OnLoadCompleteListener() {
        @Override
        public void onLoadComplete(String message, ArrayList<UserProfile> profiles,
                                   int totalCount) {
            if (profiles != null) {
                mUserProfiles = profiles;

                setUpRecyclierView(1, mUserProfiles);
            }

            progressBar.setVisibility(View.GONE);


        }
    });

}

}
