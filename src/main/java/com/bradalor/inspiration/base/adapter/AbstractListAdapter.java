package com.bradalor.inspiration.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for the list adapters that show one list of items; subclasses write getView. The list is
 * kept by reference and a null list counts as empty. The methods that change the list do not
 * notify: callers call notifyDataSetChanged themselves, as they do after setContents.
 */
public abstract class AbstractListAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected LayoutInflater mInflater;
    protected List<T> mContent;
    /**
     * The highlighted row for adapters that mark one; the first row until setSelectIndex.
     */
    private int selectIndex = 0;

    public AbstractListAdapter(Context context, List<T> content) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mContent = content;
    }

    public void setContents(List<T> content) {
        mContent = content;
    }

    public List<T> getContents() {
        return mContent;
    }

    /**
     * Appends the items; a null list adds nothing. A null current list is replaced by a new one
     * first, so the caller's list given to setContents is never changed through a null.
     */
    public void addAll(List<T> content) {
        if (mContent == null) {
            mContent = new ArrayList<T>();
        }
        if (content != null) {
            mContent.addAll(content);
        }
    }

    /**
     * Inserts the item at the position, e.g. 0 puts a new comment on top.
     */
    public void addItem(int position, T item) {
        if (mContent == null) {
            mContent = new ArrayList<T>();
        }
        mContent.add(position, item);
    }

    public boolean removeItem(T item) {
        return mContent != null && mContent.remove(item);
    }

    /**
     * Positions outside 0..size-1 remove nothing and return null.
     */
    public T removeItemAt(int position) {
        return mContent != null && position >= 0 && position < mContent.size() ? mContent.remove(position) : null;
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }

    @Override
    public int getCount() {
        return mContent == null ? 0 : mContent.size();
    }

    /**
     * Returns null for a null list or an index outside 0..size-1.
     */
    @Override
    public T getItem(int position) {
        return mContent != null && position >= 0 && position < mContent.size() ? mContent.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
