/*
 * ObservableListView inside a swipe-to-refresh layout, driving paged loading through a
 * PTRDataSourceListener: a first load, a pull refresh, and load-more as scrolling reaches the end.
 * The refreshing flag is a busy lock that onScroll, onRefresh, loadingReloadData and
 * beginReloadData check and set. loadDataComplete clears it and copies its argument into
 * hasMoreData, which both shows the footer and allows the next load-more.
 */
package com.bradalor.inspiration.view.pulltorefresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.view.CustomRefreshLayout;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;

/*
 * 可以下拉刷新、滑动到底自动加载更多的ListView
 */
public class PullToRefreshObservableListView extends FrameLayout  implements AbsListView.OnScrollListener,SwipeRefreshLayout.OnRefreshListener  {

	public static final int DEFAULT_LOAD_ITEM_COUNT = 50;//自动加载时，默认加载条目大数量。
	
	private View refreshFooter;
	private CustomRefreshLayout mRefreshLayout;
	private ObservableListView mListView;
	private View loadingView;
	private View emptyView;
	private boolean refreshing = false;
	
	/**
	 * Only loadDataComplete sets it true; refresh and reload reset it to false, and onScroll loads
	 * more only while it holds.
	 */
	public boolean hasMoreData = false;
	/**
	 * Set back to 1 on every fresh load; nothing in this class increments it.
	 */
	public int mPageIndex = 1;
	
	private PTRDataSourceListener mListener;
	
	public PullToRefreshObservableListView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		init();
	}

	public PullToRefreshObservableListView(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}
	
	public PullToRefreshObservableListView(Context context){
		this(context,null);
	}
	
	private void init(){
		LayoutInflater.from(getContext()).inflate(R.layout.layout_observable_list_pull_to_refresh_view, this);
		mRefreshLayout = (CustomRefreshLayout) findViewById(R.id.mSwipeLayout);
		mListView = (ObservableListView) findViewById(R.id.mListView);
		emptyView = findViewById(R.id.emptyView);
		loadingView = findViewById(R.id.loadingView);
		refreshFooter = LayoutInflater.from(getContext()).inflate(R.layout.layout_refresh_footer, null);
		mListView.setEmptyView(emptyView);
		// Added as the last row, the footer is included in onScroll's totalItemCount.
		mListView.addFooterView(refreshFooter);
		mListView.setOnScrollListener(this);
		mRefreshLayout.setOnRefreshListener(this);
		
		// Begin hidden; the list's empty-view handling can show emptyView again once an adapter
		// with no items is set.
		showLoadingView(false);
		showRefreshFooter(false);
		showEmptyView(false);
	}
	
	public CustomRefreshLayout getRefreshLayout() {
		return mRefreshLayout;
	}
	
	public ObservableListView getListView() {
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
	 * Each listener call needs a matching call here; until it comes, scrolling, pulling and
	 * reloading are all blocked by the busy lock.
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
		// Counting the footer, 8 data rows make a total of 9; first 3 with 5 visible gives 8 >= 8,
		// so the load starts as the last data row appears.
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
		// While busy a pull is ignored, and the spinner keeps turning until loadDataComplete stops
		// it.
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
	 * Does the same reset as beginReloadData, but immediately and with no swipe spinner.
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
			// Deferred to the layout's queue so the spinner can show. The busy check runs at call
			// time, and the flag is set then too so no other load starts before the task runs.
			setRefreshing(true);
			mRefreshLayout.post(new Runnable() {
				
				@Override
				public void run() {
					mPageIndex = 1; 
					showEmptyView(false);
					// Repeats the flag already set at call time.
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
	 * A null listener is accepted, yet a scroll then leaves the busy lock set until
	 * loadDataComplete is called.
	 */
	public void setDataSourceListener(PTRDataSourceListener mListener) {
		this.mListener = mListener;
	}
	
}
