/*
 * Wraps the Fyber ad SDK for a native Murl app: native calls through FyberJniBridge ask for
 * rewarded videos or interstitials, each request runs on the UI thread, and the SDK callback
 * stores the returned Intent and reports availability back to native code. A later show call
 * launches that stored Intent with startActivityForResult, and onActivityResult clears it and
 * reports whether the ad counted as watched. Fyber is started again in every onResume with manual
 * precaching, so cache downloads stay paused from construction until the first ad request after a
 * resume turns them on. The pause and resume hooks also pause and resume AdColony along with the
 * activity.
 */
package at.ixrelix.fyber;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import at.ixrelix.murl.Log;
import at.ixrelix.murl.MurlCustomControl;

import com.fyber.Fyber;
import com.fyber.ads.AdFormat;
import com.fyber.ads.interstitials.InterstitialAdCloseReason;
import com.fyber.cache.CacheManager;
import com.fyber.currency.VirtualCurrencyErrorResponse;
import com.fyber.currency.VirtualCurrencyResponse;
import com.fyber.requesters.InterstitialRequester;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.fyber.requesters.RewardedVideoRequester;
import com.fyber.requesters.VirtualCurrencyCallback;
import com.fyber.requesters.VirtualCurrencyRequester;
import com.fyber.utils.FyberLogger;
import com.jirbo.adcolony.AdColony;

public class FyberControl implements MurlCustomControl {
    private static final String TAG = "[FYB] Murl";

    /**
     * Request codes for startActivityForResult; getRequestCode maps an ad's AdFormat to one of
     * them and onActivityResult dispatches on the interstitial and video codes.
     */
    private static final int OFFER_WALL_REQUEST_CODE = 9170;
    private static final int REWARDED_VIDEO_REQUEST_CODE = 9171;
    private static final int INTERSTITIAL_REQUEST_CODE = 9172;
    private static final String APP_ID = FyberConfiguration.APP_ID; // Identifies the app within the Fyber network.
    private static final String SECURITY_TOKEN = FyberConfiguration.SECURITY_TOKEN; // Security token for the Fyber Virtual Currency server.
    private static final boolean USE_VIRTUAL_CURRENCY_SERVER = false;  // defines if VC should be received from the server (true)
                                                                       // or from client side(false)

    private final Activity mActivity;

    /**
     * Set by the request callback when a video offer arrives, launched by doShowAd and reset to
     * null when the video activity returns, so a new request is needed before the next show.
     */
    private Intent mVideoIntent = null;
    /**
     * Created on the first video request and reused for all later ones.
     */
    private RequestCallback mVideoRequestCallback = null;

    /**
     * Filled by the interstitial callback and also by the video callback when it receives an
     * interstitial-format Intent; cleared when the interstitial activity returns.
     */
    private Intent mInterstitialIntent = null;
    private RequestCallback mInterstitialRequestCallback = null;

    private VirtualCurrencyRequester mVirtualCurrencyRequester = null;
    /**
     * Makes startPrecaching run its work once per Fyber start; onResume sets it back to false
     * after each restart of the SDK.
     */
    private boolean mPreCachingStarted;

    public FyberControl (Activity activity)
    {
        mActivity = activity;
        // Downloads remain paused until startPrecaching resumes them on the first ad request.
        CacheManager.pauseDownloads(mActivity);   // Stop all downloading until ads are requested
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logd("FyberControl::onCreate(): Init Session");
        // SDK logging is switched off; this class logs through the Murl Log helpers below.
        FyberLogger.enableLogging(false);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logi("onActivityResult " + requestCode + " " + resultCode + " " +  data);

        // Both branches report an outcome to native code for every matching result, so the native
        // side always hears back after a show.
        if(requestCode == INTERSTITIAL_REQUEST_CODE)
        {
            mInterstitialIntent = null;
            // act upon ad having been clicked
            boolean watched = false;
            if (resultCode == Activity.RESULT_OK) {  // check that we didn't get an result because of an error

                // The AD_STATUS extra holds the close reason: a click or a normal close counts as
                // watched, while an error, an unknown reason or any other value leaves watched
                // false.
                InterstitialAdCloseReason adStatus = (InterstitialAdCloseReason)data.getSerializableExtra("AD_STATUS");
                Logd("Interstitial closed with status - " + adStatus);

                if (InterstitialAdCloseReason.ReasonUserClickedOnAd.equals(adStatus))
                {
                    watched = true;
                }
                else if(InterstitialAdCloseReason.ReasonError.equals(adStatus))  // error
                {
                    String errorMessage = data.getStringExtra("ERROR_MESSAGE");
                    Logd("Interstitial closed and error - " + errorMessage);
                }
                else if(InterstitialAdCloseReason.ReasonUserClosedAd.equals(adStatus)) // user didn't click, but watched
                {
                    watched = true;
                }
                else if(InterstitialAdCloseReason.ReasonUnknown.equals(adStatus))
                {

                }

            }
            // Also reached for non-OK results, which report false.
            FyberJniBridge.SetInterstitialWatchedStatus(watched);
        }
        else if(requestCode == REWARDED_VIDEO_REQUEST_CODE)
        {
            mVideoIntent = null;
            // act upon video having been watched
            boolean watched = false;
            if (resultCode == Activity.RESULT_OK) {  // check that we didn't get an result because of an error

                // Only CLOSE_FINISHED counts as watched; CLOSE_ABORTED, ERROR or any other status,
                // including a missing extra, leaves watched false.
                String engagementResult = data.getStringExtra("ENGAGEMENT_STATUS");
                Logi("onActivityResult Video engagementResult = " + engagementResult);

                if ("CLOSE_FINISHED".equals(engagementResult))
                {
                    watched = true;
                }
                else if ("CLOSE_ABORTED".equals(engagementResult))
                {
                }
                else if ("ERROR".equals(engagementResult))
                {
                }
            }
            FyberJniBridge.SetVideoWatchedStatus(watched);
        }
}

    @Override
    public void onResume() {
        try
        {
            // AdColony is resumed only once configured; any exception from it is logged so the
            // Fyber start below still runs.
            if(AdColony.isConfigured()) {
                AdColony.resume(mActivity);
            }
        }
        catch (Exception e)
        {
            Logd("FyberControl::OnResume AdColony Exception: " + e.getMessage());
        }

        try
        {
            // Fyber is started on every resume; with manual precaching the SDK does not cache ads
            // until CacheManager.startPrecaching is called.
            Fyber.Settings fyberSettings = Fyber.with(APP_ID, mActivity)
                    .withSecurityToken(SECURITY_TOKEN)
                    .withManualPrecaching()
                    .start();
            // A fresh start needs precaching triggered again, so the next ad request runs
            // startPrecaching fully.
            mPreCachingStarted = false;  // because of new configuration
            // The custom settings are applied to the Settings object returned by start, after the
            // SDK is running.
            FyberConfiguration.customiseFyberSettings(fyberSettings);
        } catch (IllegalArgumentException e)
        {
            // On a rejected argument the failure is only logged; the precaching flag and settings
            // stay as they were.
            Logd(e.getLocalizedMessage());
        }
    }

    @Override
    public void onPause() {
        try
        {
            // Mirrors onResume so AdColony is paused only when it was configured.
            if(AdColony.isConfigured()) {
                AdColony.pause();
            }
        }
        catch (Exception e)
        {
            Logd("FyberControl::OnResume AdColony Exception: " + e.getMessage());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onDestroy() {

    }

    /**
     * Called from native code; the answer comes later through SetVideoOfferStatus (or
     * SetInterstitialOfferStatus if an interstitial arrives), not through a return value.
     */
    public void requestVideoOffersAsync()
    {
        Logd("RequestVideoOffersAsync()");
        startPrecaching();
        if(mVideoRequestCallback == null) {
            createVideoRequestCallback();
        }

        // Comparing loopers tells whether the caller is on the UI thread: if so the request runs
        // at once, otherwise it is posted and this method returns before it runs.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Logi("FyberControl::requestVideoOffersAsync is main looper");
            doRequestVideoOffers();
        } else {
            Logi("FyberControl::requestVideoOffersAsync runOnUiThread");
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doRequestVideoOffers();
                }
            });
        }
    }

    // must be called from main thread
    private void doRequestVideoOffers()
    {
        RewardedVideoRequester rewardedVideoRequester = RewardedVideoRequester.create(mVideoRequestCallback);
        rewardedVideoRequester.request(mActivity);
    }

    /**
     * Does nothing visible if no video offer Intent is currently stored.
     */
    public void showVideoAsync()
    {
        showAd(REWARDED_VIDEO_REQUEST_CODE);
    }

    private void showAd(final int requestCode)
    {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            doShowAd(requestCode);
        } else
        {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doShowAd(requestCode);
                }
            });
        }
    }

    /**
     * The type picks which stored Intent to launch, but the request code comes from the Intent's
     * own format: a rewarded video Intent gives 9171, so its result lands in the video branch of
     * onActivityResult.
     */
    private void doShowAd(int type)
    {
        Logd("doShowAd()");
        Intent i = null;
        if(type == REWARDED_VIDEO_REQUEST_CODE)
        {
            i = mVideoIntent;
        }
        else if(type == INTERSTITIAL_REQUEST_CODE)
        {
            i = mInterstitialIntent;
        }
        if(i != null) {
            AdFormat adFormat = AdFormat.fromIntent(i);
            Logi("FyberControl::doShowAd::startActivityForResult " + adFormat.toString());
            mActivity.startActivityForResult(i, getRequestCode(adFormat));
        }
    }

    // must be called from main thread
    private void doRequestInterstitialOffers()
    {
        InterstitialRequester interstitialRequester = InterstitialRequester.create(mInterstitialRequestCallback);
        interstitialRequester.request(mActivity);
    }

    /**
     * Only an INTERSTITIAL-format Intent is stored; any other format, no offer or a request error
     * reports no interstitial to native code.
     */
    private void createInterstitialRequestCallback() {
        mInterstitialRequestCallback = new RequestCallback() {
            @Override
            public void onAdAvailable(Intent intent) {
                //Make sure the format of the ad corresponds to your request/placement.
                AdFormat adFormat = AdFormat.fromIntent(intent);
                switch (adFormat) {
                    case INTERSTITIAL:
                        Logd("An interstitial ad is available");
                        mInterstitialIntent = intent;
                        FyberJniBridge.SetInterstitialOfferStatus(true);
                        break;
                    default:
                        Logd("*** Error *** FyberControl::onAdAvailable() Wrong AdFormat - should be interstitial! AdFormat " + adFormat.toString());
                        FyberJniBridge.SetInterstitialOfferStatus(false);
                        break;
                }
            }

            @Override
            public void onAdNotAvailable(AdFormat adFormat) {
                Logd("No ads available for the ad format: " + adFormat);
                FyberJniBridge.SetInterstitialOfferStatus(false);
            }

            @Override
            public void onRequestError(RequestError requestError) {
                Logd("something went wrong with the request: " + requestError.getDescription());
                FyberJniBridge.SetInterstitialOfferStatus(false);
            }

        };
    }

    /**
     * Example: the first request after a resume resumes downloads, starts precaching and sets the
     * flag; a second request skips both until onResume clears the flag.
     */
    private void startPrecaching()
    {
        if(!mPreCachingStarted) {
            CacheManager.resumeDownloads(mActivity);
            CacheManager.startPrecaching(mActivity);
            mPreCachingStarted = true;
        }
    }
    public void requestInterstitialOffersAsync()
    {
        Logd("RequestInterstilOffersAsync()");
        startPrecaching();

        if(mInterstitialRequestCallback == null) {
            createInterstitialRequestCallback();
        }

        if (Looper.myLooper() == Looper.getMainLooper()) {
            Logi("FyberControl::requestInterstitialOffersAsync is main looper");
            doRequestInterstitialOffers();
        } else {
            Logi("FyberControl::requestInterstitialOffersAsync runOnUiThread");
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doRequestInterstitialOffers();
                }
            });
        }
    }

    public void showInterstitialAsync()
    {
        showAd(INTERSTITIAL_REQUEST_CODE);
    }
    /**
     * Any format other than the three listed maps to -1, and Android delivers no result to
     * onActivityResult for a negative request code.
     */
    private int getRequestCode(AdFormat adFormat) {
        final int requestCode;
        switch (adFormat) {
            case OFFER_WALL:
                requestCode = OFFER_WALL_REQUEST_CODE;
                break;
            case REWARDED_VIDEO:
                requestCode = REWARDED_VIDEO_REQUEST_CODE;
                break;
            case INTERSTITIAL:
                requestCode = INTERSTITIAL_REQUEST_CODE;
                break;
            default:
                requestCode = -1;
                break;
        }

        return requestCode;
    }
    /**
     * Unlike the interstitial callback, this one also accepts an interstitial Intent and reports
     * interstitial availability; an unknown format is only logged with no status sent. No offer or
     * a request error always reports the video as unavailable, whatever the format.
     */
    private void createVideoRequestCallback() {
        mVideoRequestCallback = new RequestCallback() {
                @Override
                public void onAdAvailable(Intent intent) {
                    //Make sure the format of the ad corresponds to your request/placement.
                    AdFormat adFormat = AdFormat.fromIntent(intent);
                    switch (adFormat) {
                        case REWARDED_VIDEO:
                            Logd("An video ad is available");
                            mVideoIntent = intent;
                            FyberJniBridge.SetVideoOfferStatus(true);
                            break;
                        case INTERSTITIAL:
                            Logd("An interstitial ad is available");
                            mInterstitialIntent = intent;
                            FyberJniBridge.SetInterstitialOfferStatus(true);
                            break;
                        default:
                            Logd("*** Error *** FyberControl::onAdAvailable() Unknown AdFormat " + adFormat.toString());
                            break;
                    }
                }

                @Override
                public void onAdNotAvailable(AdFormat adFormat) {
                    Logd("No ads available for the ad format: " + adFormat);
                    FyberJniBridge.SetVideoOfferStatus(false);
                }

                @Override
                public void onRequestError(RequestError requestError) {
                    Logd("something went wrong with the request: " + requestError.getDescription());
                    FyberJniBridge.SetVideoOfferStatus(false);
                }

            };
    }
    /**
     * Builds and stores a requester for the currency id "coins" with user notification off; no
     * request is sent here. Success reports the coin delta to native code, and either kind of
     * error reports false with a delta of 0.
     */
    private void createVirtualCurrencyRequester()
    {
        VirtualCurrencyCallback vcCallback = new VirtualCurrencyCallback() {

            @Override
            public void onRequestError(RequestError requestError) {
                Logd("request error: " + requestError.getDescription());
                FyberJniBridge.SetRewardStatus(false, 0);
            }

            @Override
            public void onSuccess(VirtualCurrencyResponse virtualCurrencyResponse) {

                double deltaOfCoins = virtualCurrencyResponse.getDeltaOfCoins();
                Logd("Success " + deltaOfCoins);
                FyberJniBridge.SetRewardStatus(true, deltaOfCoins);
            }

            @Override
            public void onError(VirtualCurrencyErrorResponse virtualCurrencyErrorResponse) {
                Logd("Virtual Currency Server error received - " + virtualCurrencyErrorResponse.getErrorMessage());

                FyberJniBridge.SetRewardStatus(false, 0);
            }
        };


        mVirtualCurrencyRequester = VirtualCurrencyRequester.create(vcCallback);
        mVirtualCurrencyRequester.notifyUserOnReward(false);
        mVirtualCurrencyRequester.forCurrencyId("coins");
    }



    /**
     * Both helpers log under FyberConfiguration.LOG_TAG.
     */
    private static final void Logd(String msg)  { Log.d  (FyberConfiguration.LOG_TAG, msg); }
    private static final void Logi(String msg)  { Log.i  (FyberConfiguration.LOG_TAG, msg); }

}
