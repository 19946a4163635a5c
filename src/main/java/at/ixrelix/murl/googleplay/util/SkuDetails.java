package at.ixrelix.murl.googleplay.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store listing of one product, parsed from an entry of the store's DETAILS_LIST.
 */
public class SkuDetails
{
  final String mSku;
  private final String mPrice;
  private final String mPriceCurrencyCode;
  private final String mPriceAmountMicros;
  private final String mTitle;
  private final String mDescription;

  SkuDetails(String json) throws JSONException
  {
    JSONObject o = new JSONObject(json);
    mSku = o.optString("productId");
    mPrice = o.optString("price");
    mPriceCurrencyCode = o.optString("price_currency_code");
    mPriceAmountMicros = o.optString("price_amount_micros");
    mTitle = o.optString("title");
    mDescription = o.optString("description");
  }

  /**
   * Formatted price with currency, e.g. "€1,99".
   */
  public String getPrice()
  {
    return mPrice;
  }

  public String getPriceCurrencyCode()
  {
    return mPriceCurrencyCode;
  }

  /**
   * Price in millionths of the currency unit, "" when the store gives none.
   */
  public String getPriceAmountMicros()
  {
    return mPriceAmountMicros;
  }

  public String getTitle()
  {
    return mTitle;
  }

  public String getDescription()
  {
    return mDescription;
  }
}
