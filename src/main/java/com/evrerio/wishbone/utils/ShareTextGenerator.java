/*
 * Builds the text used when sharing the app, a user profile or a card by filling placeholder
 * tokens in configured message templates. The static getShareText() is the entry point: it creates
 * a fresh instance, sets one share flag plus the link and whatever fields that kind of share
 * needs, then calls the private buildShareText(), which picks a template and substitutes the
 * tokens. Templates come from the current session's configuration when there is one, otherwise
 * from SavedResponseData.configureParams. When no template applies, the result is the bare link.
 */
package com.evrerio.wishbone.utils;

import android.text.TextUtils;

import com.evrerio.wishbone.entity.WBSessionManager;
import com.evrerio.wishbone.entity.card.MediaReaction;
import com.evrerio.wishbone.entity.card.PostCard;
import com.evrerio.wishbone.networkhandlers.SavedResponseData;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * The class handles the share text for app,for profiles and for cards
 */

public class ShareTextGenerator {

    /**
     * getShareText() sets at most one of these three flags per instance, and buildShareText()
     * checks them in the order app, profile, card.
     */
    private boolean appShare;
    private boolean profileShare;
    private boolean cardShare;
    private String cardType;
    /**
     * True when the profile or the card's owner is the signed-in user. It chooses between the "my"
     * templates and the "friend" templates.
     */
    private boolean isMyProfile;

    private String link;
    private String label;
    private String emoji1;
    private String emoji2;
    private String username;

    /**
     * Placeholder tokens are matched literally by String.replace, so each occurrence of a token in
     * a template is replaced, not just the first.
     */
    private String FORMAT_LINK = "[link]";
    private String FORMAT_LABEL = "[label]";
    private String FORMAT_EMOJI1 = "[emoji1]";
    private String FORMAT_EMOJI2 = "[emoji2]";
    private String FORMAT_USERNAME = "[username]";

    public String getEmoji1() {
        return this.emoji1;
    }

    /**
     * Emoji types arrive URL-encoded and are decoded as UTF-8, so "%20" or "+" becomes a space.
     * Java always supports UTF-8, so the empty-string fallback in the catch block is not expected
     * to run. A malformed escape such as "%G1" throws IllegalArgumentException, which this catch
     * does not handle.
     */
    public void setEmoji1(String emoji1) {
        try {
            this.emoji1 = URLDecoder.decode(emoji1, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            this.emoji1 = "";
        }
    }

    public String getEmoji2() {
        return this.emoji2;
    }

    /**
     * Decoded the same way as emoji1; this value fills the [emoji2] token in opinion card
     * templates.
     */
    public void setEmoji2(String emoji2) {
        try {
            this.emoji2 = URLDecoder.decode(emoji2, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            this.emoji2 = "";
        }
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public boolean isAppShare() {
        return appShare;
    }

    public void setAppShare(boolean appShare) {
        this.appShare = appShare;
    }

    public boolean isProfileShare() {
        return profileShare;
    }

    public void setProfileShare(boolean profileShare) {
        this.profileShare = profileShare;
    }

    public boolean isCardShare() {
        return cardShare;
    }

    public void setCardShare(boolean cardShare) {
        this.cardShare = cardShare;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public boolean isMyProfile() {
        return isMyProfile;
    }

    public void setIsMyProfile(boolean isMyProfile) {
        this.isMyProfile = isMyProfile;
    }

    private String buildShareText() {
        String textToshare = "";
        WBSessionManager.Configuration param;
        // Session params take priority; with no session, or a session without params, the static
        // configureParams is used instead, and that may itself be null.
        if (SavedResponseData.session != null &&
                SavedResponseData.session.getParams() != null){
            param = SavedResponseData.session.getParams();
        }else{
            param = SavedResponseData.configureParams;
        }
        // falls back to the bare link when no configured message applies
        textToshare = getLink();
        // If param is null or the link is empty, the link is returned unchanged, so a null link
        // comes back as null rather than as an empty string.
        if (param != null) {
            String link = getLink();
            if (!TextUtils.isEmpty(link)) {
                // Only the first flag that is true is used, so an instance with several flags set
                // would produce app share text.
                if (isAppShare()) {
                    String shareText = param.getAppShareMessage();
                    if (!TextUtils.isEmpty(shareText))
                        textToshare = shareText.replace(FORMAT_LINK, getLink());
                }
                else if (isProfileShare()) {
                    if (isMyProfile()) {
                        String shareText = param.getMyProfileShareMessage();
                        if (!TextUtils.isEmpty(shareText)) {
                            // getUsername() must be non-null here, because String.replace throws
                            // NullPointerException on a null replacement even when the token is
                            // absent from the template.
                            textToshare = shareText.replace(FORMAT_USERNAME, getUsername()).
                                    replace(FORMAT_LINK, getLink());
                        }
                    } else {
                        String shareText = param.getFriendProfileShareMessage();
                        if (!TextUtils.isEmpty(shareText)) {

                            textToshare = shareText.replace(FORMAT_USERNAME, getUsername()).
                                    replace(FORMAT_LINK, getLink());
                        }
                    }
                } else if (isCardShare()) {

                    if (isMyProfile()) {
                        // Card type comparison is exact and case-sensitive. A type other than
                        // CLASSIC, OPINION or VIDEOCLASSIC keeps the bare link.
                        if (!TextUtils.isEmpty(getCardType())
                                && getCardType().equals("CLASSIC")) {
                            // Example: the template "Vote on [label]! [link]" with label "Pizza"
                            // and link "L" gives "Vote on Pizza! L".
                            String shareText = param.getMyClassicCardShareMessage();
                            if (!TextUtils.isEmpty(shareText))
                                textToshare = shareText.replace(FORMAT_LABEL, getLabel()).
                                        replace(FORMAT_LINK, getLink());
                        } else if (!TextUtils.isEmpty(getCardType())
                                && getCardType().equals("OPINION")) {
                            // Opinion templates take the two decoded emoji in place of a label.
                            String shareText = param.getMyOpinionCardShareMessage();
                            if (!TextUtils.isEmpty(shareText))
                                textToshare = shareText.
                                        replace(FORMAT_EMOJI1, getEmoji1()).
                                        replace(FORMAT_EMOJI2, getEmoji2()).replace(FORMAT_LINK, getLink());
                        } else if (!TextUtils.isEmpty(getCardType())
                                && getCardType().equals("VIDEOCLASSIC")) {
                                    // Video classic cards reuse the classic card template and fill
                                    // it with the label in the same way.
                                    String shareText = param.getMyClassicCardShareMessage();
                                    if (!TextUtils.isEmpty(shareText))
                                        textToshare = shareText.replace(FORMAT_LABEL, getLabel()).
                                                replace(FORMAT_LINK, getLink());

                        }
                    } else {

                        // Cards that do not belong to the user go through the same three cases,
                        // using the friend templates instead.
                        if (!TextUtils.isEmpty(getCardType())
                                && getCardType().equals("CLASSIC")) {
                            String shareText = param.getFriendClassicCardShareMessage();
                            if (!TextUtils.isEmpty(shareText))
                                textToshare = shareText.replace(FORMAT_LABEL, getLabel()).
                                        replace(FORMAT_LINK, getLink());
                        } else if (!TextUtils.isEmpty(getCardType())
                                && getCardType().equals("OPINION")) {
                            String shareText = param.getFriendOpinionCardShareMessage();
                            if (!TextUtils.isEmpty(shareText))
                                textToshare = shareText.
                                        replace(FORMAT_EMOJI1, getEmoji1()).
                                        replace(FORMAT_EMOJI2, getEmoji2()).replace(FORMAT_LINK, getLink());
                        } else if (!TextUtils.isEmpty(getCardType())
                                && getCardType().equals("VIDEOCLASSIC")) {
                            String shareText = param.getFriendClassicCardShareMessage();
                            if (!TextUtils.isEmpty(shareText))
                                textToshare = shareText.replace(FORMAT_LABEL, getLabel()).
                                        replace(FORMAT_LINK, getLink());
                        }
                    }
                }
                return textToshare;
            }
        }
            return textToshare;
    }

    /**
     * Helper method to get share text
     *
     * @param postCard
     * @param link
     * @param postOwnerID
     * @param isAppShare
     * @param isProfileShare
     * @param isCardShare
     * @return
     */
    public static String getShareText(PostCard postCard, String link, String postOwnerID,
                                      boolean isAppShare, boolean isProfileShare, boolean isCardShare) {

        // The result stays "" when the chosen branch's checks fail; for example, a profile share
        // with a null postCard returns "" rather than the link.
        String shareText = "";
        ShareTextGenerator shareTextGen = new ShareTextGenerator();
        if (isAppShare) {
            shareTextGen.setAppShare(true);

            shareTextGen.setLink(link);
            shareText = shareTextGen.buildShareText();
        } else if (isProfileShare) {
            // A profile share needs a card, the owner's ID and the signed-in UID. The display name
            // used for [username] is the card's first label.
            if (postCard != null && !TextUtils.isEmpty(postOwnerID) && !TextUtils.isEmpty(Utility.getUID())) {
                shareTextGen.setLink(link);
                shareTextGen.setProfileShare(true);
                shareTextGen.setUsername(postCard.getLabel()[0]);
                // if the owner of the profile is me
                shareTextGen.setIsMyProfile(postOwnerID.equals(Utility.getUID()));
                shareText = shareTextGen.buildShareText();
            }
        } else if (isCardShare) {
            if (null != postCard && null != postCard.getType()) {
                shareTextGen.setLink(link);
                shareTextGen.setCardShare(true);
                // The card counts as the user's own only when both IDs are non-empty and equal, so
                // a missing UID sends the card to the friend templates.
                shareTextGen.setIsMyProfile(
                        (!TextUtils.isEmpty(postOwnerID) && !TextUtils.isEmpty(Utility.getUID())) ? postOwnerID
                                .equals(Utility.getUID()) : false);
                if (postCard.getType().equals("CLASSIC")) {
                    shareTextGen.setLabel(postCard.getLabel()[0]);
                    shareTextGen.setCardType("CLASSIC");
                    shareText = shareTextGen.buildShareText();
                } else if (postCard.getType().equals("OPINION")) {
                    // An opinion card needs at least two media reactions; the types of the first
                    // two fill [emoji1] and [emoji2], in that order.
                    shareTextGen.setEmoji1(((MediaReaction) postCard.getMediaReaction().get(0))
                            .getType());
                    shareTextGen.setEmoji2(((MediaReaction) postCard.getMediaReaction().get(1))
                            .getType());
                    shareTextGen.setCardType("OPINION");
                    shareText = shareTextGen.buildShareText();
                }
                else if(postCard.getType().equals("VIDEOCLASSIC")){
                    shareTextGen.setLabel(postCard.getLabel()[0]);
                    shareTextGen.setCardType("VIDEOCLASSIC");
                    shareText = shareTextGen.buildShareText();
                }

            }
        }
        // An unknown card type also returns "", because no branch calls buildShareText() for it.
        return shareText;
    }
}
