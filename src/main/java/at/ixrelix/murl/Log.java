package at.ixrelix.murl;

/**
 * Logging front used by all Murl classes; hands every message to android.util.Log.
 */
public class Log
{
  public static void d(String tag, String message)
  {
    android.util.Log.d(tag, message);
  }

  public static void i(String tag, String message)
  {
    android.util.Log.i(tag, message);
  }

  public static void w(String tag, String message)
  {
    android.util.Log.w(tag, message);
  }

  public static void e(String tag, String message)
  {
    android.util.Log.e(tag, message);
  }

  public static void e(String tag, String message, Throwable throwable)
  {
    android.util.Log.e(tag, message, throwable);
  }
}
