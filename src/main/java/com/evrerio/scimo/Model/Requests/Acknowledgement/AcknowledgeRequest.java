package com.evrerio.scimo.Model.Requests.Acknowledgement;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Serialized with object and actor_id as JSON keys.
 */
public class AcknowledgeRequest {

    @SerializedName("object")
    private List<String> objectIds;

    @SerializedName("actor_id")
    private String actorId;

    public AcknowledgeRequest(List<String> objectIds, String actorId) {
        this.objectIds = objectIds;
        this.actorId = actorId;
    }

    public List<String> getObjectIds() {
        return objectIds;
    }

    public String getActorId() {
        return actorId;
    }
}
