/*
 * Loads every image the media store lists off the main thread, groups them into folders, and lets
 * the user pick photos first from a folder list and then from a folder's grid. The two fragments
 * share state through the activity: the buckets list feeds the folder list, and the selected list,
 * which the grid changes through togglePhoto and reads through isSelected, becomes the result.
 * openBucket puts the grid over the list on the back stack, so back returns to the list.
 */
package com.bradalor.inspiration.picker;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.base.activity.BaseToolBarActivity;
import com.bradalor.inspiration.base.adapter.AbstractListAdapter;
import com.bradalor.inspiration.base.fragment.BaseFragment;
import com.bradalor.inspiration.model.V1.Photo;
import com.bradalor.inspiration.utils.DeviceInfoUtil;
import com.bradalor.inspiration.utils.ImageLoaderUtils;
import com.bradalor.inspiration.utils.ToastUtil;
import com.bradalor.inspiration.utils.background.BackgroundExecutor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Picks photos from the device's images, grouped by the folder (bucket) they are in. The result
 * carries the picks under "RESULT_DATA" as an ArrayList of Photo with originalUrl (the file path)
 * and dateToken (the time taken) set.
 * Extras: "EXTRA_MEDIA_MULTI_PICK_ENABLE" (default true; false returns the first photo tapped),
 * "max_count" and "current_count" (at most max_count - current_count photos can be picked).
 */
public class PhotoBucketActivity extends BaseToolBarActivity {

    public static final String RESULT_DATA = "RESULT_DATA";
    public static final String EXTRA_MEDIA_MULTI_PICK_ENABLE = "EXTRA_MEDIA_MULTI_PICK_ENABLE";

    /**
     * Read once in onCreate; it decides whether a tap returns at once and whether the confirm menu
     * appears.
     */
    private boolean multiPick;
    /**
     * What is left to pick: for example max_count 9 and current_count 3 give 6.
     */
    private int maxPickCount;
    /**
     * The buckets in the order of their newest photo, each with its photos newest first.
     */
    private List<Bucket> buckets = new ArrayList<>();
    /**
     * Changed by grid taps and read when drawing marks; this same list object is what
     * finishWithResult returns.
     */
    private ArrayList<Photo> selected = new ArrayList<>();
    private BucketListFragment mBucketListFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("相册");
        multiPick = getIntent().getBooleanExtra(EXTRA_MEDIA_MULTI_PICK_ENABLE, true);
        maxPickCount = getIntFromBundle("max_count") - getIntFromBundle("current_count");
        mBucketListFragment = new BucketListFragment();
        replaceFragment(mBucketListFragment);
        showLoadingView();
        // The media store query runs in the background task, and the list and views are only
        // updated in the Runnable it posts through handler_.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                final List<Bucket> result = queryBuckets();
                handler_.post(new Runnable() {
                    @Override
                    public void run() {
                        hiddenLoadingView();
                        // buckets is set before setBuckets because a folder list whose view is not
                        // yet created has no adapter, so setBuckets does nothing and onCreateView
                        // later builds its adapter from this field.
                        buckets = result;
                        mBucketListFragment.setBuckets(buckets);
                    }
                });
            }
        });
    }

    private List<Bucket> queryBuckets() {
        // The column order fixes the cursor indexes used below: 0 path, 1 bucket id, 2 bucket
        // name, 3 date taken.
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_TAKEN};
        // A LinkedHashMap keeps buckets in the order each was first seen; with rows sorted newest
        // first, a folder whose newest photo is a minute old comes before one whose newest is an
        // hour old, and each folder's photos stay newest first.
        LinkedHashMap<String, Bucket> map = new LinkedHashMap<>();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                MediaStore.Images.Media.DATE_TAKEN + " DESC");
        // The query can return null, and then the result is an empty list.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    Photo photo = new Photo();
                    photo.originalUrl = cursor.getString(0);
                    photo.dateToken = cursor.getLong(3);
                    String bucketId = cursor.getString(1);
                    Bucket bucket = map.get(bucketId);
                    if (bucket == null) {
                        bucket = new Bucket();
                        // The name is taken from the first row of each bucket; later rows only add
                        // photos.
                        bucket.name = cursor.getString(2);
                        map.put(bucketId, bucket);
                    }
                    bucket.photos.add(photo);
                }
            } finally {
                // Closed even when a read throws, so the cursor is not left open.
                cursor.close();
            }
        }
        // Every bucket holds at least one photo, since one is created only while a photo is being
        // added to it.
        return new ArrayList<>(map.values());
    }

    /**
     * The grid gets the bucket before the transaction commits, and addToBackStack lets back pop it
     * to show the folder list again.
     */
    public void openBucket(Bucket bucket) {
        PhotoGridFragment fragment = new PhotoGridFragment();
        fragment.bucket = bucket;
        getSupportFragmentManager().beginTransaction().replace(R.id.frag_container, fragment).addToBackStack(null).commit();
        setTitle(bucket.name);
    }

    @Override
    public void onBackPressed() {
        // The title is checked after super so that it sees the fragments as they are once back has
        // been handled.
        super.onBackPressed();
        // Back from a bucket's photos shows the bucket list again.
        if (mBucketListFragment.isAdded()) {
            setTitle("相册");
        }
    }

    /**
     * In single-pick mode the photo is returned at once. Otherwise it is marked or unmarked,
     * within the remaining count.
     */
    public boolean togglePhoto(Photo photo) {
        if (!multiPick) {
            selected.clear();
            selected.add(photo);
            finishWithResult();
            return true;
        }
        // A second tap on a marked photo unmarks it; contains and remove go by Photo's equals.
        if (selected.contains(photo)) {
            selected.remove(photo);
            return false;
        }
        // Example: with maxPickCount 6 and six photos marked, a seventh tap only shows the limit
        // toast and returns false.
        if (selected.size() >= maxPickCount) {
            ToastUtil.show(String.format("最多只能选择%d张照片", maxPickCount));
            return false;
        }
        // The return value is true only when the photo ends up marked, or in single-pick mode
        // after it has been returned.
        selected.add(photo);
        return true;
    }

    public boolean isSelected(Photo photo) {
        return selected.contains(photo);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The confirm button is shown only in multi-pick mode, where a tap does not return at
        // once.
        if (multiPick) {
            getMenuInflater().inflate(R.menu.menu_sure_select, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With nothing marked this only shows a toast, so no empty result is returned from here.
        if (item.getItemId() == R.id.upload) {
            if (selected.size() == 0) {
                ToastUtil.show("未选择照片");
            } else {
                finishWithResult();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void finishWithResult() {
        Intent data = new Intent();
        // The marked photos, in tap order, go back under RESULT_DATA with RESULT_OK.
        data.putParcelableArrayListExtra(RESULT_DATA, selected);
        setResult(RESULT_OK, data);
        finish();
    }

    public static class Bucket {
        public String name;
        public List<Photo> photos = new ArrayList<>();
    }

    /**
     * The folders: cover, name and number of photos. Tapping one shows its photos.
     */
    public static class BucketListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

        private BucketAdapter mAdapter;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_photo_bucket, container, false);
            ListView listView = (ListView) view.findViewById(R.id.listView);
            // The adapter is built on the activity's current buckets, which are still the empty
            // list if the query has not finished.
            mAdapter = new BucketAdapter(getActivity(), ((PhotoBucketActivity) getActivity()).buckets);
            listView.setAdapter(mAdapter);
            listView.setOnItemClickListener(this);
            return view;
        }

        /**
         * Does nothing until onCreateView has made the adapter; the list then comes from the
         * activity instead.
         */
        public void setBuckets(List<Bucket> buckets) {
            if (mAdapter != null) {
                mAdapter.setContents(buckets);
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ((PhotoBucketActivity) getActivity()).openBucket(mAdapter.getItem(position));
        }
    }

    static class BucketAdapter extends AbstractListAdapter<Bucket> {

        public BucketAdapter(Context context, List<Bucket> content) {
            super(context, content);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BucketViewHolder holder;
            // Views are reused: a new row is inflated and its views looked up once, then kept in
            // the tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_photo_bucket, null);
                holder = new BucketViewHolder();
                holder.coverView = (ImageView) convertView.findViewById(R.id.coverView);
                holder.nameView = (TextView) convertView.findViewById(R.id.nameView);
                holder.countView = (TextView) convertView.findViewById(R.id.countView);
                convertView.setTag(holder);
            } else {
                holder = (BucketViewHolder) convertView.getTag();
            }
            Bucket bucket = getItem(position);
            holder.nameView.setText(bucket.name);
            holder.countView.setText(String.valueOf(bucket.photos.size()));
            // The newest photo is the cover.
            ImageLoaderUtils.displayPic(bucket.photos.get(0).originalUrl, holder.coverView);
            return convertView;
        }
    }

    static class BucketViewHolder {
        ImageView coverView;
        TextView nameView;
        TextView countView;
    }

    /**
     * One folder's photos in a grid. Tapping a photo marks it, or returns it in single-pick mode.
     */
    public static class PhotoGridFragment extends BaseFragment implements AdapterView.OnItemClickListener {

        Bucket bucket;
        private PhotoAdapter mAdapter;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_photo_grid, container, false);
            GridView gridView = (GridView) view.findViewById(R.id.gridView);
            gridView.setNumColumns(3);
            // bucket is set by openBucket before the fragment is shown; if it is null the adapter
            // gets no list.
            mAdapter = new PhotoAdapter(getActivity(), bucket != null ? bucket.photos : null);
            gridView.setAdapter(mAdapter);
            gridView.setOnItemClickListener(this);
            return view;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ((PhotoBucketActivity) getActivity()).togglePhoto(mAdapter.getItem(position));
            // Redraws every cell so the marks follow the new selection; in single-pick mode the
            // activity is already finishing.
            mAdapter.notifyDataSetChanged();
        }
    }

    static class PhotoAdapter extends AbstractListAdapter<Photo> {

        /**
         * Three square cells per row.
         */
        private int itemWidth;

        public PhotoAdapter(Context context, List<Photo> content) {
            super(context, content);
            // For example a 1080-pixel-wide screen gives 360-pixel cells; integer division drops
            // any remainder.
            itemWidth = DeviceInfoUtil.getScreenWidth(context) / 3;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PhotoViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_photo_grid, null);
                // Cells are square, itemWidth both wide and high, set once when the cell is
                // inflated.
                convertView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth));
                holder = new PhotoViewHolder();
                holder.photoView = (ImageView) convertView.findViewById(R.id.photoView);
                holder.markView = (ImageView) convertView.findViewById(R.id.markView);
                convertView.setTag(holder);
            } else {
                holder = (PhotoViewHolder) convertView.getTag();
            }
            Photo photo = getItem(position);
            ImageLoaderUtils.displayPic(photo.originalUrl, holder.photoView);
            // The mark is read from the activity's selected list on every bind, so redrawing after
            // a tap updates it.
            boolean marked = ((PhotoBucketActivity) mContext).isSelected(photo);
            holder.markView.setImageResource(marked ? R.drawable.chose_photolist_uncheck : R.drawable.chose_photolist_unchecked);
            return convertView;
        }
    }

    static class PhotoViewHolder {
        ImageView photoView;
        ImageView markView;
    }
}
