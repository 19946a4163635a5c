package at.ixrelix.murl.googleplay.util;

/**
 * Outcome of a billing operation: the store's response code (0 is success, negative codes are the
 * helper's own errors) and a message.
 */
public class IabResult
{
  private static final String[] RESPONSE_DESC = {"OK", "User cancelled", "Service unavailable",
      "Billing unavailable", "Item unavailable", "Developer error", "Error", "Item already owned",
      "Item not owned"};

  private final int mResponse;
  private final String mMessage;

  IabResult(int response, String message)
  {
    mResponse = response;
    mMessage = message;
  }

  public boolean isSuccess()
  {
    return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
  }

  public boolean isFailure()
  {
    return !isSuccess();
  }

  public String getMessage()
  {
    return mMessage;
  }

  @Override
  public String toString()
  {
    String desc = (mResponse >= 0 && mResponse < RESPONSE_DESC.length) ? RESPONSE_DESC[mResponse] : "Helper error";
    return "IabResult: " + mMessage + " (response " + mResponse + ": " + desc + ")";
  }
}
