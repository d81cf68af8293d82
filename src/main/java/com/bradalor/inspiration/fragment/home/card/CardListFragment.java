/*
 * Pages through a list of cards in a ViewPager, one CardDisplayFragment per card, with view, wish
 * and share buttons that act on the card on screen. fillData appends cards to datas, makes the
 * first one current, installs a fresh pager adapter and reports "1 of N" to the host.
 * onPageSelected keeps currentDisplalyModel and the host's position display in step with the
 * pager. onClick reads currentDisplalyModel for every button. The host activity receives position
 * updates only if it implements OnCardViewChangedListener.
 */
package com.bradalor.inspiration.fragment.home.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.activities.share.CardShareActivity;
import com.bradalor.inspiration.activities.trip.TripFilterActivity;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.base.fragment.BaseFragment;
import com.bradalor.inspiration.model.V1.CardModel;
import com.bradalor.inspiration.utils.ImageLoaderUtils;
import com.bradalor.inspiration.utils.ToastUtil;
import com.bradalor.inspiration.view.imageview.RatioProgressAbleImageView;

import java.util.ArrayList;
import java.util.List;

public class CardListFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {


    public long categoryId;

    private SectionsPagerAdapter mPagerAdapter;
    public ViewPager mViewPager;

    public ImageButton viewButton;
    public ImageButton favButton;
    public ImageButton shareButton;

    /**
     * Backing list for the pager adapter. It is created in onCreate, and both getItem and getCount
     * read it directly.
     */
    List<CardModel> datas;

    /**
     * Holds the host activity only when it implements the interface, and is set to null on detach.
     */
    private OnCardViewChangedListener mListener;

    public interface OnCardViewChangedListener {
        /**
         * current is 1-based, and count is the total number of cards.
         */
        void onCardViewChanged(int current, int count);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        datas = new ArrayList<>();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.layout_card_list, container, false);


        mViewPager = (ViewPager) rootView.findViewById(R.id.viewPager);

        viewButton = (ImageButton) rootView.findViewById(R.id.viewButton);
        favButton = (ImageButton) rootView.findViewById(R.id.favButton);
        shareButton = (ImageButton) rootView.findViewById(R.id.shareButton);

        viewButton.setOnClickListener(this);
        favButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        return rootView;
    }

    public void goDetail(View v) {
        ToastUtil.show("goDetail");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewPager.addOnPageChangeListener(this);
    }


    /**
     * A null response changes nothing. Otherwise the cards are appended to what datas already
     * holds, and a new adapter is built. For example, a first call with 3 cards reports (1, 3) to
     * the listener.
     */
    private void fillData(List<CardModel> response) {
        if (response != null) {
            datas.addAll(response);
            if (datas.size() > 0) {
                // The first card becomes current here, because setting the adapter does not
                // deliver the initial page through onPageSelected, and the buttons need a card
                // right away.
                currentDisplalyModel = datas.get(0);
            }
            mPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
            mViewPager.setAdapter(mPagerAdapter);
            // Keeps up to four pages on each side of the current one alive instead of rebuilding
            // them.
            mViewPager.setOffscreenPageLimit(4);

            if (mListener != null) {
                mListener.onCardViewChanged(1, datas.size());
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        if (mListener != null) {
            // The pager position is 0-based, so it is shifted for display. For example, the third
            // page (position 2) reports (3, datas.size()).
            mListener.onCardViewChanged(position + 1, datas.size());
        }

        currentDisplalyModel = datas.get(position);

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Builds one CardDisplayFragment per entry in datas. FragmentStatePagerAdapter destroys pages
     * that move out of range and saves their state.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The card is passed by field and through arguments. CardDisplayFragment skips
            // filling its views when neither provides a card.
            CardDisplayFragment fragment = new CardDisplayFragment();
            CardModel baseModel = datas.get(position);
            fragment.mCardModel = baseModel;
            Bundle args = new Bundle();
            // When the system recreates a page, only its arguments survive and the mCardModel
            // field does not, which is why the card is also parcelled here.
            args.putParcelable("mCardModel", baseModel);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Every page has an empty title.
            return "";
        }
    }

    @Override
    public void onClick(View v) {
        // Until fillData has supplied at least one card, there is no current card and all three
        // buttons do nothing.
        if (currentDisplalyModel == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.favButton:
                // Sends an "add" wish for the current card's id. Both callbacks are empty, so the
                // user sees no result either way.
                AppClientManager.addToRequestQueue(AppClientManager.doWishRequest(currentDisplalyModel.id, "add", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                }), "doWishRequest");
                break;
            // The braces give this case its own scope, so the shareButton case can declare another
            // variable named intent.
            case R.id.viewButton: {
                Intent intent = new Intent(getActivity(), TripFilterActivity.class);
                intent.putExtra("inspiration_activity_id", currentDisplalyModel.id);
                getActivity().startActivity(intent);
            }
            break;
            case R.id.shareButton:
                Intent intent = new Intent(getActivity(), CardShareActivity.class);
                Bundle bundle = new Bundle();
                // The whole card is parcelled under the "CardDetailModel" key for the share
                // screen.
                bundle.putParcelable("CardDetailModel", currentDisplalyModel);
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
                break;
        }

    }

    /**
     * The card currently on screen. It is set by fillData and onPageSelected, and read by onClick.
     */
    private CardModel currentDisplalyModel;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        try {
            // A host that does not implement the interface causes a ClassCastException. The
            // exception is caught, so mListener stays null and position callbacks are skipped.
            mListener = (OnCardViewChangedListener) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();

        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared so that page changes after detach do not call into the old activity.
        mListener = null;
    }


    /**
     * Shows one card's image, topic and summary inside a CardView.
     */
    public static class CardDisplayFragment extends BaseFragment implements View.OnClickListener {

        private CardView mCardView;
        public CardModel mCardModel;

        private RatioProgressAbleImageView imageView;
        private TextView titleView;
        private TextView detailView;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.layout_card_view, container, false);

            mCardView = (CardView) rootView.findViewById(R.id.cardView);
            imageView = (RatioProgressAbleImageView) rootView.findViewById(R.id.imageView);
            titleView = (TextView) rootView.findViewById(R.id.titleView);
            detailView = (TextView) rootView.findViewById(R.id.detailView);
            return rootView;
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            mCardView.setOnClickListener(this);

            // The directly assigned field takes priority. The arguments are read only when the
            // field is null, as happens after recreation.
            if (mCardModel == null && getArguments() != null) {
                mCardModel = getArguments().getParcelable("mCardModel");
            }

            if (mCardModel != null) {
                titleView.setText(mCardModel.topic);
                detailView.setText(mCardModel.summary);

                // The card image is loaded from its cropping_url.
                ImageLoaderUtils.displayPic(mCardModel.cropping_url, imageView);


            }

        }

        @Override
        public void onClick(View view) {

        }
    }


}
