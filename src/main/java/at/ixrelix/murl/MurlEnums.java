package at.ixrelix.murl;

/**
 * Values shared with the engine; their numbers are the engine's.
 */
public class MurlEnums
{
  public enum IAP_STATUS
  {
    STATUS_NOT_PURCHASED(0),
    STATUS_PURCHASED(2),
    STATUS_PURCHASE_CANCELLED(3),
    STATUS_CONSUMED(5),
    STATUS_CONSUME_CANCELLED(6);

    private final int mValue;

    IAP_STATUS(int value)
    {
      this.mValue=value;
    }

    public int getInt()
    {
      return this.mValue;
    }
  }
}
