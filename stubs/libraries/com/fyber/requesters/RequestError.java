// Stand-in for the Fyber SDK (not served by any registry): a failed request.
package com.fyber.requesters;

public class RequestError {
    private final String mDescription;

    public RequestError(String description) {
        mDescription = description;
    }

    public String getDescription() {
        return mDescription;
    }
}
