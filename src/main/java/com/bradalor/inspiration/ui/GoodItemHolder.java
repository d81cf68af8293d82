/*
 * Caches the child views of one goods row and fills them from a Good, hiding the summary and price
 * parts when StringUtil reports them empty.
 */
package com.bradalor.inspiration.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.model.V3.Good;
import com.bradalor.inspiration.utils.ImageLoaderUtils;
import com.bradalor.inspiration.utils.StringUtil;

public class GoodItemHolder {
    public View view;
    public ImageView imageView;
    public TextView titleView;
    public TextView detailView;
    public LinearLayout priceLayout;
    public TextView priceView;

    public GoodItemHolder(View view){
        this.view = view;
        imageView = (ImageView)view.findViewById(R.id.imageView);
        titleView=(TextView)view.findViewById(R.id.titleView);
        detailView = (TextView)view.findViewById(R.id.detailView);
        priceLayout = (LinearLayout) view.findViewById(R.id.priceLayout);
        priceView = (TextView)view.findViewById(R.id.priceView);
    }

    public void configData(Good good){
        // A null good leaves every view exactly as it was.
        if(good!=null){
            titleView.setText(good.title);
            boolean hasDetail = StringUtil.isNotEmpty(good.summary);
            detailView.setVisibility(hasDetail?View.VISIBLE:View.GONE);
            // The text is set whatever the visibility, so the hidden view still holds the latest
            // summary.
            detailView.setText(good.summary);
            boolean hasPrice = StringUtil.isNotEmpty(good.price);
            // The whole price layout is hidden, not only the text view, so the currency sign
            // disappears with it.
            priceLayout.setVisibility(hasPrice?View.VISIBLE:View.GONE);
            // The currency sign ￥ is prefixed here, so price carries only the amount text, for
            // example 128 shows as ￥128.
            priceView.setText("￥"+good.price);
            ImageLoaderUtils.displayPic(good.photo_url,imageView);
        }

    }
}
