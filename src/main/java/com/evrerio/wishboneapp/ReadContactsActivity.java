/*
 * Lets the user pick address book contacts and invite them. Once READ_CONTACTS is granted,
 * FetchContacts loads contacts asynchronously into onContactFetched. That builds an
 * AlphabetListAdapter with the header and the quick scroller. The search field filters that
 * adapter, and a tap toggles a contact's selection in it. Send reads the selection, asks
 * ShareOwnCardActivity.createShareText for the text, and hands it to a messaging or mail app. A
 * denied permission or a failed fetch shows an empty list with the header. Leaving the screen
 * after sign-up moves on to the tutorial or home.
 */
package com.evrerio.wishboneapp;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.andraskindler.quickscroll.QuickScroll;
import com.evrerio.wishbone.adapters.AlphabetListAdapter;
import com.evrerio.wishbone.entity.ContactsModel;
import com.evrerio.wishbone.entity.WBSessionManager;
import com.evrerio.wishbone.networkhandlers.FetchContacts;
import com.evrerio.wishbone.networkhandlers.OnContactsFetchedListener;
import com.evrerio.wishbone.networkhandlers.VolleyManager;
import com.evrerio.wishbone.utils.Utility;
import com.evrerio.wishbone.utils.WishboneConstants.EventConstants;

import java.util.ArrayList;

/**
 * Invites picked address book contacts to a card, a profile or the app: the share text goes to
 * the picked phone numbers through the messaging app, or to the picked emails when no number was
 * picked. Takes the same extras as ShareOwnCardActivity, which the list header opens for other
 * ways to share.
 */
public class ReadContactsActivity extends Activity implements View.OnClickListener, OnContactsFetchedListener {

    /**
     * When this extra is "postRegistration", finish() starts the next screen of the sign-up flow.
     */
    public static final String EXTRA_EVENT_LOCATION = "event_location";
    /**
     * Matched in onRequestPermissionsResult; any other code goes to the superclass.
     */
    private static final int REQUEST_READ_CONTACTS = 1;

    private ListView listView;
    private View listHeader;
    private View emptyView;
    private View progressBar;
    private QuickScroll quickScroll;
    /**
     * Null until contacts or an empty list arrive. Item clicks, search and send check for that.
     */
    private AlphabetListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_contacts);
        listView = findViewById(R.id.listView_contacts);
        emptyView = findViewById(R.id.textView_empty);
        progressBar = findViewById(R.id.progressBar);
        quickScroll = findViewById(R.id.quickscroll);
        findViewById(R.id.imageView_back).setOnClickListener(this);
        findViewById(R.id.textView_send).setOnClickListener(this);
        findViewById(R.id.textView_more).setOnClickListener(this);

        // The header is laid out with the screen and moved into the list, so it scrolls away with
        // the contacts.
        listHeader = findViewById(R.id.listHeader);
        ((ViewGroup) listHeader.getParent()).removeView(listHeader);
        // A list header needs AbsListView layout params, since the old ones belonged to the
        // screen's layout.
        listHeader.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The header is no longer in the content view, so its text and image are found through
        // listHeader itself.
        applyConfiguredTexts();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition counts the header. The header was added with null data, so
                // tapping it fails the instanceof check and selects nothing.
                Object item = listView.getItemAtPosition(position);
                if (adapter != null && item instanceof ContactsModel) {
                    adapter.setSelectedUsers((ContactsModel) item);
                }
            }
        });
        ((EditText) findViewById(R.id.editText_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Hidden on every keystroke; the filter result does not show it again.
                emptyView.setVisibility(View.GONE);
                if (adapter != null) {
                    adapter.getFilter().filter(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // With the permission already granted, contacts load at once. Otherwise loading waits for
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            fetchContacts();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACTS);
        }
    }

    /**
     * Title, header and button texts and the header picture come from the server settings for the
     * kind of share, mine or a friend's; the layout's texts stay where a setting is empty.
     */
    private void applyConfiguredTexts() {
        WBSessionManager.Configuration params = ShareOwnCardActivity.getConfiguration();
        // Without a configuration the layout's own texts and header stay.
        if (params == null) {
            return;
        }
        boolean isMine = ShareOwnCardActivity.isOwner(getIntent());
        String[] texts;
        // SHARE_APP is checked before SHARE_PROFILE, and the card texts are used when neither is
        // set. Each array holds title, header text, image URL and button text, in the order the
        // checks below read them.
        if (getIntent().getBooleanExtra(EventConstants.SHARE_APP, false)) {
            texts = new String[]{params.getAppContactsScreenTitleText(), params.getAppContactsScreenHeaderText(),
                    params.getAppContactsScreenHeaderImageUrl(), params.getAppContactsScreenDoneButtonText()};
        } else if (getIntent().getBooleanExtra(EventConstants.SHARE_PROFILE, false)) {
            texts = isMine ? new String[]{params.getMyProfileContactsScreenTitleText(), params.getMyProfileContactsScreenHeaderText(),
                    params.getMyProfileContactsScreenHeaderImageUrl(), params.getMyProfileContactsScreenDoneButtonText()}
                    : new String[]{params.getFriendProfileContactsScreenTitleText(), params.getFriendProfileContactsScreenHeaderText(),
                    params.getFriendProfileContactsScreenHeaderImageUrl(), params.getFriendProfileContactsScreenDoneButtonText()};
        } else {
            texts = isMine ? new String[]{params.getMyCardContactsScreenTitleText(), params.getMyCardContactsScreenHeaderText(),
                    params.getMyCardContactsScreenHeaderImageUrl(), params.getMyCardContactsScreenDoneButtonText()}
                    : new String[]{params.getFriendCardContactsScreenTitleText(), params.getFriendCardContactsScreenHeaderText(),
                    params.getFriendCardContactsScreenHeaderImageUrl(), params.getFriendCardContactsScreenDoneButtonText()};
        }
        if (!TextUtils.isEmpty(texts[0])) {
            ((TextView) findViewById(R.id.textView_title)).setText(texts[0]);
        }
        if (!TextUtils.isEmpty(texts[1])) {
            ((TextView) listHeader.findViewById(R.id.textView_header)).setText(texts[1]);
        }
        // The header picture is made visible only here, when a URL is configured.
        if (!TextUtils.isEmpty(texts[2])) {
            ImageView imageView = listHeader.findViewById(R.id.imageView_header);
            imageView.setVisibility(View.VISIBLE);
            VolleyManager.getInstance().getImageLoader(this).displayImage(texts[2], imageView);
        }
        if (!TextUtils.isEmpty(texts[3])) {
            ((TextView) findViewById(R.id.textView_send)).setText(texts[3]);
        }
    }

    private void fetchContacts() {
        progressBar.setVisibility(View.VISIBLE);
        new FetchContacts(this).fetchContact(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_READ_CONTACTS) {
            // Needs exactly one grant result, and it must be granted. A denial, or an empty result
            // array, shows the empty list.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                fetchContacts();
            } else {
                showContacts(new ArrayList<ContactsModel>());
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onContactFetched(ArrayList<ContactsModel> contacts) {
        showContacts(contacts);
    }

    @Override
    public void onError(String message) {
        showContacts(new ArrayList<ContactsModel>());
    }

    /**
     * An empty list still gets an adapter, so the header with its other ways to share is shown.
     */
    private void showContacts(ArrayList<ContactsModel> contacts) {
        // The fetch may complete after the screen has begun finishing; then nothing is touched.
        if (isFinishing()) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        // Added before the adapter is set, and the count check keeps a second call from adding it
        // twice.
        addListHeader();
        adapter = new AlphabetListAdapter(this, contacts, true);
        listView.setAdapter(adapter);
        // The quick scroller is bound again to the new adapter each time a list is shown.
        quickScroll.init(0, listView, adapter, 0);
        if (contacts.isEmpty()) {
            // The empty message shows under the header, which still offers the other ways to
            // share.
            showNoContactScreen();
        }
    }

    public void addListHeader() {
        if (listView.getHeaderViewsCount() == 0) {
            listView.addHeaderView(listHeader, null, false);
        }
    }

    /**
     * After sign-up ("postRegistration") this screen is all that is left of the task, so leaving
     * it goes on to the tutorial, or Home once the tutorial was shown, as sign-up does without it.
     */
    @Override
    public void finish() {
        // Applies to every way out, including Back, the close button and a completed send.
        if ("postRegistration".equals(getIntent().getStringExtra(EXTRA_EVENT_LOCATION))) {
            boolean tutorialShown = getSharedPreferences(getString(R.string.package_name), MODE_PRIVATE)
                    .getBoolean("tutorial_shown", false);
            Intent next = new Intent(this, tutorialShown ? HomeActivity.class : TutorialActivity.class);
            // CLEAR_TASK removes this screen and the sign-up screens behind it, so Back does not
            // return to them.
            next.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(next);
        }
        super.finish();
    }

    public void removeListHeader() {
        listView.removeHeaderView(listHeader);
    }

    public void showNoContactScreen() {
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.imageView_back) {
            finish();
        } else if (id == R.id.textView_more) {
            Intent intent = new Intent(this, ShareOwnCardActivity.class);
            // All extras are copied, so the other share screen sees the same share kind and
            // ownership.
            intent.putExtras(getIntent());
            startActivity(intent);
        } else if (id == R.id.textView_send) {
            sendToSelectedContacts();
        }
    }

    private void sendToSelectedContacts() {
        final ArrayList<String> numbers = new ArrayList<>();
        final ArrayList<String> emails = new ArrayList<>();
        if (adapter != null) {
            for (ContactsModel contact : adapter.getSelectedContacts()) {
                // Each contact gives its phone number if it has one, otherwise its email. For
                // example, A with a phone and B with only an email give numbers [A] and emails
                // [B].
                if (!TextUtils.isEmpty(contact.getPhone_number())) {
                    numbers.add(contact.getPhone_number());
                } else if (!TextUtils.isEmpty(contact.getEmail())) {
                    emails.add(contact.getEmail());
                }
            }
        }
        if (numbers.isEmpty() && emails.isEmpty()) {
            Utility.showToast(this, "Select the friends to send it to.", Toast.LENGTH_SHORT);
            return;
        }
        // Any picked number means SMS, and then the picked emails are not sent to. In the example
        // above only A gets the text.
        ShareOwnCardActivity.createShareText(this, progressBar, getIntent(),
                numbers.isEmpty() ? EventConstants.PLATFORM_EMAIL : EventConstants.PLATFORM_SMS,
                new ShareOwnCardActivity.OnShareTextListener() {
                    @Override
                    public void onShareText(String shareText) {
                        Intent intent;
                        if (!numbers.isEmpty()) {
                            // Numbers are joined with ";" and encoded into one smsto address, so
                            // two numbers become one message to both.
                            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(TextUtils.join(";", numbers))));
                            intent.putExtra("sms_body", shareText);
                        } else {
                            // mailto: with no address limits the choice to mail apps; the
                            // recipients go in EXTRA_EMAIL.
                            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                            intent.putExtra(Intent.EXTRA_EMAIL, emails.toArray(new String[0]));
                            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                            intent.putExtra(Intent.EXTRA_TEXT, shareText);
                        }
                        // The screen closes only when an app accepted the intent. Otherwise the
                        // selection stays for another try.
                        try {
                            startActivity(intent);
                            finish();
                        } catch (ActivityNotFoundException e) {
                            Utility.showToast(ReadContactsActivity.this, "No app found to send it with.", Toast.LENGTH_LONG);
                        }
                    }
                });
    }
}
