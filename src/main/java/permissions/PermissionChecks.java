package permissions;

import android.content.Context;
import android.os.Process;

public final class PermissionChecks {

    /**
     * The context's own check of the permission for this process and user: 0 when granted.
     */
    public static int check(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
