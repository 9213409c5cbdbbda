/*
 * Base for a binder proxy: c0 starts a Parcel with the stored interface descriptor, subclasses
 * write their arguments, and l0 transacts it on the held IBinder. asBinder returns that same
 * binder.
 */
package com.google.android.play.core.review.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class zza implements IInterface {
    private final IBinder a;
    private final String b;

    /**
     * The caller owns the returned Parcel until it passes it to l0, which recycles it even when
     * transact throws.
     */
    protected final Parcel c0() {
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken(this.b);
        return obtain;
    }

    @Override
    public final IBinder asBinder() {
        return this.a;
    }

    // Always sends transaction code 2 as a one-way call, whatever code is passed.
    protected final void l0(int i, Parcel parcel) throws RemoteException {
        try {
            this.a.transact(2, parcel, null, 1);
        } finally {
            parcel.recycle();
        }
    }

    protected zza(IBinder iBinder, String str) {
        this.a = iBinder;
        this.b = "com.google.android.play.core.inappreview.protocol.IInAppReviewService";
    }
}
