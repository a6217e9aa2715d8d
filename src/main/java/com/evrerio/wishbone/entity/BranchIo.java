/*
 * Holds the parameters of an incoming deep link as plain getters and setters. The string fields
 * match keys of the same name. The three boolean fields are bound to keys that begin with "+"
 * through Gson's @SerializedName. No field depends on another.
 */
package com.evrerio.wishbone.entity;

import com.google.gson.annotations.SerializedName;

public class BranchIo {

    private String action,target_id,custom_data, shared_post_id,inviting_user_name,inviting_user_id;

    /**
     * Gson maps the "+is_first_session" key to this field, because a Java field name cannot
     * contain "+". The two fields below use the same kind of mapping.
     */
    @SerializedName("+is_first_session")
    private boolean is_first_session;

    @SerializedName("+clicked_branch_link")
    private boolean clicked_branch_link;

    @SerializedName("+match_guaranteed")
    private boolean match_guaranteed;


    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getTarget_id() {
        return target_id;
    }

    public void setTarget_id(String target_id) {
        this.target_id = target_id;
    }

    public String getCustom_data() {
        return custom_data;
    }

    public void setCustom_data(String custom_data) {
        this.custom_data = custom_data;
    }

    public String getShared_post_id() {
        return shared_post_id;
    }

    public void setShared_post_id(String shared_post_id) {
        this.shared_post_id = shared_post_id;
    }


    public String getInviting_user_name() {
        return inviting_user_name;
    }

    public void setInviting_user_name(String inviting_user_name) {
        this.inviting_user_name = inviting_user_name;
    }

    public String getInviting_user_id() {
        return inviting_user_id;
    }

    public void setInviting_user_id(String inviting_user_id) {
        this.inviting_user_id = inviting_user_id;
    }


    /**
     * The getter is named after the field rather than with an is prefix; it returns the value that
     * setIs_first_session stores.
     */
    public boolean is_first_session() {
        return is_first_session;
    }

    public void setIs_first_session(boolean is_first_session) {
        this.is_first_session = is_first_session;
    }

    public boolean isClicked_branch_link() {
        return clicked_branch_link;
    }

    public void setClicked_branch_link(boolean clicked_branch_link) {
        this.clicked_branch_link = clicked_branch_link;
    }

    public boolean isMatch_guaranteed() {
        return match_guaranteed;
    }

    public void setMatch_guaranteed(boolean match_guaranteed) {
        this.match_guaranteed = match_guaranteed;
    }
}
