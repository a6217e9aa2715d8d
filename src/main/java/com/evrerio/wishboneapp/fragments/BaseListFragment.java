/*
 * Base for a fragment that shows a list of user profiles in a RecyclerView, with an empty-state
 * panel. onCreateView inflates the shared layout, binds the views and then calls the subclass
 * hook. Subclasses then fill the list through setUpRecyclierView and addMoreItems. A follow-button
 * click flips the row's follow state locally and queues a follow or unfollow with
 * FollowUnFollowManager. Any other row click flushes the queued calls with a progress dialog and
 * then opens that user's profile. isFollowersListSent tracks whether a queued change is still
 * unsent.
 */
package com.evrerio.wishboneapp.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evrerio.wishbone.adapters.BaseLeaderBoardAdapter;
import com.evrerio.wishbone.entity.FollowUnFollowDetails;
import com.evrerio.wishbone.entity.profile.UserProfile;
import com.evrerio.wishbone.events.UserFollowedEvent;
import com.evrerio.wishbone.utils.SessionSummary;
import com.evrerio.wishbone.utils.Utility;
import com.evrerio.wishboneapp.MyWishboneActivityFragment;
import com.evrerio.wishboneapp.R;
import com.evrerio.wishboneapp.WishboneApplicaiton;
import com.evrerio.wishboneapp.dataManagers.FollowUnFollowManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public  abstract class BaseListFragment extends Fragment implements BaseLeaderBoardAdapter.OnItemClickListener {
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.emptyView)
    TextView emptyView;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.emptyViewPnl)
    RelativeLayout emptyViewPanel;
    @BindView(R.id.searchprogressBar)
    ProgressBar searchProgressBar;
    /**
     * Starts true. A follow-button click sets it to false, and a completed sendPendingCall sets it
     * back to true, so isFollowerListSent reports whether changes are still pending.
     */
    private boolean isFollowersListSent = true;
    /**
     * Set by setUpRecyclierView whenever data is shown. onItemClick reads its data and updates its
     * rows.
     */
    BaseLeaderBoardAdapter baseLeaderBoardAdapter = null;
    /**
     * Created on the first showProgress call and reused afterwards.
     */
    private ProgressDialog dialog = null;

    public BaseListFragment() {
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootview = inflater.inflate(R.layout.fragment_leaderboard,null);
        ButterKnife.bind(this,rootview);
        // Runs after binding so subclasses can use the bound views.
        onCreateViewLoaded();
        return rootview;
    }
    abstract void onCreateViewLoaded();


    protected void showEmptyView(boolean shouldShowSearchProgroess, String message) {

        // A null panel means the views are not bound, so the call does nothing.
        if(emptyViewPanel==null )
            return;

        emptyViewPanel.setVisibility(View.VISIBLE);
        emptyView.setText(message);
        recyclerView.setVisibility(View.GONE);
        // The search spinner sits inside the empty panel, so it can be shown in place of results,
        // for example while a search runs.
        if(shouldShowSearchProgroess)
            searchProgressBar.setVisibility(View.VISIBLE);
        else
            searchProgressBar.setVisibility(View.GONE);
    }
    protected void hideEmptyView() {

        if(emptyViewPanel==null )
            return;

        emptyViewPanel.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }
    protected void addMoreItems(ArrayList<UserProfile> moreItems){

        // Appends only to an adapter that setUpRecyclierView has already installed. A null or
        // empty batch is ignored.
        if(recyclerView.getAdapter()==null || moreItems ==null || moreItems.isEmpty())
            return;

        BaseLeaderBoardAdapter leaderBoardAdapter1= (BaseLeaderBoardAdapter) recyclerView.getAdapter();
        leaderBoardAdapter1.addMoreItems(moreItems);

    }

    void setUpRecyclierView( int type, ArrayList<UserProfile> list){

        if(getActivity()==null)
            return;

        // Null or empty data shows "No results found" and leaves any existing adapter and its rows
        // as they were.
        if(list==null || list.size()==0) {
            showEmptyView(false,"No results found");
            return;
        }

        // The layout manager and animator are set only once, the first time data arrives.
        if(recyclerView.getLayoutManager()==null) {
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(WishboneApplicaiton.getContxt());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
        }

        // The first call creates the adapter and registers this fragment for clicks. Later calls
        // reuse it, replacing its type and data and redrawing every row.
        if(recyclerView.getAdapter() == null) {
            baseLeaderBoardAdapter = new BaseLeaderBoardAdapter(getActivity(),type,list);
            baseLeaderBoardAdapter.setOnItemClickListener(this);
            recyclerView.setAdapter(baseLeaderBoardAdapter);
        }else{
            baseLeaderBoardAdapter = (BaseLeaderBoardAdapter) recyclerView.getAdapter();
            baseLeaderBoardAdapter.setData(type,list);
            baseLeaderBoardAdapter.notifyDataSetChanged();
        }
    }



    @Override
    public void onItemClick(BaseLeaderBoardAdapter.MyViewHolder holder, View view) {

        if (view == null)
            return;
        // Each clickable view carries its row's UserProfile as its tag. Views without one are
        // ignored.
        UserProfile item = (UserProfile) view.getTag();

        if (item == null)
            return;

        // Follow controls count only when visible. Every other tagged view goes to the final
        // branch, which sends pending changes and then opens the profile.
        if ((view.getId() == R.id.tv_follow || view.getId() == R.id.pnlFollow) && view.getVisibility() == View.VISIBLE) {
            // A second tag under key_leaderboard holds the list type. Type 1 adds leaderboard
            // Flurry events. Type 2 removes a row once it has been followed.
            int headerTypr = (Integer) view.getTag(R.string.key_leaderboard);
            // Marks a change as pending until sendFollowDetailsToServer completes.
            isFollowersListSent = false;
            if (!item.isFollowing()) {
                followUnFollow(true, item.getId(), null, null);
                if (headerTypr == 1) {
                    Utility.sendFlurryEvents("Follow from Leaderboard");
                }
                EventBus.getDefault().post(new UserFollowedEvent());
                Utility.sendGAEvent("FOLLOW", "CLICKED_FOLLOW");
                SessionSummary.getinstance().increamentFollowsBy1();

                Map<String, String> flurryParam = new HashMap<>();
                flurryParam.put("Method Found:", "Find Friend");
                Utility.sendFlurryEvents("Follow", flurryParam);

            } else {
                // Unfollow passes the user id as the profile id, plus the row's unfollow id as a
                // string.
                followUnFollow(false, item.getId(), item.getId(), String.valueOf(item.getUnFollowId()));
                Utility.sendGAEvent("UNFOLLOW", "CLICKED_UNFOLLOW");
                SessionSummary.getinstance().increamentUnFollowsBy1();

                if (headerTypr == 1) {
                    Utility.sendFlurryEvents("UnFollow from Leaderboard");
                }
            }

            // item.isFollowing() still holds the state before this click. For example, on type 2
            // with item not followed, a follow is sent and the row is removed. On type 1 with item
            // followed, an unfollow is sent and the row's flag flips to false.
            ArrayList<UserProfile> list = baseLeaderBoardAdapter.getData();
            if (headerTypr == 2 && !item.isFollowing()) {
                baseLeaderBoardAdapter.removeItem(holder.getLayoutPosition());
            } else {

                // The flag is flipped on the row at the holder's position. The same list is then
                // set again to refresh it.
                list.get(holder.getLayoutPosition()).setFollowing(!item.isFollowing());
                baseLeaderBoardAdapter.setData(headerTypr, list);
                baseLeaderBoardAdapter.notifyDataSetChanged();
            }

        } else {
            sendFollowDetailsToServer(true, true, item);
        }
    }
    /**
     * Routes to followUser with the first id, or to unFollowUser with the profile id and unfollow
     * id, depending only on isFollowing.
     */
    private void followUnFollow(boolean isFollowing, String email, String profileUserId, String unFollowId){

        FollowUnFollowManager followUnFollowManager = FollowUnFollowManager.getInstance();
        if(isFollowing)
            followUnFollowManager.followUser(email);
        else
            followUnFollowManager.unFollowUser(profileUserId, unFollowId);
    }

    public boolean isFollowerListSent(){
        return isFollowersListSent;
    }


    /**
     * Sends all queued follow calls. When the call completes, it clears the pending flag and
     * closes the dialog. It then either opens item's profile, or, if progress was shown and the
     * fragment is still attached, goes back through onBackPressed.
     */
    public void sendFollowDetailsToServer(final boolean isOpenProfileActivity, final boolean showProgress, final UserProfile item){
        if(showProgress)
            showProgress("Please wait...");

        FollowUnFollowManager followUnFollowManager = FollowUnFollowManager.getInstance();
        followUnFollowManager.sendPendingCall(new FollowUnFollowManager.OnBackendCallListener() {
            @Override
            public void onCallComplete(ArrayList<FollowUnFollowDetails> followUnFollowDetailses) {
                Log.i("TAG", ""+followUnFollowDetailses);
                isFollowersListSent = true;
                closeProgress();
                if(isOpenProfileActivity) {
                    openProfile(item);
                }else{
                    if(getActivity()==null)
                        return;

                    if(showProgress)
                        getActivity().onBackPressed();
                }
            }
        });

    }

    /**
     * Opens a profile fragment keyed by the user's id only when the parent is
     * NewFindFriendsFragment. Under any other parent nothing opens.
     */
    private void openProfile(UserProfile userProfile) {

        MyWishboneActivityFragment myWishboneActivityFragment = new MyWishboneActivityFragment();
        myWishboneActivityFragment.setAuthToken(userProfile.getId());
        myWishboneActivityFragment.setMethodName("Friend search");
        if(getParentFragment() instanceof NewFindFriendsFragment){
            ((NewFindFriendsFragment)getParentFragment()).addFragment(myWishboneActivityFragment);
        }
    }

    private void showProgress(String message){

        if(getActivity()==null)
            return;

        if(dialog==null)
            dialog = new ProgressDialog(getActivity());

        // If a dialog is already on screen, this leaves it with its current message.
        if(dialog.isShowing())
            return;

        // Not cancelable, so the user waits for the server callback, which closes it.
        dialog.setCancelable(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(message);
        dialog.show();
    }
    /**
     * Skips dismissing when no dialog was created, the fragment is detached or the activity is
     * finishing.
     */
    private void closeProgress(){

        if(dialog==null)
            return;

        if(getActivity()==null)
            return;

        if(getActivity().isFinishing())
            return;

        dialog.dismiss();
    }


}
