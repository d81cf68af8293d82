/*
 * Fills the user section of search results with one custom row per UserModel. Each row shows an
 * avatar loaded through ImageLoaderUtils with a placeholder, the name, and an indicator for level
 * 3 and above; tapping it opens that person's screen. The footer opens a user search for the
 * query. The constructor sets a footer listener that also logs an event, and configData replaces
 * it with one that does not when the section has button text.
 */
package com.bradalor.inspiration.activities.search.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.model.V1.SearchResult;
import com.bradalor.inspiration.model.V1.UserModel;
import com.bradalor.inspiration.model.V2.search.SearchSection;
import com.bradalor.inspiration.ui.MoreViewHolder;
import com.bradalor.inspiration.utils.ImageLoaderUtils;
import com.bradalor.inspiration.utils.MobclickAgentUtil;
import com.bradalor.inspiration.utils.StringUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class UserLayout extends BaseSearchView {

    public MoreViewHolder moreViewHolder;

    public UserLayout(View inflate) {
        super(inflate);
        modelsLayout = (LinearLayout) ButterKnife.findById(inflate, R.id.userModelLayout);
        moreViewHolder = new MoreViewHolder(ButterKnife.findById(inflate, R.id.moreItemLayout));
        moreViewHolder.bottomLine.setVisibility(View.GONE);
        // This default listener reads queryText when clicked, so it uses the query stored by the
        // latest configData, or null before any call.
        moreViewHolder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityController.openSearchUserActivity(view.getContext(), queryText);
                MobclickAgentUtil.onEvent("clicked_more_user_on_search");
            }
        });
    }


    public void configData(SearchResult result, final SearchSection section, final String query) {
        // Stored first so the constructor's footer listener sees this query.
        this.queryText = query;
        setTitle(section.title);
        List<UserModel> users = section.getUsers();
        if (users != null) {
            int size = users.size();
            boolean show = StringUtil.isNotEmpty(section.button_text);
            for (int i = 0; i < size; i++) {
                final UserModel item = users.get(i);
                View itemView = LayoutInflater.from(view.getContext()).inflate(R.layout.search_user_base_item, null);
                CircleImageView profile_image = (CircleImageView) itemView.findViewById(R.id.profile_image);
                TextView userNameView = (TextView) itemView.findViewById(R.id.user_name);
                userNameView.setText(item.name);
                View v_indicator = itemView.findViewById(R.id.v_indicator);
                // Levels 3 and above show the indicator: level 2 hides it, level 3 shows it.
                v_indicator.setVisibility(item.level >= 3 ? View.VISIBLE : View.GONE);

                ImageLoaderUtils.displayPic(item.photoUrl, profile_image, R.drawable.avtar_placeholder_middle);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityController.openPeopleActivity(view.getContext(), item.id);
                    }
                });
                // Appended only after its views and listener are set up; since it was inflated
                // with a null parent, this is where it joins the section.
                addItemView(itemView);
            }
            moreViewHolder.show(show);
            if (show) {
                moreViewHolder.setText(section.button_text);
                // Replaces the constructor's listener; this one uses the query parameter and logs
                // no event.
                moreViewHolder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityController.openSearchUserActivity(UserLayout.this.view.getContext(), query);
                    }
                });
            }
            show();
        }
    }

}
