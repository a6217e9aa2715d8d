/*
 * Shared string keys: PreferenceConstants names the preferences file and the keys
 * PreferencesManager reads and writes, and HeaderConstants names the HTTP headers
 * StandardHeadersInterceptor sets.
 */
package com.evrerio.mammothsdk.utility;

public class MammothConstants {

    public static final String MISSING_PERMISSION = "missing_permission";
    public static final String NO_CONNECTION = "NO_CONNECTION";

    public class PreferenceConstants {
        /**
         * Must match the file name CustomBackupAgent backs up, or the stored ids drop out of
         * backups.
         */
        public static final String PREFERENCES_FILE = "com.evrerio.mammothsdk.preferences";
        public static final String GOOGLE_ADVERTISER_ID = "google_advertiser_id";
        /**
         * Keys for the UUIDs the header interceptor creates once and reuses; renaming one makes
         * existing installs look new, as a fresh UUID would be generated.
         */
        public static final String INSTALLATION_ID = "installation_id";
        public static final String DEVICE_ID = "device_id";
        public static final String LOCAL_ID = "local_id";
    }

    public class HeaderConstants {
        /**
         * The interceptor's getInstanceId reads a preferences key with this same text.
         */
        public final static String ANDROID_INSTANCE_ID = "android-instance-id";
        public final static String PLATFORM_DEVICE_ID = "Platform-Device-Id";
        public final static String SCIMO_LOCAL_ID = "Scimo-Local-Id";
        public final static String COUNTRY = "Country";
        public final static String INSTALLATION_ID = "Installation-Id";
        public final static String CONNECTION_TYPE = "Connection-Type";
        public final static String DEVICE_NAME = "Device-Name";
        public final static String CARRIER = "Carrier";
        public final static String TIMEZONE = "Timezone";
        public final static String CONTENT_TYPE = "Content-Type";
        public final static String API_VERSION = "API-Version";
        public final static String DEVICE_TYPE = "Device-Type";
        public final static String APP_VERSION = "App-Version";
        public final static String OS_VERSION = "OS-Version";
        public final static String SCIMO_APP_ID = "Scimo-App-ID";
        public final static String GOOGLE_ADVERTISER_ID = "Google-Advertiser-Id";
        public final static String ANDROID_ID = "Android-Id";
    }

}
