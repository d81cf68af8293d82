// Stand-in for Realm's RealmObjectProxy (io.realm.internal, not served): the marker interface of
// the generated *RealmProxy classes.
package io.realm.internal;

public interface RealmObjectProxy {
}
