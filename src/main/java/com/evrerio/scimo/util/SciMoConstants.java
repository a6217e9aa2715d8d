/*
 * Holds the SDK's shared keys, header strings and numeric codes, and resolves per-environment
 * service hosts. getBaseURL combines a SERVICE_* code with the ENV_* value stored under
 * CHOSEN_ENVIRONMENT to choose a host. Non-debuggable builds ignore the stored value and use
 * production. The GOID helpers join the stored APP_ID with a type segment and a numeric id, using
 * "::" separators.
 */
package com.evrerio.scimo.util;

import com.evrerio.scimo.Scimo;

public class SciMoConstants {

    // Services
    public static final int SERVICE_ANALYTICS = 0;
    /**
     * The SERVICE_* values are the keys the outer switch in getBaseURL selects on.
     */
    public static final int SERVICE_MESSAGING = 1;
    public static final int SERVICE_ACKNOWLEDGEMENT = 2;
    public static final int SERVICE_MODERATION = 3;
    public static final int SERVICE_SECURITY = 4;
    public static final int SERVICE_ACTIVITY = 5;

    // SharedPreferences
    public static final String PREFERENCES_FILE = "com.evrerio.scimo.preferences";
    /**
     * These are keys inside PREFERENCES_FILE, read and written through PreferencesManager.
     */
    public static final String HAS_RUN = "com.evrerio.scimo.hasRun";
    public static final String GAID = "com.evrerio.scimo.gaid";
    public static final String AUTH_TOKEN = "com.evrerio.scimo.auth_token";
    public static final String APP_ID = "com.evrerio.scimo.app_id";
    public static final String LOCAL_ID = "com.evrerio.scimo.local_id";
    /**
     * Holds an ENV_* int, written by EnvironmentChooserActivity as the dialog position the user
     * clicked.
     */
    public static final String CHOSEN_ENVIRONMENT = "com.evrerio.scimo.chosen_environment";
    @Deprecated
    public final static String PREFER_LIVE = "com.evrerio.scimo.live_urls_plz";

	/**
	 * The trailing space means that concatenating the token produces "Bearer <token>".
	 */
	public static final String AUTH_BEARER_HEADER_PREFIX = "Bearer ";

    // Base headers
    public static final String ACCEPT_HEADER_V2 = "Accept: application/scimo.v2+json";
    /**
     * Each ACCEPT_HEADER_* string holds the header name and its value in one "name: value" line.
     */
    public static final String ACCEPT_HEADER_V3 = "Accept: application/scimo.v3+json";

    // Device Type
    public static final String ANDROID = "android";

    /**
     * Production hosts, one per service, returned when the environment is ENV_PROD.
     */
    private static final String ANALYTICS_BASE_URL = "https://analytics.vendor.example";
    private static final String MESSAGING_BASE_URL = "https://message.vendor.example";
    private static final String ACKNOWLEDGEMENT_BASE_URL = "https://ack.vendor.example";
    private static final String MODERATION_BASE_URL = "https://moderation.vendor.example";
    private static final String SECURITY_BASE_URL = "https://security.vendor.example";
    private static final String ACTIVITY_BASE_URL = "https://www.google.com";

    /**
     * Stage hosts, returned for ENV_STAGE in debuggable builds.
     */
    private static final String STAGE_ANALYTICS_BASE_URL = "https://analytics-stage.vendor.example";
    private static final String STAGE_MESSAGING_BASE_URL = "https://message-stage.vendor.example";
    private static final String STAGE_ACKNOWLEDGEMENT_BASE_URL = "https://ack-stage.vendor.example";
    private static final String STAGE_MODERATION_BASE_URL = "https://moderation-stage.vendor.example";
    private static final String STAGE_SECURITY_BASE_URL = "https://security-stage.vendor.example";
    private static final String STAGE_ACTIVITY_BASE_URL = "https://www.google.com";

    /**
     * Dev hosts, returned for ENV_DEV in debuggable builds.
     */
    private static final String DEV_ANALYTICS_BASE_URL = "https://analytics-dev.vendor.example";
    private static final String DEV_MESSAGING_BASE_URL = "https://message-dev.vendor.example";
    private static final String DEV_ACKNOWLEDGEMENT_BASE_URL = "https://ack-dev.vendor.example";
    private static final String DEV_MODERATION_BASE_URL = "https://moderation-dev.vendor.example";
    private static final String DEV_SECURITY_BASE_URL = "https://security-dev.vendor.example";
    private static final String DEV_ACTIVITY_BASE_URL = "https://www.google.com";

    /**
     * Type segments placed inside the GOID strings.
     */
    private static final String USER_GOID = "user";
    private static final String MESSAGE_GOID = "message";
    private static final String CONVERSATION_GOID = "conversation";

    public static final String NO_CONNECTION = "NO_CONNECTION";
    public static final String MISSING_PERMISSION = "missing_permission";
    /**
     * These values match the chooser dialog's item positions, and ENV_PROD equals the preferences
     * default of 0.
     */
    public static final int ENV_PROD = 0;
    public static final int ENV_STAGE = 1;
    public static final int ENV_DEV = 2;

    /**
     * Based on the service passed in and the chosen environment (always production in non-debuggable builds), get the proper URL.
     * @param service an int (see {@link SciMoConstants#SERVICE_ACKNOWLEDGEMENT}, {@link SciMoConstants#SERVICE_ANALYTICS},
     *                {@link SciMoConstants#SERVICE_MESSAGING}, and {@link SciMoConstants#SERVICE_MODERATION}) representing
     *                which service the URL is being used for
     * @return the proper url for the service in the chosen environment, or a generic API url for an unknown service
     */
    public static String getBaseURL(int service) {
        // An unset key reads as 0, so a fresh install resolves to production.
        int chosenEnvironment = PreferencesManager.getInt(Scimo.getApplicationContext(), CHOSEN_ENVIRONMENT);
        // Release builds are pinned to production whatever value is stored.
        if (!AndroidUtils.isDebug(Scimo.getApplicationContext())) {
            chosenEnvironment = ENV_PROD;
        }

        // For example, SERVICE_MESSAGING with stored value 1 in a debuggable build returns
        // STAGE_MESSAGING_BASE_URL.
        switch (service) {
            case SERVICE_ANALYTICS:
                switch (chosenEnvironment) {
                    case ENV_PROD:
                        return ANALYTICS_BASE_URL;
                    case ENV_STAGE:
                        return STAGE_ANALYTICS_BASE_URL;
                    case ENV_DEV:
                        return DEV_ANALYTICS_BASE_URL;
                }
            case SERVICE_MESSAGING:
                switch (chosenEnvironment) {
                    case ENV_PROD:
                        return MESSAGING_BASE_URL;
                    case ENV_STAGE:
                        return STAGE_MESSAGING_BASE_URL;
                    case ENV_DEV:
                        return DEV_MESSAGING_BASE_URL;
                }
            case SERVICE_ACKNOWLEDGEMENT:
                switch (chosenEnvironment) {
                    case ENV_PROD:
                        return ACKNOWLEDGEMENT_BASE_URL;
                    case ENV_STAGE:
                        return STAGE_ACKNOWLEDGEMENT_BASE_URL;
                    case ENV_DEV:
                        return DEV_ACKNOWLEDGEMENT_BASE_URL;
                }
            case SERVICE_MODERATION:
                switch (chosenEnvironment) {
                    case ENV_PROD:
                        return MODERATION_BASE_URL;
                    case ENV_STAGE:
                        return STAGE_MODERATION_BASE_URL;
                    case ENV_DEV:
                        return DEV_MODERATION_BASE_URL;
                }
            case SERVICE_SECURITY:
                switch (chosenEnvironment) {
                    case ENV_PROD:
                        return SECURITY_BASE_URL;
                    case ENV_STAGE:
                        return STAGE_SECURITY_BASE_URL;
                    case ENV_DEV:
                        return DEV_SECURITY_BASE_URL;
                }
            case SERVICE_ACTIVITY:
                switch(chosenEnvironment) {
                    case ENV_PROD:
                        return ACTIVITY_BASE_URL;
                    case ENV_STAGE:
                        return STAGE_ACTIVITY_BASE_URL;
                    case ENV_DEV:
                        return DEV_ACTIVITY_BASE_URL;
                }
        }

        // A service number outside the six SERVICE_* cases, such as 7, reaches this generic host.
        return "http://api.vendor.example";
    }

    public static String getUserGoid(int userId) {
        String appId = PreferencesManager.getString(Scimo.getApplicationContext(), APP_ID);
        // For example, app id "abc" and user 5 give "abc::abc::user::5".
        return appId + "::" + appId + "::" + USER_GOID + "::" + userId;
    }

    public static String getMessageGoid(int messageId) {
        String appId = PreferencesManager.getString(Scimo.getApplicationContext(), APP_ID);
        // For example, app id "abc" and message 9 give "message::abc::message::9".
        return MESSAGE_GOID + "::" + appId + "::" + MESSAGE_GOID + "::" + messageId;
    }

    public static String getConversationGoid(int conversationId) {
        String appId = PreferencesManager.getString(Scimo.getApplicationContext(), APP_ID);
        // For example, app id "abc" and conversation 3 give "message::abc::conversation::3".
        return MESSAGE_GOID + "::" + appId + "::" + CONVERSATION_GOID + "::" + conversationId;
    }

}
