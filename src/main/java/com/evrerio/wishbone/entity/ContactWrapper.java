/*
 * Adds a section header and a position to the contact fields inherited from ContactsModel, passing
 * id, name and device name straight to its constructor.
 */
package com.evrerio.wishbone.entity;

public class ContactWrapper extends ContactsModel {
    private String header = null;
    private int postion;

    public ContactWrapper(String id, String name, String deviceName) {
        super(id, name, deviceName);
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public int getPostion() {
        return postion;
    }

    public void setPostion(int postion) {
        this.postion = postion;
    }


}
