/*
 * Immutable value pairing a contact's name with one phone number and one email, set once through
 * the constructor and only read afterwards.
 */
package com.evrerio.wishbone.entity;

/**
 * An address book contact with its first phone number and first email; either may be null.
 */
public class ContactsModel {
    private String name;
    private String phone_number;
    private String email;

    /**
     * No argument is checked, so any of the three may be null.
     */
    public ContactsModel(String name, String phone_number, String email) {
        this.name = name;
        this.phone_number = phone_number;
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public String getEmail() {
        return email;
    }
}
