// Stand-in for Realm's LinkView (io.realm.internal, not served): the list of target row indices
// held in one link-list cell of a Table row.
package io.realm.internal;

import java.util.ArrayList;
import java.util.List;

public class LinkView {

    private final List<Long> targetRowIndices = new ArrayList<Long>();

    public void add(long rowIndex) {
        targetRowIndices.add(rowIndex);
    }

    public void clear() {
        targetRowIndices.clear();
    }
}
