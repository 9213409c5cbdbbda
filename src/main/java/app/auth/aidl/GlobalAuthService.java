/*
 * Binder interface with one call, sendRequest, which sends a string and an optional Bundle and
 * returns an optional Bundle. asInterface returns the in-process implementation when the binder
 * holds one under the descriptor string. Otherwise it wraps the binder in a proxy that marshals
 * the arguments into a Parcel and calls transact with code 1.
 */
package app.auth.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface GlobalAuthService extends IInterface {
    static abstract class GlobalAuthServiceStub extends Binder implements GlobalAuthService {
        /**
         * A null binder yields null. A local object found under the descriptor is used directly,
         * with no parceling.
         */
        public static GlobalAuthService asInterface(IBinder iBinder) {
            GlobalAuthService iInterface;
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.gaa.extern.auth.IGlobalAuthService");
            if (queryLocalInterface != null && (queryLocalInterface instanceof GlobalAuthService)) {
                iInterface = (GlobalAuthService) queryLocalInterface;
            }
            else {
                iInterface = new GlobalAuthServiceProxy(iBinder);
            }
            return iInterface;
        }
        
        public static GlobalAuthService getDefaultImpl() {
            return GlobalAuthServiceProxy.defaultImpl;
        }
        
        private static class GlobalAuthServiceProxy implements GlobalAuthService {
            
            /**
             * Fallback used by sendRequest only when transact returns false; while it is null, the
             * reply parcel is read as usual.
             */
            public static GlobalAuthService defaultImpl;
            private IBinder remote;
    
            GlobalAuthServiceProxy(IBinder iBinder) {
                this.remote = iBinder;
            }
    
            public IBinder asBinder() {
                return this.remote;
            }
    
            public Bundle sendRequest(String str, Bundle bundle) throws RemoteException {
                Bundle bundle2;
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    // The write order must match the receiving side: interface token, then the
                    // string, then a presence flag, then the bundle.
                    obtain.writeInterfaceToken("com.gaa.extern.auth.IGlobalAuthService");
                    obtain.writeString(str);
                    // Flag 1 is followed by the bundle's contents; flag 0 stands for a null
                    // bundle.
                    if (bundle != null) {
                        obtain.writeInt(1);
                        bundle.writeToParcel(obtain, 0);
                    }
                    else {
                        obtain.writeInt(0);
                    }
                    if (!this.remote.transact(1, obtain, obtain2, 0) && GlobalAuthServiceStub.getDefaultImpl() != null) {
                        bundle2 = GlobalAuthServiceStub.getDefaultImpl().sendRequest(str, bundle);
                    }
                    else {
                        // readException rethrows any exception the remote side wrote, before the
                        // result flag is read.
                        obtain2.readException();
                        Bundle bundle3 = null;
                        // A nonzero flag means a Bundle follows; otherwise the method returns
                        // null.
                        if (obtain2.readInt() != 0) {
                            bundle3 = Bundle.CREATOR.createFromParcel(obtain2);
                        }
                        bundle2 = bundle3;
                    }
                    return bundle2;
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    }
    
    Bundle sendRequest(String str, Bundle bundle) throws RemoteException;
}
