/*
 * Callback pair through which a contacts fetch reports either the contact list or a failure
 * message.
 */
package com.evrerio.wishbone.networkhandlers;

import com.evrerio.wishbone.entity.ContactsModel;

import java.util.ArrayList;

/**
 * Receives the result of FetchContacts; either callback may arrive on a background thread.
 */
public interface OnContactsFetchedListener {
    void onContactFetched(ArrayList<ContactsModel> contacts);

    void onError(String message);
}
