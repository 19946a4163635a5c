/*
 * Static entry points called from native code: each Request or Show method resolves the
 * FyberControl addon for the given platform pointer and forwards the call, returning 1 when
 * forwarded and 0 when no Java platform exists. The native Set methods carry results the other way
 * and are called from FyberControl's callbacks and onActivityResult.
 */
package at.ixrelix.fyber;

import at.ixrelix.murl.Log;
import at.ixrelix.murl.MurlJniBridge;
import at.ixrelix.murl.MurlPlatform;

public class FyberJniBridge {

    /**
     * Overwritten by init on every call, so they hold whatever platform and control the last call
     * used.
     */
    private static MurlPlatform mPlatform = null;
    private static FyberControl mFyberControl = null;

    public native static void  SetInterstitialOfferStatus(boolean available);
    public native static void  SetInterstitialWatchedStatus(boolean watched);

    public native static void  SetVideoOfferStatus(boolean available);
    public native static void  SetVideoWatchedStatus(boolean watched);

    public native static void  SetRewardStatus(boolean available, double delta);

    /**
     * Returns 1 once the request is queued; availability arrives later through
     * SetVideoOfferStatus.
     */
    public static int RequestVideoOffers(long platformPtr)
    {
        if (init(platformPtr) != 0)
            return 0;
        mFyberControl.requestVideoOffersAsync();
        return 1;
    }

    public static int ShowVideo(long platformPtr)
    {
        if (init(platformPtr) != 0)
            return 0;
        mFyberControl.showVideoAsync();
        return 1;
    }

    public static int RequestInterstitialOffers(long platformPtr)
    {
        if (init(platformPtr) != 0)
            return 0;
        mFyberControl.requestInterstitialOffersAsync(); // will call SetInterstitialOfferStatus
        return 1;
    }

    public static int ShowInterstitial(long platformPtr)
    {
        if (init(platformPtr) != 0)
            return 0;
        mFyberControl.showInterstitialAsync();
        return 1;
    }
    /**
     * The platform and its control are looked up again on every call. Returns -1 only when no
     * Java platform exists for the pointer.
     */
    private static int init(long platformPtr)
    {
        mPlatform = MurlJniBridge.GetJavaPlatform(platformPtr);
        if (mPlatform == null) {
            Log.d ("Murl", "FyberJniBridge::init(): failed to get Java platform.");
            return -1;
        }

        // The addon is looked up by fully qualified class name, so moving or renaming FyberControl
        // means changing this string.
        mFyberControl = (FyberControl) mPlatform.GetAddon("at.ixrelix.fyber.FyberControl");
        return 0;
    }
}
