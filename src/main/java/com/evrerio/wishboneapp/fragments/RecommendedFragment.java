/*
 * Shows suggested users in the shared list view, loading them once from UserSearchManger and
 * caching the result so a recreated view redraws from memory without another request.
 */
package com.evrerio.wishboneapp.fragments;

import android.view.View;

import com.evrerio.wishbone.entity.profile.UserProfile;
import com.evrerio.wishboneapp.dataManagers.UserSearchManger;

import java.util.ArrayList;

/**
 * Class Recommended user list
 */
public class RecommendedFragment extends BaseListFragment {

    private ArrayList<UserProfile> mUserProfiles = null;

    @Override
    void onCreateViewLoaded() {
        // The cache stays null until a non-null result arrives, so a failed load is retried on the
        // next view creation; the progress bar is hidden in either case.
        if (mUserProfiles == null) {
            getRecommendations();
        } else {
            setUpRecyclierView(2, mUserProfiles);
        }
    }

    private void getRecommendations() {
        progressBar.setVisibility(View.VISIBLE);
        new UserSearchManger().getSuggestedUsers(new UserSearchManger.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(String term, ArrayList<UserProfile> profiles, int tagCount) {
                if (profiles != null) {
                    mUserProfiles = profiles;
                    setUpRecyclierView(2, mUserProfiles);
                }
                progressBar.setVisibility(View.GONE);
            }
        });
    }


}
