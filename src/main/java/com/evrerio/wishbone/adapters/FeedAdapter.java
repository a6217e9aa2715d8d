/*
 * Feeds a pager with one fragment per post card, plus a trailing end page for some topics. The
 * card list is a copy that addSponsoredCards can enlarge by inserting sponsored cards at fixed
 * intervals; afterwards the observer gets the new list and the pager is refreshed. getOffset
 * counts the sponsored cards up to a position, so getItem can number the regular cards as if no
 * sponsored cards were present. getItemPosition makes every refresh rebuild the pages from the
 * current list.
 */
package com.evrerio.wishbone.adapters;

import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evrerio.wishbone.entity.card.PostCard;
import com.evrerio.wishbone.entity.card.SponsoredCard;
import com.evrerio.wishbone.entity.packs.Pack;
import com.evrerio.wishbone.networkhandlers.BlackListHandler;
import com.evrerio.wishboneapp.ImageCardFragment;
import com.evrerio.wishboneapp.NoFeedFragment;
import com.evrerio.wishboneapp.TrendingPackFragment;
import com.evrerio.wishboneapp.VideoCardFragment;
import com.evrerio.wishboneapp.dataManagers.FileCacheManager;
import com.evrerio.wishboneapp.dataManagers.PacksManager;
import com.evrerio.wishboneapp.fragments.BlockedFeedFragment;
import com.evrerio.wishboneapp.fragments.DozenRecapFragment;

import java.util.ArrayList;

/**
 * Feed adapter which merges regular posts with sponsored(ad) posts according to business logic
 * (depending on topic)
 */
public class FeedAdapter extends InjectablePagerAdapter{
	/**
	 * Shallow copy of the cards shown. Sponsored cards are inserted into this copy only, and
	 * OnCardDataListChangeObserver reports the changed list.
	 */
	private ArrayList<PostCard> postCards;
	private String topic = null;
	private OnCardDataListChangeObserver onCardDataListChangeObserver;


	public void setOnCardDataListChangeObserver(OnCardDataListChangeObserver onCardDataListChangeObserver) {
		this.onCardDataListChangeObserver = onCardDataListChangeObserver;
	}

	public FeedAdapter(FragmentManager fm, ArrayList<PostCard> postCards, String topicName) {
		super(fm);
		if (postCards != null){
			this.postCards = (ArrayList<PostCard>) postCards.clone();
		}
		this.topic = topicName;
	}

	/**
	 * Adding sponsored posts
	 *
	 * @param start the absolute index at which the first sponsored post is inserted
	 * @param increment number of posts between consecutive sponsored posts
	 * @param postCards sponsored posts which will be added there should not be null or empty
	 * @param pack the pack under which the resulting cards are cached
	 * @param topic name of topic, sponsored posts can added only on top of those topics
	 */
	public synchronized void addSponsoredCards(
			int start,
			int increment,
			ArrayList<SponsoredCard> postCards,
			Pack pack,
			String topic
	) {

		// Sponsored cards go in only when there are some, start and increment are positive, and
		// the topic matches this adapter's topic ignoring case. this.postCards must already be
		// set.
		if((!(postCards == null || postCards.isEmpty()))&&!TextUtils.isEmpty(topic) &&start >0&& increment > 0 && this.topic != null&&this.topic.equalsIgnoreCase(topic)) {
			Log.i("Sponsored","topic : "+topic+" "+this.postCards.size()+" sponsored : "+postCards.size());
			// Trace with start 3, increment 5 and three sponsored cards: the first goes to index
			// 3, the next to 9 and the last to 15, leaving five regular cards between each pair.
			// Any index past the end of the list is skipped.
			int nextIncByAdditionalIndex = start + increment;

			if (this.postCards.size() >= start){
				this.postCards.add(start, postCards.get(0));
			}

			for (int i = 1; i < postCards.size(); i++) {
				int sizeOfData = this.postCards.size();
				// each earlier insertion shifts the following positions by one
				int insertIndex = nextIncByAdditionalIndex + i;
				if (sizeOfData >= insertIndex) {
					this.postCards.add(
							insertIndex,
							postCards.get(i)
					);
				}

				nextIncByAdditionalIndex += increment;
			}

			if (onCardDataListChangeObserver != null){
				onCardDataListChangeObserver.onCardDataChanged(this.postCards);
			}

			this.notifyDataSetChanged();
		}

		// The cache is written whenever a pack with a topic is given, even if no sponsored card
		// was inserted.
		if (pack != null && pack.getTopic() != null){
			// store the current cards of this pack in the cache
			new FileCacheManager().saveObjectsToFile(this.postCards, pack);
		}
	}

	@Override
	public Fragment getItem(int position) {

		Fragment fragment = null;

		// Positions past the last card show an end page chosen by topic: a recap for the daily and
		// nightly dozen, NoFeedFragment for the friends feed, and TrendingPackFragment otherwise.
		if (position >= postCards.size()) {

			if(PacksManager.getInstance().TOPIC_NAME_DAILYDOZEN.equalsIgnoreCase(topic) || PacksManager.getInstance().TOPIC_NAME_NIGHTLYDOZEN.equalsIgnoreCase(topic)) {
				fragment = new DozenRecapFragment();
			}else if(PacksManager.getInstance().TOPIC_NAME_FRIENDSFEED.equalsIgnoreCase(topic)){
				fragment = new NoFeedFragment();
			}else{
				fragment = new TrendingPackFragment();
			}
		} else {
			PostCard postCard = postCards.get(position);
			// A card from a blacklisted owner is replaced by a blocked page before any card data
			// is set.
			if (isBlockedCard(postCard)){
				fragment = new BlockedFeedFragment();
				return fragment;
			}
			ImageCardFragment imageCardFragment;
			if(postCard.isVideoCard()) {
				imageCardFragment = new VideoCardFragment();
			} else {
				imageCardFragment = new ImageCardFragment();
			}
			imageCardFragment.setPostData(postCard);
			fragment = imageCardFragment;

			// Card numbers appear only on regular cards, and never in the friends, user or single
			// feeds.
			if(!(postCard instanceof SponsoredCard)&&!PacksManager.getInstance().TOPIC_NAME_FRIENDSFEED.equals(this.topic)&&!PacksManager.getInstance().TOPIC_NAME_USERFEED.equals(this.topic)&&!PacksManager.getInstance().TOPIC_NAME_SINGLEFEED.equals(this.topic)){

				// Sponsored cards at or before this position are subtracted. With sponsored cards
				// at 3 and 9, position 10 becomes index 8 and reads "9 of N".
				int positionOriginal = position-getOffset(position);


				if(!PacksManager.getInstance().TOPIC_NAME_DAILYDOZEN.equals(this.topic)&&!PacksManager.getInstance().TOPIC_NAME_NIGHTLYDOZEN.equals(topic)) {
					// The total is the card count minus every sponsored card, since
					// getOffset(size) counts through the whole list; twenty cards with two
					// sponsored ones give "of 18".
					imageCardFragment.setCardIndicatorText( ++positionOriginal +" of "+(postCards.size()-getOffset(postCards.size() )));
				}else{

					// Dozen topics count to twelve, and from the thirteenth regular card on the
					// indicator reads "Bonus".
					if (positionOriginal>11){
						imageCardFragment.setCardIndicatorText("Bonus");
					}else {
						imageCardFragment.setCardIndicatorText(++positionOriginal + " of " +12 );
					}
				}
			}
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return getOriginalCardCount();
	}

	private int getOriginalCardCount() {
		int count =0;

		// User and single feeds have no end page. The friends feed shows one page when empty so
		// that NoFeedFragment appears. Every other topic adds a trailing end page.
		if (PacksManager.getInstance().TOPIC_NAME_USERFEED.equalsIgnoreCase(topic) || PacksManager.getInstance().TOPIC_NAME_SINGLEFEED.equalsIgnoreCase(topic)) { //user feed
			count=postCards.size();
		}else if(PacksManager.getInstance().TOPIC_NAME_FRIENDSFEED.equalsIgnoreCase(topic)){
			if(postCards.size() == 0){
				count =1;
			}else{
				count=postCards.size();
			}
		}else{ //all other topic
			count=postCards.size()+1;
		}
		return count;
	}

	/**
	 * A null list keeps the current cards while the topic still changes; nothing is refreshed
	 * here.
	 */
	public void setData(ArrayList<PostCard> postCardArrayList,String topic) {
		this.topic = topic;
		if (postCardArrayList != null) {
			this.postCards = (ArrayList<PostCard>) postCardArrayList.clone();
		}
	}

	public ArrayList<PostCard> getPostCards() {
		return postCards;
	}

	private boolean isBlockedCard(PostCard postCard) {
		// A card counts as blocked only when its owner has a non-empty id that the blacklist
		// holds.
		return postCard.getOwner()!=null&&!TextUtils.isEmpty(postCard.getOwner().getId())&&BlackListHandler.getInstance().containsUid(postCard.getOwner().getId());
	}

	@Override
	public int getOffset(int count){
		// count+1 to be gone till <i>count</i> index which should include actual index
		int offset = 0;
		if(postCards != null) {
			// A negative count gives zero, and indices past the end of the list are ignored.
			for (int i = 0; i < count + 1; i++) {
				if (i < postCards.size() && i >= 0 && postCards.get(i) instanceof SponsoredCard) {
					offset++;
					continue;
				}
			}
		}
		return offset;
	}

	@Override
	public int getItemPosition(Object object) {
		// Tells the pager that no page keeps its position, so after notifyDataSetChanged every
		// page is rebuilt from the current list.
		return POSITION_NONE;
	}

	public interface OnCardDataListChangeObserver {
		void onCardDataChanged(ArrayList<PostCard> newCardList);
	}
}
