/*
 * Shows one card's comments and lets the user post and report them. onCreateView fills the header
 * from the card and starts fetchComments. The "view more" button raises page and fetches again,
 * each time inserting older messages at the top of the one shared comments list. sendComment posts
 * through ScimoMessaging and appends the result at the bottom. A long press stores the target id
 * in reportTargetId, and the report screen opens once the flag types are cached, either at once or
 * after WebServiceManager answers through onSuccess.
 */
package com.evrerio.wishboneapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrerio.scimo.Interfaces.Callback;
import com.evrerio.scimo.Model.Responses.Messaging.Message;
import com.evrerio.scimo.SDK.ScimoMessaging;
import com.evrerio.wishbone.adapters.UserCommentsAdapter;
import com.evrerio.wishbone.entity.CommentFlagModel;
import com.evrerio.wishbone.entity.card.PostCard;
import com.evrerio.wishbone.entity.card.PostMedia;
import com.evrerio.wishbone.networkhandlers.BlackListHandler;
import com.evrerio.wishbone.networkhandlers.WebServiceCallback;
import com.evrerio.wishbone.networkhandlers.WebServiceManager;
import com.evrerio.wishbone.utils.Utility;
import com.evrerio.wishbone.utils.WishboneConstants;
import com.evrerio.wishboneapp.dataManagers.CommentsManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Comments on one card. The comments are the messages of the messaging conversation named by the
 * card's global id, loaded a page at a time with older pages above. A posted comment is added at
 * the bottom, and the card's count is fetched again so the card shows it when it is redrawn. A
 * long press on someone else's comment reports it.
 */
public class UserCommentsFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemLongClickListener, WebServiceCallback {

    private static final String TAG = UserCommentsFragment.class.getSimpleName();
    /**
     * Page size. A page shorter than this means no older comments remain.
     */
    private static final int LIMIT = 25;

    private PostCard post;
    /**
     * Set by the caller, and raised by one for each comment posted here; it feeds only the summary
     * line.
     */
    private int commentCount;
    private int totalVotesCount;
    private String feedType;

    private ListView commentsList;
    private TextView emptyView;
    private TextView viewMore;
    private TextView summary;
    private EditText commentText;
    private TextView textSend;
    private ProgressBar progressBar;

    private ArrayList<Message> comments;
    private UserCommentsAdapter adapter;
    /**
     * One-based number of the oldest page loaded so far.
     */
    private int page = 1;
    /**
     * Comment waiting to be reported until the flag types arrive.
     */
    private String reportTargetId;

    /**
     * The setters must run before onCreateView, which reads the card and the counts.
     */
    public void setPost(PostCard post) {
        this.post = post;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setTotalVotesCount(int totalVotesCount) {
        this.totalVotesCount = totalVotesCount;
    }

    public void setFeedType(String feedType) {
        this.feedType = feedType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_comments, container, false);
        commentsList = (ListView) view.findViewById(R.id.commentsListView);
        emptyView = (TextView) view.findViewById(R.id.commentsEmptyView);
        viewMore = (TextView) view.findViewById(R.id.textview_view_more);
        summary = (TextView) view.findViewById(R.id.commentsSummary);
        commentText = (EditText) view.findViewById(R.id.editComment);
        textSend = (TextView) view.findViewById(R.id.textSend);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        view.findViewById(R.id.imageView_back).setOnClickListener(this);
        viewMore.setOnClickListener(this);
        textSend.setOnClickListener(this);
        commentText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only input keeps Send disabled.
                textSend.setEnabled(s.toString().trim().length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        Utility.sendScreenView((WishboneApplicaiton) getActivity().getApplication(), "Comments Screen");

        // Without a card nothing is loaded: no header, no list and no fetch.
        if (post == null) {
            return view;
        }
        PostMedia spritedImage = post.getMediaByType(PostCard.SPRITED_IMAGE);
        if (spritedImage != null && !TextUtils.isEmpty(spritedImage.getUrl())) {
            ((SimpleDraweeView) view.findViewById(R.id.commentsCardImage))
                    .setImageURI(Uri.parse(spritedImage.getUrl()));
        }
        if (post.getLabel() != null && post.getLabel().length > 0) {
            ((TextView) view.findViewById(R.id.commentsCardLabel)).setText(post.getLabel()[0]);
        }
        showSummary();

        // A recreated view starts again from the first page with an empty list.
        page = 1;
        comments = new ArrayList<Message>();
        adapter = new UserCommentsAdapter(getActivity(), comments, this);
        commentsList.setAdapter(adapter);
        commentsList.setOnItemLongClickListener(this);
        fetchComments();
        return view;
    }

    private String getCardGlobalId() {
        // Fetching and posting both use this id, so they address the same conversation.
        return getString(R.string.global_card_id) + post.getId();
    }

    private void showSummary() {
        NumberFormat format = NumberFormat.getInstance();
        // NumberFormat adds the locale's grouping, so 1234 becomes "1,234" in a US locale. Exactly
        // one comment reads "comment", any other count "comments".
        summary.setText(format.format(totalVotesCount) + " votes  ·  " + format.format(commentCount)
                + (commentCount == 1 ? " comment" : " comments"));
    }

    private void showEmptyView() {
        emptyView.setVisibility(comments.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * The server answers newest first, so each message goes in at the top: the page reads oldest
     * to newest and an older page lands above everything loaded. Comments of blocked users are
     * left out.
     */
    private void fetchComments() {
        progressBar.setVisibility(View.VISIBLE);
        // The page is captured now, because "view more" may raise page before this answer arrives.
        final int requestedPage = page;
        ScimoMessaging.getMessages(getCardGlobalId(), LIMIT, requestedPage, new Callback<List<Message>>() {
            @Override
            public void done(List<Message> messages, Callback.SciMoError error) {
                // An answer arriving after the view is gone is dropped.
                if (getActivity() == null || getView() == null) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                // A null list means failure. The list is left as it was and the error is logged.
                if (messages == null) {
                    Log.e(TAG, "comments not loaded: " + (error == null ? null : error.message));
                    Utility.showToast(getActivity(), "Could not load the comments", Toast.LENGTH_SHORT);
                    return;
                }
                // For example, 25 messages keeps "view more" shown, while 12 hides it. A full last
                // page shows it once more, and the next fetch then comes back short.
                viewMore.setVisibility(messages.size() < LIMIT ? View.GONE : View.VISIBLE);
                int added = 0;
                for (Message message : messages) {
                    // Null messages and authors on the blacklist are skipped and not counted in
                    // added.
                    if (message != null && !BlackListHandler.getInstance().containsUid(message.getAuthorId())) {
                        comments.add(0, message);
                        added++;
                    }
                }
                adapter.notifyDataSetChanged();
                // On the first page the list jumps to the newest comment at the bottom. On later
                // pages it jumps to index added, the row that was on top before, so the reader's
                // place stays put.
                commentsList.setSelection(requestedPage > 1 ? added : adapter.getCount() - 1);
                showEmptyView();
            }
        });
    }

    private void sendComment() {
        final String text = commentText.getText().toString().trim();
        if (TextUtils.isEmpty(text) || post == null) {
            return;
        }
        if (!Utility.isNetworkAvailable(getActivity())) {
            Utility.showToast(getActivity(), getString(R.string.please_connect_to_network_), Toast.LENGTH_SHORT);
            return;
        }
        Utility.hideKeyboard(getActivity(), commentText);
        // The box is cleared at once and the text is kept in a local, so a failed post can put it
        // back.
        commentText.setText("");
        String encoded = text;
        try {
            // UTF-8 is always supported by Java, so the fallback to the raw text does not run in
            // practice.
            encoded = URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The author is the global user prefix followed by the current UID.
        ScimoMessaging.postMessage(encoded, getString(R.string.global_user_id) + Utility.getUID(),
                getCardGlobalId(), new Callback<Message>() {
                    @Override
                    public void done(Message message, Callback.SciMoError error) {
                        if (message == null) {
                            Log.e(TAG, "comment not posted: " + (error == null ? null : error.message));
                            if (getActivity() != null && getView() != null) {
                                Utility.showToast(getActivity(), "Could not post your comment", Toast.LENGTH_SHORT);
                                commentText.setText(text);
                            }
                            return;
                        }
                        // This bookkeeping and the analytics run even when the view is already
                        // gone, since they concern the card, not this screen.
                        CommentsManager.getInstance().forgetCommentsCount(post.getId());
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("feedType", feedType);
                        Utility.sendFlurryEvents("Comment posted", params);
                        Utility.sendGAEvent("Comments", "Comment posted");
                        if (getActivity() == null || getView() == null) {
                            return;
                        }
                        comments.add(message);
                        adapter.notifyDataSetChanged();
                        commentsList.setSelection(adapter.getCount() - 1);
                        // Only the local count changes; the summary is redrawn from it.
                        commentCount++;
                        showSummary();
                        showEmptyView();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imageView_back) {
            getActivity().onBackPressed();
        } else if (v == textSend) {
            sendComment();
        } else if (v == viewMore) {
            // The next fetch asks for the following page of older comments.
            page++;
            fetchComments();
        } else if (v.getTag() instanceof String) {
            // Avatar and name of a comment row carry the author's id.
            MyWishboneActivityFragment fragment = new MyWishboneActivityFragment();
            // The tag holds the author's id, which is handed over through setAuthToken.
            fragment.setAuthToken((String) v.getTag());
            fragment.setMethodName("From Comments");
            if (getParentFragment() instanceof HolderFragment) {
                ((HolderFragment) getParentFragment()).addFragment(fragment);
            }
        }
    }

    /**
     * Rows get the message id and author tags once the author is known; the user's own comments
     * cannot be reported.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Object messageId = view.getTag(R.string.key);
        // Returning false leaves the long press unhandled. A missing author tag becomes the string
        // "null", so that row counts as someone else's.
        if (messageId == null || TextUtils.equals(Utility.getUID(), String.valueOf(view.getTag(R.string.key_userid)))) {
            return false;
        }
        // The global message prefix plus the row's message id names the comment being reported.
        reportTargetId = getString(R.string.global_msg_id) + messageId;
        // Flag types are cached in a static list shared by every screen, so they are fetched at
        // most until one answer fills it.
        if (CommentFlagModel.commentFlagTypes == null || CommentFlagModel.commentFlagTypes.isEmpty()) {
            new WebServiceManager().getFlagTypes(WishboneConstants.WebServiceRequestIDs.API_REQUEST_GET_FLAGTYPES, this);
        } else {
            openReportComment();
        }
        return true;
    }

    private void openReportComment() {
        if (getActivity() == null || reportTargetId == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), ReportCommentActivity.class);
        intent.putExtra(ReportCommentActivity.EXTRA_TARGETID, reportTargetId);
        intent.putExtra(ReportCommentActivity.EXTRA_ACTORID, getString(R.string.global_user_id) + Utility.getUID());
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.animationactivity_slideinup, R.anim.animationactivity_stay);
        // Cleared so a late flag-type answer cannot open a second report for the same comment.
        reportTargetId = null;
    }

    @Override
    public void onSuccess(int requestID, JSONArray response) {
        // A null array leaves reportTargetId set and opens nothing.
        if (requestID == WishboneConstants.WebServiceRequestIDs.API_REQUEST_GET_FLAGTYPES && response != null) {
            CommentFlagModel.commentFlagTypes = new Gson().fromJson(response.toString(),
                    new TypeToken<ArrayList<CommentFlagModel.CommentFlagType>>() {
                    }.getType());
            openReportComment();
        }
    }

    @Override
    public void onSuccess(int requestID, String response) {

    }

    @Override
    public void onSuccess(int requestID, JSONObject response) {

    }

    @Override
    public void onFailure(int requestID, VolleyError error) {
        Log.e(TAG, "flag types not loaded: " + error);
        // A failed fetch drops the pending report, and the user has to long-press again.
        reportTargetId = null;
    }
}
