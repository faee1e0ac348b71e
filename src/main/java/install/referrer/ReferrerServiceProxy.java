/*
 * Base for Binder client proxies to the install referrer service. newRequestParcel returns a
 * parcel already stamped with the interface descriptor. transactAndRead sends that parcel as
 * transaction 1 and returns the reply after checking it for a remote exception.
 */
package install.referrer;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ReferrerServiceProxy implements IInterface {

    private final IBinder binder;

    private final String descriptor;

    protected ReferrerServiceProxy(IBinder binder) {
        this.binder = binder;
        this.descriptor = "com.google.android.finsky.externalreferrer.IGetInstallReferrerService";
    }

    @Override
    public final IBinder asBinder() {
        return binder;
    }

    protected final Parcel newRequestParcel() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(descriptor);
        return parcel;
    }

    protected final Parcel transactAndRead(Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            binder.transact(1, data, reply, 0);
            reply.readException();
        } catch (RuntimeException | RemoteException e) {
            reply.recycle();
            throw e;
        } finally {
            // The request parcel is recycled on every path, so callers must not touch it again; a
            // returned reply belongs to the caller to recycle.
            data.recycle();
        }
        return reply;
    }
}
