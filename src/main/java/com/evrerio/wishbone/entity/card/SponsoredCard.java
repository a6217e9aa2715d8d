/*
 * Extends PostCard with a SponsoredCardDetail and reports sponsored-card events. Viewing sends the
 * detail's pixels and, unless the id is -1, a native ad impression, while clicking sends only the
 * pixels. Each event builds a fresh WebServiceManager and does nothing when no detail is set.
 */
package com.evrerio.wishbone.entity.card;

import com.evrerio.wishbone.networkhandlers.WebServiceManager;
import com.evrerio.wishbone.utils.WishboneConstants.WebServiceRequestIDs;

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
            // The same request id is passed to both the view and click pixel calls.
            wsManager.callPixelImpressionUrl(WebServiceRequestIDs.API_REQUESTID_CALL_PIXEL_URL, sponsoredCardDetail.getPixels(), null);
            // An id of -1 skips the native ad impression, while the pixel call above still goes
            // out.
            int externalId = sponsoredCardDetail.getId();
            if (externalId != -1)
                wsManager.trackNativeAdImpression(externalId, WebServiceRequestIDs.API_REQUESTID_RECORD_ADIMPRESSION, null);

        }
    }

    public void clickedSponsoredCard() {
        WebServiceManager wsManager = new WebServiceManager();
        if (sponsoredCardDetail != null) {
            wsManager.callPixelImpressionUrl(WebServiceRequestIDs.API_REQUESTID_CALL_PIXEL_URL, sponsoredCardDetail.getPixels(), null);
        }
    }

    /**
     * Makes a shallow copy: the lists, labels array, Metadata and Owner are shared with postCard.
     * The four separate PostMedia fields are not copied, and the id arrives already narrowed by
     * getId().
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
