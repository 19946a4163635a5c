package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import at.ixrelix.murl.MurlInAppPurchaseControllerNoMarket;
import at.ixrelix.murl.MurlJniBridge;
import at.ixrelix.murl.MurlUtil;

import com.android.vending.billing.StandInBillingService;

import java.util.Arrays;
import java.util.List;

import nativeengine.NativeEngine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Google Play purchases through the V3 controller of the game's activity, driven as the
 * engine calls MurlJniBridge, against the in-process store stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayPurchaseTest
{
  private Game game;

  @After
  public void end()
  {
    StandInBillingService.sPaidSku=null;
    if (game!=null)
    {
      game.finish();
    }
  }

  private static void bindStandIn()
  {
    Intent bind=new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
    StandInBillingService svc=Robolectric.setupService(StandInBillingService.class);
    shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
        new ComponentName("com.android.vending",StandInBillingService.class.getName()),svc.onBind(bind));
  }

  /** Registers two products and connects; waits until the store answered. */
  private void connect(String ending)
  {
    MurlJniBridge.RegisterAppStoreProduct(game.ptr,"coins");
    MurlJniBridge.RegisterAppStoreProduct(game.ptr,"gems");
    MurlJniBridge.RegisterAppStoreProduct(game.ptr,"coins");
    assertEquals(1,MurlJniBridge.ConnectToAppStore(game.ptr));
    game.waitForCall(ending);
  }

  private static List<String> storeCalls()
  {
    List<String> calls=NativeEngine.calls();
    calls.removeIf(c -> !c.startsWith("AppStore"));
    return calls;
  }

  /** Purchase refused before connecting; connect; a purchase cancelled at the store. */
  @Test
  public void connectAndPurchaseCancelled()
  {
    game=Game.start();
    bindStandIn();
    MurlJniBridge.PurchaseAppStoreProduct(game.ptr,"coins");
    connect("AppStoreConnected");
    assertEquals(Arrays.asList(
        "AppStoreProductPurchaseError(coins,No billing service available. Connect to app store first.)",
        "AppStoreProductInvalid(coins)",
        "AppStoreProductInvalid(gems)",
        "AppStoreConnected()"),storeCalls());

    MurlJniBridge.PurchaseAppStoreProduct(game.ptr,"coins");
    Game.idle();
    assertEquals(42,shadowOf(game.activity).getLastIntentSenderRequest().requestCode);
    // The store's purchase screen answers "user cancelled" into the activity.
    game.platform.onActivityResult(42,Activity.RESULT_CANCELED,new Intent().putExtra("RESPONSE_CODE",1));
    Game.idle();
    assertEquals("AppStoreProductUpdateStatus(coins,3)",NativeEngine.last("AppStoreProductUpdateStatus"));
    assertEquals(5,storeCalls().size());
  }

  /** Without a store service the connect ends in an error and purchases stay refused. */
  @Test
  public void connectWithoutStoreReportsError()
  {
    game=Game.start();
    assertEquals(1,MurlJniBridge.ConnectToAppStore(game.ptr));
    game.waitForCall("AppStoreError");
    assertEquals(1,storeCalls().size());
    assertTrue(storeCalls().get(0).startsWith("AppStoreError(Could not connect to App-Store: Billing service"));
    MurlJniBridge.PurchaseAppStoreProduct(game.ptr,"coins");
    Game.idle();
    assertTrue(NativeEngine.last("AppStoreProductPurchaseError").contains("No billing service"));
  }

  /** Consume without a purchase does nothing; confirm clears a pending-consume marker once. */
  @Test
  public void consumeAndConfirm()
  {
    game=Game.start();
    bindStandIn();
    connect("AppStoreConnected");
    assertEquals(0,MurlJniBridge.ConsumeAppStoreProduct(game.ptr,"coins"));
    Game.idle();

    String marker=MurlUtil.CreateMD5Hash("coins"+game.platform.GetMurlConfiguration().mUniqueDeviceId);
    game.platform.SetPreferenceValue("coinsconsumePending",marker);
    game.platform.SetPreferenceValue("coinsconsumePendingReceipt","{\"productId\":\"coins\"}");
    assertEquals(0,MurlJniBridge.ConfirmConsumedAppStoreProduct(game.ptr,"gems"));
    assertEquals(1,MurlJniBridge.ConfirmConsumedAppStoreProduct(game.ptr,"coins"));
    assertEquals("NO",game.platform.GetPreferenceValue("coinsconsumePending"));
    assertEquals("-",game.platform.GetPreferenceValue("coinsconsumePendingReceipt"));
    assertEquals(3,storeCalls().size());
  }

  /** An owned purchase whose signature is not the app key's is never reported as purchased. */
  @Test
  public void unverifiedPurchaseNotReported()
  {
    StandInBillingService.sPaidSku="coins";
    game=Game.start();
    bindStandIn();
    connect("AppStoreError");
    Game.idle();
    assertEquals(Arrays.asList("AppStoreError(Could not update Inventory: Signature verification failed for an owned item.)"),storeCalls());
  }

  /** The base activity's controller for builds without a store. */
  @Test
  public void noMarketControllerReportsNoAppstore()
  {
    game=Game.start();
    MurlInAppPurchaseControllerNoMarket noMarket=new MurlInAppPurchaseControllerNoMarket(game.platform,game.view());
    assertTrue(noMarket.Start());
    noMarket.PurchaseProduct("coins");
    assertEquals(0,noMarket.ConsumeProduct("coins"));
    assertEquals(Arrays.asList("AppStoreError(No Appstore available!)"),storeCalls());
  }
}
