/*
 * Fetches a chat card's post over the network, works out who voted for which of its two images,
 * and passes the enriched response to a chat adapter. getcardDetails skips repeat ids, builds a
 * signed GET request and queues it. On success the listener parses the JSON with Gson, fills a
 * UserVotedInfo and calls addItem; on error it forgets the id so the card can be fetched again.
 * getUrlFromInvolvedUsers maps voter tokens to profile image URLs during that parse. The id list
 * belongs to each instance, so duplicates are suppressed only within one PullChatCard.
 */
package com.evrerio.wishbone.networkhandlers;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.evrerio.wishbone.adapters.ChatAdapter;
import com.evrerio.wishbone.entity.ChatResponse;
import com.evrerio.wishbone.utils.PreferencesManager;
import com.evrerio.wishbone.utils.Utility;
import com.evrerio.wishbone.utils.WishboneConstants;
import com.evrerio.wishboneapp.R;
import com.evrerio.wishboneapp.WishboneApplicaiton;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PullChatCard {
    /**
     * Card ids whose request is queued or has succeeded; a failed request removes its id again.
     */
    private ArrayList<String> listofids = new ArrayList<String>();
    /**
     * May be null; a response is then parsed but not delivered.
     */
    ChatAdapter adapter;

    public PullChatCard(ChatAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Scans the involved users in order and returns the image of the first whose auth token equals
     * the given one. A null or empty image is replaced by the default URL string resource. With no
     * match it returns null, so callers may store null entries.
     */
    public String getUrlFromInvolvedUsers(ChatResponse cardDetailsResponse, String authtoken) {
        String img = null;
        String defaulturl = WishboneApplicaiton.getContxt().getString(R.string.default_url);
        for (int i = 0; i < cardDetailsResponse.getPost_data().getInvolved_users().length; i++) {
            if (cardDetailsResponse.getPost_data().getInvolved_users()[i].getAuth_token().equals(authtoken)) {
                img = cardDetailsResponse.getPost_data().getInvolved_users()[i].getImage();
                if (img == null || img.isEmpty()) {
                    img = defaulturl;
                }
                return img;
            }
        }
        return img;
    }

    public void getcardDetails(final String cardId) throws JSONException {
        // The id is recorded only once a request is about to be sent, so a card skipped for no
        // network or a bad id can be requested again later by this instance.
        if (listofids.contains(cardId)) {
            return;
        }
        if (null == cardId)
            return;
        if (Utility.isNetworkAvailable(WishboneApplicaiton.getContxt())) {
            String globalcardid = WishboneApplicaiton.getContxt().getString(R.string.global_card_id);
            // String.split treats the separator as a regular expression and drops trailing empty
            // parts, so an id ending with the separator gives one part and is rejected below, as
            // is an id holding the separator twice.
            final String[] mycardid = cardId.split(globalcardid);
            if (mycardid.length != 2)
                return;
            // Recorded before queueing so a second call with the same id while this one is in
            // flight returns early.
            listofids.add(cardId);
            // The part after the separator is the post id appended to the base URL.
            String url = WishboneConstants.NetworkURLs.BASE_URLS + "/post/" + mycardid[1];

            final HeaderJsonObjRequest objReq = new HeaderJsonObjRequest(Request.Method.GET,
                    url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        ChatResponse resp = new Gson().fromJson(response.toString(), ChatResponse.class);
                        ChatResponse.UserVotedInfo userVotedInfo = new ChatResponse.UserVotedInfo();
                        // Cards with no post data or no involved-user list are dropped without
                        // reaching the adapter, and their id stays recorded.
                        if (resp == null || resp.getPost_data() == null || resp.getPost_data().getInvolved_users() == null)
                            return;
                        boolean allUserVoted = true;
                        // For each involved user, a vote by the current user (UID matched against
                        // auth token) sets its image position. Any user without a vote clears
                        // allUserVoted. A vote by someone else sets the other-user position, and
                        // with several other voters the last one in list order wins.
                        for (int i = 0; i < resp.getPost_data().getInvolved_users().length; i++) {
                            ChatResponse.CardCreator cardCreator;
                            String userid = Utility.getUID();
                            cardCreator = resp.getPost_data().getInvolved_users()[i];

                            if (cardCreator.getAuth_token().equals(userid) && cardCreator.getVoted_image_id() != null) {
                                userVotedInfo.setCurrentUserVoted(true);
                                // Only the first two images are checked; position k is 0 or 1,
                                // taken from the image whose id equals the voted id.
                                for (int k = 0; k < 2; k++) {
                                    if (resp.getPost_data().getImage()[k].getImage_id().equals(cardCreator.getVoted_image_id()))
                                        userVotedInfo.setCurrentUserVotedpos(k);
                                }
                            }
                            if (cardCreator.getVoted_image_id() == null) {
                                allUserVoted = false;
                            }
                            if (!cardCreator.getAuth_token().equals(userid) && cardCreator.getVoted_image_id() != null) {
                                userVotedInfo.setOtherUserVoted(true);
                                for (int k = 0; k < 2; k++) {
                                    if (resp.getPost_data().getImage()[k].getImage_id().equals(cardCreator.getVoted_image_id()))
                                        userVotedInfo.setOtherUserVotedpos(k);
                                }
                            }
                        }
                        // For each of the two images that has voters, builds a list of their
                        // profile URLs keyed by image id; an image with no voters gets no map
                        // entry.
                        for (int i = 0; i < 2; i++) {
                            ArrayList<String> url_per_card = new ArrayList<String>();
                            if (resp.getPost_data().getImage()[i].getVotedUsers() != null && resp.getPost_data().getImage()[i].getVotedUsers().size() > 0) {
                                for (int j = 0; j < resp.getPost_data().getImage()[i].getVotedUsers().size(); j++) {
                                    url_per_card.add(getUrlFromInvolvedUsers(resp, resp.getPost_data().getImage()[i].getVotedUsers().get(j)));
                                }
                                userVotedInfo.addTovotedUserUsrlMap(resp.getPost_data().getImage()[i].getImage_id(), url_per_card);
                            }
                        }
                        userVotedInfo.setAllarevoted(allUserVoted);
                        // The flag comes only from comparing the two stored positions, whatever
                        // set them.
                        if (userVotedInfo.getCurrentUserVotedpos() == userVotedInfo.getOtherUserVotedpos()) {
                            userVotedInfo.setAllUserVotedonSameside(true);
                        } else {
                            userVotedInfo.setAllUserVotedonSameside(false);
                        }
                        resp.setUserVotedInfo(userVotedInfo);
                        if (adapter == null) {
                            return;
                        }
                        adapter.addItem(cardId, resp);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Frees the id so a later getcardDetails call can retry it.
                    listofids.remove(cardId);
                }
            }) {

                @Override

                public Map<String, String> getHeaders() throws AuthFailureError {

                    // Adds two auth headers to the base set: a hash computed from the request URL
                    // and the stored token_verifier value, and that token itself.
                    Map<String, String> params = super.getHeaders();
                    String token = PreferencesManager.getValueForKey("token_verifier");
                    params.put("hash", Utility.generateHash(url, token, ""));
                    params.put("authtoken", token);
                    return params;
                }

            };
            // Uses the default-tag overload, so the request gets the 20 s timeout with one retry
            // and no caching.
            VolleyManager.getInstance().
                    addToRequestQueue(WishboneApplicaiton.getContxt(), objReq);
        }
    }
}
