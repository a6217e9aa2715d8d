/*
 * Runs one interstitial video ad slot for a topic and position. The constructor uses a background
 * thread to fetch the topic's provider configurations and an opportunity id, both cached in static
 * maps. It then tries the configurations in order: each is started on the UI thread and loaded,
 * and it is dropped for the next one on failure or after LOADING_TIMEOUT. Provider results come
 * back through callback, which marks the ad ready or ends it, and show() either displays a ready
 * ad or records a missed opportunity. Every step is added to logs, which sendLogsAndCleanup
 * uploads at most once: on completion, a missed show, the impression timeout or the app going to
 * the background.
 */
package com.evrerio.wishbone.adsdk;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.evrerio.scimo.util.AndroidUtils;
import com.evrerio.wishbone.adsdk.providers.IronSourceProvider;
import com.evrerio.wishbone.adsdk.providers.WBAdProvider;
import com.evrerio.wishbone.events.AppEnteredBackgroundEvent;
import com.evrerio.wishbone.networkhandlers.SavedResponseData;
import com.evrerio.wishbone.utils.WishboneConstants;
import com.evrerio.wishboneapp.WishboneApplicaiton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class WBAd
{
    private final String TAG = "WBAd";

    private final String AD_TYPE_INTERSTITIAL_VIDEO = "interstitial_video";

    private Activity activity;
    private String topicName;
    private int position;
    private WBAdProvider currentProvider;
    private AdConfiguration currentConfig;
    private String currentOpportunityId;
    private boolean adReady = false;
    private boolean hasShown = false;
    private OnAdCompleteListener onAdCompleteListener;
    private Iterator<AdConfiguration> iterator;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds WBAd, so both timeouts
     * run on that thread and construction needs a thread with a Looper, such as the main thread.
     */
    private Handler handler = new Handler();
    private boolean logsSent = false;
    /**
     * Shared by every instance: a topic's configuration list is fetched once and reused by later
     * instances for that topic.
     */
    private static HashMap<String,List<AdConfiguration>> configs = new HashMap<>();
    /**
     * Keyed by topic name joined with position, for example "news" at position 3 gives "news3"; an
     * entry is removed when that slot's logs are sent.
     */
    private static HashMap<String,String> opportunityIds = new HashMap<>();
    /**
     * Milliseconds, and static, so a timeout set by one constructor applies to all instances.
     */
    private static long LOADING_TIMEOUT = 10000;
    private static long IMPRESSION_LOG_TIMEOUT = 45000;
    private ArrayList<AdLog> logs = new ArrayList<>();

    private static AdsService retrofit;

    public WBAd(final Activity activity, final String topicName, final int position)
    {
        Log.i(TAG,"WBAd()");
        // Registration lets backgrounding upload the logs; show() or onEvent unregisters.
        EventBus.getDefault().register(this);
        this.activity = activity;
        this.topicName = topicName;
        this.position = position;
        // The server gives seconds, so "5" becomes 5000 ms; without configureParams the 10000 ms
        // default stays.
        if(SavedResponseData.configureParams != null) {
            // server value is in seconds
            LOADING_TIMEOUT = Integer.parseInt(SavedResponseData.configureParams.getAdPreLoadTimeout()) * 1000;
        }

        // execute() is a blocking Retrofit call, so fetching must happen off the main thread.
        AndroidUtils.runInBackground(() -> {
            if (configs.get(topicName) == null) {
                try {
                    retrofit2.Response<List<AdConfiguration>> response = getAdsService().getAdConfiguration(topicName).execute();
                    // A failed response can put a null body here; the check below then skips the
                    // provider chain and a later instance fetches again.
                    configs.put(topicName, response.body());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            if (configs.get(topicName) != null) {
                // The id is fetched before any provider starts, so every log upload for this slot
                // can carry it.
                currentOpportunityId = getOpportunityId();
                iterator = configs.get(topicName).iterator();
                advanceToNextProvider();
            }

        });
    }

    /**
     * Returns the cached id for this slot or fetches one synchronously, returning null when the
     * body is empty or the request throws.
     */
    private String getOpportunityId() {
        if(opportunityIds.get(topicName+position) != null)
            return opportunityIds.get(topicName+position);
        try {
            retrofit2.Response<OpportunityIdWrapper> response = getAdsService().getOpportunityId(topicName).execute();
            if(response != null && response.body() != null)
                opportunityIds.put(topicName+position, response.body().getOpportunityId());
            return opportunityIds.get(topicName+position);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Moves to the next configuration and starts its provider; it is called first from the
     * constructor, then on failure or timeout.
     */
    private void advanceToNextProvider()
    {
        Log.i(TAG,"advanceToNextProvider()");
        if(activity != null && !activity.isFinishing()) {
            if (currentProvider != null) {
                currentProvider.destroy();
                // The replaced provider gets the no-op callback so its late events can no longer
                // move this ad forward.
                currentProvider.setCallback(emptyCallback);
            }

            // Cancels the previous provider's timer so it cannot skip the provider about to start.
            handler.removeCallbacks(loadingTimeoutRunnable);

            Log.i(TAG,"hasnext " + iterator.hasNext());
            if (iterator.hasNext()) {
                currentConfig = iterator.next();
            }
            if (currentConfig != null) {
                Log.i(TAG,"currentConfig " + currentConfig.getProvider());
                // The provider is created and driven on the UI thread even when this method runs
                // on the background thread.
                activity.runOnUiThread(() -> {
                    switch (currentConfig.getProvider().toLowerCase()) {
                        case "ironsource":
                            currentProvider = new IronSourceProvider();
                            break;
                    }
                    // When no provider has been created, nothing is started.
                    if (currentProvider == null)
                        return;
                    currentProvider.setCallback(callback);
                    currentProvider.start(activity, topicName, currentConfig.getKeys());
                    addLog("request");
                    // The timer is posted before load(), so a ready event during load still finds
                    // it to cancel.
                    handler.postDelayed(loadingTimeoutRunnable, LOADING_TIMEOUT);
                    currentProvider.load();
                });
            }
        }else{
            Crashlytics.log("Ad tried to show when activiy is null or finishing");
        }
    }

    /**
     * Acts only on the first call: a ready ad is shown and logs wait for close or the impression
     * timeout, otherwise a missed opportunity is logged and sent at once.
     */
    public void show()
    {
        if(activity != null && !activity.isFinishing()) {
            if (!hasShown) {
                // After a show, backgrounding no longer flushes logs; completion or the impression
                // timer does.
                EventBus.getDefault().unregister(this);
                hasShown = true;
                Log.d(TAG,"adReady " + adReady);
                if (adReady) {
                    currentProvider.show();
                    addLog("impression");
                    adReady = false;
                    // Sends the logs after 45000 ms if the provider never reports that the ad
                    // closed.
                    handler.postDelayed(sendLogsTimeoutRunnable, IMPRESSION_LOG_TIMEOUT);
                } else {
                    addLog("opportunity_missed");
                    if(currentProvider!=null)
                        currentProvider.setCallback(emptyCallback);
                    sendLogsAndCleanup();
                }
            }
        }else{
            Crashlytics.log("Ad tried to show when activiy is null or finishing");
        }
    }

    public void setAdCompleteListener(OnAdCompleteListener onAdCompleteListener)
    {
        this.onAdCompleteListener = onAdCompleteListener;
    }

    public interface OnAdCompleteListener
    {
        public void onAdComplete();
    }

    /**
     * Receives the active provider's events: ready cancels the loading timer, close sends the
     * logs, and failure moves to the next configuration.
     */
    private WBAdCallback callback = new WBAdCallback()
    {
        @Override
        public void onSuccess()
        {
            handler.removeCallbacks(loadingTimeoutRunnable);
            addLog("success");
            adReady = true;
        }

        @Override
        public void onCompleted()
        {
            addLog("complete");
            handler.removeCallbacks(sendLogsTimeoutRunnable);
            sendLogsAndCleanup();
        }

        @Override
        public void onFail()
        {
            Log.i(TAG,"onFail()");
            addLog("failure");
            advanceToNextProvider();
        }
    };

    /**
     * Posted by show() and cancelled by onCompleted.
     */
    private Runnable sendLogsTimeoutRunnable = () -> sendLogsAndCleanup();

    /**
     * Fires when a provider is not ready within LOADING_TIMEOUT and moves on to the next
     * configuration.
     */
    private Runnable loadingTimeoutRunnable = () -> {
        Log.i(TAG,"loadingTimeoutRunnable()");
        addLog("timeout");
        advanceToNextProvider();
    };

    /**
     * Swallows every event, used to cut off providers that are replaced or no longer wanted.
     */
    private WBAdCallback emptyCallback = new WBAdCallback() {
        @Override
        public void onSuccess() {

        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onFail() {

        }
    };

    /**
     * Builds the Retrofit service once, on first use, and keeps it in a static field for all
     * instances.
     */
    private AdsService getAdsService()
    {
        if (retrofit == null)
        {
            retrofit = new Retrofit.Builder()
                    .baseUrl(WishboneConstants.NetworkURLs.BASE_URL_IO)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(WishboneApplicaiton.getOkHttpClient())
                    .build()
                    .create(AdsService.class);
        }
        return retrofit;
    }

    private void addLog(String event)
    {
        // Without a current configuration, the entry uses "No Configuration" as both provider and
        // key.
        String provider = "No Configuration";
        List<String> keys = Arrays.asList("No Configuration");
        if (currentConfig != null)
        {
            provider = currentConfig.getProvider();
            keys = currentConfig.getKeys();
        }
        addLog(event,provider,keys);
    }

    private void addLog(String event,String provider,List<String> keys)
    {
        logs.add(new AdLog(event,provider,keys,AD_TYPE_INTERSTITIAL_VIDEO));
        Log.d(TAG,provider + " " + event + " " + keys);
    }

    /**
     * Guarded by logsSent, so repeated triggers (close, timeout, background) upload and notify
     * only once.
     */
    private void sendLogsAndCleanup()
    {
        if(!logsSent) {
            // Removing the id makes the next WBAd for this topic and position fetch a new one.
            opportunityIds.remove(topicName+position);
            logsSent = true;
            // The listener is notified before the upload is queued; the asynchronous result is
            // only logged.
            if (onAdCompleteListener != null)
                onAdCompleteListener.onAdComplete();
            Call<Void> call = getAdsService().sendAdLogs(logs, topicName, currentOpportunityId);

            call.enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, retrofit2.Response<Void> response) {
                    Log.d(TAG, "Logs sent successfully");
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    Log.e(TAG, "Logs NOT sent successfully");
                }
            });
        }
    }

    /**
     * On backgrounding, flushes the logs and stops listening for further events.
     */
    @Subscribe
    public void onEvent(AppEnteredBackgroundEvent event)
    {
        sendLogsAndCleanup();
        EventBus.getDefault().unregister(this);
    }
}
