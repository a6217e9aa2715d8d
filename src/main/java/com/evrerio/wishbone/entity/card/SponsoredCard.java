package com.evrerio.wishbone.entity.card;

import com.evrerio.wishbone.networkhandlers.WebServiceManager;

/**
 * A PostCard with ad tracking attached. Without a detail, the view and click calls do nothing.
 */
public class SponsoredCard extends PostCard {
    private SponsoredCardDetail sponsoredCardDetail;

    public SponsoredCard() {
    }

    public SponsoredCardDetail getSponsoredCardDetail() {
        return sponsoredCardDetail;
    }

    public void setSponsoredCardDetail(SponsoredCardDetail sponsoredCardDetail) {
        this.sponsoredCardDetail = sponsoredCardDetail;
    }

    public void viewedSponsoredCard() {
        WebServiceManager wsManager = new WebServiceManager();
        if (sponsoredCardDetail != null) {
            // The constant 48 is passed to both the view and click pixel calls. Its meaning is
            // defined by WebServiceManager.
            wsManager.callPixelImpressionUrl(48, sponsoredCardDetail.getPixels(), null);
            int externalId = sponsoredCardDetail.getId();
            // An external id of -1 means there is no native ad to track, so only the pixels fire.
            if (externalId != -1)
                wsManager.trackNativeAdImpression(externalId, 47, null);

        }
    }

    public void clickedSponsoredCard() {
        WebServiceManager wsManager = new WebServiceManager();
        if (sponsoredCardDetail != null) {
            wsManager.callPixelImpressionUrl(48, sponsoredCardDetail.getPixels(), null);
        }
    }

    /**
     * Copies only the base fields. The media shortcuts (image, sprited, joined image and joined
     * video) are not copied, and the lists and metadata are shared, not cloned. The id goes
     * through getId, so it has already been cut down to int.
     */
    public void setPostCard(PostCard postCard) {
        setId(postCard.getId());
        setLabel(postCard.getLabel());
        setCreatedAt(postCard.getCreatedAt());
        setModifiedAt(postCard.getModifiedAt());
        setExpireAt(postCard.getExpireAt());
        setScore(postCard.getScore());
        set_public(postCard.is_public());
        setMediaReaction(postCard.getMediaReaction());
        setMedia(postCard.getMedia());
        setMetadata(postCard.getMetadata());
        setType(postCard.getType());
        setOwner(postCard.getOwner());
    }
}
