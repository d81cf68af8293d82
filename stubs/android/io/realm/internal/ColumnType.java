// Stand-in for Realm's ColumnType (io.realm.internal, not served): the column types that the
// generated proxies create and check.
package io.realm.internal;

public enum ColumnType {
    INTEGER,
    STRING,
    LINK_LIST
}
