// Stand-in for the Fyber SDK (not served by any registry): a virtual currency balance change.
package com.fyber.currency;

public class VirtualCurrencyResponse {
    private final double mDeltaOfCoins;

    public VirtualCurrencyResponse(double deltaOfCoins) {
        mDeltaOfCoins = deltaOfCoins;
    }

    public double getDeltaOfCoins() {
        return mDeltaOfCoins;
    }
}
