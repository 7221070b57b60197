/*
 * Stand-in for the runtime-permissions library's RuntimePermissions helper: the activity hands its
 * onRequestPermissionsResult here, and it goes on to the PermissionManager that made the request.
 */
package permissions.runtime.helper;

import permissions.runtime.core.PermissionManager;

public class RuntimePermissions {

    private RuntimePermissions() {
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
