/*
 * Stand-in for XXPermissions' result callback (com.hjq.permissions.OnPermissionCallback).
 */
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /**
     * The permissions the user allowed; all is true when every requested one was allowed.
     */
    void onGranted(List<String> permissions, boolean all);

    /**
     * The permissions the user refused; never is true when one of them may no longer be asked
     * for (the system will not show its dialog again, only the app's settings page can change it).
     */
    void onDenied(List<String> permissions, boolean never);
}
