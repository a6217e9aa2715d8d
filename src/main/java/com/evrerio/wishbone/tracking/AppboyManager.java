/*
 * Turns EventBus events into Appboy custom events and user attributes. The single instance
 * registers on the default bus when getInstance first creates it. It keeps vote counters in
 * memory, which start at zero in each new process and which the vote handler uses to fire
 * milestone events. Login and email events update the current Appboy user, and getISOTimestamp
 * stamps the milestone attributes in UTC.
 */
package com.evrerio.wishbone.tracking;

import android.util.Log;

import com.appboy.Appboy;
import com.evrerio.wishbone.events.UserEmailAdded;
import com.evrerio.wishbone.events.UserLoggedInEvent;
import com.evrerio.wishbone.events.UserVotedEvent;
import com.evrerio.wishbone.utils.PreferencesManager;
import com.evrerio.wishboneapp.WishboneApplicaiton;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AppboyManager {

    private static final String LOG_TAG = AppboyManager.class.getName();

    public static final String EVENT_VOTE_20_TIMES = "voted_20_times";
    public static final String EVENT_VOTE_6_TIMES_DD = "voted_on_6_DD_cards";
    public static final String EVENT_VOTE_6_TIMES_ND = "voted_on_6_ND_cards";
    public static final String ATTR_DATE_VOTED_6_TIMES_DD = "last_voted_on_6_DD_cards";
    public static final String ATTR_DATE_VOTED_6_TIMES_ND = "last_voted_on_6_ND_cards";
    public static final String ATTR_HAS_AUTHENTICATED = "has_authenticated";
    public static final String EVENT_EMAIL_ADDED = "email-added";

    /**
     * votes counts every vote, while ddVotes and ndVotes count only votes whose feedType is
     * "dailydozen" or "nightlydozen"; each flag records that its six-vote milestone has already
     * been sent.
     */
    private int votes, ddVotes, ndVotes;
    private boolean ddEventSent, ndEventSent;

    private AppboyManager() {
        EventBus.getDefault().register(this);
    }

    private static AppboyManager appboyManager;

    public static AppboyManager getInstance() {
        if (appboyManager == null) {
            appboyManager = new AppboyManager();
        }
        return appboyManager;
    }

    @Subscribe
    public void onEvent(final UserVotedEvent userVotedEvent) {
        Log.d(LOG_TAG, "Appboy logging vote.");
        votes++;
        // feedType must not be null, because equals is called on it; any other feed type only
        // raises votes.
        if (userVotedEvent.feedType.equals("dailydozen"))
            ddVotes++;
        if (userVotedEvent.feedType.equals("nightlydozen"))
            ndVotes++;
        // Because the test is == and the counter only grows, this fires exactly once, when the
        // count goes from 17 to 18; later votes pass over it.
        if (votes == 18) {
            Appboy.getInstance(WishboneApplicaiton.getContxt()).logCustomEvent(EVENT_VOTE_20_TIMES);
        }
        // The flag blocks a resend, and the attribute records in UTC when the sixth vote of that
        // feed was counted.
        if (ddVotes == 6 && !ddEventSent) {
            Appboy.getInstance(WishboneApplicaiton.getContxt()).logCustomEvent(EVENT_VOTE_6_TIMES_DD);
            Appboy.getInstance(WishboneApplicaiton.getContxt()).getCurrentUser().setCustomUserAttribute(ATTR_DATE_VOTED_6_TIMES_DD, getISOTimestamp());
            ddEventSent = true;

        }
        if (ndVotes == 6 && !ndEventSent) {
            Appboy.getInstance(WishboneApplicaiton.getContxt()).logCustomEvent(EVENT_VOTE_6_TIMES_ND);
            Appboy.getInstance(WishboneApplicaiton.getContxt()).getCurrentUser().setCustomUserAttribute(ATTR_DATE_VOTED_6_TIMES_ND, getISOTimestamp());
            ndEventSent = true;
        }
    }

    @Subscribe
    public void onEvent(final UserLoggedInEvent e) {
        // Putting the literal first keeps the comparison null-safe when no signup method is
        // stored; users whose method is "Skip" are not marked as authenticated.
        if (!"Skip".equals(PreferencesManager.getValueForKey("methodsignup")))
            Appboy.getInstance(WishboneApplicaiton.getContxt()).getCurrentUser().setCustomUserAttribute(ATTR_HAS_AUTHENTICATED, true);
    }

    @Subscribe
    public void onEvent(final UserEmailAdded userEmailAdded) {
        // The email is set on the current user before the event is logged, so the event follows
        // the update.
        Appboy.getInstance(WishboneApplicaiton.getContxt()).getCurrentUser().setEmail(userEmailAdded.getEmail());
        Appboy.getInstance(WishboneApplicaiton.getContxt()).logCustomEvent(EVENT_EMAIL_ADDED);
    }

    /**
     * Returns the current time in UTC as date, a literal T, time to the second and a literal Z,
     * with no fractional seconds; a new SimpleDateFormat per call avoids sharing that class across
     * threads.
     */
    private String getISOTimestamp() {
        TimeZone tz = TimeZone.getTimeZone("UTC");
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        df.setTimeZone(tz);
        return df.format(new Date());
    }
}
