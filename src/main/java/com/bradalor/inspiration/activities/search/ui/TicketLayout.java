/*
 * Ticket section that only binds its container and otherwise relies on the base methods to add
 * rows, show and clear.
 */
package com.bradalor.inspiration.activities.search.ui;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.bradalor.inspiration.R;

public class TicketLayout extends BaseSearchView {
    public TicketLayout(View inflate) {
        super(inflate);
        modelsLayout = (LinearLayout) ButterKnife.findById(inflate, R.id.ticketModelLayout);
    }
}
