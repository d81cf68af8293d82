/*
 * Fills a search or destination section with collection rows and an optional "more" footer. Each
 * of the four entry points titles the section, appends one row per list entry through addItemView
 * and wires each row to open a collection screen. It then shows or hides the footer depending on
 * whether the section has button text, and reveals the section. The entry points differ in the
 * source model (SearchResult or DestinationDetailModel), the list read from the section, the row
 * type and where clicks lead. Nothing clears earlier rows, so a second call appends a second set
 * unless clearModels runs first.
 */
package com.bradalor.inspiration.activities.search.ui;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.model.V1.Destination;
import com.bradalor.inspiration.model.V1.SearchResult;
import com.bradalor.inspiration.model.V1.destination.InspirationCategory;
import com.bradalor.inspiration.model.V2.DestinationDetailModel;
import com.bradalor.inspiration.model.V2.search.SearchSection;
import com.bradalor.inspiration.ui.BaseItem1ViewHolder;
import com.bradalor.inspiration.ui.MoreViewHolder;
import com.bradalor.inspiration.ui.listitem.ListBaseItem2;
import com.bradalor.inspiration.utils.MobclickAgentUtil;
import com.bradalor.inspiration.utils.StringUtil;

import java.util.List;

public class CustomPlanLayout extends BaseSearchView {

    public MoreViewHolder moreViewHolder;


    public CustomPlanLayout(View inflate) {
        super(inflate);
        modelsLayout = (LinearLayout) ButterKnife.findById(inflate, R.id.cardModelLayout);
        line.setVisibility(View.GONE);
        // The footer is looked up inside the inflated section and its bottom divider is hidden
        // once here; each entry point later decides whether the footer shows.
        moreViewHolder = new MoreViewHolder(ButterKnife.findById(inflate, R.id.moreItemLayout));
        moreViewHolder.bottomLine.setVisibility(View.GONE);
    }

    /**
     * Search variant over destinations shown with the base row layout configured as custom plans;
     * the footer opens a destination search for the hit's parent region.
     */
    public void configData(final SearchResult result, final SearchSection section) {
        setTitle(section.title);
        // button_text, checked with StringUtil.isNotEmpty, decides whether the footer is shown.
        boolean show = StringUtil.isNotEmpty(section.button_text);
        List<Destination> destinations = section.getDestinations();
        if (destinations != null) {
            for (final Destination item : destinations) {
                BaseItem1ViewHolder itemView = getBaseItemView();
                addItemView(itemView.view);
                itemView.configCustomPlan(item);
                itemView.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityController.openCardCategoryActivity(CustomPlanLayout.this.view.getContext(), item);
                        MobclickAgentUtil.onEvent("clicked_collection_in_search");
                    }
                });
            }
            // Footer visibility is set only inside the non-null list branch, so with a null list
            // the footer keeps whatever state it had.
            moreViewHolder.show(show);
            if (show) {
                moreViewHolder.setText(section.button_text);
                moreViewHolder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a parent, a footer click does nothing and logs no event.
                        if (result.hitted.parent != null) {
                            // The screen title is built when clicked, from the parent's name
                            // followed by a fixed Chinese suffix, so it reflects
                            // result.hitted.parent at that time.
                            ActivityController.openSearchDestinationActivity(CustomPlanLayout.this.view.getContext(), result.hitted.parent.name + "旅行榜单", result.hitted.parent.id);
                            MobclickAgentUtil.onEvent("clicked_more_collection_in_search");
                        }
                    }
                });
            }
            show();
        }
    }

    /**
     * Destination-page variant over destinations. Rows are ListBaseItem2 items, and both row and
     * footer clicks carry the result's destination name and id; a row click also passes the chosen
     * item's id.
     */
    public void conCardCategory(final DestinationDetailModel result, final SearchSection section) {
        setTitle(section.title);
        List<Destination> destinations = section.getDestinations();
        if (destinations != null) {
            for (final Destination item : destinations) {
                ListBaseItem2 itemView = ListBaseItem2.createItem(view.getContext());
                addItemView(itemView.view);
                itemView.configDestination(item);
                itemView.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityController.openAliasModelCardCategoryActivity(CustomPlanLayout.this.view.getContext(), result.destination.name, result.destination.id, item.id);
                        MobclickAgentUtil.onEvent("clicked_collection_in_search");
                    }
                });
            }
            // Same rule as in configData: the footer shows only when the section has button text.
            boolean show = false;
            if (StringUtil.isNotEmpty(section.button_text)) {
                show = true;
            }
            moreViewHolder.show(show);
            if (show) {
                moreViewHolder.setText(section.button_text);
                moreViewHolder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the overload taking id then name with no item id, so it opens the
                        // destination's collection screen as a whole rather than one card.
                        ActivityController.openAliasModelCardCategoryActivity(CustomPlanLayout.this.view.getContext(), result.destination.id, result.destination.name);
                    }
                });
            }
            show();
        }
    }

    /**
     * Destination-page variant over InspirationCategory entries. Each ListBaseItem2 row opens that
     * category's card list and logs a destination-page event, and the footer opens the
     * destination's collection screen.
     */
    public void configData(final DestinationDetailModel result, final SearchSection section) {
        setTitle(section.title);
        List<InspirationCategory> destinations = section.getInspirationCategory();
        if (destinations != null) {
            for (final InspirationCategory item : destinations) {
                ListBaseItem2 item2 = ListBaseItem2.createItem(view.getContext());
                addItemView(item2.view);
                item2.configData(item);
                item2.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityController.openCardListActivity(CustomPlanLayout.this.view.getContext(), item);
                        MobclickAgentUtil.onEvent("clicked_collection_in_destination");
                    }
                });
            }
            boolean show = false;
            if (StringUtil.isNotEmpty(section.button_text)) {
                show = true;
            }
            moreViewHolder.show(show);
            if (show) {
                moreViewHolder.setText(section.button_text);
                moreViewHolder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityController.openAliasModelCardCategoryActivity(CustomPlanLayout.this.view.getContext(),
                                result.destination.id, result.destination.name);
                    }
                });
            }
            show();
        }
    }

    /**
     * Search variant over InspirationCategory entries shown with the base row layout. Rows open
     * the category's card list, and the footer opens the category screen for the hit's
     * destination.
     */
    public void configActivityCollection(final SearchResult result, final SearchSection section) {
        setTitle(section.title);
        boolean show = StringUtil.isNotEmpty(section.button_text);
        List<InspirationCategory> destinations = section.getInspirationCategory();
        if (destinations != null) {
            for (final InspirationCategory item : destinations) {
                BaseItem1ViewHolder itemView = getBaseItemView();
                addItemView(itemView.view);
                itemView.configActivityCollection(item);
                itemView.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityController.openCardListActivity(CustomPlanLayout.this.view.getContext(), item);
                        MobclickAgentUtil.onEvent("clicked_collection_in_search");
                    }
                });
            }
            moreViewHolder.show(show);
            if (show) {
                moreViewHolder.setText(section.button_text);
                moreViewHolder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // result.hitted.destination is read when clicked, not when the section is
                        // configured.
                        ActivityController.openCardCategoryActivity(CustomPlanLayout.this.view.getContext(), result.hitted.destination);
                    }
                });
            }
            show();
        }
    }

    /**
     * Hides the whole section without removing rows, so a later show brings the same rows back.
     */
    public void hidden() {
        view.setVisibility(View.GONE);
    }
}
