package at.ixrelix.fyber;

import com.fyber.Fyber;

/**
 * Holds the app id, token and log tag that FyberControl reads. customiseFyberSettings is applied
 * to the settings returned by every Fyber start in FyberControl.onResume.
 */
public class FyberConfiguration {
    static final String APP_ID = "YOUR_FYBER_APP_ID"; // Identifies the app within the Fyber network.
    static final String SECURITY_TOKEN = "YOUR_FYBER_SECURITY_TOKEN"; // Security token for the Fyber Virtual Currency server.
    static final String LOG_TAG = "[FYB] Murl";
    static final boolean USE_VIRTUAL_CURRENCY_SERVER = false;  // defines if VC should be received from the server (true)
                                                               // or from client side(false)

    static void customiseFyberSettings(Fyber.Settings settings) {
        // Here you can configure your settings
        settings.notifyUserOnReward(false)
                .closeOfferWallOnRedirect(true)
                .notifyUserOnCompletion(false);
    }
}
