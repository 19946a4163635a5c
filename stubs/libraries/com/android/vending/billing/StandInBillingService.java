/*
 * Stand-in for the store's in-app billing service, version 3 (not served by any registry): an
 * in-process android.app.Service answering unpaid. Billing is supported, no products are on sale,
 * nothing is owned and there is nothing to consume. A buy intent names the store's purchase
 * screen, which is not part of this stand-in; its answer to the activity comes from elsewhere.
 * Only test code may set sPaidSku: then one purchase of that sku is owned, with a signature that
 * was not made with the app's key, and buying it again answers "already owned".
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class StandInBillingService extends Service
{
  /**
   * Test code only: the sku owned in "paid" mode. Default null: unpaid.
   */
  public static String sPaidSku = null;

  /**
   * Action of the activity intent inside BUY_INTENT (the store's purchase screen).
   */
  private static final String ACTION_BUY = "com.android.vending.billing.PURCHASE";

  private static Bundle response(int code)
  {
    Bundle b = new Bundle();
    b.putInt("RESPONSE_CODE", code);
    return b;
  }

  private static String token(String sku)
  {
    return "standin-token." + sku;
  }

  private final IInAppBillingService.Stub mBinder = new IInAppBillingService.Stub()
  {
    public int isBillingSupported(int apiVersion, String packageName, String type)
    {
      return (apiVersion >= 3 && "inapp".equals(type)) ? 0 : 3;
    }

    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
    {
      Bundle b = response(0);
      b.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
      return b;
    }

    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
    {
      if (sku.equals(sPaidSku))
      {
        return response(7);
      }
      Intent buy = new Intent(ACTION_BUY).setPackage("com.android.vending").putExtra("sku", sku).putExtra("developerPayload", developerPayload);
      Bundle b = response(0);
      b.putParcelable("BUY_INTENT", PendingIntent.getActivity(StandInBillingService.this, 0, buy, PendingIntent.FLAG_IMMUTABLE));
      return b;
    }

    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
    {
      ArrayList<String> skus = new ArrayList<String>();
      ArrayList<String> data = new ArrayList<String>();
      ArrayList<String> signatures = new ArrayList<String>();
      String sku = sPaidSku;
      if (sku != null)
      {
        String json = "{\"orderId\":\"standin." + sku + "\",\"packageName\":\"" + packageName + "\",\"productId\":\"" + sku
            + "\",\"purchaseTime\":" + System.currentTimeMillis() + ",\"purchaseState\":0,\"developerPayload\":\"\",\"purchaseToken\":\"" + token(sku) + "\"}";
        skus.add(sku);
        data.add(json);
        // No key is made: these bytes are not a signature
        signatures.add(Base64.encodeToString(("unsigned " + json).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
      }
      Bundle b = response(0);
      b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
      b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
      b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
      return b;
    }

    public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
    {
      String sku = sPaidSku;
      if (sku != null && token(sku).equals(purchaseToken))
      {
        sPaidSku = null;
        return 0;
      }
      return 8;
    }
  };

  @Override
  public IBinder onBind(Intent intent)
  {
    return mBinder;
  }
}
