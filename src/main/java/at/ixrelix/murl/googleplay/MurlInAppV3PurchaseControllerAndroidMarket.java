/*
 * Connects the native Murl in-app purchase interface to Google Play billing through IabHelper,
 * reporting every outcome back to native code through MurlJniBridge. Start sets up the helper and
 * then queries the inventory. The shared inventory listener then reports registered products,
 * using mInventoryState to tell whether the query served setup or a finished purchase.
 * PurchaseProduct and ConsumeProduct each start one asynchronous helper call, and their listeners
 * clear the helper's busy flag through endAsync. A consume writes a pending marker, receipt and
 * signature to platform preferences, and these stay until ConfirmConsumedProduct or a later
 * inventory that still holds the purchase clears them.
 */
package at.ixrelix.murl.googleplay;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import at.ixrelix.murl.Log;
import at.ixrelix.murl.MurlEnums;
import at.ixrelix.murl.MurlGLView;
import at.ixrelix.murl.MurlInAppPurchaseController;
import at.ixrelix.murl.MurlJniBridge;
import at.ixrelix.murl.MurlPlatform;
import at.ixrelix.murl.MurlUtil;
import at.ixrelix.murl.googleplay.util.IabHelper;
import at.ixrelix.murl.googleplay.util.IabResult;
import at.ixrelix.murl.googleplay.util.Inventory;
import at.ixrelix.murl.googleplay.util.Purchase;
import at.ixrelix.murl.googleplay.util.Security;
import at.ixrelix.murl.googleplay.util.SkuDetails;

import java.text.NumberFormat;
import java.util.LinkedList;
import java.util.List;

public class MurlInAppV3PurchaseControllerAndroidMarket implements MurlInAppPurchaseController
{
  public final static String TAG = "Murl [Store]";
  /**
   * Used as the public key when the manifest metadata has none, or when Security.generatePublicKey
   * rejects the configured value.
   */
  public static final String DUMMY_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEApePG/PcqhxribdqaeTNwq1/HLrbNpkxzkmIbi57r1x5Kv136Iw63Qhmwya+wt2o6GehjAuTE0GwOnxf0l+l4SE16u98vpF8UwmeYqoSlBnQTbI8yjS1kr2Fi3kDcWzRmlcO53MsXz7loE8qXdJHJoB1DolyfGP2XRiUIY1bGy0kq1k365Iv5ldw3wf0qHWPG8Jy8PA+TBqtNjwhOp+Gjhs2Axoe6QTf/jYX1Qffp8Rjms9GZuUfVhIHZC8QZlTjByuOjLoHMmnHjPIGjphYJrZE8OcxsiC2f+IqImnFU613gs75IfFMyrxeAqiUwkuFLOJd6su9lk4F6DNDNMw1P5wIDAQAB";

  public static void DebugTrace(String tag, String msg) {
    Log.d(tag,msg);
  }

  private Purchase mPurchase;
  private Inventory mInventory;
  /**
   * Holds INVENTORY_UPDATE_INIT or INVENTORY_UPDATE_PURCHASE, set just before each inventory query
   * so that mInventoryListener knows which report to send.
   */
  private int mInventoryState;
  private String mBase64EncodedPublicKey;

  private final MurlPlatform mPlatform;
  private final MurlGLView mView;
  /**
   * Fallback SKU for the purchase and consume listeners when the store hands back a null Purchase.
   */
  private String mProductId;

  /**
   * The device's ANDROID_ID, prefixed to each developer payload.
   */
  private final String mPayloadBase;
  /**
   * Rebuilt for every purchase and compared with the payload echoed in the returned Purchase.
   */
  private String mDeveloperPayload;
  /**
   * SKUs queried on setup and reported one by one to native code, held without duplicates by
   * RegisterAppStoreProduct.
   */
  private final List<String> mRegisteredProductIds;

  public MurlInAppV3PurchaseControllerAndroidMarket(MurlPlatform platform, MurlGLView view)
  {
    mPlatform = platform;
    mView = view;

    // Generate payload base
    mPayloadBase = Settings.Secure.getString(platform.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);

    // Generate list of product ids.
    mRegisteredProductIds = new LinkedList<String>();

    // Setup public key
    String base64EncodedPublicKey = null;
    try
    {
      // Any exception here, such as the application having no metaData bundle, is swallowed and
      // leaves the key null, which triggers the fallback below.
      ApplicationInfo ai = platform.getActivity().getPackageManager().getApplicationInfo(platform.getActivity().getPackageName(), PackageManager.GET_META_DATA);
      base64EncodedPublicKey = ai.metaData.getString("murl.iab.base64EncodedPublicKey");
    } catch (Exception e) {
    }

    // Check if public key is set.
    if (base64EncodedPublicKey == null) {
      Log.e("Murl","MurlInAppV3PurchaseControllerAndroidMarket::Init No base64EncodedPublicKey given. Using dummy key.");
      base64EncodedPublicKey = DUMMY_KEY;
    }

    mBase64EncodedPublicKey = base64EncodedPublicKey;

    // Check generatePublicKey() for valid base64EncodedPublicKey
    try {
      // Only the parse is used here, as a validity test; an IllegalArgumentException switches to
      // DUMMY_KEY before the key reaches IabHelper in Start.
      Security.generatePublicKey(base64EncodedPublicKey);
    } catch (IllegalArgumentException e) {
      Log.e("Murl","MurlInAppV3PurchaseControllerAndroidMarket::Init No valid base64EncodedPublicKey given. Using dummy key.");
      base64EncodedPublicKey = DUMMY_KEY;
    }

    mBase64EncodedPublicKey = base64EncodedPublicKey;
  }

  // What the pending inventory query was started for
  private static final int INVENTORY_UPDATE_INIT = 0;
  private static final int INVENTORY_UPDATE_PURCHASE = 1;

  /**
   * Builds the preference key for a pending consume; SKU "coins" gives "coinsconsumePending", and
   * the receipt and signature keys add "Receipt" and "Signature".
   */
  String PreserveCreateName(String name)
  {
    return name + "consumePending";
  }

  void PreserveSetConsumePending(Purchase purchase)
  {
    // Stores a hash of SKU plus unique device id rather than a flag, so
    // PreserveConsumePendingExists accepts only a marker written for this same device id.
    final String deviceid = MurlUtil.CreateMD5Hash(purchase.getSku() + mPlatform.GetMurlConfiguration().mUniqueDeviceId);
    final String consumedName = PreserveCreateName(purchase.getSku());
    mPlatform.SetPreferenceValue(consumedName, deviceid);
    // Receipt and signature are saved so that a later setup inventory without the purchase can
    // still report them with STATUS_CONSUMED.
    mPlatform.SetPreferenceValue(consumedName+"Receipt", purchase.getOriginalJson());
    mPlatform.SetPreferenceValue(consumedName+"Signature", purchase.getSignature());
    DebugTrace(TAG, "MurlInAppV3PurchaseControllerAndroidMarket::PreserveSetConsumePending: "+deviceid + " & "+purchase.getOrderId());
  }

  /**
   * Overwrites the three keys with "NO" and "-" instead of deleting them, so the keys stay
   * present. Returns 1 if a marker key existed and 0 otherwise; this value is also the result of
   * ConfirmConsumedProduct.
   */
  int PreserveRemoveConsumePending(String productId)
  {
    final String consumedName = PreserveCreateName(productId);
    if (mPlatform.PreferenceExists(consumedName) != 0)
    {
      mPlatform.SetPreferenceValue(consumedName, "NO");
      mPlatform.SetPreferenceValue(consumedName+"Receipt", "-");
      mPlatform.SetPreferenceValue(consumedName+"Signature", "-");
      DebugTrace(TAG, "MurlInAppV3PurchaseControllerAndroidMarket::PreserveRemoveConsumePending: NO & -");
      return 1;
    }
    return 0;
  }

  /**
   * Compares the stored value with a freshly computed hash rather than relying on the key being
   * present, because PreserveRemoveConsumePending overwrites the key instead of removing it.
   */
  boolean PreserveConsumePendingExists(String productId)
  {
    final String consumedName = PreserveCreateName(productId);
    if (mPlatform.PreferenceExists(consumedName) != 0)
    {
      final String myDeviceId = MurlUtil.CreateMD5Hash(productId + mPlatform.GetMurlConfiguration().mUniqueDeviceId);
      final String savedValue = mPlatform.GetPreferenceValue(consumedName);
      if (myDeviceId.equals(savedValue))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns null when the key was never written; after a removal it returns "-".
   */
  String PreserveGetConsumePendingReceipt(String productId)
  {
    final String consumedName = PreserveCreateName(productId)+"Receipt";
    if (mPlatform.PreferenceExists(consumedName) != 0)
    {
      final String savedValue = mPlatform.GetPreferenceValue(consumedName);
      DebugTrace(TAG, "MurlInAppV3PurchaseControllerAndroidMarket::PreserveGetConsumePendingReceipt: "+savedValue);
      return savedValue;
    }
    return null;
  }

  String PreserveGetConsumePendingSignature(String productId)
  {
    final String consumedName = PreserveCreateName(productId)+"Signature";
    if (mPlatform.PreferenceExists(consumedName) != 0)
    {
      final String savedValue = mPlatform.GetPreferenceValue(consumedName);
      DebugTrace(TAG, "MurlInAppV3PurchaseControllerAndroidMarket::PreserveGetConsumePendingSignature: "+savedValue);
      return savedValue;
    }
    return null;
  }

  //------------------ START of Common interface

  @Override
  public boolean IsBillingSupported()
  {
    return true;
  }

  @Override
  public boolean Init()
  {
    return true;
  }

  /**
   * Disposes the helper through Stop; Init does no setup, so Start is what actually connects.
   */
  @Override
  public boolean DeInit()
  {
    Stop();
    return true;
  }


  @Override
  public boolean Start()
  {
    // Stop returns true in every path, so any previous helper is disposed and a new setup always
    // begins; Start therefore always returns true, and the real outcome arrives later through
    // MurlJniBridge.
    if (this.Stop())
    {
      DebugTrace(TAG, "MurlInAppV3PurchaseControllerAndroidMarket::Start() connect with Key: " + mBase64EncodedPublicKey);

      // Billing helper (version 3)
      mHelper = new IabHelper(this.mPlatform.getActivity(), mBase64EncodedPublicKey);

      // disable debug logging
      mHelper.enableDebugLogging(false);

      // Start setup. This is asynchronous and the specified listener
      // will be called once setup completes.
      mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
      {
        public void onIabSetupFinished(IabResult result)
        {
          if (!result.isSuccess()) {
            DebugTrace(TAG, "MurlInAppV3PurchaseControllerAndroidMarket::Start() failed - error: " + result);
            try {
              // Disposal errors are only logged, so the failure is still reported to native code
              // below.
              mHelper.dispose();
            } catch (Exception ex) {
              Log.e(TAG, "MurlInAppV3PurchaseControllerAndroidMarket::Stop() mHelper.dispose() caused an exception: " + ex.getMessage());
            }

            // Clearing the helper makes PurchaseProduct report "No billing service" and
            // ConsumeProduct return 0 until Start succeeds.
            mHelper = null;
            mInventory = null;
            MurlJniBridge.AppStoreError(mView.GetNativePlatform(), "Could not connect to App-Store: " + result.getMessage());
          }
          else
          {
            // IAB is fully set up. Now, let's get an inventory of stuff we own.
            DebugTrace(TAG, "MurlInAppV3PurchaseControllerAndroidMarket::Start() Setup successful. Querying inventory.");
            // The state must be set before the query starts, because mInventoryListener reads it
            // when the query finishes.
            mInventoryState = INVENTORY_UPDATE_INIT;
            queryInventoryAsync(true, mRegisteredProductIds);
          }
        }
      });
      return true;
    }
    return false;
  }


  @Override
  public boolean Stop()
  {
    if (mHelper != null) {
      try {
        mHelper.dispose();
      } catch (Exception ex) {
        Log.d(TAG, "MurlInAppV3PurchaseControllerAndroidMarket::Stop() mHelper.dispose() caused an exception: " + ex.getMessage());
      }
    }

    // Cleared even when dispose threw, so a later Start builds a fresh helper.
    mHelper = null;
    mInventory = null;
    return true;
  }

  IabHelper mHelper;

  @Override
  public void PurchaseProduct(final String productId)
  {
    // The checks run in order and each rejection reports AppStoreProductPurchaseError with the
    // SKU; an owned product must be consumed before it can be bought again.
    if (mHelper == null)
    {
      DebugTrace(TAG,"MurlInAppV3PurchaseControllerAndroidMarket::PurchaseProduct() failed - error: No billing service available. Connect to app store first.");
      MurlJniBridge.AppStoreProductPurchaseError(mView.GetNativePlatform(), productId,"No billing service available. Connect to app store first.");
    }
    else if (mHelper.getAsyncInProgress())
    {
      DebugTrace(TAG,"MurlInAppV3PurchaseControllerAndroidMarket::PurchaseProduct() failed - error: Can't start async operation because another async operation. Please wait until operation has finished.");
      MurlJniBridge.AppStoreProductPurchaseError(mView.GetNativePlatform(), productId,"Can't start async operation because another async operation. Please wait until operation has finished.");
    }
    else if ((mInventory != null) && (mInventory.hasPurchase(productId)))
    {
      DebugTrace(TAG,"MurlInAppV3PurchaseControllerAndroidMarket::PurchaseProduct() failed - error: Product already owned. Cosume product first.");
      MurlJniBridge.AppStoreProductPurchaseError(mView.GetNativePlatform(), productId,"Product already owned. Cosume product first.");
    } else
    {
      mProductId = productId;
      // The payload is ANDROID_ID followed by the current time in milliseconds, so each purchase
      // attempt expects a different echo.
      mDeveloperPayload = mPayloadBase + System.currentTimeMillis();
      DebugTrace(TAG, "MurlInAppV3PurchaseControllerAndroidMarket::PurchaseProduct() ... " + mDeveloperPayload);
      // The result comes back through OnActivityResult into the helper and then to
      // mPurchaseFinishedListener.
      mHelper.launchPurchaseFlow(mPlatform.getActivity(), productId, 42, mPurchaseFinishedListener, mDeveloperPayload);
    }
  }

  @Override
  public int ConsumeProduct(String productId)
  {
    DebugTrace(TAG,"MurlInAppV3PurchaseControllerAndroidMarket::ConsumeProduct() ...");
    // Returns 1 only when a consume was started. A missing helper, missing inventory, unknown
    // purchase or busy helper returns 0 and reports nothing to native code.
    if ((mHelper != null) && (mInventory != null))
    {
      final Purchase purchase = mInventory.getPurchase(productId);
      if (purchase == null) {
        DebugTrace(TAG,"MurlInAppV3PurchaseControllerAndroidMarket::ConsumeProduct(): No Purchase found");
      }
      else if (mHelper.getAsyncInProgress())
      {
        DebugTrace(TAG,"Can't start async operation because another async operation is in progress. Please wait until operation has finished.");
      }
      else
      {
        mProductId = purchase.getSku();
        // The pending marker is written before the consume starts, so it exists even if the
        // consume result never arrives.
        PreserveSetConsumePending(purchase);
        consumeAsync(purchase);
        DebugTrace(TAG,"MurlInAppV3PurchaseControllerAndroidMarket::ConsumeProduct() done");
        return 1;
      }
    }
    else
    {
      DebugTrace(TAG,"MurlInAppV3PurchaseControllerAndroidMarket::ConsumeProduct(): No Billing Service Available");
    }
    return 0;
  }


  IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
    public void onIabPurchaseFinished(IabResult result, Purchase purchase)
    {
      // Clears the helper's busy flag first, so every exit path below frees it for the next
      // purchase or consume.
      endAsync();

      String productId = mProductId;
      if (purchase != null)
      {
        productId = purchase.getSku();
      }

      if (result.isFailure())
      {
        DebugTrace(TAG,"MurlInAppV3PurchaseControllerAndroidMarket::onIabPurchaseFinished(): ... failed - cancel: "+result);
        MurlJniBridge.AppStoreProductUpdateStatus(mView.GetNativePlatform(), productId, MurlEnums.IAP_STATUS.STATUS_PURCHASE_CANCELLED.getInt());
        return;
      }

      if (purchase == null)
      {
        DebugTrace(TAG,"MurlInAppV3PurchaseControllerAndroidMarket::onIabPurchaseFinished(): ... failed - cancel: null purchase");
        MurlJniBridge.AppStoreProductUpdateStatus(mView.GetNativePlatform(), productId, MurlEnums.IAP_STATUS.STATUS_PURCHASE_CANCELLED.getInt());
        return;
      }

      // A payload that differs from the one built in PurchaseProduct is reported as a cancelled
      // purchase.
      if (!mDeveloperPayload.equals(purchase.getDeveloperPayload())) {
        DebugTrace(TAG,"MurlInAppV3PurchaseControllerAndroidMarket::onIabPurchaseFinished(): ... failed - cancel: Authenticity verification failed.");
        MurlJniBridge.AppStoreProductUpdateStatus(mView.GetNativePlatform(), productId, MurlEnums.IAP_STATUS.STATUS_PURCHASE_CANCELLED.getInt());
      }
      else
      {
        DebugTrace(TAG,"MurlInAppV3PurchaseControllerAndroidMarket::onIabPurchaseFinished(): ... finished, updating inventory");
        // Purchase successful
        // Update the purchase status.
        mInventoryState = INVENTORY_UPDATE_PURCHASE;
        // Kept for the INVENTORY_UPDATE_PURCHASE branch, which reports it once the inventory
        // refresh completes.
        mPurchase = purchase;

        // update inventory after purchase with product details.
        queryInventoryAsync(true, null);
      }
    }
  };

  @Override
  public void OnActivityResult(int requestCode, int resultCode, Intent data)
  {
    if (mHelper != null)
    {
      mHelper.handleActivityResult(requestCode, resultCode, data);
    }
  }

  IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
  {
    public void onConsumeFinished(Purchase purchase, IabResult result)
    {
      endAsync();

      String productId = mProductId;
      if (purchase != null)
      {
        productId = purchase.getSku();
      }

      if (result.isSuccess())
      {
        // Removes the SKU from the cached inventory so PurchaseProduct no longer treats it as
        // owned; the preference marker remains until ConfirmConsumedProduct.
        mInventory.erasePurchase(productId);

        DebugTrace(TAG, "MurlInAppV3PurchaseControllerAndroidMarket::mConsumeFinishedListener(): success");
        MurlJniBridge.AppStoreProductUpdateStatus(mView.GetNativePlatform(), productId, MurlEnums.IAP_STATUS.STATUS_CONSUMED.getInt());
      }
      else
      {
        DebugTrace(TAG, "MurlInAppV3PurchaseControllerAndroidMarket::mConsumeFinishedListener(): consume failed!");
        MurlJniBridge.AppStoreProductUpdateStatus(mView.GetNativePlatform(), productId, MurlEnums.IAP_STATUS.STATUS_CONSUME_CANCELLED.getInt());
      }
    }
  };

  // Maps the store's purchase state to the native status value
  private int convertPurchaseState(int value)
  {
    // Unknown store states map to the status reported for products without a purchase.
    switch (value)
    {
      // Store state 0 maps to purchased and 1 to cancelled; any other value, for example 2, maps
      // to STATUS_NOT_PURCHASED.
      case 0:
        return MurlEnums.IAP_STATUS.STATUS_PURCHASED.getInt();
      case 1:
        return MurlEnums.IAP_STATUS.STATUS_PURCHASE_CANCELLED.getInt();
      default:
        return MurlEnums.IAP_STATUS.STATUS_NOT_PURCHASED.getInt();
    }
  }

  @Override
  public void RegisterAppStoreProduct(String productId)
  {
    // Registration only affects the next setup inventory query in Start; products registered after
    // that query are not reported until Start runs again.
    if (!mRegisteredProductIds.contains(productId)) {
      mRegisteredProductIds.add(productId);
    }
    DebugTrace(TAG, "Registered IAP-Products: "+mRegisteredProductIds);
  }


  // Listener that's called when we finish querying the items and subscriptions we own
  IabHelper.QueryInventoryFinishedListener mInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
    public void onQueryInventoryFinished(IabResult result, Inventory inventory)
    {
      // A failed query keeps the previous mInventory, so the PURCHASE branch below still runs on
      // the old inventory.
      endAsync();
      if (result.isFailure()) {
        DebugTrace(TAG, "Failed to query inventory: " + result);
      } else {
        DebugTrace(TAG, "Inventory query was successful.");
        mInventory = inventory;
      }

      switch (mInventoryState)
      {
        case INVENTORY_UPDATE_INIT:
        {
          if (result.isFailure())
          {
            DebugTrace(TAG, "MurlInAppV3PurchaseControllerAndroidMarket::onQueryInventoryFinished() failed - error: Could not update Inventory: " + result.getMessage());
            MurlJniBridge.AppStoreError(mView.GetNativePlatform(), "Could not update Inventory: " + result.getMessage());
            return;
          }

          // report the registered products to the native side
          for (final String registeredProduct : mRegisteredProductIds)
          {
            // A registered SKU the store has no details for is reported as invalid and gets no
            // product update.
            SkuDetails details = mInventory.getSkuDetails(registeredProduct);
            if (details == null)
            {
              MurlJniBridge.AppStoreProductInvalid(mView.GetNativePlatform(), registeredProduct);
              continue;
            }

            final String prefixedPriceLocal = details.getPrice();
            final String currency   = details.getPriceCurrencyCode();
            String priceMicro = details.getPriceAmountMicros();

            String priceAsDouble = "";
            // Micros are preferred: "990000" gives 990000 / 1000000.0 = 0.99, reported as "0.99".
            if (!priceMicro.isEmpty())
            {
              Double price = Double.parseDouble(priceMicro);
              priceAsDouble = Double.valueOf(price / 1000000.0).toString();

            } else {
              try
              {
                // Parsing uses the device's default currency locale, which may not match the
                // store's formatting and then throws.
                Double price = NumberFormat.getCurrencyInstance().parse(prefixedPriceLocal).doubleValue();
                priceAsDouble = price.toString();
              }
              catch (Exception e)
              {
                // fallback: take brute force
                priceAsDouble = prefixedPriceLocal.replaceAll("[^\\d.,]+", "");
                priceAsDouble = priceAsDouble.replaceAll(",", ".");
              }
            }

            byte[] receipt = null;
            byte[] signature = null;
            int state = MurlEnums.IAP_STATUS.STATUS_NOT_PURCHASED.getInt();
            Purchase purchaseProduct = mInventory.getPurchase(registeredProduct);

            if (purchaseProduct != null)
            {
              state = convertPurchaseState(purchaseProduct.getPurchaseState());
              receipt = purchaseProduct.getOriginalJson().getBytes();
              signature = purchaseProduct.getSignature().getBytes();
              // The inventory still lists the purchase, so any pending-consume marker for it is
              // cleared.
              PreserveRemoveConsumePending(registeredProduct);
            }
            else if (PreserveConsumePendingExists(registeredProduct))
            {
              // No purchase anymore, but a consume is still pending confirmation: report the saved receipt
              state = MurlEnums.IAP_STATUS.STATUS_CONSUMED.getInt();
              // PreserveConsumePendingExists returned true, so the marker key was written by
              // PreserveSetConsumePending together with these receipt and signature keys.
              receipt = PreserveGetConsumePendingReceipt(registeredProduct).getBytes();
              signature = PreserveGetConsumePendingSignature(registeredProduct).getBytes();
            }

            MurlJniBridge.AppStoreProductUpdate(mView.GetNativePlatform(), registeredProduct, details.getTitle(), details.getDescription(), priceAsDouble, prefixedPriceLocal, currency, state, receipt, signature);
          }

          // Sent only after every registered product has been reported; a failed setup query
          // returns earlier with AppStoreError instead.
          MurlJniBridge.AppStoreConnected(mView.GetNativePlatform());
          break;
        }

        case INVENTORY_UPDATE_PURCHASE:
        {
          // Checks the state of the Purchase saved by the purchase listener rather than an
          // inventory entry; only state 0 counts as purchased.
          if (mPurchase.getPurchaseState() != 0)
          {
            DebugTrace(TAG, "MurlInAppV3PurchaseControllerAndroidMarket::onQueryInventoryFinished() failed - cancel: Wrong Purchase State");
            MurlJniBridge.AppStoreProductUpdateStatus(mView.GetNativePlatform(), mPurchase.getSku(), MurlEnums.IAP_STATUS.STATUS_PURCHASE_CANCELLED.getInt());
          }
          else {
            DebugTrace(TAG, "MurlInAppV3PurchaseControllerAndroidMarket::onQueryInventoryFinished() success: Product Purchased");
            MurlJniBridge.AppStoreProductUpdateStatusReceipt(mView.GetNativePlatform(), mPurchase.getSku(), MurlEnums.IAP_STATUS.STATUS_PURCHASED.getInt(), mPurchase.getOriginalJson().getBytes(), mPurchase.getSignature().getBytes());
          }
          // Cleared so the next purchase starts without the previous Purchase.
          mPurchase = null;
          break;
        }
      }

    }
  };

  private void queryInventoryAsync(final boolean querySkuDetails, final List<String> registeredProductIds)
  {
    // The helper call always runs on the main thread; from any other thread it is posted with
    // runOnUiThread.
    if (Looper.myLooper() == Looper.getMainLooper())
    {
      mHelper.queryInventoryAsync(querySkuDetails, registeredProductIds, mInventoryListener);
    }
    else
    {
      mPlatform.getActivity().runOnUiThread(new Runnable()
      {
        public void run()
        {
          // mHelper is read when the Runnable runs, not when it was posted.
          mHelper.queryInventoryAsync(querySkuDetails, registeredProductIds, mInventoryListener);
        }
      });
    }
  }

  /**
   * Follows the same main-thread rule as queryInventoryAsync, with the result delivered to
   * mConsumeFinishedListener.
   */
  private void consumeAsync(final Purchase purchase)
  {
    if (Looper.myLooper() == Looper.getMainLooper())
    {
      mHelper.consumeAsync(purchase, mConsumeFinishedListener);
    }
    else
    {
      mPlatform.getActivity().runOnUiThread(new Runnable()
      {
        public void run()
        {
          mHelper.consumeAsync(purchase, mConsumeFinishedListener);
        }
      });
    }
  }

  /**
   * Resets the helper's in-progress flag that PurchaseProduct and ConsumeProduct test through
   * getAsyncInProgress; it does nothing when there is no helper.
   */
  private void endAsync()
  {
    if (mHelper != null)
    {
      mHelper.flagEndAsync();
    }
  }

  @Override
  public int ConfirmConsumedProduct(String productId)
  {
    DebugTrace(TAG,"MurlInAppV3PurchaseControllerAndroidMarket::ConfirmConsumedProduct() ...");
    // Native code calls this after handling STATUS_CONSUMED, which stops later setup queries from
    // reporting the saved receipt again.
    return PreserveRemoveConsumePending(productId);
  }

  @Override
  public int RestoreAppStoreTransactions()
  {
    // Returns 1 without querying the store; owned products are reported by the setup inventory
    // query in Start.
    return 1;
  }

}
