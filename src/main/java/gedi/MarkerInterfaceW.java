/*
 * Declares an empty binder interface type with no methods of its own.
 */
package gedi;

import android.os.IInterface;

public interface MarkerInterfaceW extends IInterface {
}
