/**
 * Stand-in for the permission helper GalleryFinal ships (cn.finalteam.galleryfinal.permission):
 * over the platform's permission calls. requestPermissions asks Android for the permissions when
 * one is missing; when all are granted already it reports that to the activity's
 * onPermissionsGranted at once. onRequestPermissionsResult hands the user's answer to the
 * activity's onPermissionsGranted and onPermissionsDenied.
 */
package cn.finalteam.galleryfinal.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EasyPermissions {
    public interface PermissionCallbacks {
        void onPermissionsGranted(List<String> perms);

        void onPermissionsDenied(List<String> perms);
    }

    public static boolean hasPermissions(Context context, String... perms) {
        return pub.devrel.easypermissions.EasyPermissions.hasPermissions(context, perms);
    }

    public static void requestPermissions(Activity activity, String rationale, int requestCode, String... perms) {
        if (!hasPermissions(activity, perms)) {
            ActivityCompat.requestPermissions(activity, perms, requestCode);
        } else if (activity instanceof PermissionCallbacks) {
            ((PermissionCallbacks) activity).onPermissionsGranted(new ArrayList<>(Arrays.asList(perms)));
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object object) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
        }
        PermissionCallbacks callbacks = (PermissionCallbacks) object;
        if (!granted.isEmpty()) {
            callbacks.onPermissionsGranted(granted);
        }
        if (!denied.isEmpty()) {
            callbacks.onPermissionsDenied(denied);
        }
    }
}
