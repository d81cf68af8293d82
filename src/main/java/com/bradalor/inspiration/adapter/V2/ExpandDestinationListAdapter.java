/*
 * Shows destination search results as an expandable list of grouping sections. A section marked
 * disPlayFakeTitle is a header-only row with its fake title and no children. Every other section
 * shows the destination's name and title in its header, plus one child with a description, a
 * picture, a map button and a list of related plans. Both holders fill their fields through
 * ButterKnife.inject and rebuild their content on every bind, so recycled rows show the current
 * section. Map and image taps go to the public mListener with the destination, while plan taps
 * open the plan screen directly.
 */
package com.bradalor.inspiration.adapter.V2;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.model.V1.Destination;
import com.bradalor.inspiration.model.V1.plan.PlanModel;
import com.bradalor.inspiration.model.V2.search.DestinationGroupingSection;
import com.bradalor.inspiration.utils.DeviceInfoUtil;
import com.bradalor.inspiration.utils.ImageLoaderUtils;
import com.bradalor.inspiration.utils.ImageSlogan;
import com.bradalor.inspiration.utils.LogUtils;
import com.bradalor.inspiration.utils.MobclickAgentUtil;
import com.bradalor.inspiration.utils.StringUtil;
import com.bradalor.inspiration.view.imageview.RatioImageView;
import com.bradalor.inspiration.view.wiki.MMBreakLineViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ExpandDestinationListAdapter extends BaseExpandableListAdapter {
	private Context mContext;
    private LayoutInflater mInflater ;

    /**
     * Set by the host; it receives the destination when the child's image or map button is tapped,
     * and when it is null that call is skipped.
     */
    public OnItemClickCallBack mListener;


    /**
     * Sections as given by setData; null and empty both mean no groups.
     */
    private List<DestinationGroupingSection> mOriginItems;

    public ExpandDestinationListAdapter(Context mContext) {
        this.mContext = mContext;
        mInflater= LayoutInflater.from(mContext);
    }



    public void setData(List<DestinationGroupingSection> response){
        mOriginItems = response;
        notifyDataSetChanged();
    }


    @Override
    public boolean isEmpty(){
        return mOriginItems == null || mOriginItems.size()==0;
    }


    @Override
    public int getGroupCount() {
        return isEmpty()? 0 :mOriginItems.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A section with disPlayFakeTitle true has 0 children and one without it has 1, so
        // fake-title rows cannot expand.
        return isEmpty()? 0 : (getGroup(groupPosition).disPlayFakeTitle? 0 :  1);
    }

    @Override
    public DestinationGroupingSection getGroup(int groupPosition) {
        return mOriginItems ==null ? null: mOriginItems.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if(convertView==null){
            // Reuses a recycled header where one is offered; configData then resets both title
            // layouts so the previous section does not show through.
            convertView =  mInflater.inflate(R.layout.destination_header,null);
            holder=new HeaderViewHolder(convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder=(HeaderViewHolder) convertView.getTag();
        }

        final  DestinationGroupingSection item=getGroup(groupPosition);

        holder.configData(item,groupPosition);
        return convertView;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mOriginItems.get(groupPosition)!=null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated against the parent without attaching it, keeping the layout params from the
            // XML.
            convertView = mInflater.inflate(R.layout.destination_detail_layout, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final  DestinationGroupingSection item=getGroup(groupPosition);

        holder.configData(item);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }




    /**
     * Header views; after configData exactly one of fakeLayout and titleLayout is visible.
     */
    public class HeaderViewHolder {
        @InjectView(R.id.fakeLayout)
        public View fakeLayout ;

        @InjectView(R.id.titleLayout)
        public View titleLayout ;


        @InjectView(R.id.fakeTitle)
        public TextView fakeTitleView;

        @InjectView(R.id.titleView)
        public TextView titleView;
        @InjectView(R.id.detailView)
        public TextView detailView;

        public HeaderViewHolder(View convertView){
            // Fills the annotated fields from the header view; configData relies on them being set
            // here.
            ButterKnife.inject(this, convertView);
        }

        public void configData(final DestinationGroupingSection item,int groupPosition){
            // Fake-title sections show only fakeTitle, and the destination is not read in that
            // branch.
            if(item.disPlayFakeTitle){
                fakeLayout.setVisibility(View.VISIBLE);
                titleLayout.setVisibility(View.GONE);

                fakeTitleView.setText(item.fakeTitle);
            }else{
                fakeLayout.setVisibility(View.GONE);
                titleLayout.setVisibility(View.VISIBLE);
                // Name and title are joined with a full-width comma, skipping empty ones: name A
                // and title B give A，B, and if only one is set it appears alone.
                List<String> strings =new ArrayList<>();
                if(StringUtil.isNotEmpty( item.destination.name))
                {
                    strings.add(item.destination.name);
                }
                if(StringUtil.isNotEmpty( item.destination.title))
                {
                    strings.add(item.destination.title);
                }



                titleView.setText(TextUtils.join("，",strings));
                detailView.setText(item.destination.visit_tip);


            }
        }

    }
    public interface OnItemClickCallBack {
        public void onPoiViewClick(Destination destination);

    }



    /**
     * Child row views for a section without a fake title: the description, the image, the map
     * button and the plan list section.
     */
    protected class ViewHolder{
        @InjectView(R.id.wikiDetailView)
        public TextView wikiDetailView;

        @InjectView(R.id.destination_wiki_page_section_about_info)
        public LinearLayout destination_wiki_page_section_about_info;

        @InjectView(R.id.destination_wiki_page_section_about_contents)
        public MMBreakLineViewGroup destination_wiki_page_section_about_contents;

        @InjectView(R.id.goToDestination)
        public TextView goToDestination;

        @InjectView(R.id.imageView)
        public RatioImageView imageView;

        @InjectView(R.id.line)
        public View line;

        public ViewHolder(View convertView){
            ButterKnife.inject(this, convertView);

        }
        public void configData(final DestinationGroupingSection item){

            wikiDetailView.setText(item.destination.description);
            goToDestination.setText("查看地图");
            // Listeners are replaced on each bind so they capture this bind's section; both send
            // the same destination and differ only in the analytics label.
            goToDestination.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(mListener!=null){
                        mListener.onPoiViewClick(item.destination);
                    }
                    MobclickAgentUtil.onEvent("clicked_map_in_group_new", "buttom");
                }
            });
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(mListener!=null){
                        mListener.onPoiViewClick(item.destination);
                    }
                    MobclickAgentUtil.onEvent("clicked_map_in_group_new", "image");


                }
            });
            // The image URL comes from the destination photo when there is one, and it is passed
            // through ImageSlogan with the screen width before loading.
            String image_url=null;
            if(item.destination.photo!=null) {
                image_url=item.destination.photo.url;

            }

            if(StringUtil.isNotEmpty(image_url)) {
                ImageLoaderUtils.displayPic(ImageSlogan.image_with_width_size(image_url,DeviceInfoUtil.getScreenWidth(mContext)), imageView);

            }else {
                // Clearing the bitmap keeps a recycled row from showing the previous section's
                // picture.
                imageView.setImageBitmap(null);
                LogUtils.d("Empty_image_url");
            }


            if (item.plans != null && item.plans.size() > 0) {
                destination_wiki_page_section_about_info.setVisibility(View.VISIBLE);
                // Full width with zero height and weight 1, so the plan list takes its share of
                // the remaining space in its LinearLayout parent.
                LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0);
                lp.weight=1;
                destination_wiki_page_section_about_contents.setLayoutParams(lp);
                // Clears the rows left by an earlier bind of this recycled view before adding the
                // current plans.
                destination_wiki_page_section_about_contents.removeAllViews();


                int totalCount = item.plans.size();
                boolean isLast = false;
                for (int i = 0; i <totalCount ; i++) {
                    View itemView = LayoutInflater.from(mContext).inflate(R.layout.layout_wiki_aboutcontent_item, null);
                    final TextView textView = (TextView) itemView.findViewById(R.id.wiki_about_content_item);
                    View line =  itemView.findViewById(R.id.wiki_about_content_item_line);

                    // Only the last row hides its divider; with three plans, rows 0 and 1 keep it
                    // and row 2 hides it.
                    isLast = i == totalCount - 1;

                    if (isLast) {
                        line.setVisibility(View.GONE);
                    }
                    final PlanModel plan = item.plans.get(i);
                    textView.setText(plan.name);
                    // Each plan row opens that plan's screen itself rather than going through
                    // mListener.
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            ActivityController.openClassicsPlanActivity(mContext,plan);
                            MobclickAgentUtil.onEvent("clicked_plan_on_search_hitted", "yellow");
                        }
                    });
                    destination_wiki_page_section_about_contents.addView(itemView);
                }
                // Asks for a new layout once all rows are added.
                destination_wiki_page_section_about_contents.requestLayout();

            } else {
                // Without plans, the whole plan section is hidden.
                destination_wiki_page_section_about_info.setVisibility(View.GONE);
            }


        }

    }
}
