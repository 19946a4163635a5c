/*
 * Purchase controller used when no app store is available. It reports that billing is unsupported,
 * signals an error to native code when started, and otherwise succeeds or does nothing, returning
 * 0 from the int-returning methods.
 */
package at.ixrelix.murl;

import android.content.Intent;

public class MurlInAppPurchaseControllerNoMarket implements MurlInAppPurchaseController
{
    MurlGLView mView;

    public MurlInAppPurchaseControllerNoMarket(MurlPlatform platform, final MurlGLView view)
    {
        mView = view;
    }

    @Override
    public boolean IsBillingSupported() { return false; }

    @Override
    public boolean Init() { return true; }

    @Override
    public boolean DeInit() { return true; }

    @Override
    public boolean Start() {
        // This calls mView, so the view passed to the constructor must not be null when Start is
        // called.
        MurlJniBridge.AppStoreError(
            mView.GetNativePlatform(), "No Appstore available!");
        return true;
    }

    @Override
    public boolean Stop() { return true; }

    @Override
    public void PurchaseProduct(String productId) { }

    @Override
    public int ConsumeProduct(String productId) { return 0; }
    @Override
    public int ConfirmConsumedProduct(String productId)	{ return 0; }

    @Override
    public int RestoreAppStoreTransactions() { return 0; }

    @Override
    public void RegisterAppStoreProduct(String productId) { }

    @Override
    public void OnActivityResult(int requestCode, int resultCode, Intent data) { }
}
