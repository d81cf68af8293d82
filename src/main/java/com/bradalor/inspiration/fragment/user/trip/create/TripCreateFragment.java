/*
 * Drives a form for writing a new trip note or editing an existing one, with title, description,
 * travel date, destination, tags and a draggable photo grid. onCreate reads the model from the
 * arguments and enters edit mode when its id is non-zero. onCreateView binds views and registers
 * for EventBus, and onViewCreated fills the form and wires clicks that open picker screens.
 * Results come back as EventBus events handled by the onEvent overloads. excuteLogic validates the
 * form and sends the model as JSON through updateTrip (PUT) or uploadTrip (POST).
 * parsingResponseData then queues photos still lacking a url for background upload and closes the
 * activity.
 */
package com.bradalor.inspiration.fragment.user.trip.create;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.activities.user.SelectDestinationActivity;
import com.bradalor.inspiration.activities.user.trip.CreateTripTextActivity;
import com.bradalor.inspiration.adapter.PhotoRecyclerListAdapter;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.help.GsonHelper;
import com.bradalor.inspiration.api.object.JSONRequest;
import com.bradalor.inspiration.api.object.ObjectArrayRequest;
import com.bradalor.inspiration.base.activity.BaseActivity;
import com.bradalor.inspiration.base.fragment.BaseFragment;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.manager.PhotoUploadManager;
import com.bradalor.inspiration.model.V1.CYJNote;
import com.bradalor.inspiration.model.V1.Destination;
import com.bradalor.inspiration.model.V1.POIModel;
import com.bradalor.inspiration.model.V1.Photo;
import com.bradalor.inspiration.model.V1.UserActivityModel;
import com.bradalor.inspiration.model.V1.destination.District;
import com.bradalor.inspiration.model.event.BackToRootActivity;
import com.bradalor.inspiration.model.event.CTripNoteEvent;
import com.bradalor.inspiration.model.event.CYJNoteEvent;
import com.bradalor.inspiration.model.event.MessageEvent;
import com.bradalor.inspiration.model.event.MessagePhotoList;
import com.bradalor.inspiration.model.event.PhotoSuccess;
import com.bradalor.inspiration.model.event.TagEvent;
import com.bradalor.inspiration.model.event.TripListUpdate;
import com.bradalor.inspiration.model.realm.ActivityObject;
import com.bradalor.inspiration.model.realm.RealmActivityObject;
import com.bradalor.inspiration.model.realm.RealmPhotoObject;
import com.bradalor.inspiration.utils.ActivityUtils;
import com.bradalor.inspiration.utils.DateUtils;
import com.bradalor.inspiration.utils.DeviceInfoUtil;
import com.bradalor.inspiration.utils.GlobalUtils;
import com.bradalor.inspiration.utils.LogUtils;
import com.bradalor.inspiration.utils.MobclickAgentUtil;
import com.bradalor.inspiration.utils.NetWorkManager;
import com.bradalor.inspiration.utils.RealmHelper;
import com.bradalor.inspiration.utils.StringUtil;
import com.bradalor.inspiration.utils.ToastUtil;
import com.bradalor.inspiration.utils.sqlite.SharedSqlite;
import com.bradalor.inspiration.utils.sqlite.SharedSqliteUtils;
import com.bradalor.inspiration.view.TabItemView;
import com.bradalor.inspiration.view.gridview.helper.CustomItemTouchHelper;
import com.bradalor.inspiration.view.gridview.helper.CustomItemTouchHelperCallback;
import com.bradalor.inspiration.view.gridview.helper.OnStartDragListener;
import com.bradalor.inspiration.view.viewpage.UMRecycleView;

import de.greenrobot.event.EventBus;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnStartDragListener so the photo adapter can hand a touched view holder to the item
 * touch helper for drag reordering.
 */
public class TripCreateFragment extends BaseFragment implements OnStartDragListener {
    /**
     * These view fields are set by ButterKnife.inject in onCreateView and cleared by the
     * injector's reset.
     */
    @InjectView(R.id.item_tag)
    TabItemView itemTag;
    @InjectView(R.id.item_travel_date)
    TabItemView itemTravelDate;
    @InjectView(R.id.item_destination)
    TabItemView itemDestination;
    @InjectView(R.id.edit_text_trip)
    EditText et_title_view;
    @InjectView(R.id.descView)
    TextView descView;
    @InjectView(R.id.tipView)
    View tipView;

    /**
     * Chosen travel date in epoch milliseconds. A value of 0 means none is set: the date dialog
     * then opens on today, and isHasData treats it as empty.
     */
    private long defaultTravelTime;

    /**
     * Trip being composed. It is created in onCreate when no argument supplies one, filled from
     * the form on submit and serialized with Gson. An id of 0 marks a trip the server does not
     * have yet.
     */
    public UserActivityModel mUserActivityModel;
    /**
     * Argument keys read in onCreate. DISTRICT preselects a destination for a new trip, and
     * USERACTIVITY supplies the trip model.
     */
    public static final String DISTRICT = "district";
    public static final String USERACTIVITY = "USERACTIVITY";

    @InjectView(R.id.photoGridView)
    UMRecycleView photoGridView;

    /**
     * Adapter over the grid's photos. Its getOriginalData list is what gets saved as the trip's
     * photos.
     */
    public PhotoRecyclerListAdapter mAdapter;
    /**
     * POI of an edited trip. When it is set, its name is shown as the destination in preference to
     * the district name.
     */
    private POIModel displayPoi;
    /**
     * Stored counter read in onCreateView. Above 3 the tip view is hidden, and each save that
     * queues photo uploads stores this value plus one.
     */
    private int tipViewShowCount;
    /**
     * Never null after onCreate. Its id must be non-zero to submit and is copied into district_id.
     */
    private District district;
    private String tripTitle;
    private String made_at;
    private String desc;
    /**
     * Id of a locally saved Realm ActivityObject. When it is positive, that record is deleted once
     * the server accepts the trip.
     */
    private long localTripId;
    private CustomItemTouchHelper mItemTouchHelper;
    /**
     * Set by the onEvent handlers when content arrives from other screens.
     */
    public boolean isDataChanged = false;
    /**
     * True when the model carries a server id. It chooses PUT over POST and stops imported photos
     * from overwriting the travel date.
     */
    public boolean isEditModel = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // localTripId is read before the model because parsingResponseData needs it in both modes.
        localTripId = getLongFromBundle("localTripId");
        if (isContainsKey(USERACTIVITY)) {
            mUserActivityModel = getArguments().getParcelable(USERACTIVITY);
        }
        // Default model for a new trip: id 0, plus a fromView label that uploadTrip reports as the
        // analytics source.
        if (mUserActivityModel == null) {

            mUserActivityModel = new UserActivityModel();
            mUserActivityModel.id = 0;
            mUserActivityModel.fromView = "首页";
        }

        isEditModel = mUserActivityModel.id != 0;

        tripTitle = mUserActivityModel.topic;
        desc = mUserActivityModel.desc;
        // An edited trip takes its date from made_at and its destination from the last entry of
        // districts. A new trip takes the model's district, which a DISTRICT argument overrides.
        if (isEditModel) {
            defaultTravelTime = mUserActivityModel.getMadeAtDate().getTime();
            if (mUserActivityModel.districts != null && mUserActivityModel.districts.size() > 0) {
                district = mUserActivityModel.districts.get(mUserActivityModel.districts.size() - 1);
            }
            displayPoi = mUserActivityModel.poi;
        } else {

            district = mUserActivityModel.district;
            if (isContainsKey(DISTRICT)) {
                district = getArguments().getParcelable(DISTRICT);
            }
        }

        // Makes photos a list so that onViewCreated can copy it without a null check.
        if (mUserActivityModel.photos == null) {
            mUserActivityModel.photos = new ArrayList<Photo>();
        }

        // Later code reads district.id and district.name without null checks, so an empty District
        // is created here when none was found.
        if (district == null) {
            district = new District();
        }

        // Keeps district_id in step with the chosen district from the start.
        mUserActivityModel.district_id = district.id;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_trip_create_view, container, false);
        ButterKnife.inject(this, view);

        // Registration is paired with the unregister call in onDestroy, not with view teardown.
        // Events from the picker screens therefore reach the onEvent methods for the whole life of
        // the fragment.
        EventBus.getDefault().register(this);

        // Read once per view creation and used in onViewCreated to decide whether the tip is
        // shown.
        tipViewShowCount = SharedSqlite.getInstance().getIntValue("tipViewShowCount", 0);
        return view;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /**
     * Acts only when the fragment is attached, since getActivity is needed to reach the input
     * method.
     */
    public void hideSoftInput() {
        if (isAdded())
            ActivityUtils.hideSoftInput(getActivity(), et_title_view);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ScrollView msScrollView = (ScrollView) view.findViewById(R.id.mScrollView);
        msScrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);//设置了这个属性才能获得焦点
        msScrollView.setFocusable(true);
        msScrollView.setFocusableInTouchMode(true);
        msScrollView.setOnTouchListener(new View.OnTouchListener() {//使得点击的时候能自动获得焦点
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the scroll view still handle the touch after it takes
                // focus.
                v.requestFocusFromTouch();
                return false;
            }
        });


        // Edit mode and new trip get different screen titles.
        setTitle(isEditModel ? "修改游记" : "写游记");
        // The adapter gets a copy of the model's photos plus one placeholder tile while there are
        // fewer than 9. For example, 4 photos give 5 items, and 9 photos give 9 items.
        List<Photo> photos = new ArrayList<>();
        photos.addAll(mUserActivityModel.photos);
        if (photos.size() < 9) {
            Photo photo = new Photo();
            photo.isPlaceHolder = true;
            photos.add(photo);
        }

        // The tip stays visible for the first saves that queued uploads and is hidden once the
        // stored count exceeds 3.
        if (tipViewShowCount > 3) {
            tipView.setVisibility(View.GONE);
        }

        // The adapter receives this fragment as its drag listener. The 3-column layout matches the
        // divide-by-3 in updatePhotoView.
        mAdapter = new PhotoRecyclerListAdapter(getActivity(), photos, this, photoGridView);
        photoGridView.setAdapter(mAdapter);
        GridLayoutManager layoutmanager = new GridLayoutManager(getActivity(), 3);
        photoGridView.setLayoutManager(layoutmanager);

        // The touch helper works through a callback built on the adapter. onStartDrag forwards
        // drags to this helper.
        CustomItemTouchHelper.Callback callback = new CustomItemTouchHelperCallback(mAdapter);
        mItemTouchHelper = new CustomItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(photoGridView);

        // Sizes the grid for the initial item count.
        updatePhotoView();


        // A prefilled title puts the cursor at its end.
        if (StringUtil.isNotEmpty(tripTitle)) {
            et_title_view.setText(tripTitle);
            et_title_view.setSelection(et_title_view.getText().toString().length());
        }

        descView.setText(desc);
        updateDestinationText();
        // The description is edited on a separate screen seeded with the current text. In this
        // class, onEvent(MessageEvent) is what writes text back into descView.
        descView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), CreateTripTextActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("text", descView.getText().toString());
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
            }
        });

        itemTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the tag screen with the current categories. Tags come back through
                // onEvent(TagEvent).
                ActivityController.openTripTagActivity(getActivity(),mUserActivityModel.categories);
            }
        });

        itemTravelDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar calendar;
                int mYear;
                int mMonth;
                int mDay;
                // The dialog opens on the chosen date, or on today when defaultTravelTime is 0.
                // Calendar and DatePicker both count months from 0, so the values pass through
                // unchanged.
                if (defaultTravelTime > 0) {
                    calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(defaultTravelTime);
                    mYear = calendar.get(Calendar.YEAR);
                    mMonth = calendar.get(Calendar.MONTH);
                    mDay = calendar.get(Calendar.DAY_OF_MONTH);
                } else {
                    mYear = Calendar.getInstance().get(Calendar.YEAR);
                    mMonth = Calendar.getInstance().get(Calendar.MONTH);
                    mDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                }

                DatePickerDialog dateDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                        // Calendar.getInstance starts at the current moment and set replaces only
                        // the year, month and day. The stored millis are therefore the picked date
                        // at the current clock time in the default zone.
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(year, monthOfYear, dayOfMonth);
                        defaultTravelTime = calendar.getTimeInMillis();
                        updateTravelDateView();
                        MobclickAgentUtil.onEvent("setup_activity_date");
                    }
                }, mYear, mMonth, mDay);
                dateDialog.show();
            }
        });

        itemDestination.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picked destination arrives as a Destination event handled by
                // onEvent(Destination).
                Intent intent = new Intent(getActivity(), SelectDestinationActivity.class);
                getActivity().startActivity(intent);
            }
        });

        // Runs in both modes. It re-reads madeAt whenever the model has one, so a new trip that
        // carries a date also shows it.
        if (StringUtil.isNotEmpty(mUserActivityModel.madeAt)) {
            defaultTravelTime = mUserActivityModel.getMadeAtDate().getTime();
            updateTravelDateView();
        }

        generateTags();
    }

    /**
     * The POI name wins over the district name. Since district is never null after onCreate, the
     * district name is the fallback.
     */
    private void updateDestinationText() {
        String text = null;
        if (displayPoi != null) {
            text = displayPoi.name;
        } else if (null != district) {
            text = district.name;
        }
        itemDestination.setItemText(text);
    }

    /**
     * Clears the tag text first so that a null categories list shows nothing. Otherwise the names
     * are joined with a full-width comma.
     */
    private void generateTags() {
        itemTag.setItemText(null);
        if (mUserActivityModel.categories != null) {
            String text = StringUtil.join("，", mUserActivityModel.categories);
            itemTag.setItemText(text);
        }
    }

    /**
     * The grid's height is set explicitly to fit every row. The tile width is (screen width − 2 ×
     * default_padding) / 3, and rows = ceil(items / 3). For example, a 1080 px screen with 30 px
     * padding gives 340 px tiles, and 5 items make 2 rows, so 680 px. The adapter is notified
     * first so the item count used here is current.
     */
    private void updatePhotoView() {

        mAdapter.notifyDataSetChanged();
        float itemW = (float) (((float) (DeviceInfoUtil.getScreenWidth(getActivity()) - (getResources().getDimensionPixelSize(R.dimen.default_padding) * 2))) / 3.0);

        int gridViewHeight = (int) (itemW * Math.ceil((float) mAdapter.getItemCount() / 3));
        LogUtils.d(String.valueOf(gridViewHeight));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, gridViewHeight);
        photoGridView.setLayoutParams(params);


    }


    /**
     * Starts a drag on the helper created in onViewCreated, so it must not be called before the
     * view exists.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onDraging(RecyclerView.ViewHolder viewHolder) {

    }

    @Override
    public void onEndDrag() {

    }

    /**
     * Three-way comparison of longs used by the photo sorts. Comparing instead of subtracting
     * avoids the wrong sign an int cast of a large millisecond difference would give.
     */
    private int compareTime(long time1, long time2) {
        if (time1 < time2) {
            return -1;
        } else if (time1 == time2) {
            return 0;
        } else {
            return 1;
        }

    }

    /**
     * Merges newly picked photos with those already in the adapter, sorts them oldest first by
     * dateToken and rebuilds the grid. The earliest photo sets the date for a new trip and, with
     * GPS data, starts a destination lookup. When mAdapter is null, listData is not merged.
     */
    public void configData(List<Photo> listData) {
        List<Photo> photos = new ArrayList<>();

        if (mAdapter != null) {
            List<Photo> originData = mAdapter.getOriginalData();
            if (originData != null && originData.size() > 0) {
                photos.addAll(originData);
            }
            photos.addAll(listData);
        }
        // Collections.sort is stable, so photos with equal tokens keep their order. For example,
        // tokens 300, 100, 200 become 100, 200, 300, making photos.get(0) the earliest.
        Collections.sort(photos, new Comparator<Photo>() {
            @Override
            public int compare(Photo lhs, Photo rhs) {
                return compareTime(lhs.dateToken, rhs.dateToken);
            }
        });

        if (photos.size() > 0) {
            Photo photo = photos.get(0);
            // An edited trip keeps its date, and only a new trip takes the earliest photo's time.
            if (!isEditModel) {
                defaultTravelTime = photo.dateToken;
                updateTravelDateView();
            }
            // Coordinates are stored only when both are positive. They are saved as a
            // "latitude=..&longitude=.." query string, which getLocationInfo reads back to set the
            // destination nearest to the photo.
            if (photo.exifLat > 0 && photo.exifLng > 0) {
                StringBuilder sb = new StringBuilder();
                sb.append("latitude=").append(photo.exifLat).append("&longitude=").append(photo.exifLng);
                SharedSqlite.getInstance().addValue(SharedSqliteUtils.lat_lng, sb.toString());
                getLocationInfo();
            }
        }

        // Re-adds the placeholder tile when fewer than 9 photos result.
        if (photos.size() < 9) {
            Photo photo = new Photo();
            photo.isPlaceHolder = true;
            photos.add(photo);
        }

        // Replaces the adapter's whole list with the merged and sorted one.
        mAdapter.setContentData(photos);

        updatePhotoView();
    }

    /**
     * Reads back the stored coordinate query string and asks the server for destinations there.
     * The first result is applied through onEvent(Destination) exactly as a user pick would be. A
     * null or empty value skips the request, and errors leave the destination unchanged.
     */
    private void getLocationInfo() {
        String lat_lng = SharedSqlite.getInstance().getStringValue(SharedSqliteUtils.lat_lng, null);
        if (!StringUtil.emptyOrNull(lat_lng)) {
            AppClientManager.addToRequestQueue(AppClientManager.queryDestination(lat_lng, new ObjectArrayRequest.ObjectArrayListener<Destination>() {
                @Override
                public void onResponse(List<Destination> destinationList) {
                    if (null != destinationList && destinationList.size() > 0) {
                        onEvent(destinationList.get(0));
                    }
                }
            }, new ObjectArrayRequest.ObjectArrayErrorListener<Destination>() {
                @Override
                public void onRequestError(VolleyError error, boolean fromCache) {

                }
            }), "queryDestination");
        }
    }


    /**
     * Shows the date as yyyy-MM-dd. A non-empty text here is what excuteLogic and
     * createUserActivity take to mean a date was chosen.
     */
    private void updateTravelDateView() {
        itemTravelDate.setItemText(DateUtils.dateToString(defaultTravelTime, "yyyy-MM-dd"));
    }

    /**
     * True if any content exists: a title or description, a district id above 0, a date, any tag,
     * or any photo in the adapter. Title and description come from the fields stored at the last
     * submit or from the model, not the live widgets. mAdapter must exist, so this method needs
     * onViewCreated to have run.
     */
    public boolean isHasData() {
        boolean isHasData;
        isHasData = StringUtil.isNotEmpty(tripTitle) || StringUtil.isNotEmpty(desc) || (district.id > 0) || (defaultTravelTime > 0) || (mUserActivityModel.categories != null && mUserActivityModel.categories.size() > 0) || (null != mAdapter.getOriginalData() && mAdapter.getOriginalData().size() > 0);
        return isHasData;
    }

    /**
     * Copies the current form into the model and returns it as Gson JSON, without validating or
     * sending it. Here made_at uses a UTC yyyy-MM-dd'T'HH:mm:ss.SSS'Z' format. With no date text
     * shown, made_at keeps its previous value, which is null if it was never set.
     */
    public String createUserActivity() {
        tripTitle = et_title_view.getText().toString();
        if (!StringUtil.emptyOrNull(itemTravelDate.getItemText())) {
            made_at = DateUtils.dateToString(defaultTravelTime, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "UTC");  // 游记日期
        }
        desc = descView.getText().toString();
        mUserActivityModel.topic = tripTitle;  // 游记标题
        mUserActivityModel.desc = desc;        // 游记描述
        mUserActivityModel.district_id = district.id;

        mUserActivityModel.madeAt = made_at;   // 游记日期
        List<Photo> photos = mAdapter.getOriginalData();
        mUserActivityModel.photos = photos;  // 上传图片列表
        mUserActivityModel.district = district;

        return GsonHelper.getGsonInstance().toJson(mUserActivityModel);
    }

    /**
     * Blocks a second submit while a request is pending. Only the error listeners set it back to
     * false; success finishes the activity instead.
     */
    boolean isUploading = false;

    /**
     * Checks run in order: network, non-empty title, title length at most 30 by
     * StringUtil.unicodeLength, a date shown, and a district with a non-zero id. The first failure
     * shows a toast and returns. Only then are the loading view shown and the request sent.
     */
    public void excuteLogic() {
        if (!NetWorkManager.isNetworkValid(getActivity())) {
            ToastUtil.show(R.string.network_error);
            return;
        }
        tripTitle = et_title_view.getText().toString();

        if (TextUtils.isEmpty(tripTitle)) {
            ToastUtil.show(R.string.trip_title_empty_notice);
            return;
        } else if (StringUtil.unicodeLength(tripTitle) > 30) {
            ToastUtil.show("标题不超过30个字");
            return;
        }

        if (StringUtil.emptyOrNull(itemTravelDate.getItemText())) {
            ToastUtil.show("请选择旅行日期");
            return;
        } else {
            // For the request body the date is formatted in UTC as yyyy-MM-dd HH:mm:ss.
            made_at = DateUtils.dateToString(defaultTravelTime, "yyyy-MM-dd HH:mm:ss", "UTC");  // 游记日期
        }

        if (null == district || district.id == 0) {
            ToastUtil.show("请选择目的地");
            return;
        }

        // The description is read from the widget because MessageEvent and the note import write
        // it there.
        desc = descView.getText().toString();

        if (!isUploading) {
            isUploading = true;
            // The host activity must be a BaseActivity for this cast.
            if (getActivity() != null) {
                ((BaseActivity) getActivity()).showLoadingView();
            }
            if (isEditModel) {
                updateTrip();
            } else {
                uploadTrip();
            }
        }
    }


    /**
     * Sends the edited model to user_activities/<id>.json with PUT. The photo list captured here
     * goes to parsingResponseData so that server photos can be matched to local files by index. A
     * 403 gets its own message and any other error a generic one. Both clear isUploading so the
     * user can retry, and a JSONException skips sending.
     */
    private void updateTrip() {
        try {
            mUserActivityModel.topic = tripTitle;  // 游记标题
            mUserActivityModel.desc = desc;        // 游记描述
            mUserActivityModel.district_id = district.id;
            mUserActivityModel.madeAt = made_at;   // 游记日期
            final List<Photo> photos = mAdapter.getOriginalData();
            mUserActivityModel.photos = photos;  // 上传图片列表
            String json = GsonHelper.getGsonInstance().toJson(mUserActivityModel);
            JSONObject params = new JSONObject(json);
            JSONRequest request = AppClientManager.doRequest(Request.Method.PUT, String.format("user_activities/%d.json", mUserActivityModel.id), params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            parsingResponseData(photos, response);
                            hiddenLoadingView();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            hiddenLoadingView();
                            if (error.networkResponse != null && error.networkResponse.statusCode == 403) {
                                ToastUtil.show("做坏事，被拉黑");
                                isUploading = false;
                            } else {
                                ToastUtil.show("氢游记上传失败，请检查网络");
                                isUploading = false;
                            }
                        }

                    });
            isUploading = true;
            AppClientManager.addToRequestQueue(request, "upload_trip");

        } catch (JSONException e) {

        }
    }

    /**
     * Follows the same flow as updateTrip but POSTs to user_activities.json, and first reports
     * fromView to analytics.
     */
    public void uploadTrip() {
        try {
            MobclickAgentUtil.onEvent("create_activity_from", mUserActivityModel.fromView);
            mUserActivityModel.topic = tripTitle;  // 游记标题
            mUserActivityModel.desc = desc;        // 游记描述
            mUserActivityModel.district_id = district.id;
            mUserActivityModel.madeAt = made_at;   // 游记日期
            final List<Photo> photos = mAdapter.getOriginalData();
            mUserActivityModel.photos = photos;  // 上传图片列表
            String json = GsonHelper.getGsonInstance().toJson(mUserActivityModel);
            JSONObject params = new JSONObject(json);
            JSONRequest request = AppClientManager.doRequest(Request.Method.POST, "user_activities.json", params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            parsingResponseData(photos, response);
                            hiddenLoadingView();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            hiddenLoadingView();
                            if (error.networkResponse != null && error.networkResponse.statusCode == 403) {
                                ToastUtil.show("做坏事，被拉黑");
                                isUploading = false;
                            } else {
                                ToastUtil.show("氢游记上传失败，请检查网络");
                                isUploading = false;
                            }
                        }

                    });
            isUploading = true;
            AppClientManager.addToRequestQueue(request, "upload_trip");

        } catch (JSONException e) {

        }
    }

    /**
     * Handles a successful save: it removes the local draft, stores the returned token, queues
     * photos that still need uploading, posts events and closes the activity. Any exception is
     * swallowed, including a missing data, user_activity or token key, and the activity then stays
     * open.
     */
    private void parsingResponseData(List<Photo> photos, JSONObject response) {
        if (response != null) {
            try {
                // Deletes the local Realm draft this screen was opened from, now that the server
                // has the trip.
                if (localTripId > 0) {
                    ActivityObject object = RealmHelper.getInstance().getRealm().where(ActivityObject.class).equalTo("id", localTripId).findFirst();
                    RealmHelper.getInstance().removeObject(object);
                }

                JSONObject data = response.getJSONObject("data");
                UserActivityModel hasCreateModel = GsonHelper.jsonToType(data.getString("user_activity"), UserActivityModel.class);
                String token = data.getString("token");
                // 后台返回了新的token
                SharedSqliteUtils.addUploadToken(token);
                // 后台返回了图片判断是否要继续运行上传
                RealmList<RealmPhotoObject> realmPhotoObjects = new RealmList<>();
                try {
                    // A server photo without a url has no uploaded file yet, and it is paired with
                    // the local photo at the same index i, so the server must return photos in the
                    // order sent. For example, if photos 0 and 2 lack urls, records are built from
                    // local photos 0 and 2. An index past the local list throws and is caught,
                    // keeping the records built so far.
                    if (hasCreateModel.photos != null) {
                        int size = hasCreateModel.photos.size();
                        for (int i = 0; i < size; i++) {
                            Photo photo = hasCreateModel.photos.get(i);
                            if (StringUtil.emptyOrNull(photo.url)) {
                                Photo localPhoto = photos.get(i);
                                photo.savedPath = localPhoto.savedPath;
                                photo.imageWidth = localPhoto.imageWidth;
                                photo.imageHeight = localPhoto.imageHeight;
                                RealmPhotoObject RealmPhotoObject = new RealmPhotoObject();
                                RealmPhotoObject.setUserActivityId(hasCreateModel.id);
                                RealmPhotoObject.setPhotoId(photo.id);

                                RealmPhotoObject.setImageWidth(localPhoto.imageWidth);
                                RealmPhotoObject.setImageHeight(localPhoto.imageHeight);

                                RealmPhotoObject.setSavedPath(localPhoto.savedPath);
                                RealmPhotoObject.setUploadState(0);

                                realmPhotoObjects.add(RealmPhotoObject);
                            }
                        }
                    }
                } catch (Exception ex) {

                }
                // Any pending photo hands the trip to PhotoUploadManager; with none pending, the
                // trip is complete now.
                boolean isNeedUpload = realmPhotoObjects.size() != 0;

                if (isNeedUpload) {
                    RealmActivityObject realmActivityObject = new RealmActivityObject();
                    realmActivityObject.setUserActivityId(hasCreateModel.id);
                    realmActivityObject.setPhotos(realmPhotoObjects);
                    realmActivityObject.setUploadState(0);
                    realmActivityObject.setErrorCount(0L);
                    realmActivityObject.setSuccessCount(0L);
                    realmActivityObject.setTotalCount(realmPhotoObjects.size());

                    // The record is written inside a Realm transaction. copyToRealmOrUpdate
                    // updates a record with the same primary key instead of adding one, and its
                    // managed result is what the upload manager receives.
                    RealmHelper.getInstance().getRealm().beginTransaction();
                    RealmActivityObject realmObject = RealmHelper.getInstance().getRealm().copyToRealmOrUpdate(realmActivityObject);
                    RealmHelper.getInstance().getRealm().commitTransaction();

                    // Counts saves that queued uploads. Once the stored count passes 3, the tip
                    // view is hidden on later opens.
                    int count = tipViewShowCount + 1;
                    SharedSqlite.getInstance().addValue("tipViewShowCount", count);

                    PhotoUploadManager.getInstance().addUploadModel(realmObject);

                    // A new trip posts PhotoSuccess and BackToRootActivity. An edited trip posts
                    // nothing here.
                    if (!isEditModel) {
                        EventBus.getDefault().post(new PhotoSuccess());
                        EventBus.getDefault().post(new BackToRootActivity());
                    }
                } else {
                    // With nothing left to upload, a new trip returns to the root screen,
                    // refreshes the trip list and shows a snack bar for 2500 ms.
                    if (!isEditModel) {
                        EventBus.getDefault().post(new BackToRootActivity());
                        EventBus.getDefault().post(new TripListUpdate());
                        GlobalUtils.showSnakeBarWithUserActivity(hasCreateModel.id, true, 2500L);
                    }
                }

                // An edited trip posts the server's model to any registered subscriber, whether or
                // not uploads were queued.
                if (isEditModel) {
                    EventBus.getDefault().post(hasCreateModel);
                    LogUtils.d("post serverBackObject");
                }

                getActivity().finish();

            } catch (Exception e) {
            }
        }
    }

    /**
     * Replaces the adapter content with the incoming list, unsorted and without merging. The
     * placeholder is appended below 9 items, which changes the event's own list.
     */
    public void onEvent(MessagePhotoList photoList) {
        isDataChanged = true;
        if (photoList.list.size() < 9) {
            Photo photo = new Photo();
            photo.isPlaceHolder = true;
            photoList.list.add(photo);
        }
        mAdapter.setContentData(photoList.list);
        updatePhotoView();

    }

    /**
     * Copies id and name into the existing district object and sets poi_id on the model.
     * getLocationInfo also calls this handler with the nearest destination.
     */
    public void onEvent(Destination destination) {
        isDataChanged = true;
        district.id = destination.id;
        district.name = destination.name;
        mUserActivityModel.poi_id = destination.poi_id;
        updateDestinationText();
        MobclickAgentUtil.onEvent("setup_activity_district");
    }

    /**
     * Takes the text returned from the description editor.
     */
    public void onEvent(MessageEvent event) {
        isDataChanged = true;
        descView.setText(event.message);
    }

    /**
     * Imports notes. A note with an image url becomes a photo captioned with its description, and
     * a note without one adds its description as a new line of the description text. The photos
     * are merged with the existing ones and sorted oldest first. The earliest sets the date for a
     * new trip and stores its coordinates, but no destination lookup is started here.
     */
    public void onEvent(CYJNoteEvent event) {
        isDataChanged = true;
        if (event.list != null) {
            mUserActivityModel.from = "bradalor";
            List<Photo> photos = new ArrayList<>();
            if (mAdapter != null) {
                List<Photo> originData = mAdapter.getOriginalData();
                if (originData != null && originData.size() > 0) {
                    photos.addAll(originData);
                }
            }

            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(descView.getText().toString());

            for (CYJNote note : event.list) {
                boolean isHasPhoto = note.photo != null && !StringUtil.isEmpty(note.photo.image_url);
                if (isHasPhoto) {

                    Photo photo = note.photo.getOriginPhoto();
                    photo.caption = note.description;
                    photos.add(photo);
                } else {
                    if (StringUtil.isNotEmpty(note.description)) {
                        stringBuilder.append("\n").append(note.description);
                    }
                }
            }

            Collections.sort(photos, new Comparator<Photo>() {
                @Override
                public int compare(Photo lhs, Photo rhs) {
                    return compareTime(lhs.dateToken, rhs.dateToken);
                }
            });

            if (photos.size() > 0) {
                Photo photo = photos.get(0);
                if (!isEditModel) {
                    defaultTravelTime = photo.dateToken;
                    updateTravelDateView();
                }
                if (photo.exifLat > 0 && photo.exifLng > 0) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("latitude=").append(photo.exifLat).append("&longitude=").append(photo.exifLng);
                    SharedSqlite.getInstance().addValue(SharedSqliteUtils.lat_lng, sb.toString());
                }
            }


            // trim drops the leading newline when the description was empty. For example, an empty
            // description with note "A" builds "\nA" and shows "A".
            descView.setText(stringBuilder.toString().trim());
            if (photos.size() < 9) {
                Photo photo = new Photo();
                photo.isPlaceHolder = true;
                photos.add(photo);
            }

            mAdapter.setContentData(photos);

            updatePhotoView();

        }

        // Logged even when the event list is null.
        MobclickAgentUtil.onEvent("import_from_ctrip");
    }

    /**
     * Merges imported photos with the existing ones, sorts them oldest first and lets the earliest
     * set the date for a new trip. Unlike the other handlers it neither stores coordinates nor
     * sets isDataChanged.
     */
    public void onEvent(CTripNoteEvent event) {
        List<Photo> photos = new ArrayList<>();

        if (mAdapter != null) {
            List<Photo> originData = mAdapter.getOriginalData();
            if (originData != null && originData.size() > 0) {
                photos.addAll(originData);
            }
        }

        photos.addAll(event.list);

        Collections.sort(photos, new Comparator<Photo>() {
            @Override
            public int compare(Photo lhs, Photo rhs) {
                return compareTime(lhs.dateToken, rhs.dateToken);
            }
        });

        if (photos.size() > 0) {
            Photo photo = photos.get(0);
            if (!isEditModel) {
                defaultTravelTime = photo.dateToken;
                updateTravelDateView();
            }
        }

        if (photos.size() < 9) {
            Photo photo = new Photo();
            photo.isPlaceHolder = true;
            photos.add(photo);
        }

        mAdapter.setContentData(photos);

        updatePhotoView();
    }

    /**
     * Network callbacks can run after the fragment is detached, and the null check then skips
     * hiding.
     */
    @Override
    public void hiddenLoadingView() {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).hiddenLoadingView();
        }
    }

    /**
     * Replaces the categories with the returned list and refreshes the tag text.
     */
    public void onEvent(TagEvent event) {
        mUserActivityModel.categories = event.data;
        generateTags();
        MobclickAgentUtil.onEvent("add_tag");
    }

}
