/*
 * Backs a pinned-header search list that shows either matched destinations or inspiration
 * categories under a single section header. A setter stores the list, switches currentType and
 * sets the header title, and the section, count and view methods then all branch on currentType.
 * Clicking a destination row also records it in a Realm-stored search history before opening it.
 * getItem and getItemId give no real data, so rows are drawn only from the stored lists.
 */
package com.bradalor.inspiration.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.model.V1.Destination;
import com.bradalor.inspiration.model.V1.destination.InspirationCategory;
import com.bradalor.inspiration.model.realm.RealmDestinationObject;
import com.bradalor.inspiration.utils.ImageLoaderUtils;
import com.bradalor.inspiration.utils.MobclickAgentUtil;
import com.bradalor.inspiration.utils.RealmHelper;
import com.bradalor.inspiration.view.PinnedHeaderListView.SectionedBaseAdapter;

import io.realm.RealmResults;

import java.util.List;

public class SearchAdapter extends SectionedBaseAdapter {

    public List<Destination> destinationList;
    public List<InspirationCategory> inspirationCategoryList;

    protected LayoutInflater mInflater;
    protected Context mContext;

    /**
     * Stays 0 until one of the setters runs, and while it is 0 getSectionCount returns 0, so
     * nothing is shown.
     */
    public int currentType;

    private String title;

    public SearchAdapter(Context mContext) {
        this.mContext = mContext;
        this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setDestination(List<Destination> content){
        this.destinationList = content;
        this.currentType = TYPE_DESTINATION;
        // Both setters assign the same header text, so the header does not change with the result
        // type.
        setTitle("目的地攻略");
    }

    public void setInspirationCategories(List<InspirationCategory> content){
        this.inspirationCategoryList = content;
        this.currentType = TYPE_INSPIRATION;
        setTitle("目的地攻略");
    }

    public static final int TYPE_DESTINATION = 1;
    public static final int TYPE_INSPIRATION = 2;

    @Override
    public Object getItem(int section, int position) {
        // Rows are built straight from the stored lists, so the base adapter never receives a row
        // object or a distinct id.
        return null;
    }

    @Override
    public long getItemId(int section, int position) {
        return 0;
    }

    @Override
    public int getSectionCount() {
        // Either result type yields exactly one section; an unset or unknown type yields none.
        int result = 0;
        switch (currentType){
            case TYPE_DESTINATION:
            case TYPE_INSPIRATION:
                result = 1;
                break;
        }
        return result;
    }

    @Override
    public int getCountForSection(int section) {
        int result = 0;
        switch (currentType){
            case TYPE_DESTINATION:
                result = destinationList == null ? 0 : destinationList.size();
                // Destination results are capped at three rows, e.g. seven matches show only the
                // first three, while categories are all shown.
                result = result > 3 ? 3 : result;
                break;
            case TYPE_INSPIRATION:
                result = inspirationCategoryList == null ? 0 : inspirationCategoryList.size();
                break;
        }
        return result;
    }

    /**
     * Keeps a short history of opened destinations, removing any entry with the same name so that
     * a destination appears once. With six stored entries, the one sorted last is dropped and the
     * new entry makes six again; with five, none is dropped and the insert makes six. A null
     * destination records nothing.
     */
    public void addToHistory(final Destination destination){
        if (destination != null){
            RealmResults<RealmDestinationObject> removeList = RealmHelper.getInstance().getRealm().where(RealmDestinationObject.class).equalTo("name", destination.name).findAll();
            // Realm only accepts deletions inside a write transaction, so each change to the
            // stored data is wrapped in begin and commit.
            RealmHelper.getInstance().getRealm().beginTransaction();
            removeList.clear();
            RealmHelper.getInstance().getRealm().commitTransaction();

            RealmResults<RealmDestinationObject> realmResults = RealmHelper.getInstance().getRealm().where(RealmDestinationObject.class).findAll();
            // The false flag sorts by updateTime in descending order, so removeLast drops the
            // entry with the oldest timestamp.
            realmResults.sort("updateTime", false);

            if (realmResults.size() > 5){
                RealmHelper.getInstance().getRealm().beginTransaction();
                realmResults.removeLast();
                RealmHelper.getInstance().getRealm().commitTransaction();
            }

            RealmDestinationObject realmDestinationObject = new RealmDestinationObject();
            realmDestinationObject.setId(destination.id);
            realmDestinationObject.setName(destination.name);
            // The current time stamps this entry as the newest for the next trim.
            realmDestinationObject.setUpdateTime(System.currentTimeMillis());

            RealmHelper.getInstance().getRealm().beginTransaction();
            // Inserts the entry, or updates a stored object that has the same primary key.
            RealmHelper.getInstance().getRealm().copyToRealmOrUpdate(realmDestinationObject);
            RealmHelper.getInstance().getRealm().commitTransaction();
        }
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, and the looked-up child views are cached in the tag so
            // that recycled rows skip findViewById.
            convertView = mInflater.inflate(R.layout.layout_search_item, null);

            holder = new ItemViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
            holder.titleView = (TextView) convertView.findViewById(R.id.titleView);
            holder.infoView = (TextView) convertView.findViewById(R.id.infoView);

            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        switch (currentType){
            case TYPE_DESTINATION:
                // The row position indexes straight into the list for the current type, because
                // there is only a single section.
                final Destination destination = destinationList.get(position);

                ImageLoaderUtils.displayPic(destination.photo_url, holder.imageView);

                holder.titleView.setText(destination.name);
                holder.infoView.setText(String.format("%d条旅行灵感", destination.inspiration_activities_count));

                // A new listener is set on every bind so a recycled row opens its current item,
                // not the one it showed before.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // History is written before the destination screen opens and the click
                        // event is logged.
                        addToHistory(destination);
                        ActivityController.openCardCategoryActivity(mContext, destination);
                        MobclickAgentUtil.onEvent("clicked_destination_in_search");
                    }
                });

                break;

            case TYPE_INSPIRATION:
                final InspirationCategory inspirationCategory = inspirationCategoryList.get(position);

                ImageLoaderUtils.displayPic(inspirationCategory.photo_url, holder.imageView);

                holder.titleView.setText(inspirationCategory.topic);
                holder.infoView.setText(String.format("%d条旅行灵感", inspirationCategory.inspiration_activities_count));

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityController.openCardListActivity(mContext, inspirationCategory);
                    }
                });

                break;
        }

        return convertView;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_search_item_title, null);

            holder = new HeaderViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.titleView);

            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        // Every header shows the same stored title, whichever section is asked for.
        holder.titleView.setText(getTitle());

        return convertView;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    static class ItemViewHolder {
        ImageView imageView;
        TextView titleView;
        TextView infoView;
    }

    static class HeaderViewHolder {
        TextView titleView;
    }

}
