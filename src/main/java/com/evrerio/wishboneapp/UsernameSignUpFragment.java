/*
 * Checks a user handle against the server as it is typed. Each edit longer than two characters
 * starts a lookup unless one is already in flight, and the reply sets the available flag and the
 * field's error. calMadeForString is the state the text watcher, checkUserName and the replies
 * share: checkUserName sets it and showTickOrCross clears it. That keeps at most one lookup
 * running, and a reply for stale text triggers a lookup of the current text. Next only accepts a
 * handle of three or more characters that is marked available and not still being checked.
 */
package com.evrerio.wishboneapp;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.evrerio.wishbone.networkhandlers.WebServiceCallback;
import com.evrerio.wishbone.networkhandlers.WebServiceManager;
import com.evrerio.wishbone.utils.Utility;
import com.evrerio.wishbone.utils.WishboneConstants;
import com.evrerio.wishbone.utils.WishboneConstants.WebServiceRequestIDs;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Username page of the sign-up pagers: checks with the server that the typed handle is free and
 * then moves the host on to its password page (page 2 in SignUpWithEmailActivity, page 1 in
 * UserNameActivity). A handle equal to the "username" extra of the host is the user's own and
 * counts as free.
 */
public class UsernameSignUpFragment extends Fragment implements View.OnClickListener, WebServiceCallback {

    /**
     * The shared request id lets onSuccess and onFailure tell this lookup's replies from any
     * others.
     */
    private static final int REQUEST_CHECK_USERNAME_AVAILIBILITY = WebServiceRequestIDs.API_REQUESTID_GET_USERID_STATUS;

    private EditText editTextUserHandle;
    private ProgressBar spinner;
    private TextView txtSet;
    private WebServiceManager webServiceManager;
    /**
     * The text a check is in flight for; null when none is pending.
     */
    private String calMadeForString = null;
    /**
     * True only after a reply found the handle free or the text matched the user's own handle;
     * every other showTickOrCross result sets it false.
     */
    private boolean available = false;
    /**
     * Null when the host was started without a "username" extra; no typed text then equals it, so
     * every handle goes through a lookup.
     */
    private String ownUserName;
    /**
     * Written only when Next passes every check, so it stays "" until then.
     */
    private String userName = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_username, null);
        webServiceManager = new WebServiceManager();
        editTextUserHandle = (EditText) view.findViewById(R.id.edittextusername);
        spinner = (ProgressBar) view.findViewById(R.id.progressBar);
        txtSet = (TextView) view.findViewById(R.id.txt_set);
        txtSet.setOnClickListener(this);
        view.findViewById(R.id.imageView_back).setOnClickListener(this);

        editTextUserHandle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Own handle counts as free without a lookup. Example with own handle "alice":
                // typing "alic" starts a lookup, then "alice" calls showTickOrCross(1), which
                // clears the pending mark, so the later reply for "alic" is ignored in onSuccess.
                if (s.toString().equals(ownUserName)) {
                    showTickOrCross(1);
                } else if (s.toString().length() > 2 && calMadeForString == null) {
                    checkUserName();
                } else if (s.toString().length() <= 2) {
                    // A pending check stays marked, so its reply is compared with later text.
                    String pending = calMadeForString;
                    // showTickOrCross nulls calMadeForString, hence the save before it and the
                    // restore after it.
                    showTickOrCross(0);
                    calMadeForString = pending;
                }
            }
        });
        // The watcher is already attached, so setText below fires afterTextChanged and marks the
        // own handle available at once.
        ownUserName = getActivity().getIntent().getStringExtra("username");
        if (!TextUtils.isEmpty(ownUserName)) {
            editTextUserHandle.setText(ownUserName);
        }
        return view;
    }

    private void checkUserName() {
        // The exact text sent is kept so the reply can be compared with whatever is in the field
        // when it arrives.
        calMadeForString = editTextUserHandle.getText().toString();
        spinner.setVisibility(View.VISIBLE);
        // Clears a previous "Unavailable" mark while the new lookup runs.
        editTextUserHandle.setError(null);
        try {
            // URL encoding keeps spaces, & and similar characters inside the username parameter.
            // UTF-8 support is required of every Java runtime, so the catch is not expected to
            // run.
            String url = WishboneConstants.NetworkURLs.BASE_URL_IO + "/user?username=" + URLEncoder.encode(calMadeForString, "UTF-8");
            webServiceManager.checkUserAvalibilty(url, REQUEST_CHECK_USERNAME_AVAILIBILITY, this);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void showTickOrCross(int returnCode) {
        // Every result ends the pending check, so the next edit may start a new lookup.
        calMadeForString = null;
        spinner.setVisibility(View.GONE);
        available = returnCode == 1;
        // The error shows only for a rejected handle of three or more characters; e.g. "ab" with
        // code 0 sets available false but shows no error, and the length checks in onClick handle
        // it instead.
        editTextUserHandle.setError(!available && editTextUserHandle.length() > 2 ? "Unavailable" : null);
    }

    @Override
    public void onClick(View v) {
        if (v == txtSet) {
            String handle = editTextUserHandle.getText().toString();
            if (handle.isEmpty()) {
                Utility.showToast(getActivity(), "Username can not be blank", Toast.LENGTH_SHORT);
                YoYo.with(Techniques.RubberBand).duration(300).playOn(editTextUserHandle);
                return;
            }
            if (handle.length() < 3) {
                Utility.showToast(getActivity(), "Username should be of minimum 3 characters", Toast.LENGTH_SHORT);
                YoYo.with(Techniques.RubberBand).duration(300).playOn(editTextUserHandle);
                return;
            }
            // A lookup still in flight blocks Next even if an earlier reply said free, because
            // available may belong to older text.
            if (!available || calMadeForString != null) {
                Utility.showToast(getActivity(), "Username already is in use", Toast.LENGTH_SHORT);
                YoYo.with(Techniques.RubberBand).duration(300).playOn(editTextUserHandle);
                return;
            }
            userName = handle;
            Utility.hideKeyboard(getActivity(), editTextUserHandle);
            // The password page sits at index 2 in the email sign-up pager and at index 1 in
            // UserNameActivity; any other host stays on this page.
            if (getActivity() instanceof SignUpWithEmailActivity) {
                ((SignUpWithEmailActivity) getActivity()).setPagerCurrentItem(2);
            } else if (getActivity() instanceof UserNameActivity) {
                ((UserNameActivity) getActivity()).setPagerCurrentItem(1);
            }
        } else if (v.getId() == R.id.imageView_back && getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    /**
     * The handle accepted with Next.
     */
    public String getUserName() {
        return userName;
    }

    /**
     * The text in the field now; null before the page has been created.
     */
    public String getCurrentUserHandle() {
        return editTextUserHandle == null ? null : editTextUserHandle.getText().toString();
    }

    /**
     * An empty body means no user has the handle. A reply for text the user has changed since is
     * dropped and the current text is checked instead; a reply after the check was called off is
     * ignored.
     */
    @Override
    public void onSuccess(int requestCode, String response) {
        // Ignored: other request ids, a detached fragment, a null body, and replies arriving after
        // the pending mark was cleared.
        if (requestCode != REQUEST_CHECK_USERNAME_AVAILIBILITY || getActivity() == null
                || response == null || calMadeForString == null) {
            return;
        }
        String current = editTextUserHandle.getText().toString();
        // The field changed after this lookup was sent, so the reply no longer describes it. The
        // current text is treated like a fresh edit.
        if (!calMadeForString.equals(current)) {
            calMadeForString = null;
            if (current.equals(ownUserName)) {
                showTickOrCross(1);
            } else if (current.length() > 2) {
                checkUserName();
            } else {
                showTickOrCross(0);
            }
        } else {
            // A blank body, whitespace included, means free; any other text means a user already
            // has the handle.
            showTickOrCross(response.trim().length() == 0 ? 1 : 0);
        }
    }

    @Override
    public void onSuccess(int requestCode, JSONObject response) {
    }

    @Override
    public void onSuccess(int requestCode, JSONArray response) {
    }

    @Override
    public void onFailure(int requestCode, VolleyError error) {
        // Only a pending lookup's failure counts; it marks the handle unavailable, so Next stays
        // blocked until an edit starts a lookup that succeeds.
        if (requestCode == REQUEST_CHECK_USERNAME_AVAILIBILITY && getActivity() != null && calMadeForString != null) {
            showTickOrCross(0);
        }
    }
}
