/*
 * Shows, at the end of a pack, a horizontal strip of other packs the user can jump to.
 * onCreateView asks PacksManager for packs related to the parent feed's loaded pack and shows an
 * empty message when there are none. onItemClick hands the chosen pack back to the parent
 * FeedFragment.
 */
package com.evrerio.wishboneapp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrerio.wishbone.adapters.PacksListAdapter;
import com.evrerio.wishbone.entity.packs.Pack;
import com.evrerio.wishboneapp.dataManagers.PacksManager;
import com.evrerio.wishboneapp.fragments.BaseFeedFragment;
import com.evrerio.wishboneapp.fragments.FeedFragment;

import java.util.ArrayList;

/**
 * End page of a pack: up to four other packs not yet swiped to the end. Tapping one loads it in
 * the parent feed the way the packs strip does.
 */
public class TrendingPackFragment extends Fragment implements AdapterView.OnItemClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trending_pack, container, false);
        ArrayList<Pack> trendingPacks = null;
        // Outside a BaseFeedFragment parent there is no loaded pack to ask about, so the empty
        // state shows.
        if (getParentFragment() instanceof BaseFeedFragment) {
            trendingPacks = PacksManager.getInstance()
                    .getTrendingPacksFor(((BaseFeedFragment) getParentFragment()).loadedPack);
        }
        if (trendingPacks == null || trendingPacks.isEmpty()) {
            view.findViewById(R.id.trendingPacksTitle).setVisibility(View.GONE);
            view.findViewById(R.id.trendingPacksList).setVisibility(View.GONE);
            view.findViewById(R.id.trendingPacksEmpty).setVisibility(View.VISIBLE);
            return view;
        }
        RecyclerView packsList = (RecyclerView) view.findViewById(R.id.trendingPacksList);
        packsList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // Four packs fit across the screen.
        packsList.setAdapter(new PacksListAdapter(trendingPacks, this,
                getResources().getDisplayMetrics().widthPixels / 4));
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only a FeedFragment parent can load a pack. Under any other parent, or for a view
        // without a Pack tag, the tap does nothing.
        if (!(view.getTag() instanceof Pack) || !(getParentFragment() instanceof FeedFragment)) {
            return;
        }
        FeedFragment feedFragment = (FeedFragment) getParentFragment();
        // The event is tagged "Trending" so this entry point can be told apart in the pack logs.
        feedFragment.sendPacksFlurryEvent("Trending");
        // The parent's ad is cleared and the static restore flag is set before loadCards, so the
        // load already sees both.
        feedFragment.wbAd = null;
        BaseFeedFragment.restoreLastCard = true;
        feedFragment.loadCards((Pack) view.getTag());
    }
}
