/*
 * Retrofit interface for messages, conversations, counts and inboxes, all sent with the v2 Accept
 * header. Messages are addressed by their numeric id in the path. Responses are converted by Gson
 * into the Message, Conversation, Inbox and MessageCount models.
 */
package com.evrerio.scimo.RetrofitServices;

import com.google.gson.JsonObject;
import com.evrerio.scimo.Model.Requests.Messaging.BulkMessageCountRequest;
import com.evrerio.scimo.Model.Requests.Messaging.CreateConversationRequest;
import com.evrerio.scimo.Model.Responses.Messaging.Conversation;
import com.evrerio.scimo.Model.Responses.Messaging.Inbox;
import com.evrerio.scimo.Model.Responses.Messaging.Message;
import com.evrerio.scimo.Model.Responses.Messaging.MessageCount;
import com.evrerio.scimo.util.SciMoConstants;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Messaging endpoints, relative to the messaging base URL. Conversations and inboxes are addressed
 * by the MD5 of their global id.
 */
public interface MessagingService {

    @Headers(SciMoConstants.ACCEPT_HEADER_V2)
    @GET("messages")
    Call<List<Message>> getMessages(@Query("query_id") Integer queryId, @Query("query_type") Integer queryType, @Query("limit") Integer limit, @Query("query") String query, @Query("or_rule") String orRule);

    @Headers(SciMoConstants.ACCEPT_HEADER_V2)
    @GET("messages/{id}")
    Call<Message> getMessage(@Path("id") int id);

    @Headers(SciMoConstants.ACCEPT_HEADER_V2)
    @POST("messages")
    Call<Message> postMessage(@Body Message message);

    @Headers(SciMoConstants.ACCEPT_HEADER_V2)
    @DELETE("messages/{id}")
    Call<Void> deleteMessage(@Path("id") int id);

    /**
     * The filter goes in the query string as JSON, e.g. filter={"where":{"object_md5":"..."}}.
     */
    @Headers(SciMoConstants.ACCEPT_HEADER_V2)
    @GET("messages/search")
    Call<List<Message>> searchMessages(@Query("filter") JsonObject filter, @Query("count") int count, @Query("page") int page);

    /**
     * A POST, so that the bulk request travels in the body; the reply is a list of MessageCount
     * items.
     */
    @Headers(SciMoConstants.ACCEPT_HEADER_V2)
    @POST("messages/count")
    Call<List<MessageCount>> getMessageCounts(@Body BulkMessageCountRequest request);

    @Headers(SciMoConstants.ACCEPT_HEADER_V2)
    @POST("conversations")
    Call<Conversation> postConversation(@Body CreateConversationRequest request);

    @Headers(SciMoConstants.ACCEPT_HEADER_V2)
    @GET("conversations/{md5}")
    Call<Conversation> getConversation(@Path("md5") String md5);

    /**
     * Gson writes the map as a JSON object, so only the keys put into it are sent.
     */
    @Headers(SciMoConstants.ACCEPT_HEADER_V2)
    @PATCH("conversations/{md5}")
    Call<Void> updateConversation(@Path("md5") String md5, @Body Map<String, Object> input);

    /**
     * The reply body is read as a bare JSON number.
     */
    @Headers(SciMoConstants.ACCEPT_HEADER_V2)
    @GET("conversations/{md5}/messages/count")
    Call<Integer> getMessageCount(@Path("md5") String md5);

    /**
     * userMd5 fills the {md5} path segment.
     */
    @Headers(SciMoConstants.ACCEPT_HEADER_V2)
    @GET("inbox/{md5}")
    Call<Inbox> getInbox(@Path("md5") String userMd5);
}
