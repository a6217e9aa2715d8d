/*
 * Keeps a stack of child fragments for one tab. Each addFragment replaces the content of
 * PnlRootHolder, adds a back-stack entry and, after a short delay, hides or shows HomeActivity's
 * navigation bar depending on the fragment's type. A base fragment handed over before attachment
 * is pushed in onAttach. activeTopFragment tracks the last pushed fragment and receives the tab's
 * visibility hints, and popAllFragments unwinds back to the base.
 */
package com.evrerio.wishboneapp;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evrerio.wishbone.utils.Utility;
import com.evrerio.wishboneapp.fragments.NewFindFriendsFragment;

public class HolderFragment extends Fragment {
    /**
     * The first fragment of the stack, which becomes active again after popAllFragments.
     */
    Fragment baseFragment;
    private int tabIndex;
    /**
     * Set only by addFragment, addFragmentOnAttach and popAllFragments; plain back-stack pops do
     * not change it.
     */
    private Fragment activeTopFragment;

    public Fragment getActiveTopFragment() {
        return activeTopFragment;
    }

    public void setActiveTopFragment(Fragment activeTopFragment) {
        this.activeTopFragment = activeTopFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_holder, null);
    }

    public void addFragmentOnAttach(Fragment fragment) {
        baseFragment = fragment;
        activeTopFragment = fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Every attach pushes the base again as a new back-stack entry.
        if (baseFragment != null)
            addFragment(baseFragment);
    }

    public void addFragment(Fragment fragment) {
        if (fragment==null)return;
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.PnlRootHolder, fragment);
        transaction.addToBackStack(null);
        // The transaction is built first, but nothing is committed once the child manager is
        // destroyed.
        if(fragmentManager.isDestroyed())return;
        // These screen types hide the navigation bar after 100 ms and all others show it;
        // GroupInfoFragment counts only while this holder has an activity.
        if (fragment instanceof NewFindFriendsFragment || fragment instanceof InboxFragment || fragment instanceof UserCommentsFragment
                || fragment instanceof ChatServiceFragment || fragment instanceof MutualFollowersFragment || (fragment instanceof GroupInfoFragment && getActivity()!=null)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() instanceof HomeActivity)
                        ((HomeActivity) getActivity()).hideNavBar();
                }
            }, 100);

        }else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() instanceof HomeActivity)
                        ((HomeActivity) getActivity()).showNavBar();
                }
            }, 100);
        }

        setActiveTopFragment(fragment);
        // Commits even after state has been saved, without throwing, at the cost of possibly
        // losing the transaction on restore.
        transaction.commitAllowingStateLoss();
        if (getActivity() instanceof HomeActivity && getView() != null)
            Utility.hideKeyboard(getActivity(), getView());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (activeTopFragment != null && activeTopFragment.isAdded()) {
            Log.e("HolderFragment", "set : " + isVisibleToUser + activeTopFragment);
            activeTopFragment.setUserVisibleHint(isVisibleToUser);
        }
    }

    public void popAllFragments() {
        FragmentManager fragmentManager = getChildFragmentManager();
        // Pops all entries but one; for example, 4 entries give 3 pops, leaving the base.
        // popBackStack is asynchronous, so the pops run later.
        int count = fragmentManager.getBackStackEntryCount() - 1;
        for (int i = 0; i < count; i++) {
            fragmentManager.popBackStack();
        }
        if (count > 0 && baseFragment != null)
            setActiveTopFragment(baseFragment);
    }

    public boolean isBackstackEmpty() {
        int count = getChildFragmentManager().getBackStackEntryCount();
        // True only with no entries, which includes the time before the base is pushed.
        return count == 0;
    }

    public int getTabIndex() {
        return tabIndex;
    }

    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }
}
