/*
 * Carries a push notification's action and target id as event fields.
 */
package com.evrerio.wishbone.events;

public class PNReceived extends BaseEvent{
    public String action;
    public String targetId;
    public PNReceived(String action,String id){
        this.action=action;
        this.targetId=id;
    }
}
