/*
 * Holds a topic's id, internal name, display name, icon and two tile colours; the class has no
 * setters, so only the constructor writes a field.
 */
package com.evrerio.wishbone.entity.packs;

/**
 * The feed a pack belongs to (for example "dailydozen" or "communityfeed") and how its tile looks.
 */
public class Topic {
    private long id;
    private String name;
    private String displayName;
    private String icon;
    private String topColor;
    private String bottomColor;

    /**
     * Sets only the name: the id stays 0, and the display name, icon and both colours stay null.
     */
    public Topic(String name) {
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getIcon() {
        return icon;
    }

    public String getTopColor() {
        return topColor;
    }

    public String getBottomColor() {
        return bottomColor;
    }
}
