/*
 * Operations an in-app purchase backend offers the app: lifecycle, product purchase, consumption,
 * restoring transactions and forwarding activity results.
 */
package at.ixrelix.murl;

import android.content.Intent;

public interface MurlInAppPurchaseController
{
    boolean IsBillingSupported();
    boolean Init();
    boolean DeInit();
    boolean Start();
    boolean Stop();
    void PurchaseProduct(String productId);
    int ConsumeProduct(String productId);
    int ConfirmConsumedProduct(String productId);
    int RestoreAppStoreTransactions();
    void RegisterAppStoreProduct(String sku);
    void OnActivityResult(int requestCode, int resultCode, Intent data);
}
