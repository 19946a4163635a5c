/*
 * Connects the native engine to the on-device in-app-purchase service. Registered product ids get
 * SkuData entries whose purchase state is kept in platform preferences. Start reports the stored
 * states, checks the IAP package and opens its account activity; a successful result binds the
 * service, and a background init then reads the purchase inbox and the product list and reports
 * both through MurlJniBridge. PurchaseProduct records the sku as in progress before it opens the
 * payment activity, so the hosting activity must pass both request codes' results to
 * OnActivityResult for either flow to finish. ConsumeProduct, ConfirmConsumedProduct and
 * RestoreTransactions change the stored state of each sku.
 */
package at.ixrelix.murl.samsung;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import at.ixrelix.murl.Log;
import at.ixrelix.murl.MurlEnums;
import at.ixrelix.murl.MurlGLView;
import at.ixrelix.murl.MurlJniBridge;
import at.ixrelix.murl.MurlPlatform;
import at.ixrelix.murl.MurlUtil;

import com.sec.android.iap.IAPConnector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//==========================================================
// S T A T I C   C L A S S   P R O P E R T I E S
//==========================================================

public class SamsungIAPHelper {
	/**
	 * Only mMode_PRODUCTION_MODE is assigned to mMode, which doAsyncInit passes to the connector's
	 * init call.
	 */
	static final int mMode_PRODUCTION_MODE   = 0;
	static final int mMode_TEST_MODE_SUCCESS = 1;
	static final int mMode_TEST_MODE_FAILURE = -1;

	/**
	 * Application meta-data key that the constructor reads to get the item group id.
	 */
	static final String GROUP_ID_KEY               = "murl.com.sec.android.iap.groupid";
	/**
	 * Inbox start date, in the same CCYYMMDD form that today() produces; used when no offset is
	 * stored and when RestoreTransactions resets the offset.
	 */
	static final String BEGINNING_START_DATE       = "20130303";
	/**
	 * Compared with the "mType" field of inbox and item-list JSON entries; IAP_ITEM_TYPE_ALL is
	 * passed to getItemList.
	 */
	static final String IAP_ITEM_TYPE_CONSUMABLE   = "00"; // Consumable product
	static final String IAP_ITEM_TYPE_NON_CONSUMABLE = "01"; // Non-Consumable product
	static final String IAP_ITEM_TYPE_SUBSCRIPTION = "02"; // Subscription product
	static final String IAP_ITEM_TYPE_ALL          = "10"; // Subscription + consumable + nonconsumable
	/**
	 * Request codes that OnActivityResult uses to tell the account activity apart from the payment
	 * activity.
	 */
	static final int REQUEST_CODE_CONNECT  = 1;
	static final int REQUEST_CODE_PURCHASE = 2;
	/**
	 * Compared with hashCode() of the first signature of the installed IAP package in
	 * isInstalledIapPackage.
	 */
	static final int IAP_SIGNATURE_HASHCODE = 2055122763;

	/**
	 * Values of the "STATUS_CODE" bundle entry. Only NONE, PAYMENT_IS_CANCELED, NEED_APP_UPGRADE
	 * and CONFIRM_INBOX get their own handling; every other code is reported as a generic error.
	 */
	static final int IAP_PAYMENT_IS_CANCELED              = 1;
	static final int IAP_ERROR_NONE                       = 0;
	static final int IAP_ERROR_INITIALIZATION             = -1000;
	static final int IAP_ERROR_NEED_APP_UPGRADE           = -1001;
	static final int IAP_ERROR_COMMON                     = -1002;
	static final int IAP_ERROR_ALREADY_PURCHASED          = -1003;
	static final int IAP_ERROR_WHILE_RUNNING              = -1004;
	static final int IAP_ERROR_PRODUCT_DOES_NOT_EXIST     = -1005;
	static final int IAP_ERROR_CONFIRM_INBOX              = -1006;
	static final int IAP_ERROR_ITEM_GROUP_DOES_NOT_EXIST  = -1007;
	static final int IAP_ERROR_NETWORK_NOT_AVAILABLE      = -1008;
	static final int IAP_ERROR_IOEXCEPTION_ERROR          = -1009;
	static final int IAP_ERROR_SOCKET_TIMEOUT             = -1010;
	static final int IAP_ERROR_CONNECT_TIMEOUT            = -1011;

	static final public void DebugTrace(String msg) {
		Log.d("Murl", "SamsungIAPHelper::" + msg);
	}

	//==========================================================
	// I N S T A N C E   P R O P E R T I E S
	//==========================================================
	private final int mMode;
	private final String mGroupId;
	private final String mPackageName;

	private final MurlPlatform mPlatform;
	private final MurlGLView mView;

	/**
	 * Set by bindServiceConnection and cleared by unbindServiceConnection; mIAPConnector is set
	 * and cleared by that connection's callbacks.
	 */
	private ServiceConnection mServiceConn;
	private IAPConnector mIAPConnector;
	/**
	 * Keyed by product id. Entries are added only by RegisterAppStoreProduct; SkuData objects made
	 * for unknown skus elsewhere never enter this map.
	 */
	private final Map<String, SkuData> mInventory;

	/**
	 * Text of the last error; each failure path sets it just before notifyAppStoreError sends it.
	 */
	private String mErrorMsg = "";
	/**
	 * Volatile because doAsyncInit's worker thread sets it while PurchaseProduct and the
	 * confirm-inbox thread read it.
	 */
	private volatile boolean mIAPConnectionReady;

	//==========================================================
	// P U B L I C   M E T H O D S
	//==========================================================

	//------------------------------------------------------
	// C O N S T R U C T O R
	//------------------------------------------------------
	SamsungIAPHelper(MurlPlatform platform, MurlGLView view) {
		mMode = mMode_PRODUCTION_MODE;
		mPlatform = platform;
		mView = view;
		// Sent as THIRD_PARTY_NAME to the payment activity and as the first argument of the inbox
		// and item-list queries.
		mPackageName = mPlatform.getContext().getPackageName();
		mInventory = Collections.synchronizedMap(new HashMap<String, SkuData>());
		mIAPConnectionReady = false;

		String grId = null;
		try {
			// A missing meta-data bundle or key, or any exception here, leaves grId null and
			// selects the fallback below.
			ApplicationInfo info = platform.getActivity().getPackageManager().getApplicationInfo(platform.getActivity().getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = info.metaData;
			if (bundle.containsKey(GROUP_ID_KEY)) {
				grId = bundle.get(GROUP_ID_KEY).toString();
			}
			// The meta-data value carries a 3 character prefix
			if (grId != null && grId.length() > 3)
				grId = grId.substring(3);
			else
				grId = null;
		}
		catch (Exception e) {}

		if (grId == null) {
			// Fall back to a dummy group id
			Log.e("Murl","Samsung-IAP Could not find groupId. Using dummy value as groupId!");
			DebugTrace("Samsung-IAP Could not find groupId. Using dummy value as groupId!");
			mGroupId = "000000000000";
		} else {
			mGroupId = grId;
			DebugTrace("Samsung-IAP GroupId is " + mGroupId);
		}
	}
	//------------------------------------------------------

	public void RegisterAppStoreProduct(String productId) {
		// A repeated registration keeps the existing entry, so state loaded from preferences is
		// not read again.
		if (!mInventory.containsKey(productId))
			mInventory.put(productId, new SkuData(productId));
	}

	public boolean Start() {
		DebugTrace("Start");

		// Stop clears the ready flag and unbinds any earlier connection, so a second Start, such
		// as the one from RestoreTransactions, binds afresh.
		Stop();
		// Stored purchased and consumed states reach native code before any service call is made.
		updataProductStatusFromDB();
		if (isInstalledIapPackage()) {
			doAsyncConnect();
		}
		else {
			// mErrorMsg was set by isInstalledIapPackage.
			notifyAppStoreError();
		}

		// Returns true in every case; connection success or failure is reported later through the
		// bridge.
		return true;
	}

	public boolean Stop() {
		mIAPConnectionReady = false;
		unbindServiceConnection();
		return true;
	}

	public void PurchaseProduct(final String sku) {
		// Is AppStore Service ready?
		if (!mIAPConnectionReady) {
			// Purchases are refused until doAsyncInit has set mIAPConnectionReady.
			MurlJniBridge.AppStoreProductPurchaseError(mView.GetNativePlatform(), sku, "IAP Service Connection not ready!");
			return;
		}

		// See if former consumable purchase was finished completely
		final String oldSku = ReadPurchaseInProgress();
		// A non-empty in-progress sku means an earlier purchase never had its result processed,
		// because every handled result clears the flag.
		if (oldSku.length() > 0) {
			// Update purchase state
			if (!getPurchasedProductList()) {
				MurlJniBridge.AppStoreProductPurchaseError(mView.GetNativePlatform(), sku, "Purchase history update failed!");
				return;
			}

			// Update atom status of old (= not-yet consumed) SKU
			SkuData sd = mInventory.get(oldSku);
			MurlJniBridge.AppStoreProductUpdateStatusReceipt(mView.GetNativePlatform(), oldSku, sd.getStatus().getInt(), sd.getOrderId(), null);

			// If former (not yet consumed) SKU is the same as the currently purchased, don't try to purchase!
			if (oldSku.equals(sku))
				return;
		}

		// Purchase in progress flag
		WritePurchaseInProgress(sku);

		// Start purchasing process
		Bundle extras = new Bundle();
		extras.putString("THIRD_PARTY_NAME", mPackageName);
		extras.putString("ITEM_GROUP_ID", mGroupId);
		extras.putString("ITEM_ID", sku);
		ComponentName component = new ComponentName("com.sec.android.iap", "com.sec.android.iap.activity.PaymentMethodListActivity");
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(component);
		intent.putExtras(extras);
		// The outcome arrives in OnActivityResult under REQUEST_CODE_PURCHASE.
		mPlatform.getActivity().startActivityForResult(intent, REQUEST_CODE_PURCHASE);
	}

	public void OnActivityResult(int requestCode, int resultCode, Intent data) {
		DebugTrace("OnActivityResult Requestcode " + requestCode + " Resultcode " + resultCode);

		switch (requestCode) {
		case REQUEST_CODE_CONNECT: {
			if (resultCode == Activity.RESULT_OK) {
				// Account accepted: the connection continues asynchronously in onServiceConnected.
				bindServiceConnection();
			}
			else {
				mErrorMsg = "Samsung Account authorization failed.";
				notifyAppStoreError();
			}
			break;
		}
		case REQUEST_CODE_PURCHASE: {
			String sku = null;
			Bundle resultInfo = null;
			if (data != null) {
				resultInfo = data.getExtras();
				if (resultInfo != null)
					sku = resultInfo.getString("ITEM_ID");
			}

			// No item in the result: check the inbox for the purchase in progress
			if (sku == null) {
				// For example, if the payment activity returns no extras after buying "coins", the
				// stored "coins" flag triggers an inbox check for it; an empty flag does nothing.
				final String item = ReadPurchaseInProgress();
				handlePurchaseErrorConfirmInbox(item);
				break;
			}

			// Purchase canceled by customer
			if (resultCode != Activity.RESULT_OK) {
				// A non-OK result code clears the flag here, so handlePurchaseResult only sees
				// RESULT_OK results.
				WritePurchaseInProgress("");

				// Notify about purchase cancelling
				notifyPurchaseChancelled(sku);
				break;
			}

			// Handle purchase result
			handlePurchaseResult(resultInfo);
			break;
		}
		}
	}

	/*
	 * Marks a purchased consumable product as consumed.
	 * MurlEnums.IAP_STATUS.STATUS_CONSUME_CANCELLED is reported when the
	 * product is not a purchased product, not a consumable product, or
	 * has been consumed already.
	 */
	public int ConsumeProduct(String sku) {
		// Works only on local state and preferences; the service is not called. Returns 1 when the
		// product was marked consumed, 0 otherwise.
		SkuData sd = mInventory.get(sku);
		if ((sd == null) || (sd.getStatus() != MurlEnums.IAP_STATUS.STATUS_PURCHASED) || (sd.itemType != SkuData.CONSUMABLE)) {
			// The product is not a purchased product, not a consumable
			// product, or alrady consumed
			MurlJniBridge.AppStoreProductUpdateStatus(mView.GetNativePlatform(), sku, MurlEnums.IAP_STATUS.STATUS_CONSUME_CANCELLED.getInt());
			return 0;
		}

		sd.SetConsumed();
		MurlJniBridge.AppStoreProductUpdateStatus(mView.GetNativePlatform(), sku, MurlEnums.IAP_STATUS.STATUS_CONSUMED.getInt());
		return 1;
	}

	/*
	 * Resets a consumed product to not purchased, so that the same
	 * product can be bought again.
	 */
	public int ConfirmConsumedProduct(String sku) {
		// Sends nothing to native code; returns 1 when the reset was done, 0 otherwise.
		SkuData sd = mInventory.get(sku);
		if ((sd == null) || (sd.getStatus() != MurlEnums.IAP_STATUS.STATUS_CONSUMED)) {
			// The product is unknown or not consumed
			return 0;
		}

		sd.SetNotPurchased();
		return 1;
	}

	public int RestoreTransactions() {
		// Resetting the offset makes the next inbox query cover the whole purchase history instead
		// of starting at the last query date.
		WriteStartDateToDB(BEGINNING_START_DATE); // Reset offset date to 3rd Mar 2013

		// Reset status
		for (SkuData sd : mInventory.values()) {
			// Only non-consumables are reset, so only those found in the inbox return as
			// purchased; consumable states are left as they are.
			if (sd.itemType == SkuData.NON_CONSUMABLE) {
				sd.SetNotPurchased();
			}
		}

		// Get inbox
		Start();
		return 1;
	}


	//==========================================================
	// I N S T A N C E   M E T H O D S
	//==========================================================
	private void notifyAppStoreError() {
		DebugTrace("NotifyAppStoreError " + mErrorMsg);
		MurlJniBridge.AppStoreError(mView.GetNativePlatform(), mErrorMsg);
	}

	private void notifyPurchaseChancelled(String sku) {
		DebugTrace("OnActivityResult() Purchase cancelled!");
		if (sku != null && sku.length() > 0) {
			MurlJniBridge.AppStoreProductUpdateStatus(mView.GetNativePlatform(), sku, MurlEnums.IAP_STATUS.STATUS_PURCHASE_CANCELLED.getInt());
		}
	}


	private void updataProductStatusFromDB() {
		long nativePlatform = mView.GetNativePlatform();
		for (Map.Entry<String, SkuData> entry : mInventory.entrySet()) {
			String sku = entry.getKey();
			SkuData sd = entry.getValue();

			// Products that are not purchased are not reported here; initProductList reports their
			// status along with their details.
			switch (sd.getStatus()) {
			case STATUS_PURCHASED:
			case STATUS_CONSUMED:
				MurlJniBridge.AppStoreProductUpdateStatusReceipt(nativePlatform, sku, sd.getStatus().getInt(), sd.getOrderId(), null);
				break;
			}
		}
	}

	/**
	 * Returns true only when the package exists and its first signature's hash matches
	 * IAP_SIGNATURE_HASHCODE; each failure sets its own mErrorMsg.
	 */
	private boolean isInstalledIapPackage() {
		boolean result = false;
		PackageManager pm = mPlatform.getContext().getPackageManager();
		try {
			pm.getApplicationInfo("com.sec.android.iap", PackageManager.GET_META_DATA);
			PackageInfo packageInfo = pm.getPackageInfo("com.sec.android.iap", PackageManager.GET_SIGNATURES);
			if (packageInfo.signatures[0].hashCode() != IAP_SIGNATURE_HASHCODE) {
				mErrorMsg = "Samsung IAP has wrong signature.";
			}
			else {
				result = true;
			}
		}
		catch (PackageManager.NameNotFoundException e) {
			mErrorMsg = "Samsung IAP is not installed.";
		}

		return result;
	}

	private void doAsyncConnect() {
		// Opens the account activity; its result returns under REQUEST_CODE_CONNECT.
		ComponentName component = new ComponentName("com.sec.android.iap", "com.sec.android.iap.activity.AccountActivity");
		Intent intent = new Intent();
		intent.setComponent(component);
		mPlatform.getActivity().startActivityForResult(intent, REQUEST_CODE_CONNECT);
	}

	private void bindServiceConnection() {
		DebugTrace("Bind Service");
		// A new connection object is created each time, and unbindServiceConnection releases that
		// latest one.
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				DebugTrace("onServiceConnected");
				mIAPConnector = IAPConnector.Stub.asInterface(service);
				// Init runs on its own thread because it makes blocking calls to the connector.
				doAsyncInit();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				DebugTrace("onServiceDisconnected");
				mIAPConnector = null;
			}
		};
		// The package is set explicitly so the action resolves only to the IAP package's service.
		Intent serviceIntent = new Intent("com.sec.android.iap.service.iapService").setPackage("com.sec.android.iap");
		try {
			mPlatform.getActivity().bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
		}
		catch (SecurityException e) {
			mErrorMsg = "Could not bind ServiceConnection!";
			notifyAppStoreError();
		}
	}

	private void doAsyncInit() {
		DebugTrace("startAsyncInit() ...");

		new Thread(new Runnable() {
			@Override
			public void run() {
				Bundle resultObject = null;
				try {
					// Any exception leaves resultObject null, which is reported as an init
					// failure.
					resultObject = mIAPConnector.init(mMode);
				}
				catch (Exception e) {}

				if (resultObject == null) {
					mErrorMsg = "Could not initialize IAPConnector!";
					notifyAppStoreError();
				}
				else {
					int status = resultObject.getInt("STATUS_CODE");
					if (status != IAP_ERROR_NONE) {
						String errorString = resultObject.getString("ERROR_STRING");

						mErrorMsg = "Could not initialize IAP Connector! Error Code: " + status;
						if (errorString != null)
							mErrorMsg += ", Error Msg: " + errorString;
						notifyAppStoreError();

						if (status == IAP_ERROR_NEED_APP_UPGRADE)
							showSamsungIAPUpdateDialog(resultObject.getString("ERROR_STRING"), resultObject.getString("IAP_UPGRADE_URL"));
					}
					else {
						// Set before the inbox read, so a confirm-inbox thread waiting on this
						// flag continues, and purchases are accepted even if the later list
						// fetches fail.
						mIAPConnectionReady = true;
						// The product list is fetched only after a successful inbox read, so the
						// statuses it reports already include inbox updates.
						if (getPurchasedProductList()) {
							initProductList();
						}
					}
				}
			}
		}).start();
	}

	/**
	 * Shows nothing unless both the error text and the upgrade URL are present; the OK button
	 * opens that URL as a new task.
	 */
	private void showSamsungIAPUpdateDialog(final String errorString, final String extraString) {
		if (null == errorString)
			return;
		if (null == extraString)
			return;

		mPlatform.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(mPlatform.getContext());
				alertDialog.setTitle("IAP Upgrade");
				alertDialog.setMessage(errorString);
				alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setData(Uri.parse(extraString));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try {
							mPlatform.getContext().startActivity(intent);
						}
						catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
					}
				}).show();
			}
		});
	}

	/**
	 * Synchronized because the init thread, confirm-inbox threads and PurchaseProduct may call it
	 * concurrently, and all of them change the stored offset and in-progress flag.
	 */
	private synchronized boolean getPurchasedProductList() {
		DebugTrace("getPurchasedProductList() ...");

		boolean abort = false;
		String endDate = today();
		Bundle resultObject = null;
		try {
			// Requests items 1 to Integer.MAX_VALUE purchased between the stored offset and
			// today's date.
			resultObject = mIAPConnector.getItemsInbox(mPackageName, mGroupId, 1, Integer.MAX_VALUE, ReadStartDateFromDB(), endDate);
		}
		catch (Exception e) {}

		if (resultObject == null) {
			mErrorMsg = "Could not get purchase list!";
			notifyAppStoreError();
			abort = true;
		}
		else {
			int status = resultObject.getInt("STATUS_CODE");
			if (status != IAP_ERROR_NONE) {
				String errorString = resultObject.getString("ERROR_STRING");
				mErrorMsg = "Could not initialize purchase list! Error Code: " + status;
				if (errorString != null)
					mErrorMsg += ", Error Msg: " + errorString;
				notifyAppStoreError();
				abort = true;

				if (status == IAP_ERROR_NEED_APP_UPGRADE)
					showSamsungIAPUpdateDialog(resultObject.getString("ERROR_STRING"), resultObject.getString("IAP_UPGRADE_URL"));
			}
			else {
				ArrayList<String> resultList = resultObject.getStringArrayList("RESULT_LIST");
				String sku_in_progress = ReadPurchaseInProgress();

				for (String itemString : resultList) {
					try {
						// A malformed entry or missing field throws and skips only that entry.
						JSONObject jObject = new JSONObject(itemString);
						String sku = jObject.getString("mItemId");
						String type = jObject.getString("mType");
						String paymentId = jObject.getString("mPaymentId");
						long timestamp = Long.parseLong(jObject.getString("mPurchaseDate"));

						SkuData sd = mInventory.get(sku);
						// An unregistered sku gets a temporary SkuData; SetPurchased still writes
						// its preferences, so a later RegisterAppStoreProduct loads that state.
						if (sd == null) {
							sd = new SkuData(sku);
						}

						// Non-consumables are marked purchased whenever they appear in the inbox,
						// and their type is recorded.
						if (IAP_ITEM_TYPE_NON_CONSUMABLE.equals(type)) {
							sd.SetPurchased(paymentId, timestamp);
							sd.itemType = SkuData.NON_CONSUMABLE;
							DebugTrace("getPurchasedProductList() Update non-consumable product " + jObject.getString("mItemName"));
						}
						else if (IAP_ITEM_TYPE_CONSUMABLE.equals(type)) {
							// Only a newer purchase of the consumable in progress is taken over
							long lastPurchaseTime = sd.getLastPurchaseTime();
							// Takes a consumable only if it is the purchase in progress and is
							// newer: stored time 1000 with inbox time 2000 is applied, but equal
							// times are skipped, so a purchase already handled is not applied
							// again.
							if (sku_in_progress.equals(sku) && ((lastPurchaseTime == 0) || (lastPurchaseTime < timestamp))) {
								sd.SetPurchased(paymentId, timestamp);
								DebugTrace("getPurchasedProductList() Update consumable product " + jObject.getString("mItemName"));
							}
							else {
								DebugTrace("getPurchasedProductList() Skip consumable product " + jObject.getString("mItemName"));
							}

							DebugTrace("getPurchasedProductList() Traced timestamps should be identic: " + lastPurchaseTime + " - " + timestamp + " = " + (lastPurchaseTime - timestamp));
						}
						else {
							DebugTrace("getPurchasedProductList() Skip subscription product " + jObject.getString("mItemName"));
						}
					}
					catch (Exception e) {
					}
				}

				// Set new offset for differential inbox transfer
				WriteStartDateToDB(endDate);

				// Remove purchase in progress flag
				WritePurchaseInProgress("");
			}
		}
		return !abort;
	}

	/**
	 * Sends details only for registered products and then reports AppStoreConnected; a failed
	 * fetch ends after the error is reported, and AppStoreConnected is not sent.
	 */
	private synchronized void initProductList() {
		DebugTrace("initProductList() ...");

		Bundle resultObject = null;
		try {
			// Requests items 1 to Integer.MAX_VALUE of all item types.
			resultObject = mIAPConnector.getItemList(0, mPackageName, mGroupId, 1, Integer.MAX_VALUE, IAP_ITEM_TYPE_ALL);
		}
		catch (Exception e) {}

		if (resultObject == null) {
			mErrorMsg = "Could not initialize Product List!";
			notifyAppStoreError();
			return;
		}

		int status = resultObject.getInt("STATUS_CODE");
		if (status != IAP_ERROR_NONE) {
			String errorString = resultObject.getString("ERROR_STRING");
			if (errorString == null)
				mErrorMsg = "Could not initialize product list! Error Code: " + status;
			else
				mErrorMsg = "Init Product List Error: " + errorString;
			notifyAppStoreError();

			if (status == IAP_ERROR_NEED_APP_UPGRADE)
				showSamsungIAPUpdateDialog(resultObject.getString("ERROR_STRING"), resultObject.getString("IAP_UPGRADE_URL"));
		}
		else {
			ArrayList<String> resultList = resultObject.getStringArrayList("RESULT_LIST");

			for (String itemString : resultList) {
				try {
					JSONObject jObject = new JSONObject(itemString);
					String sku = jObject.getString("mItemId");
					SkuData sd = mInventory.get(sku);
					if (sd != null) {
						String title       = jObject.getString("mItemName");
						String priceString = jObject.getString("mItemPriceString");
						String priceAsNr = jObject.getString("mItemPrice");
						String description = jObject.getString("mItemDesc");
						// No currency is read from the entry, so an empty string is passed on.
						String currency    = "";
						String  type        = jObject.getString("mType");
						// Only the non-consumable type changes itemType; the others keep the
						// CONSUMABLE default.
						if (IAP_ITEM_TYPE_NON_CONSUMABLE.equals(type)) {
							sd.itemType = SkuData.NON_CONSUMABLE;
						}

						DebugTrace("initProductList() found Product " + title);
						MurlJniBridge.AppStoreProductUpdate(mView.GetNativePlatform(), sku, title, description, priceAsNr, priceString, currency, sd.getStatus().getInt(), sd.getOrderId(), null);
					}
				}
				catch (JSONException e) {
				}
			}

			DebugTrace("AppStore Connected");
			MurlJniBridge.AppStoreConnected(mView.GetNativePlatform());
		}
	}

	// Handles purchase result of an IAP POP-Up dialog
	private void handlePurchaseResult(Bundle resultInfo) {
		DebugTrace("handlePurchaseResult ...");
		int errCode = resultInfo.getInt("STATUS_CODE");
		String sku = resultInfo.getString("ITEM_ID");

		// STATUS_CODE comes from the extras of a RESULT_OK payment result.
		switch (errCode) {
		case IAP_PAYMENT_IS_CANCELED:
			// Purchase canceled by customer
			DebugTrace("handlePurchaseResult Purchase cancelled, Error Code: " + errCode + ", Msg: " + resultInfo.getString("ERROR_STRING"));
			WritePurchaseInProgress("");
			MurlJniBridge.AppStoreProductUpdateStatus(mView.GetNativePlatform(), sku, MurlEnums.IAP_STATUS.STATUS_PURCHASE_CANCELLED.getInt());
			break;

		case IAP_ERROR_NONE:
			// Cleared before parsing, so the inbox is not consulted later for this sku even when
			// parsing fails.
			WritePurchaseInProgress("");
			try {
				JSONObject jObject = new JSONObject(resultInfo.getString("RESULT_OBJECT"));
				String paymentId = jObject.getString("mPaymentId");
				long timestamp = Long.parseLong(jObject.getString("mPurchaseDate"));

				SkuData sd = mInventory.get(sku);
				// An unregistered sku still has its purchase written to preferences, but nothing
				// is reported to native code for it.
				if (sd == null) {
					SkuData sd2 = new SkuData(sku);
					sd2.SetPurchased(paymentId, timestamp);
				}
				else {
					sd.SetPurchased(paymentId, timestamp);
					MurlJniBridge.AppStoreProductUpdateStatusReceipt(mView.GetNativePlatform(), sku, MurlEnums.IAP_STATUS.STATUS_PURCHASED.getInt(), sd.getOrderId(), null);
				}
			}
			catch (JSONException e) {
				DebugTrace("handlePurchaseResult Purchase Error - JSON Exception!");
				MurlJniBridge.AppStoreProductPurchaseError(mView.GetNativePlatform(), sku, "JSON Exception in handlePurchaseResult");
			}
			break;

		case IAP_ERROR_CONFIRM_INBOX:
			// The in-progress flag is kept, so the inbox read can apply this consumable as the
			// purchase in progress.
			handlePurchaseErrorConfirmInbox(sku);
			break;

		default:
			DebugTrace("handlePurchaseResult Purchase Error, Error Code: " + errCode + ", Msg: " + resultInfo.getString("ERROR_STRING"));

			String errMsg = resultInfo.getString("ERROR_STRING");
			if (errMsg == null)
				errMsg = "Purchase Error Code: " + errCode;

			WritePurchaseInProgress("");
			MurlJniBridge.AppStoreProductPurchaseError(mView.GetNativePlatform(), sku, errMsg);
			break;
		}
	}

	private void handlePurchaseErrorConfirmInbox(final String sku) {
		// Starts a thread that polls the ready flag every 200 ms, then refreshes the inbox and
		// reports the sku's resulting status or an error.
		if ((sku == null) || (sku.length() == 0))
			return;

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Wait for connection to be ready
				while (!mIAPConnectionReady) {
					try {
						Thread.sleep(200L);
					}
					catch (InterruptedException e) {}
				}

				if (getPurchasedProductList()) {
					SkuData sd = mInventory.get(sku);
					MurlJniBridge.AppStoreProductUpdateStatusReceipt(mView.GetNativePlatform(), sku, sd.getStatus().getInt(), sd.getOrderId(), null);
				}
				else {
					MurlJniBridge.AppStoreProductPurchaseError(mView.GetNativePlatform(), sku, "Purchase history update failed!");
				}
			}
		}).start();
	}

	private void unbindServiceConnection() {
		DebugTrace("Unbind Service");
		if (mServiceConn != null) {
			try {
				// If the service is not bound, IllegalArgumentException is swallowed and
				// mServiceConn stays set.
				mPlatform.getActivity().unbindService(mServiceConn);
				mServiceConn = null;
			}
			catch (IllegalArgumentException e) {}
		}
	}


	private String ReadStartDateFromDB() {
		String startdate = mPlatform.GetPreferenceValue("SamsungIAPOffset");
		// An empty value means no inbox read has stored an offset yet.
		if ("".equals(startdate))
			startdate = BEGINNING_START_DATE;
		return startdate;
	}

	private void WriteStartDateToDB(String startdate) {
		mPlatform.SetPreferenceValue("SamsungIAPOffset", startdate);
	}

	private void WritePurchaseInProgress(String sku) {
		// An empty string clears the purchase-in-progress flag.
		mPlatform.SetPreferenceValue("SamsungIAPPIP", sku);
	}

	private String ReadPurchaseInProgress() {
		return mPlatform.GetPreferenceValue("SamsungIAPPIP");
	}

	private String today() {
		Date myDate = new Date();

		// Get date as String by custom format (instead of converting "myDate.toLocaleString()" to a String)
		StringBuffer sb = new StringBuffer(8);
		// Date.getYear counts years from 1900 and getMonth starts at 0, hence the additions;
		// months and days below 10 get a leading zero, so a zero-based month index of 2 gives
		// "03".
		sb.append(myDate.getYear() + 1900);
		int part = myDate.getMonth() + 1;
		if (part < 10)
			sb.append('0');
		sb.append(part);
		part = myDate.getDate();
		if (part < 10)
			sb.append('0');
		sb.append(part);

		// Return today's date as a string (format "CCYYMMDD")
		return sb.toString();
	}


	//==========================================================
	// S K U   H E L P  C L A S S
	// - store several status about registered SKUs
	//==========================================================
	class SkuData {
		public static final int CONSUMABLE     = 0;
		public static final int NON_CONSUMABLE = 1;

		private final String valueHash;
		private final String dbNameIsPurchased;
		private final String dbNameIsConsumed;
		private final String dbNameTimeStamp;
		private final String dbNameId;
		private MurlEnums.IAP_STATUS status;
		private long lastPurchaseTime;
		private byte[] orderId;
		private int itemType = CONSUMABLE; // 0 consumable 1 non-consumables

		SkuData(String sku) {
			dbNameIsPurchased = "SamsungIAPis" + sku + "Purchased";
			dbNameIsConsumed  = "SamsungIAPis" + sku + "Consumed";
			dbNameTimeStamp   = "SamsungIAP" + sku + "TimeStamp";
			dbNameId          = "SamsungIAP" + sku + "Id";
			// A purchased or consumed flag counts as set only when its stored value equals this
			// hash of sku and device id; "NO" or any other value counts as unset.
			valueHash         = MurlUtil.CreateMD5Hash(sku + mPlatform.GetMurlConfiguration().mUniqueDeviceId);

			// Read order id (is the payment_id) of possible former purchase
			String paymentId = mPlatform.GetPreferenceValue(dbNameId);
			// Bytes of the stored payment id, used as the order id in receipts.
			orderId = paymentId.getBytes();

			// Read purchase time stamp
			long temp = 0;
			try {
				// A missing or unparsable value leaves 0, which getPurchasedProductList treats as
				// having no earlier purchase.
				temp = Long.parseLong(mPlatform.GetPreferenceValue(dbNameTimeStamp));
			}
			catch (Exception e) {}
			lastPurchaseTime = temp;

			// The consumed flag is checked first, so it wins when both flags hold the hash.
			if (valueHash.equals(mPlatform.GetPreferenceValue(dbNameIsConsumed)))
				status = MurlEnums.IAP_STATUS.STATUS_CONSUMED;
			else if (valueHash.equals(mPlatform.GetPreferenceValue(dbNameIsPurchased)))
				status = MurlEnums.IAP_STATUS.STATUS_PURCHASED;
			else
				status = MurlEnums.IAP_STATUS.STATUS_NOT_PURCHASED;
		}

		public MurlEnums.IAP_STATUS getStatus() {
			return status;
		}

		public byte[] getOrderId() {
			return orderId;
		}

		public long getLastPurchaseTime() {
			return lastPurchaseTime;
		}

		/**
		 * Updates memory and preferences together, so the state survives a restart.
		 */
		public void SetPurchased(String pId, long ts) {
			// Store purchase attributes
			lastPurchaseTime = ts;
			orderId          = pId.getBytes();
			status           = MurlEnums.IAP_STATUS.STATUS_PURCHASED;

			// Store purchase attributes in DB
			mPlatform.SetPreferenceValue(dbNameIsPurchased, valueHash);
			mPlatform.SetPreferenceValue(dbNameId, pId);
			mPlatform.SetPreferenceValue(dbNameTimeStamp, Long.toString(ts));
		}

		public void SetConsumed() {
			status = MurlEnums.IAP_STATUS.STATUS_CONSUMED;
			// The purchased flag is set to "NO" so that on reload only the consumed flag matches.
			mPlatform.SetPreferenceValue(dbNameIsPurchased, "NO");
			mPlatform.SetPreferenceValue(dbNameIsConsumed, valueHash);
		}

		/**
		 * Only keys that already exist are overwritten; the timestamp is kept, so later inbox
		 * reads still skip the consumable purchase that was already applied.
		 */
		public void SetNotPurchased() {
			status = MurlEnums.IAP_STATUS.STATUS_NOT_PURCHASED;
			if (mPlatform.PreferenceExists(dbNameIsPurchased) != 0)
				mPlatform.SetPreferenceValue(dbNameIsPurchased, "NO");
			if (mPlatform.PreferenceExists(dbNameIsConsumed) != 0)
				mPlatform.SetPreferenceValue(dbNameIsConsumed, "NO");
			if (mPlatform.PreferenceExists(dbNameId) != 0)
				mPlatform.SetPreferenceValue(dbNameId, "");
		}
	}
}
