// Stand-in for Realm's TableOrView (io.realm.internal, not served): holds the row index that the
// find methods return when no row matches.
package io.realm.internal;

public interface TableOrView {

    long NO_MATCH = -1;
}
