/*
 * Lets the user pick the backend environment from a single-choice dialog that appears each time
 * this activity resumes, with Scimo.getEnvironment() preselected. Picking an item stores its index
 * under CHOSEN_ENVIRONMENT and shows a toast. After 1.5 seconds it finishes the activity and ends
 * the process. Dismissing the dialog without a choice only finishes the activity.
 * SciMoConstants.getBaseURL reads that stored value in debuggable builds.
 */
package com.evrerio.scimo.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.evrerio.scimo.Scimo;
import com.evrerio.scimo.util.PreferencesManager;
import com.evrerio.scimo.util.SciMoConstants;
import com.evrerio.solomon_client.R;

public class EnvironmentChooserActivity extends Activity {

    private static final String LOG_TAG = EnvironmentChooserActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_environment_chooser);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Item positions 0, 1 and 2 line up with ENV_PROD, ENV_STAGE and ENV_DEV, because the
        // clicked position is stored as the environment value unchanged.
        CharSequence[] items = new CharSequence[]{"Production", "Staging", "Development"};
        // The dialog is built in onResume, so it shows again whenever the activity returns to the
        // foreground. dismiss() in the click handler also fires the dismiss listener, so finish()
        // runs before the delayed process kill.
        new AlertDialog.Builder(this)
                .setTitle("Choose an environment")
                .setSingleChoiceItems(
                        items,
                        Scimo.getEnvironment(),
                        (dialog, which) -> {
                            // For example, tapping "Staging" stores 1, and getBaseURL maps 1 to
                            // the stage hosts.
                            PreferencesManager.putInt(getApplicationContext(), SciMoConstants.CHOSEN_ENVIRONMENT, which);
                            dialog.dismiss();

                            // "Prod" stays the label for any value outside 0 to 2.
                            String environment = "Prod";
                            switch (Scimo.getEnvironment()) {
                                case SciMoConstants.ENV_PROD:
                                    environment = "Prod";
                                    break;
                                case SciMoConstants.ENV_STAGE:
                                    environment = "Stage";
                                    break;
                                case SciMoConstants.ENV_DEV:
                                    environment = "Dev";
                                    break;
                            }
                            Toast.makeText(this, String.format("Switched to %s. Please relaunch the app.", environment), Toast.LENGTH_LONG).show();
                            Log.d(LOG_TAG, String.format("Switched to %s. App exiting", environment));

                            // The 1500 ms delay lets the long toast appear before the process
                            // ends.
                            new Handler().postDelayed(() -> {
                                finish();
                                android.os.Process.killProcess(android.os.Process.myPid());
                                System.exit(1);
                            }, 1500);
                        })
                .setOnDismissListener(dialog -> finish())
                .show();
    }
}
