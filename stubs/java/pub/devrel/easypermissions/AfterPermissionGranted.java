/**
 * Stand-in for EasyPermissions' @AfterPermissionGranted (the 3.x library needs AndroidX, which
 * clashes with the support library here): marks a no-argument method that EasyPermissions runs
 * once every permission of the request code it names is granted.
 */
package pub.devrel.easypermissions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AfterPermissionGranted {
    int value();
}
