/*
 * Lazily built singleton that owns one twitter4j client, configured from the consumer key and
 * secret string resources. It also remembers the latest request token along with the callback URL
 * it was issued for. getInstance, reset and getRequestToken are synchronized, so concurrent
 * callers share one client and one token. After reset, the next getInstance builds a fresh client
 * with no token.
 */
package com.evrerio.wishbone.utils;

import android.util.Log;

import com.evrerio.wishboneapp.R;
import com.evrerio.wishboneapp.WishboneApplicaiton;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Holds the Twitter client and the one request token of a sign-in, so the token fetched before
 * the browser step is the same one exchanged for the access token afterwards. Network calls here
 * must run off the main thread.
 */
public class TwitterUtil {

    private static final String TAG = TwitterUtil.class.getSimpleName();

    private static TwitterUtil instance;

    /**
     * Created once per instance in the constructor. Only reset replaces it, by dropping the whole
     * instance.
     */
    private final Twitter twitter;
    private RequestToken requestToken;
    private String requestTokenCallbackUrl;

    private TwitterUtil() {
        ConfigurationBuilder builder = new ConfigurationBuilder();
        builder.setOAuthConsumerKey(WishboneApplicaiton.getContxt().getString(R.string.twitter_consumer_key));
        builder.setOAuthConsumerSecret(WishboneApplicaiton.getContxt().getString(R.string.twitter_consumer_secret));
        twitter = new TwitterFactory(builder.build()).getInstance();
    }

    /**
     * Synchronized so two threads calling at once cannot build two clients.
     */
    public static synchronized TwitterUtil getInstance() {
        if (instance == null) {
            instance = new TwitterUtil();
        }
        return instance;
    }

    /**
     * Drops the client and any pending request token, e.g. on logout.
     */
    public static synchronized void reset() {
        instance = null;
    }

    public Twitter getTwitter() {
        return twitter;
    }

    /**
     * Fetches a request token on the first call for a callback URL and returns that same token
     * while the callback URL stays the same. Returns null if Twitter could not be reached.
     */
    public synchronized RequestToken getRequestToken(String callbackUrl) {
        if (requestToken == null || !callbackUrl.equals(requestTokenCallbackUrl)) {
            // Cleared first so that a failed fetch returns null rather than the token for the old
            // URL. A null token also makes the next call try again.
            requestToken = null;
            requestTokenCallbackUrl = callbackUrl;
            try {
                requestToken = twitter.getOAuthRequestToken(callbackUrl);
            } catch (TwitterException e) {
                Log.e(TAG, "request token failed: " + e.getMessage());
            }
        }
        return requestToken;
    }
}
