/*
 * Parses one purchase JSON reported by the store into its fields, keeping the raw JSON and
 * signature as received. IabHelper builds one only after the signature has verified, files it in
 * the inventory under getSku and consumes it through the package-level token.
 */
package at.ixrelix.murl.googleplay.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase as the store reports it: the purchase JSON and its Base64 signature.
 */
public class Purchase
{
  private final String mOriginalJson;
  private final String mSignature;
  private final String mOrderId;
  private final String mSku;
  private final int mPurchaseState;
  private final String mDeveloperPayload;
  // Needed to consume the purchase
  final String mToken;

  Purchase(String jsonPurchaseInfo, String signature) throws JSONException
  {
    // Text that is not JSON throws JSONException, which IabHelper reports as a bad response;
    // missing fields become "" or 0.
    JSONObject o = new JSONObject(jsonPurchaseInfo);
    mOriginalJson = jsonPurchaseInfo;
    mSignature = signature;
    mOrderId = o.optString("orderId");
    mSku = o.optString("productId");
    // A missing purchaseState reads as 0, the purchased state.
    mPurchaseState = o.optInt("purchaseState");
    mDeveloperPayload = o.optString("developerPayload");
    mToken = o.optString("purchaseToken");
  }

  public String getSku()
  {
    return mSku;
  }

  public String getOriginalJson()
  {
    return mOriginalJson;
  }

  public String getSignature()
  {
    return mSignature;
  }

  public String getOrderId()
  {
    return mOrderId;
  }

  public String getDeveloperPayload()
  {
    return mDeveloperPayload;
  }

  /**
   * 0 purchased, 1 cancelled, 2 refunded.
   */
  public int getPurchaseState()
  {
    return mPurchaseState;
  }
}
