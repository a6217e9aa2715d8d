package com.evrerio.scimo.SDK;

import com.google.gson.JsonObject;
import com.evrerio.scimo.Interfaces.Callback;
import com.evrerio.scimo.Model.Requests.Messaging.BulkMessageCountRequest;
import com.evrerio.scimo.Model.Requests.Messaging.CreateConversationRequest;
import com.evrerio.scimo.Model.Requests.Messaging.User;
import com.evrerio.scimo.Model.Responses.Messaging.Conversation;
import com.evrerio.scimo.Model.Responses.Messaging.Inbox;
import com.evrerio.scimo.Model.Responses.Messaging.Message;
import com.evrerio.scimo.Model.Responses.Messaging.MessageCount;
import com.evrerio.scimo.RetrofitServices.MessagingService;
import com.evrerio.scimo.Scimo;
import com.evrerio.scimo.util.AndroidUtils;
import com.evrerio.scimo.util.HTTPUtils;
import com.evrerio.scimo.util.HashingUtils;
import com.evrerio.scimo.util.SciMoConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Static entry points for the messaging endpoints. Every call is asynchronous and reports through
 * callback.done. A transport failure gives a null result with the throwable's message, and a
 * received response gives its body with HTTPUtils.getError(code) for the status.
 */
public class ScimoMessaging {

	/**
	 * Subscription states sent in the users list by updateSubscriptionState. The public overload
	 * documents only 1 and -1.
	 */
	public static final int SUBSCRIPTION_NONE = 0;
	public static final int SUBSCRIPTION_SUBSCRIBED = 1;
	public static final int SUBSCRIPTION_UNSUBSCRIBED = -1;

	private static MessagingService messagingService;

	/**
	 * Lazily builds the service on first use, without synchronization. Two threads arriving
	 * together may each create one, and the last assignment wins.
	 */
	private static MessagingService getMessagingService() {
		if (messagingService == null) {
			messagingService = Scimo.getRetrofit(SciMoConstants.getBaseURL(1)).create(MessagingService.class);
		}
		return messagingService;
	}

	public static void getMessages(Integer queryId, Integer queryType, Integer limit, String query, String orRule, final Callback<List<Message>> callback) {
		getMessagingService().getMessages(queryId, queryType, limit, query, orRule).enqueue(new retrofit2.Callback<List<Message>>() {
			@Override
			public void onResponse(Call<List<Message>> call, Response<List<Message>> response) {
				// On a non-2xx status, body() is null, so the caller gets null together with the
				// mapped error for that code.
				callback.done(response.body(), HTTPUtils.getError(response.code()));
			}

			@Override
			public void onFailure(Call<List<Message>> call, Throwable t) {
				// Only reached when no HTTP response arrived, such as a network or conversion
				// failure. The error carries just the localized message.
				callback.done(null, new Callback.SciMoError(t.getLocalizedMessage()));
			}
		});
	}

	public static void getMessage(int messageId, final Callback<Message> callback) {
		getMessagingService().getMessage(messageId).enqueue(new retrofit2.Callback<Message>() {
			@Override
			public void onResponse(Call<Message> call, Response<Message> response) {
				callback.done(response.body(), HTTPUtils.getError(response.code()));
			}

			@Override
			public void onFailure(Call<Message> call, Throwable t) {
				callback.done(null, new Callback.SciMoError(t.getLocalizedMessage()));
			}
		});
	}

	/**
	 * @deprecated use {@link #createConversation(ArrayList, Callback)}
	 * createConversation
	 * @param goids list of global application user ids
	 */
	@Deprecated
	public static void createConversation(List<String> goids, final Callback<Conversation> callback) {
		getMessagingService().postConversation(new CreateConversationRequest(goids)).enqueue(new retrofit2.Callback<Conversation>() {
			@Override
			public void onResponse(Call<Conversation> call, Response<Conversation> response) {
				callback.done(response.body(), HTTPUtils.getError(response.code()));
			}

			@Override
			public void onFailure(Call<Conversation> call, Throwable t) {
				callback.done(null, new Callback.SciMoError(t.getLocalizedMessage()));
			}
		});
	}

	/**
	 * Converts each numeric user id to its global id and delegates to the list overload,
	 * preserving order. An empty list still sends a request with no participants.
	 */
	public static void createConversation(ArrayList<Integer> ids, final Callback<Conversation> callback) {
		ArrayList<String> usergoids = new ArrayList<>();
		for (Integer id : ids) usergoids.add(SciMoConstants.getUserGoid(id));
		createConversation(usergoids, callback);
	}

	/**
	 * @deprecated use {@link #getInbox(int, Callback)}
	 * getInbox
	 * @param shortName user global id
	 */
	@Deprecated
	public static void getInbox(String shortName, final Callback<Inbox> callback) {
		// The server keys inboxes by the MD5 of the global id rather than the raw id.
		getMessagingService().getInbox(HashingUtils.toMd5(shortName)).enqueue(new retrofit2.Callback<Inbox>() {
			@Override
			public void onResponse(Call<Inbox> call, Response<Inbox> response) {
				callback.done(response.body(), HTTPUtils.getError(response.code()));
			}

			@Override
			public void onFailure(Call<Inbox> call, Throwable t) {
				callback.done(null, new Callback.SciMoError(t.getLocalizedMessage()));
			}
		});
	}

	public static void getInbox(int id, final Callback<Inbox> callback) {
		// Passes the global id, not its hash, because the delegate hashes it.
		getInbox(SciMoConstants.getUserGoid(id), callback);
	}

	/**
	 * @deprecated use {@link #postMessage(String, int, int, Callback)}
	 * postMessage
	 */
	@Deprecated
	public static void postMessage(String message, String AutherId, String ConversationId, final Callback<Message> callback) {
		Message m = new Message();
		m.setMessage(message);
		m.setAuthorId(AutherId);
		m.setObjectId(ConversationId);
		getMessagingService().postMessage(m).enqueue(new retrofit2.Callback<Message>() {
			@Override
			public void onResponse(Call<Message> call, Response<Message> response) {
				callback.done(response.body(), HTTPUtils.getError(response.code()));
			}

			@Override
			public void onFailure(Call<Message> call, Throwable t) {
				callback.done(null, new Callback.SciMoError(t.getLocalizedMessage()));
			}
		});
	}

	/**
	 * Maps numeric ids to global ids for the author and the conversation. The conversation goes
	 * into the message's object id.
	 */
	public static void postMessage(String message, int AutherId, int ConversationId, Callback<Message> callback) {
		postMessage(message, SciMoConstants.getUserGoid(AutherId), SciMoConstants.getConversationGoid(ConversationId), callback);
	}

	public static void deleteMessage(int id, final Callback<Void> callback) {
		getMessagingService().deleteMessage(id).enqueue(new retrofit2.Callback<Void>() {
			@Override
			public void onResponse(Call<Void> call, Response<Void> response) {
				callback.done(response.body(), HTTPUtils.getError(response.code()));
			}

			@Override
			public void onFailure(Call<Void> call, Throwable t) {
				callback.done(null, new Callback.SciMoError(t.getLocalizedMessage()));
			}
		});
	}

	/**
	 * @deprecated use {@link #nameConversation(int, String, Callback)}
	 * nameConversation
	 * @param conversationId global conversation id
	 * @param name the user defined name of the conversation
	 */
	@Deprecated
	public static void nameConversation(final String conversationId, final String name, final Callback<Void> callback) {
		// Hashing and building the body happen off the calling thread. The callback fires on
		// whatever thread Retrofit uses for enqueue results, not on the caller's thread.
		AndroidUtils.runInBackground(() -> {
			HashMap<String, Object> input = new HashMap<>();
			input.put("name", name);
			// Only the "name" key is sent, so other conversation fields are left out of this
			// update.
			getMessagingService().updateConversation(HashingUtils.toMd5(conversationId), input).enqueue(new retrofit2.Callback<Void>() {
				@Override
				public void onResponse(retrofit2.Call<Void> call, retrofit2.Response<Void> response) {
					callback.done(response.body(), HTTPUtils.getError(response.code()));
				}

				@Override
				public void onFailure(Call<Void> call, Throwable t) {
					callback.done(null, new Callback.SciMoError(t.getLocalizedMessage()));
				}
			});
		});
	}

	/**
	 * nameConversation
	 * This is used to update the user defined name of the conversation.
	 * @param id the Id of the conversation
	 * @param name the name for the conversation
	 */
	public static void nameConversation(int id, String name, Callback<Void> callback){
		nameConversation(SciMoConstants.getConversationGoid(id), name, callback);
	}

	public static void getConversation(int id, final Callback<Conversation> callback) {
		AndroidUtils.runInBackground(() -> {
			// The conversation is addressed by the MD5 of its global id, the same key used by the
			// rename, subscription and count calls.
			getMessagingService().getConversation(HashingUtils.toMd5(SciMoConstants.getConversationGoid(id))).enqueue(new retrofit2.Callback<Conversation>() {
				@Override
				public void onResponse(retrofit2.Call<Conversation> call, retrofit2.Response<Conversation> response) {
					callback.done(response.body(), HTTPUtils.getError(response.code()));
				}

				@Override
				public void onFailure(Call<Conversation> call, Throwable t) {
					callback.done(null, new Callback.SciMoError(t.getLocalizedMessage()));
				}
			});
		});
	}

	/**
	 * @deprecated use {@link #updateSubscriptionState(int, int, int, Callback)}
	 * updateSubscriptionState
	 */
	@Deprecated
	public static void updateSubscriptionState(final String conversationId, final String userId, final int subscriptionState, final Callback<Void> callback) {
		AndroidUtils.runInBackground(() -> {
			// The update body carries a single-user "users" list holding that user's new
			// subscription state. No check limits the state to the defined constants.
			HashMap<String, Object> input = new HashMap<>();
			User user = new User();
			user.setUserId(userId);
			user.setSubscription(subscriptionState);
			List<User> users = new ArrayList<>();
			users.add(user);
			input.put("users", users);

			getMessagingService().updateConversation(HashingUtils.toMd5(conversationId), input).enqueue(new retrofit2.Callback<Void>() {
				@Override
				public void onResponse(retrofit2.Call<Void> call, retrofit2.Response<Void> response) {
					callback.done(response.body(), HTTPUtils.getError(response.code()));
				}

				@Override
				public void onFailure(Call<Void> call, Throwable t) {
					callback.done(null, new Callback.SciMoError(t.getLocalizedMessage()));
				}
			});
		});
	}

	/**
	 * updateSubscriptionState
	 * <p>Use this to update the user's subscription state in a conversation.</p>
	 * @param conversationId conversation id
	 * @param userId user id
	 * @param subscriptionState 1 for subscribed, -1 for not subscribed
	 */
	public static void updateSubscriptionState(int conversationId, int userId, int subscriptionState, final Callback<Void> callback){
		// Both ids are turned into global ids here. The delegate hashes only the conversation id
		// and sends the user's global id as is.
		updateSubscriptionState(SciMoConstants.getConversationGoid(conversationId), SciMoConstants.getUserGoid(userId), subscriptionState, callback);
	}

	/**
	 * @deprecated use {@link #getMessages(int, Callback)}
	 * getMessages
	 * @param conversationId global conversation id
	 */
	@Deprecated
	public static void getMessages(String conversationId, final Callback<List<Message>> callback) {
		// Default page is 25 messages, page 1.
		getMessages(conversationId, 25, 1, callback);
	}

	/**
	 * getMessages
	 * Retrieves the first page of 25 messages of the conversation.
	 * @param conversationId conversation id
	 */
	public static void getMessages(int conversationId, final Callback<List<Message>> callback){
		getMessages(SciMoConstants.getConversationGoid(conversationId), callback);
	}

	/**
	 * @deprecated use {@link #getMessages(int, int, int, Callback)}
	 * getMessages
	 * @param conversationId global conversationId
	 * @param count return size
	 * @param page which page to retrieve
	 */
	@Deprecated
	public static void getMessages(final String conversationId, final int count, final int page, final Callback<List<Message>> callback) {
		AndroidUtils.runInBackground(() -> {
			// Messages are matched by object_md5, the MD5 of the global conversation id. This is
			// the same filter shape documented on searchMessages.
			String md5 = HashingUtils.toMd5(conversationId);

			JsonObject where = new JsonObject();
			where.addProperty("object_md5", md5);
			JsonObject filter = new JsonObject();
			filter.add("where", where);

			// The count and page values go to the server unchecked, so zero or negative values are
			// left for the server to handle.
			getMessagingService().searchMessages(filter, count, page).enqueue(new retrofit2.Callback<List<Message>>() {
				@Override
				public void onResponse(Call<List<Message>> call, Response<List<Message>> response) {
					callback.done(response.body(), HTTPUtils.getError(response.code()));
				}

				@Override
				public void onFailure(Call<List<Message>> call, Throwable t) {
					callback.done(null, new Callback.SciMoError(t.getLocalizedMessage()));
				}
			});
		});
	}

	/**
	 * getMessages
	 * <p>Retrieves one page of messages of the conversation. To paginate through the list of messages call this
	 * method again with the next {@code page} number.</p>
	 * @param conversationId conversation id
	 * @param count number of elements to retrieve
	 * @param page which page to retrieve
	 */
	public static void getMessages(int conversationId, int count, int page, final Callback<List<Message>> callback) {
		getMessages(SciMoConstants.getConversationGoid(conversationId), count, page, callback);
	}

	/**
	 * @deprecated use {@link #getMessageCount(int, Callback)}
	 * getMessageCount
	 * @param conversationId global conversation id
	 */
	@Deprecated
	public static void getMessageCount(final String conversationId, final Callback<Integer> callback) {
		AndroidUtils.runInBackground(() -> {
			final String md5 = HashingUtils.toMd5(conversationId);
			getMessagingService().getMessageCount(md5).enqueue(new retrofit2.Callback<Integer>() {
				@Override
				public void onResponse(retrofit2.Call<Integer> call, retrofit2.Response<Integer> response) {
					callback.done(response.body(), HTTPUtils.getError(response.code()));
				}

				@Override
				public void onFailure(Call<Integer> call, Throwable t) {
					callback.done(null, new Callback.SciMoError(t.getLocalizedMessage()));
				}
			});
		});
	}

	/**
	 * getMessageCount
	 * <p>Use this to get a count of the total number of messages in a conversation.</p>
	 * @param conversationId conversation id
	 */
	public static void getMessageCount(int conversationId, final Callback<Integer> callback){
		getMessageCount(SciMoConstants.getConversationGoid(conversationId), callback);
	}

	/**
	 * searchMessages
	 * <p>Returns the messages matching the given filter, for example
	 * {@code {"where": {"object_md5": "<md5 of the conversation id>"}}}.</p>
	 * @param filter filter query
	 * @param count number of items to return per call
	 * @param page page number
	 */
	public static void searchMessages(JsonObject filter, int count, int page, final Callback<List<Message>> callback) {
		// Unlike the filtered getMessages, this call is enqueued directly from the caller's
		// thread, and the filter object is passed to the service as given.
		getMessagingService().searchMessages(filter, count, page).enqueue(new retrofit2.Callback<List<Message>>() {
			@Override
			public void onResponse(Call<List<Message>> call, Response<List<Message>> response) {
				callback.done(response.body(), HTTPUtils.getError(response.code()));
			}

			@Override
			public void onFailure(Call<List<Message>> call, Throwable t) {
				callback.done(null, new Callback.SciMoError(t.getLocalizedMessage()));
			}
		});
	}

	/**
	 * @deprecated use {@link #getMessageCounts(ArrayList, Callback)}
	 * getMessageCounts
	 * @param conversationIds global ids for the conversations
	 */
	@Deprecated
	public static void getMessageCounts(List<String> conversationIds, Callback<List<MessageCount>> callback) {
		AndroidUtils.runInBackground(() -> {
			// Sends every global id in one bulk request. The result list comes straight from the
			// response body.
			getMessagingService().getMessageCounts(new BulkMessageCountRequest(conversationIds)).enqueue(new retrofit2.Callback<List<MessageCount>>() {
				@Override
				public void onResponse(retrofit2.Call<List<MessageCount>> call, retrofit2.Response<List<MessageCount>> response) {
					callback.done(response.body(), HTTPUtils.getError(response.code()));
				}

				@Override
				public void onFailure(Call<List<MessageCount>> call, Throwable t) {
					callback.done(null, new Callback.SciMoError(t.getLocalizedMessage()));
				}
			});
		});
	}

	/**
	 * getMessageCounts
	 * <p>This returns the count of the number of messages in each conversation provided, in a single request.</p>
	 * @param conversationIds list containing the conversation ids
	 */
	public static void getMessageCounts(ArrayList<Integer> conversationIds, Callback<List<MessageCount>> callback) {
		// Converts each conversation id to its global id in order before the bulk request. A null
		// element in the list would fail on unboxing.
		ArrayList<String> goids = new ArrayList<>();
		for (Integer i : conversationIds) goids.add(SciMoConstants.getConversationGoid(i));
		getMessageCounts(goids, callback);
	}
}
