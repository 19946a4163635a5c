// Stand-in for Google Play services (not served by any registry): receives a result on the main
// thread.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
