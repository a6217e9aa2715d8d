/*
 * Holds a user's session record and a nested block of remote settings, with accessors that turn
 * stored text and int flags into booleans and numbers. The outer class keeps account-link flags,
 * counters and session markers. A few of its methods write derived values into app-wide storage
 * through PreferencesManager and StickerManager, or compare stored markers with the current ones.
 * Configuration, reached through getParams, reads most flags as on only for the text "1" and
 * parses numeric text with per-getter fallbacks. Because both classes have no-argument
 * constructors, Gson runs their initializers first, so absent JSON keys keep those starting
 * values.
 */
package com.evrerio.wishbone.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.evrerio.wishbone.utils.PreferencesManager;
import com.evrerio.wishbone.utils.StickerManager;
import com.evrerio.wishboneapp.WishboneApplicaiton;

/**
 * Most fields are Strings even when they carry numbers or flags, so parsing happens inside the
 * getters, and malformed numeric text only fails when its getter is called.
 */
public class WBSessionManager {

    private String created_at;
    private String mobile_number;
    private String email;
    /**
     * No initializer, so this stays null until set; callers of getParams must allow for a missing
     * settings block.
     */
    private Configuration params;
    /**
     * These five flags start at -1 so a missing value is distinct from an explicit 0, but each of
     * their getters compares only with 1, so -1 and 0 both read as false.
     */
    private int is_password_set = -1;
    private int is_mobile_number_connected = -1;
    private int is_facebook_connected = -1;
    private int is_twitter_connected = -1;
    private int is_email_connected = -1;
    private String uid;
    /**
     * Kept as text and parsed on read by getLastcard_appsfire_session_count, which turns null into
     * 0.
     */
    private String lastcard_appsfire_session_count;
    /**
     * isForceLoadAdminPanel is true only for the exact text "1"; any other text, including "true",
     * reads as false.
     */
    private String force_load_admin;
    /**
     * Together with daily_dozen_session this forms the marker that isNewAdminSession builds and
     * compares with the stored "adminsession" value.
     */
    private String daily_dozen_date;
    private String daily_dozen_session;
    /**
     * Paired with community_session to build the marker that isNewCommunitySession compares with
     * the stored "communitysession" value.
     */
    private String community_date;
    private String community_session;
    /**
     * Text count pushed to StickerManager by saveStickersCount, where "-1" is replaced by "9999"
     * before storing.
     */
    private String stickers_left;
    /**
     * Read by saveStickersCount: null counts as shown, otherwise only "1" is shown.
     */
    private String show_stickers;
    /**
     * Whether this is empty decides the "real_user" preference written by saveUserNameandName.
     */
    private String username;
    private String name;
    private String pagination_enabled;
    /**
     * Has no accessor; within this class only saveIsBing reads it, turning "1" into a true
     * preference.
     */
    private String use_bing;

    /**
     * With Gson, the presence of this no-argument constructor means the -1 field initializers run
     * before JSON values are applied.
     */
    public WBSessionManager() {
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getMobile_number() {
        return mobile_number;
    }

    public void setMobile_number(String mobile_number) {
        this.mobile_number = mobile_number;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * The int field is exposed as a boolean: 1 gives true, while -1 (never set), 0 or any other
     * number gives false.
     */
    public boolean getIs_password_set() {
        return is_password_set == 1;
    }

    /**
     * Takes the raw int, so -1, 0 or 1 can be stored; anything other than 1 reads back as false.
     */
    public void setIs_password_set(int is_password_set) {
        this.is_password_set = is_password_set;
    }

    public Configuration getParams() {
        return params;
    }


    public void setParams(Configuration params) {
        this.params = params;
    }

    /**
     * Same 1-means-true rule as the other connection flags, exposed under a name without the get
     * prefix.
     */
    public boolean is_email_connected() {
        return is_email_connected == 1 ? true : false;
    }

    public void setIs_email_connected(int is_email_connected) {
        this.is_email_connected = is_email_connected;
    }

    /**
     * Example: a stored 0 and the initial -1 both give false; only 1 gives true.
     */
    public boolean getIs_mobile_number_connected() {
        return is_mobile_number_connected == 1;
    }


    public void setIs_mobile_number_connected(int is_mobile_number_connected) {
        this.is_mobile_number_connected = is_mobile_number_connected;
    }

    public boolean getIs_facebook_connected() {
        return is_facebook_connected == 1;
    }

    public void setIs_facebook_connected(int is_facebook_connected) {
        this.is_facebook_connected = is_facebook_connected;
    }

    public boolean getIs_twitter_connected() {
        return is_twitter_connected == 1;
    }


    public void setIs_twitter_connected(int is_twitter_connected) {
        this.is_twitter_connected = is_twitter_connected;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Null yields 0; otherwise Integer.parseInt runs, so "3" returns 3 while an empty or
     * non-numeric string throws NumberFormatException.
     */
    public int getLastcard_appsfire_session_count() {
        if (lastcard_appsfire_session_count == null)
            return 0;
        return Integer.parseInt(lastcard_appsfire_session_count);
    }

    public void setLastcard_appsfire_session_count(String lastcard_appsfire_session_count) {
        this.lastcard_appsfire_session_count = lastcard_appsfire_session_count;
    }


    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Returned raw; isForceLoadAdminPanel is the interpreted form of this value.
     */
    public String getForce_load_admin() {
        return force_load_admin;
    }

    public void setForce_load_admin(String force_load_admin) {
        this.force_load_admin = force_load_admin;
    }

    /**
     * Returned as raw text with no interpretation in this class.
     */
    public String getPagination_enabled() {
        return pagination_enabled;
    }

    public void setPagination_enabled(String pagination_enabled) {
        this.pagination_enabled = pagination_enabled;
    }

    public String getDaily_dozen_date() {
        return daily_dozen_date;
    }


    public void setDaily_dozen_date(String daily_dozen_date) {
        this.daily_dozen_date = daily_dozen_date;
    }


    public String getDaily_dozen_session() {
        return daily_dozen_session;
    }

    public void setDaily_dozen_session(String daily_dozen_session) {
        this.daily_dozen_session = daily_dozen_session;
    }

    public String getCommunity_date() {
        return community_date;
    }

    public void setCommunity_date(String community_date) {
        this.community_date = community_date;
    }

    public String getCommunity_session() {
        return community_session;
    }

    public String getShow_stickers() {
        return show_stickers;
    }

    public String getStickers_left() {
        return stickers_left;
    }

    public void setCommunity_session(String community_session) {
        this.community_session = community_session;
    }


    public void setStickers_left(String stickers_left) {
        this.stickers_left = stickers_left;
    }

    public void setShow_stickers(String show_stickers) {
        this.show_stickers = show_stickers;
    }

    /**
     * Builds the current marker from the date, "&" and the session, then compares it with the text
     * stored under "adminsession"; a null stored value counts as a new session. Nothing in this
     * class writes "adminsession", so the result stays true until that marker is stored somewhere.
     */
    public boolean isNewAdminSession() {

        String key = PreferencesManager.getValueForKey("adminsession");
        if (key == null)
            return true;
        // Example: date "A" and session "2" give "A&2"; a stored "A&1" differs, so this returns
        // true. If either field is null, string concatenation puts the word null into the marker,
        // e.g. "null&2".
        return !key.equals(daily_dozen_date + "&" + daily_dozen_session);

    }

    /**
     * Stores a boolean "real_user" preference: false when username is null or ""
     * (TextUtils.isEmpty treats both as empty), true for any other text.
     */
    public void saveUserNameandName() {
        if (TextUtils.isEmpty(username))
            PreferencesManager.setValueForKey(WishboneApplicaiton.getContxt(), "real_user", false);
        else
            PreferencesManager.setValueForKey(WishboneApplicaiton.getContxt(), "real_user", true);


    }

    /**
     * Mirrors isNewAdminSession but uses the community pair and the "communitysession" key; a null
     * stored value again means new.
     */
    public boolean isNewCommunitySession() {

        String key = PreferencesManager.getValueForKey("communitysession");
        if (key == null)
            return true;
        // Example: community_date "B" and community_session "7" give "B&7"; a stored "B&7"
        // matches, so the result is false.
        return !key.equals(community_date + "&" + community_session);

    }

    /**
     * The null check must come first because equals is called on the field itself; a null field
     * returns false.
     */
    public boolean isForceLoadAdminPanel() {
        if (this.force_load_admin == null)
            return false;
        return this.force_load_admin.equals("1");
    }

    /**
     * Sends the sticker count and visibility to StickerManager and then stores the bing
     * preference. The early return on a null stickers_left skips every step, so show_stickers and
     * use_bing are written only when a sticker count is present.
     */
    public void saveStickersCount() {
        if (this.stickers_left == null)
            return;
        // Only the exact text "-1" is replaced by "9999"; any other text, e.g. "5", is passed on
        // unchanged and unvalidated.
        String count = this.stickers_left.equals("-1") ? "9999" : this.stickers_left;
        StickerManager.setRemainingStickers(count);
        // A missing show_stickers means available; otherwise only "1" is true, so "0" or "no" give
        // false.
        boolean showStickers = (show_stickers == null) ? true : show_stickers.equals("1");
        StickerManager.setStickerAvailable(showStickers);
        // Chained here so the bing preference is written together with the sticker data.
        saveIsBing();

    }

    /**
     * Writes the "use_bing" preference: "1" stores true, any other non-null text stores false, and
     * null leaves the stored preference untouched because of the early return.
     */
    public void saveIsBing() {
        if (use_bing == null)
            return;

        PreferencesManager.setValueForKey(WishboneApplicaiton.getContxt(), "use_bing", use_bing.equals("1") ? true : false);
    }


    /**
     * Static nested class, so it can be built without an outer instance. Most settings are stored
     * as text, and each getter applies its own fallback and parsing rule: some treat null and ""
     * alike, others check only null, so an empty string reaches Integer.parseInt and throws.
     */
    public static class Configuration {

        /**
         * With Gson, this annotation makes the JSON key "registrationSkipRecovery" fill
         * skipRecovery instead of a key matching the field name.
         */
        @SerializedName("registrationSkipRecovery")
        private String  skipRecovery;
        /**
         * A primitive int, so it reads 0 when never set.
         */
        private int automaticRedirect;
        private String enableNativeAdBackfill;

        /**
         * Looser than most flags here: any non-null value other than "0" counts as on, so "1", "2"
         * and even "" give true, while only null and "0" give false.
         */
        public boolean enableNativeAdBackfill() {
            return enableNativeAdBackfill != null && !enableNativeAdBackfill.equals("0");
        }

        public void setNativeAdBackfill(String enableNativeAdBackfill) {
            this.enableNativeAdBackfill = enableNativeAdBackfill;
        }

        /**
         * Returned as raw text; the constructor seeds it with "0".
         */
        private String restrictNativeAdThumbsDownAndroid;

        public String getRestrictNativeAdThumbsDownAndroid() {
            return restrictNativeAdThumbsDownAndroid;
        }

        public void setRestrictNativeAdThumbsDownAndroid(String restrictNativeAdThumbsDownAndroid) {
            this.restrictNativeAdThumbsDownAndroid = restrictNativeAdThumbsDownAndroid;
        }

        /**
         * Native ad interval and start settings per feed. The user feed getters fall back to 20 on
         * null or empty text, while the other feeds fall back to -1 and check only for null.
         */
        private String user_feed_nativead_interval;
        private String community_feed_nativead_interval;
        private String friend_feed_nativead_interval;
        private String dailydozen_nativead_interval;
        private String nightlydozen_nativead_interval;

        private String user_feed_nativead_start;
        private String community_feed_nativead_start;
        private String friend_feed_nativead_start;
        private String dailydozen_nativead_start;
        private String nightlydozen_nativead_start;

        /**
         * TextUtils.isEmpty covers null and "", both giving 20; otherwise the text is parsed, so
         * "15" returns 15 and "abc" throws NumberFormatException.
         */
        public int getUser_feed_nativead_interval() {
            return TextUtils.isEmpty(user_feed_nativead_interval) ? 20 : Integer.parseInt(user_feed_nativead_interval);
        }

        /**
         * Same rule and same fallback of 20 as the interval getter above it.
         */
        public int getUser_feed_nativead_start() {
            return TextUtils.isEmpty(user_feed_nativead_start) ? 20 : Integer.parseInt(user_feed_nativead_start);
        }

        /**
         * These three ad start values fall back to 10; the matching ad intervals further down fall
         * back to 20.
         */
        private String communityfeed_ad_start;
        private String friendfeed_ad_start;
        private String userfeed_ad_start;

        /**
         * Example: null or "" returns 10, "4" returns 4; non-numeric text throws
         * NumberFormatException.
         */
        public int getCommunityfeed_ad_start() {
            return TextUtils.isEmpty(communityfeed_ad_start) ? 10 : Integer.parseInt(communityfeed_ad_start);

        }

        public void setCommunityfeed_ad_start(String communityfeed_ad_start) {
            this.communityfeed_ad_start = communityfeed_ad_start;
        }

        public int getFriendfeed_ad_start() {
            return TextUtils.isEmpty(friendfeed_ad_start) ? 10 : Integer.parseInt(friendfeed_ad_start);
        }

        public void setFriendfeed_ad_start(String friendfeed_ad_start) {
            this.friendfeed_ad_start = friendfeed_ad_start;
        }

        public int getUserfeed_ad_start() {
            return TextUtils.isEmpty(userfeed_ad_start) ? 10 : Integer.parseInt(userfeed_ad_start);
        }

        public void setUserfeed_ad_start(String userfeed_ad_start) {
            this.userfeed_ad_start = userfeed_ad_start;
        }

        /**
         * The three intervals fall back to 20 and the preload position to 5, each on null or empty
         * text; the preload timeout stays text.
         */
        private String communityfeed_ad_interval;
        private String userfeed_ad_interval;
        private String friendfeed_ad_interval;
        private String ad_pre_load_position;
        private String ad_pre_load_timeout;

        public int getCommunityfeed_ad_interval() {
            // Example: "" returns 20, "12" returns 12.
            return TextUtils.isEmpty(communityfeed_ad_interval) ? 20 : Integer.parseInt(communityfeed_ad_interval);

        }

        public int getUserfeed_ad_interval() {
            return TextUtils.isEmpty(userfeed_ad_interval) ? 20 : Integer.parseInt(userfeed_ad_interval);
        }

        public int getFriendfeed_ad_interval() {
            return TextUtils.isEmpty(friendfeed_ad_interval) ? 20 : Integer.parseInt(friendfeed_ad_interval);
        }

        /**
         * Falls back to 5 on null or empty text; any other text goes through Integer.parseInt.
         */
        public int getAdPreLoadPosition() {
            return TextUtils.isEmpty(ad_pre_load_position) ? 5 : Integer.parseInt(ad_pre_load_position);
        }

        /**
         * Returned as text without parsing; only null falls back to "10", so an empty string is
         * returned as it is.
         */
        public String getAdPreLoadTimeout() {
            return ad_pre_load_timeout == null ? "10" : ad_pre_load_timeout;
        }

        /**
         * Raw text; the constructor seeds it with "4".
         */
        private String lastCardNativeAdTypeAndroid;

        public String getLastCardNativeAdTypeAndroid() {
            return lastCardNativeAdTypeAndroid;
        }

        public void setLastCardNativeAdTypeAndroid(String lastCardNativeAdTypeAndroid) {
            this.lastCardNativeAdTypeAndroid = lastCardNativeAdTypeAndroid;
        }

        private String enableLocalDozensForNewUser;

        /**
         * Calling equals on the constant avoids a NullPointerException when the field is null. The
         * constructor default "1" makes this true unless the value is replaced.
         */
        public boolean isEnableLocalDozensForNewUser() {
            return "1".equals(enableLocalDozensForNewUser);
        }

        /**
         * Seeded to "1" by the constructor, so isShowContactsScreen is true unless the value is
         * replaced.
         */
        private String showContactsScreen;

        /**
         * Seeds defaults for nine settings. With Gson, this constructor runs before JSON values
         * are applied, so these values remain whenever the matching key is absent. Settings not
         * listed here start as null, or 0 for ints, which most boolean getters read as false.
         */
        public Configuration() {
            showEmailSignUp = "1";
            show4x3NativeAdImageAndroid = "1";
            // Default label text returned raw by getNativeAdTextAndroid.
            nativeAdTextAndroid = "Continue Voting";
            replaceMenuWithSearchAndroid = "1";
            // "0" makes isSkipSignUpOptionsAndroid false by default.
            skipSignUpOptionsAndroid = "0";
            showContactsScreen = "1";
            enableLocalDozensForNewUser = "1";
            restrictNativeAdThumbsDownAndroid = "0";
            lastCardNativeAdTypeAndroid = "4";
        }

        public boolean isShowContactsScreen() {
            // Null gives false, and any text other than "1" also gives false.
            return showContactsScreen != null && showContactsScreen.equals("1");
        }

        public void setShowContactsScreen(String showContactsScreen) {
            this.showContactsScreen = showContactsScreen;
        }

        private String showContactsShareScreenPostRegistration;

        /**
         * Has no constructor default, so this is false unless the value is exactly "1".
         */
        public boolean getShowContactsShareScreenPostRegistration() {
            return showContactsShareScreenPostRegistration != null && showContactsShareScreenPostRegistration.equals("1");
        }

        public void setShowContactsShareScreenPostRegistration(String showContactsShareScreenPostRegistration) {
            this.showContactsShareScreenPostRegistration = showContactsShareScreenPostRegistration;
        }

        // Share Screen Messages
        private String myClassicCardShareMessage;

        /**
         * The seven share messages here are plain text holders with no default; each getter
         * returns null until a value is set.
         */
        public String getMyClassicCardShareMessage() {
            return myClassicCardShareMessage;
        }

        public void setMyClassicCardShareMessage(String myClassicCardShareMessage) {
            this.myClassicCardShareMessage = myClassicCardShareMessage;
        }

        private String myOpinionCardShareMessage;

        public String getMyOpinionCardShareMessage() {
            return myOpinionCardShareMessage;
        }

        public void setMyOpinionCardShareMessage(String myOpinionCardShareMessage) {
            this.myOpinionCardShareMessage = myOpinionCardShareMessage;
        }

        private String friendClassicCardShareMessage;

        public String getFriendClassicCardShareMessage() {
            return friendClassicCardShareMessage;
        }

        public void setFriendClassicCardShareMessage(String friendClassicCardShareMessage) {
            this.friendClassicCardShareMessage = friendClassicCardShareMessage;
        }

        private String friendOpinionCardShareMessage;

        public String getFriendOpinionCardShareMessage() {
            return friendOpinionCardShareMessage;
        }

        public void setFriendOpinionCardShareMessage(String friendOpinionCardShareMessage) {
            this.friendOpinionCardShareMessage = friendOpinionCardShareMessage;
        }

        private String friendProfileShareMessage;

        public String getFriendProfileShareMessage() {
            return friendProfileShareMessage;
        }

        public void setFriendProfileShareMessage(String friendProfileShareMessage) {
            this.friendProfileShareMessage = friendProfileShareMessage;
        }

        private String myProfileShareMessage;

        public String getMyProfileShareMessage() {
            return myProfileShareMessage;
        }

        public void setMyProfileShareMessage(String myProfileShareMessage) {
            this.myProfileShareMessage = myProfileShareMessage;
        }

        private String appShareMessage;

        public String getAppShareMessage() {
            return appShareMessage;
        }

        public void setAppShareMessage(String appShareMessage) {
            this.appShareMessage = appShareMessage;
        }

        // Contact Screen Messages
        String myCardContactsScreenTitleText;

        /**
         * Contact-screen fields from here on have no access modifier, so classes in the same
         * package can read them directly without the getters. Each of five screens (my card,
         * friend card, my profile, friend profile, app) has a title, header text, header image URL
         * and done button text.
         */
        public String getMyCardContactsScreenTitleText() {
            return myCardContactsScreenTitleText;
        }

        public void setMyCardContactsScreenTitleText(String myCardContactsScreenTitleText) {
            this.myCardContactsScreenTitleText = myCardContactsScreenTitleText;
        }

        String myCardContactsScreenHeaderText;

        public String getMyCardContactsScreenHeaderText() {
            return myCardContactsScreenHeaderText;
        }

        public void setMyCardContactsScreenHeaderText(String myCardContactsScreenHeaderText) {
            this.myCardContactsScreenHeaderText = myCardContactsScreenHeaderText;
        }

        /**
         * The URL is kept as text; nothing in this class checks its form.
         */
        String myCardContactsScreenHeaderImageUrl;

        public String getMyCardContactsScreenHeaderImageUrl() {
            return myCardContactsScreenHeaderImageUrl;
        }

        public void setMyCardContactsScreenHeaderImageUrl(String myCardContactsScreenHeaderImageUrl) {
            this.myCardContactsScreenHeaderImageUrl = myCardContactsScreenHeaderImageUrl;
        }

        String myCardContactsScreenDoneButtonText;

        public String getMyCardContactsScreenDoneButtonText() {
            return myCardContactsScreenDoneButtonText;
        }

        public void setMyCardContactsScreenDoneButtonText(String myCardContactsScreenDoneButtonText) {
            this.myCardContactsScreenDoneButtonText = myCardContactsScreenDoneButtonText;
        }

        String friendCardContactsScreenTitleText;

        public String getFriendCardContactsScreenTitleText() {
            return friendCardContactsScreenTitleText;
        }

        public void setFriendCardContactsScreenTitleText(String friendCardContactsScreenTitleText) {
            this.friendCardContactsScreenTitleText = friendCardContactsScreenTitleText;
        }

        String friendCardContactsScreenHeaderText;

        public String getFriendCardContactsScreenHeaderText() {
            return friendCardContactsScreenHeaderText;
        }

        public void setFriendCardContactsScreenHeaderText(String friendCardContactsScreenHeaderText) {
            this.friendCardContactsScreenHeaderText = friendCardContactsScreenHeaderText;
        }

        /**
         * Like the other contact-screen values, this has no default and stays null until set.
         */
        String friendCardContactsScreenHeaderImageUrl;

        public String getFriendCardContactsScreenHeaderImageUrl() {
            return friendCardContactsScreenHeaderImageUrl;
        }

        public void setFriendCardContactsScreenHeaderImageUrl(String friendCardContactsScreenHeaderImageUrl) {
            this.friendCardContactsScreenHeaderImageUrl = friendCardContactsScreenHeaderImageUrl;
        }

        String friendCardContactsScreenDoneButtonText;

        public String getFriendCardContactsScreenDoneButtonText() {
            return friendCardContactsScreenDoneButtonText;
        }

        public void setFriendCardContactsScreenDoneButtonText(String friendCardContactsScreenDoneButtonText) {
            this.friendCardContactsScreenDoneButtonText = friendCardContactsScreenDoneButtonText;
        }

        String myProfileContactsScreenTitleText;

        public String getMyProfileContactsScreenTitleText() {
            return myProfileContactsScreenTitleText;
        }

        public void setMyProfileContactsScreenTitleText(String myProfileContactsScreenTitleText) {
            this.myProfileContactsScreenTitleText = myProfileContactsScreenTitleText;
        }

        String myProfileContactsScreenHeaderText;

        public String getMyProfileContactsScreenHeaderText() {
            return myProfileContactsScreenHeaderText;
        }

        public void setMyProfileContactsScreenHeaderText(String myProfileContactsScreenHeaderText) {
            this.myProfileContactsScreenHeaderText = myProfileContactsScreenHeaderText;
        }

        String myProfileContactsScreenHeaderImageUrl;

        public String getMyProfileContactsScreenHeaderImageUrl() {
            return myProfileContactsScreenHeaderImageUrl;
        }

        public void setMyProfileContactsScreenHeaderImageUrl(String myProfileContactsScreenHeaderImageUrl) {
            this.myProfileContactsScreenHeaderImageUrl = myProfileContactsScreenHeaderImageUrl;
        }

        String myProfileContactsScreenDoneButtonText;

        public String getMyProfileContactsScreenDoneButtonText() {
            return myProfileContactsScreenDoneButtonText;
        }

        public void setMyProfileContactsScreenDoneButtonText(String myProfileContactsScreenDoneButtonText) {
            this.myProfileContactsScreenDoneButtonText = myProfileContactsScreenDoneButtonText;
        }

        String friendProfileContactsScreenTitleText;

        public String getFriendProfileContactsScreenTitleText() {
            return friendProfileContactsScreenTitleText;
        }

        public void setFriendProfileContactsScreenTitleText(String friendProfileContactsScreenTitleText) {
            this.friendProfileContactsScreenTitleText = friendProfileContactsScreenTitleText;
        }

        String friendProfileContactsScreenHeaderText;

        public String getFriendProfileContactsScreenHeaderText() {
            return friendProfileContactsScreenHeaderText;
        }

        public void setFriendProfileContactsScreenHeaderText(String friendProfileContactsScreenHeaderText) {
            this.friendProfileContactsScreenHeaderText = friendProfileContactsScreenHeaderText;
        }

        String friendProfileContactsScreenHeaderImageUrl;

        public String getFriendProfileContactsScreenHeaderImageUrl() {
            return friendProfileContactsScreenHeaderImageUrl;
        }

        public void setFriendProfileContactsScreenHeaderImageUrl(String friendProfileContactsScreenHeaderImageUrl) {
            this.friendProfileContactsScreenHeaderImageUrl = friendProfileContactsScreenHeaderImageUrl;
        }

        String friendProfileContactsScreenDoneButtonText;

        public String getFriendProfileContactsScreenDoneButtonText() {
            return friendProfileContactsScreenDoneButtonText;
        }

        public void setFriendProfileContactsScreenDoneButtonText(String friendProfileContactsScreenDoneButtonText) {
            this.friendProfileContactsScreenDoneButtonText = friendProfileContactsScreenDoneButtonText;
        }

        String appContactsScreenTitleText;

        public String getAppContactsScreenTitleText() {
            return appContactsScreenTitleText;
        }

        public void setAppContactsScreenTitleText(String appContactsScreenTitleText) {
            this.appContactsScreenTitleText = appContactsScreenTitleText;
        }

        String appContactsScreenHeaderText;

        public String getAppContactsScreenHeaderText() {
            return appContactsScreenHeaderText;
        }

        public void setAppContactsScreenHeaderText(String appContactsScreenHeaderText) {
            this.appContactsScreenHeaderText = appContactsScreenHeaderText;
        }

        String appContactsScreenHeaderImageUrl;

        public String getAppContactsScreenHeaderImageUrl() {
            return appContactsScreenHeaderImageUrl;
        }

        public void setAppContactsScreenHeaderImageUrl(String appContactsScreenHeaderImageUrl) {
            this.appContactsScreenHeaderImageUrl = appContactsScreenHeaderImageUrl;
        }

        String appContactsScreenDoneButtonText;

        public String getAppContactsScreenDoneButtonText() {
            return appContactsScreenDoneButtonText;
        }

        public void setAppContactsScreenDoneButtonText(String appContactsScreenDoneButtonText) {
            this.appContactsScreenDoneButtonText = appContactsScreenDoneButtonText;
        }

        // Share Screen Messages
        String myCardShareScreenText;


        /**
         * Share-screen text and image URL pairs for the same five contexts, also package-private
         * and without defaults.
         */
        public String getMyCardShareScreenText() {
            return myCardShareScreenText;
        }

        public void setMyCardShareScreenText(String myCardShareScreenText) {
            this.myCardShareScreenText = myCardShareScreenText;
        }

        String myCardShareScreenImageUrl;

        public String getMyCardShareScreenImageUrl() {
            return myCardShareScreenImageUrl;
        }

        public void setMyCardShareScreenImageUrl(String myCardShareScreenImageUrl) {
            this.myCardShareScreenImageUrl = myCardShareScreenImageUrl;
        }

        String friendCardShareScreenText;

        public String getFriendCardShareScreenText() {
            return friendCardShareScreenText;
        }

        public void setFriendCardShareScreenText(String friendCardShareScreenText) {
            this.friendCardShareScreenText = friendCardShareScreenText;
        }


        String friendCardShareScreenImageUrl;

        public String getFriendCardShareScreenImageUrl() {
            return friendCardShareScreenImageUrl;
        }

        public void setFriendCardShareScreenImageUrl(String friendCardShareScreenImageUrl) {
            this.friendCardShareScreenImageUrl = friendCardShareScreenImageUrl;
        }


        /**
         * Returned raw; no fallback applies if unset.
         */
        String myProfileShareScreenText;

        public String getMyProfileShareScreenText() {
            return myProfileShareScreenText;
        }

        public void setMyProfileShareScreenText(String myProfileShareScreenText) {
            this.myProfileShareScreenText = myProfileShareScreenText;
        }

        String myProfileShareScreenImageUrl;

        public String getMyProfileShareScreenImageUrl() {
            return myProfileShareScreenImageUrl;
        }

        public void setMyProfileShareScreenImageUrl(String myProfileShareScreenImageUrl) {
            this.myProfileShareScreenImageUrl = myProfileShareScreenImageUrl;
        }

        String friendProfileShareScreenText;

        public String getFriendProfileShareScreenText() {
            return friendProfileShareScreenText;
        }

        public void setFriendProfileShareScreenText(String friendProfileShareScreenText) {
            this.friendProfileShareScreenText = friendProfileShareScreenText;
        }

        String friendProfileShareScreenImageUrl;

        public String getFriendProfileShareScreenImageUrl() {
            return friendProfileShareScreenImageUrl;
        }

        public void setFriendProfileShareScreenImageUrl(String friendProfileShareScreenImageUrl) {
            this.friendProfileShareScreenImageUrl = friendProfileShareScreenImageUrl;
        }


        String appShareScreenText;

        public String getAppShareScreenText() {
            return appShareScreenText;
        }

        public void setAppShareScreenText(String appShareScreenText) {
            this.appShareScreenText = appShareScreenText;
        }

        String appShareScreenImageUrl;

        public String getAppShareScreenImageUrl() {
            return appShareScreenImageUrl;
        }

        public void setAppShareScreenImageUrl(String appShareScreenImageUrl) {
            this.appShareScreenImageUrl = appShareScreenImageUrl;
        }


        private String enabledRecommendationCard;

        /**
         * Null or any text other than "1" gives false; there is no constructor default, so it
         * starts off.
         */
        public boolean isEnabledRecommendationCard() {
            return enabledRecommendationCard == null ? false : enabledRecommendationCard.equals("1");
        }

        public void setEnabledRecommendationCard(String enabledRecommendationCard) {
            this.enabledRecommendationCard = enabledRecommendationCard;
        }

        /**
         * Has no backing field and returns true unconditionally, so no setting can turn it off.
         */
        public boolean isShowFBTwitterOnLoginScreenAndroid() {
            return true;
        }

        /**
         * Read through isShowSignUpEnable; the constructor default "1" makes sign-up shown unless
         * the value is replaced.
         */
        private String showEmailSignUp;

        public boolean isShowSignUpEnable() {
            return showEmailSignUp == null ? false : showEmailSignUp.equals("1");
        }

        public void setShowEmailSignUp(String showEmailSignUp) {
            this.showEmailSignUp = showEmailSignUp;
        }

        private String show4x3NativeAdImageAndroid;

        /**
         * The constructor default "1" makes this true unless the value is replaced.
         */
        public boolean isShow4x3NativeAdImageAndroid() {
            return show4x3NativeAdImageAndroid == null ? false : show4x3NativeAdImageAndroid.equals("1");
        }

        public void setShow4x3NativeAdImageAndroid(String show4x3NativeAdImageAndroid) {
            this.show4x3NativeAdImageAndroid = show4x3NativeAdImageAndroid;
        }

        /**
         * Seeded with a default label by the constructor and returned raw.
         */
        private String nativeAdTextAndroid;

        public String getNativeAdTextAndroid() {
            return nativeAdTextAndroid;
        }

        public void setNativeAdTextAndroid(String nativeAdTextAndroid) {
            this.nativeAdTextAndroid = nativeAdTextAndroid;
        }

        private String replaceMenuWithSearchAndroid;

        /**
         * The constructor default "1" makes this true unless the value is replaced.
         */
        public boolean isReplaceMenuWithSearchAndroid() {
            return replaceMenuWithSearchAndroid == null ? false : replaceMenuWithSearchAndroid.equals("1");
        }

        public void setReplaceMenuWithSearchAndroid(String replaceMenuWithSearchAndroid) {
            this.replaceMenuWithSearchAndroid = replaceMenuWithSearchAndroid;
        }

        private String appShareContactsScreenText;

        public String getAppShareContactsScreenText() {
            return appShareContactsScreenText;
        }

        public void setAppShareContactsScreenText(String appShareContactsScreenText) {
            this.appShareContactsScreenText = appShareContactsScreenText;
        }

        private String skipSignUpOptionsAndroid;

        /**
         * The constructor default "0" makes this false unless the value is replaced with "1".
         */
        public boolean isSkipSignUpOptionsAndroid() {
            return skipSignUpOptionsAndroid == null ? false : skipSignUpOptionsAndroid.equals("1");
        }

        public void setSkipSignUpOptionsAndroid(String skipSignUpOptionsAndroid) {
            this.skipSignUpOptionsAndroid = skipSignUpOptionsAndroid;
        }

        private String contactsScreenTitleTextAndroid;

        public String getContactsScreenTitleTextAndroid() {
            return contactsScreenTitleTextAndroid;
        }

        public void setContactsScreenTitleTextAndroid(String contactsScreenTitleTextAndroid) {
            this.contactsScreenTitleTextAndroid = contactsScreenTitleTextAndroid;
        }

        /**
         * The three brand promo values are kept as text and returned unchanged, with no defaults.
         */
        private String brandPromoImage;

        public String getBrandPromoImage() {
            return brandPromoImage;
        }

        public void setBrandPromoImage(String brandPromoImage) {
            this.brandPromoImage = brandPromoImage;
        }

        private String brandPromoLink;

        public String getBrandPromoLink() {
            return brandPromoLink;
        }

        public void setBrandPromoLink(String brandPromoLink) {
            this.brandPromoLink = brandPromoLink;
        }

        private String brandPromoUserId;

        public String getBrandPromoUserId() {
            return brandPromoUserId;
        }

        public void setBrandPromoUserId(String brandPromoUserId) {
            this.brandPromoUserId = brandPromoUserId;
        }

        private String contactsScreenHeaderImageUrlAndroid;

        public String getContactsScreenHeaderImageUrlAndroid() {
            return contactsScreenHeaderImageUrlAndroid;
        }

        public void setContactsScreenHeaderImageUrlAndroid(String contactsScreenHeaderImageUrlAndroid) {
            this.contactsScreenHeaderImageUrlAndroid = contactsScreenHeaderImageUrlAndroid;
        }

        private String contactsScreenHeaderTextAndroid;

        public String getContactsScreenHeaderTextAndroid() {
            return contactsScreenHeaderTextAndroid;
        }

        public void setContactsScreenHeaderTextAndroid(String contactsScreenHeaderTextAndroid) {
            this.contactsScreenHeaderTextAndroid = contactsScreenHeaderTextAndroid;
        }

        private String contactsScreenDoneButtonTextAndroid;

        public String getContactsScreenDoneButtonTextAndroid() {
            return contactsScreenDoneButtonTextAndroid;
        }

        public void setContactsScreenDoneButtonTextAndroid(String contactsScreenDoneButtonTextAndroid) {
            this.contactsScreenDoneButtonTextAndroid = contactsScreenDoneButtonTextAndroid;
        }

        /**
         * Raw text with no default and no interpretation in this class.
         */
        private String recommendationCardFeed;

        public String getRecommendationCardFeed() {
            return recommendationCardFeed;
        }

        public void setRecommendationCardFeed(String recommendationCardFeed) {
            this.recommendationCardFeed = recommendationCardFeed;
        }

        /**
         * Primitive int, so it reads 0 when never set; the same holds for
         * recommendationCardSession.
         */
        private int recommendationCardPosition;

        public int getRecommendationCardPosition() {
            return recommendationCardPosition;
        }

        public void setRecommendationCardPosition(int recommendationCardPosition) {
            this.recommendationCardPosition = recommendationCardPosition;
        }

        private int recommendationCardSession;

        public int getRecommendationCardSession() {
            return recommendationCardSession;
        }

        public void setRecommendationCardSession(int recommendationCardSession) {
            this.recommendationCardSession = recommendationCardSession;
        }

        private String androidShowShareOnAllCards;

        public void setAndroidShowShareOnAllCards(String androidShowShareOnAllCards) {
            this.androidShowShareOnAllCards = androidShowShareOnAllCards;
        }

        /**
         * Only "1" is on; null and other text give false.
         */
        public boolean isAndroidShowShareOnAllCards() {
            return androidShowShareOnAllCards == null ? false : androidShowShareOnAllCards.equals("1");
        }

        private String androidAllowOpinionCardCreate;

        public boolean isAndroidAllowOpinionCardCreate() {
            // Only "1" is on; null and other text give false.
            return androidAllowOpinionCardCreate == null ? false : androidAllowOpinionCardCreate.equals("1");
        }

        public void setAndroidAllowOpinionCardCreate(String androidAllowOpinionCardCreate) {
            this.androidAllowOpinionCardCreate = androidAllowOpinionCardCreate;
        }

        private String androidCardSwipeTime;

        /**
         * Returns the androidCardSwipeTime text unparsed; the accessors drop the Time suffix,
         * while the field name keeps it.
         */
        public String getAndroidCardSwipe() {
            return androidCardSwipeTime;
        }

        public void setAndroidCardSwipe(String androidCardSwipeTime) {
            this.androidCardSwipeTime = androidCardSwipeTime;
        }

        private String androidShowInstagram;

        public String getAndroidShowInstagram() {
            // Null falls back to the text "-1"; any other value, including "", is returned as is.
            return androidShowInstagram == null ? "-1" : androidShowInstagram;
        }

        public void setAndroidShowInstagram(String androidShowInstagram) {
            this.androidShowInstagram = androidShowInstagram;
        }

        private String userFeedFirstAd;

        public int getUserFeedFirstAd() {
            // Null gives -1, but unlike the ad getters further up, an empty string reaches
            // Integer.parseInt and throws.
            return userFeedFirstAd == null ? -1 : Integer.parseInt(userFeedFirstAd);
        }

        public void setUserFeedFirstAd(String userFeedFirstAd) {
            this.userFeedFirstAd = userFeedFirstAd;
        }

        private String userFeedAdInterval;

        public int getUserFeedAdInterval() {
            // Same rule: null gives -1, and non-numeric or empty text throws
            // NumberFormatException.
            return userFeedAdInterval == null ? -1 : Integer.parseInt(userFeedAdInterval);
        }

        public void setUserFeedAdInterval(String userFeedAdInterval) {
            this.userFeedAdInterval = userFeedAdInterval;
        }

        /**
         * Treats null, "" and "0" alike and returns -1; otherwise it parses the text again.
         * Example: "0" gives -1 and "8" gives 8. The null and isEmpty checks must come before
         * parseInt, which would throw on either.
         */
        public int getCommunity_feed_nativead_interval() {
            if(community_feed_nativead_interval==null  || community_feed_nativead_interval.isEmpty() || Integer.parseInt(community_feed_nativead_interval) == 0)
                return -1;
            else
                return Integer.parseInt(community_feed_nativead_interval);
        }

        public void setCommunity_feed_nativead_interval(String community_feed_nativead_interval) {
            this.community_feed_nativead_interval = community_feed_nativead_interval;
        }

        public int getFriend_feed_nativead_interval() {
            // Null gives -1; unlike the community interval getter, "0" parses to 0 here and an
            // empty string throws.
            return friend_feed_nativead_interval == null ? -1 : Integer.parseInt(friend_feed_nativead_interval);
        }

        public void setFriend_feed_nativead_interval(String friend_feed_nativead_interval) {
            this.friend_feed_nativead_interval = friend_feed_nativead_interval;
        }

        public int getDailydozen_nativead_interval() {
            return dailydozen_nativead_interval == null ? -1 : Integer.parseInt(dailydozen_nativead_interval);
        }

        public void setDailydozen_nativead_interval(String dailydozen_nativead_interval) {
            this.dailydozen_nativead_interval = dailydozen_nativead_interval;
        }

        public int getNightlydozen_nativead_interval() {
            // Null gives -1; its setter appears further down, after the start getters.
            return nightlydozen_nativead_interval == null ? -1 : Integer.parseInt(nightlydozen_nativead_interval);
        }

        public int getCommunity_feed_nativead_start() {
            // Null gives -1, while the user feed start getter falls back to 20 for the same case.
            return community_feed_nativead_start == null ? -1 : Integer.parseInt(community_feed_nativead_start);
        }

        public void setCommunity_feed_nativead_start(String community_feed_nativead_start) {
            this.community_feed_nativead_start = community_feed_nativead_start;
        }

        public int getFriend_feed_nativead_start() {
            return friend_feed_nativead_start == null ? -1 : Integer.parseInt(friend_feed_nativead_start);
        }

        public void setFriend_feed_nativead_start(String friend_feed_nativead_start) {
            this.friend_feed_nativead_start = friend_feed_nativead_start;
        }

        public int getDailydozen_nativead_start() {
            // Null gives -1; otherwise the text is parsed, so "6" returns 6.
            return dailydozen_nativead_start == null ? -1 : Integer.parseInt(dailydozen_nativead_start);
        }

        public void setDailydozen_nativead_start(String dailydozen_nativead_start) {
            this.dailydozen_nativead_start = dailydozen_nativead_start;
        }

        public int getNightlydozen_nativead_start() {
            return nightlydozen_nativead_start == null ? -1 : Integer.parseInt(nightlydozen_nativead_start);
        }

        public void setNightlydozen_nativead_start(String nightlydozen_nativead_start) {
            this.nightlydozen_nativead_start = nightlydozen_nativead_start;
        }

        public void setNightlydozen_nativead_interval(String nightlydozen_nativead_interval) {
            this.nightlydozen_nativead_interval = nightlydozen_nativead_interval;
        }

        private String androidEnableDailyDozenComments;

        /**
         * Only "1" is on, so null and "0" give false.
         */
        public boolean isDailyDozenCommentsEnabled() {
            return androidEnableDailyDozenComments == null ? false : androidEnableDailyDozenComments.equals("1");
        }

        /**
         * Despite the Disable in its name, this writes the same field the Enabled getter reads, so
         * passing "1" makes isDailyDozenCommentsEnabled return true.
         */
        public void setAndroidDisableDailyDozenComments(String androidEnableDailyDozenComments) {
            this.androidEnableDailyDozenComments = androidEnableDailyDozenComments;
        }

        private String androidEnableCommunityFeedComments;

        /**
         * Only "1" is on; setAndroidDisableCommunityFeedComments writes this same field.
         */
        public boolean isCommunityFeedCommentsEnabled() {
            return androidEnableCommunityFeedComments == null ? false : androidEnableCommunityFeedComments.equals("1");
        }

        public void setAndroidDisableCommunityFeedComments(String androidEnableCommunityFeedComments) {
            this.androidEnableCommunityFeedComments = androidEnableCommunityFeedComments;
        }


        private String androidEnableNighlyDozenComments;

        /**
         * Only "1" is on; setAndroidDisableNighlyDozenComments writes this same field.
         */
        public boolean isNighlyDozenCommentsEnabled() {
            return androidEnableNighlyDozenComments == null ? false : androidEnableNighlyDozenComments.equals("1");
        }

        public void setAndroidDisableNighlyDozenComments(String androidEnableNighlyDozenComments) {
            this.androidEnableNighlyDozenComments = androidEnableNighlyDozenComments;
        }

        private String androidEnableFriendFeedComments;

        /**
         * Only "1" is on; setAndroidDisableFriendFeedComments writes this same field.
         */
        public boolean isFriendFeedCommentsEnabled() {
            return androidEnableFriendFeedComments == null ? false : androidEnableFriendFeedComments.equals("1");
        }

        public void setAndroidDisableFriendFeedComments(String androidEnableFriendFeedComments) {
            this.androidEnableFriendFeedComments = androidEnableFriendFeedComments;
        }

        private String androidEnableCommentsMention;

        /**
         * Only "1" is on; setAndroidDisableCommentsMention writes this same field.
         */
        public boolean isCommentsMentionEnabled() {
            return androidEnableCommentsMention == null ? false : androidEnableCommentsMention.equals("1");
        }

        public void setAndroidDisableCommentsMention(String androidEnableCommentsMention) {
            this.androidEnableCommentsMention = androidEnableCommentsMention;
        }

        private String enableCommentsAndroid;

        /**
         * Only "1" is on. This flag is read on its own here; no getter in this class combines it
         * with the per-screen comment flags.
         */
        public boolean isCommentsEnabled() {
            return enableCommentsAndroid == null ? false : enableCommentsAndroid.equals("1");
        }

        public void setEnableCommentsAndroid(String enableCommentsAndroid) {
            this.enableCommentsAndroid = enableCommentsAndroid;
        }

        private String androidEnableSingleCardComments;

        /**
         * Only "1" is on; null and other text give false.
         */
        public boolean isSingleCardCommentsEnabled() {
            return androidEnableSingleCardComments == null ? false : androidEnableSingleCardComments.equals("1");
        }

        public void setAndroidEnableSingleCardComments(String androidEnableSingleCardComments) {
            this.androidEnableSingleCardComments = androidEnableSingleCardComments;
        }

        private String androidEnableUserProfileComments;

        public boolean isUserProfileCommentsEnabled() {
            // Only "1" is on; null and other text give false.
            return androidEnableUserProfileComments == null ? false : androidEnableUserProfileComments.equals("1");
        }

        public void setAndroidEnableUserProfileComments(String androidEnableUserProfileComments) {
            this.androidEnableUserProfileComments = androidEnableUserProfileComments;
        }

        private String androidEnableMyProfileComments;

        public boolean isMyProfileCommentsEnabled() {
            // Only "1" is on; null and other text give false.
            return androidEnableMyProfileComments == null ? false : androidEnableMyProfileComments.equals("1");
        }

        public void setAndroidEnableMyProfileComments(String androidEnableMyProfileComments) {
            this.androidEnableMyProfileComments = androidEnableMyProfileComments;
        }

        private String androidEnabledDirectMessage;

        public boolean isDirectMessageEnabled() {
            // Only "1" is on; null and other text give false.
            return androidEnabledDirectMessage == null ? false : androidEnabledDirectMessage.equals("1");
        }

        public void setAndroidEnabledDirectMessage(String androidEnabledDirectMessage) {
            this.androidEnabledDirectMessage = androidEnabledDirectMessage;
        }

        /**
         * TextUtils.isEmpty covers both null and "", giving false; otherwise only "1" is true. The
         * value comes from the "registrationSkipRecovery" key mapped above.
         */
        public boolean getSkipRecovery() {
            return TextUtils.isEmpty(skipRecovery) ? false : skipRecovery.equals("1");
        }

        public void setSkipRecovery(String skipRecovery) {
            this.skipRecovery = skipRecovery;
        }

        /**
         * Returned as stored; a value that was never set reads 0.
         */
        public int getAutomaticRedirect() {
            return automaticRedirect;
        }

        public void setAutomaticRedirect(int automaticRedirect) {
            this.automaticRedirect = automaticRedirect;
        }
    }
}
