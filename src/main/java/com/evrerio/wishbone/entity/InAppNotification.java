/*
 * Describes one in-app message to show: its text, its text and background color ids, a type chosen
 * from the three TYPE_ constants, an optional custom view and an auto-dismiss duration. Values are
 * stored as given; nothing checks that the type is one of the constants or that the color ids are
 * valid.
 */
package com.evrerio.wishbone.entity;

import android.graphics.Color;
import android.view.View;

public class InAppNotification {
    public static final int TYPE_ERROR_NOTIFICATION=1;
    public static final int TYPE_GENERAL_NOTIFICATION=2;
    /**
     * notificationType starts at 0, which matches none of these constants until
     * setNotificationType is called.
     */
    public static final int TYPE_CUSTOM_NOTIFICATION=3;

    private String message;
    private int backgroundColorID,textColorID;

    public int getTextColorID() {
        return textColorID;
    }

    public void setTextColorID(int textColorID) {
        this.textColorID = textColorID;
    }

    public void setBackgroundColorID(int backgroundColorID) {
        this.backgroundColorID = backgroundColorID;
    }

    public int getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(int notificationType) {
        this.notificationType = notificationType;
    }

    private int notificationType;
    /**
     * Defaults to 3000 unless set; the class applies no unit or bounds.
     */
    private int notificationAutoDismissDuration=3000;

    public int getNotificationAutoDismissDuration() {
        return notificationAutoDismissDuration;
    }

    public void setNotificationAutoDismissDuration(int notificationAutoDismissDuration) {
        this.notificationAutoDismissDuration = notificationAutoDismissDuration;
    }

    private View CustomView;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getBackgroundColorID() {
        return backgroundColorID;
    }


    public View getCustomView() {
        return CustomView;
    }

    public void setCustomView(View customView) {
        CustomView = customView;
    }

    public void setBackgroundColor(Color color)
    {

    }
}
