/*
 * Backup agent that registers a single SharedPreferencesBackupHelper, under the key "prefs", for
 * the file named after the package plus "_preferences". That is the file
 * PreferenceManager.getDefaultSharedPreferences uses.
 */
package com.dramevel.lightmanager2;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.Context;

public class MyBackupAgent extends BackupAgentHelper {

    private static String getPrefsName(Context context) {
    	return context.getPackageName() + "_preferences";
	}

	@Override
    public void onCreate() {
        SharedPreferencesBackupHelper helper =
            new SharedPreferencesBackupHelper(this, getPrefsName(this));
        addHelper("prefs", helper);
    }
    
}
