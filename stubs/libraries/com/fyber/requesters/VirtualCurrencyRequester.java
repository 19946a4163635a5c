// Stand-in for the Fyber SDK (not served by any registry): keeps the options of a virtual currency
// request in memory.
package com.fyber.requesters;

public class VirtualCurrencyRequester {
    private final VirtualCurrencyCallback mCallback;
    private boolean mNotifyUserOnReward;
    private String mCurrencyId;

    private VirtualCurrencyRequester(VirtualCurrencyCallback callback) {
        mCallback = callback;
    }

    public static VirtualCurrencyRequester create(VirtualCurrencyCallback callback) {
        return new VirtualCurrencyRequester(callback);
    }

    public VirtualCurrencyRequester notifyUserOnReward(boolean notify) {
        mNotifyUserOnReward = notify;
        return this;
    }

    public VirtualCurrencyRequester forCurrencyId(String currencyId) {
        mCurrencyId = currencyId;
        return this;
    }
}
