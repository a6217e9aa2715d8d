/*
 * Shows a live countdown to the end of the pack loaded in the parent BaseFeedFragment, plus a
 * button for creating a card. Each onResume rebuilds the timer from the pack's end date,
 * cancelling any earlier one. The timer ticks once a second and writes hours:minutes:seconds into
 * timerText, and onDestroy cancels it. The create button opens CreateOwnCardActivity only when the
 * "real_user" preference is true. Otherwise, inside HomeActivity, it shows an error alert.
 */
package com.evrerio.wishboneapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evrerio.wishbone.utils.PreferencesManager;
import com.evrerio.wishboneapp.CreateOwnCardActivity;
import com.evrerio.wishboneapp.HomeActivity;
import com.evrerio.wishboneapp.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class CountDownTimerFragment extends Fragment {

    private TextView timerText;

    private CountDownTimer timer;
    private SimpleDateFormat formatter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_countdown, null);
        timerText = (TextView) contentView.findViewById(R.id.textViewTimer);
        View create = contentView.findViewById(R.id.TxtCreate);

        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Users without the "real_user" flag cannot create cards. Outside HomeActivity
                // their click does nothing.
                if (PreferencesManager.getBooleanValueForKey(view.getContext(), "real_user")) {
                    startActivity(new Intent(getActivity(), CreateOwnCardActivity.class));
                } else if (getActivity() != null && getActivity() instanceof HomeActivity) {
                    ((HomeActivity) getActivity()).showErrorAlert("You must have a username to create a card");
                }
            }
        });

        return contentView;
    }


    @Override
    public void onResume() {
        super.onResume();
        if (formatter == null) {
            formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        }
        // The end date is multiplied by 1000, so the code treats it as seconds. The parent must be
        // a BaseFeedFragment with loadedPack set by the time this fragment resumes.
        long endtime = ((BaseFeedFragment) getParentFragment()).loadedPack.getEndDate() * 1000l;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(endtime);
        Calendar now = Calendar.getInstance();

        // The remaining time can be zero or negative once the end has passed. CountDownTimer then
        // finishes at once and shows 00:00:00.
        long millis = calendar.getTimeInMillis() - now.getTimeInMillis();
        // Cancelling first keeps two timers from writing to timerText after repeated resumes.
        if (timer != null) {
            timer.cancel();
        }
        timer = new CountDownTimer(millis, 1000) {
            public void onTick(long millisUntilFinished) {
                // For example, 3,725,000 ms gives 1 hour, 62 − 60 = 2 minutes and 3725 − 3720 = 5
                // seconds, shown as "01:02:05". Hours do not wrap at 24, so 30 hours shows as
                // "30:00:00".
                String hms = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                timerText.setText(hms);
            }

            public void onFinish() {
                timerText.setText("00:00:00");
            }
        };
        timer.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops ticks that would otherwise keep updating timerText after the fragment is gone.
        if (timer != null) {
            timer.cancel();
        }
    }

}
