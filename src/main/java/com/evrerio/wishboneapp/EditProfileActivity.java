/*
 * Lets the user edit their profile. The fields are filled from a UserProfile passed as JSON in the
 * launching intent, and the username and email are checked for availability while the user types,
 * through WebServiceManager callbacks that land in the onSuccess and onFailure overloads. The
 * fields calMadeForString and calledMadeForEmail hold the text whose check is in flight, so a
 * reply is applied only if the field still holds that text; otherwise a new check is sent. Saving
 * runs a chain: an optional cover upload, then an optional profile picture upload, then the
 * profile update under request id 8, whose reply finishes the activity. Picture choices come back
 * through onActivityResult after permission requests, and onResume can reload the session and
 * profile from the server.
 */
package com.evrerio.wishboneapp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.AccessToken;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.evrerio.wishbone.entity.WBSessionManager;
import com.evrerio.wishbone.entity.profile.UserProfile;
import com.evrerio.wishbone.networkhandlers.HeaderJsonObjRequest;
import com.evrerio.wishbone.networkhandlers.SavedResponseData;
import com.evrerio.wishbone.networkhandlers.VolleyManager;
import com.evrerio.wishbone.networkhandlers.WebServiceCallback;
import com.evrerio.wishbone.networkhandlers.WebServiceManager;
import com.evrerio.wishbone.utils.PreferencesManager;
import com.evrerio.wishbone.utils.PressedStateOnTouchListener;
import com.evrerio.wishbone.utils.StickerManager;
import com.evrerio.wishbone.utils.TwitterUtil;
import com.evrerio.wishbone.utils.Utility;
import com.evrerio.wishbone.utils.WishboneConstants.WebServiceRequestIDs;
import com.evrerio.wishboneapp.activities.BaseCardActivity;
import com.evrerio.wishboneapp.dataManagers.ProfileManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.evrerio.wishbone.utils.WishboneConstants.NetworkURLs.BASE_URLS;
import static com.evrerio.wishbone.utils.WishboneConstants.NetworkURLs.BASE_URL_IO;

public class EditProfileActivity extends BaseCardActivity implements
        OnClickListener, WebServiceCallback {
    /**
     * Target file for a camera capture. It is created in dispatchTakePictureIntent and read again
     * in onActivityResult to show and record the photo, since the camera writes to this file
     * instead of returning the image in the result intent.
     */
    private File photoFile = null;

    private SimpleDateFormat simpleDateFormat;
    private SimpleDateFormat server_formatter;

    /**
     * Request codes for startActivityForResult, which onActivityResult uses to tell the returning
     * screens apart. The login screen uses the literal 123, which is not one of these constants.
     */
    static final int REQUEST_TAKE_PHOTO = 1;
    static final int REQUEST_GALLERY_PHOTO = 2;
    static final int REQUEST_WEB_PHOTO = 3;
    static final int REQUEST_STICKER_PHOTO = 4;
    static final int REQUEST_OTP = 5;
    static final int REQUEST_USERNAME = 6;
    static final int REQUEST_GALLERY_PHOTO_COVER = 7;
    /**
     * Intent extra key carrying the UserProfile as a JSON string, parsed with Gson in onCreate.
     */
    public static final String EXTRA_DATA = "data_extra";
    private UserProfile profileData;
    private EditText editTextUserHandle;
    private TextView textUserHandle;
    private EditText editTextUserName;
    private EditText editTextEmail;
    private EditText editTextUserStatus;
    private EditText linkUrl;

    private TextView textGender;
    private EditText bio;
    private EditText link;
    private TextView done;

    private ImageView imageViewPic;
    /**
     * Shows the cover image itself, while imageViewCover is the tap target that picks a new one.
     */
    private ImageView imageViewCoverPhoto;
    private ImageView imageViewCover;
    private View backgroundView;
    private RelativeLayout layoutOption;
    private Button google;
    private Button gallery;
    private Button camera;
    private TextView textphone;
    private String profilepicPath = null;
    /**
     * Same role as profilepicPath, for the cover picture.
     */
    private String coverpicPath = null;
    private boolean IscallMade = false;
    /**
     * Username text whose availability request is in flight, or null when none is pending. While
     * it is non-null, further typing sends no new request; the reply handler compares it with the
     * field and re-checks if they differ.
     */
    private String calMadeForString = null;
    private WebServiceManager webServiceManager;
    private RelativeLayout sticker;
    private Button cancel;
    /**
     * spinner belongs to the username check and spinnerEmail to the email check. The username
     * spinner's visibility also blocks saving while a check is running.
     */
    private ProgressBar spinner, spinnerEmail;
    private ImageView tick, imageviewEmailtick;
    /**
     * Set once a new profile or cover picture has been chosen. On save, these flags decide which
     * uploads run before the profile update.
     */
    private boolean isProfileChanged = false;
    private boolean isCoverChanged = false;
    private TextView cancelEdit;
    private TextView cancelText;
    private TextView aDone;
    /**
     * Result of the last username check. It starts true so the user's existing handle passes.
     * Saving is refused while it is false, and the handle is sent for update only while it is
     * true.
     */
    private boolean available = true;
    /**
     * Email the profile had when loaded, trimmed, or empty if it had none. Typing this exact value
     * back is accepted without a server check.
     */
    private String currentEmail = null;
    /**
     * Email text whose availability request is in flight, or null. showTickEmailOrCross clears it
     * whenever a result is shown.
     */
    private String calledMadeForEmail = null;
    /**
     * Result of the last email check. Every edit of the email field resets it to false until a
     * check passes.
     */
    private boolean availableEmail = true;

    /**
     * Punctuation allowed in a username besides letters and digits. It is filled in onCreate with
     * the hyphen, underscore and period.
     */
    private ArrayList<Character> allowedchars = new ArrayList<>();
    /**
     * Handle last sent for update or returned by the username screen. updateUserName runs only
     * when the field differs from it.
     */
    private String currentUserHandle;
    private DisplayImageOptions displayImageOptions;
    /**
     * Cleared before launching any picker or child screen, so that onResume skips the session
     * refresh when the user returns. No code here sets it back to true, so once cleared the
     * refresh stays off for this instance.
     */
    private boolean shouldCallAPI = true;
    private ProgressDialog dialog;

    /**
     * Builds the form: binds views and listeners, parses the profile from EXTRA_DATA, fills the
     * fields through initView, then attaches the username and email watchers. Those two watchers
     * are attached after initView, so filling the fields on create starts no availability check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy");
        server_formatter = new SimpleDateFormat("yyyy-MM-dd");
        webServiceManager = new WebServiceManager();
        setContentView(R.layout.activity_neweditprofile);
        final ScrollView scrollView = findViewById(R.id.scroll_view);
        final RelativeLayout newactionBar = findViewById(R.id.actionbar);
        newactionBar.setVisibility(View.VISIBLE);
        newactionBar.setVisibility(View.GONE);
        imageviewEmailtick = findViewById(R.id.imageviewEmail_tick);
        // Runs on every scroll of the form. A vertical offset above 100 pixels animates the
        // compact action bar's alpha to 1 and brings it to the front; a smaller offset animates
        // its alpha to 0.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(
                new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        int scrollX = scrollView.getScrollX();
                        int scrollY = scrollView.getScrollY();
                        if (scrollY > 100) {
                            newactionBar.bringToFront();
                            newactionBar.animate().alpha(1);
                            newactionBar.setVisibility(View.GONE);
                        } else {
                            newactionBar.animate().alpha(0);
                            newactionBar.setVisibility(View.GONE);
                        }
                    }
                });
        layoutOption = findViewById(R.id.pnloption);

        // considerExifParams makes the image loader honour the EXIF orientation of photos, so
        // camera pictures appear upright. The same options are reused when pictures are decoded
        // for upload.
        displayImageOptions = new DisplayImageOptions.Builder()
                .considerExifParams(true)
                .build();

        editTextUserHandle = findViewById(R.id.editTextUserHandle);
        textUserHandle = findViewById(R.id.textUserHandle);
        textUserHandle.setOnClickListener(this);
        editTextUserName = findViewById(R.id.editTextUserName);
        editTextEmail = findViewById(R.id.editTextEmail);
        editTextUserStatus = findViewById(R.id.editTextUserStatus);
        linkUrl = findViewById(R.id.Linkurl);
        textphone = findViewById(R.id.editTextPhone);
        textphone.setOnClickListener(this);
        // The shared touchListener acts only on touches of the email field, where it commits a
        // changed username; on the other two views it does nothing and lets the touch through.
        editTextUserName.setOnTouchListener(touchListener);
        editTextEmail.setOnTouchListener(touchListener);
        textphone.setOnTouchListener(touchListener);

        textGender = findViewById(R.id.editTextGender);

        done = findViewById(R.id.text_done);
        done.setOnTouchListener(new PressedStateOnTouchListener(done.getAlpha()));
        cancelEdit = findViewById(R.id.cancel_edit);

        aDone = findViewById(R.id.new_text_done);
        aDone.setOnTouchListener(new PressedStateOnTouchListener(aDone.getAlpha()));

        cancelEdit.setOnTouchListener(new PressedStateOnTouchListener(cancelEdit.getAlpha()));

        cancelText = findViewById(R.id.text_cancel);
        cancelText.setOnTouchListener(new PressedStateOnTouchListener(cancelEdit.getAlpha()));

        textGender.setOnClickListener(this);

        // bio and link refer to the same views as editTextUserStatus and linkUrl; UpdateProfile
        // reads the text through the latter names.
        bio = findViewById(R.id.editTextUserStatus);
        link = findViewById(R.id.Linkurl);
        // Attached before initView runs, so line breaks in the loaded bio are stripped too, not
        // only typed or pasted ones.
        bio.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Walks from the end toward the start, so removing a character never shifts
                // positions still to be visited. For "a\nb\n" (length 4) it removes index 3, then
                // index 1, leaving "ab". Each replace re-enters this watcher, which finds nothing
                // more to do once all breaks are gone.
                int len = s.length();

                // strip line breaks from the bio
                for (int j = len; j > 0; j--) {
                    if (s.subSequence(j - 1, j).toString().equals("\n")) {
                        if (s.subSequence(j - 1, j).toString().equals("\n"))
                            s.replace(j - 1, j, "");
                    }
                }
            }
        });

        // The settings icon opens the login/logout and restore-purchase dialog.
        findViewById(R.id.imageView_setting).setOnClickListener(this);
        findViewById(R.id.imageView_setting).setOnTouchListener(
                new PressedStateOnTouchListener(findViewById(R.id.imageView_setting).getAlpha()));

        imageViewPic = findViewById(R.id.profilePhoto);
        imageViewPic.setOnClickListener(this);

        // The cover camera icon skips the options sheet and goes straight to the gallery for a
        // cover picture.
        imageViewCover = findViewById(R.id.imageView_camera);
        imageViewCover.setOnClickListener(this);

        imageViewCoverPhoto = findViewById(R.id.coverphoto);

        backgroundView = findViewById(R.id.backgroundView);
        // Dim overlay behind the options sheet. Any touch that goes down on it slides the sheet
        // away, and returning true consumes every touch so the views below receive none.
        backgroundView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    slideOptionLayout();
                }
                return true;
            }
        });

        allowedchars.add('-');
        allowedchars.add('_');
        allowedchars.add('.');

        camera = findViewById(R.id.camera);
        gallery = findViewById(R.id.gallery);
        google = findViewById(R.id.Google);
        sticker = findViewById(R.id.sticker1);
        cancel = findViewById(R.id.cancel);
        spinner = findViewById(R.id.spinner);
        spinnerEmail = findViewById(R.id.progressBar);
        tick = findViewById(R.id.imageview_tick);
        camera.setOnClickListener(this);
        gallery.setOnClickListener(this);
        google.setOnClickListener(this);
        sticker.setOnClickListener(this);
        cancel.setOnClickListener(this);
        done.setOnClickListener(this);
        aDone.setOnClickListener(this);
        cancelEdit.setOnClickListener(this);
        cancelText.setOnClickListener(this);

        // If the extra is missing, Gson returns null for the null string. profileData is then
        // null, and initView leaves the fields empty.
        String tempData = getIntent().getStringExtra(EXTRA_DATA);
        profileData = new Gson().fromJson(tempData, UserProfile.class);
        initView();
        // Taken after initView, so it holds the loaded handle, which is the baseline an edited
        // handle is compared against.
        currentUserHandle = textUserHandle.getText().toString();

        editTextUserHandle.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each pass removes only the first disallowed character: an uppercase letter, or
                // anything that is neither a letter, a digit nor one of allowedchars. The replace
                // re-enters this watcher, so a string with several bad characters is cleaned one
                // character at a time; for "Ab!" both 'A' and '!' end up removed, leaving "b".
                boolean isUpperCase = false;
                for (int i = 0; i < s.toString().length(); i++) {
                    char charAt = s.charAt(i);
                    if (Character.isUpperCase(charAt)) {
                        isUpperCase = true;
                        s.replace(i, i + 1, "");
                        break;
                    } else if (!Character.isLetterOrDigit(charAt) && !allowedchars.contains(charAt)) {
                        isUpperCase = true;
                        s.replace(i, i + 1, "");
                        break;
                    }
                }
                // After a removal the user is warned, and the cursor moves to the end.
                // showErrorAlert shows only one dialog at a time, so repeated removals do not
                // stack dialogs. Returning here skips the availability check for this pass.
                if (isUpperCase) {
                    showErrorAlert("Username must be all lowercase and can only contain letters, numbers," +
                            " underscores and periods", "Alert");

                    editTextUserHandle.setText(s);
                    editTextUserHandle.setSelection((s.toString()).length());
                    return;
                }
                // A check starts only when the handle is longer than two characters and no check
                // is pending. Text typed in the meantime is picked up by checkandContinueSearch
                // when the reply arrives. The spinner shown here also blocks saving until that
                // reply.
                if (s.toString().length() > 2 && calMadeForString == null) {
                    calMadeForString = s.toString();

                    spinner.setVisibility(View.VISIBLE);
                    tick.setVisibility(View.GONE);
                    editTextUserHandle.setTextColor(Color.parseColor("#4A4A4A"));
                    try {
                        checkUserName();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (s.toString().length() <= 2) {
                    // Handles of two characters or fewer are marked unavailable locally, without a
                    // request.
                    showTickOrCross(0);
                }
            }
        });

        editTextEmail.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit invalidates the previous result, so saving stays blocked until the new
                // text passes a check.
                availableEmail = false;
                imageviewEmailtick.setVisibility(View.INVISIBLE);
                // A check is sent only for a syntactically valid email longer than two characters,
                // and only if none is pending. A reply for older text triggers a re-check in
                // onSuccess.
                if (s.toString().length() > 2 && calledMadeForEmail == null &&
                        Utility.isValidEmail(editTextEmail.getText().toString())) {

                    checkEmailAvailibility(editTextEmail.getText().toString());
                } else if (editTextEmail.getText().toString().length() <= 2) {
                    // A pending check stays marked, so its reply is compared with later text.
                    String pending = calledMadeForEmail;
                    showTickEmailOrCross(0);
                    calledMadeForEmail = pending;
                }
            }
        });
        // Chooses between the editable handle and the read-only handle, based on the saved
        // session.
        setVisibility();
    }

    /**
     * Opens the gallery for the cover or profile slot, as chosen by isCoverPhotoClicked. If
     * write-storage permission is missing, it is requested under code 3 instead, and
     * onRequestPermissionsResult opens the gallery once it is granted.
     */
    private void requestStoragePermission() {
        if (!isPermissionGranted(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            String[] permissions = new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
            requestForPermission(this, permissions, 3);
        } else {
            if (isCoverPhotoClicked)
                dispatchGalleryIntent(REQUEST_GALLERY_PHOTO_COVER);
            else
                dispatchGalleryIntent(REQUEST_GALLERY_PHOTO);
        }
    }

    /**
     * Camera capture needs both the camera and write-storage permissions. Each is requested on its
     * own under code 4, camera first, and onRequestPermissionsResult chains on to the next request
     * or to the capture.
     */
    private void requestCameraPermission() {
        if (!isPermissionGranted(this, Manifest.permission.CAMERA)) {
            String[] permissions = new String[]{Manifest.permission.CAMERA};
            requestForPermission(this, permissions, 4);
        } else {
            if (isPermissionGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                dispatchTakePictureIntent();
            else {
                String[] permissions = new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
                requestForPermission(this, permissions, 4);
            }
        }
    }

    /**
     * Code 3 resumes the gallery path and code 4 resumes the camera path. Both expect a
     * single-permission request, so results of any other length, and denials, are ignored. Other
     * codes go to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 3) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (isCoverPhotoClicked) {
                    dispatchGalleryIntent(REQUEST_GALLERY_PHOTO_COVER);
                } else {
                    dispatchGalleryIntent(REQUEST_GALLERY_PHOTO);
                }
            }
        } else if (requestCode == 4) {
            // Under code 4, permissions[0] tells which of the two permissions was just granted. A
            // camera grant still needs storage, while a storage grant is the last step before
            // capture.
            if (grantResults.length == 1 && permissions[0].equalsIgnoreCase(Manifest.permission.CAMERA)
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                if (isPermissionGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    dispatchTakePictureIntent();
                } else {
                    String[] permissionStorage = new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    requestForPermission(this, permissionStorage, 4);
                }

            } else if (grantResults.length == 1 && permissions[0].equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                dispatchTakePictureIntent();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Marks the field's current text as the pending email check, shows the spinner, then decides.
     * An empty field with no original email is rejected locally. Text equal to the loaded email is
     * accepted locally, so a user who keeps their own address is never told it is taken. Anything
     * else is sent to the user endpoint, and the reply arrives in onSuccess under
     * API_REQUESTID_GET_USER_STATUS.
     */
    private void checkEmailAvailibility(String patturn) {
        calledMadeForEmail = editTextEmail.getText().toString();
        spinnerEmail.setVisibility(View.VISIBLE);
        imageviewEmailtick.setVisibility(View.INVISIBLE);

        if (TextUtils.isEmpty(currentEmail) && (TextUtils.isEmpty(patturn) || patturn.trim().length() == 0)) {
            showTickEmailOrCross(0);
            return;
        }
        // currentEmail is null only when initView returned early because the profile was missing;
        // in that case every email is checked on the server.
        if (currentEmail == null || !currentEmail.equals(patturn)) {
            String url = null;
            try {
                // The email is trimmed and URL-encoded so that characters such as '+' and '@'
                // survive in the query string.
                url = BASE_URL_IO + "/user" + "?" +
                        "email" + "=" + URLEncoder.encode(patturn.trim(), "UTF-8");
                webServiceManager.checkUserAvalibilty(url, WebServiceRequestIDs.API_REQUESTID_GET_USER_STATUS, EditProfileActivity.this);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        } else {
            availableEmail = true;
            showTickEmailOrCross(1);
        }
    }

    /**
     * The single error dialog. While it is showing, further showErrorAlert calls are dropped, not
     * queued.
     */
    private AlertDialog alert;

    /**
     * Inflates the shared error layout. A null title leaves the title text the layout already has.
     */
    private void showErrorAlert(String msg, String title) {
        if (alert != null && alert.isShowing()) {
            return;
        } else {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_error_create, null);
            dialogBuilder.setView(dialogView);

            if (title != null) {
                TextView textViewTitle = dialogView.findViewById(R.id.textView_title);
                textViewTitle.setText(title);
            }

            TextView message = dialogView.findViewById(R.id.textView_error_msg);
            TextView okTextview = dialogView.findViewById(R.id.textview_Okay);

            okTextview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (alert != null) {
                        alert.dismiss();
                    }
                }
            });
            message.setText(msg);
            alert = dialogBuilder.create();
            alert.show();
            return;
        }
    }

    /**
     * Touching the email field commits a changed handle before the user moves on. The action is
     * compared with KeyEvent.ACTION_DOWN, which has the same value, 0, as MotionEvent.ACTION_DOWN.
     * Returning false lets the field handle the touch normally.
     */
    private OnTouchListener touchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && v == editTextEmail) {

                try {
                    checkandUpdateUserHanlde();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
    };

    /**
     * Sends the handle only when it is non-empty, differs from currentUserHandle, and the last
     * check found it available. This runs both on touching the email field and on save;
     * updateUserName moves currentUserHandle forward, so the same text is not sent twice.
     */
    private void checkandUpdateUserHanlde() throws JSONException {
        if (TextUtils.isEmpty(editTextUserHandle.getText().toString())) {
            return;
        }

        if (!currentUserHandle.equals(editTextUserHandle.getText().toString()) && available) {
            updateUserName();
        }
    }

    /**
     * Asks the user endpoint about the current handle text. The reply comes back to onSuccess or
     * onFailure under API_REQUESTID_GET_USERID_STATUS.
     */
    private void checkUserName() throws JSONException {
        String URL = BASE_URL_IO + "/user" + "?" +
                "username" + "=" + editTextUserHandle.getText().toString();
        webServiceManager.checkUserAvalibilty(URL, WebServiceRequestIDs.API_REQUESTID_GET_USERID_STATUS, EditProfileActivity.this);
    }

    /**
     * Moves currentUserHandle forward before the request is sent, so a second trigger with the
     * same text does nothing. On success the account is marked in preferences as having a real
     * user name; the error callback does nothing.
     */
    private void updateUserName() throws JSONException {
        currentUserHandle = editTextUserHandle.getText().toString();
        JSONObject obj = new JSONObject();
        obj.put("auth_token", PreferencesManager.getValueForKey("token_verifier"));
        obj.put("username", editTextUserHandle.getText().toString());
        HeaderJsonObjRequest jsonObjectRequest = new HeaderJsonObjRequest(Method.POST,
                BASE_URLS + "/profile/updateusername", obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        Utility.sendGAEvent("Profile", "Username Updated");
                        Utility.showToast(EditProfileActivity.this, "Username updated", Toast.LENGTH_LONG);
                        PreferencesManager.setValueForKey(WishboneApplicaiton.getContxt(), "real_user", true);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }
        );
        VolleyManager.getInstance().addToRequestQueue(WishboneApplicaiton.getContxt(), jsonObjectRequest);
    }

    /**
     * Shows the username result. A value of 0 shows the cross in red and sets available to false;
     * any other value shows the tick in grey and sets it to true. Both hide the spinner, which
     * unblocks saving.
     */
    private void showTickOrCross(int i) {
        if (i == 0) {
            Log.d("TAG_TEST", "SOUNDS BAD NAME");
            spinner.setVisibility(View.GONE);
            tick.setImageResource(R.drawable.notavailable);
            editTextUserHandle.setTextColor(Color.parseColor("#FF5765"));
            tick.setVisibility(View.VISIBLE);
            available = false;
        } else {
            Log.d("TAG_TEST", "SOUNDS GOOD NAME");
            spinner.setVisibility(View.GONE);
            tick.setImageResource(R.drawable.available);
            editTextUserHandle.setTextColor(Color.parseColor("#4A4A4A"));
            tick.setVisibility(View.VISIBLE);
            available = true;
        }
    }

    /**
     * Shows the email result and always clears the pending-check marker. A value of 0 shows the
     * cross and sets availableEmail to false, but hides the icon while the text is two characters
     * or fewer. Any other value shows the tick and sets it to true.
     */
    private void showTickEmailOrCross(int i) {
        calledMadeForEmail = null;

        if (i == 0) {
            Log.d("TAG_TEST", "SOUNDS BAD NAME");
            spinnerEmail.setVisibility(View.GONE);
            availableEmail = false;
            if (editTextEmail != null && TextUtils.isEmpty(editTextEmail.getText()))
                spinnerEmail.setVisibility(View.GONE);
            imageviewEmailtick.setImageResource(R.drawable.notavailable);
            if (editTextEmail.getText().toString().length() <= 2)
                imageviewEmailtick.setVisibility(View.INVISIBLE);
            else
                imageviewEmailtick.setVisibility(View.VISIBLE);
        } else {
            Log.d("TAG_TEST", "SOUNDS GOOD NAME");
            spinnerEmail.setVisibility(View.GONE);
            availableEmail = true;
            imageviewEmailtick.setImageResource(R.drawable.available);
            imageviewEmailtick.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applies a username reply, where i is 1 for free and 0 for taken. If the field still holds
     * the checked text, the pending marker is cleared and the result is shown. The loaded
     * profile's own username always shows as available, so an unchanged handle is never shown as
     * taken.
     */
    private void checkandContinueSearch(int i) {
        if (calMadeForString != null && calMadeForString.equals(editTextUserHandle.getText().toString())) {
            calMadeForString = null;
            if (profileData != null && profileData.getUsername() != null && profileData.getUsername().equals(editTextUserHandle.getText().toString())) {
                showTickOrCross(1);
            } else {
                showTickOrCross(i);
            }

        } else {
            // The text changed while the request was pending, so this records the latest text as
            // in flight and checks it. A handle of two characters or fewer is marked unavailable
            // without a call.
            calMadeForString = editTextUserHandle.getText().toString();
            if (calMadeForString.length() <= 2) {
                calMadeForString = null;
                showTickOrCross(0);
            } else {
                try {
                    checkUserName();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies profileData into the form, using empty text for null values and trimming the email,
     * bio and link. It also sets currentEmail. The avatar is loaded at 80 dp square through
     * Utility.getProfileImageUrl, and the cover is loaded from its URL.
     */
    private void initView() {
        if (profileData == null)
            return;
        editTextUserHandle.setText(profileData.getUsername() == null ?
                "" : profileData.getUsername());
        textUserHandle.setText(profileData.getUsername() == null ?
                "" : profileData.getUsername());
        editTextUserName.setText(profileData.getFullname() == null ?
                "" : profileData.getFullname());
        // Puts the cursor after the loaded handle, so typing appends to it.
        Selection.setSelection(editTextUserHandle.getText(), editTextUserHandle.length());
        textphone.setText(profileData.getMobileNumber() == null ?
                "" : profileData.getMobileNumber());
        currentEmail = profileData.getEmail() == null ?
                "" : profileData.getEmail().trim();
        editTextEmail.setText(profileData.getEmail() == null ?
                "" : profileData.getEmail().trim());
        textGender.setText(profileData.getGender() == null ?
                "" : profileData.getGender());
        bio.setText(profileData.getBio() == null ?
                "" : profileData.getBio().trim());
        link.setText(profileData.getLink() == null ?
                "" : profileData.getLink().trim());
        String profileImageUrl = profileData.getAvatar();

        ImageLoader imageLoader = VolleyManager.getInstance().getImageLoader(this);
        imageLoader.displayImage(Utility.getProfileImageUrl(profileImageUrl, Utility.dpToPixel(80, getResources()), Utility.dpToPixel(80, getResources())), imageViewPic, displayImageOptions);
        imageLoader.displayImage(profileData.getCoverPicUrl(), imageViewCoverPhoto, displayImageOptions);
    }

    /**
     * Which slot a gallery pick fills. It is set by the cover icon and by the profile photo tap,
     * and read when the gallery opens, including after a permission grant.
     */
    private boolean isCoverPhotoClicked = false;

    /**
     * Plays the slide-down animation on the options sheet and hides the overlay at once. The sheet
     * is hidden only when the animation ends, so it stays visible while sliding.
     */
    public void slideOptionLayout() {
        Animation bottomDown = AnimationUtils.loadAnimation(this,
                R.anim.bottom_down);

        layoutOption.startAnimation(bottomDown);
        backgroundView.setVisibility(View.GONE);
        bottomDown.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                layoutOption.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Offers two fixed choices. Item 0 writes Male and any other item writes Female, so the order
     * of the adds must match this check.
     */
    private void showGenderDialog() {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
                android.R.layout.select_dialog_item);
        arrayAdapter.add("Male");
        arrayAdapter.add("Female");

        builderSingle.setCancelable(true);
        builderSingle.setAdapter(arrayAdapter,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0)
                            textGender.setText("Male");
                        else
                            textGender.setText("Female");
                    }
                });
        builderSingle.show();
    }

    /**
     * Opens a chooser over image pickers; the chosen URI returns to onActivityResult under the
     * given request code.
     */
    private void dispatchGalleryIntent(int requestCode) {
        shouldCallAPI = false;
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        Intent chooser = Intent.createChooser(photoPickerIntent,
                "Select Picture");
        startActivityForResult(chooser, requestCode);
    }

    /**
     * Launches the camera only if some app can handle the capture intent. The photo is written to
     * a FileProvider URI for photoFile rather than returned in the result, which is why
     * onActivityResult reads photoFile and not the intent data. The flag grants read access on
     * that URI to the receiving app.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                ex.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                shouldCallAPI = false;
                takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri photoURI = FileProvider.getUriForFile(this, "com.evrerio.wishboneapp.provider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        photoURI);

                startActivityForResult(takePictureIntent,
                        REQUEST_TAKE_PHOTO);
            }
        }
    }

    /**
     * Dispatches on the request code. Profile picks set profilepicPath and isProfileChanged, and
     * cover picks set coverpicPath and isCoverChanged; nothing is uploaded until save. Other codes
     * update the phone number or the saved handle, or finish after a login.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String imageFilePath = null;

        ImageLoader imageLoader = VolleyManager.getInstance().getImageLoader(this);
        if (requestCode == REQUEST_TAKE_PHOTO
                && resultCode == RESULT_OK) {
            if (photoFile != null) {
                ImageViewAware imageViewAware = new ImageViewAware(imageViewPic);
                imageLoader.displayImage("file://" + photoFile.getAbsolutePath(), imageViewAware, displayImageOptions);
                isProfileChanged = true;
                profilepicPath = photoFile.getAbsolutePath();
            } else {
                Utility.showToast(this, "Could not save the photo! ", Toast.LENGTH_SHORT);
            }
        } else if (requestCode == REQUEST_GALLERY_PHOTO && null != data && data.getData() != null) {
            isProfileChanged = true;
            InputStream imageStream = null;
            Bitmap decodeStream = null;
            Uri selectedImage = data.getData();
            // getPath resolves the URI to a file path when it can. Without a path, the URI string
            // itself is kept as profilepicPath, and the image is decoded through the content
            // resolver so it can be shown at once. If that decode fails, a toast is shown and
            // nothing more happens.
            imageFilePath = getPath(this, selectedImage);
            profilepicPath = imageFilePath != null ? imageFilePath : selectedImage.toString();
            if (imageFilePath == null || imageFilePath.isEmpty()) {
                try {
                    imageStream = getContentResolver()
                            .openInputStream(selectedImage);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                decodeStream = BitmapFactory
                        .decodeStream(imageStream);

                if (decodeStream == null) {
                    Utility.showToast(this, "Could not download the selected image.",
                            Toast.LENGTH_LONG);
                    return;
                }
            }
            // A null bitmap here means a file path was found, so the loader shows the file.
            // Otherwise the decoded bitmap is shown directly.
            if (decodeStream == null) {
                ImageViewAware imageViewAware = new ImageViewAware(imageViewPic);
                imageLoader.displayImage("file://" + imageFilePath, imageViewAware, displayImageOptions);
            } else {
                imageViewPic.setImageBitmap(decodeStream);
            }
        } else if ((requestCode == REQUEST_WEB_PHOTO || requestCode == REQUEST_STICKER_PHOTO) && null != data && data.getStringExtra("imagePath") != null) {
            // The web image search and sticker screens return a local file path in the imagePath
            // extra, which becomes the profile picture.
            isProfileChanged = true;
            imageFilePath = data.getStringExtra("imagePath");
            profilepicPath = imageFilePath;
            ImageViewAware imageViewAware = new ImageViewAware(imageViewPic);
            imageLoader.displayImage("file://" + imageFilePath, imageViewAware, displayImageOptions);
        } else if (requestCode == REQUEST_OTP && resultCode == RESULT_OK) {
            if (data != null && data.getStringExtra("number") != null)
                textphone.setText(data.getStringExtra("number"));
        } else if (resultCode == RESULT_OK && requestCode == 123) {
            // 123 is the login screen started from the settings dialog when the user is not logged
            // in. A successful login closes this screen with RESULT_OK.
            setResult(RESULT_OK);
            finish();
        } else if (requestCode == REQUEST_USERNAME && resultCode == RESULT_OK) {
            // The username screen returns the handle it saved, which becomes the new baseline.
            currentUserHandle = data.getStringExtra("username");
        } else if (requestCode == REQUEST_GALLERY_PHOTO_COVER && null != data && data.getData() != null) {
            InputStream imageStream = null;
            Bitmap decodeStream = null;
            Uri selectedImage = data.getData();
            // Resolves the pick the same way as the profile branch, into coverpicPath.
            // isCoverChanged is set only after this point, once a path or a decoded image exists.
            imageFilePath = getPath(this, selectedImage);
            coverpicPath = imageFilePath != null ? imageFilePath : selectedImage.toString();
            if (imageFilePath == null || imageFilePath.isEmpty()) {
                try {
                    imageStream = getContentResolver()
                            .openInputStream(selectedImage);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                decodeStream = BitmapFactory
                        .decodeStream(imageStream);

                if (decodeStream == null) {
                    Utility.showToast(this, "Could not download the selected image.",
                            Toast.LENGTH_LONG);
                    return;
                }
            }
            isCoverChanged = true;
            if (decodeStream == null) {
                ImageViewAware imageViewAware = new ImageViewAware(imageViewCoverPhoto);
                imageLoader.displayImage("file://" + imageFilePath, imageViewAware, displayImageOptions);
            } else {
                imageViewCoverPhoto.setImageBitmap(decodeStream);
            }
        }
    }

    /**
     * Returns the auth token captured in onResume to the caller, when one was captured; otherwise
     * the result is left as it was.
     */
    @Override
    public void onBackPressed() {
        if (profile_auth_token != null) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("profile_auth_token", profile_auth_token);
            setResult(Activity.RESULT_OK, returnIntent);
        }
        super.onBackPressed();
    }

    /**
     * Auth token read in onResume when a forced refresh runs; it stays null until then.
     */
    String profile_auth_token;

    /**
     * Routes all clicks. The early checks return for the cancel controls and the date-of-birth id.
     * The rest is one chain, matched either by id or by view reference.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.cancel_edit) {
            this.onBackPressed();
            return;
        }
        if (view.getId() == R.id.text_cancel) {
            this.onBackPressed();
            return;
        }
        if (view.getId() == R.id.editTextDOB) {
            return;
        }
        if (view.getId() == R.id.editTextGender) {
            showGenderDialog();
        } else if (view.getId() == R.id.imageView_camera) {
            isCoverPhotoClicked = true;
            requestStoragePermission();
            return;
        } else if (view.getId() == R.id.profilePhoto) {
            isCoverPhotoClicked = false;
            // Hides the keyboard and shows the overlay and the options sheet. The sheet offers
            // camera, gallery, web search and stickers for the profile photo.
            toggleKeyboard(false, editTextEmail);
            backgroundView.setVisibility(View.VISIBLE);
            Animation bottomUp = AnimationUtils.loadAnimation(this,
                    R.anim.bottom_up);
            layoutOption.startAnimation(bottomUp);
            layoutOption.setVisibility(View.VISIBLE);
        } else if (view.getId() == R.id.cancel) {
            slideOptionLayout();
        } else if (view.getId() == R.id.camera) {
            // The permission request may show a system dialog; the sheet slides away either way.
            requestCameraPermission();
            slideOptionLayout();
        } else if (view.getId() == R.id.gallery) {
            requestStoragePermission();
            slideOptionLayout();
        } else if (view.getId() == R.id.Google) {
            if (layoutOption != null)
                layoutOption.setVisibility(View.GONE);

            if (backgroundView != null)
                backgroundView.setVisibility(View.GONE);
            if (Utility.isNetworkAvailable(this)) {
                shouldCallAPI = false;
                Intent intent = new Intent(this, ImageSearchActivity.class);
                intent.putExtra("thumb", true);
                startActivityForResult(intent, REQUEST_WEB_PHOTO);
            } else {
                Utility.showToast(this,
                        getString(R.string.please_connect_to_network_),
                        Toast.LENGTH_LONG);
            }
        } else if (view == sticker) {
            layoutOption.setVisibility(View.GONE);
            backgroundView.setVisibility(View.GONE);
            if (Utility.isNetworkAvailable(this)) {
                shouldCallAPI = false;
                startActivityForResult(new Intent(this,
                        DisplayEmojiActivity.class), REQUEST_STICKER_PHOTO);
            } else {
                Utility.showToast(this,
                        getString(R.string.please_connect_to_network_),
                        Toast.LENGTH_LONG);
            }
        } else if (view == done || view == aDone) {
            // A visible username spinner means a check is in flight, so the tap is ignored rather
            // than saving an unchecked handle.
            if (spinner != null && spinner.getVisibility() == View.VISIBLE)
                return;

            if (editTextUserHandle != null && TextUtils.isEmpty(editTextUserHandle.getText())) {
                showErrorAlert("User name can not be blank.", "Blank Username");
                return;
            }

            if (!available) {
                showErrorAlert("Please use a different Username", "Already is in use");
                return;
            }

            // With no original email and an empty field, email validation is skipped and saving
            // goes straight on. Otherwise an empty, invalid or unavailable email stops the save
            // with a dialog.
            if (TextUtils.isEmpty(currentEmail) && editTextEmail.getText().toString().isEmpty()) {
                showProgress("Updating profile..");
                try {
                    // The handle update is sent as its own request, alongside the chain below and
                    // without waiting for it.
                    checkandUpdateUserHanlde();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Start of the save chain. The cover upload continues to the profile upload or the
                // update on success, the profile upload continues to the update, and the update's
                // reply in onSuccess closes the screen. Only one of the three starts here.
                if (isCoverChanged) {
                    upload_coverpic();
                } else if (isProfileChanged) {
                    upload_profile();
                } else {
                    try {
                        UpdateProfile();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                return;
            } else if (editTextEmail == null || editTextEmail.getText().toString().isEmpty()) {
                showErrorAlert("Email can not be blank.", "Blank Email");
                return;
            }

            if (!Utility.isValidEmail(editTextEmail.getText().toString())) {
                showErrorAlert("Not a valid email.", "Invalid Email");
                return;
            }
            if (!availableEmail) {
                showErrorAlert("Please use a different Email", "Email already is in use");
                return;
            }
            showProgress("Updating profile..");
            try {
                checkandUpdateUserHanlde();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Same chain as on the no-email path above, now that the email has passed validation.
            if (isCoverChanged) {
                upload_coverpic();
            } else if (isProfileChanged) {
                upload_profile();
            } else {
                try {
                    UpdateProfile();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        } else if (view == textphone) {
            // The phone number changes only through the OTP screen, which returns the verified
            // number under REQUEST_OTP.
            shouldCallAPI = false;
            startActivityForResult(new Intent(this, MobileOTPActivity.class), REQUEST_OTP);
        } else if (view.getId() == R.id.imageView_setting) {
            showLogoutDailog();
        } else if (view == textUserHandle) {
            // Reached when the read-only handle is shown; the username screen receives the current
            // handle and email.
            Intent intent = new Intent(this, UserNameActivity.class);
            intent.putExtra("username", textUserHandle.getText().toString());
            intent.putExtra("email", editTextEmail.getText().toString());
            startActivityForResult(intent, REQUEST_USERNAME);
        }
    }

    /**
     * Once the phone field is non-empty, marks the shared session as having a mobile number, so
     * other code reading SavedResponseData.session sees it without a refresh.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (textphone != null && !TextUtils.isEmpty(textphone.getText()) &&
                SavedResponseData.session != null) {
            SavedResponseData.session.setIs_mobile_number_connected(1);
        }
    }

    /**
     * Refreshes the session and profile only when HomeActivity requests a forced refresh and this
     * resume is not a return from a picker or child screen. The chain is checkSession(false), then
     * parseResponse, then getMyProfiledata, which refills the form.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (HomeActivity.forcerefresh && shouldCallAPI) {
            profile_auth_token = PreferencesManager.getValueForKey("token_verifier");
            try {
                checkSession(false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a two-item list. Item 0 is Login when none of the three login flags is set and Logout
     * otherwise; item 1 is Restore Purchase. The click handler reads the same flags again to
     * decide what item 0 does.
     */
    private void showLogoutDailog() {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
                android.R.layout.select_dialog_item);

        if (!PreferencesManager.getBooleanValueForKey(this,
                "KEY_FACEBOOK_TWITTER")
                && !PreferencesManager.getBooleanValueForKey(this, "KEY_LOGIN_MOBILE")
                && !PreferencesManager.getBooleanValueForKey(this, "KEY_LOGIN_username")) {
            arrayAdapter.add("Login");
        } else {
            arrayAdapter.add("Logout");
        }
        arrayAdapter.add("Restore Purchase");

        builderSingle.setCancelable(true);
        // Any key, including back, dismisses the dialog and is consumed.
        builderSingle.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                dialog.dismiss();
                return true;
            }
        });
        builderSingle.setAdapter(arrayAdapter,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            if (PreferencesManager.getBooleanValueForKey(EditProfileActivity.this,
                                    "KEY_FACEBOOK_TWITTER")
                                    || PreferencesManager.getBooleanValueForKey(EditProfileActivity.this, "KEY_LOGIN_MOBILE")
                                    || PreferencesManager.getBooleanValueForKey(EditProfileActivity.this, "KEY_LOGIN_username")) {
                                // Logout posts the auth token, and only a successful reply clears
                                // local state. Preferences and saved stickers are cleared, this
                                // screen finishes, and the login screen starts in a new, cleared
                                // task; then the Facebook access token and Twitter state are
                                // reset. An error only closes the progress dialog.
                                JSONObject obj = new JSONObject();
                                try {
                                    obj.put("auth_token", PreferencesManager.getValueForKey("token_verifier"));
                                    showProgress("Logging out..");
                                    HeaderJsonObjRequest jsonObjectRequest = new HeaderJsonObjRequest(
                                            Method.POST, BASE_URLS + "/users/logout",
                                            obj, new Listener<JSONObject>() {

                                        @Override
                                        public void onResponse(JSONObject response) {
                                            closeProgress();
                                            Utility.clearconfigUrlsPerference();
                                            PreferencesManager.clearPreferences(EditProfileActivity.this);
                                            finish();
                                            PreferencesManager.setValueForKey("token_verifier", null);

                                            StickerManager.clearSavedSticekrs();
                                            Intent sendIntent = new Intent(EditProfileActivity.this, LoginActivity.class);
                                            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(sendIntent);
                                            AccessToken.setCurrentAccessToken(null);
                                            TwitterUtil.reset();
                                        }
                                    }, new ErrorListener() {

                                        @Override
                                        public void onErrorResponse(
                                                VolleyError error) {
                                            closeProgress();
                                        }
                                    });
                                    VolleyManager.getInstance().addToRequestQueue(EditProfileActivity.this, jsonObjectRequest);
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            } else {
                                // When not logged in, the login screen opens with a close button
                                // and the current phone number. Its RESULT_OK under code 123
                                // finishes this screen.
                                Intent intent = new Intent(EditProfileActivity.this, LoginActivity.class);
                                intent.putExtra("showcross", true);
                                intent.putExtra("number", textphone.getText().toString());
                                startActivityForResult(intent, 123);
                            }
                        } else {
                            // Restore Purchase sends a PUT with the auth token. A status of 1 in
                            // the reply reloads the session through checkSession(true), which
                            // shows the success toast; any other reply says there is nothing to
                            // restore.
                            JSONObject obj = new JSONObject();
                            try {
                                obj.put("auth_token", PreferencesManager.getValueForKey("token_verifier"));
                                showProgress("Please wait..");
                                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                                        Method.PUT, BASE_URLS + "/api/restorestickers",
                                        obj, new Listener<JSONObject>() {

                                    @Override
                                    public void onResponse(JSONObject response) {
                                        closeProgress();
                                        try {
                                            if (response != null && response.has("status") && response.getInt("status") == 1)
                                                checkSession(true);
                                            else
                                                Utility.showToast(EditProfileActivity.this,
                                                        "Nothing to Restore.", Toast.LENGTH_LONG);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, new ErrorListener() {

                                    @Override
                                    public void onErrorResponse(
                                            VolleyError error) {
                                        closeProgress();
                                    }
                                });
                                VolleyManager.getInstance().addToRequestQueue(EditProfileActivity.this, jsonObjectRequest);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });
        builderSingle.show();
    }

    /**
     * With show set, the soft keyboard is toggled with the forced flag; otherwise it is hidden
     * from the window that holds view.
     */
    private void toggleKeyboard(boolean show, View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show)
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        else
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * PUTs the base64 cover image with photo_type cover. On success the chain continues with the
     * profile picture if one was also chosen, or else with the profile update. On error the
     * progress dialog closes and the chain stops with a toast.
     */
    private void uploadCoverPic(String base64) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("auth_token", PreferencesManager.getValueForKey("token_verifier"));
        obj.put("base64", base64);
        obj.put("device_type", "2");
        obj.put("photo_type", "cover");
        HeaderJsonObjRequest jsonObjectRequest = new HeaderJsonObjRequest(
                Method.PUT, BASE_URLS + "/profile/uploadpicture", obj,
                new Listener<JSONObject>() {

                    @Override
                    public void onResponse(
                            JSONObject jsonObject) {
                        if (isProfileChanged)
                            upload_profile();
                        else {
                            try {
                                UpdateProfile();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                closeProgress();
                Utility.showToast(EditProfileActivity.this, "Error occured while updating the profile. Please try later",
                        Toast.LENGTH_LONG);
            }
        }
        );
        VolleyManager.getInstance().addToRequestQueue(WishboneApplicaiton.getContxt(), jsonObjectRequest);
    }

    /**
     * PUTs the base64 profile picture. Each caller here runs it only when isProfileChanged is
     * true, so photo_type is always profile. On success the chain ends with UpdateProfile.
     */
    private void uploadProPic(String base64) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("auth_token", PreferencesManager.getValueForKey("token_verifier"));
        obj.put("base64", base64);
        obj.put("device_type", "2");
        if (isProfileChanged)
            obj.put("photo_type", "profile");
        HeaderJsonObjRequest jsonObjectRequest = new HeaderJsonObjRequest(
                Method.PUT, BASE_URLS + "/profile/uploadpicture", obj,
                new Listener<JSONObject>() {

                    @Override
                    public void onResponse(
                            JSONObject jsonObject) {
                        Utility.sendGAEvent("Profile", "Profile pic Updated");
                        try {
                            UpdateProfile();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                closeProgress();
                Utility.showToast(EditProfileActivity.this, "Error occured while updating the profile. Please try later",
                        Toast.LENGTH_LONG);
            }
        }
        );
        VolleyManager.getInstance().addToRequestQueue(WishboneApplicaiton.getContxt(), jsonObjectRequest);
    }

    /**
     * Builds the update body from the form. An empty name, bio or link is sent as a single space.
     * The email is included only when it differs from the loaded one, and an all-blank email is
     * sent as a space. Gender is lowercased and date_of_birth is always empty. The request goes
     * out under id 8, and its reply lands in the JSONObject onSuccess or in onFailure under that
     * id.
     */
    private void UpdateProfile() throws JSONException, ParseException {
        JSONObject obj = new JSONObject();
        obj.put("auth_token", PreferencesManager.getValueForKey("token_verifier"));

        obj.put("name", TextUtils.isEmpty(editTextUserName.getText().toString()) ?
                " " : editTextUserName.getText().toString());
        obj.put("gender", textGender.getText().toString().toLowerCase());

        if (profileData != null &&
                (profileData.getEmail() == null || !profileData.getEmail().equals(editTextEmail.getText().toString()))) {
            obj.put("email", editTextEmail.getText().toString().trim().isEmpty() ? " " : editTextEmail.getText().toString());
        }
        obj.put("bio", TextUtils.isEmpty(editTextUserStatus.getText().toString()) ?
                " " : editTextUserStatus.getText().toString());
        obj.put("link", !TextUtils.isEmpty(linkUrl.getText().toString()) ?
                linkUrl.getText().toString() : " ");

        obj.put("date_of_birth", "");
        // The name event fires when the field is non-empty and the loaded full name is null or
        // differs from it.
        if ((profileData != null &&
                (profileData.getFullname() == null &&
                        (editTextUserName.getText().toString() != null)
                        || !profileData.getFullname().equals(editTextUserName.getText().toString())))
                && !editTextUserName.getText().toString().isEmpty()) {
            Utility.sendGAEvent("Profile", "Name Updated");
        }
        // The email event fires when the loaded email is null or differs from the field, including
        // when the field is empty.
        if ((profileData != null &&
                (profileData.getEmail() == null &&
                        (editTextEmail.getText().toString() != null)
                        || !profileData.getEmail().equals(editTextEmail.getText().toString())))) {
            Utility.sendGAEvent("Profile", "Email Updated");
        }
        // The phone number event follows the same rule, comparing the loaded mobile number with
        // the phone field.
        if ((profileData != null &&
                (profileData.getMobileNumber() == null && (textphone.getText().toString() != null)
                        || !profileData.getMobileNumber().equals(textphone.getText().toString())))) {
            Utility.sendGAEvent("Profile", "Number Updated");
        }
        webServiceManager.update(obj, 8, this);
    }

    /**
     * Closes the progress dialog so it does not outlive the activity while a request is still
     * running.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeProgress();
    }

    private void upload_profile() {
        if (profilepicPath != null) {
            VolleyManager.getInstance().getImageLoader(this).loadImage(profilepicPath.contains("://") ? profilepicPath : "file://" + profilepicPath,
                    displayImageOptions, new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {
                            closeProgress();
                            Utility.showToast(EditProfileActivity.this, "Error occured while updating the profile. Please try later",
                                    Toast.LENGTH_LONG);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri,
                                                      View view, Bitmap bitmap) {

                            String base64 = Utility.encodeTobase64(getScaledBitmap(bitmap));
                            try {
                                uploadProPic(base64);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });
        }
    }

    /**
     * Same steps as upload_profile, for coverpicPath, ending in uploadCoverPic.
     */
    private void upload_coverpic() {
        if (coverpicPath != null) {
            VolleyManager.getInstance().getImageLoader(this).loadImage(coverpicPath.contains("://") ? coverpicPath : "file://" + coverpicPath,
                    displayImageOptions, new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {
                            closeProgress();
                            Utility.showToast(EditProfileActivity.this, "Error occured while updating the profile. Please try later",
                                    Toast.LENGTH_LONG);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri,
                                                      View view, Bitmap bitmap) {
                            String base64 = Utility.encodeTobase64(getScaledBitmap(bitmap));
                            try {
                                uploadCoverPic(base64);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });
        }
    }

    /**
     * Receives the plain-text replies of the two availability checks; replies with other request
     * ids pass through untouched.
     */
    @Override
    public void onSuccess(int requestId, String string) {
        // The email check. An empty, non-null body marks the email as free and a
        // non-empty body marks it as taken. Either way the result is used only if the field still
        // holds the email that was checked. Otherwise a check for the current text is sent.
        if (requestId == WebServiceRequestIDs.API_REQUESTID_GET_USER_STATUS) {
            if (string != null && string.toString().trim().length() == 0) {
                if (calledMadeForEmail != null && calledMadeForEmail.equals(editTextEmail.getText().toString())) {
                    showTickEmailOrCross(1);
                } else {
                    showTickEmailOrCross(0);
                    checkEmailAvailibility(editTextEmail.getText().toString());
                }
            } else {
                if (string != null && string.toString().trim().length() > 0) {
                    // A "taken" reply for old text is discarded in favour of a check of the
                    // current text. For the same text, or when nothing was pending, the cross is
                    // shown.
                    if (calledMadeForEmail != null && !calledMadeForEmail.equals(editTextEmail.getText().toString())) {
                        checkEmailAvailibility(editTextEmail.getText().toString());
                    } else {
                        showTickEmailOrCross(0);
                    }
                }
            }
        }

        // The username check: an empty body means available and a non-empty body
        // means taken. A null body leaves all state unchanged.
        if (requestId == WebServiceRequestIDs.API_REQUESTID_GET_USERID_STATUS) {
            if (string != null && string.toString().trim().length() == 0) {
                available = true;
                checkandContinueSearch(1);
            } else {
                if (string != null && string.toString().trim().length() > 0) {
                    available = false;
                    checkandContinueSearch(0);
                }
            }
        }
    }

    @Override
    public void onSuccess(int requestId, JSONArray jsonArray) {

    }

    /**
     * Handles the profile update reply (id 8). A status of 1 from Utility.parseStatus shows a
     * toast and finishes. Any other status shows the server's message, or "Unknown Failure" when
     * there is none. The progress dialog closes in every case, including a null reply and a JSON
     * error.
     */
    @Override
    public void onSuccess(int requestId, JSONObject jsonObject) {
        if (requestId == 8) {
            try {
                if (jsonObject != null) {
                    String message = "Unknown Failure";
                    if (jsonObject.has("message"))
                        message = jsonObject.getString("message");
                    if (Utility.parseStatus(jsonObject) == 1) {

                        Utility.showToast(EditProfileActivity.this, "Profile updated",
                                Toast.LENGTH_LONG);
                        finish();
                    } else {
                        showErrorAlert(message, "Alert");
                    }
                }
                closeProgress();
            } catch (JSONException e1) {
                e1.printStackTrace();
                closeProgress();
            }
        }
    }

    /**
     * Shrinks bitmaps wider than 240 px to 240 px wide, keeping the aspect ratio; narrower ones
     * are returned unchanged. For example, 960x720 gives a factor of 0.25 and a result of 240x180.
     * The int casts truncate any fractional pixels.
     */
    private Bitmap getScaledBitmap(Bitmap temp) {
        float threshHold = 240f;
        int tempWidth = temp.getWidth();
        int tempHeight = temp.getHeight();
        if (tempWidth > threshHold) {
            float sval = (threshHold / tempWidth);
            temp = Bitmap.createScaledBitmap(temp,
                    (int) (tempWidth * sval), (int) (tempHeight * sval), true);
        }
        return temp;
    }

    /**
     * A failed email check shows the cross and clears its marker. A failed username check clears
     * its marker before showing the cross, so the next keystroke can start a new check. A failed
     * update closes progress and shows a toast.
     */
    @Override
    public void onFailure(int requestId, VolleyError error) {
        if (requestId == WebServiceRequestIDs.API_REQUESTID_GET_USER_STATUS) {
            showTickEmailOrCross(0);
        } else if (requestId == WebServiceRequestIDs.API_REQUESTID_GET_USERID_STATUS) {
            calMadeForString = null;
            showTickOrCross(0);
        }
        if (requestId == 8) {
            closeProgress();
            Utility.showToast(EditProfileActivity.this, "Error occured while updating the profile. Please try later",
                    Toast.LENGTH_LONG);
        }
    }

    /**
     * Shows progress and posts the auth token to the session endpoint. The reply is stored through
     * parseResponse. After that, a restore closes progress and shows its success toast, while a
     * refresh fetches the profile, whose callback closes progress. An error only closes progress.
     */
    private void checkSession(final boolean isrestorepurchase) throws JSONException {
        showProgress("Please wait...");
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("auth_token", PreferencesManager.getValueForKey("token_verifier"));
        jsonObject.put("device_type", "2");
        HeaderJsonObjRequest jsonObjectRequest = new HeaderJsonObjRequest(
                Method.POST, BASE_URLS + "/api/session", jsonObject,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        parseResponse(jsonObject);
                        if (isrestorepurchase) {
                            closeProgress();
                            Utility.showToast(EditProfileActivity.this, "Successfully restored purchase.",
                                    Toast.LENGTH_LONG);
                        } else {
                            try {
                                getMyProfiledata();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                closeProgress();

            }
        }
        );
        VolleyManager.getInstance().addToRequestQueue(WishboneApplicaiton.getContxt(), jsonObjectRequest);
    }

    /**
     * Does nothing once the activity is finishing. Otherwise the parsed session replaces the
     * shared SavedResponseData.session, which setVisibility and onPause read, and its sticker
     * count and names are saved.
     */
    private void parseResponse(JSONObject response) {
        if (this.isFinishing())
            return;

        WBSessionManager sm = new Gson().fromJson(response.toString(), WBSessionManager.class);
        SavedResponseData.session = sm;

        sm.saveStickersCount();
        sm.saveUserNameandName();
    }

    /**
     * With a password set, the handle is edited in place. Otherwise the read-only handle is shown,
     * and tapping it opens the username screen. Runs on create and after each profile reload.
     */
    private void setVisibility() {
        if (SavedResponseData.session != null && SavedResponseData.session.getIs_password_set()) {
            editTextUserHandle.setVisibility(View.VISIBLE);
            textUserHandle.setVisibility(View.GONE);
        } else {
            editTextUserHandle.setVisibility(View.GONE);
            textUserHandle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches the profile only when a user id is known. A non-null reply replaces profileData and
     * refills the form, which discards unsaved edits. Since the watchers are attached by then, the
     * refill starts a username check, and the email check is accepted locally because currentEmail
     * is set first. Progress closes once the callback runs.
     */
    private void getMyProfiledata() throws JSONException {
        if (Utility.getUID() != null)
            ProfileManager.getInstance()
                    .getUserProfile(Utility.getUID(), 55, new ProfileManager.ProfileLoadedListener() {
                        @Override
                        public void onProfileLoaded(Object object) {
                            if (object != null) {
                                String response = object.toString();
                                profileData = new Gson().fromJson(response.toString(), UserProfile.class);
                                initView();
                                setVisibility();
                            }
                            closeProgress();
                        }
                    });
    }
}
