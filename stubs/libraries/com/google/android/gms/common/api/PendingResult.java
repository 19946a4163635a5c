// Stand-in for Google Play services (not served by any registry): holds a result that is already
// decided; setResultCallback posts it to the main looper, so the callback runs when the main
// looper next runs its queue (in Robolectric: when the test idles it).
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R> {
    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(mResult);
            }
        });
    }
}
