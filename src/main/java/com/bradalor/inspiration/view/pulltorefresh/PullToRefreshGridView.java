/*
 * GridView inside a swipe-to-refresh layout that asks a PTRDataSourceListener for a first load, a
 * pull refresh, or the next page when scrolling nears the end. A single refreshing flag works as a
 * busy lock: onScroll, onRefresh and beginReloadData start a load only while it is clear, and set
 * it; loadDataComplete clears it. The caller must call loadDataComplete after every listener call,
 * or no later load starts.
 */
package com.bradalor.inspiration.view.pulltorefresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.view.CustomRefreshLayout;

/*
 * 可以下拉刷新、滑动到底自动加载更多的GridView
 */
public class PullToRefreshGridView extends FrameLayout  implements AbsListView.OnScrollListener,SwipeRefreshLayout.OnRefreshListener  {

	private View refreshFooter;
	private CustomRefreshLayout mSwipLayout;
	private GridView mGridView;
	private View loadingView;
	private View emptyView;
	/**
	 * Busy lock, kept apart from the swipe spinner's own state, which is driven through
	 * mSwipLayout.
	 */
	private boolean refreshing = false;
	
	/**
	 * Gate for load-more in onScroll. Refresh and reload clear it and nothing in this class sets
	 * it true, so callers assign it after a page arrives.
	 */
	public boolean hasMoreData = false;
	/**
	 * Reset to 1 by refresh and reload; this class never advances it.
	 */
	public int mPageIndex = 1;
	
	private PTRDataSourceListener mListener;
	
	public PullToRefreshGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public PullToRefreshGridView(Context context) {
		this(context,null);
	}
	
	private void init(){
		LayoutInflater.from(getContext()).inflate(R.layout.layout_gridview_pull_to_refresh_view, this);
		mSwipLayout = (CustomRefreshLayout) findViewById(R.id.mSwipeLayout);
		mGridView = (GridView) findViewById(R.id.mGridView);
		emptyView = findViewById(R.id.emptyView);
		loadingView = findViewById(R.id.loadingView);
		refreshFooter = LayoutInflater.from(getContext()).inflate(R.layout.layout_refresh_footer, null);
		mGridView.setEmptyView(emptyView);
		mGridView.setOnScrollListener(this);
		mSwipLayout.setOnRefreshListener(this);
		mGridView.setClipToPadding(false);
		
		// All three start hidden; the grid's own empty-view handling can show emptyView again once
		// an adapter is set and reports no items.
		showLoadingView(false);
		showRefreshFooter(false);
		showEmptyView(false);
	}
	
	public CustomRefreshLayout getSwipLayout() {
		return mSwipLayout;
	}
	
	public GridView getGridView() {
		return mGridView;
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
		// Fires once the last visible cell reaches the second-to-last item: with 20 items, first
		// 12 and 7 visible, 12+7=19 >= 19 triggers. The busy check stops repeat requests across
		// the many scroll events that follow.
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
		// A pull while busy does nothing here, and the gesture's spinner stays on until
		// loadDataComplete turns it off.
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
	 * Ends any load: clears the busy lock, stops the spinner, sets the footer from the argument
	 * and hides the loading view. hasMoreData is left unchanged.
	 */
	public void loadDataComplete(boolean isNeedShowFooter){
		setRefreshing(false);
		mSwipLayout.setRefreshing(false);
		showRefreshFooter(isNeedShowFooter);
		showLoadingView(false);
	}
	
	public void beginReloadData(){
		if(!isRefreshing()){
			setRefreshing(true);
			// Posted so the swipe spinner is set after pending layout. The busy check happens now,
			// and the flag is set now too, before the task runs.
			mSwipLayout.post(new Runnable() {
				
				@Override
				public void run() {
					mPageIndex = 1; 
					showEmptyView(false);
					setRefreshing(true);
					// Runs later on the UI thread; the flag set just above only repeats the one
					// set before posting.
					mSwipLayout.setRefreshing(true);
					hasMoreData = false;
					if(mListener != null){
						mListener.loadData();
					}
				}
			});
		}
	}
	
	/**
	 * Null is allowed, but then onScroll can set the busy lock with nothing to clear it until
	 * loadDataComplete is called.
	 */
	public void setListener(PTRDataSourceListener mListener) {
		this.mListener = mListener;
	}
	
}
