package at.ixrelix.murl;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Reads the provider details from the TelephonyManager. Values the device does not know come back
 * as "".
 */
public class MurlTelephonyControl
{
  private Activity  mActivity;
  
  public MurlTelephonyControl(Activity activity)
  {
    this.mActivity=activity;
  }
  
  private TelephonyManager GetTelephonyManager()
  {
    return (TelephonyManager)this.mActivity.getSystemService(Context.TELEPHONY_SERVICE);
  }
  
  private static String NotNull(String value)
  {
    return (value!=null) ? value : "";
  }
  
  // Gets the name of the network operator
  public String GetCarrierName()
  {
    return NotNull(GetTelephonyManager().getNetworkOperatorName());
  }
  
  // Gets the two-letter iso country code of the network, as the TelephonyManager gives it
  public String GetCountryCode()
  {
    return NotNull(GetTelephonyManager().getNetworkCountryIso());
  }
  
  // Gets the mobile network code, the digits after the three-digit country code of the network
  // operator
  public String GetNetworkCode()
  {
    String operator=NotNull(GetTelephonyManager().getNetworkOperator());
    return (operator.length()>3) ? operator.substring(3) : "";
  }

}
