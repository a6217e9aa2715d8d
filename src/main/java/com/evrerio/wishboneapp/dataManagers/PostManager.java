/*
 * Loads post cards for the friends feed, a user's feed or a single post through WebServiceManager
 * and hands them to an OnCardLoadListener with the server's total count. Each request supplies its
 * own anonymous callback: an empty reply or a failure reports 0 and null, while a reply is parsed
 * from its results array by parseResponse. When votes are wanted, the listener is called only
 * after VoteManager reports the vote count for the comma-joined card IDs, and a fetch of the
 * user's own votes is started alongside without being awaited.
 */
package com.evrerio.wishboneapp.dataManagers;

import com.android.volley.VolleyError;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.evrerio.wishbone.entity.card.PostCard;
import com.evrerio.wishbone.networkhandlers.Callback;
import com.evrerio.wishbone.networkhandlers.WebServiceManager;
import com.evrerio.wishbone.utils.WishboneConstants.WebServiceRequestIDs;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PostManager implements Callback {

    private static PostManager postManager = null;
    private WebServiceManager webServiceManager;

    private PostManager() {
        webServiceManager = new WebServiceManager();
    }

    /**
     * Creates the shared instance on first call and returns it afterwards.
     */
    public static PostManager getInstance() {
        if (postManager == null) {
            postManager = new PostManager();
        }
        return postManager;
    }


    /**
     * Requests use fixed IDs, but each call passes its own callback, so the ID is not used for
     * dispatch.
     */
    public void getFriendsPosts(String userId, int from, int size, final OnCardLoadListener onCardLoadListener) {
        // Cards from this feed always go through vote fetching, since the two-argument
        // parseResponse passes true.
        webServiceManager.getFriendsPost(WebServiceRequestIDs.API_REQUESTID_GET_FRIENDFEED, from, size, userId, new Callback() {
            @Override
            public void onSuccess(int requestID, Object response) {
                if (response == null || response.toString().isEmpty()) {
                    if (onCardLoadListener != null) {
                        onCardLoadListener.onCardsLoaded(0, null);
                    }
                    return;
                }

                parseResponse(response.toString(), onCardLoadListener);
            }

            @Override
            public void onFailure(int requestID, VolleyError error) {
                if (onCardLoadListener != null) {
                    onCardLoadListener.onCardsLoaded(0, null);
                }
            }
        });
    }

    /**
     * With isVoteRequired false the listener fires straight from the parsed reply, without waiting
     * for vote counts.
     */
    public void getUsersPosts(String userId, int from, int size, final OnCardLoadListener onCardLoadListener, final boolean isVoteRequired) {
        webServiceManager.getUserPost(WebServiceRequestIDs.API_REQUESTID_GET_USERFEED, from, size, userId, new Callback() {
            @Override
            public void onSuccess(int requestID, Object response) {
                if (response == null || response.toString().isEmpty()) {
                    if (onCardLoadListener != null) {
                        onCardLoadListener.onCardsLoaded(0, null);
                    }
                    return;
                }
                parseResponse(response.toString(), onCardLoadListener, isVoteRequired);
            }

            @Override
            public void onFailure(int requestID, VolleyError error) {
                if (onCardLoadListener != null) {
                    onCardLoadListener.onCardsLoaded(0, null);
                }
            }
        });
    }


    public void getPost(String id, final OnCardLoadListener onCardLoadListener) {
        // The single-post reply is parsed like a feed page, so it must carry a results array; the
        // reported total comes from its total field or is 0.
        webServiceManager.getPostDetails(id, 1, new Callback() {
            @Override
            public void onSuccess(int requestID, Object response) {
                if (response == null || response.toString().isEmpty()) {
                    if (onCardLoadListener != null) {
                        onCardLoadListener.onCardsLoaded(0, null);
                    }
                    return;
                }

                parseResponse(response.toString(), onCardLoadListener);
            }

            @Override
            public void onFailure(int requestID, VolleyError error) {
                if (onCardLoadListener != null) {
                    onCardLoadListener.onCardsLoaded(0, null);
                }
            }
        });
    }


    private void parseResponse(String response, OnCardLoadListener onCardLoadListener) {
        parseResponse(response, onCardLoadListener, true);
    }

    /**
     * On a JSON error nothing is logged beyond the stack trace and the listener receives a total
     * of 0 and null cards. A missing "total" is reported as 0.
     */
    private void parseResponse(String response, OnCardLoadListener onCardLoadListener, boolean shouldFetchVotes) {
        JSONObject jsonObject = null;
        try {
            // For a reply like {"total":42,"results":[...]} the listener gets 42 with the parsed
            // cards, after getVotesForPosts when shouldFetchVotes is true.
            jsonObject = new JSONObject(response.toString());
            int totalSize = 0;
            if (jsonObject.has("total")) {
                totalSize = jsonObject.getInt("total");
            }
            if (shouldFetchVotes) {
                getVotesForPosts(totalSize, getJsonToList(jsonObject.getJSONArray("results").toString()), onCardLoadListener);
            } else {
                if (onCardLoadListener != null) {
                    onCardLoadListener.onCardsLoaded(totalSize, getJsonToList(jsonObject.getJSONArray("results").toString()));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (onCardLoadListener != null) {
                onCardLoadListener.onCardsLoaded(0, null);
            }
        }
    }

    private void getVotesForPosts(final int totalCardSize,
                                  final List<PostCard> postCards,
                                  final OnCardLoadListener onCardLoadListener) {
        // With no cards there is nothing to vote on, so the listener gets the total at once with
        // the same empty or null list.
        if (postCards == null || postCards.size() == 0) {
            if (onCardLoadListener != null) {
                onCardLoadListener.onCardsLoaded(totalCardSize, postCards);
            }
            return;
        }

        // IDs are joined with commas and no trailing comma: cards 5, 7 and 9 give "5,7,9".
        StringBuffer idBuffer = new StringBuffer();
        for (int i = 0; i < postCards.size(); i++) {
            idBuffer.append(postCards.get(i).getId());
            if (i != postCards.size() - 1) {
                idBuffer.append(',');
            }
        }

        // Delivery to the listener depends on VoteManager calling this back; the count value
        // passed in is ignored.
        VoteManager.getInstance().fetchVoteCountInBackground(idBuffer.toString(), null, new VoteManager.OnVoteCountFetchListener() {
            @Override
            public void onVoteCountFetched(long voteCount) {
                if (onCardLoadListener != null) {
                    onCardLoadListener.onCardsLoaded(totalCardSize, postCards);
                }
            }
        });

        VoteManager.getInstance().fetchMyVotesInBackground(idBuffer.toString(), null);
    }

    /**
     * Deserializes a JSON array string into PostCard objects with Gson, mapping fields by Gson's
     * naming rules.
     */
    public List<PostCard> getJsonToList(String response) {
        Type listType = new TypeToken<List<PostCard>>() {
        }.getType();
        Gson gson = new Gson();
        return gson.fromJson(response.toString(), listType);
    }


    /**
     * Left empty: each request in this class passes its own anonymous Callback instead of this
     * instance.
     */
    @Override
    public void onSuccess(int requestID, Object response) {
    }

    @Override
    public void onFailure(int requestID, VolleyError error) {

    }


    public interface OnCardLoadListener {
        void onCardsLoaded(int totalCardSize, List<PostCard> postCards);
    }


}
