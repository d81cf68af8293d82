/*
 * ListView inside a swipe-to-refresh layout that drives paged loading through a
 * PTRDataSourceListener: first load, pull refresh, and load-more near the end of the list. A
 * refreshing flag is the busy lock each entry point checks and sets. loadDataComplete clears it
 * and also sets hasMoreData from its argument, so one call decides both footer visibility and
 * whether the next scroll asks for more.
 */
package com.bradalor.inspiration.view.pulltorefresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.view.CustomRefreshLayout;

/*
 * 可以下拉刷新、滑动到底自动加载更多的ListView
 */
public class PullToRefreshListView extends FrameLayout implements AbsListView.OnScrollListener,SwipeRefreshLayout.OnRefreshListener {

	public static final int DEFAULT_LOAD_ITEM_COUNT = 50;//自动加载时，默认加载条目大数量。
	
	private View refreshFooter;
	private CustomRefreshLayout mRefreshLayout;
	private ListView mListView;
	private View loadingView;
	private View emptyView;
	private boolean refreshing = false;
	
	/**
	 * Set only by loadDataComplete and cleared by refresh and reload; onScroll requests more only
	 * while it is true.
	 */
	public boolean hasMoreData = false;
	/**
	 * Reset to 1 whenever a fresh load starts; this class never advances it.
	 */
	public int mPageIndex = 1;
	
	private PTRDataSourceListener mListener;
	
	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public PullToRefreshListView(Context context) {
		this(context,null);
	}
	
	private void init(){
		LayoutInflater.from(getContext()).inflate(R.layout.layout_list_pull_to_refresh_view, this);
		mRefreshLayout = (CustomRefreshLayout) findViewById(R.id.mSwipeLayout);
		mListView = (ListView) findViewById(R.id.mListView);
		emptyView = findViewById(R.id.emptyView);
		loadingView = findViewById(R.id.loadingView);
		refreshFooter = LayoutInflater.from(getContext()).inflate(R.layout.layout_refresh_footer, null);
		mListView.setEmptyView(emptyView);
		// The footer becomes the last list row, so it is counted in the totalItemCount that
		// onScroll receives.
		mListView.addFooterView(refreshFooter);
		mListView.setOnScrollListener(this);
		mRefreshLayout.setOnRefreshListener(this);
		
		// Start hidden; the list's own empty-view handling can show emptyView again once an
		// adapter reports no items.
		showLoadingView(false);
		showRefreshFooter(false);
		showEmptyView(false);
	}
	
	public CustomRefreshLayout getRefreshLayout() {
		return mRefreshLayout;
	}
	
	public ListView getListView() {
		return mListView;
	}
	
	public void showLoadingView(boolean show){
		if(loadingView != null){
			loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}
	
	public void showEmptyView(boolean show){
		if(emptyView != null){
			emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * Must follow every listener call, since until then the busy lock blocks scroll, pull and
	 * reload. Passing true both shows the footer and re-arms load-more.
	 */
	public void loadDataComplete(boolean isNeedShowFooter){
		hasMoreData = isNeedShowFooter;
		setRefreshing(false);
		mRefreshLayout.setRefreshing(false);
		showRefreshFooter(isNeedShowFooter);
		showLoadingView(false);
	}
	
	public void showRefreshFooter(boolean show){
		if(refreshFooter != null){
			refreshFooter.findViewById(R.id.pull_to_refresh_more_content).setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}
	
	public boolean isRefreshing() {
		return refreshing;
	}

	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The footer counts as a row: with 10 data rows the total is 11, and first 4 with 6
		// visible gives 10 >= 10, so loading starts once the last data row is on screen.
		if(totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1 && !isRefreshing()){
			if(hasMoreData){
				setRefreshing(true);
				if(mListener != null){
					mListener.loadMoreData();
				}
			}
		}
	}
	
	@Override
	public void onRefresh() {
		// A pull while busy does nothing here; the spinner stays on until loadDataComplete.
		if(!isRefreshing()){
			mPageIndex = 1;
			hasMoreData = false;
			setRefreshing(true);
			if(mListener != null){
				mListener.refreshData();
			}
		}
	}
	
	/**
	 * Same reset as beginReloadData, but run at once and without turning on the swipe spinner.
	 */
	public void loadingReloadData(){
		if(!isRefreshing()){
			mPageIndex = 1; 
			showEmptyView(false);
			setRefreshing(true);
			hasMoreData = false;
			if(mListener != null){
				mListener.loadData();
			}
		}
	}
	
	public void beginReloadData(){
		if(!isRefreshing()){
			setRefreshing(true);
			// Posted so the spinner is set after pending layout. The busy check runs now, and the
			// flag is set now too, before the task runs.
			mRefreshLayout.post(new Runnable() {
				
				@Override
				public void run() {
					mPageIndex = 1; 
					showEmptyView(false);
					// Only repeats the flag already set before posting.
					setRefreshing(true);
					mRefreshLayout.setRefreshing(true);
					hasMoreData = false;
					if(mListener != null){
						mListener.loadData();
					}
				}
			});
		}
	}
	
	/**
	 * Null is allowed, but then a scroll can set the busy lock with nothing to clear it until
	 * loadDataComplete is called.
	 */
	public void setDataSourceListener(PTRDataSourceListener mListener) {
		this.mListener = mListener;
	}
	
}
