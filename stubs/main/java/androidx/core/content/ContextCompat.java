/*
 * Stands in for androidx.core's ContextCompat (its registry is not reachable here): only the
 * permission check that the payment wrapper's Device calls.
 */
package androidx.core.content;

import android.content.Context;
import android.os.Process;

public final class ContextCompat {
    private ContextCompat() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
