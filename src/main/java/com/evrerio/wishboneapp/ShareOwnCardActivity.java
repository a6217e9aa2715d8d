/*
 * Lets the user pick a channel, builds the share text for it and hands that text to the chosen
 * target. A tap in onClick maps the view to a channel. It then goes through the four-argument
 * createShareText, which owns the progress bar and the finished-screen check, and then the
 * three-argument one, which logs the share, parses the card and asks BranchIOManager for a link.
 * The finished text comes back through OnShareTextListener and ends on the clipboard or in an SMS,
 * email or chooser intent. onCreate only fills the header from the current configuration.
 */
package com.evrerio.wishboneapp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evrerio.wishbone.entity.BranchIOManager;
import com.evrerio.wishbone.entity.WBSessionManager;
import com.evrerio.wishbone.entity.card.PostCard;
import com.evrerio.wishbone.networkhandlers.SavedResponseData;
import com.evrerio.wishbone.networkhandlers.VolleyManager;
import com.evrerio.wishbone.utils.ShareTextGenerator;
import com.evrerio.wishbone.utils.Utility;
import com.evrerio.wishbone.utils.WishboneConstants;
import com.evrerio.wishbone.utils.WishboneConstants.EventConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * Shares a card, a profile or the app through a message, an email, the clipboard or any app that
 * takes text. The extras say what is shared: "shareApp", "shareProfile" or "shareCard"; "sharetext"
 * holds the app link for the app, else the card as JSON; "user_id" is its owner; the event location
 * tags the link.
 */
public class ShareOwnCardActivity extends Activity implements View.OnClickListener {

    /**
     * Receives the finished share text. With a card link this happens inside BranchIOManager's
     * callback, not during the call that asked for it.
     */
    interface OnShareTextListener {
        void onShareText(String shareText);
    }

    /**
     * Also serves as the busy flag: while it is visible, a request is in flight and new taps are
     * dropped.
     */
    private View progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_own_card);
        progressBar = findViewById(R.id.progressBar);
        findViewById(R.id.imageView_close).setOnClickListener(this);
        findViewById(R.id.textView_sms).setOnClickListener(this);
        findViewById(R.id.textView_email).setOnClickListener(this);
        findViewById(R.id.textView_copy).setOnClickListener(this);
        findViewById(R.id.textView_more).setOnClickListener(this);

        // Null when neither a session nor the stand-alone configuration exists; the header then
        // keeps whatever the layout gives it.
        WBSessionManager.Configuration params = getConfiguration();
        if (params != null) {
            // Picks between the "my" and "friend" variants of the text and image below.
            boolean isMine = isOwner(getIntent());
            String text, imageUrl;
            // The app flag wins over the profile flag. An intent with neither flag, including one
            // with no flags at all, gets the card texts.
            if (getIntent().getBooleanExtra(EventConstants.SHARE_APP, false)) {
                text = params.getAppShareScreenText();
                imageUrl = params.getAppShareScreenImageUrl();
            } else if (getIntent().getBooleanExtra(EventConstants.SHARE_PROFILE, false)) {
                text = isMine ? params.getMyProfileShareScreenText() : params.getFriendProfileShareScreenText();
                imageUrl = isMine ? params.getMyProfileShareScreenImageUrl() : params.getFriendProfileShareScreenImageUrl();
            } else {
                text = isMine ? params.getMyCardShareScreenText() : params.getFriendCardShareScreenText();
                imageUrl = isMine ? params.getMyCardShareScreenImageUrl() : params.getFriendCardShareScreenImageUrl();
            }
            // An empty or null configured text leaves the layout's header text in place.
            if (!TextUtils.isEmpty(text)) {
                ((TextView) findViewById(R.id.textView_header)).setText(text);
            }
            // The header image is made visible only when a URL is configured.
            if (!TextUtils.isEmpty(imageUrl)) {
                ImageView imageView = findViewById(R.id.imageView_header);
                imageView.setVisibility(View.VISIBLE);
                VolleyManager.getInstance().getImageLoader(this).displayImage(imageUrl, imageView);
            }
        }
    }

    /**
     * The session's settings, or the stand-alone configuration when there is no session yet.
     */
    static WBSessionManager.Configuration getConfiguration() {
        if (SavedResponseData.session != null && SavedResponseData.session.getParams() != null) {
            return SavedResponseData.session.getParams();
        }
        return SavedResponseData.configureParams;
    }

    /**
     * A missing or empty user_id counts as someone else's, so it picks the friend texts.
     */
    static boolean isOwner(Intent intent) {
        String ownerId = intent.getStringExtra("user_id");
        return !TextUtils.isEmpty(ownerId) && ownerId.equals(Utility.getUID());
    }

    /**
     * Builds the text to share for the thing the intent describes. Cards and profiles get a link
     * made for the channel; the app's own link is used as it is. When no link can be made, the
     * app's site stands in for it.
     */
    static void createShareText(Intent intent, final String channel, final OnShareTextListener listener) {
        final String shareText = intent.getStringExtra("sharetext");
        final String ownerId = intent.getStringExtra("user_id");
        final boolean isProfile = intent.getBooleanExtra(EventConstants.SHARE_PROFILE, false);
        final boolean isCard = intent.getBooleanExtra(EventConstants.SHARE_CARD, false);
        String location = intent.getStringExtra(ReadContactsActivity.EXTRA_EVENT_LOCATION);

        // Missing extras go into the event map as null values, which HashMap accepts.
        Map<String, String> params = new HashMap<>();
        params.put("Share Type", intent.getStringExtra("Share Type"));
        params.put("Platform", channel);
        params.put("Location", location);
        Utility.sendFlurryEvents("Share", params);

        // For the app, the sharetext extra is the link itself and no card is parsed.
        if (intent.getBooleanExtra(EventConstants.SHARE_APP, false)) {
            listener.onShareText(ShareTextGenerator.getShareText(null, shareText, ownerId, true, false, false));
            return;
        }
        // A missing or empty extra never reaches Gson. Both that case and a JSON that yields no
        // card share only the site URL.
        final PostCard card = TextUtils.isEmpty(shareText) ? null : new Gson().fromJson(shareText, PostCard.class);
        if (card == null) {
            listener.onShareText(WishboneConstants.URL_GETWISHBONEAPP_COM);
            return;
        }
        // These three card types also need a sprited image before a link is worth making.
        boolean needsSpritedImage = WishboneConstants.Cardtype.CLASSIC.equals(card.getType())
                || WishboneConstants.Cardtype.OPINION.equals(card.getType())
                || WishboneConstants.Cardtype.VIDEOCLASSIC.equals(card.getType());
        // For example, a classic card with a share image but no sprited image stops here. The
        // generator still gets the card, with the site URL as its link.
        if (card.getType() == null || card.getMediaByType(PostCard.SHARE_IMAGE) == null
                || (needsSpritedImage && card.getMediaByType(PostCard.SPRITED_IMAGE) == null)) {
            listener.onShareText(ShareTextGenerator.getShareText(card, WishboneConstants.URL_GETWISHBONEAPP_COM,
                    ownerId, false, isProfile, isCard));
            return;
        }
        // The first label serves as the link title and its only keyword; without labels both are
        // "".
        String title = card.getLabel() != null && card.getLabel().length > 0 ? card.getLabel()[0] : "";
        // The identifier is the profile or card prefix followed by the card id, so a profile link
        // and a card link for the same card differ.
        String identifier = (isProfile ? EventConstants.IDENTIFIER_PROFILE : EventConstants.IDENTIFIER_CARD) + card.getId();
        BranchIOManager.createBranchIOLink(new BranchIOManager.OnLinkCreatedListner() {
            @Override
            public void onLinkCreated(String branchio_url) {
                // An empty link from BranchIOManager falls back to the site URL, so the listener
                // always receives some link.
                String link = TextUtils.isEmpty(branchio_url) ? WishboneConstants.URL_GETWISHBONEAPP_COM : branchio_url;
                listener.onShareText(ShareTextGenerator.getShareText(card, link, ownerId, false, isProfile, isCard));
            }
        }, card, identifier, title, new String[]{title}, channel, "share", location);
    }

    @Override
    public void onClick(View view) {
        // Kept final so the callback below can tell which button started the request.
        final int id = view.getId();
        if (id == R.id.imageView_close) {
            finish();
            return;
        }
        String channel;
        if (id == R.id.textView_sms) {
            channel = EventConstants.PLATFORM_SMS;
        } else if (id == R.id.textView_email) {
            channel = EventConstants.PLATFORM_EMAIL;
        } else if (id == R.id.textView_copy) {
            channel = EventConstants.CLIPBOARD;
        } else if (id == R.id.textView_more) {
            channel = EventConstants.PLATFORM_MORE_OPTIONS;
        } else {
            // Clicks from any other view do nothing.
            return;
        }
        // Goes through the guarded overload, so a second tap while a link is being made is
        // ignored.
        createShareText(this, progressBar, getIntent(), channel, new OnShareTextListener() {
            @Override
            public void onShareText(String shareText) {
                if (id == R.id.textView_copy) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(ClipData.newPlainText("share", shareText));
                    Utility.showToast(ShareOwnCardActivity.this, "Copied to clipboard", Toast.LENGTH_SHORT);
                } else if (id == R.id.textView_sms) {
                    // SENDTO with an empty smsto: URI opens a messaging app with no recipient. The
                    // text travels in the sms_body extra.
                    startShareIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")).putExtra("sms_body", shareText));
                } else if (id == R.id.textView_email) {
                    // The mailto: URI limits SENDTO to email apps; the subject is the app's name.
                    startShareIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                            .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
                            .putExtra(Intent.EXTRA_TEXT, shareText));
                } else {
                    // Any other channel offers every app that takes plain text through a chooser.
                    Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, shareText);
                    startShareIntent(Intent.createChooser(send, "Share via"));
                }
            }
        });
    }

    /**
     * Makes the share text while the screen shows its progress, one at a time, and hands it on
     * unless the screen has finished meanwhile; when no text could be made, the screen says so.
     */
    static void createShareText(final Activity screen, final View progressBar, Intent intent, String channel, final OnShareTextListener listener) {
        // The visible bar means an earlier request has not answered yet.
        if (progressBar.getVisibility() == View.VISIBLE) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        createShareText(intent, channel, new OnShareTextListener() {
            @Override
            public void onShareText(String shareText) {
                // The bar is hidden before the finished check, so it never stays on after an
                // answer arrives.
                progressBar.setVisibility(View.GONE);
                // A screen already closing gets neither a toast nor a new activity.
                if (screen.isFinishing()) {
                    return;
                }
                if (TextUtils.isEmpty(shareText)) {
                    Utility.showToast(screen, "Could not create the link, please try again.", Toast.LENGTH_LONG);
                } else {
                    listener.onShareText(shareText);
                }
            }
        });
    }

    /**
     * Starts the share target. A device with no app for the intent, such as one with no SMS app,
     * gets a toast instead of a crash.
     */
    private void startShareIntent(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Utility.showToast(this, "No app found to share with.", Toast.LENGTH_LONG);
        }
    }
}
