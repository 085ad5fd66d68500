/*
 * Logs the package name of a non-null context at info level, once per BaseBinder.getInstance call.
 */
package jalrarix.sdk4.libbasebinder;

import android.content.Context;
import android.util.Log;

public class VersionLogger {

    static String TAG = "Version";

    public static void logPackageName(Context ctx ) {
        if ( ctx != null ) {
            Log.i(TAG, "PachageName = " + ctx.getPackageName());
        }
    }

}
