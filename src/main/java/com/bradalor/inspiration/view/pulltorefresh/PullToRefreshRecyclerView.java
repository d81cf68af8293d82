/*
 * RecyclerView inside a swipe-to-refresh layout that asks a PTRDataSourceListener for a first load
 * or a pull refresh. No scroll listener is installed, so loadMoreData is never called from here,
 * and hasMoreData only sets footer visibility in loadDataComplete. The refreshing flag is the busy
 * lock that onRefresh, loadingReloadData and beginReloadData check and set; loadDataComplete
 * clears it.
 */
package com.bradalor.inspiration.view.pulltorefresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.view.CustomRefreshLayout;

/*
 * 可以下拉刷新的RecyclerView
 */
public class PullToRefreshRecyclerView extends FrameLayout implements SwipeRefreshLayout.OnRefreshListener  {

	public static final int DEFAULT_LOAD_ITEM_COUNT = 50;//自动加载时，默认加载条目大数量。

	private View refreshFooter;
	private CustomRefreshLayout mSwipLayout;
	private RecyclerView mListView;
	private View loadingView;
	private View emptyView;
	private boolean refreshing = false;

	/**
	 * Written by loadDataComplete and reset by refresh and reload; here it only feeds the footer.
	 */
	public boolean hasMoreData = false;
	/**
	 * Reset to 1 on every fresh load; this class never advances it.
	 */
	public int mPageIndex = 1;

	private PTRDataSourceListener mListener;

	public PullToRefreshRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PullToRefreshRecyclerView(Context context) {
		this(context,null);
	}

	private void init(){
		LayoutInflater.from(getContext()).inflate(R.layout.layout_recyclerview_pull_to_refresh_view, this);
		mSwipLayout = (CustomRefreshLayout) findViewById(R.id.mSwipeLayout);
		mListView = (RecyclerView) findViewById(R.id.mListView);
		emptyView = findViewById(R.id.emptyView);
		loadingView = findViewById(R.id.loadingView);
		refreshFooter = LayoutInflater.from(getContext()).inflate(R.layout.layout_refresh_footer, null);
		// The RecyclerView has no empty-view hookup, so emptyView shows only when
		// showEmptyView(true) is called.
		mSwipLayout.setOnRefreshListener(this);

		showLoadingView(false);
		showRefreshFooter(false);
		showEmptyView(false);
	}

	public CustomRefreshLayout getSwipLayout() {
		return mSwipLayout;
	}

	public RecyclerView getListView() {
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
	 * Must follow every listener call, or the busy lock keeps blocking pull and reload. Stores the
	 * argument, then shows the footer from that stored value.
	 */
	public void loadDataComplete(boolean isNeedShowFooter){
		hasMoreData = isNeedShowFooter;
		setRefreshing(false);
		mSwipLayout.setRefreshing(false);
		showRefreshFooter(hasMoreData);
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
			// Posted so setting the swipe spinner happens after pending layout. The busy check
			// runs now, and the flag is set now too, before the task runs.
			mSwipLayout.post(new Runnable() {

				@Override
				public void run() {
					mPageIndex = 1;
					showEmptyView(false);
					// Repeats the flag already set before posting.
					setRefreshing(true);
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
	 * Null is allowed; loads then only set the busy lock and spinner, and both stay until
	 * loadDataComplete is called.
	 */
	public void setDataSourceListener(PTRDataSourceListener mListener) {
		this.mListener = mListener;
	}

}
