/*
 * Supplies the Expo module packages the app uses as a list of unimodules Package objects, with one
 * method that builds a fresh instance of each of seventeen packages and returns them together.
 */
package com.evrerio.wishboneapp.generated;

import org.unimodules.core.interfaces.Package;

import expo.modules.cellular.CellularPackage;
import expo.modules.constants.ConstantsPackage;
import expo.modules.errorrecovery.ErrorRecoveryPackage;
import expo.modules.filesystem.FileSystemPackage;
import expo.modules.font.FontLoaderPackage;
import expo.modules.imageloader.ImageLoaderPackage;
import expo.modules.imagemanipulator.ImageManipulatorPackage;
import expo.modules.imagepicker.ImagePickerPackage;
import expo.modules.inapppurchases.InAppPurchasesPackage;
import expo.modules.keepawake.KeepAwakePackage;
import expo.modules.lineargradient.LinearGradientPackage;
import expo.modules.location.LocationPackage;
import expo.modules.network.NetworkPackage;
import expo.modules.permissions.PermissionsPackage;
import expo.modules.securestore.SecureStorePackage;
import expo.modules.splashscreen.SplashScreenPackage;
import expo.modules.sqlite.SQLitePackage;

import java.util.Arrays;
import java.util.List;

/**
 * Holds no fields, so every call and every instance of this class gives an equal result.
 */
public class BasePackageList {
  /**
   * Each call constructs new package objects, so two calls never share instances, and the list
   * keeps the order written below.
   */
  public List<Package> getPackageList() {
    // Arrays.asList returns a fixed-size list, so add or remove throws
    // UnsupportedOperationException; the explicit Package type argument types the list as List of
    // Package.
    return Arrays.<Package>asList(
        new CellularPackage(),
        new ConstantsPackage(),
        new ErrorRecoveryPackage(),
        new FileSystemPackage(),
        new FontLoaderPackage(),
        new ImageLoaderPackage(),
        new ImageManipulatorPackage(),
        new ImagePickerPackage(),
        new InAppPurchasesPackage(),
        new KeepAwakePackage(),
        new LinearGradientPackage(),
        new LocationPackage(),
        new NetworkPackage(),
        new PermissionsPackage(),
        new SecureStorePackage(),
        new SplashScreenPackage(),
        new SQLitePackage()
    );
  }
}
