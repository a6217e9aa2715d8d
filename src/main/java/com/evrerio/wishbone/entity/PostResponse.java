/*
 * Models a response made of plain holders. The outer object carries session settings (type, date,
 * card counts, push times), a Campaign, an array of Details and an array of PromotionalEntiity
 * links. Each Details bundles one PostData with the poster's UserDetails, a CurrentUser and an
 * optional PopUp. PostData owns arrays of Image, Emoji and Media options, each with its own votes
 * string, and Image and Media can also hold a PopUp. Behaviour beyond plain field access lives in
 * PostData (a default owner flag, list copies and equality by post id) and in Details (an ad-shown
 * flag).
 */
package com.evrerio.wishbone.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The fields are public, so any holder of the object can read or replace them directly. Counts
 * such as session_card_count and min_cards_vote are held as Strings and must be parsed before any
 * arithmetic.
 */
public class PostResponse {
    public Campaign campaign;
    public String status;
    public String session_type;
    public String session_date;
    public String session_card_count;
    public String min_cards_vote;
    public String user_shared_for_day;
    public String bonus_card_count;
    public String type_of_last_card;
    public String local_am_push;
    public String local_pm_push;
    public String show_promo_links_view;
    /**
     * details and promotional_link have no initializer, so they stay null until assigned, and
     * loops over them need a null check.
     */
    public Details[] details;
    public PromotionalEntiity[] promotional_link;
    public String android_app_verison;
    public String[] ad_services;
    public String next_session;
    public String friend_feed_ads_location;
    public String community_feed_ads_location;

    /**
     * Holds one post: its labels, share texts, joined and sprited image links, and the Image,
     * Emoji and Media option arrays.
     */
    public static class PostData {
        private String card_type;
        private String timestamp;
        private String uid, label_1, label_2;
        private String post_id;
        private String label;
        private String is_owner;
        private String shareText;
        private String posted_by_user;
        private String joined_image;
        private String joined_video;
        /**
         * is_bonus and total_votes are primitives, so an unset value reads as 0. The String fields
         * around them read as null instead.
         */
        private int is_bonus;
        private String decoded_post_id;
        private Image[] image;
        private Emoji[] emoji;
        private Media[] media;
        private int total_votes;
        private String question_featured;
        private String tw_share_text;
        private String insta_share_text;
        private String web_share_text;
        /**
         * share_url is public and also has accessors, so it can be changed without going through
         * setShare_url.
         */
        public String share_url;
        private String sprited_image;
        private String opinion_image;

        /**
         * A null owner flag reads as "0", so callers never get null from this getter; any stored
         * value is returned unchanged.
         */
        public String getIs_owner() {
            return (is_owner == null ? "0" : is_owner);
        }

        public void setIs_owner(String is_owner) {
            this.is_owner = is_owner;
        }

        public String getSprited_image() {
            return sprited_image;
        }

        public void setSprited_image(String sprited_image) {
            this.sprited_image = sprited_image;
        }

        public String getShare_url() {
            return share_url;
        }

        public void setShare_url(String share_url) {
            this.share_url = share_url;
        }

        public String getWeb_share_text() {
            return web_share_text;
        }

        public void setWeb_share_text(String web_share_text) {
            this.web_share_text = web_share_text;
        }

        public String getTw_share_text() {
            return tw_share_text;
        }

        public void setTw_share_text(String tw_share_text) {
            this.tw_share_text = tw_share_text;
        }

        public String getInsta_share_text() {
            return insta_share_text;
        }

        public void setInsta_share_text(String insta_share_text) {
            this.insta_share_text = insta_share_text;
        }

        public String getQuestion_featured() {
            return question_featured;
        }

        public void setQuestion_featured(String question_featured) {
            this.question_featured = question_featured;
        }

        /**
         * Copies the array into a new ArrayList, so adding or removing items in the result leaves
         * the array untouched, though the Image objects themselves are shared. Arrays.asList
         * throws NullPointerException when image is null, so the array must be set before this is
         * called.
         */
        public ArrayList<Image> getImages() {
            return new ArrayList<>(Arrays.asList(image));
        }

        /**
         * Stores the caller's array reference, so later writes to that array show up here and in
         * the next getImages copy.
         */
        public void setImages(Image[] image) {
            this.image = image;
        }

        /**
         * Follows the same rule as getImages: a fresh list over shared Emoji objects, and a null
         * array throws NullPointerException.
         */
        public ArrayList<Emoji> getEmojis() {
            return new ArrayList<>(Arrays.asList(emoji));
        }

        public void setEmojis(Emoji[] emoji) {
            this.emoji = emoji;
        }

        /**
         * Follows the same copy rule for Media: a null media array throws NullPointerException.
         */
        public ArrayList<Media> getMedia() {
            return new ArrayList<>(Arrays.asList(media));
        }

        public void setMedia(Media[] media) {
            this.media = media;
        }

        public String getPost_id() {
            return post_id;
        }

        public void setPost_id(String post_id) {
            this.post_id = post_id;
        }

        public int getIs_bonus() {
            return is_bonus;
        }

        public void setIs_bonus(int is_bonus) {
            this.is_bonus = is_bonus;
        }


        public String getDecoded_post_id() {
            return decoded_post_id;
        }

        public void setDecoded_post_id(String decoded_post_id) {
            this.decoded_post_id = decoded_post_id;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getShareText() {
            return shareText;
        }

        public void setShareText(String shareText) {
            this.shareText = shareText;
        }


        public int getTotal_votes() {
            return total_votes;
        }

        public void setTotal_votes(int total_votes) {
            this.total_votes = total_votes;
        }

        public String getJoined_image() {
            return joined_image;
        }

        public String getJoined_video() {
            return joined_video;
        }

        public void setJoined_video(String joined_video) {
            this.joined_video = joined_video;
        }

        public void setJoined_image(String joined_image) {
            this.joined_image = joined_image;
        }

        /**
         * Two PostData are equal when their post_id strings match, whatever else differs. For
         * example, two entries with post_id "42" and different labels count as one post for list
         * contains or remove. This object's post_id must be non-null, or the comparison throws
         * NullPointerException.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj != null && obj instanceof PostData) {
                PostData postData = (PostData) obj;
                return post_id.equals(postData.post_id);
            }
            return false;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        public String getCard_type() {
            return card_type;
        }

        public void setCard_type(String card_type) {
            this.card_type = card_type;
        }

        public String getPosted_by_user() {
            return posted_by_user;
        }

        public void setPosted_by_user(String posted_by_user) {
            this.posted_by_user = posted_by_user;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getLabel_1() {
            return label_1;
        }

        public void setLabel_1(String label_1) {
            this.label_1 = label_1;
        }

        public String getLabel_2() {
            return label_2;
        }

        public void setLabel_2(String label_2) {
            this.label_2 = label_2;
        }

        public String getOpinion_image() {
            return opinion_image;
        }

        public void setOpinion_image(String opinion_image) {
            this.opinion_image = opinion_image;
        }
    }

    /**
     * Holds one media option with id, votes, type and url as Strings. Fields without modifiers are
     * package-private, so classes in this package can reach them without the getters.
     */
    public static class Media {
        String media_id;
        String votes;
        String type;
        String url;
        private PopUp popup;

        /**
         * The popup field is reached only through getOfferPopUp and setOfferPopUp, whose names do
         * not match the field, so search by these names when tracing it.
         */
        public PopUp getOfferPopUp() {
            return popup;
        }

        public void setOfferPopUp(PopUp offerPopUp) {
            this.popup = offerPopUp;
        }

        public String getMedia_id() {
            return media_id;
        }

        public void setMedia_id(String media_id) {
            this.media_id = media_id;
        }

        public String getVotes() {
            return votes;
        }

        public void setVotes(String votes) {
            this.votes = votes;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Mirrors Media, with image_link in place of type and url, and uses the same package-private
     * fields and OfferPopUp accessor pair.
     */
    public static class Image {
        String image_id;
        String votes;
        String image_link;
        private PopUp popup;

        public String getImage_link() {
            return image_link;
        }

        public PopUp getOfferPopUp() {
            return popup;
        }

        public void setOfferPopUp(PopUp offerPopUp) {
            this.popup = offerPopUp;
        }

        public void setImage_link(String image_link) {
            this.image_link = image_link;
        }

        public String getImage_id() {
            return image_id;
        }

        public void setImage_id(String image_id) {
            this.image_id = image_id;
        }

        public String getVotes() {
            return votes;
        }

        public void setVotes(String votes) {
            this.votes = votes;
        }
    }

    /**
     * Unlike Image and Media, Emoji has no popup; its votes are likewise a String.
     */
    public static class Emoji {
        String emoji_id;
        String votes;
        String emoji;

        public String getEmoji_id() {
            return emoji_id;
        }

        public void setEmoji_id(String emoji_id) {
            this.emoji_id = emoji_id;
        }

        public String getEmoji() {
            return emoji;
        }

        public void setEmoji(String emoji) {
            this.emoji = emoji;
        }

        public String getVotes() {
            return votes;
        }

        public void setVotes(String votes) {
            this.votes = votes;
        }
    }

    /**
     * Java serialization writes this class, and the fixed serialVersionUID of 1 keeps earlier
     * serialized copies readable as long as field changes stay compatible. fname and image are
     * public as well as having accessors.
     */
    public static class UserDetails implements Serializable {
        private static final long serialVersionUID = 1L;
        public String fname;
        public String image;
        private String verified;
        private String auth_token;

        public String getVerified() {
            return verified;
        }

        public void setVerified(String verified) {
            this.verified = verified;
        }

        public String getAuth_token() {
            return auth_token;
        }

        public void setAuth_token(String auth_token) {
            this.auth_token = auth_token;
        }

        public String getFname() {
            return fname;
        }

        public void setFname(String fname) {
            this.fname = fname;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }
    }

    /**
     * Plain public holder with one id per option kind plus voted, all Strings with no defaults.
     */
    public static class CurrentUser {
        public String emoji_id;
        public String image_id;
        public String media_id;
        public String voted;
    }

    /**
     * adShown is the only non-public field here and the only one with an initializer.
     */
    public static class Details {
        public PostData post_data;
        public UserDetails user_details;
        public CurrentUser current_user;
        public PopUp popup;

        /**
         * The flag starts false, so a new Details reads as not shown until setAdShown(true) is
         * called.
         */
        public boolean isAdShown() {
            return adShown;
        }

        public void setAdShown(boolean adShown) {
            this.adShown = adShown;
        }

        private boolean adShown = false;
    }

    public static class PromotionalEntiity {

        private String link, title;

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Stores id, body, logo, destination_url and button_text exactly as given, with no validation,
     * so a null or malformed destination_url is kept as is.
     */
    public static class PopUp {


        private String id, body, logo, destination_url, button_text;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getBody() {
            return body;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public String getDestination_url() {
            return destination_url;
        }

        public void setDestination_url(String destination_url) {
            this.destination_url = destination_url;
        }

        public String getButton_text() {
            return button_text;
        }

        public void setButton_text(String button_text) {
            this.button_text = button_text;
        }


    }

    /**
     * Has the same shape as PopUp plus a name; PostResponse holds one of these in its campaign
     * field.
     */
    public static class Campaign {
        private String id, name, body, logo, button_text, destination_url;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getBody() {
            return body;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public String getButton_text() {
            return button_text;
        }

        public void setButton_text(String button_text) {
            this.button_text = button_text;
        }

        public String getDestination_url() {
            return destination_url;
        }

        public void setDestination_url(String destination_url) {
            this.destination_url = destination_url;
        }
    }
}
