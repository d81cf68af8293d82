/*
 * Describes a tab by title, text colour resource and icon resource, and builds the fixed tab sets
 * through static factory methods. Each factory returns a new ArrayList, so a caller may reorder or
 * change it without affecting other calls.
 */
package com.bradalor.inspiration.model.V1;

import com.bradalor.inspiration.R;

import java.util.ArrayList;
import java.util.List;

public class TabModel {
    public String title;
    public int textColor = 0;
    public int iconRes = 0;

    public TabModel(String title, int textColor, int iconRes) {
        this.title = title;
        this.textColor = textColor;
        this.iconRes = iconRes;
    }

    public static List<TabModel> getBottomTabs() {
        List<TabModel> tabModels = new ArrayList<>();
        // All three bottom tabs share the same colour selector and the same icon; only the title
        // differs.
        tabModels.add(new TabModel("轻游记", R.color.home_tab_selector, R.drawable.ic_menu_search));
        tabModels.add(new TabModel("灵感卡片", R.color.home_tab_selector, R.drawable.ic_menu_search));
        tabModels.add(new TabModel("我的旅行", R.color.home_tab_selector, R.drawable.ic_menu_search));
        return tabModels;
    }

    public static List<TabModel> getTripTabs() {
        List<TabModel> tabModels = new ArrayList<>();
        // Trip and inspiration tabs pass 0 for both colour and icon, which is not a valid Android
        // resource id, so these tabs carry no colour or icon resource.
        tabModels.add(new TabModel("精选", 0, 0));
        tabModels.add(new TabModel("关注", 0, 0));
        tabModels.add(new TabModel("主题", 0, 0));
        return tabModels;
    }

    public static List<TabModel> getInspirationTabs() {
        List<TabModel> tabModels = new ArrayList<>();
        tabModels.add(new TabModel("国内", 0, 0));
        tabModels.add(new TabModel("亚洲", 0, 0));
        tabModels.add(new TabModel("欧洲", 0, 0));
        tabModels.add(new TabModel("其他", 0, 0));
        return tabModels;
    }

    public static List<TabModel> getUsertabs(){
        List<TabModel> tabModels = new ArrayList<>();
        tabModels.add(new TabModel("想去", R.color.home_tab_selector, R.drawable.ic_menu_search));
        tabModels.add(new TabModel("去过", R.color.home_tab_selector, R.drawable.ic_menu_search));
        return tabModels;
    }

}
