/*
 * Shows IronSource rewarded videos and records each step of their lifecycle as AdLog entries,
 * which it uploads to the ads log endpoint. showRewardedVideo logs "request", then "success" or
 * "opportunity_missed". The IronSource listener registered in the constructor logs "impression",
 * "failure" and "complete", and on close it notifies the optional manager listener and sends the
 * buffered logs. Whether a video was already shown is kept separately as a preference flag.
 */
package com.evrerio.wishbone.adsdk;

import android.content.Context;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.evrerio.wishbone.utils.PreferencesManager;
import com.evrerio.wishbone.utils.WishboneConstants;
import com.evrerio.wishboneapp.WishboneApplicaiton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RewardVideoManager {

    private final String TAG = RewardVideoManager.class.getSimpleName();

    /**
     * Stays null until set; the close callback checks for null before using it.
     */
    private onRewardVideoManagerListener rewardVideoManagerListener = null;

    /**
     * Ad type stamped on every AdLog this class creates.
     */
    private final String AD_TYPE_REWARDED_VIDEO = "rewarded_video";
    private AdsService retrofit;
    /**
     * Pending events; entries leave only when a send that included them gets a successful
     * response.
     */
    private ArrayList<AdLog> logs = new ArrayList<>();

    public RewardVideoManager(){
        setIronsourceRewardedVideoListener();
    }
    public void setRewardVideoManagerListener (RewardVideoManager.onRewardVideoManagerListener listener){
        this.rewardVideoManagerListener = listener;
    }

    private void setIronsourceRewardedVideoListener() {
        IronSource.setRewardedVideoListener(new RewardedVideoListener() {

            // Invoked when the RewardedVideo ad view has opened.
            @Override
            public void onRewardedVideoAdOpened() {
                Log.i("IronSourceProvider", "onRewardedVideoAdOpened");
                addRewardedVideoLog("impression");

            }

            // Invoked when the RewardedVideo ad view is about to be closed.
            @Override
            public void onRewardedVideoAdClosed() {
                Log.i("IronSourceProvider", "onRewardedVideoAdClosed");
                if (rewardVideoManagerListener != null) {
                    rewardVideoManagerListener.onRewardVideoAdClosed();
                }
                // "complete" is added before sendLogs so it goes out in the same batch.
                addRewardedVideoLog("complete");
                sendLogs();
            }

            // Invoked when there is a change in the ad availability status.
            @Override
            public void onRewardedVideoAvailabilityChanged(boolean available) {
                Log.i("IronSourceProvider", "onRewardedVideoAvailabilityChanged " + available);
            }

            // Invoked when the video ad starts playing.
            @Override
            public void onRewardedVideoAdStarted() {
                Log.i("IronSourceProvider", "onRewardedVideoAdStarted");
            }

            // Invoked when the video ad finishes playing.
            @Override
            public void onRewardedVideoAdEnded() {
                Log.i("IronSourceProvider", "onRewardedVideoAdEnded");
            }

            // Invoked when the user completed the video and should be rewarded.
            @Override
            public void onRewardedVideoAdRewarded(Placement placement) {
                Log.i("IronSourceProvider", "onRewardedVideoAdRewarded");
            }

            // Invoked when RewardedVideo call to show a rewarded video has failed
            // IronSourceError contains the reason for the failure.
            @Override
            public void onRewardedVideoAdShowFailed(IronSourceError error) {
                Log.i("IronSourceProvider", "onRewardedVideoAdShowFailed");
                // A failure is only buffered; it is uploaded with the next close.
                addRewardedVideoLog("failure");
            }


            // Invoked when the RewardedVideo ad view is clicked.
            @Override
            public void onRewardedVideoAdClicked(Placement placement) {
                Log.i("IronSourceProvider", "onRewardedVideoAdClicked");

            }
        });
    }

    public void showRewardedVideo() {
        // Every call logs "request". With a video available, the batch at close holds request,
        // success, impression and complete: four events.
        addRewardedVideoLog("request");

        boolean isRewardedVideoAvailable = IronSource.isRewardedVideoAvailable();
        Log.i("IronSourceProvider", "isRewardedVideoAvailable " + isRewardedVideoAvailable);

        if (isRewardedVideoAvailable) {

            addRewardedVideoLog("success");

            IronSource.showRewardedVideo();
        } else {
            addRewardedVideoLog("opportunity_missed");
        }
    }

    private void addRewardedVideoLog(String event) {
        this.addLog(event);
    }


    public void addLog(String event) {
        // Every event added through this overload has the same provider name and key list.
        this. addLog(event, "ironSourceRewardedAds", Arrays.asList("YOUR_IRONSOURCE_APP_KEY"));
    }





    public void addLog(String event, String provider, List<String> keys) {
        logs.add(new AdLog(event, provider, keys, AD_TYPE_REWARDED_VIDEO));
        Log.d("WBAd", provider + " " + event + " " + keys);
    }

    public void sendLogs() {

        // A fresh random UUID is used as the opportunityId path segment, and the topic is fixed;
        // getOpportunityId is not called.
        String randomUUID = UUID.randomUUID().toString();
        Log.i(TAG, "random uuid " + randomUUID);
        // The copy is what gets serialized, and it marks exactly which entries the response may
        // remove.
        final ArrayList<AdLog> sentLogs = new ArrayList<>(logs);
        getAdsService().sendAdLogs(sentLogs, "communityfeed", randomUUID).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                Log.d("WBAd", "Logs sent successfully");
                // Only the events in this send are removed, and only on a successful status. After
                // a failure the events are kept and go out with the next send, and events added
                // before the response arrives are kept too.
                if (logs != null && response.isSuccessful()) {
                    for (AdLog sent : sentLogs) {
                        // AdLog does not override equals, so remove matches the exact objects that
                        // were sent.
                        logs.remove(sent);
                    }
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                // The buffer is left untouched, so these events are retried with the next send.
                Log.e("WBAd", "Logs NOT sent successfully");
            }
        });
    }

    private AdsService getAdsService() {
        // Built once on first use and reused for later sends.
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(WishboneConstants.NetworkURLs.BASE_URL_IO)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(WishboneApplicaiton.getOkHttpClient())
                    .build()
                    .create(AdsService.class);
        }

        return retrofit;
    }

    /**
     * Reads the flag that setRewardVideoShown writes under the same "reward_video_shown" key.
     */
    public boolean isRewardedVideoAlreadyShown(Context context){
        return PreferencesManager.getBooleanValueForKey(context,
                "reward_video_shown");
    }

    public void setRewardVideoShown(Context context, boolean isRewardedVideoShown){
        PreferencesManager.setValueForKey(context,
                "reward_video_shown",
                isRewardedVideoShown);
    }

    public interface onRewardVideoManagerListener {
        void onRewardVideoAdClosed();
    }
}
