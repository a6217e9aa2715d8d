/*
 * Counts per card are filled two ways into one map: a bulk request for a list of cards, or a
 * single request when getCommentsCount finds no entry. forgetCommentsCount drops an entry so the
 * next ask goes back to the server. All callers share that map through the instance getInstance
 * returns. Replies fill the map only when they arrive, so a single ask made before the bulk reply
 * comes back still sends its own request.
 */
package com.evrerio.wishboneapp.dataManagers;

import android.util.Log;

import com.evrerio.scimo.Interfaces.Callback;
import com.evrerio.scimo.Model.Responses.Messaging.MessageCount;
import com.evrerio.scimo.SDK.ScimoMessaging;
import com.evrerio.scimo.util.HashingUtils;
import com.evrerio.wishbone.entity.card.PostCard;
import com.evrerio.wishboneapp.R;
import com.evrerio.wishboneapp.WishboneApplicaiton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Comment counts of cards. A card's comments are the messages of the messaging conversation
 * named by the card's global id (the global_card_id prefix plus the card id). Counts fetched in
 * bulk for a feed are kept in memory, and a single card is asked for only when it has none.
 */
public class CommentsManager {

    private static final String TAG = CommentsManager.class.getSimpleName();
    /**
     * Created on first use by getInstance. Nothing in this class resets it, so cached counts last
     * as long as the process.
     */
    private static CommentsManager commentsManager;

    /**
     * Maps card id to comment count. Only the two fetch callbacks fill it, and forgetCommentsCount
     * is the only thing that removes from it. A missing key means the count is unknown, not zero.
     */
    private final HashMap<Integer, Integer> commentCounts = new HashMap<>();

    /**
     * Called either right away from the map or later from the messaging callback. It is not called
     * when a fetch fails, so a caller waiting on it may hear nothing.
     */
    public interface onCommentCountFetchListener {
        void onCommentCountFetched(int commentCount);
    }

    public static CommentsManager getInstance() {
        if (commentsManager == null) {
            commentsManager = new CommentsManager();
        }
        return commentsManager;
    }

    /**
     * Answers from the bulk results when they hold the card; otherwise the count is fetched and
     * the listener is told only if the fetch succeeds.
     */
    public void getCommentsCount(final int postId, final onCommentCountFetchListener listener) {
        // A cached zero still counts as known; only a missing key leads to a request.
        Integer knownCount = commentCounts.get(postId);
        if (knownCount != null) {
            if (listener != null) {
                listener.onCommentCountFetched(knownCount);
            }
            return;
        }
        // The conversation is addressed by the same global id that the bulk path hashes, so both
        // paths agree on which conversation belongs to a card.
        ScimoMessaging.getMessageCount(getCardGlobalId(postId), new Callback<Integer>() {
            @Override
            public void done(Integer count, Callback.SciMoError error) {
                // A null count is treated as failure whatever the error holds. Nothing is cached,
                // so a later ask tries again.
                if (count == null) {
                    Log.e(TAG, "getCommentsCount() post " + postId + " failed: " + (error == null ? null : error.message));
                    return;
                }
                // The count is stored before the listener runs, so a listener that asks again is
                // answered from the map.
                commentCounts.put(postId, count);
                if (listener != null) {
                    listener.onCommentCountFetched(count);
                }
            }
        });
    }

    /** A comment was added: the next ask for the card's count fetches it again. */
    public void forgetCommentsCount(int postId) {
        commentCounts.remove(postId);
    }

    /**
     * One request for all the cards; each reply entry is matched to its card by the md5 of the
     * card's global id.
     */
    public void getCommentsCountInBulk(List<PostCard> postCards) {
        if (postCards == null || postCards.isEmpty()) {
            return;
        }
        // Reply entries name their conversation only by the md5 of the global id, so this maps
        // each hash back to a card id. For example, card 7 gives the prefix followed by "7", which
        // hashes to a key for 7. Two cards with the same id share one entry.
        final HashMap<String, Integer> postIdsByMd5 = new HashMap<>();
        ArrayList<String> globalIds = new ArrayList<>();
        for (PostCard postCard : postCards) {
            if (postCard == null) {
                continue;
            }
            String globalId = getCardGlobalId(postCard.getId());
            globalIds.add(globalId);
            postIdsByMd5.put(HashingUtils.toMd5(globalId), postCard.getId());
        }
        // Every card in the list was null, so no request is sent.
        if (globalIds.isEmpty()) {
            return;
        }
        ScimoMessaging.getMessageCounts(globalIds, new Callback<List<MessageCount>>() {
            @Override
            public void done(List<MessageCount> messageCounts, Callback.SciMoError error) {
                if (messageCounts == null) {
                    Log.e(TAG, "getCommentsCountInBulk() failed: " + (error == null ? null : error.message));
                    return;
                }
                // Entries whose hash matches no sent card are skipped. A matched entry overwrites
                // any count already held for that card.
                for (MessageCount messageCount : messageCounts) {
                    Integer postId = postIdsByMd5.get(messageCount.getMd5());
                    if (postId != null) {
                        commentCounts.put(postId, messageCount.getCount());
                    }
                }
            }
        });
    }

    private String getCardGlobalId(int postId) {
        // The prefix comes from the app's string resources, and the card id is appended as decimal
        // text; for example card 42 becomes the prefix followed by "42".
        return WishboneApplicaiton.getContxt().getString(R.string.global_card_id) + postId;
    }
}
