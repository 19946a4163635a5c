// Stand-in for the Fyber SDK (not served by any registry): the answer to a virtual currency request.
package com.fyber.requesters;

import com.fyber.currency.VirtualCurrencyErrorResponse;
import com.fyber.currency.VirtualCurrencyResponse;

public interface VirtualCurrencyCallback {
    void onRequestError(RequestError requestError);
    void onSuccess(VirtualCurrencyResponse virtualCurrencyResponse);
    void onError(VirtualCurrencyErrorResponse virtualCurrencyErrorResponse);
}
