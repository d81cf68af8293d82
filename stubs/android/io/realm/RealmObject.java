// Stand-in for Realm's RealmObject (io.realm, not served): the base of the model classes; an
// object is managed (valid) while a Realm holds it, and removeFromRealm takes it out.
package io.realm;

import io.realm.internal.Row;

public abstract class RealmObject {

    protected Realm realm;
    protected Row row;

    /**
     * True while the object is stored in a Realm; false for a new object and after its removal.
     */
    public boolean isValid() {
        return realm != null;
    }

    /**
     * Deletes the object from its Realm; must run inside a write transaction.
     */
    public void removeFromRealm() {
        if (realm == null) {
            throw new IllegalStateException("Object malformed: missing Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
        }
        realm.remove(this);
    }
}
