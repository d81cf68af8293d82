// Stand-in for Realm's RealmResults (io.realm, not served): the live list of a query's matches;
// it re-runs the query (and its sort) when the Realm has changed since the last read. clear and
// removeLast delete objects from the Realm.
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Realm realm;
    private final RealmQuery<E> query;
    private List<E> objects = new ArrayList<E>();
    private long version = -1;
    private Field sortField;
    private boolean sortAscending;

    RealmResults(Realm realm, RealmQuery<E> query) {
        this.realm = realm;
        this.query = query;
    }

    @Override
    public E get(int location) {
        return sync().get(location);
    }

    @Override
    public int size() {
        return sync().size();
    }

    /**
     * Orders the results by the named field, and keeps that order when they are re-read.
     */
    public void sort(String fieldName, boolean sortAscending) {
        this.sortField = Realm.field(query.getModelClass(), fieldName);
        this.sortAscending = sortAscending;
        version = -1;
    }

    /**
     * Deletes every object of the results from the Realm; must run inside a write transaction.
     */
    @Override
    public void clear() {
        realm.checkInTransaction();
        for (E object : new ArrayList<E>(sync())) {
            object.removeFromRealm();
        }
    }

    /**
     * Deletes the last object of the results from the Realm, if there is one; must run inside a
     * write transaction.
     */
    public void removeLast() {
        realm.checkInTransaction();
        List<E> current = sync();
        if (!current.isEmpty()) {
            current.get(current.size() - 1).removeFromRealm();
        }
    }

    Realm getRealm() {
        return realm;
    }

    private synchronized List<E> sync() {
        long realmVersion = realm.getVersion();
        if (realmVersion != version) {
            List<E> found = query.find();
            if (sortField != null) {
                Collections.sort(found, new Comparator<E>() {
                    @Override
                    @SuppressWarnings({"unchecked", "rawtypes"})
                    public int compare(E lhs, E rhs) {
                        Comparable a = (Comparable) Realm.read(sortField, lhs);
                        Comparable b = (Comparable) Realm.read(sortField, rhs);
                        int result = a == null ? (b == null ? 0 : -1) : (b == null ? 1 : a.compareTo(b));
                        return sortAscending ? result : -result;
                    }
                });
            }
            objects = found;
            version = realmVersion;
        }
        return objects;
    }
}
