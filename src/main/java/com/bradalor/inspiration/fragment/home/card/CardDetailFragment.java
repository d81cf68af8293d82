/*
 * Shows the detail page of one card, fetched by id over the network, and lets the user add it to
 * or remove it from a wish list. onCreate reads the card id, onCreateView inflates and binds the
 * views, and onViewCreated starts loadData, whose success callback runs fillData. fillData stores
 * the model in mCardDetailModel, and the options menu, click handlers and wish toggling all read
 * that shared field. The favourite menu item appears only after the model is stored, because
 * fillData invalidates the menu. Toggling the wish state flips it before the request is sent and
 * flips it back if the request fails.
 */
package com.bradalor.inspiration.fragment.home.card;

import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.object.ObjectRequest;
import com.bradalor.inspiration.base.fragment.BaseFragment;
import com.bradalor.inspiration.model.V1.ActivityCollection;
import com.bradalor.inspiration.model.V1.CardDetailModel;
import com.bradalor.inspiration.model.V1.Category;
import com.bradalor.inspiration.model.V1.UserActivityModel;
import com.bradalor.inspiration.model.event.UserWishListUpdate;
import com.bradalor.inspiration.model.event.WishListUpdate;
import com.bradalor.inspiration.utils.ImageLoaderUtils;
import com.bradalor.inspiration.utils.LogUtils;
import com.bradalor.inspiration.utils.MobclickAgentUtil;
import com.bradalor.inspiration.utils.StringUtil;
import com.bradalor.inspiration.utils.ToastUtil;
import com.bradalor.inspiration.utils.movement.BackgroundLinkMovementMethod;
import com.bradalor.inspiration.view.imageview.RatioProgressAbleImageView;
import com.bradalor.inspiration.view.textview.ExpandableTextView;
import com.ta.utdid2.android.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CardDetailFragment extends BaseFragment {

    @InjectView(R.id.headerImage)
    RatioProgressAbleImageView headerImage;
    @InjectView(R.id.titleView)
    TextView titleView;
    @InjectView(R.id.userView)
    TextView userView;
    @InjectView(R.id.createLocationView)
    TextView createLocationView;
    @InjectView(R.id.cardDetail)
    TextView cardDetail;
    @InjectView(R.id.wikiLayout)
    View wikiLayout;
    @InjectView(R.id.wikiDetailView)
    TextView wikiDetailView;
    @InjectView(R.id.tripLayout)
    View tripLayout;
    @InjectView(R.id.photoLayout)
    View photoLayout;
    @InjectView(R.id.tripImage)
    RatioProgressAbleImageView tripImage;
    @InjectView(R.id.tripUserNameView)
    TextView tripUserNameView;
    @InjectView(R.id.tripTitleView)
    TextView tripTitleView;
    @InjectView(R.id.item_desc)
    ExpandableTextView tripDetailView;
    @InjectView(R.id.iGoneLayout)
    TextView iGoneLayout;
    @InjectView(R.id.tripBottomBtn)
    TextView tripBottomBtn;
    @InjectView(R.id.loadingView)
    View loadingView;

    /**
     * Set in onCreate from the fragment arguments and sent as the id in loadData's request.
     */
    public long cardId;
    /**
     * Null until fillData receives a non-null model; the menu, the click handlers and
     * updateFavState read it.
     */
    private CardDetailModel mCardDetailModel;
    /**
     * Becomes true when the trip description already fits or the user taps the more control; while
     * false, the more control is shown.
     */
    private boolean isExpand = false;
    @InjectView(R.id.item_more_text)
    View item_more_text;

    /**
     * Passes the extras through as the fragment arguments, so they must hold the "cardId" entry
     * that onCreate reads.
     */
    public static CardDetailFragment newInstance(Bundle extras){
        CardDetailFragment chatFragment = new CardDetailFragment();
        chatFragment.setArguments(extras);
        return chatFragment;
    }

    public CardDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before any view exists, so loadData in onViewCreated already has the id.
        cardId = getLongFromBundle("cardId");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_card_detail_view, container, false);
        // Binds the annotated fields before returning, so every field is set by the time
        // onViewCreated runs.
        ButterKnife.inject(this, view);
        // Without this, onCreateOptionsMenu is never called and the favourite item never appears.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Builds a trip draft from the loaded card: id 0, the card's topic, its id as
        // inspiration_activity_id, one category per activity collection and a source label. It
        // then opens trip creation with the card's district.
        iGoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserActivityModel uam = new UserActivityModel();
                uam.id = 0L;
                uam.topic = mCardDetailModel.topic;
                uam.inspiration_activity_id = mCardDetailModel.id;
                List<Category> categories = new ArrayList<>();
                for (ActivityCollection activityCollection : mCardDetailModel.activity_collections){
                    categories.add(activityCollection.activity_category);
                }
                uam.categories = categories;
                uam.fromView = "心愿单签到";
                ActivityController.openCreateTripActivity(getActivity(), uam, mCardDetailModel.district);
            }
        });
        // Called after the click listener is attached, so the listener is already in place when
        // the data arrives.
        loadData();
    }

    public void loadData(){
        // The request is tagged "getCardDetail". On failure the error listener hides the loading
        // view, and ObjectErrorListener shows the network error.
        AppClientManager.addToRequestQueue(AppClientManager.getCardDetail(cardId, new Response.Listener<CardDetailModel>() {
            @Override
            public void onResponse(CardDetailModel cardDetailModel) {
                fillData(cardDetailModel);
            }
        }, new ObjectRequest.ObjectErrorListener<CardDetailModel>() {
            @Override
            public void onRequestError(VolleyError error, boolean fromCache) {
                // A null activity means the fragment is detached, so the views are left alone.
                if (getActivity() != null) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        }), "getCardDetail");
    }

    private void fillData(final CardDetailModel cardDetailModel) {
        // A null model or a detached fragment skips everything, including hiding the loading view.
        if (cardDetailModel != null && getActivity() != null){
            mCardDetailModel = cardDetailModel;
            // Rebuilds the menu now that mCardDetailModel is set, so onCreateOptionsMenu adds the
            // favourite item.
            getActivity().invalidateOptionsMenu();
            if (cardDetailModel.photo != null){
                headerImage.setWHRatio(cardDetailModel.photo.getRatio());
                ImageLoaderUtils.displayPic(cardDetailModel.photo.url, headerImage, true, true, null);
            }
            titleView.setText(cardDetailModel.topic);
            if (mCardDetailModel.user != null){
                userView.setVisibility(View.VISIBLE);
                userView.setText(String.format("@%s", mCardDetailModel.user.name));
                userView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityController.openPeopleActivity(getActivity(),mCardDetailModel.user.id);
                    }
                });
            }else {
                userView.setVisibility(View.GONE);
            }
            if (mCardDetailModel.district != null){
                createLocationView.setVisibility(View.VISIBLE);
                // The prefix is used only when a user is shown, so the text is either the prefix
                // followed by the district name or the district name alone.
                String prefix = "";
                if (mCardDetailModel.user != null){
                    prefix = "发现于";
                }
                createLocationView.setText(String.format("%s%s", prefix, cardDetailModel.district.name));
            }else {
                createLocationView.setVisibility(View.GONE);
            }
            cardDetail.setText(cardDetailModel.introduce);
            // The wiki section is shown only when the tip is non-empty.
            boolean isWiki = !StringUtil.emptyOrNull(cardDetailModel.tip);
            wikiLayout.setVisibility(isWiki ? View.VISIBLE : View.GONE);
            if (isWiki) {
                // Turns the tip into HTML: carriage returns are dropped, newlines become <br>,
                // each #text# pair is wrapped in <b>, and then every # is removed. For example,
                // "Hours#Open daily#\r\nok" becomes "Hours<b>Open daily</b><br>ok".
                String content = cardDetailModel.tip.replaceAll("\r", "").replaceAll("\n", "<br>").replaceAll("#[^#]+#","<b>$0</b>").replace("#","");
                Spanned text = Html.fromHtml(content);
                wikiDetailView.setMovementMethod(BackgroundLinkMovementMethod.getInstance());
                wikiDetailView.setText(text);
                // Each link parsed from the HTML gets a ClickableURLSpan carrying its URL and
                // visible text, plus a link-colour span over the same range.
                if(text instanceof Spannable){
                    int end = text.length();
                    Spannable sp = (Spannable)text;
                    URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                    for(URLSpan uri : urls){
                        int start = sp.getSpanStart(uri);
                        int spEnd = sp.getSpanEnd(uri);
                        sp.setSpan(new ClickableURLSpan(uri.getURL(), text.subSequence(start,spEnd).toString()), start, spEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        sp.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.font_link)), start, spEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    if(Linkify.addLinks(sp, Linkify.EMAIL_ADDRESSES|Linkify.WEB_URLS)){
                    }
                    // Sets the text again with the modified spannable so the added spans are
                    // shown.
                    wikiDetailView.setText(sp);
                }
            }
            // A non-null user_activity turns on the trip section; its user is read without a null
            // check.
            boolean isTrip = cardDetailModel.user_activity != null;
            LogUtils.d("user_activity:"+isTrip);
            tripLayout.setVisibility(isTrip ? View.VISIBLE : View.GONE);
            if (isTrip) {
                tripUserNameView.setText(cardDetailModel.user_activity.user.name);
                tripUserNameView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityController.openPeopleActivity(getActivity(), mCardDetailModel.user_activity.user.id);
                    }
                });
                tripTitleView.setText(cardDetailModel.user_activity.topic);
                // An empty description hides both the text and the more control. Otherwise the
                // text is trimmed first and the more control is hidden until the check below.
                if(StringUtil.emptyOrNull(cardDetailModel.user_activity.desc)){
                    tripDetailView.setVisibility(View.GONE);
                    item_more_text.setVisibility(View.GONE);
                }else {
                    tripDetailView.setVisibility(View.VISIBLE);
                    item_more_text.setVisibility(View.GONE);
                    tripDetailView.setIsNeedTrim(true);
                    tripDetailView.setText(cardDetailModel.user_activity.desc);
                    // If the trimmed text already shows everything, isExpand is set, so the more
                    // control stays hidden.
                    if(tripDetailView.isFullDisplayed()){
                        isExpand = true;
                    }

                    if(!isExpand){
                        item_more_text.setVisibility(View.VISIBLE);
                        // Tapping turns trimming off, shows the full text, records the expansion
                        // and hides the control itself.
                        item_more_text.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                tripDetailView.setIsNeedTrim(false);
                                tripDetailView.displayAll();
                                isExpand = true;
                                item_more_text.setVisibility(View.GONE);
                            }
                        });
                    }
                }
                float ratio = 0;
                String imageUrl = null;

                // The image source is chosen in order: the single photo if its url is non-empty,
                // otherwise the first entry of photos. The ratio comes from the same photo, and
                // ratio stays 0 when neither exists.
                if(cardDetailModel.user_activity.photo!=null && !StringUtil.emptyOrNull(cardDetailModel.user_activity.photo.url)){
                    imageUrl = cardDetailModel.user_activity.photo.url;
                    ratio = cardDetailModel.user_activity.photo.getRatio();
                }else if (cardDetailModel.user_activity.photos != null && cardDetailModel.user_activity.photos.size() > 0){
                    imageUrl = cardDetailModel.user_activity.photos.get(0).url;
                    ratio = cardDetailModel.user_activity.photos.get(0).getRatio();
                }
                if(!StringUtil.emptyOrNull(imageUrl)){
                    tripImage.setWHRatio(ratio);
                    ImageLoaderUtils.displayPic(imageUrl, tripImage);
                    tripImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The viewer opens at index 0 of photos only when that list is
                            // non-empty, so an image taken from the single photo field alone does
                            // nothing on tap.
                            if (cardDetailModel.user_activity.photos != null && cardDetailModel.user_activity.photos.size() > 0) {
                                ActivityController.openImageViewActivity(getActivity(), cardDetailModel.user_activity.photos, 0);
                            }
                        }
                    });
                }else {
                    // With no usable image, the whole photo area is hidden rather than just the
                    // image view.
                    photoLayout.setVisibility(View.GONE);
                }
                tripBottomBtn.setText("更多氢游记");
                tripBottomBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgentUtil.onEvent("view_activities_from_inspiration");
                        // The trip list is looked up by the trip's own inspiration_activity_id.
                        ActivityController.openTripListActivityByInspirationActivityId(getActivity(), mCardDetailModel.user_activity.inspiration_activity_id);
                    }
                });
            }
            // Hides the loading view once data is shown.
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuItem fav;
        // Until fillData has stored a model, no favourite item is inflated.
        if(mCardDetailModel!=null){
            inflater.inflate(R.menu.menu_fav, menu);
            fav = menu.findItem(R.id.action_fav);
            StateListDrawable d = (StateListDrawable) getResources().getDrawable(R.drawable.selector_menu_fav);
            int[] state = new int[1];
            // A wished card selects the checked state of the selector and an unwished card selects
            // the empty state. The drawable the selector picks for that state becomes the item's
            // icon.
            state[0] = mCardDetailModel.wished ? android.R.attr.state_checked : android.R.attr.state_empty;
            if (d != null) {
                d.setState(state);
                fav.setIcon(d.getCurrent());
            }
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Toggles the wish state for the favourite item and still returns the base class result.
        if(item.getItemId()==R.id.action_fav){
            updateFavState();
        }
        return super.onOptionsItemSelected(item);
    }

    private void updateFavState(){
        // Does nothing without a loaded model, a network connection or authorization.
        if(mCardDetailModel==null || !ActivityController.isNetWorkConnected())
            return;
        if(!ActivityController.checkAuthorization(getActivity())){
            return;
        }
        // Flips the state before the request so the icon changes at once. The new value is
        // captured in wished, so the callbacks use the value this request sent.
        mCardDetailModel.wished = !mCardDetailModel.wished;
        final boolean wished = mCardDetailModel.wished;
        Request<String> stringRequest = AppClientManager.doWishRequest(mCardDetailModel.id, mCardDetailModel.wished ? "add" : "remove", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if(wished){
                    ToastUtil.show("已加入旅行心愿单");
                }
                EventBus.getDefault().post(new WishListUpdate(mCardDetailModel.id, wished));
                EventBus.getDefault().post(new UserWishListUpdate());
                MobclickAgentUtil.onEvent(wished ? "wish_inspiration" : "unwish_inspiration");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On failure the flag is flipped back and the menu redrawn, so the icon matches
                // the state before the tap.
                mCardDetailModel.wished = !mCardDetailModel.wished;
                if (getActivity() != null) {
                    getActivity().invalidateOptionsMenu();
                }
            }
        });
        // Redraws the menu immediately so the icon shows the new state while the request is
        // pending.
        getActivity().invalidateOptionsMenu();
        AppClientManager.addToRequestQueue(stringRequest, "doWishRequest");
    }
    /**
     * Opens a link from the wiki text with an ACTION_VIEW intent. Its look is set to the link
     * colour without the underline that ClickableSpan's default drawing adds.
     */
    private class ClickableURLSpan extends ClickableSpan {
        private String mUrl;
        private String name;

        public ClickableURLSpan(String url, String name) {
            mUrl = url;
            this.name = name;
        }

        @Override
        public void onClick(View view) {
            try {
                // When the URL has an "=" after its first character, only the part after the last
                // "=" is opened; for example "go?target=page" opens "page". The stored URL is
                // replaced, so later taps start from the shortened value.
                if(!StringUtils.isEmpty(mUrl) && (mUrl.lastIndexOf("=") > 0)){
                    mUrl = mUrl.substring(mUrl.lastIndexOf("=") + 1);
                }
                Uri uri = Uri.parse(mUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                getActivity().startActivity(intent);
            } catch (Exception e) {
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Sets only the colour and does not call super, so the default link colour and
            // underline are not applied.
            ds.setColor(getActivity().getResources().getColor(R.color.font_link));
        }
    }
}
