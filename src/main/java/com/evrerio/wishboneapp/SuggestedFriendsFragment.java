/*
 * Fetches suggested users once and shows them in a list, or shows an empty message when there are
 * none. loadSuggestions stores the answer in profiles, and showSuggestions builds a new adapter
 * over that list. onItemClick then changes the list in place: a follow removes the row and an
 * unfollow redraws it. Because profiles outlives the view, a recreated view shows the kept list
 * instead of fetching again.
 */
package com.evrerio.wishboneapp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrerio.wishbone.adapters.BaseLeaderBoardAdapter;
import com.evrerio.wishbone.entity.profile.UserProfile;
import com.evrerio.wishbone.events.UserFollowedEvent;
import com.evrerio.wishbone.utils.Utility;
import com.evrerio.wishboneapp.dataManagers.FollowUnFollowManager;
import com.evrerio.wishboneapp.dataManagers.UserSearchManger;
import com.evrerio.wishboneapp.fragments.BaseFeedFragment;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Feed page suggesting users to follow. Following someone sends the follow at once and drops them
 * from the list; any other tap on a row opens that user's profile through the parent feed.
 */
public class SuggestedFriendsFragment extends Fragment implements BaseLeaderBoardAdapter.OnItemClickListener {

    private RecyclerView recyclerView;
    private TextView emptyView;
    private ProgressBar progressBar;
    private BaseLeaderBoardAdapter adapter;
    /**
     * Kept across view recreation, so the suggestions are fetched until a list arrives.
     */
    private ArrayList<UserProfile> profiles;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_suggested_friends, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.suggestedFriendsList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        emptyView = (TextView) view.findViewById(R.id.suggestedFriendsEmpty);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // A null list means no answer has arrived yet; an empty one is a real answer and shows the
        // empty message.
        if (profiles == null) {
            loadSuggestions();
        } else {
            showSuggestions();
        }
        return view;
    }

    private void loadSuggestions() {
        progressBar.setVisibility(View.VISIBLE);
        new UserSearchManger().getSuggestedUsers(new UserSearchManger.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(String requestID, ArrayList<UserProfile> userProfiles, int totalAvailableUsers) {
                // A view destroyed before the answer drops the result. The fields still point at
                // the old view, and profiles stays null, so the next view fetches again.
                if (getView() == null) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                // The answer may be null; showSuggestions treats that like an empty list.
                profiles = userProfiles;
                showSuggestions();
            }
        });
    }

    private void showSuggestions() {
        if (profiles == null || profiles.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            return;
        }
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // A new adapter is built on every call and wired back to this fragment for clicks.
        adapter = new BaseLeaderBoardAdapter(getActivity(), UserSearchManger.TYPE_RECOMMENDED, profiles);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(BaseLeaderBoardAdapter.MyViewHolder holder, View view) {
        // Rows tag their clickable views with the UserProfile; an untagged view carries no user
        // and is ignored.
        if (view == null || !(view.getTag() instanceof UserProfile)) {
            return;
        }
        UserProfile profile = (UserProfile) view.getTag();
        // Only a visible follow control counts as a follow tap. Every other tagged view opens the
        // profile.
        if ((view.getId() == R.id.tv_follow || view.getId() == R.id.pnlFollow) && view.getVisibility() == View.VISIBLE) {
            FollowUnFollowManager followManager = FollowUnFollowManager.getInstance();
            if (!profile.isFollowing()) {
                followManager.followUser(profile.getId());
                // Posted on the default bus so any registered screen learns that a follow
                // happened.
                EventBus.getDefault().post(new UserFollowedEvent());
                Utility.sendGAEvent("FOLLOW", "CLICKED_FOLLOW");
                // The row is taken at the holder's current layout position, so earlier removals do
                // not shift the wrong row out.
                adapter.removeItem(holder.getLayoutPosition());
                // After the last suggestion is followed, the empty message replaces the list.
                if (profiles.isEmpty()) {
                    showSuggestions();
                }
            } else {
                // Unfollowing keeps the row, clears its flag and redraws only that row.
                followManager.unFollowUser(profile.getId(), profile.getUnFollowId());
                Utility.sendGAEvent("UNFOLLOW", "CLICKED_UNFOLLOW");
                profile.setFollowing(false);
                adapter.notifyItemChanged(holder.getLayoutPosition());
            }
            // Runs after both follow and unfollow.
            followManager.sendPendingCall(null);
        } else if (getParentFragment() instanceof BaseFeedFragment) {
            ((BaseFeedFragment) getParentFragment()).openUserProfile(profile.getId());
        }
    }
}
