/*
 * Pages through a set of photos, creating one SingleImageFragment per page with the photo and the
 * edit flag passed as arguments. The photos are copied once into the adapter's own list at
 * construction, so the page count follows that copy, not the caller's collection.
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

public class SingleImageAdapter extends FragmentStatePagerAdapter {

    ArrayList<Photo> mPhotos = new ArrayList<Photo>();
    ImageEventCallBack eventCallBack;

    /**
     * Read only when a page fragment is created, so changing it affects pages created afterwards,
     * not fragments that already exist.
     */
    public boolean isEditable = false;

    public SingleImageAdapter(FragmentManager fragmentManager, Collection<Photo> urls) {
        super(fragmentManager);
        // A null or empty collection leaves the list empty, giving zero pages.
        if (urls != null && urls.size() > 0) {
            mPhotos.addAll(urls);
        }
    }

    @Override
    public Fragment getItem(int position) {
        final Photo photo = mPhotos.get(position);
        SingleImageFragment fragment = new SingleImageFragment();
        Bundle bundle = new Bundle();
        // Photo is passed as a Parcelable so the fragment can restore it from its arguments after
        // the state adapter recreates it.
        bundle.putParcelable("photo", photo);
        bundle.putBoolean("edit", isEditable);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return mPhotos.size();
    }

    public Photo getItemContent(int position) {
        // Returns null for a position outside 0..size-1, where getItem would throw.
        if (mPhotos == null || position < 0 || position >= mPhotos.size()) {
            return null;
        } else {
            return mPhotos.get(position);
        }
    }

    public void setEventCallBack(ImageEventCallBack eventCallBack) {
        this.eventCallBack = eventCallBack;
    }

    public interface ImageEventCallBack {
        public void moreItemClick(View view, Photo photo);
    }
}
