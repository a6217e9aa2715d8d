/*
 * Fills a list of post cards, each row showing a sprited preview image, a video icon, a featured
 * marker and either vote percentages or a label. On the owner's profile (isMyProile), each row
 * shows two percentages worked out from local vote counts for the card's first two reactions, with
 * a tick on the leading side. Elsewhere it shows the card's first label, or the left and right
 * emoji for opinion cards. The card list is shared with the caller: removeItem changes it in
 * place, while setData swaps it without a redraw. Each row keeps its card as its plain tag and its
 * view holder under R.string.tag_id.
 */
package com.evrerio.wishbone.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.evrerio.wishbone.entity.card.MediaReaction;
import com.evrerio.wishbone.entity.card.PostCard;
import com.evrerio.wishbone.entity.card.PostMedia;
import com.evrerio.wishbone.networkhandlers.VolleyManager;
import com.evrerio.wishboneapp.R;
import com.evrerio.wishboneapp.dataManagers.VoteManager;

import java.util.ArrayList;

public class MywishboneAdapter extends BaseAdapter {

    private ArrayList<PostCard> postCards;

    private ImageLoader imageLoader;
    private LayoutInflater inflater;
    /**
     * Chooses between the vote-percentage layout and the label layout in getView.
     */
    private boolean isMyProile = false;
    /**
     * getView calls updateVotedState only while this is true.
     */
    private boolean shouldUpdateVotes = true;

    public MywishboneAdapter(ArrayList<PostCard> postCards, Context context, boolean isMyProile) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.postCards = postCards;
        imageLoader = VolleyManager.getInstance().getImageLoader(context);
        this.isMyProile = isMyProile;
    }

    /**
     * Removes only the first card whose id equals the given card's id, then redraws. A null or
     * empty list leaves the adapter untouched, with no redraw.
     */
    public void removeItem(PostCard postCard) {

        if (postCards != null && postCards.size() > 0) {

            for (int i = 0; i < postCards.size(); i++) {
                if (postCards.get(i).getId() == postCard.getId()) {
                    postCards.remove(i);
                    break;
                }
            }
            notifyDataSetChanged();

        }
    }

    /**
     * Only swaps the list reference; callers must call notifyDataSetChanged for the rows to
     * change.
     */
    public void setData(ArrayList<PostCard> postCards) {
        this.postCards = postCards;
    }

    @Override
    public int getCount() {
        // A null list is shown as empty.
        if(postCards == null){
            return 0;
        }
        return postCards.size();
    }

    @Override
    public Object getItem(int position) {
        return postCards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_mywishbone, null);
            viewHolder = new ViewHolder();

            viewHolder.image1 = (ImageView) convertView
                    .findViewById(R.id.image1);

            viewHolder.image2 = (ImageView) convertView
                    .findViewById(R.id.image2);

            viewHolder.imagelayer1 = (ImageView) convertView
                    .findViewById(R.id.layer1);
            viewHolder.imagelayer2 = (ImageView) convertView
                    .findViewById(R.id.layer2);

            viewHolder.tick1 = (ImageView) convertView.findViewById(R.id.tick1);
            viewHolder.tick2 = (ImageView) convertView.findViewById(R.id.tick2);

            viewHolder.textView_percent1 = (TextView) convertView
                    .findViewById(R.id.percentage1);

            viewHolder.textView_percent2 = (TextView) convertView
                    .findViewById(R.id.percentage2);


            viewHolder.textView_percent = (TextView) convertView
                    .findViewById(R.id.textView_percentage);

            viewHolder.pnlpercentage =  convertView
                    .findViewById(R.id.pnlpercentage);

            viewHolder.imagesprite = (ImageView) convertView
                    .findViewById(R.id.imagesprite);

            viewHolder.videoIcon = (ImageView) convertView
                    .findViewById(R.id.videoIcon);
        } else {
            // A reused row gets its holder back from the tag set at the end of getView, so that
            // tag must be set on every path through this method.
            viewHolder = (MywishboneAdapter.ViewHolder) convertView
                    .getTag(R.string.tag_id);
        }

        // Clears images from a reused row so the previous card's preview does not show while the
        // new one loads.
        viewHolder.image1.setImageBitmap(null);
        viewHolder.image2.setImageBitmap(null);
        viewHolder.imagesprite.setImageBitmap(null);
        final ImageViewAware imageViewAware = new ImageViewAware(viewHolder.imagesprite);

        final PostCard postCard = postCards.get(position);
        // Only media of type "sprited_image" is loaded as the preview; without it the preview
        // stays empty.
        PostMedia media = postCard.getMediaByType("sprited_image");
        if(media != null && !TextUtils.isEmpty(media.getUrl())){
            imageLoader.displayImage(media.getUrl(), imageViewAware);
        }

        if(postCard.isVideoCard()){
            viewHolder.videoIcon.setVisibility(View.VISIBLE);
        }else{
            viewHolder.videoIcon.setVisibility(View.GONE);
        }
        if (isMyProile) {
            if(shouldUpdateVotes){
                updateVotedState(postCard, viewHolder);
            }
            viewHolder.textView_percent.setVisibility(View.GONE);
            viewHolder.pnlpercentage.setVisibility(View.VISIBLE);
        } else {

            // Sets the text only when at least one label exists; with no labels, the TextView
            // keeps whatever a reused row had before.
            if(postCard.getLabel() != null && postCard.getLabel().length > 0){
                viewHolder.textView_percent.setText(postCard.getLabel()[0]);
            }

            // Ticks mark the winning side only on the owner's profile, so they are hidden here.
            viewHolder.tick1.setVisibility(View.GONE);
            viewHolder.tick2.setVisibility(View.GONE);

            if(postCard.isOpinionCard()){
                viewHolder.textView_percent.setVisibility(View.GONE);
                viewHolder.pnlpercentage.setVisibility(View.VISIBLE);
                viewHolder.textView_percent1.setVisibility(View.VISIBLE);
                viewHolder.textView_percent2.setVisibility(View.VISIBLE);
                viewHolder.textView_percent1.setText(postCard.getLeftEmoji());
                viewHolder.textView_percent2.setText(postCard.getRightEmoji());
            }else{
                viewHolder.pnlpercentage.setVisibility(View.GONE);
                viewHolder.textView_percent.setVisibility(View.VISIBLE);

            }


        }


        // This view is not cached in the holder, so it is looked up on every bind; bringToFront
        // draws it above the images.
        TextView featured=convertView.findViewById(R.id.featured);
        featured.bringToFront();
        if(postCard.isFeatured()){
            featured.setVisibility(View.VISIBLE);
            // On the owner's profile the layers are left to updateVotedState, so featured status
            // changes them only elsewhere.
            if(!isMyProile) {
                viewHolder.imagelayer1.setVisibility(View.VISIBLE);
                viewHolder.imagelayer2.setVisibility(View.VISIBLE);
            }
        }else{
            featured.setVisibility(View.GONE);
            if(!isMyProile) {
                viewHolder.imagelayer1.setVisibility(View.GONE);
                viewHolder.imagelayer2.setVisibility(View.GONE);
            }
        }

        // Sets two tags: the card as the plain tag for click handlers, and the holder under
        // R.string.tag_id for reuse.
        convertView.setTag(postCard);
        convertView.setTag(R.string.tag_id, viewHolder);

        return convertView;
    }

    /**
     * Sets the flag that lets getView recompute vote percentages.
     */
    public void shouldUpdateVotes(){
        shouldUpdateVotes = true;
    }
    /**
     * Reads local vote counts for the first two reactions and turns them into two whole
     * percentages that add up to 100 when any votes exist. For example, 1 and 2 votes give
     * round(1/3*100)=33 and 100-33=67, so tick2 shows. With 3 and 0 votes, percentage1 is 100 and
     * percentage2 stays 0. With no votes both are 0, which counts as a tie, so neither tick shows.
     * The division runs only when votes1 is above zero, so totalVotes is never zero there.
     */
    public void updateVotedState(PostCard postCard, ViewHolder viewHolder) {

        // Returns early with fewer than two reactions, since both are read below.
        if (postCard.getMediaReaction() != null && postCard.getMediaReaction().size() > 1) {

        } else {
            return;
        }

        long votes1 = VoteManager.getInstance().getVoteCountLocally(((MediaReaction) postCard.getMediaReaction().get(0)).getId());
        long votes2 = VoteManager.getInstance().getVoteCountLocally(((MediaReaction) postCard.getMediaReaction().get(1)).getId());
        long totalVotes = votes1 + votes2;

        int percentage1 = 0;
        int percentage2 = 0;

        if (votes1 > 0) {
            percentage1 = Math.round(Float.valueOf(Float.valueOf(votes1) / Float.valueOf(totalVotes)) * 100);
        }
        if (votes2 > 0) {
            percentage2 = 100 - percentage1;
        }


        // Both layers are shown in every branch; only which tick is visible follows the leader.
        if (percentage1 > percentage2) {
            viewHolder.tick1.setVisibility(View.VISIBLE);
            viewHolder.imagelayer1.setVisibility(View.VISIBLE);
            viewHolder.imagelayer2.setVisibility(View.VISIBLE);
            viewHolder.tick2.setVisibility(View.GONE);
        } else if (percentage1 < percentage2) {
            viewHolder.tick1.setVisibility(View.GONE);
            viewHolder.tick2.setVisibility(View.VISIBLE);
            viewHolder.imagelayer1.setVisibility(View.VISIBLE);
            viewHolder.imagelayer2.setVisibility(View.VISIBLE);
        } else if (percentage1 == percentage2) {
            viewHolder.tick1.setVisibility(View.GONE);
            viewHolder.tick2.setVisibility(View.GONE);
            viewHolder.imagelayer1.setVisibility(View.VISIBLE);
            viewHolder.imagelayer2.setVisibility(View.VISIBLE);

        }

        viewHolder.textView_percent1.setVisibility(View.VISIBLE);
        viewHolder.textView_percent2.setVisibility(View.VISIBLE);

        // Opinion cards prefix each percentage with their emoji, for example the left emoji
        // followed by "33%".
        if(postCard.isOpinionCard()){
            viewHolder.textView_percent1.setText(postCard.getLeftEmoji()+percentage1 + "%");
            viewHolder.textView_percent2.setText(postCard.getRightEmoji()+percentage2 + "%");
        }else{

            viewHolder.textView_percent1.setText(percentage1 + "%");
            viewHolder.textView_percent2.setText(percentage2 + "%");
        }

    }

    static class ViewHolder {
        ImageView image1;
        ImageView image2;

        ImageView imagelayer1;
        ImageView imagelayer2;

        ImageView tick1;
        ImageView tick2;
        ImageView imagesprite;

        TextView textView_percent;
        TextView textView_percent1;
        TextView textView_percent2;

        ImageView videoIcon;
        View pnlpercentage;

    }

}
