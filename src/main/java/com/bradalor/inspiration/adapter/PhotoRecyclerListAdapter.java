/*
 * Backs a drag-reorderable grid of photos for a trip being edited, where the list may end with a
 * placeholder Photo that acts as the add tile. getItemViewType picks the layout from
 * Photo.isPlaceHolder. Photo rows open the image editor with the list minus the placeholder, and
 * the placeholder opens a chooser of photo sources through onAddPic. Drag callbacks reorder
 * mContents in place through onItemMove, and onMovedFinished rebinds all rows once the drag ends.
 * mContents is the same list object the caller passed to the constructor or to setContentData.
 */
package com.bradalor.inspiration.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.activities.image.ImagesEditActivity;
import com.bradalor.inspiration.activities.user.trip.CYJTripListActivity;
import com.bradalor.inspiration.activities.user.trip.CreateTripActivity;
import com.bradalor.inspiration.activities.user.trip.CtripTripListActivity;
import com.bradalor.inspiration.app.MyApplication;
import com.bradalor.inspiration.manager.UserManager;
import com.bradalor.inspiration.model.V1.Photo;
import com.bradalor.inspiration.picker.PhotoBucketActivity;
import com.bradalor.inspiration.utils.DeviceInfoUtil;
import com.bradalor.inspiration.utils.ImageLoaderUtils;
import com.bradalor.inspiration.utils.ImageSlogan;
import com.bradalor.inspiration.utils.LogUtils;
import com.bradalor.inspiration.utils.MobclickAgentUtil;
import com.bradalor.inspiration.utils.StringUtil;
import com.bradalor.inspiration.view.gridview.helper.ItemTouchHelperAdapter;
import com.bradalor.inspiration.view.gridview.helper.ItemTouchHelperViewHolder;
import com.bradalor.inspiration.view.gridview.helper.OnStartDragListener;
import com.bradalor.inspiration.view.holder.BaseViewHolder;
import com.bradalor.inspiration.view.viewpage.UMRecycleView;
import com.cocosw.bottomsheet.BottomSheet;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhotoRecyclerListAdapter extends RecyclerView.Adapter<BaseViewHolder> implements ItemTouchHelperAdapter {
    private final OnStartDragListener mDragStartListener;
    /**
     * This is the caller's own list, not a copy, so outside changes show only after a notify call.
     * getOriginalData strips a placeholder only when it is the last element.
     */
    public List<Photo> mContents;
    private Activity mActivity;
    private int itemWidth;
    UMRecycleView photoGridView;

    /**
     * View type values returned by getItemViewType and tested in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int Holder_Item = 1;
    private static final int Holder_PlaceHolder = 2;

    public PhotoRecyclerListAdapter(Context context, List<Photo> c, OnStartDragListener dragStartListener, UMRecycleView gridView) {
        mDragStartListener = dragStartListener;
        mContents = c;
        photoGridView = gridView;
        mActivity = (Activity) context;
        // This gives one third of the screen width after subtracting default_padding on both
        // sides. For example, a 1080 px screen with 16 px padding gives (1080 - 32) / 3 = 349.33,
        // which truncates to 349. Remote image URLs are sized to this width.
        itemWidth = (int) ((DeviceInfoUtil.getScreenWidth(mActivity) - mActivity.getResources().getDimensionPixelSize(R.dimen.default_padding) * 2) / 3d);
    }

    /**
     * Returns a new list and leaves mContents unchanged. Only the last element is checked for the
     * placeholder flag, and a null mContents gives null.
     */
    public List<Photo> getOriginalData() {
        List<Photo> myselfPhotos = null;
        if (mContents == null) {
            myselfPhotos = null;
        }
        else {
            myselfPhotos = new ArrayList<Photo>(mContents);
            final int lastIndex = myselfPhotos.size() - 1;
            final Photo item = myselfPhotos.get(lastIndex);
            if (item.isPlaceHolder) {
                myselfPhotos.remove(lastIndex);
            }
        }
        return myselfPhotos;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder itemViewHolder;
        View view;
        // Any view type other than Holder_Item gets the placeholder layout. Both kinds use
        // ItemViewHolder with drag enabled.
        if (viewType == Holder_Item) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_photo_item, parent, false);

            itemViewHolder = new ItemViewHolder(view);
            itemViewHolder.setIsDragEnabled(true);
        }
        else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_photo_placeholder_item, parent, false);

            itemViewHolder = new ItemViewHolder(view);
            itemViewHolder.setIsDragEnabled(true);
        }

        return itemViewHolder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        final Photo item = mContents.get(position);

        switch (getItemViewType(position)) {
            case Holder_Item: {
                final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                // The cover badge shows only on the row bound at position 0. After a drag, the
                // full rebind in onMovedFinished moves it to the new first photo.
                itemViewHolder.image_cover.setVisibility( (position == 0) ? View.VISIBLE : View.GONE);

                // A local savedPath is preferred. Otherwise the remote url is rewritten by
                // ImageSlogan to request an image itemWidth pixels wide.
                String imagePath = item.savedPath;
                if (StringUtil.emptyOrNull(imagePath)) {
                    imagePath = ImageSlogan.image_with_width_size(item.url, itemWidth);
                }

                if (!StringUtil.isEmptyOrNull(item.caption)) {
                    itemViewHolder.imageCap.setText(item.caption);
                    itemViewHolder.imageCap.setVisibility(View.VISIBLE);
                } else {
                    itemViewHolder.imageCap.setVisibility(View.GONE);
                }

                ImageLoaderUtils.displayPic(imagePath, itemViewHolder.photoView, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Re-measures the view once the bitmap has arrived, so its size follows
                        // the loaded image.
                        itemViewHolder.photoView.requestLayout();
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                }, null);

                itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mActivity, ImagesEditActivity.class);
                        Bundle bundle = new Bundle();
                        // The position is the bind-time index. Because the placeholder sits at the
                        // end, the same index points to this photo in the stripped list sent as
                        // "photos".
                        bundle.putInt("current_position", position);
                        bundle.putBoolean("edit", true);
                        // getOriginalData builds an ArrayList whenever mContents is non-null,
                        // which holds when a row is bound, so this cast succeeds.
                        bundle.putParcelableArrayList("photos", (ArrayList<? extends Parcelable>) getOriginalData());
                        intent.putExtras(bundle);
                        mActivity.startActivity(intent);
                        mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                });
                break;
            }

            default: {
                // Any row that is not Holder_Item, meaning the placeholder, opens the source
                // chooser.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onAddPic();
                    }
                });
                break;
            }
        }
    }

    /**
     * Both layouts use this holder. canDrag and canDropOver return true for every row, including
     * the placeholder, and onItemSelected and onItemClear do nothing.
     */
    public static class ItemViewHolder extends BaseViewHolder implements ItemTouchHelperViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
            photoView = (ImageView) itemView.findViewById(R.id.photo_item_image);
            image_cover = (ImageView) itemView.findViewById(R.id.image_cover);
            imageCap = (TextView) itemView.findViewById(R.id.imageCap);
        }

        ImageView photoView;
        ImageView image_cover;
        TextView imageCap;

        @Override
        public void onItemSelected() {

        }

        @Override
        public void onItemClear() {

        }

        @Override
        public boolean canDrag() {
            return true;
        }

        @Override
        public boolean canDropOver() {
            return true;
        }
    }

    /**
     * The bottom sheet appears only when a current user exists or synced trips exist; otherwise
     * the local picker opens directly. Option 100 is always listed, 200 only with a current user,
     * and 300 only with synced trips. Every path passes current_count and a max_count of 9.
     */
    void onAddPic() {
        final boolean isBinded = MyApplication.getInstance().getCurrentUser() != null;
        final boolean isSyncCtripTrips = UserManager.getInstance().isHasCtripTrips();
        if (isBinded || isSyncCtripTrips) {
            BottomSheet.Builder sheetBuilder = new BottomSheet.Builder(mActivity);
            sheetBuilder.sheet(100, ContextCompat.getDrawable(mActivity,R.drawable.icon_select_from_local), "从相册添加");
            if (isBinded) {
                sheetBuilder.sheet(200, ContextCompat.getDrawable(mActivity,R.drawable.icon_select_from_cyj), "从蝉游记添加");
            }

            if (isSyncCtripTrips) {
                sheetBuilder.sheet(300, ContextCompat.getDrawable(mActivity,R.drawable.icon_select_from_ctrip), "从携程游记添加");
            }

            sheetBuilder.title("选择").listener(new DialogInterface.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(DialogInterface dialog, int which) {

                                                                            switch (which) {
                                                                                case 100: {
                                                                                    Intent intent = new Intent(mActivity, PhotoBucketActivity.class);
                                                                                    Bundle bundle = new Bundle();
                                                                                    // getItemCount() - 1 leaves out the add tile that
                                                                                    // was tapped. For example, 4 photos plus the
                                                                                    // placeholder make 5 rows, so the picker receives
                                                                                    // current_count 4 and max_count 9.
                                                                                    bundle.putInt("current_count", getItemCount() - 1);
                                                                                    bundle.putInt("max_count", 9);
                                                                                    intent.putExtras(bundle);
                                                                                    // The picked photos return to the hosting activity's
                                                                                    // onActivityResult under REQUEST_CODE_PICK; this
                                                                                    // adapter does not handle that result.
                                                                                    mActivity.startActivityForResult(intent, CreateTripActivity.REQUEST_CODE_PICK);
                                                                                    break;
                                                                                }
                                                                                case 200: {
                                                                                    Intent intent = new Intent(mActivity, CYJTripListActivity.class);
                                                                                    Bundle bundle = new Bundle();
                                                                                    bundle.putInt("current_count", getItemCount() - 1);
                                                                                    bundle.putInt("max_count", 9);
                                                                                    intent.putExtras(bundle);
                                                                                    // Unlike options 100 and 300, this one is started
                                                                                    // without a result, so nothing returns under
                                                                                    // REQUEST_CODE_PICK.
                                                                                    mActivity.startActivity(intent);
                                                                                    // Records an analytics event when this import source
                                                                                    // is chosen.
                                                                                    MobclickAgentUtil.onEvent("import_from_bradalor");
                                                                                    break;
                                                                                }

                                                                                case 300: {
                                                                                    Intent intent = new Intent(mActivity, CtripTripListActivity.class);
                                                                                    Bundle bundle = new Bundle();
                                                                                    bundle.putInt("current_count", getItemCount() - 1);
                                                                                    bundle.putInt("max_count", 9);
                                                                                    intent.putExtras(bundle);
                                                                                    mActivity.startActivityForResult(intent, CreateTripActivity.REQUEST_CODE_PICK);
                                                                                    break;
                                                                                }
                                                                            }
                                                                        }
                                                                    }

            ).

                    show();
        }
        else {
            // Same launch as option 100, used when no other source is available, so no sheet is
            // shown.
            Intent intent = new Intent(mActivity, PhotoBucketActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("current_count", getItemCount() - 1);
            bundle.putInt("max_count", 9);
            intent.putExtras(bundle);
            mActivity.startActivityForResult(intent, CreateTripActivity.REQUEST_CODE_PICK);
        }
    }


    @Override
    public int getItemViewType(int position) {
        final Photo item = mContents.get(position);
        return item.isPlaceHolder ? Holder_PlaceHolder : Holder_Item;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so getItemViewType and onBindViewHolder, which index
        // mContents directly, are not reached then.
        return mContents == null ? 0 : mContents.size();
    }

    /**
     * Replaces the list reference itself and rebinds every row; the previous list is no longer
     * touched.
     */
    public void setContentData(List<Photo> listData) {
        this.mContents = listData;
        this.notifyDataSetChanged();
    }

    @Override
    public void onItemDismiss(int position) {
        // Removes the photo from the backing list and animates only that row. The remaining rows
        // keep their bind-time positions until they are rebound.
        mContents.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onStartDrag() {

    }

    @Override
    public void onDrop(Integer mFrom, Integer mTo) {

    }

    /**
     * Set by onItemMove and cleared by onMovedFinished. This avoids a full rebind at every step of
     * a drag and does one rebind when the drag ends.
     */
    boolean isNeedReloadData = false;

    @Override
    public void onMovedFinished() {
        LogUtils.d("onMovedFinished");
        // The full rebind refreshes the positions captured by click listeners and the position-0
        // cover badge, which notifyItemMoved alone does not rebind.
        if(isNeedReloadData){
            this.notifyDataSetChanged();
        }
        isNeedReloadData = false;
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        LogUtils.d(String.format("onItemMove %d -->%d ", fromPosition, toPosition));
        // Adjacent swaps carry the item one slot at a time. For example, moving from 1 to 4 swaps
        // (1,2), (2,3) and (3,4), so the item lands at 4 and the former items 2 to 4 shift up one
        // index. The else branch mirrors this for upward moves.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(mContents, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(mContents, i, i - 1);
            }
        }

        notifyItemMoved(fromPosition, toPosition);
        isNeedReloadData = true;

        // Every move is reported as done. No check is made here for moving the placeholder.
        return true;
    }
}
