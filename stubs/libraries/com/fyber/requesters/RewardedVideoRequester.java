// Stand-in for the Fyber SDK (not served by any registry): answers each request on the main
// thread with a rewarded video ad intent; the code starts it for result and the outcome comes back
// through onActivityResult.
package com.fyber.requesters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.fyber.ads.AdFormat;

public class RewardedVideoRequester {
    private final RequestCallback mCallback;

    private RewardedVideoRequester(RequestCallback callback) {
        mCallback = callback;
    }

    public static RewardedVideoRequester create(RequestCallback callback) {
        return new RewardedVideoRequester(callback);
    }

    public void request(Context context) {
        final Intent intent = new Intent().putExtra(AdFormat.class.getName(), AdFormat.REWARDED_VIDEO);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mCallback.onAdAvailable(intent);
            }
        });
    }
}
