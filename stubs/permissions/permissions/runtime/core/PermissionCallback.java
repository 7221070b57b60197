/*
 * Stand-in for the runtime-permissions library's PermissionCallback: told whether the permissions
 * asked about are all granted.
 */
package permissions.runtime.core;

public interface PermissionCallback {
    void onGranted();

    void onDenied();
}
