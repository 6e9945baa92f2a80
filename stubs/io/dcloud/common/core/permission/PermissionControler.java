// Stand-in for the host SDK that loads these plug-ins: asks for permissions through the activity, whose
// onRequestPermissionsResult gets the answer.
package io.dcloud.common.core.permission;

import android.app.Activity;

public class PermissionControler {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
