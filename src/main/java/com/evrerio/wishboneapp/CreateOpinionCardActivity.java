/*
 * Builds an opinion card in two server steps. post checks the inputs and uploads a snapshot of the
 * panel; the upload's image_id then feeds createCard, whose reply closes the screen. The picked
 * picture's source and any sponsor id come back through onActivityResult and showPicture, and are
 * read again when the card request is built. isPosting stays true from the upload until a failure
 * or the finish, so repeated taps on post send nothing new.
 */
package com.evrerio.wishboneapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.evrerio.wishbone.events.CardCreatedEvent;
import com.evrerio.wishbone.networkhandlers.VolleyManager;
import com.evrerio.wishbone.networkhandlers.WebServiceCallback;
import com.evrerio.wishbone.networkhandlers.WebServiceManager;
import com.evrerio.wishbone.utils.PreferencesManager;
import com.evrerio.wishbone.utils.Utility;
import com.evrerio.wishbone.utils.WishboneConstants;
import com.evrerio.wishbone.utils.WishboneConstants.WebServiceRequestIDs;
import com.evrerio.wishboneapp.activities.BaseCardActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Composes an opinion card: a question over one panel holding a picture (gallery or web search)
 * or typed text, voted on with two emoji reactions. The panel is uploaded as one image, then the
 * card is created; a created card hands back "refresh".
 */
public class CreateOpinionCardActivity extends BaseCardActivity implements View.OnClickListener, WebServiceCallback {

    /**
     * Request codes for the gallery chooser and ImageSearchActivity, told apart in
     * onActivityResult.
     */
    private static final int REQUEST_GALLERY_PHOTO = 2, REQUEST_WEB_PHOTO = 3;
    /**
     * Sent as "image_source", as on the two-picture card; a text-only panel has no source.
     */
    private static final String SOURCE_WEB_PHOTO = "1", SOURCE_GALLERY = "3";
    private static final int UPLOAD_WIDTH = 640;

    private EditText editTextQuestion, editTextCardText, editTextEmoji1, editTextEmoji2;
    private ImageView imageViewPicture;
    private View panel;
    /**
     * Empty until a picture is shown. post treats empty as a text-only panel and then requires
     * typed card text.
     */
    private String imageSource = "";
    /**
     * Set only from a web search result; a later gallery pick sets it back to null, so an earlier
     * sponsor never sticks to a gallery picture.
     */
    private String sponsoredImageId;
    private WebServiceManager webServiceManager;
    /**
     * Blocks a second upload while one is in flight. Reset only by onPostFailed or by a
     * JSONException while the upload request is built.
     */
    private boolean isPosting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_opinion_card);
        webServiceManager = new WebServiceManager();

        editTextQuestion = findViewById(R.id.editText_question);
        editTextCardText = findViewById(R.id.editText_cardText);
        editTextEmoji1 = findViewById(R.id.editText_emoji1);
        editTextEmoji2 = findViewById(R.id.editText_emoji2);
        imageViewPicture = findViewById(R.id.imageView_picture);
        panel = findViewById(R.id.panel);
        findViewById(R.id.imageView_close).setOnClickListener(this);
        findViewById(R.id.textView_post).setOnClickListener(this);
        findViewById(R.id.textView_gallery).setOnClickListener(this);
        findViewById(R.id.textView_web).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.imageView_close) {
            finish();
            // Runs after finish so the screen leaves with the slide-down animation instead of the
            // default one.
            overridePendingTransition(R.anim.animationactivity_stay, R.anim.animationactivity_slideoutdown);
        } else if (id == R.id.textView_gallery) {
            // A pick intent for any image type, wrapped in a chooser so the user chooses the app.
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_GALLERY_PHOTO);
        } else if (id == R.id.textView_web) {
            // Without a network the search screen is not opened; a toast explains instead.
            if (Utility.isNetworkAvailable(this)) {
                startActivityForResult(new Intent(this, ImageSearchActivity.class), REQUEST_WEB_PHOTO);
            } else {
                Utility.showToast(this, getString(R.string.please_connect_to_network_), Toast.LENGTH_LONG);
            }
        } else if (id == R.id.textView_post) {
            post();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_GALLERY_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            String path = getPath(this, uri);
            showPicture(TextUtils.isEmpty(path) ? uri.toString() : "file://" + path, SOURCE_GALLERY, null);
        } else if (requestCode == REQUEST_WEB_PHOTO && data != null && data.getStringExtra("imagePath") != null) {
            // A web result arrives as a plain path in imagePath, plus the optional key_sponsorId
            // that createCard later sends as sponsored_image.
            showPicture("file://" + data.getStringExtra("imagePath"), SOURCE_WEB_PHOTO, data.getStringExtra("key_sponsorId"));
        }
    }

    private void showPicture(String uri, String source, String sponsorId) {
        // Only the view and the two fields change. The panel snapshot taken at post time is what
        // gets uploaded, so whatever the image view shows then is what the card carries.
        VolleyManager.getInstance().getImageLoader(this).displayImage(uri, imageViewPicture);
        imageSource = source;
        sponsoredImageId = sponsorId;
    }

    private void post() {
        if (isPosting) {
            return;
        }
        // Checks stop at the first failure: question, then picture or card text, then both
        // reactions, then network. All text is trimmed, so blanks alone count as empty.
        if (TextUtils.isEmpty(editTextQuestion.getText().toString().trim())) {
            Utility.showToast(this, "Ask a question", Toast.LENGTH_LONG);
            return;
        }
        if (TextUtils.isEmpty(imageSource) && TextUtils.isEmpty(editTextCardText.getText().toString().trim())) {
            Utility.showToast(this, "Add a picture or type your card", Toast.LENGTH_LONG);
            return;
        }
        if (TextUtils.isEmpty(editTextEmoji1.getText().toString().trim())
                || TextUtils.isEmpty(editTextEmoji2.getText().toString().trim())) {
            Utility.showToast(this, "Pick two reactions", Toast.LENGTH_LONG);
            return;
        }
        if (!Utility.isNetworkAvailable(this)) {
            Utility.showToast(this, getString(R.string.please_connect_to_network_), Toast.LENGTH_LONG);
            return;
        }
        Utility.hideKeyboard(this, editTextQuestion);
        // From here until a failure callback or finish, post returns at once.
        isPosting = true;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("auth_token", PreferencesManager.getValueForKey("token_verifier"));
            jsonObject.put("image_source", imageSource);
            jsonObject.put("base64", Utility.encodeTobase64(snapshotPanel()));
            jsonObject.put("device_type", "2");
            // The dialog comes up only after every put has succeeded, so a JSONException above
            // leaves no spinner behind.
            showProgress("Please wait...");
            // Step one. The reply arrives in onSuccess or onFailure under
            // API_REQUESTID_UPLOAD_IMAGES.
            WebServiceManager.upLoadImages(WebServiceRequestIDs.API_REQUESTID_UPLOAD_IMAGES, jsonObject, this);
        } catch (JSONException e) {
            e.printStackTrace();
            isPosting = false;
        }
    }

    /**
     * The panel as the user sees it, without the text cursor, scaled to the upload width.
     */
    private Bitmap snapshotPanel() {
        // Hidden around the draw so the blinking cursor is not captured in the uploaded picture,
        // then shown again.
        editTextCardText.setCursorVisible(false);
        // The panel must already be laid out. The bitmap matches its on-screen size in pixels
        // before scaling.
        Bitmap bitmap = Bitmap.createBitmap(panel.getWidth(), panel.getHeight(), Bitmap.Config.ARGB_8888);
        panel.draw(new Canvas(bitmap));
        editTextCardText.setCursorVisible(true);
        // The height keeps the panel's aspect ratio in integer math: a 1080 by 1350 panel gives
        // 640 * 1350 / 1080 = 800, so the upload is 640 by 800.
        return downscaleBitmap(bitmap, UPLOAD_WIDTH, UPLOAD_WIDTH * panel.getHeight() / panel.getWidth());
    }

    /**
     * The reactions are sent URL-encoded, the form in which cards carry them.
     */
    private void createCard(String imageId) throws JSONException, UnsupportedEncodingException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("auth_token", PreferencesManager.getValueForKey("token_verifier"));
        jsonObject.put("label", editTextQuestion.getText().toString().trim());
        jsonObject.put("post_type", WishboneConstants.Cardtype.OPINION);
        // The uploaded panel's id; the card carries this single picture.
        jsonObject.put("img1", imageId);
        jsonObject.put("emoji1", URLEncoder.encode(editTextEmoji1.getText().toString().trim(), "UTF-8"));
        jsonObject.put("emoji2", URLEncoder.encode(editTextEmoji2.getText().toString().trim(), "UTF-8"));
        jsonObject.put("device_type", "2");
        // Gallery pictures need moderation; web results and typed text do not.
        jsonObject.put("is_moderation_required", SOURCE_GALLERY.equals(imageSource) ? "1" : "0");
        if (!TextUtils.isEmpty(sponsoredImageId)) {
            JSONObject sponsor = new JSONObject();
            sponsor.put("image_id", imageId);
            sponsor.put("sponsored_image_id", sponsoredImageId);
            // A one-entry array pairing the uploaded image with the sponsor id. It is left out
            // entirely when there is no sponsor.
            jsonObject.put("sponsored_image", new JSONArray().put(sponsor));
        }
        webServiceManager.cretaeOwnCard(WebServiceRequestIDs.API_REQUESTID_CREATE_CARD, jsonObject, this);
    }

    @Override
    public void onSuccess(int requestID, JSONObject response) {
        if (requestID == WebServiceRequestIDs.API_REQUESTID_UPLOAD_IMAGES) {
            // A null reply, or a missing or empty image_id, counts as a failed upload, and no card
            // request follows.
            String imageId = response == null ? null : response.optString("image_id", null);
            if (TextUtils.isEmpty(imageId)) {
                onPostFailed("Failed to upload image, Please try again.");
                return;
            }
            try {
                createCard(imageId);
            } catch (JSONException | UnsupportedEncodingException e) {
                e.printStackTrace();
                onPostFailed("Failed to create card, Please try again.");
            }
        } else if (requestID == WebServiceRequestIDs.API_REQUESTID_CREATE_CARD) {
            // Any status but 1 fails. The server's message is used when the reply has one.
            if (Utility.parseStatus(response) != 1) {
                onPostFailed(response != null && response.has("message") ?
                        response.optString("message") : "Failed to create card, Please try again.");
                return;
            }
            closeProgress();
            // The event and the static isForce flag are how screens outside this activity learn of
            // the new card. isPosting stays true because the screen is finishing.
            EventBus.getDefault().post(new CardCreatedEvent());
            MyWishboneActivityFragment.isForce = true;
            Utility.sendFlurryEvents("Created_New_Card");
            Utility.showToast(this, "Card has been submitted successfully.", Toast.LENGTH_LONG);
            Intent data = new Intent();
            // The caller reads the refresh extra from the result to know a card was made.
            data.putExtra("refresh", true);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Every failure path ends here, so the spinner closes and post can be tapped again.
     */
    private void onPostFailed(String message) {
        closeProgress();
        isPosting = false;
        Utility.showToast(this, message, Toast.LENGTH_LONG);
    }

    @Override
    public void onFailure(int requestID, VolleyError error) {
        // The request id tells which step failed; other ids are ignored.
        if (requestID == WebServiceRequestIDs.API_REQUESTID_UPLOAD_IMAGES) {
            onPostFailed("Failed to upload image, Please try again.");
        } else if (requestID == WebServiceRequestIDs.API_REQUESTID_CREATE_CARD) {
            onPostFailed("Failed to create card, Please try again.");
        }
    }

    /**
     * Text and array replies are not used by either request this screen makes.
     */
    @Override
    public void onSuccess(int requestID, String response) {
    }

    @Override
    public void onSuccess(int requestID, JSONArray response) {
    }
}
