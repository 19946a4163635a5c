/*
 * Stand-in for the store's in-app billing service interface, version 3 (not served by any
 * registry): the AIDL-style interface IabHelper binds to, for a service in the same process only
 * (Stub.asInterface returns the local interface; there is no Parcel transaction code).
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface
{
  int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

  Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

  Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

  Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

  int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

  abstract class Stub extends Binder implements IInAppBillingService
  {
    private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

    public Stub()
    {
      attachInterface(this, DESCRIPTOR);
    }

    /**
     * Returns null for a null binder or one that is not a local billing service.
     */
    public static IInAppBillingService asInterface(IBinder obj)
    {
      if (obj == null)
      {
        return null;
      }
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      return (iin instanceof IInAppBillingService) ? (IInAppBillingService) iin : null;
    }

    @Override
    public IBinder asBinder()
    {
      return this;
    }
  }
}
