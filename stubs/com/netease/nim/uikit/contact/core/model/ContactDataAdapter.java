// Stand-in for NetEase NIM UIKit (网易云信 UI 组件): adapter of a contacts list. load() asks the
// data provider on a worker thread, groups the rows by the group strategy (title rows between
// groups, names sorted inside a group) and shows them with the view holder registered for each
// row type.
package com.netease.nim.uikit.contact.core.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nim.uikit.common.ui.liv.LetterIndexView;
import com.netease.nim.uikit.common.ui.liv.LivIndex;
import com.netease.nim.uikit.contact.core.item.AbsContactItem;
import com.netease.nim.uikit.contact.core.item.ContactItem;
import com.netease.nim.uikit.contact.core.item.LabelItem;
import com.netease.nim.uikit.contact.core.query.IContactDataProvider;
import com.netease.nim.uikit.contact.core.viewholder.AbsContactViewHolder;
import com.netease.nimlib.cloud.NimCloud;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ContactDataAdapter extends BaseAdapter {
    private final Context context;
    private final ContactGroupStrategy groupStrategy;
    private final IContactDataProvider dataProvider;
    private final List<Integer> types = new ArrayList<Integer>();
    private final List<Class<? extends AbsContactViewHolder<? extends AbsContactItem>>> holders =
            new ArrayList<Class<? extends AbsContactViewHolder<? extends AbsContactItem>>>();
    private final Map<String, Integer> indexes = new ConcurrentHashMap<String, Integer>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<AbsContactItem> items = new ArrayList<AbsContactItem>();
    private String queryText = "";
    private boolean loaded;

    public ContactDataAdapter(Context context, ContactGroupStrategy groupStrategy, IContactDataProvider dataProvider) {
        this.context = context;
        this.groupStrategy = groupStrategy;
        this.dataProvider = dataProvider;
    }

    public void addViewHolder(int itemType, Class<? extends AbsContactViewHolder<? extends AbsContactItem>> holderClass) {
        types.add(itemType);
        holders.add(holderClass);
    }

    public LivIndex createLivIndex(ListView listView, LetterIndexView letterIndexView, TextView hint, ImageView hintBackground) {
        return new LivIndex(listView, letterIndexView, hint, hintBackground, indexes);
    }

    /** Rows added to the provider's rows on each load. */
    protected List<AbsContactItem> onNonDataItems() {
        return null;
    }

    /** A load starts. */
    protected void onPreReady() {
    }

    /** A load ended; empty: no rows at all. */
    protected void onPostLoad(boolean empty, String queryText, boolean all) {
    }

    public void query(String text) {
        queryText = text == null ? "" : text;
        load(true);
    }

    /** Starts a load; false (nothing started) when the list is loaded and reload is false. */
    public boolean load(boolean reload) {
        if (!reload && loaded) {
            return false;
        }
        loaded = true;
        onPreReady();
        final String q = queryText;
        NimCloud.worker().execute(new Runnable() {
            @Override
            public void run() {
                final List<AbsContactItem> data = new ArrayList<AbsContactItem>(dataProvider.provide(q));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        List<AbsContactItem> extra = onNonDataItems();
                        if (extra != null) {
                            data.addAll(0, extra);
                        }
                        boolean empty = data.isEmpty();
                        setItems(data);
                        onPostLoad(empty, q, q.length() == 0);
                    }
                });
            }
        });
        return true;
    }

    private void setItems(List<AbsContactItem> data) {
        final List<String> groups = new ArrayList<String>();
        final List<List<AbsContactItem>> members = new ArrayList<List<AbsContactItem>>();
        for (AbsContactItem item : data) {
            String g = groupStrategy.belongs(item);
            int i = groups.indexOf(g);
            if (i < 0) {
                groups.add(g);
                members.add(new ArrayList<AbsContactItem>());
                i = groups.size() - 1;
            }
            members.get(i).add(item);
        }
        List<Integer> order = new ArrayList<Integer>();
        for (int i = 0; i < groups.size(); i++) {
            order.add(i);
        }
        Collections.sort(order, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                int oa = groupStrategy.getOrder(groups.get(a));
                int ob = groupStrategy.getOrder(groups.get(b));
                return oa != ob ? (oa < ob ? -1 : 1) : groups.get(a).compareTo(groups.get(b));
            }
        });
        List<AbsContactItem> rows = new ArrayList<AbsContactItem>();
        indexes.clear();
        for (int i : order) {
            String title = groupStrategy.getTitle(groups.get(i));
            if (title != null && title.length() > 0) {
                indexes.put(title, rows.size());
                rows.add(new LabelItem(title));
            }
            List<AbsContactItem> list = members.get(i);
            Collections.sort(list, new Comparator<AbsContactItem>() {
                @Override
                public int compare(AbsContactItem a, AbsContactItem b) {
                    if (a instanceof ContactItem && b instanceof ContactItem) {
                        return ((ContactItem) a).getContact().getDisplayName().compareTo(((ContactItem) b).getContact().getDisplayName());
                    }
                    return 0;
                }
            });
            rows.addAll(list);
        }
        items = rows;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /** The row, or null outside the rows (e.g. a footer's position). */
    @Override
    public Object getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return holders.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        int i = types.indexOf(items.get(position).getItemType());
        return i < 0 ? holders.size() : i;
    }

    @Override
    public boolean isEnabled(int position) {
        return items.get(position).getItemType() != LabelItem.TYPE;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public View getView(int position, View convertView, ViewGroup parent) {
        AbsContactItem item = items.get(position);
        int type = getItemViewType(position);
        if (type == holders.size()) {
            TextView t = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
            t.setText(item.belongsGroup());
            return t;
        }
        AbsContactViewHolder holder;
        View view = convertView;
        if (view != null && holders.get(type).isInstance(view.getTag())) {
            holder = (AbsContactViewHolder) view.getTag();
        } else {
            try {
                holder = holders.get(type).newInstance();
            } catch (Exception ex) {
                throw new IllegalStateException("cannot create " + holders.get(type), ex);
            }
            holder.create(context);
            view = holder.inflate(LayoutInflater.from(context));
            view.setTag(holder);
        }
        holder.refresh(this, position, item);
        return view;
    }
}
