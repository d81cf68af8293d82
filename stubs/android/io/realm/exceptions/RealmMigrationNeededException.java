// Stand-in for Realm's RealmMigrationNeededException (io.realm, not served): thrown by the
// generated proxies' validateTable when a table does not match its model class.
package io.realm.exceptions;

public class RealmMigrationNeededException extends RuntimeException {

    public RealmMigrationNeededException(String path, String detailMessage) {
        super(detailMessage + " (" + path + ")");
    }
}
