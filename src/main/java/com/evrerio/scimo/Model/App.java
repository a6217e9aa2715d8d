package com.evrerio.scimo.Model;

/**
 * Uninstall date stays null until set.
 */
public class App {
    public String packName;
    public String installDate;
    public String uninstallDate;

    public App(String packName, String installDate) {
        this.packName = packName;
        this.installDate = installDate;
    }
}
