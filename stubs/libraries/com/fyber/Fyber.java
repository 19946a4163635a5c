// Stand-in for the Fyber SDK (not served by any registry): starts nothing; the start parameters
// and settings have no effect.
package com.fyber;

import android.app.Activity;

public class Fyber {
    public static Fyber with(String appId, Activity activity) {
        return new Fyber();
    }

    public Fyber withSecurityToken(String securityToken) {
        return this;
    }

    public Fyber withManualPrecaching() {
        return this;
    }

    public Settings start() {
        return new Settings();
    }

    public static class Settings {
        public Settings notifyUserOnReward(boolean notify) {
            return this;
        }

        public Settings closeOfferWallOnRedirect(boolean close) {
            return this;
        }

        public Settings notifyUserOnCompletion(boolean notify) {
            return this;
        }
    }
}
