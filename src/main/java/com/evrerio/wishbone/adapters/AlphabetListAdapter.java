/*
 * Shows a filterable, selectable contact list with letter section headers and a quick-scroll
 * indicator. The constructor copies the given contacts, and generateWrapper turns the current
 * filtered list into ContactWrapper rows that getCount, getItem and getView read. ItemFilter
 * matches names against the full list, replaces the filtered list and rebuilds the rows, and it
 * drops the headers whenever the result is smaller than the full list. Selection is kept in
 * selectedContacts, apart from the rows, and is matched by name and phone number, so it survives
 * filtering. When the context is a ReadContactsActivity, it is told to add or remove its list
 * header and to show an empty screen.
 */
package com.evrerio.wishbone.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.andraskindler.quickscroll.Scrollable;
import com.evrerio.wishbone.entity.ContactWrapper;
import com.evrerio.wishbone.entity.ContactsModel;
import com.evrerio.wishboneapp.R;
import com.evrerio.wishboneapp.ReadContactsActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;

public class AlphabetListAdapter extends BaseAdapter implements Filterable, Scrollable {
    private Context context;
    final private LayoutInflater inflater;
    private ItemFilter mFilter = new ItemFilter();
    /**
     * Full contact list that every filter pass searches. It is a shallow copy, so later changes to
     * the caller's list do not reach it.
     */
    private ArrayList<ContactsModel> mContactArrayList;
    /**
     * Subset shown now; row positions in wrappedContacts index into this list.
     */
    private ArrayList<ContactsModel> mFilterContactArrayList;
    private LinkedHashMap<Integer, ContactsModel> selectedusermap = new LinkedHashMap<>();
    /**
     * Contacts the user has ticked, in the order they were ticked; getSelectedContacts hands out
     * this same list.
     */
    ArrayList<ContactsModel> selectedContacts;
    /**
     * Rows actually displayed, rebuilt by generateWrapper; getCount, getItem and getView all read
     * it.
     */
    ArrayList<ContactWrapper> wrappedContacts = new ArrayList<>();


    public AlphabetListAdapter(Context context, ArrayList<ContactsModel> mContactArrayList, boolean sectionsEnabled) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        // ArrayList.clone copies the list but not the ContactsModel objects, so the adapter and
        // the caller share the same contacts.
        this.mContactArrayList = (ArrayList<ContactsModel>) mContactArrayList.clone();
        mFilterContactArrayList = (ArrayList<ContactsModel>) mContactArrayList.clone();
        selectedContacts = new ArrayList<ContactsModel>();

        // Builds the first rows with headers; at this point the full and filtered lists are equal.
        generateWrapper(false);
    }

    /**
     * Rebuilds the display rows from the filtered list and gives each wrapper its index in that
     * list. A row gets a header holding its name's first character when that letter differs,
     * ignoring case, from the previous contact's first letter. For names "anna", "Adam" and "Bob"
     * the headers are "a", null and "B", keeping the case of the row that starts each group. With
     * skipHeaders set, no row gets a header. An empty filtered list leaves no rows and does not
     * notify the activity.
     */
    private void generateWrapper(boolean skipHeaders) {
        wrappedContacts.clear();
        if (mFilterContactArrayList != null && mFilterContactArrayList.size() > 0) {
            for (int i = 0; i < mFilterContactArrayList.size(); i++) {
                ContactsModel contactsModel = mFilterContactArrayList.get(i);
                ContactWrapper contactWrapper = new ContactWrapper(contactsModel.getName(), contactsModel.getPhone_number(), contactsModel.getEmail());
                contactWrapper.setPostion(i);
                if (!skipHeaders) {
                    // Names that are null or empty get no header, and the row after one of them
                    // gets a header of its own.
                    if (!TextUtils.isEmpty(contactWrapper.getName()) && contactWrapper.getName().length() > 0) {
                        if (i >= 1) {
                            if (!TextUtils.isEmpty(mFilterContactArrayList.get(i - 1).getName()) && Character.toUpperCase(contactWrapper.getName().charAt(0)) == Character.toUpperCase(mFilterContactArrayList.get(i - 1).getName().charAt(0))) {
                                contactWrapper.setHeader(null);
                            } else {
                                contactWrapper.setHeader("" + contactWrapper.getName().charAt(0));
                            }
                        } else {
                            contactWrapper.setHeader("" + contactWrapper.getName().charAt(0));
                        }
                    }
                }
                wrappedContacts.add(contactWrapper);
            }
            // Only a ReadContactsActivity context is told to hide or show its list header,
            // matching whether section headers were built.
            if (skipHeaders && context != null && context instanceof ReadContactsActivity) {
                ((ReadContactsActivity) context).removeListHeader();
            } else if (context != null && context instanceof ReadContactsActivity) {
                ((ReadContactsActivity) context).addListHeader();
            }
        }
    }

    private void sort(ArrayList<ContactsModel> contacts) {
        Collections.sort(contacts, new Comparator<ContactsModel>() {
            @Override
            public int compare(ContactsModel o1, ContactsModel o2) {
                return o1.getName().compareToIgnoreCase(o2.getName());
            }
        });

    }


    @Override
    public Filter getFilter() {
        return mFilter;
    }


    /**
     * Gives the quick-scroll letter for a row: the first character of its header. Rows without a
     * header, and a "Suggested" header, give null, so only rows that start a letter group show a
     * letter. Positions map one to one, so getScrollPosition returns the child position unchanged.
     */
    @Override
    public String getIndicatorForPosition(int childposition, int groupposition) {
        return wrappedContacts != null && wrappedContacts.get(childposition).getHeader() != null && !wrappedContacts.get(childposition).getHeader().equals("Suggested") ? Character.toString(wrappedContacts.get(childposition).getHeader().charAt(0)) : null;
    }

    @Override
    public int getScrollPosition(int childposition, int groupposition) {
        return childposition;
    }


    @Override
    public int getCount() {

        return wrappedContacts.size();
    }

    @Override
    public Object getItem(int i) {
        return wrappedContacts.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id, so ids change whenever filtering changes the rows.
        return i;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        // Views are inflated only when no recycled row is given. The holder is stored under the
        // R.string.tag_id key so it does not clash with the plain tag that later holds the
        // wrapper.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_select_contact, null);
            holder = new ViewHolder();
            holder.txtProfileName = (TextView) convertView.findViewById(R.id.profileName);
            holder.headerContainer = (ViewGroup) convertView.findViewById(R.id.headerContainer);
            holder.txtHeader = (TextView) convertView.findViewById(R.id.txtHeader);
            holder.imageViewselection = (ImageView) convertView.findViewById(R.id.imageview_selection);
            convertView.setTag(R.string.tag_id, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.string.tag_id);
        }

        if (wrappedContacts != null && wrappedContacts.size() > 0) {
            ContactWrapper contactWrapper = wrappedContacts.get(position);

            if (contactWrapper != null) {
                // Set the values to the Views
                holder.txtProfileName.setText("");
                holder.imageViewselection.setImageBitmap(null);
                holder.txtProfileName.setText(contactWrapper.getName());
                // A null header hides the header container, so a recycled row never keeps an
                // earlier row's letter.
                if (contactWrapper.getHeader() == null) {
                    holder.headerContainer.setVisibility(View.GONE);
                    holder.txtHeader.setText("");
                } else {
                    holder.headerContainer.setVisibility(View.VISIBLE);
                    holder.txtHeader.setText(contactWrapper.getHeader());
                }

                // ContactWrapper is passed here as a ContactsModel; the tick depends only on
                // whether a selected contact has the same name and number.
                if (containsContact(contactWrapper)) {
                    holder.imageViewselection.setImageResource(R.drawable.tick_chip_selected);
                } else {
                    holder.imageViewselection.setImageResource(R.drawable.tick_normal);
                }
                convertView.setTag(contactWrapper);
            }

        }



        return convertView;
    }

    /**
     * Toggles a contact's selection. Any selected entry with the same non-null name and an equal
     * phone number is removed; otherwise the model is appended. notifyDataSetChanged then redraws
     * the rows so the tick images change. A null model is ignored.
     */
    public void setSelectedUsers(ContactsModel model) {
        if (model != null && selectedContacts != null) {
            boolean isFound = false;
            for (int i = 0; i < selectedContacts.size(); i++) {
                // Unlike containsContact, a null number here matches another null number.
                if (selectedContacts.get(i).getName() != null && selectedContacts.get(i).getName().equals(model.getName())
                        && TextUtils.equals(selectedContacts.get(i).getPhone_number(), model.getPhone_number())) {

                    selectedContacts.remove(i);
                    isFound = true;
                }
            }

            if (!isFound) {
                selectedContacts.add(model);
            }

            notifyDataSetChanged();
        }
    }

    /**
     * True when some selected contact has the same name and phone number as the given one; a
     * selected entry with a null name or number never matches.
     */
    private boolean containsContact(ContactsModel contactsModel) {
        if (contactsModel != null && selectedContacts != null) {

            for (int i = 0; i < selectedContacts.size(); i++) {
                if (selectedContacts.get(i).getName() != null && selectedContacts.get(i).getName().equals(contactsModel.getName())
                        && selectedContacts.get(i).getPhone_number() != null && selectedContacts.get(i).getPhone_number().equals(contactsModel.getPhone_number())) {
                    return true;
                }
            }
        }
        return false;
    }

    public ArrayList<ContactsModel> getSelectedContacts() {
        return selectedContacts;
    }


    private static class ViewHolder {
        private TextView txtProfileName;
        private TextView txtHeader;
        private ViewGroup headerContainer;
        private ImageView imageViewselection;
    }


    /**
     * performFiltering runs on the Filter's worker thread and only reads mContactArrayList;
     * publishResults runs on the UI thread and is where the adapter's state changes.
     */
    private class ItemFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Matching is a lowercase substring test, so "an" finds both "Anna" and "Dan". An
            // empty constraint matches every contact whose name is not null or empty.
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            final ArrayList<ContactsModel> list = mContactArrayList;

            int count = list.size();
            final ArrayList<ContactsModel> nlist = new ArrayList<ContactsModel>(count);

            String filterableString;

            for (int i = 0; i < count; i++) {
                filterableString = list.get(i).getName();
                // Contacts with null or empty names never appear in any filtered result.
                if (!TextUtils.isEmpty(filterableString) && filterableString.toLowerCase().contains(filterString)) {
                    nlist.add(list.get(i));
                }
            }

            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            mFilterContactArrayList = (ArrayList<ContactsModel>) results.values;
            if (mFilterContactArrayList.size() == 0 && context != null && context instanceof ReadContactsActivity) {
                ((ReadContactsActivity) context).showNoContactScreen();
            }
            // Headers are kept only when the result is as large as the full list. With ten
            // contacts and three matches for "an", the rows are built without headers and the
            // activity's header is removed.
            generateWrapper(!(mFilterContactArrayList.size() == mContactArrayList.size()));
            // Any non-empty search text also removes the activity's list header, even when every
            // contact matched.
            if(constraint!=null&&constraint.length()>0&&context!=null&&context instanceof ReadContactsActivity){
                ((ReadContactsActivity) context).removeListHeader();
            }
            notifyDataSetChanged();
        }

    }




}
