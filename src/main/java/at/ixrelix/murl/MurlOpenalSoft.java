/*
 * Loads the native murl_openal_soft library when Initialize is called.
 */
package at.ixrelix.murl;

public class MurlOpenalSoft
{
    public static void Initialize()
    {
        System.loadLibrary("murl_openal_soft");
    }
}
