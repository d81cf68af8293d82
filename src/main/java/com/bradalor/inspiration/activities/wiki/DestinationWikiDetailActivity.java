/*
 * Shows a destination's wiki pages one per screen in a ViewPager. The pages of every WikiModel
 * held by WiKiDataAuxiliaryUtils.INSTANCE are joined into one list, and the pager opens at the
 * page index given in the extras. On opening and on each page change, the title is set to "page
 * title | n/total", and the index and page title are saved per destination ID. A mask view over
 * the pager feeds each touch both to a pinch detector and to the pager. Pinching in calls
 * onFloatClick on the visible fragment, which is found by the tag FragmentPagerAdapter gives it.
 */
package com.bradalor.inspiration.activities.wiki;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.activities.manager.SharedPreferencesManager;
import com.bradalor.inspiration.base.activity.BaseActivity;
import com.bradalor.inspiration.fragment.wiki.DestinationWikiDetailFragment;
import com.bradalor.inspiration.model.V2.WikiDestination;
import com.bradalor.inspiration.model.V2.wiki.WiKiDataAuxiliaryUtils;
import com.bradalor.inspiration.model.V2.wiki.WikiModel;
import com.bradalor.inspiration.model.V2.wiki.WikiPage;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class DestinationWikiDetailActivity extends BaseActivity {
	
	 SectionsPagerAdapter mSectionsPagerAdapter;
	 
	 ViewPager mViewPager;
	 
	 /**
	  * Pages from all WikiModels in their original order; the adapter's positions index this list
	  * directly.
	  */
	 ArrayList<WikiPage> pages = new ArrayList<>();
	 
	 /**
	  * Set to the page count and shown as the denominator in the title.
	  */
	 long totalCount;
	 
	 /**
	  * Stays 0 when no destination extra is present, so progress is then saved under ID 0.
	  */
	 long currentDestinationID = 0;
	 
	 int currentDestinationPageIndex = 0;
	   
	 /**
	  * The Chinese and English names joined by a space, for example "name_zh_cn name_en"; getItem
	  * passes it as both the title and the watermark.
	  */
	 String currentWaterMark = null;
	   
	 String currentTitleName = null;
	 
	 boolean currentReLoadDataFlag = false;
	 
	 WikiDestination destination;
	 
	 View loading;
	 
	 View maskView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_destination_wiki_detail);
		configToolBar();
		
		// getExtras() must not be null here, or this line throws.
		destination = (WikiDestination) getIntent().getExtras().getParcelable("wiki_destination");
		currentDestinationPageIndex = getIntFromBundle("currentPage");
		
		// 目的地信息
		if (destination != null) {
			currentDestinationID = destination.id;
			currentWaterMark = destination.name_zh_cn + " " + destination.name_en;
	        currentTitleName = destination.name_zh_cn;
	        currentReLoadDataFlag = false;
		}   

		initViews();
		
		// This must run after initViews, because loadData uses mViewPager.
		loadData(WiKiDataAuxiliaryUtils.INSTANCE.getWikiOriginItems());
		
	}
	
	private void initViews(){
		
		loading = findView(R.id.loading_layout);
		
		mViewPager = (ViewPager) findView(R.id.destination_detail_pager);

		maskView = findView(R.id.touck_mask_view);
		
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				
				// The stored index is also what getCurrentDisplayFragment uses to find the visible
				// fragment.
				currentDestinationPageIndex = arg0;
				
				String string = (String) mSectionsPagerAdapter.getPageTitle(currentDestinationPageIndex);
				// For example, position 2 of 10 pages gives "Title | 3/10".
				setTitle(String.format("%s | %d/%d", string, currentDestinationPageIndex + 1, totalCount));
				
				SharedPreferencesManager.getInstance().setWikiPageIndexByID(currentDestinationID, currentDestinationPageIndex);
				SharedPreferencesManager.getInstance().setWikiHistoryTextByID(currentDestinationID, string);
				
				MobclickAgent.onEvent(DestinationWikiDetailActivity.this, "tips_sideslip");
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		final ScaleGestureDetector mScaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Only a pinch-in reacts: a factor of 0.9 calls onFloatClick, while 1.1 is
				// ignored.
				if (detector.getScaleFactor() < 1) {
					getCurrentDisplayFragment().onFloatClick();
				}
				return true;
			}
			
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				return true;
			}
		});
		
		maskView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// Each touch on the mask goes to the pinch detector and then to the pager, so
				// swiping between pages still works under the mask.
				mScaleDetector.onTouchEvent(event);
				
				mViewPager.dispatchTouchEvent(event);
				
				return false;
			}
		});
	}
	
	public void loadData(List<WikiModel> response) {
			 // A null list leaves the pager without an adapter and the title unchanged.
			 if (response != null) {
					for (int i = 0; i < response.size(); i++) {
						pages.addAll(response.get(i).getPages());
					}
					totalCount = pages.size();
					
					mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
					
					mViewPager.setAdapter(mSectionsPagerAdapter);
					// Keeps up to five pages on each side of the current one alive.
					mViewPager.setOffscreenPageLimit(5);
					
					mViewPager.setCurrentItem(currentDestinationPageIndex);
					
					String string = (String) mSectionsPagerAdapter.getPageTitle(currentDestinationPageIndex);
					setTitle(String.format("%s | %d/%d", string, currentDestinationPageIndex + 1, totalCount));
					
					// Saves the opening page the same way onPageSelected saves later ones.
					SharedPreferencesManager.getInstance().setWikiPageIndexByID(currentDestinationID, currentDestinationPageIndex);
					SharedPreferencesManager.getInstance().setWikiHistoryTextByID(currentDestinationID, string);

			 }
	}
	
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			
			// The page's category is found by scanning the WikiModels for one whose pages contain
			// this page; it stays 0 if none matches. Every category currently takes the default
			// branch.
			int categoryType = 0;
			for (int i=0;i<WiKiDataAuxiliaryUtils.INSTANCE.getWikiOriginItems().size();i++) {
				WikiModel wiki = (WikiModel) WiKiDataAuxiliaryUtils.INSTANCE.getWikiOriginItems().get(i);
				if (wiki.getPages().contains(pages.get(position))) {
					categoryType = wiki.getCategoryType();
					break;
				}
			}
			
			switch (categoryType) {
			default:
				Bundle bundle = new Bundle();
				// Each fragment gets only the children of its own page.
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
		public CharSequence getPageTitle(final int position) {
			// An out-of-range position gives an empty title instead of throwing.
			return position >= pages.size() ? "" : pages.get(position).getTitle();
		}
	}

	private DestinationWikiDetailFragment getCurrentDisplayFragment() {

		// The tag has to match the form FragmentPagerAdapter gives its fragments:
		// "android:switcher:" followed by the pager's ID and the position. The lookup returns null
		// if that fragment has not been added.
		String tag = makeFragmentName(currentDestinationPageIndex);

		FragmentManager manager = getSupportFragmentManager();
		DestinationWikiDetailFragment fragment = (DestinationWikiDetailFragment) manager.findFragmentByTag(tag);

		return fragment;
	}

	private static String makeFragmentName(int paramInt) {
		return "android:switcher:" + R.id.destination_detail_pager + ":" + paramInt;
	}
}
