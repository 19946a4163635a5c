// Stand-in for the Fyber SDK (not served by any registry): a virtual currency request that is
// never sent; its options have no effect.
package com.fyber.requesters;

public class VirtualCurrencyRequester {
    public static VirtualCurrencyRequester create(VirtualCurrencyCallback callback) {
        return new VirtualCurrencyRequester();
    }

    public VirtualCurrencyRequester notifyUserOnReward(boolean notify) {
        return this;
    }

    public VirtualCurrencyRequester forCurrencyId(String currencyId) {
        return this;
    }
}
