/*
 * One-method binder interface; zzd implements y9 by writing its arguments into a transaction.
 */
package com.google.android.play.core.review.internal;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface zzf extends IInterface {
    void y9(String str, Bundle bundle, zzh reviewInfoCallback) throws RemoteException;
}
