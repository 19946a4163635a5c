package at.ixrelix.murl.googleplay.util;

import android.text.TextUtils;
import android.util.Base64;

import at.ixrelix.murl.Log;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Purchase signature check: the store signs the purchase JSON with SHA1withRSA, the signature is
 * Base64; it must verify against the app's public key (Base64 X.509).
 */
public class Security
{
  private static final String TAG = "Murl [IabSecurity]";

  /**
   * Throws IllegalArgumentException when the key is not Base64 or not an RSA public key.
   */
  public static PublicKey generatePublicKey(String encodedPublicKey)
  {
    try
    {
      byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
      return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodedKey));
    }
    catch (NoSuchAlgorithmException e)
    {
      throw new RuntimeException(e);
    }
    catch (InvalidKeySpecException e)
    {
      throw new IllegalArgumentException(e);
    }
  }

  static boolean verifyPurchase(String base64PublicKey, String signedData, String signature)
  {
    if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature))
    {
      Log.e(TAG, "Purchase verification failed: missing data.");
      return false;
    }
    try
    {
      Signature sig = Signature.getInstance("SHA1withRSA");
      sig.initVerify(generatePublicKey(base64PublicKey));
      sig.update(signedData.getBytes(StandardCharsets.UTF_8));
      if (sig.verify(Base64.decode(signature, Base64.DEFAULT)))
      {
        return true;
      }
      Log.e(TAG, "Signature verification failed.");
    }
    catch (GeneralSecurityException | IllegalArgumentException e)
    {
      Log.e(TAG, "Signature verification failed: " + e);
    }
    return false;
  }
}
