/*
 * Logs the context's package name under the Version tag at info level; a null context logs
 * nothing.
 */
package gedi;

import android.content.Context;
import android.util.Log;

public class VersionLog
{
  static String TAG = "Version";

  public static void logPackageName(Context context)
  {
    if (context != null)
    {
      Log.i(TAG, "PachageName = " + context.getPackageName());
    }
  }
}
