/*
 * Supplies sponsored ad cards for a feed topic. getSponsoredCards serves a non-empty cached list
 * from SponsoredCacheManager if there is one. Otherwise it works out the number of ad slots from
 * the topic's start position and interval in SavedResponseData.configureParams, asks the web
 * service for that many placements, then fetches the posts those placements name and pairs each
 * placement with its post. The paired list is cached for every topic except the user feed and then
 * reported through OnSponsoredCardFetchListener.
 */
package com.evrerio.wishboneapp.dataManagers;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.evrerio.wishbone.entity.card.PostCard;
import com.evrerio.wishbone.entity.card.SponsoredCard;
import com.evrerio.wishbone.entity.card.SponsoredCardDetail;
import com.evrerio.wishbone.exceptions.WbException;
import com.evrerio.wishbone.networkhandlers.Callback;
import com.evrerio.wishbone.networkhandlers.SavedResponseData;
import com.evrerio.wishbone.networkhandlers.WebServiceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

public class SponsoredCardManager {

    /**
     * Created lazily by getInstance; reset sets it back to null so that the next getInstance
     * builds a new one.
     */
    private static SponsoredCardManager sponsoredCardManager;

    private SponsoredCardManager() {
    }

    public static SponsoredCardManager getInstance() {
        if (sponsoredCardManager == null) {
            sponsoredCardManager = new SponsoredCardManager();
        }
        return sponsoredCardManager;
    }

    public interface OnSponsoredCardFetchListener {
        /**
         * topic echoes the request. sponsoredCards is null on failure and may be empty when there
         * are no placements. exception is null on success.
         */
        void OnSponsoredCardFetched(String topic, ArrayList<SponsoredCard> sponsoredCards, WbException exception);
    }

    /**
     * Counts ad slots in a feed of size items: one slot at the start position, then one every
     * frequency items. Example: size 20, start 3, frequency 5 gives (20 - 3) / 5 = 3, plus 1 for
     * the leading slot, so 4. A frequency of 0 gives only the leading slot when start is non-zero.
     * With no configuration both values are -1 and the result stays -1.
     */
    public int getNumberOfAdPositions(String topic, int size) {
        int frequency = getSponsoredAdFrequency(topic);
        int startPosition = getSponsoredAdStartPosition(topic);
        int adPositionCount = frequency;
        if (frequency > 0) {
            adPositionCount = (size - startPosition) / frequency;
        }
        //Increase the ad count by one if the leading ad position is available
        if(adPositionCount != -1 && startPosition != 0){
            adPositionCount +=1;
        }
        return adPositionCount;

    }

    /**
     * Counts slots the same way as getNumberOfAdPositions, after rejecting negative configuration
     * values. totalSize is the number of feed items the ads are spread across.
     */
    public void getSponsoredCards(int totalSize, final String topic, final OnSponsoredCardFetchListener onSponsoredCardFetchListener) {
        if (null == topic) {
            if (onSponsoredCardFetchListener != null) {
                onSponsoredCardFetchListener.OnSponsoredCardFetched(topic,null , new WbException("WTF ? topic can not be null"));
            }
            return;
        }
        // A non-empty cached list is used instead of a network fetch. An empty cached list does
        // not count as a hit, so the fetch runs again.
        ArrayList<SponsoredCard> cachedSponsoredCards = SponsoredCacheManager.getSponsoredCardForTopic(topic);
        if (null != cachedSponsoredCards && cachedSponsoredCards.size() > 0) {
            if (onSponsoredCardFetchListener != null) {
                onSponsoredCardFetchListener.OnSponsoredCardFetched(topic, cachedSponsoredCards, null);
            }
            return;
        }

        int interval = getSponsoredAdFrequency(topic);
        int startPosition = getSponsoredAdStartPosition(topic);
        // Both getters return -1 when no configuration is loaded, so no request is made in that
        // case.
        if(startPosition < 0 || interval <0){
            if (onSponsoredCardFetchListener != null) {
                onSponsoredCardFetchListener.OnSponsoredCardFetched(topic, null, new WbException("WTF ? topic can not be null"));
            }
            return;
        }
        int adPositionCount = interval;
        if (adPositionCount > 0) {
            adPositionCount = (totalSize - startPosition) / interval;
        }
        //Increase the ad count by one if the leading ad position is available
        if (adPositionCount != -1 && startPosition != 0) {
            adPositionCount += 1;
        }
        WebServiceManager webServiceManager = new WebServiceManager();

        if (adPositionCount > 0) {
            // 45 is the request id passed through to the callback; adPositionCount tells the
            // server how many placements to return.
            webServiceManager.getSponsoredPlacementsForTopic(45, topic, adPositionCount, new Callback() {
                @Override
                public void onSuccess(int requestId, Object receivedDataObject) {
                    // An empty body means no placements: the listener gets success with an empty
                    // list and no exception.
                    if (TextUtils.isEmpty(receivedDataObject.toString())) {
                        if (onSponsoredCardFetchListener != null) {
                            onSponsoredCardFetchListener.OnSponsoredCardFetched(topic, new ArrayList<SponsoredCard>(), null);
                        }
                    } else {
                        try {
                            Gson gson = new Gson();
                            Type test = new TypeToken<ArrayList<SponsoredCardDetail>>() {
                            }.getType();
                            ArrayList<SponsoredCardDetail> sponsoredCardDetails = gson.fromJson(receivedDataObject.toString(), test);
                            if (null == sponsoredCardDetails || sponsoredCardDetails.isEmpty()) {
                                if (onSponsoredCardFetchListener != null) {
                                    onSponsoredCardFetchListener.OnSponsoredCardFetched(topic, new ArrayList<SponsoredCard>(), null);
                                }
                            } else {
                                // The listener is called from getPostCardDetails once the posts
                                // behind these placements arrive.
                                getPostCardDetails(topic, sponsoredCardDetails, onSponsoredCardFetchListener);
                            }

                        } catch (JsonSyntaxException e) {
                            Crashlytics.logException(e);
                            Crashlytics.log(receivedDataObject.toString());
                        }
                    }
                }

                @Override
                public void onFailure(int requestId, VolleyError volleyError) {
                    if (onSponsoredCardFetchListener != null) {
                        onSponsoredCardFetchListener.OnSponsoredCardFetched(topic, null, new WbException("Failed to make call"));
                    }
                }
            });
        } else {
            // Reached when the feed is too short or the configuration yields no slots.
            if (onSponsoredCardFetchListener != null) {
                onSponsoredCardFetchListener.OnSponsoredCardFetched(topic, null, new WbException("No Positions"));
            }
        }
    }

    /**
     * Builds the id list for the post details request. The TreeSet drops duplicate ids and orders
     * them as strings, so ids 12, 3 and 12 become "12,3". Returns null for a null or empty input.
     */
    private String getCommaSeparatedPostIds(ArrayList<SponsoredCardDetail> sponsoredCardDetails) {
        if (null == sponsoredCardDetails || sponsoredCardDetails.isEmpty()) {
            return null;
        }

        TreeSet<String> postIds = new TreeSet<>();

        for (SponsoredCardDetail sponsoredCardDetail : sponsoredCardDetails) {
            postIds.add(sponsoredCardDetail.getPostId() + "");
        }
        if(postIds.isEmpty()){
            return null;
        }else if(postIds.size() == 1){
            return postIds.first();
        }else{
           return TextUtils.join(",", postIds);
        }

    }




    /**
     * Second request of the flow: fetches the placement posts with request id 101 and reports the
     * paired cards. An empty body leaves the list empty and caches nothing. A body with no
     * "results" array gives an empty list. That list is still cached for non-user-feed topics, and
     * because the cache ignores empty lists, the next call fetches again.
     */
    private void getPostCardDetails(final String topic, final ArrayList<SponsoredCardDetail> sponsoredCardDetails, final OnSponsoredCardFetchListener onSponsoredCardFetchListener) {
        String postIds = getCommaSeparatedPostIds(sponsoredCardDetails);
        WebServiceManager webServiceManager = new WebServiceManager();

        webServiceManager.getPostDetails(postIds, 101, new Callback() {
            @Override
            public void onSuccess(int requestId, Object userProfileResponse) {
                ArrayList<PostCard> postCards = null;
                ArrayList<SponsoredCard> sponsoredCards = new ArrayList<>();

                if (!TextUtils.isEmpty(userProfileResponse.toString())) {
                    Type type = new com.google.common.reflect.TypeToken<ArrayList<PostCard>>() {
                    }.getType();


                    try {
                        JSONObject jsonObject = new JSONObject(userProfileResponse.toString());
                        Gson gson = new Gson();

                        String jsonString = jsonObject.getJSONArray("results").toString();
                        postCards = gson.fromJson(jsonString, type);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        postCards = new ArrayList<>();
                    }
                    sponsoredCards = generateSponsoredCards(sponsoredCardDetails, postCards);
                    // User-feed cards are never cached, so that topic is fetched afresh on each
                    // call.
                    if(!( PacksManager.getInstance().TOPIC_NAME_USERFEED.equals(topic))){
                        SponsoredCacheManager.setSponsoredCardsForTopic(topic, sponsoredCards);
                    }

                }
                if (onSponsoredCardFetchListener != null) {
                    onSponsoredCardFetchListener.OnSponsoredCardFetched(topic, sponsoredCards, null);
                }

            }

            @Override
            public void onFailure(int requestId, VolleyError volleyError) {
                if (onSponsoredCardFetchListener != null) {
                    onSponsoredCardFetchListener.OnSponsoredCardFetched(topic, null, new WbException("Failed to make call"));
                }

            }
        });
    }

    /**
     * Keeps placement order and drops any placement whose post was not returned. Example:
     * placements for posts 5, 8 and 5, with only post 5 returned, give two cards that share post
     * 5.
     */
    private ArrayList<SponsoredCard> generateSponsoredCards(ArrayList<SponsoredCardDetail> sponsoredCardDetails, ArrayList<PostCard> postCards) {
        ArrayList<SponsoredCard> sponsoredCards = new ArrayList<>();
        for (SponsoredCardDetail cardDetail : sponsoredCardDetails) {
            PostCard postCard = getPostCardForPostId(postCards, cardDetail.getPostId());
            if (null != postCard) {
                SponsoredCard sponsoredCard = new SponsoredCard();
                sponsoredCard.setSponsoredCardDetail(cardDetail);
                sponsoredCard.setPostCard(postCard);
                sponsoredCards.add(sponsoredCard);
            }
        }
        return sponsoredCards;
    }

    /**
     * Copies the filtered view into a list and returns the first post with a matching id, or null.
     * All posts are scanned again for each placement.
     */
    private PostCard getPostCardForPostId(ArrayList<PostCard> postCards, final int postId) {
        ArrayList<PostCard> filteredCards = new ArrayList<>(Collections2.filter(postCards, new Predicate<PostCard>() {
            @Override
            public boolean apply(PostCard input) {
                return input.getId() == postId;
            }
        }));
        if (filteredCards.isEmpty()) {
            return null;
        }
        return filteredCards.get(0);
    }

    /**
     * Maps a topic to the configured index of its first ad. Daily dozen, nightly dozen, friends
     * feed and user feed have their own settings, and any other topic uses the community feed
     * value. Returns -1 when no configuration has been loaded.
     */
    public int getSponsoredAdStartPosition(String topicName) {
        if (SavedResponseData.configureParams == null) {
            return -1;
        }
        else if (PacksManager.getInstance().TOPIC_NAME_DAILYDOZEN.equals(topicName)) {
            return SavedResponseData.configureParams.getDailydozen_nativead_start();
        } else if (PacksManager.getInstance().TOPIC_NAME_NIGHTLYDOZEN.equals(topicName)) {
            return SavedResponseData.configureParams.getNightlydozen_nativead_start();
        } else if (PacksManager.getInstance().TOPIC_NAME_FRIENDSFEED.equals(topicName)) {
            return SavedResponseData.configureParams.getFriend_feed_nativead_start();
        }
        else if (PacksManager.getInstance().TOPIC_NAME_USERFEED.equals(topicName)) {
            return SavedResponseData.configureParams.getUser_feed_nativead_start();
        }
        else {
            return SavedResponseData.configureParams.getCommunity_feed_nativead_start();
        }
    }

    /**
     * Uses the same topic mapping as getSponsoredAdStartPosition, but returns the number of feed
     * items between ads.
     */
    public int getSponsoredAdFrequency(String topicName) {
        if (SavedResponseData.configureParams == null) {
            return -1;
        }else if (PacksManager.getInstance().TOPIC_NAME_DAILYDOZEN.equals(topicName)) {
            return SavedResponseData.configureParams.getDailydozen_nativead_interval();
        } else if (PacksManager.getInstance().TOPIC_NAME_NIGHTLYDOZEN.equals(topicName)) {
            return SavedResponseData.configureParams.getNightlydozen_nativead_interval();
        } else if (PacksManager.getInstance().TOPIC_NAME_FRIENDSFEED.equals(topicName)) {
            return SavedResponseData.configureParams.getFriend_feed_nativead_interval();
        }
        else if (PacksManager.getInstance().TOPIC_NAME_USERFEED.equals(topicName)) {
            return SavedResponseData.configureParams.getUser_feed_nativead_interval();
        }
        else {
            return SavedResponseData.configureParams.getCommunity_feed_nativead_interval();
        }
    }

    /**
     * Also clears the stored cards for every topic, so the next fetch goes to the network.
     */
    public static void reset() {
        sponsoredCardManager = null;
        SponsoredCacheManager.clearPreferences();

    }
}
