/*
 * Checks start-up, lifecycle and shutdown of the game activity against the engine's recorded calls
 * and its run state. Tests start the game and its surface, then drive the ActivityController
 * through pause, stop, restart, resume and destroy. After each step they check the engine's state
 * string and the Play Services add-on's authentication status. Further cases close the activity
 * before its first layout, recreate the surface while the activity is paused, create a bare
 * MurlJniBridge, and toggle window focus under different deactivated run states.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;

import at.ixrelix.fyber.FyberControl;
import at.ixrelix.murl.MurlJniBridge;
import at.ixrelix.playservices.PlayServicesControl;

import com.garrolor.olympic_diving.R;
import com.garrolor.olympic_diving.olympic_diving;

import java.util.Arrays;
import java.util.List;

import nativeengine.NativeEngine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;

/** Launch and lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class LaunchLifecycleTest
{
  /**
   * The key for GetAddon is the add-on class's full name.
   */
  private static final String PLAY="at.ixrelix.playservices.PlayServicesControl";
  private Game game;

  @After
  public void end()
  {
    if (game!=null)
    {
      game.finish();
    }
  }

  @Test
  public void launchStartsEngineAndDrawsOnSurface()
  {
    game=Game.start().surface();
    List<String> calls=NativeEngine.calls();
    // Set... calls are dropped so that only the order of creation, initialisation and resize is
    // compared.
    calls.removeIf(c -> c.startsWith("Set"));
    // The native platform is created with the bridge class names of MurlJniBridge and each add-on,
    // then initialised at 320 by 470, the size that the first Resize also reports.
    assertEquals(Arrays.asList("CreateNativePlatform([at/ixrelix/murl/MurlJniBridge, at/ixrelix/notifications/"
        +"NotificationsJniBridge, at/ixrelix/playservices/PlayServicesJniBridge, at/ixrelix/fyber/FyberJniBridge])",
        "InitNativePlatform(320,470)","CreateEngine(20)","InitEngine()","StartEngine()","Resize(320,470)"),calls);
    assertTrue(game.platform.GetAddon(PLAY) instanceof PlayServicesControl);
    assertTrue(game.platform.GetAddon("at.ixrelix.fyber.FyberControl") instanceof FyberControl);
    assertEquals(View.VISIBLE,game.view().getVisibility());
    // The splash view is gone once the engine draws on the surface.
    assertEquals(View.GONE,game.activity.findViewById(R.id.splashview).getVisibility());
  }

  @Test
  public void lifecycleReachesEngineAndAddons()
  {
    game=Game.start().surface();
    PlayServicesControl play=(PlayServicesControl)game.platform.GetAddon(PLAY);
    play.connect();
    Game.idle();
    assertEquals(PlayServicesControl.STATUS_AUTHENTICATED,play.getAuthenticationStatus());

    game.controller.pause();
    // Pause only pauses the engine; stop suspends it and sets Play Services authentication back to
    // idle.
    assertEquals("PAUSED",NativeEngine.state);
    game.controller.stop();
    assertEquals("SUSPENDED",NativeEngine.state);
    assertEquals(PlayServicesControl.STATUS_AUTHENTICATION_IDLE,play.getAuthenticationStatus());
    Bundle saved=new Bundle();
    game.controller.saveInstanceState(saved);
    // The saved state keeps the auto sign-in flag for the add-on.
    assertTrue(saved.getBoolean("PlayServicesControl::mAutoSignIn"));

    game.controller.restart();
    assertEquals("PAUSED",NativeEngine.state);
    // Restart puts the engine back in PAUSED and starts authenticating again; resume then brings
    // it to RUNNING.
    assertEquals(PlayServicesControl.STATUS_AUTHENTICATING,play.getAuthenticationStatus());
    game.controller.resume();
    assertEquals("RUNNING",NativeEngine.state);

    // The pointer is read before finishing because DestroyNativePlatform reports it.
    long ptr=game.ptr;
    game.finish();
    // Cleared so that end() does not finish the activity a second time.
    game=null;
    List<String> calls=NativeEngine.calls();
    // Shutdown order is engine stop, deinit and destroy, then the native platform's deinit and
    // destroy, as the last five calls.
    assertEquals(Arrays.asList("StopEngine()","DeInitEngine()","DestroyEngine()","DeInitNativePlatform()",
        "DestroyNativePlatform("+ptr+")"),calls.subList(calls.size()-5,calls.size()));
  }

  /** Issue 12: closed before its first layout, the game ends without an engine; the next one starts. */
  @Test(timeout=30000)
  public void closingBeforeFirstLayoutEndsRenderThread()
  {
    NativeEngine.reset();
    // No surface is ever created, so no engine is created; the test timeout catches a render
    // thread that does not end.
    Robolectric.buildActivity(olympic_diving.class).create().start().resume().pause().stop().destroy();
    assertFalse(NativeEngine.calls().stream().anyMatch(c -> c.startsWith("CreateEngine")));
    // A fresh start must still reach RUNNING afterwards.
    game=Game.start();
  }

  /** Issue 17: resumed while a new window surface comes, the paused engine is continued. */
  @Test
  public void resumeWithNewSurfaceContinuesEngine()
  {
    game=Game.start().surface();
    game.controller.pause();
    ShadowSurfaceView.FakeSurfaceHolder holder=shadowOf(game.view()).getFakeSurfaceHolder();
    game.view().surfaceDestroyed(holder);
    // Finds the render thread by its name, GLThread; get() throws if no such thread runs.
    Thread glThread=Thread.getAllStackTraces().keySet().stream().filter(t -> "GLThread".equals(t.getName())).findFirst().get();
    // Holding the render thread's lock makes it see the new surface and the resume in one pass.
    synchronized (glThread)
    {
      game.view().surfaceCreated(holder);
      game.controller.resume();
    }
    assertEquals("RUNNING",NativeEngine.state);
  }

  /** Issue 17: a bridge made without extra classes names only itself to the engine. */
  @Test
  public void bridgeWithoutExtraClassesInits()
  {
    NativeEngine.reset();
    MurlJniBridge bridge=new MurlJniBridge();
    // Init with null extra classes still succeeds and lists only MurlJniBridge to the engine.
    assertTrue(bridge.Init(null));
    assertEquals(Arrays.asList("CreateNativePlatform([at/ixrelix/murl/MurlJniBridge])"),NativeEngine.calls());
    bridge.DeInit();
  }

  /** Issue 3: losing the window focus pauses the engine only for the run state "PAUSED". */
  @Test
  public void focusLossPausesOnlyForPausedRunState()
  {
    game=Game.start().surface();
    // With the default deactivated run state, losing focus pauses the engine and regaining focus
    // resumes it.
    game.controller.windowFocusChanged(false);
    assertEquals("PAUSED",NativeEngine.state);
    game.controller.windowFocusChanged(true);
    assertEquals("RUNNING",NativeEngine.state);

    // With RUNNING as the deactivated run state, losing focus leaves the engine running and
    // records no further PauseEngine.
    game.platform.GetMurlConfiguration().mDeactivatedAppRunState="RUNNING";
    int pauses=NativeEngine.calls("PauseEngine").size();
    game.controller.windowFocusChanged(false);
    assertEquals(pauses,NativeEngine.calls("PauseEngine").size());
    assertEquals("RUNNING",NativeEngine.state);
  }
}
