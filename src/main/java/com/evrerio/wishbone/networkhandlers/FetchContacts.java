/*
 * Supplies the device's contacts to a listener, either from a JSON copy kept in
 * PermanentPreferences or by reading the address book. A cache less than 24 hours old is parsed
 * and passed back at once on the calling thread. Otherwise a new thread queries each contact,
 * keeps those with a name and a phone number or email, sorts them, and returns to the UI thread to
 * save the list and fetch time and call the listener. When no contacts can be read, onError is
 * called instead.
 */
package com.evrerio.wishbone.networkhandlers;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrerio.wishbone.entity.ContactsModel;
import com.evrerio.wishbone.utils.PermanentPreferences;
import com.evrerio.wishbone.utils.Utility;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

/**
 *
 * This class deals with getting contacts list from devices contact book and sending them back to the calling Activity.
 */

public class FetchContacts {

    /**
     * Filled on the worker thread and read on the UI thread only after the sort ends.
     */
    final ArrayList<ContactsModel> contactList = new ArrayList<>();
    private OnContactsFetchedListener onContactsFetchedListener;

    public FetchContacts(OnContactsFetchedListener contactsFetchedListener) {
        this.onContactsFetchedListener = contactsFetchedListener;
    }

    /**
     * The context is used from the worker thread and must be an Activity, since results are posted
     * through its runOnUiThread.
     */
    public void fetchContact(final Context context) {
        if (checkIfNeedToFetchFromBook()) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    readContacts(context);
                }
            }.start();
        } else {
            // The cached list is parsed fresh on each call, and the listener gets a clone of it.
            ArrayList<ContactsModel> list = getContactListFromCache();
            if (onContactsFetchedListener != null)
                onContactsFetchedListener.onContactFetched((ArrayList<ContactsModel>) list.clone());
        }
    }

    /**
     * A missing contacts entry forces a read even if the saved fetch time looks fresh.
     */
    private boolean checkIfNeedToFetchFromBook() {
        String contactListFromPreference = PermanentPreferences.getValueForKey(PermanentPreferences.KEY_CONTACTS);
        if (contactListFromPreference == null) {
            return true;
        }

        return !isCacheValid();
    }

    /**
     * checks if we have valid cache or Cache is expired.
     * @return true if cache is still valid.
     */
    private boolean isCacheValid() {
        // A missing time gives 0 and an invalid cache. Example: a fetch saved at 09:00 stays valid
        // until 09:00 the next day, measured against the current time.
        String s = PermanentPreferences.getValueForKey(PermanentPreferences.KEY_LAST_FETCHTIME);
        long time = 0L;
        if (s != null){
            time = Long.parseLong(s);
        }

        if (time == 0) {
            return false;
        }

        Calendar lastSavedDate = Calendar.getInstance();
        lastSavedDate.setTimeInMillis(time);
        // cache expires 24 hours after the last fetch
        lastSavedDate.add(Calendar.HOUR, 24);

        Calendar todayDate = Calendar.getInstance();

        return lastSavedDate.getTimeInMillis() >= todayDate.getTimeInMillis();
    }

    /**
     * returns contact list from cache, Cache is already sorted. Fetching from cache should be default behavior if not needed to
     * fetch from device address book.
     * @return List<ContactsModel>
     */
    private ArrayList<ContactsModel> getContactListFromCache() {
        final String json = PermanentPreferences.getValueForKey(PermanentPreferences.KEY_CONTACTS);
        // The TypeToken keeps the element type, so Gson builds ContactsModel objects rather than
        // maps.
        Type listtype = new TypeToken<ArrayList<ContactsModel>>() {
        }.getType();
        return new Gson().fromJson(json, listtype);
    }

    /**
     * method to fetch contact from contact book, this method must not run on main thread so should always be called on background thread.
     * @param context
     */
    private void readContacts(final Context context) {

        ContentResolver cr = context.getContentResolver();
        String[] projection = new String[]{
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.HAS_PHONE_NUMBER,
        };

        // One row per contact with id, display name and a has-phone flag; each row below triggers
        // one or two more queries.
        Cursor c = cr.query(ContactsContract.Contacts.CONTENT_URI,
                projection, null, null, null);
        if (c != null && c.getCount() > 0) {

            String name;

            long startTime = SystemClock.uptimeMillis();
            int idPos = c.getColumnIndex(ContactsContract.Contacts._ID);
            int namePos = c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
            int phoneNumPos = c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
            while (c.moveToNext()) {
                String id = c.getString(idPos);
                name = c.getString(namePos);
                // Contacts with no display name are skipped before any extra query is made.
                if (name == null || name.isEmpty())
                    continue;


                String phoneNum = null;

                // The phone table is queried only when the flag is above 0, and only the first
                // number found is kept.
                if (Integer.parseInt(c.getString(phoneNumPos)) > 0) {
                    Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            new String[]{id}, null);
                    if (pCur.moveToNext()) {
                        phoneNum = pCur.getString(
                                pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    }
                    pCur.close();
                }


                startTime = SystemClock.uptimeMillis();
                // Every kept row causes this email query, and only the first email row is used.
                Cursor emailcur = cr.query(
                        ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                        new String[]{ContactsContract.CommonDataKinds.Email.DATA},
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                        new String[]{id}, null);
                String email = null;
                if (emailcur.moveToNext()) {
                    email = emailcur.getString(
                            emailcur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                }
                emailcur.close();
                // A contact needs a phone number or an email to be kept; the name is lower-cased,
                // which the sort below relies on.
                if (!TextUtils.isEmpty(phoneNum) || !TextUtils.isEmpty(email)) {

                    contactList.add(new ContactsModel(name.toLowerCase(), phoneNum, email));
                }
            }
            c.close();
        }
        else{
            // A null cursor or one with no rows ends here: the error goes to the listener on the
            // UI thread and the cache is left as it was.
            if(context != null) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (onContactsFetchedListener != null)
                            onContactsFetchedListener.onError("Failed to get the contact");

                    }
                });
            }
            return;
        }


        // Names are lower-cased and never empty by this point. When exactly one of the two names
        // starts with a letter, that name comes first.
        Collections.sort(contactList, new Comparator<ContactsModel>() {
            @Override
            public int compare(ContactsModel lhs, ContactsModel rhs) {

                // Example: "bob" against "1st" gives -1, so "bob" comes first; "alice" against
                // "bob" falls through to the case-insensitive compare and gives a negative result.
                if (Utility.isAlpha(lhs.getName().substring(0, 1)) && !Utility.isAlpha(rhs.getName().substring(0, 1))) {
                    return -1;
                } else if (Utility.isAlpha(rhs.getName().substring(0, 1)) && !Utility.isAlpha(lhs.getName().substring(0, 1))) {
                    return 1;
                } else {

                    return lhs.getName().compareToIgnoreCase(rhs.getName());
                }
            }
        });

        if(context != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Fetch time and list are both written before the listener runs, so a fetch
                    // started from the callback finds a valid cache.
                    PermanentPreferences.setValueForKey(PermanentPreferences.KEY_LAST_FETCHTIME, "" + System.currentTimeMillis());
                    PermanentPreferences.setValueForKey(PermanentPreferences.KEY_CONTACTS, "" + new Gson().toJson(contactList));
                    // A clone is handed over, so later additions to contactList do not reach the
                    // listener's copy.
                    if (onContactsFetchedListener != null)
                        onContactsFetchedListener.onContactFetched((ArrayList<ContactsModel>) contactList.clone());
                }
            });
        }
    }

}
