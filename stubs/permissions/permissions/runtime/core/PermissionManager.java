/*
 * Stand-in for the runtime-permissions library's PermissionManager: a small layer over Android's
 * runtime-permission API. Checks go through ContextCompat.checkSelfPermission; a request goes
 * through ActivityCompat.requestPermissions and its answer comes back through the activity's
 * onRequestPermissionsResult, which hands it to RuntimePermissions. A permission counts as denied
 * when the user has refused it before (the system would show a rationale). init must be called
 * with the application context before the first check.
 */
package permissions.runtime.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

public class PermissionManager {

    private static final int REQUEST_CODE = 4242;

    private static Context context;
    private static ArrayList<String> grantedPermissions;
    private static PermissionCallback pendingCallback;

    private PermissionManager() {
    }

    public static void init(Context applicationContext) {
        context = applicationContext;
    }

    public static boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isDenied(Activity activity, String permission) {
        return !isGranted(permission) && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * Asks the system for the permissions. The callback hears once, when the answer comes back; a
     * later request replaces one still waiting.
     */
    public static void request(Activity activity, String[] permissions, PermissionCallback callback) {
        pendingCallback = callback;
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
    }

    /**
     * Reads again which of the permissions the app declares are granted.
     */
    public static void refresh() {
        grantedPermissions = new ArrayList<>();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    if (isGranted(permission)) {
                        grantedPermissions.add(permission);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The granted permissions as read by the last refresh.
     */
    public static ArrayList<String> getGrantedPermissions() {
        return grantedPermissions;
    }

    /**
     * The system's answer to a request: granted when every permission asked for was granted. An
     * answer with no results (the request was dismissed) counts as denied.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || pendingCallback == null) {
            return;
        }
        PermissionCallback callback = pendingCallback;
        pendingCallback = null;

        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            callback.onGranted();
        } else {
            callback.onDenied();
        }
    }
}
