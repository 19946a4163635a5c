package at.ixrelix.murl;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Small helpers shared by the platform classes.
 */
public class MurlUtil
{
  // Returns the MD5 of the UTF-8 bytes as 32 lower-case hex digits, "" if MD5 is unavailable.
  public static String CreateMD5Hash(String text)
  {
    try
    {
      byte[] digest=MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
      StringBuilder result=new StringBuilder();
      for (byte b: digest)
      {
        result.append(String.format("%02x",b&0xff));
      }
      return result.toString();
    }
    catch (NoSuchAlgorithmException e)
    {
      Log.e("Murl","MurlUtil::CreateMD5Hash(): "+e.toString());
      return "";
    }
  }
}
