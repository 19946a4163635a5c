// Stand-in for the game's native engine (not part of this repository): answers the native methods
// of FyberJniBridge by recording the offer, watched and reward status in NativeEngine.
package nativeengine;

import at.ixrelix.fyber.FyberJniBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FyberJniBridge.class)
public class ShadowFyberJniBridge {
    @Implementation protected static void SetInterstitialOfferStatus(boolean available) { NativeEngine.record("SetInterstitialOfferStatus", available); }
    @Implementation protected static void SetInterstitialWatchedStatus(boolean watched) { NativeEngine.record("SetInterstitialWatchedStatus", watched); }
    @Implementation protected static void SetVideoOfferStatus(boolean available) { NativeEngine.record("SetVideoOfferStatus", available); }
    @Implementation protected static void SetVideoWatchedStatus(boolean watched) { NativeEngine.record("SetVideoWatchedStatus", watched); }
    @Implementation protected static void SetRewardStatus(boolean available, double delta) { NativeEngine.record("SetRewardStatus", available, delta); }
}
