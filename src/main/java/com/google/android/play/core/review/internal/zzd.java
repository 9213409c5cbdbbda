/*
 * Client proxy for zzf: y9 starts a parcel with the interface token, writes the string, passes the
 * parcel to zzc.c with the Bundle and to zzc.d with the callback, then sends it through l0.
 */
package com.google.android.play.core.review.internal;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class zzd extends zza implements zzf {
    zzd(IBinder iBinder) {
        super(iBinder, "com.google.android.play.core.inappreview.protocol.IInAppReviewService");
    }

    @Override
    public final void y9(String str, Bundle bundle, zzh reviewInfoCallback) throws RemoteException {
        Parcel obtainParcel = c0();
        obtainParcel.writeString(str);
        zzc.c(obtainParcel, bundle);
        zzc.d(obtainParcel, reviewInfoCallback);
        l0(2, obtainParcel);
    }
}
