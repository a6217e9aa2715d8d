/*
 * Collects details about a card being created in one shared instance. Callers fill it through the
 * setters and finish with sendCreateCardSummury, which builds a parameter map from the fields and
 * then drops the shared instance. The next getinstance call therefore starts again with null
 * strings and zero stickers.
 */
package com.evrerio.wishbone.utils;

import java.util.HashMap;
import java.util.Map;

public class CreatedCardSummary {
    private static CreatedCardSummary createdCardSummary;
    private String image1methodUsed;
    private String image2methodUsed;
    private String purchased;
    private String polledWith;
    private int stickersadded;

    private CreatedCardSummary() {

    }

    public static CreatedCardSummary getinstance() {
        if (createdCardSummary == null) {
            createdCardSummary = new CreatedCardSummary();
        }
        return createdCardSummary;
    }

    public int getStickersadded() {
        return stickersadded;
    }

    public void setStickersadded(int stickersadded) {
        this.stickersadded = stickersadded;
    }

    public String getImage1methodUsed() {
        return image1methodUsed;
    }

    public void setImage1methodUsed(String image1methodUsed) {
        this.image1methodUsed = image1methodUsed;
    }

    public String getImage2methodUsed() {
        return image2methodUsed;
    }

    public void setImage2methodUsed(String image2methodUsed) {
        this.image2methodUsed = image2methodUsed;
    }

    public String getPurchased() {
        return purchased;
    }

    public void setPurchased(String purchased) {
        this.purchased = purchased;
    }

    public String getPolledWith() {
        return polledWith;
    }

    public void setPolledWith(String polledWith) {
        this.polledWith = polledWith;
    }

    /**
     * Each value is turned into a string by concatenation, so an unset image method appears as
     * "null" and a sticker count of 3 as "3"; an unset purchase becomes "NO" and an unset poll
     * becomes "NONE".
     */
    public void sendCreateCardSummury() {
        Map<String, String> articleParams = new HashMap<>();
        articleParams.put("Method used for image 1:", "" + this.image1methodUsed);
        articleParams.put("Method used for image 2:", "" + this.image2methodUsed);
        // The defaults are written back into the fields, not only into the map, so the finished
        // object keeps them.
        if (this.purchased == null)
            this.purchased = "NO";
        articleParams.put("Purchased:", "" + this.purchased);
        if (this.polledWith == null)
            this.polledWith = "NONE";
        articleParams.put("Polled with:", "" + this.polledWith);
        articleParams.put("Stickers Used", "" + this.stickersadded);
        // Clearing the static reference resets state for the next card; a caller still holding the
        // old object keeps its values, including the defaults written above.
        createdCardSummary = null;
    }
}
