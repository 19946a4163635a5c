// Stand-in for the Fyber SDK (not served by any registry): an error of the virtual currency server.
package com.fyber.currency;

public class VirtualCurrencyErrorResponse {
    private final String mErrorMessage;

    public VirtualCurrencyErrorResponse(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
