/*
 * Fills one goods section view with a row per item and wires each row, and the optional more row,
 * to open a web page and log two analytics events. configData picks the row style from the section
 * type: AirTicket sections get inflated ticket rows with a small sized image, and any other type
 * gets rows built through GoodItemHolder. Title setting, row adding and showing go through methods
 * and fields inherited from BaseCompatView. The click handlers read destinationId when they run,
 * so setDestinationId must be called before rows are clicked for the logged value to be right.
 */
package com.bradalor.inspiration.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.activities.search.ui.BaseCompatView;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.model.V3.Good;
import com.bradalor.inspiration.model.V3.GoodCategory;
import com.bradalor.inspiration.utils.DeviceInfoUtil;
import com.bradalor.inspiration.utils.ImageLoaderUtils;
import com.bradalor.inspiration.utils.ImageSlogan;
import com.bradalor.inspiration.utils.MobclickAgentUtil;
import com.bradalor.inspiration.utils.StringUtil;

import java.util.List;

public class GoodCategoryLayout extends BaseCompatView{
    /**
     * Read at click time by every handler, so the logged value is whatever was set last; it stays
     * 0 until setDestinationId is called.
     */
    private long destinationId;
    private boolean hiddenSectionHeader = false;

    public MoreViewHolder moreViewHolder;
    public GoodCategoryLayout(View view){
        super(view);
        modelsLayout = (LinearLayout) ButterKnife.findById(view,R.id.contentsLayout);
        moreViewHolder = new MoreViewHolder(ButterKnife.findById(view,R.id.moreItemLayout));
        // Both separator lines of the more row are hidden once here, and this class never shows
        // them again.
        moreViewHolder.topLine.setVisibility(View.GONE);
        moreViewHolder.bottomLine.setVisibility(View.GONE);
    }

    /**
     * Clears earlier rows first so the same layout can be reused for another section; section.type
     * must be non-null because equalsIgnoreCase is called on it.
     */
    public void configData(final GoodCategory section,int position){
        clearModels();
        // The match ignores case, so a type of airticket also takes the ticket branch.
        boolean isAirTicket = section.type.equalsIgnoreCase("AirTicket");
        if(isAirTicket){
                setTitle(section.title);
                // Ticket sections never show the more row, whatever button_text holds.
                moreViewHolder.show(false);
                if(section.items!=null) for(final Good item:section.items){
                    View itemView = View.inflate(view.getContext(), R.layout.ticket_item, null);
                    ImageView imageView = (ImageView)itemView.findViewById(R.id.imageView);
                    TextView titleView=(TextView)itemView.findViewById(R.id.titleView);

                    titleView.setText(item.title);
                    // Requests an image sized for a 45 by 35 dp slot, converted to pixels for this
                    // device, before loading it.
                    ImageLoaderUtils.displayPic(ImageSlogan.image_with_accurate_size2(item.photo_url ,DeviceInfoUtil.dp2px(view.getContext(),45),DeviceInfoUtil.dp2px(view.getContext(),35)),imageView);
                    addItemView(itemView);
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityController.openWebView(
                                    view.getContext(),
                                    section.title,
                                    item.url);
                            //埋点
                            MobclickAgentUtil.onEvent("click_plan_more_goods");
                            // The event value joins the destination id and section type with an
                            // underscore, for example 42_AirTicket.
                            MobclickAgentUtil.onEvent("page_destination_goods",destinationId+"_"+section.type);
                        }
                    });
                }
            // Called even when items is null, so a ticket section can appear with only its title.
            show();
        }else {
            setTitle(section.title);
            // Decides both whether the more row is visible and whether it gets a click handler and
            // text.
            final boolean showButtonText =  StringUtil.isNotEmpty(section.button_text);

            // With a null items list nothing below runs, so neither the more row nor show is
            // touched for this section.
            if(section.items!=null){
                for (final Good item:section.items){
                    // Each item gets its own holder; its view is added to the layout before
                    // configData fills it.
                    GoodItemHolder goodItemHolder = getGoodItemView();
                    addItemView(goodItemHolder.view);
                    goodItemHolder.configData(item);
                    goodItemHolder.view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityController.openWebView(
                                    view.getContext(),
                                    section.title,
                                    item.url);
                            //埋点
                            MobclickAgentUtil.onEvent("click_plan_recommend_goods");
                            MobclickAgentUtil.onEvent("page_destination_goods",destinationId+"_"+section.type);
                        }
                    });
                }
                moreViewHolder.show(showButtonText);
                if(showButtonText){
                    moreViewHolder.setText(section.button_text);
                    // Unlike the item rows, the more row opens the section's own url and logs
                    // click_plan_more_goods.
                    moreViewHolder.view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityController.openWebView(
                                    view.getContext(),
                                    section.title,
                                    section.url);
                            //埋点
                            MobclickAgentUtil.onEvent("click_plan_more_goods");
                            MobclickAgentUtil.onEvent("page_destination_goods",destinationId+"_"+section.type);
                        }
                    });
                }
                this.show();
            }
        }
    }

    /**
     * Toggles the inherited title view and separator line together, using GONE when true so they
     * take no space.
     */
    public void setHiddenSectionHeader(boolean hiddenSectionHeader){
        this.hiddenSectionHeader = hiddenSectionHeader;
        sectionTitleView.setVisibility(hiddenSectionHeader?View.GONE:View.VISIBLE);
        line.setVisibility(hiddenSectionHeader?View.GONE:View.VISIBLE);
    }

    public void setDestinationId(long destinationId){
        this.destinationId = destinationId;
    }
}
