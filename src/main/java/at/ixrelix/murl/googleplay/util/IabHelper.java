/*
 * Wraps the store's in-app billing service for managed products. startSetup binds the service and,
 * once isBillingSupported answers OK, stores it in mService, which service() hands to every later
 * call or turns into a RemoteException when absent. launchPurchaseFlow asks for a buy intent on
 * the main thread and keeps the request code and listener in mRequestCode and mPurchaseListener
 * until handleActivityResult reads the screen's result, verifies its signature and builds a
 * Purchase. queryInventoryAsync and consumeAsync run their store calls on a new thread and post
 * the listener back through deliver, which drops it once dispose has run. flagStartAsync and
 * flagEndAsync share mAsyncInProgress, so one of these three operations runs at a time.
 */
package at.ixrelix.murl.googleplay.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import at.ixrelix.murl.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Client of the store's in-app billing service, version 3, for managed in-app products. Bind with
 * startSetup first. Only one async operation runs at a time; it starts with the call and ends when
 * the caller invokes flagEndAsync (normally first thing in its listener). Every listener runs on
 * the main thread. Every purchase reported must pass the signature check with the app's key.
 */
public class IabHelper
{
  /**
   * Store response codes the helper compares against; any other code from the store is passed into
   * IabResult unchanged.
   */
  static final int BILLING_RESPONSE_RESULT_OK = 0;
  static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
  static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
  static final int BILLING_RESPONSE_RESULT_ERROR = 6;

  // The helper's own error codes
  static final int IABHELPER_REMOTE_EXCEPTION = -1001;
  /**
   * Used when a bundle is missing, RESPONSE_CODE is not a number, or a list in a reply is absent
   * or mismatched.
   */
  static final int IABHELPER_BAD_RESPONSE = -1002;
  /**
   * Reported when Security.verifyPurchase rejects a purchase, whether in handleActivityResult or
   * for any owned item in queryPurchases.
   */
  static final int IABHELPER_VERIFICATION_FAILED = -1003;

  /**
   * Bundle keys of the billing replies and requests, read by getResponseCode, launchPurchaseFlow,
   * handleActivityResult, queryPurchases and querySkuDetails.
   */
  static final String RESPONSE_CODE = "RESPONSE_CODE";
  static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
  static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
  static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
  static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
  static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
  static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
  /**
   * Present in a getPurchases reply when more owned items follow; queryPurchases passes it back to
   * fetch the next page.
   */
  static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
  static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

  /**
   * startSetup limits the bind intent to this package, so only the store app's billing service can
   * answer it.
   */
  static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
  static final String BIND_PACKAGE = "com.android.vending";

  private static final String TAG = "Murl [IabHelper]";
  /**
   * Every service call asks for billing version 3 and for managed ("inapp") items only.
   */
  private static final int API_VERSION = 3;
  private static final String ITEM_TYPE_INAPP = "inapp";

  public interface OnIabSetupFinishedListener
  {
    void onIabSetupFinished(IabResult result);
  }

  public interface OnIabPurchaseFinishedListener
  {
    void onIabPurchaseFinished(IabResult result, Purchase info);
  }

  public interface QueryInventoryFinishedListener
  {
    void onQueryInventoryFinished(IabResult result, Inventory inv);
  }

  public interface OnConsumeFinishedListener
  {
    void onConsumeFinished(Purchase purchase, IabResult result);
  }

  /**
   * Bound to the main looper, so deliver runs listeners on the main thread whichever thread posts
   * them.
   */
  private final Handler mHandler = new Handler(Looper.getMainLooper());
  /**
   * Used only to bind and unbind the service; dispose sets it to null.
   */
  private Context mContext;
  private final String mPackageName;
  /**
   * Base64 X.509 RSA public key given to Security.verifyPurchase for every purchase checked.
   */
  private final String mSignatureBase64;
  private boolean mDebugLog = false;

  /**
   * Kept so dispose can unbind; null when binding failed or after dispose.
   */
  private ServiceConnection mServiceConn;
  // Set once the service is bound and supports billing version 3
  private volatile IInAppBillingService mService;
  /**
   * mDisposed stops onServiceConnected and every deliver runnable once dispose has run.
   * mAsyncInProgress is set by flagStartAsync and cleared only by flagEndAsync, never by the
   * helper when an operation finishes.
   */
  private volatile boolean mDisposed = false;
  private volatile boolean mAsyncInProgress = false;

  // The purchase flow waiting for its activity result
  private int mRequestCode;
  /**
   * Non-null only between a launched buy intent and its result. handleActivityResult clears it
   * before calling the listener, so a repeated result with the same code is ignored.
   */
  private OnIabPurchaseFinishedListener mPurchaseListener;

  /**
   * Takes the package name from the context for every service call; the key is stored as given and
   * only parsed when a purchase is verified.
   */
  public IabHelper(Context ctx, String base64PublicKey)
  {
    mContext = ctx;
    mPackageName = ctx.getPackageName();
    mSignatureBase64 = base64PublicKey;
  }

  public void enableDebugLogging(boolean enable)
  {
    mDebugLog = enable;
  }

  /**
   * Binds the billing service. The listener fails when the device has no store service or it
   * does not support billing version 3.
   */
  public void startSetup(final OnIabSetupFinishedListener listener)
  {
    // This callback finishes setup when the system connects the service, which may be after
    // startSetup has returned.
    mServiceConn = new ServiceConnection()
    {
      public void onServiceConnected(ComponentName name, IBinder service)
      {
        // A connection arriving after dispose is ignored, and the listener is never called.
        if (mDisposed)
        {
          return;
        }
        // asInterface turns the raw binder into the billing API; a null here is reported as
        // billing unavailable.
        IInAppBillingService billing = IInAppBillingService.Stub.asInterface(service);
        IabResult result;
        if (billing == null)
        {
          result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service not available on device.");
        }
        else
        {
          try
          {
            // mService is set only on an OK answer, so if version 3 is unsupported, service()
            // throws for every later call.
            int response = billing.isBillingSupported(API_VERSION, mPackageName, ITEM_TYPE_INAPP);
            if (response == BILLING_RESPONSE_RESULT_OK)
            {
              mService = billing;
              result = new IabResult(response, "Setup successful.");
            }
            else
            {
              result = new IabResult(response, "Billing v3 not supported for package " + mPackageName);
            }
          }
          catch (RemoteException e)
          {
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
          }
        }
        logDebug("Setup finished: " + result);
        listener.onIabSetupFinished(result);
      }

      public void onServiceDisconnected(ComponentName name)
      {
        // Later operations fail with the RemoteException from service() until the system
        // reconnects and onServiceConnected runs again.
        mService = null;
      }
    };

    Intent serviceIntent = new Intent(BIND_ACTION);
    serviceIntent.setPackage(BIND_PACKAGE);
    // bindService returns false when nothing matches the intent; a refused bind
    // (SecurityException) is treated the same way.
    boolean bound = false;
    try
    {
      bound = mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }
    catch (SecurityException e)
    {
      Log.e(TAG, "Binding the billing service refused: " + e);
    }
    if (!bound)
    {
      // With nothing bound, dispose has nothing to unbind. The failure is posted rather than
      // called directly, so the listener still runs on the main thread, after startSetup returns.
      mServiceConn = null;
      deliver(new Runnable()
      {
        public void run()
        {
          listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
      });
    }
  }

  /**
   * Unbinds the service. Results of operations still running are dropped.
   */
  public void dispose()
  {
    // unbindService throws IllegalArgumentException for a connection that was never bound, so it
    // runs only when a connection is held.
    if (mServiceConn != null && mContext != null)
    {
      mContext.unbindService(mServiceConn);
    }
    // Set right after unbinding, so runnables already queued by deliver and a late
    // onServiceConnected see it and drop their results.
    mDisposed = true;
    mContext = null;
    mServiceConn = null;
    mService = null;
    mPurchaseListener = null;
  }

  public boolean getAsyncInProgress()
  {
    return mAsyncInProgress;
  }

  /**
   * Callers invoke this when their listener runs; until then, flagStartAsync throws for every new
   * operation, even after a failed one.
   */
  public void flagEndAsync()
  {
    mAsyncInProgress = false;
  }

  /**
   * Throws IllegalStateException and leaves the running operation untouched while the flag is set;
   * e.g. calling consumeAsync before flagEndAsync for a finished inventory query throws.
   */
  private void flagStartAsync(String operation)
  {
    if (mAsyncInProgress)
    {
      throw new IllegalStateException("Can't start async operation (" + operation + ") because another async operation is in progress.");
    }
    mAsyncInProgress = true;
  }

  /**
   * Starts the store's purchase screen on the main thread. Its result must be passed to
   * handleActivityResult, which calls the listener.
   */
  public void launchPurchaseFlow(final Activity act, final String sku, final int requestCode, final OnIabPurchaseFinishedListener listener, final String developerPayload)
  {
    // The flag is set before posting, so a second operation started right after this call already
    // throws.
    flagStartAsync("launchPurchaseFlow");
    // The buy request is posted to the main thread; if dispose runs first, the request is dropped
    // and the listener is never called.
    deliver(new Runnable()
    {
      public void run()
      {
        IabResult result;
        try
        {
          // service() throws RemoteException when setup did not succeed; that leads to the failure
          // path below, and the listener is called at once.
          Bundle buyIntentBundle = service().getBuyIntent(API_VERSION, mPackageName, sku, ITEM_TYPE_INAPP, developerPayload);
          int response = getResponseCode(buyIntentBundle);
          // A reply without RESPONSE_CODE counts as OK; a non-OK code is reported with that code,
          // e.g. 7 (item already owned) gives "Unable to buy item".
          PendingIntent pendingIntent = (response == BILLING_RESPONSE_RESULT_OK) ? (PendingIntent) buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT) : null;
          if (pendingIntent == null)
          {
            result = new IabResult(response, "Unable to buy item " + sku);
          }
          else
          {
            logDebug("Launching buy intent for " + sku + ", request code " + requestCode);
            // Stored before launching so handleActivityResult can match the result; on this path
            // the listener is called from there, not here.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
            // Returning skips the listener call below; the outcome arrives through
            // handleActivityResult.
            return;
          }
        }
        catch (IntentSender.SendIntentException e)
        {
          // The launch failed, so the listener is reported to below; clearing it keeps a later
          // result with this request code from reaching it a second time.
          mPurchaseListener = null;
          result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Failed to send buy intent for " + sku);
        }
        catch (RemoteException e)
        {
          result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow: " + e.getMessage());
        }
        // Reached on every failure path, on the main thread, with no purchase.
        listener.onIabPurchaseFinished(result, null);
      }
    });
  }

  /**
   * Takes the result of the purchase screen (other request codes are ignored). Success needs
   * RESULT_OK, RESPONSE_CODE 0 (or none) and INAPP_PURCHASE_DATA with an INAPP_DATA_SIGNATURE
   * that verifies with the app's key.
   */
  public void handleActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Returns without effect for other request codes, or when no launched purchase is pending.
    if (requestCode != mRequestCode || mPurchaseListener == null)
    {
      return;
    }
    OnIabPurchaseFinishedListener listener = mPurchaseListener;
    // Cleared first, so the listener fires once per launched purchase.
    mPurchaseListener = null;

    IabResult result;
    Purchase purchase = null;
    // The code comes from the result intent's extras; a missing code counts as OK.
    int response = (data == null) ? IABHELPER_BAD_RESPONSE : getResponseCode(data.getExtras());
    if (data == null)
    {
      // With no data, a cancelled screen is reported as user cancelled, and any other result code
      // as a bad response.
      result = new IabResult(resultCode == Activity.RESULT_CANCELED ? BILLING_RESPONSE_RESULT_USER_CANCELED : IABHELPER_BAD_RESPONSE, "Null data in purchase result.");
    }
    else if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK)
    {
      String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
      String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
      // verifyPurchase returns false for missing data or signature, so an OK result without
      // INAPP_PURCHASE_DATA also fails here.
      if (!Security.verifyPurchase(mSignatureBase64, purchaseData, dataSignature))
      {
        result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for purchase.");
      }
      else
      {
        try
        {
          purchase = new Purchase(purchaseData, dataSignature);
          result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful.");
        }
        catch (JSONException e)
        {
          result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
        }
      }
    }
    else if (resultCode == Activity.RESULT_CANCELED)
    {
      // A cancelled screen carrying OK becomes user cancelled (1); a store error code is kept,
      // e.g. 7 stays 7.
      result = new IabResult(response == BILLING_RESPONSE_RESULT_OK ? BILLING_RESPONSE_RESULT_USER_CANCELED : response, "Purchase cancelled.");
    }
    else
    {
      // Reached for any other result code, or for RESULT_OK with a non-OK response. An OK response
      // is mapped to the generic error 6, so this branch never reports success.
      result = new IabResult(response == BILLING_RESPONSE_RESULT_OK ? BILLING_RESPONSE_RESULT_ERROR : response, "Purchase failed, result code " + resultCode);
    }
    logDebug("Purchase finished: " + result);
    listener.onIabPurchaseFinished(result, purchase);
  }

  /**
   * Queries owned purchases and, if querySkuDetails, the details of the owned skus and moreSkus
   * (may be null). A purchase failing the signature check makes the whole query fail.
   */
  public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener)
  {
    flagStartAsync("queryInventory");
    new Thread(new Runnable()
    {
      public void run()
      {
        // The inventory is delivered even on failure, holding whatever purchases were added before
        // the error.
        final Inventory inv = new Inventory();
        IabResult result;
        try
        {
          // Sku details are asked for only after every owned purchase has been read and verified.
          result = queryPurchases(inv);
          if (result.isSuccess() && querySkuDetails)
          {
            result = querySkuDetails(inv, moreSkus);
          }
        }
        catch (RemoteException e)
        {
          result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory: " + e.getMessage());
        }
        catch (JSONException e)
        {
          result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
        }
        final IabResult finalResult = result;
        logDebug("Inventory query finished: " + result);
        // Posted to the main thread and dropped after dispose.
        deliver(new Runnable()
        {
          public void run()
          {
            listener.onQueryInventoryFinished(finalResult, inv);
          }
        });
      }
    }).start();
  }

  /**
   * Reads owned purchases page by page until a reply has no continuation token, adding each
   * verified purchase to inv by sku; a later purchase with the same sku replaces the earlier one.
   */
  private IabResult queryPurchases(Inventory inv) throws RemoteException, JSONException
  {
    String continueToken = null;
    do
    {
      Bundle ownedItems = service().getPurchases(API_VERSION, mPackageName, ITEM_TYPE_INAPP, continueToken);
      int response = getResponseCode(ownedItems);
      if (response != BILLING_RESPONSE_RESULT_OK)
      {
        return new IabResult(response, "Error refreshing inventory (querying owned items).");
      }
      ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
      ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
      // Data and signatures are paired by index, so both lists must exist and have equal length.
      if (purchaseDataList == null || signatureList == null || purchaseDataList.size() != signatureList.size())
      {
        return new IabResult(IABHELPER_BAD_RESPONSE, "Bad response while querying owned items.");
      }
      for (int i = 0; i < purchaseDataList.size(); ++i)
      {
        if (!Security.verifyPurchase(mSignatureBase64, purchaseDataList.get(i), signatureList.get(i)))
        {
          // One bad signature ends the whole query; purchases already added stay in inv.
          return new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for an owned item.");
        }
        Purchase purchase = new Purchase(purchaseDataList.get(i), signatureList.get(i));
        inv.mPurchaseMap.put(purchase.getSku(), purchase);
      }
      continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
    } while (!TextUtils.isEmpty(continueToken));
    return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
  }

  /**
   * Asks, in one call, for the details of the owned skus plus moreSkus, without duplicates; e.g.
   * owned [a] and moreSkus [a, b] query [a, b].
   */
  private IabResult querySkuDetails(Inventory inv, List<String> moreSkus) throws RemoteException, JSONException
  {
    ArrayList<String> skuList = new ArrayList<String>(inv.mPurchaseMap.keySet());
    if (moreSkus != null)
    {
      for (String sku : moreSkus)
      {
        if (!skuList.contains(sku))
        {
          skuList.add(sku);
        }
      }
    }
    // With no skus there is nothing to ask the store, so success is returned without a call.
    if (skuList.isEmpty())
    {
      return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    Bundle querySkus = new Bundle();
    querySkus.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, skuList);
    Bundle skuDetails = service().getSkuDetails(API_VERSION, mPackageName, ITEM_TYPE_INAPP, querySkus);
    int response = getResponseCode(skuDetails);
    if (response != BILLING_RESPONSE_RESULT_OK)
    {
      return new IabResult(response, "Error refreshing inventory (querying prices of items).");
    }
    ArrayList<String> detailsList = skuDetails.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
    if (detailsList == null)
    {
      return new IabResult(IABHELPER_BAD_RESPONSE, "Bad response while querying prices of items.");
    }
    // Details are keyed by the productId the store returns; a sku the store does not list gets no
    // entry.
    for (String json : detailsList)
    {
      SkuDetails details = new SkuDetails(json);
      inv.mSkuMap.put(details.mSku, details);
    }
    return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
  }

  /**
   * Consumes an owned purchase at the store, so that it can be bought again.
   */
  public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
  {
    // The flag is set on the calling thread; the store call runs on a new thread, so the caller
    // does not wait for it.
    flagStartAsync("consume");
    new Thread(new Runnable()
    {
      public void run()
      {
        IabResult result;
        try
        {
          // The purchase is consumed by its purchase token, not by its sku.
          int response = service().consumePurchase(API_VERSION, mPackageName, purchase.mToken);
          if (response == BILLING_RESPONSE_RESULT_OK)
          {
            result = new IabResult(response, "Successful consume of sku " + purchase.getSku());
          }
          else
          {
            result = new IabResult(response, "Error consuming sku " + purchase.getSku());
          }
        }
        catch (RemoteException e)
        {
          result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming sku " + purchase.getSku());
        }
        final IabResult finalResult = result;
        logDebug("Consume finished: " + result);
        deliver(new Runnable()
        {
          public void run()
          {
            // The listener gets the same Purchase it was given, together with the result, on the
            // main thread.
            listener.onConsumeFinished(purchase, finalResult);
          }
        });
      }
    }).start();
  }

  /**
   * Reads the volatile field once, so a disconnect between the check and the return cannot hand
   * back null.
   */
  private IInAppBillingService service() throws RemoteException
  {
    IInAppBillingService service = mService;
    if (service == null)
    {
      throw new RemoteException("Billing service not set up.");
    }
    return service;
  }

  // A missing RESPONSE_CODE means OK, as the store sends it.
  private static int getResponseCode(Bundle b)
  {
    // A null bundle is a bad response. A present code must be a Number; e.g. an Integer 7 gives 7,
    // and a String gives -1002.
    if (b == null)
    {
      return IABHELPER_BAD_RESPONSE;
    }
    Object o = b.get(RESPONSE_CODE);
    if (o == null)
    {
      return BILLING_RESPONSE_RESULT_OK;
    }
    return (o instanceof Number) ? ((Number) o).intValue() : IABHELPER_BAD_RESPONSE;
  }

  // Runs r on the main thread unless the helper is disposed by then
  private void deliver(final Runnable r)
  {
    mHandler.post(new Runnable()
    {
      public void run()
      {
        // Checked when the runnable runs, not when it is posted, so dispose also drops results
        // already queued.
        if (!mDisposed)
        {
          r.run();
        }
      }
    });
  }

  private void logDebug(String msg)
  {
    if (mDebugLog)
    {
      Log.d(TAG, msg);
    }
  }
}
