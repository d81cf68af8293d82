/*
 * Shows a destination's wiki as swipeable pages. onCreate reads the destination and a starting
 * page index from the intent, then loadData flattens the shared WiKiDataAuxiliaryUtils category
 * list into one page list that backs the pager adapter. Whenever a page is shown, the title is set
 * from that page and the page index and page title are saved per destination ID through
 * SharedPreferencesManager. A mask view laid over the pager feeds every touch to a pinch detector
 * and then on to the pager, so swipes still work and a pinch-in calls onFloatClick on the visible
 * fragment.
 */
package com.bradalor.inspiration.activities.v2.wiki;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.base.activity.BaseActivity;
import com.bradalor.inspiration.fragment.wiki.DestinationWikiDetailFragment;
import com.bradalor.inspiration.manager.SharedPreferencesManager;
import com.bradalor.inspiration.model.V2.wiki.WiKiDataAuxiliaryUtils;
import com.bradalor.inspiration.model.V2.wiki.WikiDestination;
import com.bradalor.inspiration.model.V2.wiki.WikiModel;
import com.bradalor.inspiration.model.V2.wiki.WikiPage;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class DestinationWikiDetailActivity extends BaseActivity {

	SectionsPagerAdapter mSectionsPagerAdapter;
	ViewPager mViewPager;
	View loading;
	WikiDestination destination;
	long totalCount;
	ArrayList<WikiPage> pages = new ArrayList<WikiPage>();
	long currentDestinationID = 0;
	/**
	 * Starts from the "currentPage" extra, then follows onPageSelected; it also picks the visible
	 * fragment through its pager tag.
	 */
	int currentDestinationPageIndex = 0;
	/**
	 * Chinese name, a space, then English name; stays null when no destination extra was given.
	 */
	String currentWaterMark = null;
	String currentTitleName = null;
	boolean currentReLoadDataFlag = false;
	View maskView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_destination_wiki_detail);
		configToolBar();
		if (isContainsKey("wiki_destination")) {
			destination = (WikiDestination) getIntent().getExtras().getParcelable("wiki_destination");
		}
		currentDestinationPageIndex = getIntFromBundle("currentPage");
		if (destination != null) {
			currentDestinationID = destination.id;
			currentWaterMark = destination.name_zh_cn + " " + destination.name_en;
			currentTitleName = destination.name_zh_cn;
			currentReLoadDataFlag = false;
		}
		initViews();
		// Must run after initViews, because loadData sets the adapter on mViewPager.
		loadData(WiKiDataAuxiliaryUtils.INSTANCE.getWikiOriginItems());
	}

	private void initViews() {

		loading = findView(R.id.loading_layout);
		mViewPager = (ViewPager) findView(R.id.destination_detail_pager);
		maskView = findView(R.id.touck_mask_view);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				currentDestinationPageIndex = position;
				WikiPage wikiPage = pages.get(currentDestinationPageIndex);
				setTitle(String.format("%s | %s", wikiPage.getTitle(), getString(wikiPage.getSelfCategory())));
				SharedPreferencesManager.getInstance().setWikiPageIndexByID(currentDestinationID, currentDestinationPageIndex);
				SharedPreferencesManager.getInstance().setWikiHistoryTextByID(currentDestinationID, wikiPage.getTitle());
				MobclickAgent.onEvent(DestinationWikiDetailActivity.this, "tips_sideslip");
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		final ScaleGestureDetector mScaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
				// A factor below 1.0 means the fingers are moving together; it can fire on several
				// onScale events within one pinch.
				if (scaleGestureDetector.getScaleFactor() < 1.0) {
					getCurrentDisplayFragment().onFloatClick();
				}
				return true;
			}
		});

		maskView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mScaleDetector.onTouchEvent(event);
				// The mask covers the pager, so without this forwarding swipes would never reach
				// it.
				mViewPager.dispatchTouchEvent(event);
				return false;
			}
		});
	}

	public void loadData(List<WikiModel> response) {
		if (response != null) {
			for (WikiModel wikiModel : response) {
				for (WikiPage wikiPage : wikiModel.getPages()) {
					// Pages are appended in category order, so categories with 3 and 2 pages give
					// pager indexes 0–4, and the second category starts at index 3.
					wikiPage.setCategoryType(wikiModel.getCategoryType());
					pages.add(wikiPage);
				}
			}
			mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
			mViewPager.setAdapter(mSectionsPagerAdapter);
			// Keeps up to five pages on each side of the current one alive.
			mViewPager.setOffscreenPageLimit(5);
			// An out-of-range saved index, such as 7 with 5 pages, leaves the pager on page 0 with
			// no title set and nothing saved.
			if (currentDestinationPageIndex >= 0 && currentDestinationPageIndex < pages.size()) {
				mViewPager.setCurrentItem(currentDestinationPageIndex);
				WikiPage wikiPage = pages.get(currentDestinationPageIndex);
				setTitle(String.format("%s | %s", wikiPage.getTitle(), getString(wikiPage.getSelfCategory())));
				SharedPreferencesManager.getInstance().setWikiPageIndexByID(currentDestinationID, currentDestinationPageIndex);
				SharedPreferencesManager.getInstance().setWikiHistoryTextByID(currentDestinationID, wikiPage.getTitle());
			}
		}
	}

	// Tag under which FragmentPagerAdapter stores the fragment at the given position
	@SuppressWarnings("SameParameterValue")
	private static String makeFragmentName(int position) {
		return "android:switcher:" + R.id.destination_detail_pager + ":" + position;
	}

	/**
	 * findFragmentByTag returns null when no fragment with that position's tag is in the manager.
	 */
	private DestinationWikiDetailFragment getCurrentDisplayFragment() {
		return (DestinationWikiDetailFragment) getSupportFragmentManager()
				.findFragmentByTag(makeFragmentName(currentDestinationPageIndex));
	}


	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			int categoryType = 0;
			for (int i = 0; i < WiKiDataAuxiliaryUtils.INSTANCE.getWikiOriginItems().size(); i++) {
				WikiModel wiki = WiKiDataAuxiliaryUtils.INSTANCE.getWikiOriginItems().get(i);
				if (wiki.getPages().contains(pages.get(position))) {
					categoryType = wiki.getCategoryType();
					break;
				}
			}
			// Every category falls into the default branch, so each page gets the same fragment
			// type.
			switch (categoryType) {
			default:
				Bundle bundle = new Bundle();
				// Each fragment receives the page's children, plus the watermark string under both
				// "title" and "waterMark".
				bundle.putParcelableArrayList("wiki_page_children", pages.get(position).getChildren());
				bundle.putString("title", currentWaterMark);
				bundle.putString("waterMark", currentWaterMark);
				return DestinationWikiDetailFragment.newInstance(bundle);
			}
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Positions past the list get an empty title.
			if (position < pages.size()) {
				return pages.get(position).getTitle();
			}
			return "";
		}
	}
}
