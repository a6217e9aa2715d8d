/*
 * Turns a post into a short shareable link through the Branch library and delivers that link
 * through a callback. createBranchIOLink copies fields from a PostCard into a BranchIOModel, then
 * passes the model to generateShareLink on the shared instance. generateShareLink derives an
 * action and a target id from the canonical identifier's prefix, builds the content object and the
 * link properties, and requests a short URL asynchronously. The result arrives later in
 * OnLinkCreatedListner.onLinkCreated.
 */
package com.evrerio.wishbone.entity;

import android.text.TextUtils;

import com.evrerio.wishbone.entity.card.PostCard;
import com.evrerio.wishbone.entity.card.PostMedia;
import com.evrerio.wishboneapp.WishboneApplicaiton;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

public class BranchIOManager {

    private BranchIOManager() {
    }

    /**
     * Created on the first getInstance call and returned on every later call.
     */
    private static BranchIOManager branchIOManager;

    /**
     * Replaced on each generateShareLink call. The link callback reads the method parameter of the
     * same name, which shadows this field.
     */
    private OnLinkCreatedListner onLinkCreatedListner;

    public interface OnLinkCreatedListner {
        void onLinkCreated(String branchio_url);
    }

    public static BranchIOManager getInstance() {
        if (branchIOManager == null)
            branchIOManager = new BranchIOManager();
        return branchIOManager;
    }

    public void generateShareLink(BranchIOModel branchIOModel, OnLinkCreatedListner onLinkCreatedListner) {
        this.onLinkCreatedListner = onLinkCreatedListner;
        String action = null, target_id = null;
        // Maps the identifier prefix to metadata. "card/42" gives target_id "42" and action
        // "openCard", and "profile/7" gives "7" and "openProfile". Any "app/" identifier sets only
        // the action "openApp". Other or empty identifiers leave both values null.
        if (!TextUtils.isEmpty(branchIOModel.getCanonicalIdentifier())) {
            String canonicalIdentifier = branchIOModel.getCanonicalIdentifier();
            if (canonicalIdentifier.startsWith("card/")) {
                // split keeps only the second path segment, so "card/42/extra" still yields "42".
                target_id = canonicalIdentifier.split("/")[1];
                action = "openCard";
            } else if (canonicalIdentifier.startsWith("profile/")) {
                target_id = canonicalIdentifier.split("/")[1];
                action = "openProfile";
            } else if (canonicalIdentifier.startsWith("app/")) {
                action = "openApp";
            }
        }

        BranchUniversalObject buo = new BranchUniversalObject()
                .setCanonicalIdentifier(branchIOModel.getCanonicalIdentifier())
                .setTitle(branchIOModel.getTitle())
                .setContentDescription(branchIOModel.getContentDescription())
                .setContentImageUrl(branchIOModel.getContentImageUrl())
                .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                .addContentMetadata("target_id", target_id)
                .addContentMetadata("action", action);

        LinkProperties linkProperties = new LinkProperties()
                .setChannel(branchIOModel.getChannel())
                .setFeature(branchIOModel.getFeature())
                .addTag(TextUtils.isEmpty(branchIOModel.getTag()) ? "" : branchIOModel.getTag())
                .addControlParameter("$desktop_url", branchIOModel.getDesktop_url());

        // The short URL is produced asynchronously with the application context, so
        // generateShareLink returns before the listener runs.
        buo.generateShortUrl(WishboneApplicaiton.getContxt(), linkProperties,
                new Branch.BranchLinkCreateListener() {
                    @Override
                    public void onLinkCreate(String url, BranchError error) {
                        // Only the url is forwarded and the error argument is not passed on. A
                        // null listener means nobody is told about the link.
                        if (onLinkCreatedListner != null)
                            onLinkCreatedListner.onLinkCreated(url);
                    }
                });
    }

    /**
     * SHARE_TEXT must hold at least one element, and its first entry becomes the description.
     * postCard must provide both "sprited_image" and "share_image" media, because getUrl is called
     * on each.
     */
    public static void createBranchIOLink(BranchIOManager.OnLinkCreatedListner onLinkCreatedListner,
                                          PostCard postCard, String canonicalIdentifier, String title,
                                          String[] SHARE_TEXT, String channel, String feature, String tag) {
        BranchIOManager.BranchIOModel branchIOModel = new BranchIOManager.BranchIOModel();
        branchIOModel.setCanonicalIdentifier(canonicalIdentifier);
        branchIOModel.setTitle(title);
        PostMedia postMedia = postCard.getMediaByType("sprited_image");
        branchIOModel.setContentDescription(SHARE_TEXT[0]);
        // CLASSIC, OPINION and VIDEOCLASSIC use the sprited image as the preview; any other type
        // leaves the image URL null.
        if (postCard.getType().equals("CLASSIC")) {
            branchIOModel.setContentImageUrl(postMedia.getUrl());
        } else if (postCard.getType().equals("OPINION")) {
            branchIOModel.setContentImageUrl(postMedia.getUrl());
            // For OPINION this replaces the description set from SHARE_TEXT[0] above with an empty
            // one, so it must stay after that line.
            branchIOModel.setContentDescription("");
        } else if (postCard.getType().equals("VIDEOCLASSIC")) {
            branchIOModel.setContentImageUrl(postMedia.getUrl());
        }
        branchIOModel.setChannel(channel);
        branchIOModel.setFeature(feature);
        // The same variable is reused for the share image, whose URL becomes the $desktop_url
        // control parameter.
        postMedia = postCard.getMediaByType("share_image");
        branchIOModel.setDesktop_url(postMedia.getUrl());
        // The tag is left null when empty, and generateShareLink then adds an empty tag.
        if (!TextUtils.isEmpty(tag)){
            branchIOModel.setTag(tag);
        }
        BranchIOManager.getInstance().generateShareLink(branchIOModel, onLinkCreatedListner);
    }


    /**
     * Plain holder for the values that generateShareLink reads; all its fields start null.
     */
    public static class BranchIOModel {
        private String canonicalIdentifier;
        private String title;
        private String contentDescription;
        private String contentImageUrl;
        private String channel;
        private String feature;
        private String desktop_url;
        private String tag;

        public String getCanonicalIdentifier() {
            return canonicalIdentifier;
        }

        public void setCanonicalIdentifier(String canonicalIdentifier) {
            this.canonicalIdentifier = canonicalIdentifier;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContentDescription() {
            return contentDescription;
        }

        public void setContentDescription(String contentDescription) {
            this.contentDescription = contentDescription;
        }

        public String getContentImageUrl() {
            return contentImageUrl;
        }

        public void setContentImageUrl(String contentImageUrl) {
            this.contentImageUrl = contentImageUrl;
        }

        public String getChannel() {
            return channel;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public String getFeature() {
            return feature;
        }

        public void setFeature(String feature) {
            this.feature = feature;
        }

        public String getDesktop_url() {
            return desktop_url;
        }

        public void setDesktop_url(String desktop_url) {
            this.desktop_url = desktop_url;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

    }
}
