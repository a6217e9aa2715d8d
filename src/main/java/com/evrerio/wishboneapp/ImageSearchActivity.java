/*
 * Runs image searches through WebServiceManager and shows the results in a grid. When a result is
 * tapped, it is loaded through the image loader and written to a JPEG in the cache folder. Search
 * flow: an editor action calls search, then the JSON response reaches onSuccess. onSuccess parses
 * it into BingSearchResults or SearchImageModel, depending on the KEY_USEBING preference. It keeps
 * the result in the static SavedResponseData and fills the grid. Tap flow: returnImage downloads
 * the picture and onLoadingComplete sets the result and finishes. The isDownloading flag blocks
 * new searches and further picks while a download is running.
 */
package com.evrerio.wishboneapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.evrerio.wishbone.adapters.SearchImageAdapter;
import com.evrerio.wishbone.entity.BingSearchResults;
import com.evrerio.wishbone.entity.SearchImageModel;
import com.evrerio.wishbone.networkhandlers.SavedResponseData;
import com.evrerio.wishbone.networkhandlers.VolleyManager;
import com.evrerio.wishbone.networkhandlers.WebServiceCallback;
import com.evrerio.wishbone.networkhandlers.WebServiceManager;
import com.evrerio.wishbone.utils.PreferencesManager;
import com.evrerio.wishbone.utils.Utility;
import com.evrerio.wishbone.utils.WishboneConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Searches the web for images through the server and hands the tapped one back as a local file in
 * "imagePath", with its sponsor id, if any, in "key_sponsorId". With the "thumb" extra the
 * thumbnail is returned instead of the full image.
 */
public class ImageSearchActivity extends Activity implements WebServiceCallback {

    /**
     * Callbacks are matched on this id, so responses to other requests are ignored.
     */
    private static final int REQUEST_SEARCH_IMAGE = WishboneConstants.WebServiceRequestIDs.API_REQUESTID_SEARCH_IMAGE;

    private EditText editTextSearch;
    private GridView gridView;
    private TextView textViewEmpty;
    private View progressBar;
    private WebServiceManager webServiceManager;
    /**
     * Set only by returnImage and cleared only on failure. After a successful download the
     * activity finishes with the flag still set.
     */
    private boolean isDownloading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_search);
        webServiceManager = new WebServiceManager();

        editTextSearch = findViewById(R.id.editText_search);
        gridView = findViewById(R.id.gridView_images);
        textViewEmpty = findViewById(R.id.textView_empty);
        progressBar = findViewById(R.id.progressBar);

        findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        editTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts either the keyboard's search action or a hardware Enter key-down. An
                // Enter key-up falls through to false, so one press triggers one search.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    search(editTextSearch.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The "thumb" extra chooses the keyed tag over the plain tag. If the chosen tag is
                // null, returnImage returns without doing anything.
                String url = getIntent().getBooleanExtra("thumb", false) ?
                        (String) view.getTag(R.string.key) : (String) view.getTag();
                returnImage(url, (String) view.getTag(R.string.key_sponsorId));
            }
        });

        // The last search of this process is shown again until a new one is made.
        showResults(isBing() ? (SavedResponseData.results == null ? null : SavedResponseData.results.getResults())
                : (SavedResponseData.searchImageModel == null ? null : SavedResponseData.searchImageModel.results), false);
    }

    private boolean isBing() {
        return PreferencesManager.getBooleanValueForKey(this, WishboneConstants.PreferenceConstants.KEY_USEBING);
    }

    private void search(String query) {
        // Blank or whitespace-only input is ignored, because the caller trims the text first. A
        // search is also ignored while a download is running.
        if (TextUtils.isEmpty(query) || isDownloading) {
            return;
        }
        Utility.hideKeyboard(this, editTextSearch);
        if (!Utility.isNetworkAvailable(this)) {
            Utility.showToast(this, getString(R.string.please_connect_to_network_), Toast.LENGTH_LONG);
            return;
        }
        textViewEmpty.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // If building the request throws, the spinner is hidden and no message is shown, so the
        // grid keeps its old contents.
        try {
            webServiceManager.searchImage(query, REQUEST_SEARCH_IMAGE, this);
        } catch (JSONException e) {
            e.printStackTrace();
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Installs a new adapter on each call. The empty message appears only when showEmpty is true
     * and there are no results. For example, on first open with nothing saved, onCreate passes
     * false: the grid is blank and no message shows.
     */
    private void showResults(BingSearchResults.Result[] results, boolean showEmpty) {
        gridView.setAdapter(new SearchImageAdapter(this, results));
        textViewEmpty.setVisibility(showEmpty && (results == null || results.length == 0) ? View.VISIBLE : View.GONE);
    }

    /**
     * Downloads the picked image and saves it as a JPEG in the cache folder, since the callers load
     * the result from a file path.
     */
    private void returnImage(String url, final String sponsorId) {
        // Ignores a null or empty url, and any tap while a download is running, so only one file
        // is written per pick.
        if (TextUtils.isEmpty(url) || isDownloading) {
            return;
        }
        isDownloading = true;
        progressBar.setVisibility(View.VISIBLE);
        VolleyManager.getInstance().getImageLoader(this).loadImage(url, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                onDownloadFailed();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                // The file name uses the current time in milliseconds, so repeated picks create
                // separate files. At quality 100 the JPEG is written at its highest quality
                // setting.
                File file = new File(getCacheDir(), "search_" + System.currentTimeMillis() + ".jpg");
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(file);
                    // The catch handles the case where the file cannot be opened. It reports the
                    // failure and returns without setting a result.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                } catch (IOException e) {
                    e.printStackTrace();
                    onDownloadFailed();
                    return;
                } finally {
                    // A failure to close is only logged. The path is still returned afterwards.
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The result is built only after the stream is closed, so the caller receives a
                // complete file.
                Intent data = new Intent();
                data.putExtra("imagePath", file.getAbsolutePath());
                data.putExtra("key_sponsorId", sponsorId);
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                onDownloadFailed();
            }
        });
    }

    /**
     * Clears the flag so the user can pick another image or search again.
     */
    private void onDownloadFailed() {
        isDownloading = false;
        progressBar.setVisibility(View.GONE);
        Utility.showToast(this, "Could not download the selected image.", Toast.LENGTH_LONG);
    }

    @Override
    public void onSuccess(int requestID, JSONObject response) {
        // Skips responses for other requests, and responses that arrive after the activity has
        // started finishing.
        if (requestID != REQUEST_SEARCH_IMAGE || isFinishing()) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        // A null response shows an empty grid together with the empty message.
        if (response == null) {
            showResults(null, true);
            return;
        }
        // The session's use_bing flag tells which of the two result shapes the server sends.
        if (isBing()) {
            // The parsed result is also kept in SavedResponseData, so onCreate can show it again
            // the next time the activity opens.
            SavedResponseData.results = new Gson().fromJson(response.toString(), BingSearchResults.class);
            showResults(SavedResponseData.results.getResults(), true);
        } else {
            SavedResponseData.searchImageModel = new Gson().fromJson(response.toString(), SearchImageModel.class);
            showResults(SavedResponseData.searchImageModel.results, true);
        }
    }

    @Override
    public void onFailure(int requestID, VolleyError error) {
        // Only the spinner is hidden, so the results from the previous search stay visible.
        if (requestID == REQUEST_SEARCH_IMAGE) {
            progressBar.setVisibility(View.GONE);
            Utility.showToast(this, "Image search failed, please try again.", Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onSuccess(int requestID, String response) {
    }

    @Override
    public void onSuccess(int requestID, JSONArray response) {
    }
}
