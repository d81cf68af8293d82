/*
 * Supplies one new image fragment per photo to the gallery pager, handing each its photo and the
 * edit flag through fragment arguments. The photo list is copied once at construction and then
 * only read.
 */
package com.bradalor.inspiration.activities.image.wiki;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;

import com.bradalor.inspiration.model.V2.wiki.WikiPhoto;

import java.util.ArrayList;
import java.util.Collection;

public class WikiSingleImageAdapter extends FragmentStatePagerAdapter {

    ArrayList<WikiPhoto> mPhotos = new ArrayList<>();
    public boolean isEditable = false;
    ImageEventCallBack eventCallBack;

    /**
     * A null or empty collection leaves the list empty, so getCount returns 0.
     */
    public WikiSingleImageAdapter(FragmentManager fm, Collection<WikiPhoto> urls) {
        super(fm);
        if (urls != null && urls.size() > 0) {
            mPhotos.addAll(urls);
        }
    }

    @Override
    public Fragment getItem(int position) {
        WikiPhoto url = mPhotos.get(position);
        Fragment fragment;
        fragment = new WikiSingleImageFragment();
        Bundle args = new Bundle();
        args.putParcelable(WikiSingleImageFragment.PHOTO_ARG, url);
        // The key "edit" must match the one the fragment reads in injectFragmentArguments_.
        args.putBoolean("edit", isEditable);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return mPhotos.size();
    }

    /**
     * Unlike getItem, this returns null for an out-of-range position instead of throwing.
     */
    public WikiPhoto getItemContent(int position) {
        return mPhotos != null && position >= 0 && position < mPhotos.size() ? mPhotos.get(position) : null;
    }

    public void setEventCallBack(ImageEventCallBack eventCallBack) {
        this.eventCallBack = eventCallBack;
    }

    public static interface ImageEventCallBack {
        public void moreItemClick(View anchorView, WikiPhoto photo);
    }
}
