/*
 * Reports whether every listed permission is granted, stopping at the first check result other
 * than zero.
 */
package com.cyretra.wallet;

import android.content.Context;

import checks.NullChecks;
import permissions.PermissionChecks;

public final class PermissionHelper {
    public static boolean hasPermissions(Context context, String[] permissions) {
        // An empty array returns true without ever checking context.
        for (String permission : permissions) {
            NullChecks.checkNotNull(context);
            if (PermissionChecks.check(context, permission) != 0) {
                return false;
            }
        }
        return true;
    }
}
