/*
 * Forwards app-wide EventBus events to Adjust. The single instance registers itself on the default
 * bus when getInstance first creates it. Each @Subscribe overload handles one event class and
 * passes a fixed token to sendAdjustEvent, which wraps it in an AdjustEvent for Adjust.trackEvent.
 * Nothing is forwarded until getInstance has been called once.
 */
package com.evrerio.wishbone.tracking;

import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.evrerio.wishbone.events.AppLaunchEvent;
import com.evrerio.wishbone.events.CardCreatedEvent;
import com.evrerio.wishbone.events.UserCommentOnCardEvent;
import com.evrerio.wishbone.events.UserFollowedEvent;
import com.evrerio.wishbone.events.UserVotedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AdjustEventManager {

    public static final String ADJUST_APP_TOKEN = "YOUR_ADJUST_APP_TOKEN";

    /**
     * Tokens are opaque identifiers that Adjust matches on its side, so they must be kept exactly
     * as they are.
     */
    public static final String EVENT_INSTALL = "2sbquc";
    public static final String EVENT_VOTE_ON_CARD = "gf91eb";
    public static final String EVENT_COMMENT_ON_A_CARD = "1on9lu";
    public static final String EVENT_CREATE_A_CARD = "o7wnpa";
    public static final String EVENT_FOLLOW_SOMEONE = "syi6lj";
    public static final String EVENT_LAUNCH_APP = "20z5et";

    /**
     * Registering here means events are delivered from the first getInstance call on; the instance
     * is never unregistered, so the bus keeps it reachable.
     */
    private AdjustEventManager() {
        EventBus.getDefault().register(this);
    }

    private static AdjustEventManager adjustEventManager;

    /**
     * Creates the instance lazily on the first call and returns that same object afterwards.
     */
    public static AdjustEventManager getInstance() {
        if(adjustEventManager == null) {
            adjustEventManager = new AdjustEventManager();
        }
        return adjustEventManager;
    }

    /**
     * Under EventBus's default thread mode, each handler runs on the thread that posted the event.
     */
    @Subscribe
    public void onEvent(final UserVotedEvent userVotedEvent) {
        Log.i("adjust", "voted");
        sendAdjustEvent(EVENT_VOTE_ON_CARD);
    }

    @Subscribe
    public void onEvent(final CardCreatedEvent cardCreatedEvent) {
        sendAdjustEvent(EVENT_CREATE_A_CARD);
    }

    @Subscribe
    public void onEvent(final UserCommentOnCardEvent userCommentOnCardEvent) {
        sendAdjustEvent(EVENT_COMMENT_ON_A_CARD);
    }

    @Subscribe
    public void onEvent(final UserFollowedEvent userFollowedEvent) {
        sendAdjustEvent(EVENT_FOLLOW_SOMEONE);
    }

    @Subscribe
    public void onEvent(final AppLaunchEvent appLaunchEvent) {
        sendAdjustEvent(EVENT_LAUNCH_APP);
    }

    /**
     * Only the token is sent; no parameters or revenue are attached to the event.
     */
    private void sendAdjustEvent(String event) {
        AdjustEvent adjustEvent = new AdjustEvent(event);
        Adjust.trackEvent(adjustEvent);
    }
}
