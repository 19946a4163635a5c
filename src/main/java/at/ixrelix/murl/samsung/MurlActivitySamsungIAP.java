/*
 * Samsung flavour of the base activity, which overrides the controller factory to build a Samsung
 * IAP controller from the inherited platform and view and names its store "samsung".
 */
package at.ixrelix.murl.samsung;

import at.ixrelix.murl.MurlActivityBase;
import at.ixrelix.murl.MurlGLView;
import at.ixrelix.murl.MurlInAppPurchaseController;

public abstract class MurlActivitySamsungIAP
  extends MurlActivityBase
{
  @Override
  public MurlInAppPurchaseController CreateInAppPurchaseController(MurlGLView glView)
  {
    return new MurlInAppPurchaseControllerSamsungIAP(mPlatform, glView);
  }

  @Override
  public String GetAppStoreIdentifier()
  {
    return "samsung";
  }
}
