// Stand-in for Realm's RealmList (io.realm, not served): the list type of a model's to-many
// fields; an ordered list of model objects that takes no nulls. The generated proxies' form also
// records each added object's row index in the row's LinkView.
package io.realm;

import io.realm.internal.LinkView;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmList<E extends RealmObject> extends AbstractList<E> {

    private final List<E> items = new ArrayList<E>();
    private LinkView linkView;

    public RealmList() {
    }

    RealmList(Class<E> clazz, LinkView linkView, Realm realm) {
        this.linkView = linkView;
    }

    @Override
    public void add(int location, E object) {
        if (object == null) {
            throw new IllegalArgumentException("RealmList does not accept null values");
        }
        items.add(location, object);
        if (linkView != null && object.row != null) {
            linkView.add(object.row.getIndex());
        }
    }

    @Override
    public E get(int location) {
        return items.get(location);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public void clear() {
        items.clear();
        if (linkView != null) {
            linkView.clear();
        }
    }
}
