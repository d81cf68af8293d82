// Stand-in for Realm's @PrimaryKey (io.realm, not served): marks the field that Realm's
// copyToRealmOrUpdate and createObject(Class, key) key objects by; read at run time by the
// in-memory Realm stand-in.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
