/*
 * Keeps the app's vote state in one shared instance: a queue of outgoing vote records as JSON, a
 * map from media reaction id to a reaction holding its count, and a sorted set of reaction ids the
 * current user voted for, which is persisted through Storo under one key. addVote writes to all
 * three, and sendVotes drains the queue to the server, putting the batch back if the request
 * fails. The fetch and didVote methods go through getVote to the web service and merge the parsed
 * MediaReaction lists into the map or the set before answering their listeners. Local lookups read
 * only the map and set, so they reflect whatever has been added or fetched so far. destroy flushes
 * pending votes and drops the instance, so the next getInstance reloads the user's votes from
 * Storo.
 */
package com.evrerio.wishboneapp.dataManagers;

import android.util.Log;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrerio.wishbone.entity.card.MediaReaction;
import com.evrerio.wishbone.entity.card.PostCard;
import com.evrerio.wishbone.entity.packs.Pack;
import com.evrerio.wishbone.networkhandlers.Callback;
import com.evrerio.wishbone.networkhandlers.WebServiceManager;
import com.evrerio.wishbone.utils.Utility;
import com.evrerio.wishbone.utils.WishboneConstants.WebServiceRequestIDs;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import st.lowlevel.storo.Storo;

public class VoteManager {

    /**
     * Storo key under which userVotedList is saved after each change and read back in the
     * constructor.
     */
    private final String STORO_KEY_USER_VOTED_LIST = "keyUserVoted";
    /**
     * Lazily created shared instance; destroy sets it back to null.
     */
    private static VoteManager voteManager;

    /**
     * Vote records not yet sent, one JSON object per addVote call; null until the first vote and
     * again right after sendVotes takes a batch.
     */
    private JSONArray sendVotesObjectList = null;
    /**
     * Known counts by media reaction id, filled by addVote and by server fetches; a server fetch
     * replaces the entry, dropping any local increments.
     */
    private HashMap<Long, MediaReaction> voteList = null;
    /**
     * Ids of media reactions the user voted for; being a set, voting twice for one reaction
     * records it once.
     */
    private TreeSet<Long> userVotedList = null;

    private VoteManager() {
        // The TypeToken carries the generic TreeSet<Long> type so the stored value is read back as
        // a set of Long.
        Type userVotedListType = new TypeToken<TreeSet<Long>>() {}.getType();

        if (userVotedList == null) {
            userVotedList = new TreeSet<Long>();
        }

        // Persisted votes are merged in only when Storo has been set up; otherwise the instance
        // starts with no known votes.
        if (Storo.isInitialized()) {
            TreeSet<Long> userVotedList  = Storo.get(STORO_KEY_USER_VOTED_LIST, userVotedListType).execute();
            if (userVotedList != null)
                this.userVotedList.addAll(userVotedList);
        }
    }

    public static VoteManager getInstance() {
        if (voteManager == null) {
            voteManager = new VoteManager();
        }
        return voteManager;
    }

    public void addVote(long distributionId, final long topicId, final long mediaReactionId, final long postId) {

        // -1 marks no reaction, so nothing is queued or counted; other non-positive ids still pass
        // and are recorded in the user's set.
        if (mediaReactionId == -1) return;

        if (sendVotesObjectList == null) {
            sendVotesObjectList = new JSONArray();
        }

        try {
            JSONObject jObj = new JSONObject();
            // Each field is added only when positive, so a vote with postId 0 is sent with the
            // other fields only.
            if (distributionId > 0) jObj.put("distribution", distributionId);
            if (topicId > 0) jObj.put("topic", topicId);
            if (mediaReactionId > 0) jObj.put("mediaReaction", mediaReactionId);
            if (postId > 0) jObj.put("postId", postId);
            sendVotesObjectList.put(jObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (userVotedList == null) {
            userVotedList = new TreeSet<Long>();
        }
        userVotedList.add(mediaReactionId);

        if (voteList == null) {
            voteList = new HashMap<Long, MediaReaction>();
        }

        // The count starts from the server value when one has been fetched, else from a
        // placeholder reaction with count 0; e.g. a fetched count of 5 becomes 6, an unknown
        // reaction becomes 1.
        MediaReaction mediaReaction = voteList.get(mediaReactionId);
        if (mediaReaction == null) {
            mediaReaction = new MediaReaction(mediaReactionId, null, 0, -1, -1);
        }
        mediaReaction.setCount(mediaReaction.getCount() + 1);
        voteList.put(mediaReactionId, mediaReaction);

        // The whole set is saved after every vote, so it survives restarts when Storo is
        // available.
        if (Storo.isInitialized()) {
            Storo.put(STORO_KEY_USER_VOTED_LIST, userVotedList).execute();
        }
    }

    public void sendVotes() {

        // Nothing is sent when no vote is queued.
        if (sendVotesObjectList != null && sendVotesObjectList.length() > 0) {
            final String json = sendVotesObjectList.toString();
            // The queue is emptied before the request, so votes added while it is in flight form a
            // new batch instead of being sent twice.
            sendVotesObjectList = null;

            new WebServiceManager().sendVote(WebServiceRequestIDs.API_REQUESTID_SEND_VOTESTOSERVER, json, new Callback() {
                @Override
                public void onSuccess(int requestId, Object responseObject) {
                }

                @Override
                public void onFailure(int requestId, VolleyError error) {
                    try {
                        // Failed records go back onto whatever instance getInstance returns at
                        // that moment; after destroy this is a new instance.
                        VoteManager target = getInstance();
                        if (target.sendVotesObjectList == null) {
                            target.sendVotesObjectList = new JSONArray();
                        }
                        // The batch is rebuilt from the string snapshot and appended after any
                        // votes queued meanwhile, so the next sendVotes retries it; e.g. 3 failed
                        // records plus 1 new vote give a queue of 4 with the new one first.
                        JSONArray failed = new JSONArray(json);
                        for (int i = 0; i < failed.length(); i++) {
                            target.sendVotesObjectList.put(failed.get(i));
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Reads only the cache: -1 means no count has been added or fetched for this reaction, not
     * zero votes.
     */
    public long getVoteCountLocally(long mediaReactionId) {
        MediaReaction mediaReaction = voteList==null ? null : voteList.get(mediaReactionId);
        return mediaReaction == null ? -1 : mediaReaction.getCount();
    }

    /**
     * Answers from the cache when the reaction is known, otherwise fetches all reactions for the
     * distribution id and answers after merging them.
     */
    public void getVoteCount(final long id, final long mediaReactionId, final OnVoteCountFetchListener onVoteCountFetched) {

        MediaReaction mediaReaction = voteList==null ? null : voteList.get(mediaReactionId);
        if (mediaReaction == null) {
            // The long id becomes the string the request takes, e.g. 42 gives "42".
            String distributionId = "";
            distributionId += id;

            getVote(distributionId, null, null, 101, new Callback() {
                @Override
                public void onSuccess(int requestId, Object responseObject) {
                    Type type = new TypeToken<ArrayList<MediaReaction>>() {}.getType();
                    Gson gson = new Gson();
                    ArrayList<MediaReaction> mediaReactions = gson.fromJson(responseObject.toString(), type);
                    addReactionsToVoteCount(mediaReactions);

                    MediaReaction mediaReaction = voteList != null ? voteList.get(mediaReactionId) : null;
                    // If the response lacks this reaction, the listener is not called at all.
                    if (onVoteCountFetched != null && mediaReaction != null) {
                        onVoteCountFetched.onVoteCountFetched(mediaReaction.getCount());
                    }
                }

                @Override
                public void onFailure(int requestId, VolleyError error) {
                    if (onVoteCountFetched != null) {
                        // -1 tells the listener the count is unknown.
                        onVoteCountFetched.onVoteCountFetched(-1);
                    }
                }
            });
        } else {
            if (onVoteCountFetched != null) {
                onVoteCountFetched.onVoteCountFetched(mediaReaction.getCount());
            }
        }
    }

    /**
     * Checks the persisted set first; only when the reaction isn't there does it ask the server
     * for this user's votes on the distribution, merge them and check again.
     */
    public void didVote(final long id, final long mediaReactionId, final OnMyVoteFetchListener onMyVoteFetchListener) {

        // voteId is the reaction id when the user voted for it, -1 otherwise.
        long voteId = userVotedList == null ? -1 : userVotedList.contains(mediaReactionId) ? mediaReactionId : -1;

        if (voteId == -1) {
            String distributionId = "";
            distributionId += id;

            getVote(distributionId, null, Utility.getUID(), 102, new Callback() {
                @Override
                public void onSuccess(int requestId, Object responseObject) {
                    Type type = new TypeToken<ArrayList<MediaReaction>>() {}.getType();
                    Gson gson = new Gson();
                    ArrayList<MediaReaction> mediaReactions = gson.fromJson(responseObject.toString(), type);
                    addMyVotes(mediaReactions);
                    long voteId = userVotedList == null ? -1 : userVotedList.contains(mediaReactionId) ? mediaReactionId : -1;
                    if (onMyVoteFetchListener != null) {
                        onMyVoteFetchListener.onMyVoteFetched(voteId!=-1, mediaReactionId);
                    }
                }

                @Override
                public void onFailure(int requestId, VolleyError error) {
                    if (onMyVoteFetchListener != null) {
                        // A failed request reports false, the same as when no vote is found.
                        onMyVoteFetchListener.onMyVoteFetched(false, mediaReactionId);
                    }
                }
            });
        } else {
            if (onMyVoteFetchListener != null) {
                onMyVoteFetchListener.onMyVoteFetched(voteId!=-1, mediaReactionId);
            }
        }
    }

    /**
     * Version for a card with two reactions: reports whether either was voted for and which one,
     * checking the first before the second.
     */
    public void didVote(final long id, ArrayList<MediaReaction> mediaReactions, final OnMyVoteFetchListener onMyVoteFetchListener) {

        try {
            // A list with fewer than two reactions throws here; the catch below absorbs it and the
            // listener is never called.
            final long firstId = mediaReactions.get(0).getId();
            final long secondId = mediaReactions.get(1).getId();

            boolean didVote = userVotedList == null ? false : userVotedList.contains(firstId);

            if (!didVote) {
                didVote = userVotedList == null ? false : userVotedList.contains(secondId);
            }

            // When both ids are in the set, the first one wins.
            long voteId = didVote ? (userVotedList.contains(firstId) ? firstId : secondId) : -1;

            if (voteId == -1) {
                String distributionId = "";
                distributionId += id;

                getVote(distributionId, null, Utility.getUID(), 102, new Callback() {
                    @Override
                    public void onSuccess(int requestId, Object responseObject) {
                        Type type = new TypeToken<ArrayList<MediaReaction>>() {}.getType();
                        Gson gson = new Gson();
                        ArrayList<MediaReaction> mediaReactions = gson.fromJson(responseObject.toString(), type);
                        addMyVotes(mediaReactions);

                        boolean didVote = userVotedList == null ? false : userVotedList.contains(firstId);

                        if (!didVote) {
                            didVote = userVotedList == null ? false : userVotedList.contains(secondId);
                        }
                        long voteId = didVote ? (userVotedList.contains(firstId) ? firstId : secondId) : -1;
                        if (onMyVoteFetchListener != null) {
                            onMyVoteFetchListener.onMyVoteFetched(didVote, voteId);
                        }
                    }

                    @Override
                    public void onFailure(int requestId, VolleyError error) {
                        if (onMyVoteFetchListener != null) {
                            // Failure reports no vote with id -1.
                            onMyVoteFetchListener.onMyVoteFetched(false, -1);
                        }
                    }
                });
            } else {
                if (onMyVoteFetchListener != null) {
                    onMyVoteFetchListener.onMyVoteFetched(didVote, voteId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns whether either of the first two reactions is in the user's set without any request;
     * a one-item list throws on get(1) and yields false through the catch.
     */
    public boolean didVoteLocally(ArrayList<MediaReaction> mediaReactions) {
        try {
            if (mediaReactions != null && mediaReactions.size() > 0) {

                final long firstId = mediaReactions.get(0).getId();
                final long secondId = mediaReactions.get(1).getId();

                boolean didVote = userVotedList == null ? false : userVotedList.contains(firstId);

                if (!didVote) {
                    didVote = userVotedList == null ? false : userVotedList.contains(secondId);
                }
                return didVote;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same check as above but also reports the chosen id; for null, empty or one-item lists the
     * listener is not called.
     */
    public void didVoteLocally(ArrayList<MediaReaction> mediaReactions, OnMyVoteFetchListener listener) {
        try {
            if (mediaReactions != null && mediaReactions.size() > 0) {

                final long firstId = mediaReactions.get(0).getId();
                final long secondId = mediaReactions.get(1).getId();

                boolean didVote = userVotedList == null ? false : userVotedList.contains(firstId);

                if (!didVote) {
                    didVote = userVotedList == null ? false : userVotedList.contains(secondId);
                }
                long voteId = didVote ? (userVotedList.contains(firstId) ? firstId : secondId) : -1;
                if (listener != null) {
                    listener.onMyVoteFetched(didVote, voteId);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reorders the arguments into the web service's topic, uid, distribution order; count fetches
     * here pass a null uid, my-vote fetches pass Utility.getUID().
     */
    private void getVote(String distributionId, String topicId, String uid, int requestCode, Callback callback) {
        WebServiceManager webServiceManager = new WebServiceManager();
        webServiceManager.getVote(topicId, uid, distributionId, requestCode, callback);
    }

    private void addReactionsToVoteCount(ArrayList<MediaReaction> mediaReactions) {

        // Null or empty lists leave the cache untouched.
        if (mediaReactions == null || mediaReactions.isEmpty()) return;

        if (voteList == null) {
            voteList = new HashMap<Long, MediaReaction>();
        }

        for (int i=0; i<mediaReactions.size(); i++ ) {
            // Server entries replace cached ones by id, counts included.
            voteList.put(mediaReactions.get(i).getId(), mediaReactions.get(i));
        }
    }

    private void addMyVotes(ArrayList<MediaReaction> mediaReactions) {

        if (mediaReactions == null || mediaReactions.isEmpty()) return;

        if (userVotedList == null) {
            userVotedList = new TreeSet<Long>();
        }

        for (int i=0; i<mediaReactions.size(); i++ ) {
            userVotedList.add(mediaReactions.get(i).getId());
        }

        // Persists the merged set, as addVote does.
        if (Storo.isInitialized()) {
            Storo.put(STORO_KEY_USER_VOTED_LIST, userVotedList).execute();
        }
    }

    /**
     * Runs with no listener: results only land in the user's set, and failures are ignored.
     */
    public void fetchMyVotesInBackground(String distributionId, String topicId) {
        getVote(distributionId, topicId, Utility.getUID(), 101, new Callback() {
            @Override
            public void onSuccess(int requestId, Object responseObject) {
                if (responseObject!=null && !responseObject.toString().isEmpty()) {
                    try {
                        // Parsing into a JSONArray first sends a non-array response into the
                        // catch, where it is logged instead of being handed to Gson.
                        JSONArray jObjArray = new JSONArray(responseObject.toString());
                        Type type = new TypeToken<ArrayList<MediaReaction>>() {}.getType();
                        Gson gson = new Gson();
                        ArrayList<MediaReaction> mediaReactions = gson.fromJson(jObjArray.toString(), type);
                        addMyVotes(mediaReactions);
                    } catch (JSONException e) {
                        Log.d("TAG_RESPONSE", "response :: " + responseObject.toString());
                    }
                }
            }

            @Override
            public void onFailure(int requestId, VolleyError error) {

            }
        });
    }

    /**
     * Like fetchMyVotesInBackground but without a uid, and results go into the count cache instead
     * of the user's set.
     */
    public void fetchVoteCountInBackground(String distributionId, String topicId) {
        getVote(distributionId, topicId, null, 101, new Callback() {
            @Override
            public void onSuccess(int requestId, Object responseObject) {
                if (responseObject!=null && !responseObject.toString().isEmpty()) {
                    try {
                        JSONArray jObjArray = new JSONArray(responseObject.toString());
                        Type type = new TypeToken<ArrayList<MediaReaction>>() {}.getType();
                        Gson gson = new Gson();
                        ArrayList<MediaReaction> mediaReactions = gson.fromJson(jObjArray.toString(), type);
                        addReactionsToVoteCount(mediaReactions);
                    } catch (JSONException e) {
                        Log.d("TAG_RESPONSE", "response :: " + responseObject.toString());
                    }
                }
            }

            @Override
            public void onFailure(int requestId, VolleyError error) {

            }
        });
    }

    /**
     * The listener is only told that the fetch finished: it receives -1 even on success, and the
     * real counts must be read through getVoteCountLocally.
     */
    public void fetchVoteCountInBackground(String distributionId, String topicId, final OnVoteCountFetchListener onVoteCountFetched) {
        // On every path, whether success, parse error, empty response or request failure, the
        // listener is called exactly once if it is non-null.
        getVote(distributionId, topicId, null, 101, new Callback() {
            @Override
            public void onSuccess(int requestId, Object responseObject) {
                if (responseObject!=null && !responseObject.toString().isEmpty()) {
                    try {
                        JSONArray jObjArray = new JSONArray(responseObject.toString());
                        Type type = new TypeToken<ArrayList<MediaReaction>>() {}.getType();
                        Gson gson = new Gson();
                        ArrayList<MediaReaction> mediaReactions = gson.fromJson(jObjArray.toString(), type);
                        addReactionsToVoteCount(mediaReactions);
                        if (onVoteCountFetched != null) {
                            onVoteCountFetched.onVoteCountFetched(-1);
                        }
                    } catch (JSONException e) {
                        Log.d("TAG_RESPONSE", "response :: " + responseObject.toString());
                        if (onVoteCountFetched != null) {
                            onVoteCountFetched.onVoteCountFetched(-1);
                        }
                    }
                } else {
                    if (onVoteCountFetched != null) {
                        onVoteCountFetched.onVoteCountFetched(-1);
                    }
                }
            }

            @Override
            public void onFailure(int requestId, VolleyError error) {
                if (onVoteCountFetched != null) {
                    onVoteCountFetched.onVoteCountFetched(-1);
                }
            }
        });
    }

    /**
     * Counts cached post cards of the pack on which the user voted for either reaction; 0 when the
     * pack is null or has no file cache, e.g. 5 cached cards with votes on 2 give 2.
     */
    public int getNumberOfVotes(Pack pack) {

        FileCacheManager fileCacheManager = new FileCacheManager();
        int numberOfVotes = 0;

        if (pack!=null && fileCacheManager.doCacheExistsForPack(pack)) {
            ArrayList<PostCard> postCards = fileCacheManager.getPostCards(pack);
            if (postCards != null && !postCards.isEmpty()) {
                for(PostCard postCard : postCards) {
                    if (didVoteLocally(postCard.getMediaReaction())) {
                        ++numberOfVotes;
                    }
                }
            }
        }

        return numberOfVotes;
    }

    /**
     * Receives a count, or -1 when it is unknown.
     */
    public interface OnVoteCountFetchListener {
        void onVoteCountFetched(long voteCount);
    }

    /**
     * didVote tells whether a vote was found; the single-reaction check passes the id it checked,
     * the two-reaction checks pass the voted id or -1.
     */
    public interface OnMyVoteFetchListener {
        void onMyVoteFetched(boolean didVote, long voteId);
    }

    /**
     * Wipes Storo and both caches but leaves queued votes in place so they can still be sent; it
     * works through the static instance rather than this.
     */
    public void clearAll() {
        if (Storo.isInitialized()) {
            Storo.clear();
        }

        if (voteManager.userVotedList != null) {
            voteManager.userVotedList.clear();
        }

        if (voteManager.voteList != null) {
            voteManager.voteList.clear();
        }
    }

    /**
     * Clears both caches and sends any queued votes, then drops the instance so the next
     * getInstance starts fresh and reloads votes from Storo.
     */
    public static void destroy() {
        if (voteManager!=null) {
            if (voteManager.userVotedList != null) {
                voteManager.userVotedList.clear();
            }
            if (voteManager.voteList != null) {
                voteManager.voteList.clear();
            }
            if (voteManager.sendVotesObjectList != null) {
                voteManager.sendVotes();
            }
        }

        voteManager = null;
    }
}
