/*
 * Models one post card from ids, labels, timestamps, Metadata, an Owner, a PostMedia list and a
 * MediaReaction list, and derives the card's kind from them. getMediaByType scans the media list
 * by type and, optionally, position, and isVideoCard builds on it. isOpinionCard, getLeftEmoji and
 * getRightEmoji read the first two reactions and URL-decode their type strings. didVote hands the
 * id and reactions to the VoteManager singleton and relays its answer.
 */
package com.evrerio.wishbone.entity.card;

import com.google.gson.annotations.SerializedName;
import com.evrerio.wishboneapp.dataManagers.VoteManager;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

@SuppressWarnings("serial")
public class PostCard implements Serializable {
    /**
     * These values are compared to PostMedia.getType() with equals, so case must match exactly;
     * only JOINED_VIDEO is used inside this class.
     */
    public static final String IMAGE = "image";
    public static final String VIDEO = "video";
    public static final String JOINED_IMAGE = "joined_image";
    public static final String JOINED_VIDEO = "joined_video";
    public static final String SPRITED_IMAGE = "sprited_image";
    public static final String SHARE_IMAGE = "share_image";
    private long id;
    private String[] labels;
    private String createdAt;
    private String modifiedAt;
    private String expireAt;
    private Metadata meta;
    private int score;
    /**
     * public is a Java keyword, so the field is named _public and the annotation keeps the JSON
     * key as public.
     */
    @SerializedName("public")
    private boolean _public;
    private String type;
    private ArrayList<PostMedia> media;
    private ArrayList<MediaReaction> mediaReactions;
    private Owner owner;
    /**
     * These four fields are separate from the media list, and getMediaByType searches only the
     * list, so setting one here does not make it findable by type.
     */
    private PostMedia imageMedia;
    private PostMedia spritedImageMedia;
    private PostMedia joinedVideoMedia;
    private PostMedia joinedImageMedia;

    public PostCard() {
    }

    /**
     * The cast keeps only the low 32 bits, so an id of 4294967301 (2^32 + 5) returns 5; this
     * narrowed id is what didVote and SponsoredCard.setPostCard use.
     */
    public int getId() {
        return (int) id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String[] getLabel() {
        return labels;
    }

    public void setLabel(String[] labels) {
        this.labels = labels;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getModifiedAt() {
        return modifiedAt;
    }

    public void setModifiedAt(String modifiedAt) {
        this.modifiedAt = modifiedAt;
    }

    public String getExpireAt() {
        return expireAt;
    }

    public void setExpireAt(String expireAt) {
        this.expireAt = expireAt;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public boolean is_public() {
        return _public;
    }

    public void set_public(boolean b) {
        this._public = b;
    }

    public Metadata getMetadata() {
        return meta;
    }

    public void setMetadata(Metadata meta) {
        this.meta = meta;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ArrayList<PostMedia> getMedia() {
        return media;
    }

    public void setMedia(ArrayList<PostMedia> media) {
        this.media = media;
    }

    public Owner getOwner() {
        return owner;
    }

    public void setOwner(Owner owner) {
        this.owner = owner;
    }

    public ArrayList<MediaReaction> getMediaReaction() {
        return mediaReactions;
    }

    public void setMediaReaction(ArrayList<MediaReaction> mediaReactions) {
        this.mediaReactions = mediaReactions;
    }

    public PostMedia getSpritedImageMedia() {
        return spritedImageMedia;
    }

    public void setSpritedImageMedia(PostMedia spritedImageMedia) {
        this.spritedImageMedia = spritedImageMedia;
    }

    public PostMedia getJoinedImageMedia() {
        return joinedImageMedia;
    }

    public void setJoinedImageMedia(PostMedia joinedImageMedia) {
        this.joinedImageMedia = joinedImageMedia;
    }

    public PostMedia getJoinedVideoMedia() {
        return joinedVideoMedia;
    }

    public void setJoinedVideoMedia(PostMedia joinedVideoMedia) {
        this.joinedVideoMedia = joinedVideoMedia;
    }

    public PostMedia getImageMedia() {
        return imageMedia;
    }

    public void setImageMedia(PostMedia imageMedia) {
        this.imageMedia = imageMedia;
    }

    /**
     * Scans the whole list without breaking, so with types [image, video, image] a request for
     * image returns the third entry. Null entries and null types are skipped, and a null or empty
     * list, or no match, gives null.
     */
    public PostMedia getMediaByType(String type) {
        PostMedia item = null;
        if (getMedia() != null && getMedia().size() > 0) {
            for (int i = 0; i < getMedia().size(); i++) {
                if (getMedia().get(i) != null && getMedia().get(i).getType() != null && getMedia().get(i).getType().equals(type)) {
                    item = getMedia().get(i);
                }
            }
        }
        return item;
    }

    /**
     * Runs the same last-match scan, but pos must also equal getPos().
     */
    public PostMedia getMediaByType(String type, int pos) {
        PostMedia item = null;
        if (getMedia() != null && getMedia().size() > 0) {
            for (int i = 0; i < getMedia().size(); i++) {
                if (getMedia().get(i) != null && getMedia().get(i).getType() != null && getMedia().get(i).getType().equals(type) && getMedia().get(i).getPos() == pos) {
                    item = getMedia().get(i);
                }
            }
        }
        return item;
    }

    public boolean isBonusCard() {
        if (meta == null) {
            return false;
        } else {
            return meta.isBonus();
        }
    }

    /**
     * The caller's listener receives isVoted and selectedMediaId unchanged and must be non-null
     * when VoteManager answers.
     */
    public void didVote(final VoteManager.OnMyVoteFetchListener onMyVoteFetchListener) {
        VoteManager.getInstance().didVote(getId(), getMediaReaction(), new VoteManager.OnMyVoteFetchListener() {
            @Override
            public void onMyVoteFetched(boolean isVoted, long selectedMediaId) {
                onMyVoteFetchListener.onMyVoteFetched(isVoted, selectedMediaId);
            }
        });
    }

    public boolean isVideoCard() {
        return getMediaByType(JOINED_VIDEO) != null;
    }

    /**
     * Only the first reaction is checked. Vote or VOTE gives false, as do a null or empty list or
     * a null first type.
     */
    public boolean isOpinionCard() {
        return !(getMediaReaction() == null || getMediaReaction().size() <= 0 ||
                getMediaReaction().get(0).getType() == null) &&
                !"vote".equalsIgnoreCase(getMediaReaction().get(0).getType());
    }

    /**
     * URLDecoder turns %XX escapes into UTF-8 characters and + into a space. Cards that are not
     * opinion cards give an empty string.
     */
    public String getLeftEmoji() {
        String str = "";
        try {
            if (isOpinionCard()) {
                MediaReaction mediaReaction1 = getMediaReaction().get(0);
                str = (URLDecoder.decode(mediaReaction1.getType(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * The list needs a second reaction with a non-null type, because get(1) or decode would
     * otherwise throw an unchecked exception that this catch does not handle.
     */
    public String getRightEmoji() {
        String str = "";
        try {
            if (isOpinionCard()) {
                MediaReaction mediaReaction1 = getMediaReaction().get(1);
                str = URLDecoder.decode(mediaReaction1.getType(), "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }

    public boolean isFeatured() {
        if (getMetadata() == null) {
            return false;
        }
        return getMetadata().isFeatured();
    }
}
