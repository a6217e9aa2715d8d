/*
 * Models a chat post response: a status and message around a ChatData post. The post holds images,
 * its creator and the users involved, and each image carries its voters. UserVotedInfo is a
 * separate holder whose setters derive summary flags. Recording that both the current and the
 * other user voted sets allarevoted. Recording equal positions other than -1 sets
 * allUserVotedonSameside. These setters never clear either derived flag, so once set it stays set
 * until it is set directly to false.
 */
package com.evrerio.wishbone.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class ChatResponse {
    private int status;
    private String message;
    private ChatData post_data;
    /**
     * Starts null; within this class only setUserVotedInfo fills it.
     */
    private UserVotedInfo userVotedInfo;

    public UserVotedInfo getUserVotedInfo()
    {
        return userVotedInfo;
    }

    public void setUserVotedInfo(UserVotedInfo infocs) {this.userVotedInfo=infocs;}

    /**
     * Returned as received; the class gives no meaning to particular status codes.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ChatData getPost_data() {
        return post_data;
    }

    public void setPost_data(ChatData post_data) {
        this.post_data = post_data;
    }

    public static class ChatData {
        private String post_id;
        private String message;
        private String label;
        private String posted_by_user;
        private String share_url;
        private String shareText;
        private String web_share_text;
        private String insta_share_text;
        private String tw_share_text;
        private String timestamp;
        /**
         * Starts at 0 and stays there unless set.
         */
        private int total_votes = 0;
        /**
         * Ownership is kept as an int rather than a boolean; the class does not interpret its
         * values.
         */
        private int is_owner;
        private String joined_image;

        /**
         * Images belonging to the post, each with its own vote count and voter list.
         */
        private ChatImage[] image;
        private CardCreator creator;
        /**
         * Users taking part in the post; each CardCreator can carry the image id it voted for.
         */
        private CardCreator[] involved_users;

        public String getPost_id() {
            return post_id;
        }

        public void setPost_id(String post_id) {
            this.post_id = post_id;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getPosted_by_user() {
            return posted_by_user;
        }

        public void setPosted_by_user(String posted_by_user) {
            this.posted_by_user = posted_by_user;
        }

        public String getShare_url() {
            return share_url;
        }

        public void setShare_url(String share_url) {
            this.share_url = share_url;
        }

        public String getShareText() {
            return shareText;
        }

        public void setShareText(String shareText) {
            this.shareText = shareText;
        }

        public String getWeb_share_text() {
            return web_share_text;
        }

        public void setWeb_share_text(String web_share_text) {
            this.web_share_text = web_share_text;
        }

        public String getInsta_share_text() {
            return insta_share_text;
        }

        public void setInsta_share_text(String insta_share_text) {
            this.insta_share_text = insta_share_text;
        }

        public String getTw_share_text() {
            return tw_share_text;
        }

        public void setTw_share_text(String tw_share_text) {
            this.tw_share_text = tw_share_text;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        public int getTotal_votes() {
            return total_votes;
        }

        public void setTotal_votes(int total_votes) {
            this.total_votes = total_votes;
        }

        public int getIs_owner() {
            return is_owner;
        }

        public void setIs_owner(int is_owner) {
            this.is_owner = is_owner;
        }

        public String getJoined_image() {
            return joined_image;
        }

        public void setJoined_image(String joined_image) {
            this.joined_image = joined_image;
        }

        public ChatImage[] getImage() {
            return image;
        }

        public void setImage(ChatImage[] image) {
            this.image = image;
        }

        public CardCreator getCreator() {
            return creator;
        }

        public void setCreator(CardCreator creator) {
            this.creator = creator;
        }

        public CardCreator[] getInvolved_users() {
            return involved_users;
        }

        public void setInvolved_users(CardCreator[] involved_users) {
            this.involved_users = involved_users;
        }
    }

    public static class ChatImage {
        private String image_link;
        private String image_id;
        /**
         * The vote count is kept as text, so callers must parse it before comparing or adding.
         */
        private String votes;
        /**
         * May be null or empty; getVotedUsers handles both cases by returning an empty list.
         */
        private String[] votedUsers;

        /**
         * Returns a new mutable list on every call, or an empty one when the array is null or has
         * no entries. Changes to the returned list never reach votedUsers.
         */
        public ArrayList<String> getVotedUsers()
        {
            if(votedUsers == null || votedUsers.length == 0)
                return new ArrayList<>();
            return new ArrayList<String>(Arrays.asList(votedUsers));
        }

        public void setVotedUsers(String[] votedUsers)
        {
            this.votedUsers=votedUsers;
        }

        public String getImage_link() {
            return image_link;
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

    public static class UserVotedInfo
    {
        /**
         * The two voted setters derive allarevoted, while currentUserVoted and otherUserVoted are
         * set independently.
         */
        private boolean currentUserVoted,otherUserVoted,allarevoted;
        /**
         * Keyed by user id, each entry holding a list of strings. The map starts empty, and
         * addTovotedUserUsrlMap replaces any list already stored under the same id.
         */
        private HashMap<String,ArrayList<String>>votedUserUrlMap=new HashMap<>();


        /**
         * The position setters set this to true once both positions match and neither is -1.
         */
        private boolean allUserVotedonSameside;


        /**
         * -1 means no position is recorded, which keeps two unset positions from counting as the
         * same side.
         */
        private int currentUserVotedpos=-1,otherUserVotedpos=-1;

        public HashMap<String,ArrayList<String>> getVotedUserUsrlMap()
        {
            return votedUserUrlMap;
        }

        /**
         * Replaces the whole map, so lists added before this call are dropped.
         */
        public void setVotedUserUsrlMap(HashMap<String,ArrayList<String>> map)
        {
            this.votedUserUrlMap=map;
        }
        public void addTovotedUserUsrlMap(String userid,ArrayList<String> list)
        {
            votedUserUrlMap.put(userid,list);
        }

        public boolean isAllUserVotedonSameside()
        {
            return allUserVotedonSameside;
        }

        public void setAllUserVotedonSameside(boolean allUserVotedonSameside)
        {
            this.allUserVotedonSameside = allUserVotedonSameside;
        }

        public boolean isAllarevoted()
        {
            return this.allarevoted;

        }
        public void setAllarevoted(boolean truststatus)
        {this.allarevoted=truststatus;}

        public boolean isCurrentUserVoted()
        {
            return currentUserVoted;
        }

        /**
         * Sets allarevoted when the other user has already voted. Calling the two setters in
         * either order gives the same result, and passing false does not clear allarevoted.
         */
        public void setCurrentUserVoted(boolean currentUserVoted)
        {
            this.currentUserVoted = currentUserVoted;
            if(otherUserVoted && this.currentUserVoted)
            {
                this.setAllarevoted(true);
            }
        }

        public boolean isOtherUserVoted()
        {
            return otherUserVoted;
        }

        /**
         * Mirror of setCurrentUserVoted: passing true sets allarevoted only when currentUserVoted
         * is already true.
         */
        public void setOtherUserVoted(boolean otherUserVoted)
        {
            this.otherUserVoted=otherUserVoted;
            if(currentUserVoted && this.otherUserVoted)
                this.setAllarevoted(true);

        }

        public int getCurrentUserVotedpos()
        {
            return currentUserVotedpos;
        }

        /**
         * Example: setOtherUserVotedpos(2) then setCurrentUserVotedpos(2) sets
         * allUserVotedonSameside. With the other position still -1, setCurrentUserVotedpos(2)
         * changes nothing. A later mismatch leaves an earlier true in place.
         */
        public void setCurrentUserVotedpos(int currentUserVotedpos)
        {
            this.currentUserVotedpos=currentUserVotedpos;
            if(currentUserVotedpos==otherUserVotedpos && currentUserVotedpos!=-1)
            {
                this.setAllUserVotedonSameside(true);
            }
        }
        public int getOtherUserVotedpos()
        {
            return otherUserVotedpos;
        }
        /**
         * Same check as setCurrentUserVotedpos from the other side, so either order of the two
         * calls sets the flag.
         */
        public void setOtherUserVotedpos(int otherUserVotedpos)
        {
            this.otherUserVotedpos=otherUserVotedpos;
            if(otherUserVotedpos==currentUserVotedpos && otherUserVotedpos!=-1)
            {
                this.setAllUserVotedonSameside(true);
            }
        }

    }


    /**
     * One user in a post: token, first name, image and the id of the image they voted for.
     */
    public static class CardCreator {

        private String auth_token;
        private String fname;
        private String image;
        private String voted_image_id;


        public String getVoted_image_id() {
            return voted_image_id;
        }

        public void setVoted_image_id(String voted_image_id) {
            this.voted_image_id = voted_image_id;
        }


        public String getFname() {
            return fname;
        }

        public void setFname(String fname) {
            this.fname = fname;
        }

        public String getAuth_token() {
            return auth_token;
        }

        public void setAuth_token(String auth_token) {
            this.auth_token = auth_token;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

    }
}
