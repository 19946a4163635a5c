/*
 * Adapts a helper object to the purchase controller interface. Apart from the fixed answers of
 * IsBillingSupported and Init, each call is forwarded to the helper created in the constructor, so
 * lifecycle and purchase state live in the helper.
 */
package at.ixrelix.murl.samsung;

import android.content.Intent;

import at.ixrelix.murl.MurlGLView;
import at.ixrelix.murl.MurlInAppPurchaseController;
import at.ixrelix.murl.MurlPlatform;

public class MurlInAppPurchaseControllerSamsungIAP
  implements MurlInAppPurchaseController
{
  private final SamsungIAPHelper mHelper;

  public MurlInAppPurchaseControllerSamsungIAP(MurlPlatform platform, MurlGLView view)
  {
    mHelper = new SamsungIAPHelper(platform, view);
  }
  
  /**
   * Answers true without asking the helper or the store, so callers never take a no-billing path
   * here.
   */
  public boolean IsBillingSupported()
  {
    return true;
  }
  
  public boolean Init()
  {
    return true;
  }
  
  /**
   * Returns true even when the helper's Stop reports failure.
   */
  public boolean DeInit()
  {
    Stop();
    return true;
  }
  
  public boolean Start()
  {
    return mHelper.Start();
  }
  
  public boolean Stop()
  {
    return mHelper.Stop();
  }

  public void PurchaseProduct(String productId)
  {
    mHelper.PurchaseProduct(productId);
  }
  
  public int ConsumeProduct(String productId)
  {
    return mHelper.ConsumeProduct(productId);
  }
  
  public int ConfirmConsumedProduct(String productId)
  {
    return mHelper.ConfirmConsumedProduct(productId);
  }
  
  public void RegisterAppStoreProduct(String productId)
  {
    mHelper.RegisterAppStoreProduct(productId);
  }
  
  public int RestoreAppStoreTransactions()
  {
    return mHelper.RestoreTransactions();
  }

  public void OnActivityResult(int requestCode, int resultCode, Intent data)
  {
    if (mHelper != null)
    {
      mHelper.OnActivityResult(requestCode, resultCode, data);
    }
  }
}
