package com.evrerio.scimo.Model.Requests.Messaging;

import android.app.Application;

import com.evrerio.scimo.Scimo;
import com.evrerio.scimo.util.PreferencesManager;

import java.util.List;

/**
 * The app id is read from preferences, where a first start stores it lower-cased.
 */
public class CreateConversationRequest {
    private List<String> users;
    private String app;

    public CreateConversationRequest(List<String> users) {
        Application application = Scimo.getApplicationContext();

        this.users = users;
        // Before initializeDevice has run, no app id is stored.
        this.app = PreferencesManager.getString(application, "com.evrerio.scimo.app_id");
    }

    public List<String> getUsers() {
        return users;
    }

    public String getApp() {
        return app;
    }
}
