/*
 * Backup agent that includes one SharedPreferences file in Android backup and restore, logging
 * each pass; the work is done by the SharedPreferencesBackupHelper registered in onCreate.
 */
package com.evrerio.mammothsdk.backup;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.SharedPreferencesBackupHelper;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.IOException;

public class CustomBackupAgent extends BackupAgentHelper {
    /**
     * Same name as PreferenceConstants.PREFERENCES_FILE, so the ids PreferencesManager stores are
     * the ones backed up.
     */
    static final String PREFS = "com.evrerio.mammothsdk.preferences";
    /**
     * Key prefix the helper's entries are filed under; changing it would stop restores matching
     * data saved under the old prefix.
     */
    static final String PREFS_BACKUP_KEY = "prefs";
    private static final String TAG = "CustomBackupAgent";

    @Override
    public void onCreate() {
        SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this, PREFS);
        addHelper(PREFS_BACKUP_KEY, helper);
        Log.i(TAG, " onCreate");
    }

    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState)
            throws IOException {
        super.onBackup(oldState, data, newState);
        Log.i(TAG, " onBackup");
    }

    public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) throws IOException {
        super.onRestore(data, appVersionCode, newState);
        Log.i(TAG, " onRestore");
    }

}
