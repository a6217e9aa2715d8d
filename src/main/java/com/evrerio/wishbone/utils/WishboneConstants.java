/*
 * Gathers the app's shared constants into nested holders: endpoint base URLs and paths, HTTP
 * header and JSON key names, preference keys, screen and analytics labels, card types and numeric
 * request ids. Two holders carry mutable static fields filled by an init(Context) call.
 * NetworkURLs picks its base URLs from the environment number that Scimo.getEnvironment() returns,
 * and NetworkIOConstants reads Twitter keys and callback URLs from string resources. Both init
 * methods must run before their fields are read; until then NetworkURLs holds its declaration
 * values and NetworkIOConstants fields are null. Every field declared directly in an interface is
 * implicitly public static final, so only the class-held fields can change.
 */
package com.evrerio.wishbone.utils;

import android.content.Context;
import android.util.Log;

import com.evrerio.scimo.Scimo;
import com.evrerio.wishboneapp.R;

/**
 * Constants used across the app
 */
@SuppressWarnings("ALL")
public interface WishboneConstants {

    /**
     * Holds the required urls for the endpoint
     */
    class NetworkURLs {

        /**
         * Not final: init overwrites it for environments 0 to 2, so code that copies it into its
         * own field before init runs keeps the declaration value.
         */
        public static String BASE_URL_IO = "https://api-stage.appbackend.example";

        public static String DISTRIBUTION_LIST = "/distribution";
        public static String BASE_URL_MODERATE = "https://moderate.platform.example";
        public static String BASE_URL_LOG_EVENT = "https://event.platform.example/";
        /**
         * The concatenation runs once, when the class loads, so later assignments to BASE_URL_IO
         * do not carry over here; that is why each case in init assigns this field itself instead
         * of relying on the derivation.
         */
        public static String BASE_URL_PROFILE_IMAGE = BASE_URL_IO + "/image?media=";

        //API
        public static String BASE_URLS = "https://api.appsite.example";
        /**
         * init never reassigns this field, so it keeps its declaration value in every environment.
         */
        public static String BASE_URL_MESSAGE = "https://message.platform.example";

        public static String FACEBOOK_LOGIN = "/users/facebooklogin";

        // Environment 0 is production, 1 is stage, 2 is dev; any other value keeps the defaults
        public static void init(Context context) {
            // Each matched case overwrites the same five fields. There is no default branch, so an
            // unknown number leaves the current values untouched, whether those are the
            // declaration values or ones set by an earlier init call.
            switch (Scimo.getEnvironment()) {
                case 0:
                    //production
                    BASE_URLS = context.getString(R.string.base_url);
                    BASE_URL_IO = "https://api.appbackend.example";
                    BASE_URL_MODERATE = "https://moderation.platform.example";
                    BASE_URL_LOG_EVENT = "https://event.platform.example";
                    // The production image prefix uses a host different from BASE_URL_IO, while
                    // stage and dev reuse their IO host, so the prefix cannot be rebuilt from
                    // BASE_URL_IO.
                    BASE_URL_PROFILE_IMAGE = "http://cdn.appbackend.example/image?media=";
                    // Without this break, case 0 would fall through into case 1 and end with the
                    // stage values.
                    break;
                case 1:
                    //stage
                    BASE_URLS = context.getString(R.string.stage_base_url);
                    BASE_URL_IO = "http://api-stage.appbackend.example";
                    BASE_URL_MODERATE = "https://moderation-stage.platform.example";
                    BASE_URL_LOG_EVENT = "https://event-stage.platform.example";
                    BASE_URL_PROFILE_IMAGE = "http://api-stage.appbackend.example/image?media=";
                    break;
                case 2: //dev
                    BASE_URLS = context.getString(R.string.dev_base_url);
                    BASE_URL_IO = "http://api-dev.appbackend.example";
                    BASE_URL_MODERATE = "http://moderation-dev.platform.example";
                    BASE_URL_LOG_EVENT = "http://event-dev.platform.example";
                    BASE_URL_PROFILE_IMAGE = "http://api-dev.appbackend.example/image?media=";
                    break;
            }

            // The five log lines run after the switch, so they report the values actually in
            // effect, including the unchanged ones when no case matched.
            Log.d("WishboneConstants", "Got new API endpoint:" + "BASE_URLS " + BASE_URLS);
            Log.d("WishboneConstants", "Got new API endpoint:" + "BASE_URL_PROFILE_IMAGE " + BASE_URL_PROFILE_IMAGE);
            Log.d("WishboneConstants", "Got new API endpoint:" + "BASE_URL_IO " + BASE_URL_IO);
            Log.d("WishboneConstants", "Got new API endpoint:" + "BASE_URL_MODERATE " + BASE_URL_MODERATE);
            Log.d("WishboneConstants", "Got new API endpoint:" + "BASE_URL_LOG_EVENT " + BASE_URL_LOG_EVENT);

        }

        /**
         * STATS
         */
        public static final String ADLOGS = "/v2/background/adlogs";
        public static final String SEND_CONTACTLIST = "/v2/background/synccontacts";
        public static final String SHARE_CHANNEL_UPDATE = "/v2/background/sharecard";

        /**
         * Block user
         */
        public static final String BLACKLIST_USER = "/blacklists";

        /**
         * Verify user
         */
        public static final String VERIFY = "/v2/follower/verify";
        /**
         * Blacklist of a user
         **/
        public static final String BLOCKED_LIST_API = "/blacklists/user/";
        /**
         * Gravity ads
         **/
        public static final String GRAVITY_URL = "/api/outbrainads";
        /**
         * Logout user
         **/
        public static final String LOGOUT_URL = "/users/logout";
        /**
         * Updating local push
         **/
        public static final String USER_LOCALPUSHTIME = "/users/localpushtime";
        /**
         * Log video events
         **/
        public static final String VIDEO_LOGS = "/api/videolog";

        /**
         * Feed
         **/
        public static final String VOTES = "/vote";
        /**
         * The path already carries a query string after the '?', so any further parameters
         * appended to it must begin with '&' rather than '?'.
         */
        public static final String USER_FEED = "/api/userfeed?android";
        public static final String GET_DEEPLINK = "/api/getpost";
        /**
         * Verification
         **/
        public static final String TWITTER_LOGIN = "/users/twitterlogin";
        public static final String SKIP_LOGIN = "/users/skiplogin";
        public static final String USERNAME_LOGIN = "/v2/authorise/usernamelogin";
        public static final String FORGOT_PASSWORD = "/v2/authorise/forgotpassword";
        public static final String SEARCH_USER = "/user/search";
        public static final String SET_PASSWORD = "/v2/profile/setpassword";
        /**
         * Card creation
         **/
        public static final String CREATE_CARD = "/posts/create";
        /**
         * Like the other paths here, it starts with a slash and carries no host, so it has to be
         * joined to one of the base URLs above to form a request address.
         */
        public static final String UPLOAD_BASE64 = "/posts/uploadbase64";
        public static final String VIDEO_UPLOAD = "/posts/uploadvideo";
        public static final String CREATED_POST = "/api/createdpost";
        public static final String DELETEPOST = "/api/deletepost";
        /**
         * Profile
         **/
        public static final String PROFILE_PICTURE_UPLOAD = "/profile/uploadpicture";
        public static final String USERNAME_UPDATE = "/profile/updateusername";
        public static final String SEND_SMS = "/users/sendsms";
        public static final String CONFIRM_SMS = "/users/verifysms";
        public static final String SEND_SMS_INVITE = "/v2/share/sms";
        public static final String CONFIGURATION = "/v2/users/configurations";
        public static final String UPDATE_USERNAME = "/v2/users/update";
        public static final String REPORT_SPAM = "/v2/posts/reportspam";
        /**
         * Search & Following
         **/
        public static final String SEARCH_DEFAULT = "/search/defaultsearch?android";
        public static final String SEARCH_FRIEND = "/search/user?android";
        public static final String SEARCH_IMAGE = "/search/image";
        public static final String FOLLOW = "/follower/follow";
        public static final String UNFOLLOW = "/follower/unfollow";
        public static final String BULK_VOTE = "/api/bulkvote";
        /**
         * In app purchase
         **/
        public static final String PURCHASE_STICKER = "/api/purchasestickersandroid";
        public static final String GET_STICKERPLAN = "/api/stickerplans";
        public static final String RESTORE_STICKER = "/api/restorestickers";
        /**
         * Followers and following
         **/
        public static final String FOLLOWING_API = "/follower/followinglist";
        public static final String FOLLOWERS_API = "/follower/followerlist";
        public static final String FRIEND_FEED = "/api/friendfeed?android";
        public static final String COMMUNITY_POSTS = "/api/communityfeed?android";
        public static final String SAVE_INSTAGRAM = "/v2/users/saveinstagram";
        public static final String CHECK_SESSION = "/api/session";
        /**
         * Ends with a slash, so whatever is appended becomes the next path segment.
         */
        public static final String GET_POST = "/post/";
    }

    /**
     * Both fields are final and unaffected by NetworkURLs.init, so they stay the same in every
     * environment.
     */
    class InstaUrls {
        public static final String INSTA_BASEURL = "https://api.instagram.com";
        public static final String BROWSER_BASEURL = "https://instagram.com/";
    }

    /**
     * Headers
     */
    interface HeaderConstants {

        /**
         * Authorization, Content-Type and Accept are standard HTTP header names; the remaining
         * names in this interface are custom header fields.
         */
        String AUTHORIZATION = "Authorization";


        String TIMEZONE = "timezone";
        String APP_VERSION = "app_version";
        String DEVICE_TYPE = "device_type";
        String DEVICE_NAME = "device_name";
        String GOOGLE_ADV_ID = "googleAdvertiserId";
        String ANDROID_ID = "AndroidID";
        String FIRST_INTERACTION = "first_interaction";
        String CONNECTION_TYPE = "connection_type";
        /**
         * Header names are case-insensitive in HTTP, but the custom names below are sent exactly
         * as spelled here, so changing their case changes what the server receives.
         */
        String CONTENT_TYPE = "Content-Type";
        String ACCEPT = "Accept";
        String SUPPORTED_CARD_TYPE = "supportedCardType";
        String COUNTRY = "country";
        String APP_READY = "app_ready";
        String CONTENT_READY = "content_ready";

    }

    /**
     * JSON keys
     */
    interface JsonConstants {

        String SCI_UID = "uid";
        String RECIPIENT_USER_ID = "recipient_user_id";

        String UID = "uid";
        String SHARE_CHANNEL = "share_channel";
        String POST_ID = "post_id";
        String IS_LOGIN = "is_login";
        String POST_DATA = "post_data";

        String USERNAME = "username";
        String DEVICE_NAME = "device_name";
        String LOCAL_PM_PUSH = "local_pm_push";
        String LOCAL_AM_PUSH = "local_am_push";
        String IMAGEID = "image_id";
        String STATUS = "status";
        String MESSAGE = "message";
        String CODE = "code";
        String PAGE = "page";
        String ID = "post_id";

        String ADD_SERVICE = "ad_services";

        String MIN_CARDS_VOTE = "min_cards_vote";
        String VIDEO_SOURCE = "video_source";

        String IMAGE_ID = "image_id";

        String MOBILENUMBER = "mobile_number";
        String LABEL = "label";

        String PUSH_STATUS = "push_status";
        String VALID = "valid";

        String USERNAMEAUTOGENERATED = "usernameAutoGenerated";
        String CHOOSEUSERNAME = "androidChooseUsername";

        String ACCESS_TOKEN = "access_token";
        String HEADER_HASH = "hash";
        String HEADER_AUTHTOKEN = "authtoken";

        String ACCESSTOKEN = "access_token";
        String STICKER_USED = "stickers_used";
        String PURCHASE_DATA = "purchase_data";
        String DEVICE_TOKEN = "android_device_token";

        String SPONSORID = "sponsored_image_id";
        String SPONSERED = "sponsored_image";
        String IMAGE1 = "img1";
        String IMAGE2 = "img2";
        String EMAIL = "email";
        String FNAME = "fname";
        String LNAME = "lname";

        String AUTHOR_ID = "author_id";
        /**
         * Unlike its neighbours, this holds a full URL prefix rather than a JSON key name; it ends
         * with a slash so an identifier can be appended directly.
         */
        String COMMENT_AUTHER_ID = "http://appsite.example/v2/users/view/id/";

        String DETAILS = "details";

        String PROMOTIONAL_LINK = "promotional_link";
        String FEED_TYPE = "feed_type";
        String SIGNATURE = "signature";
        String APP_ID = "app_id";

        String SPAM_FLAG_TYPE = "spam_flag_type";
        String OBJECT_ID = "object_id";
        String IDS_FOLLOWING = "ids_following";
        String UN_FOLLOWING = "unfollow_keys";
        String UNITY = "unity";
        String ADCOLONY = "adcolony";
        String HYPERMX = "hyprmx";
        String VUNGLE = "vungle";
        String CHARTBOOST = "chartboost";
        String APPLOVIN = "applovin";
        String PLAYHAVEN = "playhaven";
        String MOPUB = "mopub";

        String URL = "url";
        String SHOW_PROMOTIONAL_LINK = "show_promo_links_view";

        String SIGNUP_TOKEN = "token";
        String INSTAGRAM_USERID = "instagram_user_id";

        /**
         * The same string as RequestConstatnts.AUTH_TOKEN; the two fields are separate constants,
         * so editing one does not change the other.
         */
        String AUTH_TOKEN = "auth_token";
        String SCI_DEVICE_TOKEN = "device_token";
        String DEVICE_PUSH_TOKEN = "device_push_token";
        String APP_VERSION = "app_version";

        String FB_ID = "fbid";

        String API_DATA_USER = "api_data_user";

        String DEVICE_TYPE = "device_type";
        String DEVICE_UNIQUE = "device_unique_token";
        String INTENT_DATA = "intent_data";

    }

    /**
     * Network IO
     */
    class NetworkIOConstants {
        /**
         * Null until NetworkIOConstants.init runs; reading any of these fields earlier yields
         * null, which fails on the first method call.
         */
        public static String TWITTER_CONSUMER_KEY;
        /**
         * Loaded from a string resource by init, like every other field in this class; nothing in
         * this class writes it from anywhere else.
         */
        public static String TWITTER_CONSUMER_SECRET;

        public static String TWITTER_CALLBACK_URL_LOGIN;
        public static String TWITTER_CALLBACK_URL_LOGIN_DENIED;

        public static String TWITTER_CALLBACK_URL_LOGIN_WITHUSERNAME;
        public static String TWITTER_CALLBACK_URL_LOGINWITHUSERNAME_DENIED;

        public static String TWITTER_CALLBACK_URL_SHARE;
        public static String TWITTER_CALLBACK_URL_SHARE_DENIED;

        public static String TWITTER_CALLBACK_URL_OWNCARD;
        public static String TWITTER_CALLBACK_URL_OWNCARD_DENIED;

        public static String TWITTER_CALLBACK_URL_SHARE_SINGLE;
        public static String TWITTER_CALLBACK_URL_SHARE_SINGLE_DENIED;

        public static String TWITTER_CALLBACK_URL_RECOVERY;
        public static String TWITTER_CALLBACK_URL_RECOVERY_DENIED;

        /**
         * Assigns all fourteen fields unconditionally, with no environment switch, so context must
         * be non-null on every call, and calling init again just rereads the same resources.
         */
        public static void init(Context context) {
            TWITTER_CONSUMER_KEY = context.getString(R.string.twitter_consumer_key);
            TWITTER_CONSUMER_SECRET = context.getString(R.string.twitter_consumer_secret);
            TWITTER_CALLBACK_URL_LOGIN = context.getString(R.string.twitter_callback_url_login);
            TWITTER_CALLBACK_URL_LOGIN_DENIED = context.getString(R.string.twitter_callback_url_login_denied);
            TWITTER_CALLBACK_URL_SHARE = context.getString(R.string.twitter_callback_url_share);
            TWITTER_CALLBACK_URL_SHARE_DENIED = context.getString(R.string.twitter_callback_url_share_denied);
            TWITTER_CALLBACK_URL_OWNCARD = context.getString(R.string.twitter_callback_url_owncard);
            TWITTER_CALLBACK_URL_OWNCARD_DENIED = context.getString(R.string.twitter_callback_url_owncard_denied);
            TWITTER_CALLBACK_URL_SHARE_SINGLE = context.getString(R.string.twitter_callback_url_singleshare);
            TWITTER_CALLBACK_URL_SHARE_SINGLE_DENIED = context.getString(R.string.twitter_callback_url_singleshare_denied);
            TWITTER_CALLBACK_URL_RECOVERY = context.getString(R.string.twitter_callback_url_recovery);
            TWITTER_CALLBACK_URL_RECOVERY_DENIED = context.getString(R.string.twitter_callback_url_recovery_denied);
            // These two fields are assigned last even though they are declared earlier; each
            // assignment is independent, so the order does not matter.
            TWITTER_CALLBACK_URL_LOGIN_WITHUSERNAME = context.getString(R.string.twitter_callback_url_login_withusername);
            TWITTER_CALLBACK_URL_LOGINWITHUSERNAME_DENIED = context.getString(R.string.twitter_callback_url_login_withusername_denied);

        }
    }

    /**
     * Preference Storage
     */
    interface PreferenceConstants {
        /**
         * The strings here name stored entries, so changing a value makes anything already saved
         * under the old string unreachable through the new key.
         */
        String PROPERTY_REG_ID = "registration_id";
        String PROPERTY_APP_VERSION = "appVersion";

        //sharepreference

        String KEY_AUTH_TOKEN = "token_verifier";
        String KEY_ADMIN_SESSION = "adminsession";

        String KEY_ALLOW_CONTACT_ACCESS = "allow_contact_access";
        String KEY_USERNAME_LOGIN = "KEY_LOGIN_username";
        String KEY_MOBILE_LOGIN = "KEY_LOGIN_MOBILE";

        String KEY_ACCOUNT_CREATED_DATE = "account_created";

        String KEY_COMMUNITY_SESSION = "communitysession";
        String KEY_EMAIL = "emailidofuser";

        String KEY_REAL_USER = "real_user";
        /**
         * This is a preference key string, not a URL; NetworkURLs.init neither reads nor writes
         * preferences.
         */
        String KEY_BASE_URLS = "base_urls";

        String KEY_NATIVE = "native";

        String STRING_EXTRA_AUTHENCATION_URL = "AuthencationUrl";

        String KEY_YESGRAPH_CLIENT = "yesgraph";

        String URL_PARAMETER_TWITTER_OAUTH_VERIFIER = "oauth_verifier";
        String KEY_FACEBOOK_TWITTER = "KEY_FACEBOOK_TWITTER";
        String KEY_SKIP = "KEY_SKIP";
        String KEY_TWITTER_OAUTH_TOKEN = "TWITTER_OAUTH_TOKEN";
        String KEY_TWITTER_OAUTH_TOKEN_SECRET = "TWITTER_OAUTH_TOKEN_SECRET";
        String KEY_TWITTER_IS_LOGGED_IN = "TWITTER_IS_LOGGED_IN";
//contacts

        String KEY_TUTORIAL_SHOWN = "tutorial_shown";

        String CONTACTSEND = "contactssendtoserver";
        String IS_AMENABLE = "ISAMENABLE";
        String IS_PMENABLE = "ISPMENABLE";

        //feed para

        String KEY_LAST_SELECTEDTAB = "last_selected_tab";
        String KEY_SESSION = "session";

        //progress
        String KEY_ADSHOWNFORSESION = "adshownforsession";
        String KEY_FIRST_PRELOADED_FEED_SEEN = "first_preloaded_feed_seen";
        String KEY_UID = "uidofuser";
        String KEY_SCIBASEUSERNAME = "sciusername";
        String KEY_SCIBASEEMAIL = "sciemail";
        String KEY_OPINIONTIP_SHOWN = "tutorialshownalready";
        String KEY_IS_INSTA_LOGGED_IN = "instaloggedin";

        String KEY_LANDING_EVENT_SENT_FOR_DAY = "ladingeventforday";
        String APP_OPENING_TIME = "app_open_time";
        String KEY_OPEN_COUNT = "opne_count";
        String PACK_TUTORIAL_SHOWN = "pack_tutorial_show";
        /**
         * These four share names with NetworkURLs fields, but they hold preference key strings,
         * not addresses; the endpoint values themselves live in NetworkURLs.
         */
        String BASE_URL_MESSAGE = "url_message";
        String BASE_URL_IO = "url_io";
        String BASE_URL_MODERATE = "url_moderate";
        String BASE_URL_ACK = "url_ack";
        String LAST_VOTED_STATE = "last_votes_state";
        String LAST_SWIPED_STATE = "last_swiped_state";
        String KEY_PLATFORM_SIGNUP_EVENT_SEND = "signup_event_send";
        String KEY_PLATFORM_SIGNUP_DATE = "signupdate";

        String CACHE_MUTUALLIST = "cache_mutual_list";
        // SignUp Method
        String KEY_PLATFORM_SIGNUP_METHOD = "methodsignup";

        String KEY_USER_VOTE = "user_votes";

        String KEY_LAST_SHOWN_COMMUNITY_FEED = "last_shown_community_feed";


        /**
         * Matches the standard HTTP request header name, although it sits among the preference
         * keys.
         */
        String IF_MODIFIED_SINCE = "If-Modified-Since";
        String AD_SHOWN_STATE = "ad_shown_state";
        String KEY_REWARD_VIDEO_SHOWN = "reward_video_shown";
        String GOOGLE_AD_ID = "google_ad_id";


        String KEY_USEBING = "use_bing";
    }

    /**
     * Request constatnts
     */
    interface RequestConstatnts {
        /**
         * These values can be compared with JsonConstants: AUTH_TOKEN and TIME_ZONE match
         * JsonConstants.AUTH_TOKEN and HeaderConstants.TIMEZONE character for character.
         */
        String AUTH_TOKEN = "auth_token";
        String TIME_ZONE = "timezone";
        String CURRENT_AUTH_TOKEN = "current_user_token";
    }

    /**
     * Hold screen names
     */
    interface ScreenNames {
        /**
         * Values are readable labels containing spaces rather than identifiers, so they are shown
         * or logged as written.
         */
        String INBOX_FRAGMENT = "Inbox Screen";
        String FIND_FRIEND_FRAGMENT = "Find Friend Screen";
        String CHAT_SERVICE_FRAGMENT = "Chat Service Screen";
        String USER_FEED_FRAGMENT = "User Feed Screen";
        String MY_WISHBONE_FRAGMENT = "My Wishbone Screen";
        String MY_WISBONE_DETAIL_FRAGMENT = "My Wishbone DetailScreen";
        String USER_WISHBONE_FRAGMENT = "User Wishbone Screen";
        String GROUP_INFO_FRAGMENT = "Group Info Screen";
        String FOLLOWING_FRAGMENT = "Following Screen";
        String FOLLOWERS_FRAGMENT = "Followers Screen";
        String MUTUAL_FOLLOWERS_FRAGMENT = "Mutual Followers Screen";
    }

    /**
     * Crashlytics constants
     */
    interface CrashLyticsEvenst {
        /**
         * These keys are camelCase strings, unlike the snake_case keys in JsonConstants, so the
         * two sets cannot be swapped.
         */
        String VIEW_NAME = "viewName";
        String AD_PLAYING = "isAdPlaying";
        String AD_NETWORK_NAME = "adNetworkName";
        String APP_IN_BACKGROUND = "isAppInBackground";
        String FEED_TYPE = "feedType";
    }

    /**
     * Holds card type
     */
    class Cardtype {
        /**
         * Each value equals its own field name, so code comparing against the field or against the
         * literal text behaves the same.
         */
        public static final String VIDEOCLASSIC = "VIDEOCLASSIC";
        public static final String CLASSIC = "CLASSIC";
        public static final String OPINION = "OPINION";
    }

    /**
     * API REQUEST ids
     **/
    interface WebServiceRequestIDs {
        /**
         * Request ids are plain ints that tell callbacks which call answered. The numbers 40, 42
         * and 43 are not assigned here, so a new id placed there would collide with nothing in
         * this interface.
         */
        int API_REQUESTID_GET_CARD_DETAILS = 1;
        int API_REQUESTID_GET_FOLLOW_UNFOLLOW_INFO = 2;
        int API_REQUESTID_CHANGE_GROUP_NAME = 3;
        int API_REQUESTID_GET_ADINIT_URL = 4;
        int API_REQUESTID_CONFIGURE_NOTIFICATION = 5;
        int API_REQUEST_GET_FLAGTYPES = 6;
        int API_REQUESTID_LOGIN = 7;
        int API_REQUESTID_UPDATEPASSWORD = 8;
        int API_REQUESTID_SEND_MESSAGE = 9;

        int API_REQUESTID_ACKNOWLEDGENEWOBJECT = 10;
        int API_REQUESTID_GET_CONVINFO = 11;
        int API_REQUESTID_MYPROFILE_DATA = 12;
        int API_REQUESTID_GET_STICKERS_PLAN = 13;
        int API_REQUESTID_UPLOAD_IMAGES = 14;

        int API_REQUESTID_CREATE_CARD = 15;
        int API_REQUESTID_SEND_PURCHASETOSERVER = 16;
        int API_REQUESTID_SEND_VOTESTOSERVER = 17;
        int API_REQUESTID_REPORT_SPAM = 18;
        int API_REQUESTID_GET_CONVERSATIONS = 19;

        int API_REQUESTID_CHECK_SESSION = 20;
        int API_REQUESTID_GET_DAILYPOSTS = 21;
        int API_REQUESTID_GET_DEFAULT_SEARCH = 22;
        int API_REQUESTID_GET_SEARCH_FRND = 23;
        int API_REQUESTID_SEND_CONTACTLIST = 24;

        int API_REQUESTID_SEND_SMSINVITE = 25;
        int API_REQUESTID_GET_FOLLOW_LIST = 26;
        int API_REQUESTID_GET_FRIENDFEED = 27;
        int API_REQUESTID_GET_COMMENT_COUNT = 28;
        int API_REQUESTID_SEARCH_IMAGE = 29;

        int API_REQUESTID_GET_USERWISHBONE = 30;
        int API_REQUESTID_LOGOUT = 31;
        int API_REQUESTID_SEND_SMS = 32;
        int API_REQUESTID_LOGIN_IN_USERNAME = 33;
        int API_REQUESTID_CREATE_CONVERSATION = 34;

        int API_REQUESTID_BLOCKEDLIST = 35;
        int API_REQUESTID_SUBCRIPTION = 36;
        int API_REQUESTID_BLOCKEDLIST_USER = 37;
        int API_REQUESTID_GET_CONFIGURATION = 38;
        int API_REQUESTID_GET_FOLLOWSTAUS = 39;

        int API_REQUESTID_SET_FOLLOWSTAUS = 41;
        int API_REQUESTID_SEND_TIME_EVENT = 44;
        int API_REQUESTID_AD_PLACEMENT = 45;
        int API_REQUESTID_NATIVE_AD_POST = 46;
        int API_REQUESTID_RECORD_ADIMPRESSION = 47;
        int API_REQUESTID_CALL_PIXEL_URL = 48;
        int API_REQUESTID_GET_USER_STATUS = 49;
        int API_REQUESTID_POST_REGISTER_USER = 50;
        int API_REQUESTID_GET_LOGIN = 51;
        int API_REQUESTID_GET_USERID_STATUS = 52;

        // Unfollow
        int API_REQUESTID_SET_UNFOLLOWSTAUS = 53;

        int API_REQUEST_LOG_PACK_EVENT = 54;
        int API_REQUESTID_GET_USERFEED = 53;

        // Profile data
        int API_REQUESTID_PROFILE_DATA = 55;

        /**
         * Assigning a new id means checking the values above by hand, because nothing in an
         * interface of plain ints enforces uniqueness.
         */
        int API_REQUESTID_FOLLOW_DETAILS_BULK = 56;
    }

    /**
     * Contains the constants related to analytics events
     */
    class EventConstants {

        public static final String USERAGE = "UserAge";

        public static final String PLATFORM = "Platform";

        /**
         * Platform labels mix capitalised and lowercase values, so comparisons against recorded
         * platform values are case-sensitive as written.
         */
        public static final String PLATFORM_FB = "Facebook";
        public static final String PLATFORM_TW = "Twitter";
        public static final String PLATFORM_SMS = "sms";
        public static final String PLATFORM_INSTAGRAM = "instagram";
        public static final String EVENT_SIGNUP = "Sign Up";
        public static final String EVENT_SIGNIN = "Sign In";
        public static final String PLATFORM_SKIP = "Skip";
        public static final String PLATFORM_MORE_OPTIONS = "MoreOptions";
        /**
         * The three identifier prefixes end with a slash so an id or path appended to them forms
         * the next segment.
         */
        public static final String IDENTIFIER_PROFILE = "profile/";
        public static final String IDENTIFIER_CARD = "card/";
        public static final String IDENTIFIER_APP = "app/";

        public static final String SHARE_CARD = "shareCard";
        public static final String SHARE_PROFILE = "shareProfile";
        public static final String FROM_USERNAME = "username";
        public static final String PLATFORM_EMAIL = "email";
        public static final String CLIPBOARD = "clipboard";

        public static final String SHARE_APP = "shareApp";

        /**
         * Static and non-final, so both flags start false when the class loads and keep whatever
         * is set for the life of the process; nothing in this file resets them.
         */
        public static boolean IS_MAIN_SCREEN_EVENT_SEND;
        public static boolean IS_FEED_SCREEN_EVENT_SEND;

    }

    int SPLASH_TIMEOUT = 1500;

    /**
     * The three version strings are media types with a +json suffix; SCIMOAPIVERSION and
     * SCIMOAPIVERSION_MODARATE hold identical text, while SCIMOAPIVERSION_IO names a different
     * type and version.
     */
    String SCIMOAPIVERSION = "application/scimo.v2+json";
    String SCIMOAPIVERSION_IO = "application/wishbone.v5+json";
    String SCIMOAPIVERSION_MODARATE = "application/scimo.v2+json";

    /**
     * A charset name in the form accepted by Java's String and URL-encoding APIs that take a
     * charset name.
     */
    String UTF_8 = "UTF-8";
    String URL_GETWISHBONEAPP_COM = "http://appsite.example";

    String SENDER_ID = "YOUR_GCM_SENDER_ID";

    String SESSION_INSTALL_FLAG_SENT = "SESSION_INSTALL_FLAG_SENT";

    /**
     * Matches the package of the imported R class, so it names this app's own package.
     */
    String WISHBONEPACKAGE = "com.evrerio.wishboneapp";
    String SLINGSHOTPACKAGE = "com.evrerio.slingshot";

}
