// Stand-in for the PermissionsDispatcher annotation NeedsPermission (the served 4.8.0 needs androidx):
// marks the method that needs the named permissions.
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface NeedsPermission {

    String[] value();
}
