// Stand-in for the PermissionsDispatcher annotation RuntimePermissions (the served 4.8.0 needs androidx):
// marks a class whose *PermissionsDispatcher is written beside it; it is not processed.
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface RuntimePermissions {
}
