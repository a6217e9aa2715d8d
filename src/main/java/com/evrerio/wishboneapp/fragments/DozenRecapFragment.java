/*
 * Shows a recap of the current dozen: up to fourteen indicator views marked voted or not voted, a
 * session title and a countdown to the pack's end. onCreateView collects the indicators in slot
 * order, URL-decodes two start texts and picks either a sponsor logo layout or the timer layout
 * from the saved post response's campaign. updateUi runs on resume and whenever the fragment
 * becomes visible; it fetches the dozen from PacksManager, and its callback drives
 * updateSessionText, updateTimer and updateCardCountUi. The community button opens the rewarded
 * video sheet until a preference reads true, and after that switches the home pager to page 1.
 */
package com.evrerio.wishboneapp.fragments;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.evrerio.wishbone.entity.card.PostCard;
import com.evrerio.wishbone.entity.card.SponsoredCard;
import com.evrerio.wishbone.entity.packs.Pack;
import com.evrerio.wishbone.exceptions.WbException;
import com.evrerio.wishbone.networkhandlers.SavedResponseData;
import com.evrerio.wishbone.networkhandlers.VolleyManager;
import com.evrerio.wishbone.utils.PreferencesManager;
import com.evrerio.wishboneapp.HomeActivity;
import com.evrerio.wishboneapp.R;
import com.evrerio.wishboneapp.WishboneApplicaiton;
import com.evrerio.wishboneapp.dataManagers.PacksManager;
import com.evrerio.wishboneapp.dataManagers.VoteManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DozenRecapFragment extends Fragment implements View.OnClickListener {
    /**
     * Indicator views in slot order card1 to card14, matched by position to non-sponsored cards.
     */
    private ArrayList<View> cardView = new ArrayList<>();

    private TextView dailyDozen = null;
    private TextView refreshtext = null;
    private TextView refreshtext2 = null;
    /**
     * Only one countdown is kept; updateTimer cancels the old one first so repeated updateUi calls
     * never leave two timers writing to timerText.
     */
    private CountDownTimer timer;
    private TextView timerText;
    /**
     * Start texts are assigned decoded values only when decoding succeeds, otherwise the raw
     * resource string stays.
     */
    private String nightlyDozenStarts;
    private String dailyDozenStarts;
    private TextView gotoCommunity;
    private TextView textViewBroughtToYou;
    private ImageLoader imageLoader;
    private ImageView imageViewRecapAd;

    @Override
    public void onResume() {
        super.onResume();

        updateUi();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dailydozen, null, false);


        ArrayList<Integer> ids = new ArrayList<>();
        ids.add(R.id.card1);
        ids.add(R.id.card2);
        ids.add(R.id.card3);
        ids.add(R.id.card4);
        ids.add(R.id.card5);
        ids.add(R.id.card6);
        ids.add(R.id.card7);
        ids.add(R.id.card8);
        ids.add(R.id.card9);
        ids.add(R.id.card10);
        ids.add(R.id.card11);
        ids.add(R.id.card12);
        ids.add(R.id.card13);
        ids.add(R.id.card14);
        // Cleared before refilling so a recreated view does not leave stale views from the
        // previous layout in the list.
        cardView.clear();
        for (int i = 0; i < ids.size(); i++) {
            cardView.add(view.findViewById(ids.get(i)));
        }
        textViewBroughtToYou = view.findViewById(R.id.tv_brought);
        imageLoader = VolleyManager.getInstance().getImageLoader(getActivity());
        imageViewRecapAd = view.findViewById(R.id.iv_ad_image);
        dailyDozen = view.findViewById(R.id.dailydozen);
        refreshtext = view.findViewById(R.id.textView_refresh);
        refreshtext2 = view.findViewById(R.id.sharewith);
        timerText = view.findViewById(R.id.textViewTimer);
        gotoCommunity = view.findViewById(R.id.gotocommunity);
        gotoCommunity.setOnClickListener(this);
        nightlyDozenStarts = getString(R.string.text_nigthly_starts);
        try {
            // Decoding turns '+' into a space and %XX escapes into characters; a malformed escape
            // throws IllegalArgumentException, which is caught.
            nightlyDozenStarts = URLDecoder.decode(nightlyDozenStarts, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        dailyDozenStarts = getString(R.string.text_daily_starts);
        try {
            dailyDozenStarts = URLDecoder.decode(dailyDozenStarts, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        // Without a campaign logo the timer layout is shown; with one, the logo replaces the
        // timer, refresh text and community button. This is decided only when the view is created.
        if (SavedResponseData.postResponse == null || SavedResponseData.postResponse.campaign == null || TextUtils.isEmpty(SavedResponseData.postResponse.campaign.getLogo())) {
            textViewBroughtToYou.setVisibility(View.GONE);
            imageViewRecapAd.setVisibility(View.GONE);
            refreshtext.setVisibility(View.VISIBLE);
            timerText.setVisibility(View.VISIBLE);
            gotoCommunity.setVisibility(View.VISIBLE);
        } else {
            textViewBroughtToYou.setVisibility(View.VISIBLE);
            imageViewRecapAd.setVisibility(View.VISIBLE);
            timerText.setVisibility(View.GONE);
            refreshtext.setVisibility(View.GONE);
            gotoCommunity.setVisibility(View.GONE);
            ImageViewAware aware = new ImageViewAware(imageViewRecapAd, false);
            imageLoader.displayImage(SavedResponseData.postResponse.campaign.getLogo(), aware);
        }


        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Refresh only when becoming visible; hiding leaves the current timer running.
        if (isVisibleToUser) {
            updateUi();
        }
    }

    private void setVoted(TextView tv) {
        // The colour lookup needs a context, and callbacks can run after the fragment is detached.
        if (getActivity() == null)
            return;
        tv.setBackgroundResource(R.drawable.shape_circle);
        tv.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
    }

    private void setNotVoted(TextView tv) {
        if (getActivity() == null)
            return;
        tv.setBackgroundResource(R.drawable.shape_circle_notvoted);
        tv.setTextColor(ContextCompat.getColor(getActivity(), R.color.font_dimBlack));
    }

    private void updateCardCountUi(ArrayList<PostCard> list) {
        if (cardView == null || cardView.isEmpty()) {
            return;
        }
        if (list == null || list.isEmpty()) {
            return;
        }
        // cardIndex counts filled slots separately from i because sponsored cards are skipped: for
        // [post, sponsored, post] slots 0 and 1 are filled.
        int cardIndex = 0;
        // Sponsored cards have no indicator slot in the recap
        for (int i = 0; i < list.size(); i++) {
            PostCard postCard = list.get(i);
            if (postCard instanceof SponsoredCard) continue;
            // Stops once all slots are used; cards beyond the fourteenth non-sponsored one are not
            // shown.
            if (cardIndex >= cardView.size()) return;
            updateVotedState(cardView.get(cardIndex), postCard);
            cardIndex++;
        }
    }

    private void updateVotedState(View view, PostCard postCard) {
        if (postCard == null) {
            return;
        }
        // Voted state comes from VoteManager's local record, keyed by the card's media reaction.
        boolean votedLocal = VoteManager.getInstance().didVoteLocally(postCard.getMediaReaction());
        if (getActivity() == null) {
            return;
        }
        if (votedLocal) {
            // ImageView slots get star drawables; every other slot is cast to TextView, so each
            // slot in the layout must be one of the two.
            if (view instanceof ImageView) {
                ImageView tempImageView = (ImageView) view;
                tempImageView.setImageResource(R.drawable.star_selected);
                tempImageView.setBackgroundResource(R.drawable.shape_circle);
            } else {
                TextView tv = (TextView) view;
                setVoted(tv);
            }
        } else {
            if (view instanceof ImageView) {
                ImageView tempImageView = (ImageView) view;
                tempImageView.setImageResource(R.drawable.star_unselected);
                tempImageView.setBackgroundResource(R.drawable.shape_circle_notvoted);
            } else {
                TextView tv = (TextView) view;
                setNotVoted(tv);
            }
        }
    }

    private void updateSessionText(boolean isDaily) {
        if (dailyDozen == null)
            return;
        if (refreshtext == null)
            return;
        if (refreshtext2 == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }

        // In the daily session the texts point ahead to the nightly start, and in the nightly
        // session they point ahead to the daily start.
        if (isDaily) {
            dailyDozen.setText(getString(R.string.daily_dozen));
            refreshtext.setText("Your nightly dozen will be available in:");
            refreshtext2.setText(nightlyDozenStarts);
        } else {
            dailyDozen.setText(getString(R.string.nightly_dozen));
            refreshtext.setText("Your daily dozen will be available in:");
            refreshtext2.setText(dailyDozenStarts);
        }
    }

    private void updateTimer(long time) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // Milliseconds left until the given end time; passed as the countdown's total length.
        long startTime = time - currentTime;

        if (timer != null) {
            timer.cancel();
        }
        // Ticks every 1000 ms, and each tick receives the milliseconds remaining.
        timer = new CountDownTimer(startTime, 1000) {


            @Override
            public void onTick(long l) {
                // Each field is the total minus the larger unit: l = 3,725,000 gives hours 1,
                // minutes 62 - 60 = 2, seconds 3725 - 3720 = 5, so "01:02:05". Hours do not wrap,
                // so 30 hours shows as "30".
                String hms = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(l),
                        TimeUnit.MILLISECONDS.toMinutes(l) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(l)),
                        TimeUnit.MILLISECONDS.toSeconds(l) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(l)));
                timerText.setText(hms);
            }

            @Override
            public void onFinish() {
                // Written explicitly because the last tick can show a value above zero.
                timerText.setText("00:00:00");
            }
        };
        timer.start();
    }

    public void updateUi() {
        try {
            PacksManager.getInstance().getDozenCards(new PacksManager.OnCardLoadListener() {
                @Override
                public void onCardsLoaded(Pack pack, List<PostCard> list) {
                    // An empty result leaves the previous recap on screen.
                    if (list == null || list.size() <= 0)
                        return;
                    // Title and timer need the pack; the indicator update below runs even without
                    // one.
                    if (pack != null) {
                        updateSessionText(PacksManager.getInstance().TOPIC_NAME_DAILYDOZEN
                                .equalsIgnoreCase(pack.getTopic().getName()));

                        // The end date is in seconds; multiplying by 1000L gives milliseconds in
                        // long arithmetic.
                        updateTimer(pack.getEndDate() * 1000L);
                    }
                    // The cast assumes PacksManager hands back an ArrayList.
                    updateCardCountUi((ArrayList<PostCard>) list);
                }
            });
        } catch (WbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == gotoCommunity) {
            // While the "reward_video_shown" preference is not true the rewarded video sheet
            // opens; once it is, the button moves the home pager to page 1.
            if (!PreferencesManager.getBooleanValueForKey(WishboneApplicaiton.getContxt(), "reward_video_shown")) {
                if (getActivity() == null)
                    return;
                ((HomeActivity) getActivity()).showRewardedVideoBottomSheet();
            } else {
                if (getActivity() == null)
                    return;
                ((HomeActivity) getActivity()).changeViewpagerPage(1);
            }
        }
    }
}
