/*
 * Sets up the process-wide React Native host and the third-party SDKs when the app starts.
 * attachBaseContext installs MultiDex before onCreate runs. onCreate logs, calls
 * DexBridge.appClassOnCreateBefore, then runs a static helper that reaches Application.onCreate
 * through super$onCreate, starts Branch, initialises SoLoader and registers the Appboy lifecycle
 * listener. The host builds its packages from the autolinked PackageList plus an adapter over the
 * unimodules registry in mModuleRegistryProvider, with developer support off and "index" as the JS
 * entry module.
 */
package com.evrerio.wishboneapp;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.appboy.AppboyLifecycleCallbackListener;
import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.soloader.SoLoader;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.evrerio.wishboneapp.generated.BasePackageList;

import io.branch.rnbranch.RNBranchModule;

import java.util.List;

import javax.annotation.Nullable;

import org.unimodules.adapters.react.ModuleRegistryAdapter;
import org.unimodules.adapters.react.ReactModuleRegistryProvider;

public class MainApplication extends Application implements ReactApplication {
      /**
       * Built once from the generated base package list and shared with getPackages, so the
       * modules in that list reach React through the adapter.
       */
      private final ReactModuleRegistryProvider mModuleRegistryProvider = new ReactModuleRegistryProvider(new BasePackageList().getPackageList());
      private final ReactNativeHost mReactNativeHost =
          new ReactNativeHost(this) {
            @Override
            public boolean getUseDeveloperSupport() {
              // Developer support is off, so the JS bundle is not fetched from a development
              // server.
              return false;
            }

            @Override
            protected List<ReactPackage> getPackages() {
              @SuppressWarnings("UnnecessaryLocalVariable")
              List<ReactPackage> packages = new PackageList(this).getPackages();
              // The adapter is appended after the autolinked packages, so the unimodules registry
              // sits alongside them in one list.
              packages.add(new ModuleRegistryAdapter(mModuleRegistryProvider));
              return packages;
            }

        // Both bundle overrides defer to the defaults, so no custom bundle path or asset name is
        // set.
        @Override
        protected @Nullable String getJSBundleFile() {
          return super.getJSBundleFile();  
        }

        @Override
        protected @Nullable String getBundleAssetName() {
          return super.getBundleAssetName();  
        }

            @Override
            protected String getJSMainModuleName() {
              return "index";
            }
          };

      @Override
      public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
      }
  
  /**
   * Both flags return true and feed the AppboyLifecycleCallbackListener constructor, turning on
   * session handling and in-app message registration.
   */
  private boolean inAppMessagingRegistrationEnabled() {
    return true;
  }
  private boolean sessionHandlingEnabled() {
    return true;
  }
  private static void initializeFlipper(Context context) {
  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base); 
    // MultiDex must be installed here, before onCreate, so classes in secondary dex files can load
    // for the startup code that follows.
    MultiDex.install(this);
  }

  @Override
  public void onCreate() {
    Logger.d("SafeDK|SafeDK: App> Lcom/evrerio/wishboneapp/MainApplication;->onCreate()V");
    // Runs before the helper, and so before Application.onCreate itself.
    DexBridge.appClassOnCreateBefore(this);
    safedk_MainApplication_onCreate_497c67afa4dbee0359667277d62fa7f6(this);
    
  }

    /**
     * Lets the static helper, which cannot use super, still reach Application.onCreate.
     */
    private void super$onCreate() {
        super.onCreate();
    }

    /**
     * Order matters: Application.onCreate first, then the Branch instance, then SoLoader so React
     * Native can load native libraries, then the lifecycle callbacks, which only see activities
     * started after registration.
     */
    public static void safedk_MainApplication_onCreate_497c67afa4dbee0359667277d62fa7f6(MainApplication mainApplication) {
        mainApplication.super$onCreate();
        RNBranchModule.getAutoInstance(mainApplication);
        SoLoader.init(mainApplication, false);
        mainApplication.registerActivityLifecycleCallbacks(new AppboyLifecycleCallbackListener(mainApplication.sessionHandlingEnabled(), mainApplication.inAppMessagingRegistrationEnabled()));
      }
}
