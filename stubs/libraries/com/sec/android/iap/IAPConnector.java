// Stand-in for Samsung IAP's service interface (not served by any registry): only the calls that
// SamsungIAPHelper makes; in-process binders only (no Parcel code).
package com.sec.android.iap;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * asInterface returns null for a binder from another process, where generated AIDL code would wrap
 * it in a proxy, and Stub has no onTransact.
 */
public interface IAPConnector extends IInterface {
    Bundle init(int mode) throws RemoteException;
    Bundle getItemsInbox(String packageName, String itemGroupId, int startNum, int endNum, String startDate, String endDate) throws RemoteException;
    Bundle getItemList(int mode, String packageName, String itemGroupId, int startNum, int endNum, String itemType) throws RemoteException;

    abstract class Stub extends Binder implements IAPConnector {
        private static final String DESCRIPTOR = "com.sec.android.iap.IAPConnector";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAPConnector asInterface(IBinder obj) {
            if (obj == null)
                return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IAPConnector)
                return (IAPConnector) iin;
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
