/*
 * Keeps a process-wide table, per feed type, of page positions that show an injected fragment
 * instead of regular content. It gives pager subclasses helpers to count, offset and create those
 * pages. The static methods fill and clear the table from anywhere. Instance methods read the
 * slice for the subclass's feedType, which must be set before they can find any entries. saveState
 * returns null, so no fragment state is kept across recreation, and exceptions from finishUpdate
 * are logged to Crashlytics instead of thrown.
 */
package com.evrerio.wishbone.adapters;

import android.os.Parcelable;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.crashlytics.android.Crashlytics;
import com.evrerio.wishboneapp.SuggestedFriendsFragment;

import java.util.ArrayList;

public abstract class  InjectablePagerAdapter extends FragmentStatePagerAdapter {

    //FRAGMENT_TYPES
    public static final int FRAGMENT_TYPE_SUGGESTION = 0;


    //FEED TYPES
    public static final int FEED_TYPE_DOZEN = 0;
    public static final int FEED_TYPE_COMMUNITY = 1;
    public static final int FEED_TYPE_FRIENDS = 2;
    public static final int FEED_TYPE_USER = 3;

    protected int feedType;

    /**
     * Static, so entries are shared by all adapter instances and stay until cleared. The outer key
     * is the feed type, the inner key the position, and the value the fragment type.
     */
    private static SparseArray<SparseArray<Integer>> injectablesInteger = new SparseArray<>();

    public InjectablePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    /**
     * Putting at an occupied position replaces the earlier fragment type.
     */
    public static void injectFragment(int feedType,int position, int fragmentType) {
        if (injectablesInteger.get(feedType) == null) injectablesInteger.put(feedType, new SparseArray<>());
        injectablesInteger.get(feedType).put(position,fragmentType);
    }

    public static void clearListForFeedType(int feedType) {
        if (injectablesInteger.get(feedType) == null) injectablesInteger.put(feedType, new SparseArray<>());

        injectablesInteger.get(feedType).clear();
    }

    protected int getNumInjectables() {
        if (injectablesInteger.get(feedType) == null) return 0;
        return injectablesInteger.get(feedType).size();
    }

    /**
     * Counts injected positions from 0 through position inclusive. With injections at 2 and 5,
     * getOffset(4) is 1 and getOffset(5) is 2.
     */
    public int getOffset(int position) {
        if (injectablesInteger.get(feedType) == null) return 0;
        int numMatched = 0;
        for (int i = 0; i<position+1; i++) {
            if (injectablesInteger.get(feedType).get(i) != null) {
                numMatched++;
            }
        }
        return numMatched;
    }

    public static void clearInjectablesForFeedType(int feedType,int fragmentType) {
        if (injectablesInteger.get(feedType) == null) injectablesInteger.put(feedType, new SparseArray<>());
        SparseArray<Integer> array=injectablesInteger.get(feedType);
        ArrayList<Integer> matchedKeys = new ArrayList<>(); //list to remove
        // Keys are collected first and removed afterward, because removing during this index-based
        // walk would shift later entries and skip some.
        for (int i = 0; i < array.size(); i++) {
            if(array.get(array.keyAt(i))!=null&&array.get(array.keyAt(i))==fragmentType) {
                   matchedKeys.add(array.keyAt(i));
            }
        }
        for(int i=0;i<matchedKeys.size();i++)
        {
            array.remove((matchedKeys.get(i)));
        }
        injectablesInteger.put(feedType,array);

    }
    protected Fragment getInjectable(int position) {
        if (injectablesInteger.get(feedType) == null) return null;
        Integer integer = injectablesInteger.get(feedType).get(position);
        // A position without an entry becomes -1, which matches no fragment type, so null is
        // returned. A new fragment is created on every call.
        Integer type=integer==null?-1:integer;
        if (type==FRAGMENT_TYPE_SUGGESTION) {
            return new SuggestedFriendsFragment();
        } else {
            return null;
        }
    }

    public static void destroyInjectableList() {
        if (injectablesInteger != null) {
            injectablesInteger.clear();
        }
    }
    @Override
    public void finishUpdate(ViewGroup container) {
        try {
            super.finishUpdate(container);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }
}
