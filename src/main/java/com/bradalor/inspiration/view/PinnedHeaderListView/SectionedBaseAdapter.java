package com.bradalor.inspiration.view.PinnedHeaderListView;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * A list adapter made of sections. Each section takes one header row followed by its
 * getCountForSection item rows, so with sections of 2 and 1 items the rows are
 * [header 0, item 0-0, item 0-1, header 1, item 1-0]. Subclasses answer per section and position;
 * this class maps list positions to them.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {

    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    public abstract Object getItem(int section, int position);

    public abstract long getItemId(int section, int position);

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        int count = 0;
        int sectionCount = getSectionCount();
        for (int section = 0; section < sectionCount; section++) {
            count += 1 + getCountForSection(section);
        }
        return count;
    }

    /**
     * The section that holds the row, or -1 when the position is outside the rows.
     */
    public int getSectionForPosition(int position) {
        if (position < 0) {
            return -1;
        }
        int start = 0;
        int sectionCount = getSectionCount();
        for (int section = 0; section < sectionCount; section++) {
            int end = start + 1 + getCountForSection(section);
            if (position < end) {
                return section;
            }
            start = end;
        }
        return -1;
    }

    /**
     * The item's position inside its section, or -1 for a header row or a position outside the
     * rows.
     */
    public int getPositionInSectionForPosition(int position) {
        if (position < 0) {
            return -1;
        }
        int start = 0;
        int sectionCount = getSectionCount();
        for (int section = 0; section < sectionCount; section++) {
            int end = start + 1 + getCountForSection(section);
            if (position < end) {
                return position - start - 1;
            }
            start = end;
        }
        return -1;
    }

    public boolean isSectionHeader(int position) {
        return getSectionForPosition(position) != -1 && getPositionInSectionForPosition(position) == -1;
    }

    @Override
    public Object getItem(int position) {
        int section = getSectionForPosition(position);
        int positionInSection = getPositionInSectionForPosition(position);
        return positionInSection == -1 ? null : getItem(section, positionInSection);
    }

    @Override
    public long getItemId(int position) {
        int section = getSectionForPosition(position);
        int positionInSection = getPositionInSectionForPosition(position);
        return positionInSection == -1 ? -1 : getItemId(section, positionInSection);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int section = getSectionForPosition(position);
        int positionInSection = getPositionInSectionForPosition(position);
        if (positionInSection == -1) {
            return getSectionHeaderView(section, convertView, parent);
        }
        return getItemView(section, positionInSection, convertView, parent);
    }

    /**
     * Headers and items never share recycled views.
     */
    @Override
    public int getItemViewType(int position) {
        return isSectionHeader(position) ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }
}
