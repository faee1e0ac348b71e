/*
 * Abstract Binder that also declares IInterface, adding no members itself.
 */
package install.referrer;

import android.os.Binder;
import android.os.IInterface;

public abstract class ReferrerBinderBase extends Binder implements IInterface {
}
