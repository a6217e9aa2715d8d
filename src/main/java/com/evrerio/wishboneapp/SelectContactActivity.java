/*
 * Shows a searchable, alphabetically indexed list built from a fixed set of country names wrapped
 * as ContactsModel entries. onCreate inflates the layout and hands off to initView, which wires
 * the back button, list and search box, sorts the names, gives them to an AlphabetListAdapter and
 * attaches a QuickScroll to the list. initView then adds a generated letter column to the root
 * layout. Every change in the search box is passed to the adapter's filter.
 */
package com.evrerio.wishboneapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AlphabetIndexer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.andraskindler.quickscroll.QuickScroll;
import com.evrerio.wishbone.adapters.AlphabetListAdapter;
import com.evrerio.wishbone.entity.ContactsModel;
import com.evrerio.wishbone.utils.PressedStateOnTouchListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Contacts search function is available here
 * */
public class SelectContactActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private final String TAG = SelectContactActivity.class.getSimpleName();

    private TextView mTextViewFindFriends;

    private HashMap<String, Integer> sections;
    private int sideIndexHeight;
    /**
     * Static, so the running offsets are shared by every instance of this activity and by the
     * gesture listener below.
     */
    private static float sideIndexX;
    private static float sideIndexY;
    private int indexListSize;
    private List<Object[]> alphabet;
    private GestureDetector mGestureDetector;
    private EditText editText;
    private View emptyView;
    private AlphabetListAdapter adapter;
    private TextView mTextViewNext;
    private ImageView imageViewBack;
    private ListView mListViewContacts;
    private ProgressDialog dialog;
    private View mContainerSearch;
    /**
     * Creates the letter list and section map when the activity is constructed, so both are
     * non-null before onCreate runs.
     */
    public SelectContactActivity() {
        alphabet = new ArrayList<Object[]>();
        sections = new HashMap<String, Integer>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_contact);

        initView();
    }

    private void initView() {

        emptyView = findViewById(R.id.emptyView);
        mContainerSearch = findViewById(R.id.edittextBar);

        imageViewBack = (ImageView) findViewById(R.id.imageView_back);
        imageViewBack.setOnClickListener(this);

        mListViewContacts = (ListView) findViewById(R.id.lv_contacts);
        mListViewContacts.setFastScrollEnabled(true);
        mListViewContacts.setOnItemClickListener(this);

        mTextViewNext = (TextView) findViewById(R.id.textView_next);
        mTextViewNext.setOnClickListener(this);

        mTextViewFindFriends =(TextView)findViewById(R.id.tv_find_friends);

        mTextViewFindFriends.setOnTouchListener(new PressedStateOnTouchListener(mTextViewFindFriends.getAlpha()));
        mTextViewFindFriends.setOnClickListener(this);

        editText = (EditText) findViewById(R.id.editText_search);


        editText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit hides the empty-state view first. The filter runs only once the adapter
                // exists, so text events that arrive before the adapter is assigned further down
                // are skipped instead of failing.
                emptyView.setVisibility(View.GONE);
                if(adapter!=null&& adapter.getFilter()!=null)
                  adapter.getFilter().filter(s.toString());
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        List<String> countryList = populateCountries();
        // Names are sorted in String natural order, which compares character codes, so the digit
        // entries "0", "2" and "9" land before "Afghanistan", since every digit code is lower than
        // any uppercase letter.
        Collections.sort(countryList);
        ArrayList<ContactsModel> contacts = new ArrayList<>();
        // Each name becomes a contact with only its name set; the other two constructor arguments
        // are null.
        for (String name : countryList)
            contacts.add(new ContactsModel(name, null, null));
        adapter = new AlphabetListAdapter(this, contacts, true);
        mListViewContacts.setAdapter(adapter);

        QuickScroll quickscroll = (QuickScroll)findViewById(R.id.quickscroll);
        quickscroll.init(0,mListViewContacts,adapter,0);
        quickscroll.setFixedSize(2);
        quickscroll.setPopupColor(QuickScroll.BLUE_LIGHT, QuickScroll.BLUE_LIGHT_SEMITRANSPARENT, 1, Color.WHITE, 1);

        ((ViewGroup) findViewById(R.id.rootlayout)).addView(createAlphabetTrack());
    }


    /**
     * Builds a vertical column 30dp wide, pinned to the right edge between the search bar and the
     * Next label, with one equally weighted TextView per letter. The RelativeLayout rules only
     * take effect because the column is added to a RelativeLayout parent that holds both anchor
     * views.
     */
    private ViewGroup createAlphabetTrack() {
        LinearLayout layout = new LinearLayout(this);
        // Converts 30dp to pixels and truncates the result, for example 60px at density 2.0 or
        // 82px at density 2.75.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (30 * getResources().getDisplayMetrics().density), ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.BELOW,R.id.edittextBar);
        lp.addRule(RelativeLayout.ABOVE,R.id.textView_next);
        layout.setLayoutParams(lp);
        layout.setOrientation(LinearLayout.VERTICAL);
        // height is the step between letters in the loop below, not a size in pixels.
        int height=1;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        // Smaller screens show every second letter only
        if(getResources().getDisplayMetrics().heightPixels<1024) {
            // The weight sum matches the letter count, so each letter gets an equal slot. With
            // step 2 the loop yields a, c, e … y, which is 13 letters: after 'y' the next value is
            // two past 'y', which is past 'z'. With step 1 all 26 letters appear.
            layout.setWeightSum(13);
            height=2;
        }else {
            layout.setWeightSum(26);
            height=1;
        }
        for (char c='a';c<='z';c+=height) {
            TextView view = new TextView(this);
            // Every letter view shares the same LayoutParams instance, each with weight 1.
            view.setLayoutParams(layoutParams);
            view.setGravity(Gravity.CENTER_HORIZONTAL);
            view.setText(Character.toString(c));
            layout.addView(view);
        }
        return layout;
    }

    /**
     * Returns an unsorted mutable list of names plus three digit strings; initView sorts it before
     * use.
     */
    private List<String> populateCountries() {
        List<String> countries = new ArrayList<String>();
        countries.add("Afghanistan");
        countries.add("Albania");
        countries.add("Bahrain");
        countries.add("Bangladesh");
        countries.add("Cambodia");
        countries.add("Cameroon");
        countries.add("Denmark");
        countries.add("Djibouti");
        countries.add("East Timor");
        countries.add("Ecuador");
        countries.add("Fiji");
        countries.add("Finland");
        countries.add("Gabon");
        countries.add("Georgia");
        countries.add("Haiti");
        countries.add("Holy See");
        countries.add("Iceland");
        countries.add("India");
        countries.add("Jamaica");
        countries.add("Japan");
        countries.add("Kazakhstan");
        countries.add("Kenya");
        countries.add("Laos");
        countries.add("Latvia");
        countries.add("Macau");
        countries.add("Macedonia");
        countries.add("Namibia");
        countries.add("Nauru");
        countries.add("Oman");
        countries.add("Pakistan");
        countries.add("Palau");
        countries.add("Qatar");
        countries.add("Romania");
        countries.add("Russia");
        countries.add("Saint Kitts and Nevis");
        countries.add("Saint Lucia");
        countries.add("Taiwan");
        countries.add("Tajikistan");
        countries.add("Uganda");
        countries.add("Ukraine");
        countries.add("Vanuatu");
        countries.add("Venezuela");
        countries.add("Yemen");
        countries.add("Zambia");
        countries.add("Zimbabwe");
        countries.add("0");
        countries.add("2");
        countries.add("9");
        return countries;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.imageView_back :
                finish();
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }


    /**
     * Cursor-backed adapter that binds the "Name" column into each row's title. It answers the
     * SectionIndexer calls by delegating to an AlphabetIndexer over that same column.
     */
    private class SelectContactAdapter extends CursorAdapter implements SectionIndexer{

        private  Context mContext;
        AlphabetIndexer mAlphabetIndexer;
        String sections[];
        HashMap<String, Integer> mapIndex;
        List<String> fruits;

        public SelectContactAdapter(Context context, Cursor cursor) {
            super(context, cursor);
            // AlphabetIndexer expects the cursor sorted by the indexed column. Each character of
            // the alphabet string, including the leading space, becomes one section.
            mAlphabetIndexer = new AlphabetIndexer(cursor,
                    cursor.getColumnIndex("Name"), " ABCDEFGHIJKLMNOPQRTSUVWXYZ");

            mAlphabetIndexer.setCursor(cursor);

        }

        @Override
        public Object[] getSections() {
            return mAlphabetIndexer.getSections();
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            return mAlphabetIndexer.getPositionForSection(sectionIndex);
        }

        @Override
        public int getSectionForPosition(int position) {
            return mAlphabetIndexer.getSectionForPosition(position);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Rows are inflated without attaching to the parent; the list attaches them itself.
            return LayoutInflater.from(context).inflate(R.layout.item_textview, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView textSelectContact = (TextView)view.findViewById(R.id.txt_title);
            // Reads "Name" from the cursor's current row; CursorAdapter moves the cursor to the
            // row's position before calling bindView.
            textSelectContact.setText(cursor.getString(cursor.getColumnIndex("Name")));

        }

    }


    /**
     * Keeps a running touch position by subtracting each scroll delta from the static sideIndexX
     * and sideIndexY. For example, starting at 0, a scroll with distanceY -12 raises sideIndexY to
     * 12. It returns the superclass result, which is false, so the event is not consumed here.
     */
    class SideIndexGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            sideIndexX = sideIndexX - distanceX;
            sideIndexY = sideIndexY - distanceY;

            if (sideIndexX >= 0 && sideIndexY >= 0) {
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }


}
