/*
 * Turns EventBus events into Flurry Analytics events. The single instance registers on the default
 * bus when getInstance first creates it. Each onEvent overload takes one event class, copies some
 * of its fields into a string map of parameters, and calls FlurryAgent.logEvent with a fixed or
 * built name. The handlers keep no state, so the order in which events arrive has no effect.
 */
package com.evrerio.wishbone.tracking;

import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.evrerio.wishbone.events.UserAgeEvent;
import com.evrerio.wishbone.events.UserClickedProfileEvent;
import com.evrerio.wishbone.events.UserGenderEvent;
import com.evrerio.wishbone.events.UserSharedPostEvent;
import com.evrerio.wishbone.events.UserViewedCommentsEvent;
import com.evrerio.wishbone.events.UserViewedPostEvent;
import com.evrerio.wishbone.events.UserVoteCountEvent;
import com.evrerio.wishbone.events.UserVotedEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FlurryManager {

    private FlurryManager() {
        EventBus.getDefault().register(this);
    }

    private static FlurryManager flurryManager;

    public static FlurryManager getInstance() {
        if(flurryManager == null) {
            flurryManager = new FlurryManager();
        }
        return flurryManager;
    }

    @Subscribe
    public void onEvent(final UserGenderEvent userGenderEvent) {
        // The event name and parameter key are sent exactly as written, so changing either one
        // changes what Flurry records.
        Map<String, String> map = new HashMap<>();
        map.put("gender", userGenderEvent.gender);
        FlurryAgent.logEvent("Gender question voted", map);
    }

    @Subscribe
    public void onEvent(final UserAgeEvent userAgeEvent) {
        Map<String, String> map = new HashMap<>();
        map.put("age", userAgeEvent.age);
        FlurryAgent.logEvent("Age question voted", map);
    }

    @Subscribe
    public void onEvent(final UserVotedEvent userVotedEvent) {
        Map<String, String> map = new HashMap<>();
        // Fields are copied unchanged; a null field is stored in the HashMap as a null value.
        map.put("CardType", userVotedEvent.cardType);
        map.put("FeedType", userVotedEvent.feedType);
        map.put("Topic Name", userVotedEvent.topicName);
        // The distribution name is added only when it is non-null and non-empty, so votes without
        // one carry three parameters instead of four.
        if(!TextUtils.isEmpty(userVotedEvent.distributionName)) {
            map.put("Distribution Name", userVotedEvent.distributionName);
        }
        FlurryAgent.logEvent("Total Votes", map);
    }

    @Subscribe
    public void onEvent(final UserViewedPostEvent userViewedPostEvent) {
        Map<String, String> map = new HashMap<>();
        map.put("CardType", userViewedPostEvent.cardType);
        map.put("FeedType", userViewedPostEvent.feedType);
        FlurryAgent.logEvent("Card View", map);
    }

    @Subscribe
    public void onEvent(final UserVoteCountEvent userVoteCountEvent) {
        // The event name itself is built from the distribution name, e.g. "Top" gives "Top Vote
        // Count", so each distribution becomes its own Flurry event; a null name yields "null Vote
        // Count".
        FlurryAgent.logEvent(userVoteCountEvent.distributionName + " Vote Count");
    }

    @Subscribe
    public void onEvent(final UserSharedPostEvent userSharedPostEvent) {
        Map<String, String> map = new HashMap<>();
        map.put("feedType", userSharedPostEvent.feedType);
        map.put("cardType", userSharedPostEvent.cardType);
        map.put("shareLocation", userSharedPostEvent.shareLocation);
        FlurryAgent.logEvent("Number of Clicks on the Share button", map);
    }

    @Subscribe
    public void onEvent(final UserViewedCommentsEvent e) {
        // Logged without parameters; the event object is not read.
        FlurryAgent.logEvent("Swipe to view Comments");
    }

    @Subscribe
    public void onEvent(final UserClickedProfileEvent e) {
        // The feed type goes into the event name rather than into a parameter, e.g. feed type "x"
        // gives "UserName tapped from Feed Type : x".
        FlurryAgent.logEvent(String.format("UserName tapped from Feed Type : %s", e.feedType));
    }
}
