/*
 * Fills a search section with classic plan rows. configData titles the section, inflates one base
 * row per PlanModel, and makes each row open that plan's screen and log a click event. The divider
 * line is hidden in the constructor. The section is shown only when the section carries a plan
 * list.
 */
package com.bradalor.inspiration.activities.search.ui;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.model.V1.SearchResult;
import com.bradalor.inspiration.model.V1.plan.PlanModel;
import com.bradalor.inspiration.model.V2.search.SearchSection;
import com.bradalor.inspiration.ui.BaseItem1ViewHolder;
import com.bradalor.inspiration.utils.MobclickAgentUtil;

import java.util.List;

public class ClassicsPlanLayout extends BaseSearchView {

    public ClassicsPlanLayout(View inflate) {
        super(inflate);
        modelsLayout = (LinearLayout) ButterKnife.findById(inflate, R.id.planModelLayout);
        line.setVisibility(View.GONE);
    }

    public void configData(SearchResult result, SearchSection section) {
        setTitle(section.title);
        List<PlanModel> planModels = section.getPlanModels();
        // A null list leaves the section untouched; an empty list still shows the titled section
        // with no rows.
        if (planModels != null) {
            for (final PlanModel item : planModels) {
                BaseItem1ViewHolder itemView = getBaseItemView();
                addItemView(itemView.view);
                itemView.configClassicsPlan(item);
                itemView.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityController.openClassicsPlanActivity(view.getContext(), item);
                        MobclickAgentUtil.onEvent("clicked_plan_on_search_hitted", "destination");
                    }
                });
            }
            show();
        }
    }
}
