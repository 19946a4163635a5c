// Stand-in for the Fyber SDK (not served by any registry): the ad intents of the stand-in
// requesters carry their format as an extra named after this class.
package com.fyber.ads;

import android.content.Intent;

public enum AdFormat {
    OFFER_WALL,
    REWARDED_VIDEO,
    INTERSTITIAL;

    public static AdFormat fromIntent(Intent intent) {
        return (AdFormat) intent.getSerializableExtra(AdFormat.class.getName());
    }
}
