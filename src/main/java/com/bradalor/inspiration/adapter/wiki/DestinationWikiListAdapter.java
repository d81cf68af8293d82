/*
 * Turns a list of wiki categories into one ListView sequence in which each category is a header
 * row followed by rows that hold two page titles side by side. setDestinationWiki rebuilds three
 * lists together: the shared origin list in WiKiDataAuxiliaryUtils.INSTANCE, the flat mItems of
 * headers and pairs, and mPages with every page in category order. getItemViewType picks the row
 * type from the runtime class of each mItems entry, and getView binds the matching holder. A
 * tapped title opens the detail screen with that page's index in mPages, so that index follows the
 * category order built here.
 */
package com.bradalor.inspiration.adapter.wiki;

import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.model.V2.wiki.WiKiDataAuxiliaryUtils;
import com.bradalor.inspiration.model.V2.wiki.WikiDestination;
import com.bradalor.inspiration.model.V2.wiki.WikiModel;
import com.bradalor.inspiration.model.V2.wiki.WikiPage;
import com.bradalor.inspiration.utils.MobclickAgentUtil;

import java.util.ArrayList;
import java.util.List;

public class DestinationWikiListAdapter extends BaseAdapter {
    protected static final String TAG = DestinationWikiListAdapter.class.getSimpleName();
    /**
     * Cached child views of a content row: the left and right title cells and the divider below
     * them. They are stored in the row's tag so recycled rows skip findViewById.
     */
    protected class ViewHolder {
        public TextView item1;
        public TextView item2;
        public View divider;
    }
    /**
     * Cached child views of a category header row, kept in the row's tag in the same way as
     * ViewHolder.
     */
    protected class HeaderViewHolder {
        public ImageView img;
        public TextView name;
        public TextView nameEn;
    }

    /**
     * Row type ids must stay within 0 to getViewTypeCount() - 1, which is why the values are 0 and
     * 1.
     */
    final static int VIEW_TYPE_CONTENT = 0;
    final static int VIEW_TYPE_HEADER = 1;

    private LayoutInflater mInflater;
    private Fragment mContext;
    /**
     * Pixel value of R.dimen.default_padding, read in the constructor. Content rows use it as side
     * padding and headers use twice it.
     */
    int defaultPadding = 0;
    /**
     * list content
     * use <b>List<Object></b> because: content mixed with group and item <br/> group -> WikiModel<br/> item->Pair<WikiPage,WikiPage> <br/> */
    private List<Object> mItems;
    /**
     * Every page of every category, in the same order as the rows. A page's index here is what the
     * click handlers pass to the detail screen.
     */
    private ArrayList<WikiPage> mPages;
    private WikiDestination destination;

    public DestinationWikiListAdapter(Fragment context,List<WikiModel> items, WikiDestination destination) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext.getActivity());
        this.mPages = new ArrayList<>();
        mItems = new ArrayList<Object>();
        this.destination = destination;
        // mPages and mItems are created above because setDestinationWiki clears them first.
        setDestinationWiki(items);
        defaultPadding = context.getResources().getDimensionPixelSize(R.dimen.default_padding);

    }

    /**
     * Rebuilds all lists from scratch but does not call notifyDataSetChanged, so a caller
     * refreshing an attached list must do that itself.
     */
    public void setDestinationWiki(List<WikiModel> items){
        // The origin list is a shared singleton, so this clear and refill also replaces what any
        // other reader of WiKiDataAuxiliaryUtils sees.
        WiKiDataAuxiliaryUtils.INSTANCE.getWikiOriginItems().clear();
        mPages.clear();
        mItems.clear();
        if (items != null) {
            WiKiDataAuxiliaryUtils.INSTANCE.getWikiOriginItems().addAll(items);
            for (int i=0; i< WiKiDataAuxiliaryUtils.INSTANCE.getWikiOriginItems().size(); i++) {
                WikiModel wikiModel = WiKiDataAuxiliaryUtils.INSTANCE.getWikiOriginItems().get(i);
                // Each category is added as a header before its pairs. A null entry is added as
                // well. Since null is not a WikiModel, it is typed as content and drawn as an
                // empty row.
                mItems.add(wikiModel);

                if (wikiModel != null && wikiModel.getPages() != null) {

                    mPages.addAll(wikiModel.getPages());

                    // Groups pages two at a time. The break is checked after adding, so at least
                    // one pair is always added. For example, 5 pages give (0,1), (2,3), (4,null),
                    // and an empty page list gives one (null,null) pair.
                    int k = 0;
                    while (true) {
                        WikiPage item1 = null;
                        WikiPage item2 = null;

                        if (k < wikiModel.getPages().size()) {
                            item1 = wikiModel.getPages().get(k);
                        }
                        if ((k+1) < wikiModel.getPages().size()) {
                            item2 = wikiModel.getPages().get(k+1);
                        }

                        mItems.add(Pair.create(item1, item2));

                        k= k+2;
                        if (k >= wikiModel.getPages().size()) {
                            break;
                        }
                    }
                }
            }
        }
    }


    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }


    @Override
    public int getCount() {
        return mItems == null? 0 : mItems.size();
    }

    @Override
    public Object getItem(int i) {
        return mItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Positions double as ids, so an id refers to a different row after setDestinationWiki
        // rebuilds the list.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        int type = getItemViewType(i);

        if ( type== VIEW_TYPE_HEADER) {
            final WikiModel item = (WikiModel)getItem(i);

            HeaderViewHolder holder;
            if (view == null) {
                view = mInflater.inflate(R.layout.layout_destination_wiki_header,null);

                holder = new HeaderViewHolder();
                holder.name = (TextView)view.findViewById(R.id.destination_wiki_header_name);
                holder.nameEn = (TextView)view.findViewById(R.id.destination_wiki_header_name_en);
                holder.img = (ImageView)view.findViewById(R.id.destination_wiki_header_img);

                view.setTag(holder);
            }else {
                holder = (HeaderViewHolder) view.getTag();
            }

            // Padding is set on every bind because a recycled view keeps whatever was set last;
            // headers get twice the content rows' side padding.
            view.setPadding(defaultPadding*2, view.getPaddingTop(), defaultPadding*2, view.getPaddingBottom());

            // These defaults are used for any category type other than 0 to 10.
            int cnRes = R.string.destination_other_cn;
            int enRes = R.string.destination_other_en;
            int imgRes = R.drawable.tips_more;

            // item is never null here because only WikiModel instances are typed as headers.
            switch (item.getCategoryType()) {
                case 0:
                    cnRes = R.string.destination_overview_cn;
                    enRes = R.string.destination_overview_en;
                    imgRes = R.drawable.tips_overview;
                    break;
                case 1:
                    cnRes = R.string.destination_note_cn;
                    enRes = R.string.destination_note_en;
                    imgRes = R.drawable.tips_note;
                    break;
                case 2:
                    cnRes = R.string.destination_arrive_cn;
                    enRes = R.string.destination_arrive_en;
                    imgRes = R.drawable.tips_arrive;
                    break;
                case 3:
                    cnRes = R.string.destination_traffic_cn;
                    enRes = R.string.destination_traffic_en;
                    imgRes = R.drawable.tips_traffic;
                    break;
                case 4:
                    cnRes = R.string.destination_attraction_cn;
                    enRes = R.string.destination_attraction_en;
                    imgRes = R.drawable.tips_scenicspots;
                    break;
                case 5:
                    cnRes=R.string.destination_entertainment_cn;
                    enRes=R.string.destination_entertainment_en;
                    imgRes = R.drawable.tips_entertainment;
                    break;
                case 6:
                    cnRes =R.string.destination_hotel_cn;
                    enRes =R.string.destination_hotel_en;
                    imgRes = R.drawable.tips_stay;
                    break;
                case 7:
                    cnRes=R.string.destination_food_cn;
                    enRes=R.string.destination_food_en;
                    imgRes = R.drawable.tips_food;
                    break;
                case 8:
                    cnRes=R.string.destination_shopping_cn;
                    enRes=R.string.destination_shopping_en;
                    imgRes = R.drawable.tips_shopping;
                    break;
                case 9:
                    cnRes=R.string.destination_departure_cn;
                    enRes=R.string.destination_departure_en;
                    imgRes = R.drawable.tips_departure;
                    break;
                case 10:
                    cnRes=R.string.destination_author_cn;
                    enRes=R.string.destination_author_en;
                    imgRes = R.drawable.tips_author;
                    break;
                default:
                    break;
            }

            holder.img.setImageResource(imgRes);
            holder.name.setText(cnRes);
            holder.nameEn.setText(mContext.getString(enRes));

        }else { //VIEW_TYPE_CONTENT
            ViewHolder holder;
            if (view == null) {
                view = mInflater.inflate(R.layout.layout_destination_wiki_item, viewGroup, false);

                holder = new ViewHolder();
                holder.item1 = (TextView) view.findViewById(R.id.destination_wiki_item_1);
                holder.item2 = (TextView) view.findViewById(R.id.destination_wiki_item_2);
                holder.divider = view.findViewById(R.id.destination_wiki_divider);
                view.setTag(holder);

            } else {
                holder = (ViewHolder) view.getTag();
            }

            view.setPadding(defaultPadding, view.getPaddingTop(), defaultPadding, view.getPaddingBottom());

            // Pair.create never returns null, so a null here comes only from a null category
            // entry, handled in the else branch below.
            final Pair<WikiPage, WikiPage> item = (Pair<WikiPage, WikiPage>) this.getItem(i);
            if (item != null) {
                final WikiPage item1 = item.first;
                final WikiPage item2 = item.second;

                if (item1 != null){
                    holder.item1.setText(item1.getTitle());
                    // A new listener is set on each bind so a recycled row never opens the page it
                    // showed before.
                    holder.item1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // indexOf returns the first match by equals, so if the same page
                            // appears twice, the first position is opened.
                            ActivityController.openWikiDetailActivity(mContext.getActivity(), destination, mPages.indexOf(item1));
                            MobclickAgentUtil.onEvent("wiki_clicked_category_item");
                        }
                    });

                } else {
                    // Cleared so a recycled row does not keep a stale title or click action.
                    holder.item1.setText("");
                    holder.item1.setOnClickListener(null);
                }

                if (item2 != null) {
                    holder.item2.setText(item2.getTitle());
                    holder.item2.setVisibility(View.VISIBLE);
                    holder.item2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityController.openWikiDetailActivity(mContext.getActivity(), destination, mPages.indexOf(item2));
                            MobclickAgentUtil.onEvent("wiki_clicked_category_item");
                        }
                    });

                } else {
                    // INVISIBLE hides the cell but keeps its space in the layout, as for the last
                    // page of a category with an odd count.
                    holder.item2.setVisibility(View.INVISIBLE);
                    holder.item2.setOnClickListener(null);
                }

                // The divider shows only under the last row of a category, that is when the next
                // item is a header or this is the last row. For rows header, A, B, header: A hides
                // it and B shows it.
                if (i<getCount()-1 && getItemViewType(i+1) != VIEW_TYPE_HEADER) {
                    holder.divider.setVisibility(View.GONE);
                }else {
                    holder.divider.setVisibility(View.VISIBLE);
                }
            } else {
                holder.item1.setText("");
                holder.item1.setOnClickListener(null);
                holder.item2.setVisibility(View.INVISIBLE);
                holder.item2.setOnClickListener(null);
            }
        }

        return view;
    }



    @Override
    public int getViewTypeCount() {
        // Must equal the number of VIEW_TYPE constants so the list keeps a separate recycle pool
        // for each row type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        if (item instanceof  WikiModel) {
            return VIEW_TYPE_HEADER;
        }else {

            return VIEW_TYPE_CONTENT;
        }
    }
}
