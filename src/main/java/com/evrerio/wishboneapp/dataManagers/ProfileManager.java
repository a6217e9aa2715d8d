/*
 * Keeps a single in-memory copy of the user's profile, filled by getUserProfile from a web service
 * response parsed with Gson. Each response that parses replaces the cached UserProfile, which
 * getEMail, getPhoneNumber and getCachedProfileData then read. Until one does, the string getters
 * return "" and getCachedProfileData returns null.
 */
package com.evrerio.wishboneapp.dataManagers;

import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.evrerio.wishbone.entity.profile.UserProfile;
import com.evrerio.wishbone.networkhandlers.Callback;
import com.evrerio.wishbone.networkhandlers.WebServiceManager;

public class ProfileManager {
    private static ProfileManager profileManager;
    private WebServiceManager webServiceManager;
    /**
     * Replaced only when a response parses; a failed or unparsable fetch leaves the earlier
     * profile in place, because fromJson throws before the assignment.
     */
    private UserProfile profileData;

    private ProfileManager() {
        webServiceManager = new WebServiceManager();

    }

    public static ProfileManager getInstance() {
        if (profileManager == null) {
            profileManager = new ProfileManager();
        }
        return profileManager;
    }

    /**
     * Returns "" both when no profile is cached and when the cached profile has no email, so
     * callers never get null.
     */
    public String getEMail(){
        String email = "";
        if(null == profileData){
            email ="";
        }else{
            email = profileData.getEmail();
        }
       return email != null ? email : "";
    }

    public String getPhoneNumber(){
        String phneNumber = "";
        if(null== profileData){
            phneNumber = "";
        }else{
            phneNumber = profileData.getMobileNumber();
        }

        return phneNumber != null ? phneNumber: "";
    }

    public UserProfile getCachedProfileData() {
        return profileData;
    }


    /**
     * requestId is passed to the web service unchanged. On success the listener gets the raw
     * response object, not the parsed UserProfile; callers that want the typed profile read
     * getCachedProfileData afterwards.
     */
    public void getUserProfile(String userId, int requestId, final ProfileLoadedListener profileLoadedListener) {
        webServiceManager.getUserProfile(userId, requestId, new Callback() {
            @Override
            public void onSuccess(int requestId, Object userProfileResponse) {
                try {
                    Gson gson = new Gson();
                    profileData = gson.fromJson(userProfileResponse.toString(), UserProfile.class);
                    if (profileLoadedListener != null) {
                        profileLoadedListener.onProfileLoaded(userProfileResponse);
                    }
                    return;
                } catch (JsonSyntaxException e) {
                    if (profileLoadedListener != null) {
                        profileLoadedListener.onProfileLoaded(null);
                    }
                    Crashlytics.log(userProfileResponse.toString());
                }

            }

            @Override
            public void onFailure(int requestId, VolleyError volleyError) {
                if (profileLoadedListener != null) {
                    profileLoadedListener.onProfileLoaded(null);
                }
            }
        });

    }

    public interface ProfileLoadedListener {
        void onProfileLoaded(Object object);
    }
}
