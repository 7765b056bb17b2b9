// Stand-in for NetEase NIM UIKit (网易云信 UI 组件): the strip of picked contacts under a contact picker.
// It always ends with one empty cell (getItem gives null there), so getCount() is the number
// of picked contacts plus one.
package com.netease.nim.uikit.contact_selector.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.nim.uikit.common.ui.UiKitViews;
import com.netease.nim.uikit.contact.core.model.IContact;

import java.util.ArrayList;
import java.util.List;

public class ContactSelectAvatarAdapter extends BaseAdapter {
    private final Context context;
    private final List<IContact> contacts = new ArrayList<IContact>();

    public ContactSelectAvatarAdapter(Context context) {
        this.context = context;
    }

    private int indexOf(IContact contact) {
        for (int i = 0; i < contacts.size(); i++) {
            if (contacts.get(i).getContactId().equals(contact.getContactId())) {
                return i;
            }
        }
        return -1;
    }

    /** Adds the contact unless one with its id is there. */
    public void addContact(IContact contact) {
        if (contact != null && indexOf(contact) < 0) {
            contacts.add(contact);
        }
    }

    /** Removes the contact with the same id. */
    public void removeContact(IContact contact) {
        int i = contact == null ? -1 : indexOf(contact);
        if (i >= 0) {
            contacts.remove(i);
        }
    }

    /** Removes and returns the contact at position (null for the empty cell). */
    public IContact remove(int position) {
        return position >= 0 && position < contacts.size() ? contacts.remove(position) : null;
    }

    public List<IContact> getSelectedContacts() {
        return new ArrayList<IContact>(contacts);
    }

    @Override
    public int getCount() {
        return contacts.size() + 1;
    }

    @Override
    public IContact getItem(int position) {
        return position < contacts.size() ? contacts.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = convertView instanceof TextView ? (TextView) convertView : UiKitViews.text(context, "", 12);
        int size = UiKitViews.dp(context, 46);
        cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
        cell.setGravity(Gravity.CENTER);
        IContact c = getItem(position);
        String name = c == null ? "" : c.getDisplayName();
        cell.setText(name.length() > 2 ? name.substring(name.length() - 2) : name);
        cell.setBackgroundColor(c == null ? 0x00000000 : 0xFFDDEEFF);
        return cell;
    }
}
