/*
 * Caches the current list of content packs in a lazily created singleton and keeps per-pack user
 * state in preferences. getPacksList either answers from the cached list or asks WebServiceManager
 * for it. onSuccess then parses the JSON and drops packs outside their time window, trims stored
 * vote, swipe and ad state to surviving packs, splits dozen-topic packs into dozenPacks, and moves
 * fully swiped packs to the end before notifying the single waiting listener. Card loading for one
 * pack reads a file cache on a background thread, falls back to the network, and hands results to
 * the main thread through convertJsonToList, except a pack with ID -1, which is answered at once.
 * The swipe, vote and ad helpers each read, change and rewrite a whole JSON value under one
 * preferences key.
 */
package com.evrerio.wishboneapp.dataManagers;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.VolleyError;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.evrerio.scimo.util.AndroidUtils;
import com.evrerio.wishbone.entity.card.PostCard;
import com.evrerio.wishbone.entity.packs.Pack;
import com.evrerio.wishbone.exceptions.WbException;
import com.evrerio.wishbone.networkhandlers.Callback;
import com.evrerio.wishbone.networkhandlers.WebServiceManager;
import com.evrerio.wishbone.utils.PreferencesManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton Class to hold the list of packs
 * This class will call the network class to collect the packs in background
 * And store it in the class level list variable, this is a type of caching mechanism
 */
public class PacksManager implements Callback {
    /**
     * Topic names compared against pack.getTopic().getName(); the two dozen names decide which
     * packs go to dozenPacks and which stay in packs, and the community name picks the result of
     * getPackForCommunity.
     */
    public String TOPIC_NAME_DAILYDOZEN = "dailydozen";
    public String TOPIC_NAME_NIGHTLYDOZEN = "nightlydozen";
    public String TOPIC_NAME_COMMUNITYFEED = "communityfeed";
    public String TOPIC_NAME_FRIENDSFEED = "friendsfeed";
    public String TOPIC_NAME_USERFEED = "userfeed";
    public String TOPIC_NAME_SINGLEFEED = "singlefeed";
    /**
     * To keep track of the request in onSuccess()
     */
    private final int REQUEST_PACKS_ID = 100;
    /**
     * Request ID passed with the cards request; its reply goes to an anonymous Callback in
     * getCardsForPack, not to this class's onSuccess.
     */
    private final int REQUEST_CARDS_FOR_DISTRIBUTION = 101;
    /**
     * Holds at most one caller waiting for the pack list; getPacksList overwrites it, so a second
     * caller registering during the same load replaces the first, and onSuccess or onFailure
     * clears it after one notification.
     */
    private OnPacksLoadListener onPacksLoadListener;
    private WebServiceManager webServiceManager;
    /**
     * Both lists start null so the first getPacksList goes to the network; dozenPacks is created
     * on the first successful load.
     */
    private PacksManager() {
        webServiceManager = new WebServiceManager();
        packs = null;
        dozenPacks = null;

    }

    private static PacksManager packsManager = null;

    /**
     * Creates the instance on first call and returns the same one until destroy sets the field
     * back to null.
     */
    public static PacksManager getInstance() {

        if (packsManager == null) {
            packsManager = new PacksManager();
        }

        return packsManager;
    }

    @Override
    public void onFailure(int requestID, VolleyError error) {
        // On a network error the waiting listener gets an empty list and is cleared
        if (requestID == REQUEST_PACKS_ID && onPacksLoadListener != null) {
            OnPacksLoadListener listener = onPacksLoadListener;
            onPacksLoadListener = null;
            listener.onPacksLoaded(new ArrayList<Pack>());
        }
    }

    /**
     * Called when Pack list is loaded from the internet
     * If the callee had passed a callback and service is successful, we call the callback
     *
     * @param requestID
     * @param response
     */
    @Override
    public void onSuccess(int requestID, Object response) {
        // Only the pack list reply is handled here; any other request ID is ignored.
        if (requestID == REQUEST_PACKS_ID) {
            // When data is success parse the results into list
            Type listType = new TypeToken<List<Pack>>() {
            }.getType();
            Gson gson = new Gson();

            // The whole cache is replaced by the parsed list, and later getPacksList calls return
            // it without another request.
            packs = (List<Pack>) gson.fromJson(response.toString(), listType);

            // Order matters: expired packs are removed first, so vote fetching and the pruning of
            // stored vote, swipe and ad state only keep entries for packs still live.
            filterExpiredPacks();

            fetchVotesForAllDistribution();

            removeLastVoteForExpiredPack();

            removeSwipedPositionFromExpiredPacks();

            removeAdShownForExpiredPack();

            // dozenPacks must be taken before filterNonDozenPacks removes dozen packs from packs;
            // after this pair, packs holds only packs that have a topic and whose topic is not a
            // dozen topic.
            filterDozenPack();

            filterNonDozenPacks();

            sortAccordingToVote(); // Move swiped packs to last

            // The listener fires once and is then cleared, so a later reload does not notify an
            // old caller. A failed request never reaches here; onFailure notifies the stored
            // listener instead.
            if (onPacksLoadListener != null) {
                onPacksLoadListener.onPacksLoaded(packs);
                onPacksLoadListener = null;
            }
        }
    }


    /**
     * Compares the live dozen pack with the one saved by saveDozenPack using Pack.equals; no live
     * dozen gives false, and nothing saved yet gives true.
     */
    public boolean hasNewDozen() {
        Pack packDozen = getPackForDozen();
        if (packDozen == null) return false;

        String packDozenUserCache = PreferencesManager.getValueForKey("packdozen");
        if (packDozenUserCache == null || packDozenUserCache.isEmpty()) return true;

        Pack pack = new Gson().fromJson(packDozenUserCache, Pack.class);

        if (packDozen.equals(pack)) return false;

        return true;
    }

    /**
     * Stores the live dozen pack as JSON under packdozen so later hasNewDozen calls compare
     * against it; does nothing when no dozen pack is live.
     */
    public void saveDozenPack() {
        Pack packDozen = getPackForDozen();
        if (packDozen == null) return;

        PreferencesManager.setValueForKey("packdozen", new Gson().toJson(packDozen).toString());
    }

    /**
     * True when any cached pack is missing, by Pack.equals, from the list last stored by
     * updateUserSeenPacks. With no cache it is false, and with nothing stored it is true. The
     * packids key holds full pack JSON, not just IDs.
     */
    public boolean hasNewPacks() {
        String savedIds = PreferencesManager.getValueForKey("packids");
        if (packs == null) return false;

        if (savedIds == null) return true;

        Type listType = new TypeToken<List<Pack>>() {
        }.getType();
        Gson gson = new Gson();

        List<Pack> localPacks = (ArrayList<Pack>) gson.fromJson(savedIds, listType);

        for (Pack currentPack : packs) {
            if (!localPacks.contains(currentPack)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Records the whole current pack list as seen, for the next hasNewPacks check.
     */
    public void updateUserSeenPacks() {
        if (packs == null) return;
        PreferencesManager.setValueForKey("packids", new Gson().toJson(packs).toString());
    }

    /*
     *  Fetch all the votes in a single service call.
     */
    private void fetchVotesForAllDistribution() {

        if (packs == null || packs.size() < 0) return;

        List<Long> packIds = new ArrayList<>();
        for (Pack pack : packs) {
            packIds.add(pack.getId());
        }

        if (packIds.isEmpty()) return;
        // IDs are joined with commas, so packs 5, 7 and 9 give "5,7,9"; both VoteManager calls are
        // started with no listener and are not awaited here.
        final String strippedPackIds = TextUtils.join(",", packIds);

        VoteManager.getInstance().fetchVoteCountInBackground(null, strippedPackIds);
        VoteManager.getInstance().fetchMyVotesInBackground(null, strippedPackIds);
    }

    private void filterExpiredPacks() {
        if (packs == null) return;

        // A pack is kept only while now lies strictly between its start and end, which are seconds
        // scaled by 1000 to compare with milliseconds. With start 100 and end 200, a time of
        // 150000 ms keeps the pack and 200000 ms drops it.
        final long currentTimeInMilli = System.currentTimeMillis();
        ArrayList<Pack> filteredPackId = new ArrayList<>(Collections2.filter(packs,
                new Predicate<Pack>() { // Predicate defines filter criteria
                    @Override
                    public boolean apply(Pack pack) {
                        if (currentTimeInMilli > (pack.getStartDate() * 1000L) && currentTimeInMilli < (pack.getEndDate() * 1000L)) {
                            return true;
                        }
                        return false;
                    }
                }));

        // The copy is made before clearing because Collections2.filter returns a live view of
        // packs; clearing first would empty the result.
        packs.clear();
        packs.addAll(filteredPackId);
    }

    private List<Pack> dozenPacks;

    /**
     * Rebuilds dozenPacks from packs with only daily or nightly dozen topics; when packs is
     * missing or empty it returns before clearing, so the previous dozenPacks contents stay.
     */
    private void filterDozenPack() {
        if (dozenPacks == null)
            dozenPacks = new ArrayList<>();

        if (packs == null || packs.size() == 0)
            return;

        Collection<Pack> filteredPacks = Collections2.filter(packs,
                new Predicate<Pack>() { // Predicate defines filter criteria
                    @Override
                    public boolean apply(Pack pack) {
                        return (pack.getTopic() != null) &&
                                (TOPIC_NAME_DAILYDOZEN.equals(pack.getTopic().getName()) ||
                                        TOPIC_NAME_NIGHTLYDOZEN.equals(pack.getTopic().getName()));
                    }
                });
        dozenPacks.clear();
        dozenPacks.addAll(filteredPacks);

    }

    /**
     * Leaves in packs only packs that have a topic and whose topic is neither dozen name; packs
     * with a null topic are removed here and were not kept as dozen packs either.
     */
    private void filterNonDozenPacks() {
        if (packs == null || packs.size() == 0)
            return;

        ArrayList<Pack> filteredPacks = new ArrayList<>(Collections2.filter(packs, new Predicate<Pack>() {
            @Override
            public boolean apply(Pack pack) {
                return (pack.getTopic() != null) &&
                        !(TOPIC_NAME_DAILYDOZEN.equals(pack.getTopic().getName()) ||
                                TOPIC_NAME_NIGHTLYDOZEN.equals(pack.getTopic().getName()));
            }
        }));
        packs.clear();
        packs.addAll(filteredPacks);
    }


    public interface OnCardLoadListener {
        void onCardsLoaded(Pack pack, List<PostCard> postCards);
    }


    /**
     * A pack ID of -1 is answered at once on the caller's thread with null cards; otherwise the
     * file cache is read on a background thread, and only a cache miss triggers the network
     * request.
     */
    public void getCardsForPack(final Pack pack, final OnCardLoadListener onCardLoadListener) {
        final long ID = pack.getId();

        if (ID == -1) {
            if (onCardLoadListener != null) {
                onCardLoadListener.onCardsLoaded(pack, null);
            }
            return;
        }


        final FileCacheManager fileCacheManager = new FileCacheManager();
        AndroidUtils.runInBackground(new Runnable() {
            @Override
            public void run() {

                ArrayList<PostCard> cachedPack = fileCacheManager.getPostCards(pack);
                if (cachedPack != null) {
                    convertJsonToList(cachedPack, pack, onCardLoadListener);
                    return;
                }

                webServiceManager.getCardsForDistribution(ID, REQUEST_CARDS_FOR_DISTRIBUTION, new Callback() {
                    @Override
                    public void onSuccess(int requestID, Object response) {
                        // An empty reply, a network failure, or a reply whose results array cannot
                        // be read all end with null cards; each path goes through
                        // convertJsonToList, so the listener runs on the main thread.
                        if (response == null || response.toString().isEmpty()) {
                            convertJsonToList(null, pack, onCardLoadListener);
                            return;
                        }

                        Type listType = new TypeToken<ArrayList<PostCard>>() {
                        }.getType();

                        JSONObject jsonObject = null;
                        ArrayList<PostCard> packs = null;
                        try {
                            jsonObject = new JSONObject(response.toString());
                            Gson gson = new Gson();
                            packs = (ArrayList<PostCard>) gson.fromJson(jsonObject.getJSONArray("results").toString(), listType);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        convertJsonToList(packs, pack, onCardLoadListener);
                    }

                    @Override
                    public void onFailure(int requestID, VolleyError error) {
                        convertJsonToList(null, pack, onCardLoadListener);
                    }
                });
            }

        });
    }


    /**
     * Rewrites last_votes_state to keep only entries whose pack ID is in the current pack list,
     * dropping votes for expired packs; nothing is written when the key was never set.
     */
    private void removeLastVoteForExpiredPack() {
        if (packs == null || packs.isEmpty()) return;

        String fromStorage = PreferencesManager.getValueForKey("last_votes_state");
        Type voteState = new TypeToken<HashMap<Long, Integer>>() {
        }.getType();

        HashMap<Long, Integer> votesToKeep = new HashMap<>();

        if (fromStorage != null) {
            HashMap<Long, Integer> votesOld = new Gson().fromJson(fromStorage, voteState);
            for (Pack pack : packs) {
                if (votesOld.containsKey(pack.getId())) {
                    votesToKeep.put(pack.getId(), votesOld.get(pack.getId()));
                }
            }

            PreferencesManager.setValueForKey("last_votes_state", new Gson().toJson(votesToKeep));
        }

    }


    /**
     * Same pruning for the stored set of fully swiped pack IDs; the set written back is a TreeSet,
     * so IDs are stored in ascending order.
     */
    private void removeSwipedPositionFromExpiredPacks() {
        if (packs == null || packs.isEmpty()) return;

        String fromStorage = PreferencesManager.getValueForKey("last_swiped_state");
        Type voteState = new TypeToken<Set<Long>>() {
        }.getType();

        Set<Long> swipedToKeep = new TreeSet<>();

        if (fromStorage != null) {
            Set<Long> votesOld = new Gson().fromJson(fromStorage, voteState);
            for (Pack pack : packs) {
                if (votesOld.contains(pack.getId())) {
                    swipedToKeep.add(pack.getId());
                }
            }

            PreferencesManager.setValueForKey("last_swiped_state", new Gson().toJson(swipedToKeep));
        }

    }


    /**
     * Adds a pack ID to the stored swiped set, creating the set when the key is absent; adding an
     * ID already present changes nothing.
     */
    public void packSwipedEnd(long packId) {
        String fromStorage = PreferencesManager.getValueForKey("last_swiped_state");
        Type voteState = new TypeToken<Set<Long>>() {
        }.getType();

        Set<Long> swipedEnd;

        if (fromStorage != null) {
            swipedEnd = new Gson().fromJson(fromStorage, voteState);
        } else {
            swipedEnd = new TreeSet<>();
        }

        swipedEnd.add(packId);

        PreferencesManager.setValueForKey("last_swiped_state", new Gson().toJson(swipedEnd));

    }

    /**
     * True only for IDs added by packSwipedEnd and not pruned since by
     * removeSwipedPositionFromExpiredPacks; the stored set is read and parsed on every call.
     */
    public boolean isPackSwipedEnd(long packId) {
        String fromStorage = PreferencesManager.getValueForKey("last_swiped_state");
        if (fromStorage != null) {
            Type voteState = new TypeToken<Set<Long>>() {
            }.getType();

            Set<Long> swipedEnd = new Gson().fromJson(fromStorage, voteState);

            if (swipedEnd.contains(packId)) {
                return true;
            }
        }

        return false;
    }


    /**
     * Prunes ad_shown_state to current packs, keeping each surviving pack's list of page positions
     * as stored.
     */
    private void removeAdShownForExpiredPack() {
        if (packs == null || packs.isEmpty()) return;

        String fromStorage = PreferencesManager.getValueForKey("ad_shown_state");
        Type arrayList = new TypeToken<HashMap<Long, ArrayList<Integer>>>() {
        }.getType();

        HashMap<Long, ArrayList<Integer>> votesToKeep = new HashMap<>();

        if (fromStorage != null) {
            HashMap<Long, ArrayList<Integer>> votesOld = new Gson().fromJson(fromStorage, arrayList);
            for (Pack pack : packs) {
                if (votesOld.containsKey(pack.getId())) {
                    votesToKeep.put(pack.getId(), votesOld.get(pack.getId()));
                }
            }

            PreferencesManager.setValueForKey("ad_shown_state", new Gson().toJson(votesToKeep));
        }

    }


    /**
     * Appends a page position to the pack's list in ad_shown_state; positions are not
     * deduplicated, so recording page 3 twice stores [3, 3].
     */
    public void saveAdShownForDistribution(Long packId, int pagePosition) {
        String fromStorage = PreferencesManager.getValueForKey("ad_shown_state");
        Type listType = new TypeToken<HashMap<Long, ArrayList<Integer>>>() {
        }.getType();

        HashMap<Long, ArrayList<Integer>> adShownForPacks;
        if (fromStorage != null) {
            adShownForPacks = new Gson().fromJson(fromStorage, listType);
        } else {
            adShownForPacks = new HashMap<>();
        }

        ArrayList<Integer> adShownPositions = adShownForPacks.get(packId);
        if (adShownPositions == null) {
            adShownPositions = new ArrayList<>();
        }
        adShownPositions.add(pagePosition);
        adShownForPacks.put(packId, adShownPositions);

        PreferencesManager.setValueForKey("ad_shown_state", new Gson().toJson(adShownForPacks));
    }


    /**
     * True only when the stored list for the pack contains that page position; a missing key or
     * list gives false.
     */
    public boolean isAdShownForDistribution(Long packId, int pagePosition) {
        String fromStorage = PreferencesManager.getValueForKey("ad_shown_state");

        if (fromStorage != null) {
            Type voteState = new TypeToken<HashMap<Long, ArrayList<Integer>>>() {
            }.getType();
            HashMap<Long, ArrayList<Integer>> adShown = new Gson().fromJson(fromStorage, voteState);

            ArrayList<Integer> positions = null;
            if (adShown.containsKey(packId)) {
                positions = adShown.get(packId);
            }

            if (positions != null) {
                if (positions.contains(pagePosition)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Overwrites the pack's last voted page, so only the latest position per pack is kept.
     */
    public void saveLastVotedPage(Long packId, int pagePosition) {
        String fromStorage = PreferencesManager.getValueForKey("last_votes_state");
        Type listType = new TypeToken<HashMap<Long, Integer>>() {
        }.getType();

        HashMap<Long, Integer> currentLastVotes;
        if (fromStorage != null) {
            currentLastVotes = new Gson().fromJson(fromStorage, listType);
        } else {
            currentLastVotes = new HashMap<>();
        }

        Log.e("PAI_LOG", "PACK - " + packId + "POSITION - " + pagePosition);
        currentLastVotes.put(packId, pagePosition);

        PreferencesManager.setValueForKey("last_votes_state", new Gson().toJson(currentLastVotes));
    }


    /**
     * Returns the page saved by saveLastVotedPage, or 0 when the pack or the whole key is absent,
     * so page 0 and no record look the same to callers.
     */
    public int getLastVotedPage(Long packId) {
        String fromStorage = PreferencesManager.getValueForKey("last_votes_state");

        if (fromStorage != null) {
            Type voteState = new TypeToken<HashMap<Long, Integer>>() {
            }.getType();
            HashMap<Long, Integer> votesState = new Gson().fromJson(fromStorage, voteState);

            if (votesState.containsKey(packId)) {
                return votesState.get(packId);
            }
        }
        return 0;
    }

    /**
     * Starts a load only when nothing is cached, and registers no listener, so a listener already
     * waiting is kept.
     */
    public void fetchPacksList() {
        // Make sure packs available
        getPacksList(null);
    }

    /**
     * @param onCardLoadListener
     * @throws WbException if no dozen packs are loaded
     */
    public void getDozenCards(OnCardLoadListener onCardLoadListener) throws WbException {
        if (dozenPacks == null || dozenPacks.size() == 0) {
            throw new WbException("Can not request for dozen without packs.");
        }

        // When dozen packs exist but none is live now, the listener gets a null pack and null
        // cards directly on the caller's thread.
        Pack packForDozen = getPackForDozen();

        if (packForDozen != null)
            getCardsForPack(packForDozen, onCardLoadListener);
        else onCardLoadListener.onCardsLoaded(packForDozen, null);
    }

    /**
     * The time window is checked again at call time because dozenPacks was filtered only when
     * loaded; returns the first dozen pack live now, in server order.
     */
    public Pack getPackForDozen() {
        if (dozenPacks == null || dozenPacks.size() == 0) {
            return null;
        }

        long currentTimeInMilli = System.currentTimeMillis();
        for (Pack pack : dozenPacks) {
            if (currentTimeInMilli > (pack.getStartDate() * 1000L) && currentTimeInMilli < (pack.getEndDate() * 1000L)) {
                return pack;
            }
        }

        return null;
    }

    /**
     * Searches packs, which after loading excludes dozen packs, for the first one whose topic is
     * the community feed name.
     */
    public Pack getPackForCommunity() {
        if (packs == null || packs.size() == 0) {
            return null;
        }
        ArrayList<Pack> filteredPacks = new ArrayList<>(Collections2.filter(packs, new Predicate<Pack>() {
            @Override
            public boolean apply(Pack pack) {
                return (pack.getTopic() != null) &&
                        (TOPIC_NAME_COMMUNITYFEED.equals(pack.getTopic().getName()));
            }
        }));

        if (filteredPacks.size() > 0)
            return filteredPacks.get(0);
        else
            return null;
    }


    /**
     * Posts delivery to the main looper, so listeners run on the UI thread whether this is called
     * from the background cache read or from a network callback.
     */
    public void convertJsonToList(final ArrayList<PostCard> cachedPack, final Pack pack, final OnCardLoadListener onCardLoadListener) {

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onCardLoadListener != null) {
                    onCardLoadListener.onCardsLoaded(pack, cachedPack);
                }
            }
        });
    }

    // Get up to 4 packs for trending packs, excluding the given pack
    // and packs that have been swiped all the way through.
    public ArrayList<Pack> getTrendingPacksFor(Pack dozenPack) {
        // Null for a null dozen pack or no cached packs; otherwise at most four packs in the
        // current order. With six packs where one equals the dozen pack and one is swiped to the
        // end, four remain and all four are returned.
        if (dozenPack == null || packs == null || packs.isEmpty()) {
            return null;
        }

        final Pack finalDozenPack = dozenPack;
        ArrayList<Pack> filteredPacks = new ArrayList<>(Collections2.filter(packs, new Predicate<Pack>() {
            @Override
            public boolean apply(Pack pack) {
                return !pack.equals(finalDozenPack);
            }
        }));

        ArrayList<Pack> swipedEnds = new ArrayList<>(Collections2.filter(filteredPacks, new Predicate<Pack>() {
            @Override
            public boolean apply(Pack pack) {
                return !isPackSwipedEnd(pack.getId());
            }
        }));


        ArrayList<Pack> trendingPacks = new ArrayList<>();
        for (int i = 0; i < 4 && i < swipedEnds.size(); i++) {
            trendingPacks.add(swipedEnds.get(i));
        }

        return trendingPacks;
    }


    /**
     * @param onPacksLoadListener Return list of packs using network, if cached pack available it will re return it.
     */
    public void getPacksList(OnPacksLoadListener onPacksLoadListener) {
        // Return cached packs if available
        if (packs != null) {
            if (onPacksLoadListener != null)
                onPacksLoadListener.onPacksLoaded(packs);
        } else {
            // A null listener does not clear one already waiting; each call while nothing is
            // cached sends a new request, and a failed load leaves packs null, so the next call
            // requests again.
            if (onPacksLoadListener != null)
                this.onPacksLoadListener = onPacksLoadListener;
            // Get packs list again from server
            webServiceManager.getPacksList(REQUEST_PACKS_ID, this);
        }
    }

    /**
     * Stable split: unswiped packs keep their order and swiped ones follow in theirs, so [A, B, C]
     * with B swiped becomes [A, C, B]. getPriorityPack then picks an unswiped pack whenever one
     * exists.
     */
    public void sortAccordingToVote() {
        if (packs == null || packs.isEmpty()) {
            return;
        }

        ArrayList<Pack> swipedEnd = new ArrayList<>(Collections2.filter(packs, new Predicate<Pack>() {
            @Override
            public boolean apply(Pack pack) {
                return isPackSwipedEnd(pack.getId());
            }
        }));


        ArrayList<Pack> notSwiped = new ArrayList<>(Collections2.filter(packs, new Predicate<Pack>() {
            @Override
            public boolean apply(Pack pack) {
                return !isPackSwipedEnd(pack.getId());
            }
        }));

        packs.clear();
        packs.addAll(notSwiped);
        packs.addAll(swipedEnd);
    }

    /*
     *  Load cards of priority pack
     *  @param onCardLoadListener
     */
    public void getCardsOfPriorityPack(OnCardLoadListener onCardLoadListener) {
        // With no cached packs the listener gets a null pack and null cards at once.
        Pack priorityPack = getPriorityPack();
        if (priorityPack != null) {
            getCardsForPack(priorityPack, onCardLoadListener);
        } else {
            if (onCardLoadListener != null) {
                onCardLoadListener.onCardsLoaded(null, null);
            }
        }
    }


    /*
     *  Returns the priority pack, the first pack in the list.
     */
    private Pack getPriorityPack() {
        return (packs == null || packs.size() == 0) ? null : packs.get(0);
    }


    /**
     * Called when the list of packs is available
     */
    public interface OnPacksLoadListener {
        void onPacksLoaded(List<Pack> packs);
    }


    private List<Pack> packs;

    /**
     * Clears both lists in place before dropping the instance, so a caller still holding the list
     * passed to onPacksLoaded sees it empty.
     */
    public static void destroy() {
        if (packsManager != null) {
            if (packsManager.packs != null)
                packsManager.packs.clear();
            if (packsManager.dozenPacks != null)
                packsManager.dozenPacks.clear();
        }

        packsManager = null;
    }


}
