/*
 * Collects and confirms an email address for sign-up, checking with the server that the address is
 * free while the user types. Text changes in the email field trigger checkEmailAvailibility, which
 * marks the text in calMadeForString and sends a request. The plain-string reply comes back
 * through onSuccess, which either settles the result through showTickOrCross or asks again when
 * the field changed in the meantime. available is set only by a settled free reply, and it gates
 * the Confirm button in onClick, which then stores email and moves the host activity's pager. The
 * password layout is reused, with its texts and hints replaced in onCreateView.
 */
package com.evrerio.wishboneapp;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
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

public class EmailConfirmSignUPFragment extends Fragment implements View.OnClickListener, WebServiceCallback {

    /**
     * Request ID sent with each check and compared in onSuccess and onFailure, so replies to any
     * other request are ignored.
     */
    private static final int REQUEST_CHECK_EMAIL_AVAILIBILITY = WebServiceRequestIDs.API_REQUESTID_GET_USER_STATUS;

    private EditText editTextUserHandle;
    private EditText edittextemail;
    private ProgressBar spinner;
    private EditText edittextConfirmemail;
    private TextView txtSet;
    private WebServiceManager webServiceManager;
    /**
     * Holds the text a request is in flight for; null means no request is pending. It is set
     * before a request and cleared by showTickOrCross or onFailure.
     */
    private String calMadeForString = null;
    /**
     * Set true only by showTickOrCross and read by onClick, so Confirm stays blocked until a check has
     * answered that the address is free.
     */
    private boolean available = false;
    private String title = "Enter your email";
    private String Desc = "If you ever forget your password, you can recover your account through this email";
    /**
     * Last text sent for checking or accepted by Confirm; the host reads it through getEmail, and
     * changePage uses it to decide whether the host's update() runs.
     */
    private String email = "";

    /** For getting selected email
     */
    public String getEmail() {
        return email;
    }

    /** For setting email. If the given email is empty, the email and confirm email fields are cleared.
     */
    public void setEmail(String email) {
        this.email = email;
        // Fields are cleared only when the new value is empty; a non-empty value updates only the
        // field email and leaves the shown text as it is. The null checks cover calls made before
        // onCreateView has found the views.
        if(edittextemail!=null&&!TextUtils.isEmpty(edittextemail.getText().toString())&&TextUtils.isEmpty(email)){
            edittextemail.setText("");
        }
        if(edittextConfirmemail!=null&&!TextUtils.isEmpty(edittextConfirmemail.getText().toString())&&TextUtils.isEmpty(email)){
            edittextConfirmemail.setText("");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_password, null);

        ((TextView) view.findViewById(R.id.txtpassword)).setText(title);
        webServiceManager = new WebServiceManager();

        ((TextView) view.findViewById(R.id.txt)).setText(Desc);

        // editTextUserHandle and edittextemail both take the same view, so the text watcher below
        // and the Confirm checks work on one field.
        editTextUserHandle = view.findViewById(R.id.edittextpassword);
        edittextemail = view.findViewById(R.id.edittextpassword);
        spinner = (ProgressBar) view.findViewById(R.id.progressBar);
        edittextConfirmemail = view.findViewById(R.id.edittextconfirmpassword);
        edittextemail.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        edittextConfirmemail.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        edittextConfirmemail.setHint("confirm email address");
        // Both fields are capped at 256 characters; setFilters replaces any filters the layout
        // gave them.
        edittextConfirmemail.setFilters(new InputFilter[]{new InputFilter.LengthFilter(256)});
        edittextemail.setHint("Email address");
        edittextemail.setFilters(new InputFilter[]{new InputFilter.LengthFilter(256)});
        txtSet = view.findViewById(R.id.txt_set);
        txtSet.setText("Confirm");
        txtSet.setOnClickListener(this);

        View backView = view.findViewById(R.id.imageView_back);
        backView.setOnClickListener(this);

        editTextUserHandle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Any edit voids an earlier result, so Confirm stays blocked until a fresh check
                // answers.
                available = false;
                if (s.toString().length() > 2 && calMadeForString == null && Utility.isValidEmail( editTextUserHandle.getText().toString())) {
                    checkEmailAvailibility(editTextUserHandle.getText().toString());
                } else if (s.toString().length() <= 2) {
                    // A pending request stays marked, so its reply is compared with later text.
                    String pending = calMadeForString;
                    // At two characters or fewer the field is reset through showTickOrCross(0),
                    // which hides the spinner but sets no error at this length.
                    showTickOrCross(0);
                    calMadeForString = pending;
                }

            }

        });

        return view;
    }

    @Override
    public void onClick(View v) {

        if (v == txtSet) {
            // Checks run in order and stop at the first failure, each with a toast and a shake of
            // the field at fault.
            if (edittextemail == null || edittextemail.getText().toString().isEmpty() ) {
                Utility.showToast(getActivity(), "Email can not be blank", Toast.LENGTH_LONG);
                YoYo.with(Techniques.RubberBand).duration(300).playOn(edittextemail);
                return;
            }
            if ( !Utility.isValidEmail(edittextemail.getText().toString())) {
                Utility.showToast(getActivity(), "Not a valid email", Toast.LENGTH_LONG);
                YoYo.with(Techniques.RubberBand).duration(300).playOn(edittextemail);
                return;
            }
            // available is false not only for a taken address but also while a check is pending,
            // after a failed request, or when no check was sent, so this message shows in each of
            // those cases.
            if(!available)
            {
                Utility.showToast(getActivity(), "Email already is in use", Toast.LENGTH_LONG);
                YoYo.with(Techniques.RubberBand).duration(300).playOn(edittextemail);
                return;
            }
            if (edittextConfirmemail == null || edittextConfirmemail.getText().toString().isEmpty() ) {
                Utility.showToast(getActivity(), "Confirm email can not be blank", Toast.LENGTH_LONG);
                YoYo.with(Techniques.RubberBand).duration(300).playOn(edittextConfirmemail);
                return;
            }

            if (!edittextConfirmemail.getText().toString().equals(edittextemail.getText().toString())) {
                Utility.showToast(getActivity(), "Email do not match", Toast.LENGTH_LONG);
                YoYo.with(Techniques.RubberBand).duration(300).playOn(edittextConfirmemail);
                YoYo.with(Techniques.RubberBand).duration(300).playOn(edittextemail);
                return;
            }
            // email is stored before changePage, which calls the host's update() only when email
            // is non-empty.
            email = edittextemail.getText().toString();
            // The target page depends on the host: 1 in SignUpWithEmailActivity, 2 in
            // UserNameActivity; any other host leaves the pager alone.
            if (getActivity() instanceof SignUpWithEmailActivity) {
                changePage(1);
            } else if (getActivity() instanceof UserNameActivity) {
                changePage(2);
            }
        }
        else  if (v.getId() == R.id.imageView_back) {
            if (getActivity() != null){
                if (getActivity() instanceof SignUpWithEmailActivity) {
                    ((SignUpWithEmailActivity) getActivity()).onBackPressed();
                } else if (getActivity() instanceof UserNameActivity) {
                    ((UserNameActivity) getActivity()).onBackPressed();
                    editTextUserHandle.setError(null);
                }
            }
        }
    }

    /**
     * Marks the field's current text as pending in calMadeForString and copies it to email, then
     * sends it as the email query parameter. The reply arrives in onSuccess or onFailure under
     * REQUEST_CHECK_EMAIL_AVAILIBILITY.
     */
    private void checkEmailAvailibility(String hashtag) {
        calMadeForString = editTextUserHandle.getText().toString();
        editTextUserHandle.setError(null);
        spinner.setVisibility(View.VISIBLE);
        email = editTextUserHandle.getText().toString();
        try {
            // UTF-8 URL encoding keeps characters such as '+' and '@' from breaking the query: '+'
            // becomes %2B and '@' becomes %40.
            String Url = WishboneConstants.NetworkURLs.BASE_URL_IO + "/user?email=" + URLEncoder.encode(email, "UTF-8");
            webServiceManager.checkUserAvalibilty(Url
                    , REQUEST_CHECK_EMAIL_AVAILIBILITY, this);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the host's pager to page and, when email is set, asks the host to update. It returns
     * at once if the fragment is not attached to an activity.
     */
    private void changePage(int page) {
        if (getActivity() == null)
            return;

        if (getActivity() instanceof SignUpWithEmailActivity) {
            ((SignUpWithEmailActivity) getActivity()).setPagerCurrentItem(page);
            if(!TextUtils.isEmpty(email)) {
                ((SignUpWithEmailActivity) getActivity()).update();
            }
        }
        if (getActivity() instanceof UserNameActivity) {
            ((UserNameActivity) getActivity()).setPagerCurrentItem(page);
            if(!TextUtils.isEmpty(email)) {
                ((UserNameActivity) getActivity()).update();
            }
        }
    }

    @Override
    public void onSuccess(int request_code, JSONObject jsonObject) {

    }

    @Override
    public void onSuccess(int request_code, JSONArray jsonArray) {

    }

    /**
     * Only the plain-string reply is handled. JSON replies are ignored, which leaves
     * the spinner visible and available unchanged.
     */
    @Override
    public void onSuccess(int requestCode, String response) {
        if (requestCode == REQUEST_CHECK_EMAIL_AVAILIBILITY) {

            // A reply that arrives after the fragment has left its activity is dropped before any
            // view is touched.
            if (getActivity() == null) {
                return;
            }
            // The field is read again so the reply can be matched against the text the user sees
            // now.
            email =  editTextUserHandle.getText().toString();
            // A blank or whitespace-only body means the address is free; any other body means it
            // is taken.
            if (response != null && response.toString().trim().length() == 0) {

                // The tick is shown only if the text is unchanged since the request; otherwise the
                // answer belongs to older text.
                if (calMadeForString != null && calMadeForString.equals(email)) {
                    showTickOrCross(1);
                } else {
                    showTickOrCross(0);
                    checkEmailAvailibility(email); // the text changed meanwhile, ask again for the current text
                }
            } else if (response != null && response.toString().trim().length() > 0) {

                // A taken answer for older text is not shown, and a new check goes out for the
                // current text instead. When the text is unchanged, or no request was marked, the
                // cross is shown.
                if (calMadeForString != null && !calMadeForString.equals(email)) {
                    checkEmailAvailibility(email); // the text changed meanwhile, ask again for the current text
                } else {
                    showTickOrCross(0);
                }

            }
        }
    }

    /**
     * Settles a check: 0 marks the address unavailable, and any other value marks it free. Both
     * paths clear calMadeForString and hide the spinner, so the text watcher can start a new
     * check.
     */
    private void showTickOrCross(int returnCode) {
        calMadeForString = null;
        if (returnCode == 0) {
            Log.d("TAG_TEST", "SOUNDS BAD NAME");
            spinner.setVisibility(View.GONE);
            // The error shows only for text longer than two characters, so text cut down to a
            // short length is left without an "Unavailable" error.
            if (editTextUserHandle.getText().length() > 2) {
                editTextUserHandle.setError("Unavailable");
            }
            available = false;
            if (editTextUserHandle != null && TextUtils.isEmpty(editTextUserHandle.getText())) {
                spinner.setVisibility(View.GONE);
            }

        } else {
            Log.d("TAG_TEST", "SOUNDS GOOD NAME");
            spinner.setVisibility(View.GONE);
            editTextUserHandle.setError(null);
            available = true;
        }

    }

    @Override
    public void onFailure(int request_code, VolleyError error) {
        // A failed request ends the pending state without a result, so the next edit can start a
        // new check while Confirm stays blocked.
        if (request_code == REQUEST_CHECK_EMAIL_AVAILIBILITY) {
            calMadeForString = null;
            available = false;
            spinner.setVisibility(View.GONE);
        }
    }
}
