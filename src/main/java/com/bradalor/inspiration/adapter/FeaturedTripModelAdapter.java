/*
 * Feeds a pinned-header list of featured trips. Each section is one featured district, and its
 * rows are that district's activities, cut off at max_display_count with one extra placeholder row
 * when more activities exist. configData copies the data into originalData, which becomes
 * mContent. getCountForSection and getItem apply the same cap, and getItemView draws a null item
 * as the placeholder. A row leaves its date and district blank when the previous activity is on
 * the same calendar day with the same last district, and it shows up to four photo thumbnails, or
 * the description when there are no photos.
 */
package com.bradalor.inspiration.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.model.V1.FeaturedTripModel;
import com.bradalor.inspiration.model.V1.UserActivityModel;
import com.bradalor.inspiration.utils.DateUtils;
import com.bradalor.inspiration.utils.ImageLoaderUtils;
import com.bradalor.inspiration.utils.StringUtil;
import com.bradalor.inspiration.view.PinnedHeaderListView.SectionedBaseAdapter;
import com.bradalor.inspiration.view.imageview.RatioImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

public class FeaturedTripModelAdapter extends SectionedBaseAdapter {
	protected Context mContext;
	protected List<FeaturedTripModel> mContent;
	protected LayoutInflater mInflater;
	public HashSet<String> ids = new HashSet<String>();
	private List<FeaturedTripModel> originalData = new ArrayList<FeaturedTripModel>();
	
	public FeaturedTripModelAdapter(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Copies the response into the adapter's own list, so later changes to the caller's list are
	 * not seen; mContent then points at that copy.
	 */
	public void configData(List<FeaturedTripModel> response) {
		originalData.clear();
		originalData.addAll(response);
		
		setContents(originalData);
		
	}

	public void setContents(List<FeaturedTripModel> content) {
		mContent = content;
	}

	public FeaturedTripModel getSectionItem(int section){
		return mContent.get(section);
	}
	@Override
	public UserActivityModel getItem(int section, int position) {

		// Returns null for the placeholder row (position at or past max_display_count) and for
		// out-of-range positions such as -1, which getItemView asks for when looking up the row
		// before the first one.
		FeaturedTripModel featuredTripModel = getSectionItem(section);
		if (position >= featuredTripModel.max_display_count) {
			return null;
		}
		
		 
		int activityCount = featuredTripModel.activities.size();
		
		if (position < 0 || position >= activityCount) {
			return null;
		}
		
		return mContent.get(section).activities.get(position);

	}

	@Override
	public long getItemId(int section, int position) {
		return 0;
	}

	@Override
	public int getSectionCount() {
		return mContent == null ? 0 : mContent.size();
	}

	@Override
	public int getCountForSection(int section) {
	
		if (mContent == null) {
	        return 0;
	    }
                
		FeaturedTripModel featuredTripModel = getSectionItem(section);
		// One extra row for the placeholder when activities exceed the display limit
		if (featuredTripModel.max_display_count < featuredTripModel.activities.size()) {
			// E.g. max_display_count 3 with 5 activities gives 4 rows, the last being the null
			// placeholder from getItem; with 3 or fewer activities there is no placeholder.
			return featuredTripModel.max_display_count +1;
		}else{
			return featuredTripModel.activities.size();
		}
	}

	@Override
	public View getItemView(int section, int position, View convertView,
			final ViewGroup parent) {
		final ItemViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_item_trip_rich_view, null);
			holder =new ItemViewHolder();
			holder.normalItem = convertView.findViewById(R.id.normalItem);
			holder.placeHolderItem = convertView.findViewById(R.id.placeHolderItem);
			holder.timeView = (TextView)convertView.findViewById(R.id.timeView);
			holder.destinationView= (TextView)convertView.findViewById(R.id.destinationView);
			holder.tripTitleView = (TextView)convertView.findViewById(R.id.tripTitleView);
			holder.photoLayout = (LinearLayout)convertView.findViewById(R.id.photoLayout);
			holder.topicView = (TextView)convertView.findViewById(R.id.topicView);
			convertView.setTag(holder);
		}
		else{
			holder = (ItemViewHolder)convertView.getTag();
		}
		
		getSectionItem(section);
		UserActivityModel item = getItem(section, position);
		
		// Both variants are hidden first because a recycled row may still show the other one.
		holder.normalItem.setVisibility(View.GONE);
		holder.placeHolderItem.setVisibility(View.GONE);
		
		if (item == null) {
			holder.placeHolderItem.setVisibility(View.VISIBLE);	
		}else{
			
			holder.normalItem.setVisibility(View.VISIBLE);
			// For position 0 this asks for -1, which getItem answers with null, so the first row
			// of a section always shows its date and district.
			UserActivityModel preItem = getItem(section, position - 1);
			
			boolean hasPreItem = preItem != null;
			
			holder.tripTitleView.setText(item.topic);
			
			if (hasPreItem && StringUtil.isNotEmpty(preItem.madeAt) && StringUtil.isNotEmpty(item.madeAt)) {
				
				Calendar preCalendar = Calendar.getInstance();
				preCalendar.setTime(preItem.getMadeAtDate());
				
				Calendar currCalendar = Calendar.getInstance();
				currCalendar.setTime(item.getMadeAtDate());
				
				// Activities without districts count as district id 0, so two such activities on
				// the same day are treated as the same place.
				long currentDId = 0;
				long prdDId = 0;
				if (preItem.districts != null && preItem.districts.size() >0) {
					prdDId = preItem.districts.get(preItem.districts.size() -1).id;
				}
				
				if (item.districts != null && item.districts.size() >0) {
					currentDId = item.districts.get(item.districts.size() -1).id;
				}
				
				// Date and district are left blank only when year, month, day and last district id
				// all match; a different day or a different last district shows them again, with
				// the date formatted as MM.dd.
				boolean sameObject = (currCalendar.get(Calendar.YEAR) == preCalendar.get(Calendar.YEAR)) 
								&& (currCalendar.get(Calendar.MONTH) == preCalendar.get(Calendar.MONTH))
								&& (currCalendar.get(Calendar.DAY_OF_MONTH) == preCalendar.get(Calendar.DAY_OF_MONTH))
								&& (currentDId == prdDId);
				if (sameObject) {
					holder.destinationView.setText(null);
					holder.timeView.setText(null);
				}else{
					
					String destinationName = null;
					
					if (item.districts != null && item.districts.size() >0) {
						destinationName = item.districts.get(item.districts.size() -1).name;
					}
					
					holder.destinationView.setText(destinationName);
					holder.timeView.setText(DateUtils.dateToString(item.getMadeAtDate(), "MM.dd"));
				}
			}else {
				
				String destinationName = null;
				
				if (item.districts != null && item.districts.size() >0) {
					destinationName = item.districts.get(item.districts.size() -1).name;
				}
				
				holder.destinationView.setText(destinationName);
				holder.timeView.setText(DateUtils.dateToString(item.getMadeAtDate(), "MM.dd"));
			}
			
			
			
			
			// Up to four thumbnails are shown, and photoLayout needs at least four RatioImageView
			// children. All children are hidden first, e.g. 2 photos leave slots 2 and 3 invisible
			// but still taking space.
			boolean hasPhoto = item.photos.size() > 0;
			holder.photoLayout.setVisibility(hasPhoto ? View.VISIBLE : View.GONE);
			holder.topicView.setVisibility(hasPhoto ? View.GONE : View.VISIBLE);
			
			if (hasPhoto) {
				int count = holder.photoLayout.getChildCount();
				for (int i = 0; i < count; i++) {
					holder.photoLayout.getChildAt(i).setVisibility(View.INVISIBLE);
				}
				
				int photoCount = item.photos.size();
				if (photoCount > 4) {
					photoCount = 4;
				}
				
				for (int i = 0; i < photoCount; i++) {
					RatioImageView imageView = (RatioImageView) holder.photoLayout.getChildAt(i);
					imageView.setVisibility(View.VISIBLE);
					ImageLoaderUtils.displayPic(item.photos.get(i).url, imageView);
				}
				
			}else {
				// Without photos the description takes the place of the thumbnails, and the topic
				// view is hidden again when the description is empty or null.
				holder.topicView.setText(item.desc);
				holder.topicView.setVisibility(StringUtil.emptyOrNull(item.desc) ? View.GONE : View.VISIBLE);
				
			}
		}
			
		
		return convertView;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView,
			final ViewGroup parent) {
		final HeaderViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_wish_list_item, null);
			holder =new HeaderViewHolder();
			holder.enNameView = (TextView)convertView.findViewById(R.id.enNameView);
			holder.cnNameView = (TextView)convertView.findViewById(R.id.cnNameView);
			convertView.setTag(holder);
		}
		else{
			holder = (HeaderViewHolder)convertView.getTag();
		}
		
		FeaturedTripModel item = getSectionItem(section);
		// The header pairs the district name with the district's during field.
		holder.cnNameView.setText(item.district.name);
		holder.enNameView.setText(item.district.during);
		return convertView;
	}
	
	public static class HeaderViewHolder{
		
		 public TextView enNameView;
		 public TextView cnNameView;
	}
	
	public static class ItemViewHolder{
		public View normalItem;
		public View placeHolderItem;
		
		public TextView timeView;
		public TextView destinationView;
		public TextView tripTitleView;
		public LinearLayout photoLayout;
		public TextView topicView;
		
	}

}
