// Stand-in for the Fyber SDK (not served by any registry): keeps the start parameters and the
// settings in memory.
package com.fyber;

import android.app.Activity;

public class Fyber {
    private static final Settings sSettings = new Settings();

    private final String mAppId;
    private final Activity mActivity;
    private String mSecurityToken;
    private boolean mManualPrecaching;

    private Fyber(String appId, Activity activity) {
        mAppId = appId;
        mActivity = activity;
    }

    public static Fyber with(String appId, Activity activity) {
        return new Fyber(appId, activity);
    }

    public Fyber withSecurityToken(String securityToken) {
        mSecurityToken = securityToken;
        return this;
    }

    public Fyber withManualPrecaching() {
        mManualPrecaching = true;
        return this;
    }

    public Settings start() {
        if (mAppId == null || mAppId.length() == 0 || mActivity == null)
            throw new IllegalArgumentException("Fyber needs an app id and an activity");
        return sSettings;
    }

    public static class Settings {
        private boolean mNotifyUserOnReward;
        private boolean mCloseOfferWallOnRedirect;
        private boolean mNotifyUserOnCompletion;

        public Settings notifyUserOnReward(boolean notify) {
            mNotifyUserOnReward = notify;
            return this;
        }

        public Settings closeOfferWallOnRedirect(boolean close) {
            mCloseOfferWallOnRedirect = close;
            return this;
        }

        public Settings notifyUserOnCompletion(boolean notify) {
            mNotifyUserOnCompletion = notify;
            return this;
        }
    }
}
