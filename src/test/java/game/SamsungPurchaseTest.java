package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import at.ixrelix.murl.MurlUtil;
import at.ixrelix.murl.samsung.MurlInAppPurchaseControllerSamsungIAP;

import java.util.Arrays;
import java.util.List;

import nativeengine.NativeEngine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Samsung purchases on the controller that MurlActivitySamsungIAP creates, built on the
 * started game's platform and driven as MurlPlatform calls it. The IAP package signature check
 * stays in force: no IAP package here passes it, so the service is never reached.
 */
@RunWith(RobolectricTestRunner.class)
public class SamsungPurchaseTest
{
  private Game game;

  @After
  public void end()
  {
    if (game!=null)
    {
      game.finish();
    }
  }

  /** Starts the game with "coins" stored as bought (order "order7"); a Samsung controller with coins and gems. */
  private MurlInAppPurchaseControllerSamsungIAP samsung()
  {
    game=Game.start();
    String hash=MurlUtil.CreateMD5Hash("coins"+game.platform.GetMurlConfiguration().mUniqueDeviceId);
    game.platform.SetPreferenceValue("SamsungIAPiscoinsPurchased",hash);
    game.platform.SetPreferenceValue("SamsungIAPcoinsId","order7");
    MurlInAppPurchaseControllerSamsungIAP iap=new MurlInAppPurchaseControllerSamsungIAP(game.platform,game.view());
    assertTrue(iap.Init());
    iap.RegisterAppStoreProduct("coins");
    iap.RegisterAppStoreProduct("gems");
    return iap;
  }

  private static List<String> storeCalls()
  {
    List<String> calls=NativeEngine.calls();
    calls.removeIf(c -> !c.startsWith("AppStore"));
    return calls;
  }

  /** Start reports the stored purchase and the missing IAP; purchase refused; consume, confirm. */
  @Test
  public void startPurchaseConsumeConfirm()
  {
    MurlInAppPurchaseControllerSamsungIAP iap=samsung();
    assertTrue(iap.Start());
    iap.PurchaseProduct("gems");
    assertEquals(1,iap.ConsumeProduct("coins"));
    assertEquals(0,iap.ConsumeProduct("coins"));
    assertEquals(0,iap.ConsumeProduct("gems"));
    assertEquals(0,iap.ConfirmConsumedProduct("gems"));
    assertEquals(1,iap.ConfirmConsumedProduct("coins"));
    assertEquals(0,iap.ConsumeProduct("coins"));
    assertEquals(Arrays.asList(
        "AppStoreProductUpdateStatusReceipt(coins,2,order7,null)",
        "AppStoreError(Samsung IAP is not installed.)",
        "AppStoreProductPurchaseError(gems,IAP Service Connection not ready!)",
        "AppStoreProductUpdateStatus(coins,5)",
        "AppStoreProductUpdateStatus(coins,6)",
        "AppStoreProductUpdateStatus(gems,6)",
        "AppStoreProductUpdateStatus(coins,6)"),storeCalls());
    assertEquals("NO",game.platform.GetPreferenceValue("SamsungIAPiscoinsConsumed"));
  }

  /** An IAP package of another signature is refused; restore keeps consumables and starts again. */
  @Test
  public void wrongSignatureAndRestore()
  {
    MurlInAppPurchaseControllerSamsungIAP iap=samsung();
    PackageInfo other=new PackageInfo();
    other.packageName="com.sec.android.iap";
    other.applicationInfo=new ApplicationInfo();
    other.applicationInfo.packageName=other.packageName;
    other.signatures=new Signature[] {new Signature("0badc0de")};
    shadowOf(game.activity.getPackageManager()).installPackage(other);
    game.platform.SetPreferenceValue("SamsungIAPOffset","20240101");
    assertTrue(iap.Start());
    assertEquals(1,iap.RestoreAppStoreTransactions());
    Game.idle();
    assertNull(shadowOf(game.activity).getNextStartedActivityForResult());
    assertEquals("20130303",game.platform.GetPreferenceValue("SamsungIAPOffset"));
    List<String> started=Arrays.asList("AppStoreProductUpdateStatusReceipt(coins,2,order7,null)",
        "AppStoreError(Samsung IAP has wrong signature.)");
    assertEquals(started,storeCalls().subList(0,2));
    assertEquals(started,storeCalls().subList(2,4));
    assertEquals(4,storeCalls().size());
  }

  /** A purchase cancelled at the store, by result code or by status, is reported cancelled. */
  @Test
  public void cancelledPurchaseResults()
  {
    MurlInAppPurchaseControllerSamsungIAP iap=samsung();
    game.platform.SetPreferenceValue("SamsungIAPPIP","gems");
    iap.OnActivityResult(2,Activity.RESULT_CANCELED,new Intent().putExtra("ITEM_ID","gems"));
    assertEquals("",game.platform.GetPreferenceValue("SamsungIAPPIP"));
    iap.OnActivityResult(2,Activity.RESULT_OK,new Intent().putExtra("ITEM_ID","coins").putExtra("STATUS_CODE",1));
    assertEquals(Arrays.asList("AppStoreProductUpdateStatus(gems,3)","AppStoreProductUpdateStatus(coins,3)"),storeCalls());
  }
}
