package com.evrerio.wishboneapp;

/**
 * Robolectric runs this in place of WishboneApplicaiton: the host gives the app no native library
 * folder, which SoLoader (started by Fresco) needs to exist.
 */
public class TestWishboneApplicaiton extends WishboneApplicaiton {

    @Override
    public void onCreate() {
        getApplicationInfo().nativeLibraryDir = getCacheDir().getAbsolutePath();
        super.onCreate();
    }
}
