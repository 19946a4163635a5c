/*
 * Tests the ad bridge the way the native engine calls it. Each test starts the game and calls the
 * FyberJniBridge request and show methods with the game's platform pointer, some of them from a
 * separate thread. It then plays the ad screen's result back into the game activity and compares
 * the engine's Set...Status calls, in order, as the outcome. The AdColony test sets the static
 * configured flag and checks that activity pause and resume reach it; end() resets that flag after
 * each test.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import at.ixrelix.fyber.FyberJniBridge;

import com.fyber.ads.interstitials.InterstitialAdCloseReason;
import com.jirbo.adcolony.AdColony;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.IntSupplier;

import nativeengine.NativeEngine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Video and interstitial ads through FyberJniBridge as the engine calls it; AdColony pause/resume. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest
{
  private Game game;

  @After
  public void end()
  {
    // The configured flag is static, so it is reset after each test; otherwise a test that set it
    // would leave AdColony configured for the next test in the same JVM.
    AdColony.sConfigured=false;
    if (game!=null)
    {
      // game stays null if Game.start threw before assigning it, hence the check.
      game.finish();
    }
  }

  /** Runs a bridge call on a plain thread, as the render thread would. */
  private static int offMain(IntSupplier call) throws InterruptedException
  {
    // Starts at -1, so a call that throws on the thread and never sets a value gives -1, which
    // fails every assertion expecting 1.
    AtomicInteger result=new AtomicInteger(-1);
    Thread thread=new Thread(() -> result.set(call.getAsInt()));
    thread.start();
    thread.join();
    return result.get();
  }

  /** The ad screen started for the given request code ends with the given result data. */
  private void adEnds(int requestCode,Intent data)
  {
    // Idling first lets the show request posted to the main looper start the ad screen before the
    // test looks it up.
    Game.idle();
    ShadowActivity.IntentForResult ad=shadowOf(game.activity).getNextStartedActivityForResult();
    // The request code tells which ad screen was started; the tests expect 9171 for the video and
    // 9172 for the interstitial.
    assertEquals(requestCode,ad.requestCode);
    // The result code is always RESULT_OK; the outcome of the ad is carried only by the extras in
    // data.
    shadowOf(game.activity).receiveResult(ad.intent,Activity.RESULT_OK,data);
    // Idling again runs any work posted while the result was handled, before the test reads engine
    // calls.
    Game.idle();
  }

  private static List<String> adCalls()
  {
    List<String> calls=NativeEngine.calls();
    // Keeps only entries such as SetVideoOfferStatus(true), so other recorded engine calls do not
    // disturb the ordered comparison.
    calls.removeIf(c -> !c.startsWith("Set") || !c.contains("Status("));
    return calls;
  }

  /** Request both offers, show both, the engine gets offer and watched status. */
  @Test
  public void requestAndShowBoth() throws Exception
  {
    game=Game.start();
    // The 1 only means the request was accepted; the offer status reaches the engine later, hence
    // the wait for its call.
    assertEquals(1,offMain(() -> FyberJniBridge.RequestVideoOffers(game.ptr)));
    game.waitForCall("SetVideoOfferStatus");
    assertEquals(1,FyberJniBridge.RequestInterstitialOffers(game.ptr));
    game.waitForCall("SetInterstitialOfferStatus");
    assertEquals(1,offMain(() -> FyberJniBridge.ShowVideo(game.ptr)));
    // An engagement status of CLOSE_FINISHED ends in SetVideoWatchedStatus(true).
    adEnds(9171,new Intent().putExtra("ENGAGEMENT_STATUS","CLOSE_FINISHED"));
    assertEquals(1,FyberJniBridge.ShowInterstitial(game.ptr));
    // An interstitial closed by the user counts as watched, giving
    // SetInterstitialWatchedStatus(true).
    adEnds(9172,new Intent().putExtra("AD_STATUS",InterstitialAdCloseReason.ReasonUserClosedAd));
    assertEquals(Arrays.asList("SetVideoOfferStatus(true)","SetInterstitialOfferStatus(true)",
        "SetVideoWatchedStatus(true)","SetInterstitialWatchedStatus(true)"),adCalls());
  }

  /** Aborted video and failed interstitial are not watched; a shown ad is gone; unknown platform. */
  @Test
  public void notWatchedNoAdAndUnknownPlatform() throws Exception
  {
    game=Game.start();
    FyberJniBridge.RequestVideoOffers(game.ptr);
    FyberJniBridge.RequestInterstitialOffers(game.ptr);
    // Idling replaces waitForCall here because the offer statuses are only checked at the end.
    Game.idle();
    FyberJniBridge.ShowVideo(game.ptr);
    // An aborted video ends in SetVideoWatchedStatus(false).
    adEnds(9171,new Intent().putExtra("ENGAGEMENT_STATUS","CLOSE_ABORTED"));
    offMain(() -> FyberJniBridge.ShowInterstitial(game.ptr));
    // An error close reason with a message ends in SetInterstitialWatchedStatus(false).
    adEnds(9172,new Intent().putExtra("AD_STATUS",InterstitialAdCloseReason.ReasonError).putExtra("ERROR_MESSAGE","no fill"));
    // Showing again still returns 1, yet no ad screen starts, as the null check after idling
    // shows.
    assertEquals(1,FyberJniBridge.ShowVideo(game.ptr));
    assertEquals(1,FyberJniBridge.ShowInterstitial(game.ptr));
    Game.idle();
    assertNull(shadowOf(game.activity).getNextStartedActivityForResult());
    // One past the real pointer names no known platform, so each of the four bridge calls answers
    // 0 and sends no status, which the final list confirms.
    long unknown=game.ptr+1;
    assertEquals(0,FyberJniBridge.RequestVideoOffers(unknown));
    assertEquals(0,FyberJniBridge.ShowVideo(unknown));
    assertEquals(0,FyberJniBridge.RequestInterstitialOffers(unknown));
    assertEquals(0,FyberJniBridge.ShowInterstitial(unknown));
    Game.idle();
    assertEquals(Arrays.asList("SetVideoOfferStatus(true)","SetInterstitialOfferStatus(true)",
        "SetVideoWatchedStatus(false)","SetInterstitialWatchedStatus(false)"),adCalls());
  }

  /** A configured AdColony is paused and resumed with the activity. */
  @Test
  public void adColonyFollowsActivity()
  {
    game=Game.start();
    // Set only after start, so just the pause and resume below see a configured AdColony.
    AdColony.sConfigured=true;
    game.controller.pause();
    assertTrue(AdColony.sPaused);
    game.controller.resume();
    assertFalse(AdColony.sPaused);
  }
}
