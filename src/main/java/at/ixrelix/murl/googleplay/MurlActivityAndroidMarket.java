/*
 * Google Play flavour of the base activity, which builds its V3 in-app purchase controller from
 * the inherited platform and the given view and names its store "google".
 */
package at.ixrelix.murl.googleplay;

import at.ixrelix.murl.MurlActivityBase;
import at.ixrelix.murl.MurlGLView;
import at.ixrelix.murl.MurlInAppPurchaseController;

public abstract class MurlActivityAndroidMarket
	extends MurlActivityBase
{
	public MurlInAppPurchaseController CreateInAppPurchaseController(MurlGLView glView)
  {
    return new MurlInAppV3PurchaseControllerAndroidMarket(mPlatform, glView);
  }

  public String GetAppStoreIdentifier()
  {
    return "google";
  }
}
