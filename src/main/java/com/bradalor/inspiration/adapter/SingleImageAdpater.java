/*
 * Backs a pager with one SingleImageFragment per Photo. It copies the given photos into its own
 * list when constructed. Each fragment gets its photo and the current edit flag through an
 * argument bundle.
 */
package com.bradalor.inspiration.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;

import com.bradalor.inspiration.fragment.SingleImageFragment;
import com.bradalor.inspiration.model.V1.Photo;

import java.util.ArrayList;
import java.util.Collection;

public class SingleImageAdpater extends FragmentStatePagerAdapter {
    /**
     * The adapter's own copy of the photo references, so later changes to the collection passed in
     * are not seen; its size is what getCount reports.
     */
    ArrayList<Photo> mPhotos = new ArrayList<Photo>();

    /**
     * Read each time getItem builds a fragment, so changing it affects only fragments created
     * after the change.
     */
    public boolean isEditable = false;

    ImageEventCallBack eventCallBack;

    public SingleImageAdpater(final FragmentManager fm, final Collection<Photo> urls) {
        super(fm);
        mPhotos.addAll(urls);

    }

    @Override
    public Fragment getItem(final int position) {
        // position must lie in [0, getCount()); ArrayList.get throws for anything else.
        final Photo item = mPhotos.get(position);
        SingleImageFragment fragment = new SingleImageFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("photo", item);
        bundle.putBoolean("edit", isEditable);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return mPhotos.size();
    }

    /**
     * Unlike getItem, returns null for an out-of-range position such as -1 or getCount() instead
     * of throwing.
     */
    public Photo getItemContent(int position) {
        if (mPhotos != null && position >= 0 && position < mPhotos.size()) {
            return mPhotos.get(position);
        }
        return null;
    }

    public void setEventCallBack(ImageEventCallBack eventCallBack) {
        this.eventCallBack = eventCallBack;
    }

    public interface ImageEventCallBack {
        void moreItemClick(View view, Photo photo);
    }

}
