package at.ixrelix.murl.googleplay.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Result of an inventory query: owned purchases and product details, both by sku.
 */
public class Inventory
{
  final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
  final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

  public boolean hasPurchase(String sku)
  {
    return mPurchaseMap.containsKey(sku);
  }

  /**
   * Returns null when the sku is not owned.
   */
  public Purchase getPurchase(String sku)
  {
    return mPurchaseMap.get(sku);
  }

  /**
   * Only changes this local copy; the store is not told.
   */
  public void erasePurchase(String sku)
  {
    mPurchaseMap.remove(sku);
  }

  /**
   * Returns null when the store did not list the sku.
   */
  public SkuDetails getSkuDetails(String sku)
  {
    return mSkuMap.get(sku);
  }
}
