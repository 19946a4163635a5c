// Stand-in for the Fyber SDK (not served by any registry): why an interstitial closed, sent back
// as the serializable extra "AD_STATUS" of the ad activity's result.
package com.fyber.ads.interstitials;

public enum InterstitialAdCloseReason {
    ReasonUserClickedOnAd,
    ReasonUserClosedAd,
    ReasonError,
    ReasonUnknown
}
