/*
 * A TextView that carries a public isExpand flag starting at false, with only the two-argument
 * constructor used for layout inflation.
 */
package com.bradalor.inspiration.view.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class SpTextView extends TextView {

    public boolean isExpand = false;

    public SpTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
