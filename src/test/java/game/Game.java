package game;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;

import at.ixrelix.murl.MurlGLView;
import at.ixrelix.murl.MurlJniBridge;
import at.ixrelix.murl.MurlPlatform;

import com.garrolor.olympic_diving.R;
import com.garrolor.olympic_diving.olympic_diving;

import java.util.function.BooleanSupplier;

import nativeengine.NativeEngine;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The device's part for tests and the start example: starts the game's activity with the engine
 * stand-in, hands it the window surface and ends it again.
 */
public final class Game
{
  public final ActivityController<olympic_diving> controller;
  public final olympic_diving activity;
  public final MurlPlatform platform;
  public final long ptr;

  private Game(ActivityController<olympic_diving> controller)
  {
    this.controller=controller;
    this.activity=controller.get();
    this.platform=activity.GetPlatform();
    this.ptr=MurlJniBridge.GetNativePlatform(platform);
  }

  /** Starts the activity and waits until the engine runs on its offscreen surface. */
  public static Game start(Intent intent)
  {
    NativeEngine.reset();
    Game game=new Game(Robolectric.buildActivity(olympic_diving.class,intent).setup());
    game.waitFor(() -> "RUNNING".equals(NativeEngine.state));
    return game;
  }

  public static Game start()
  {
    return start(null);
  }

  public MurlGLView view()
  {
    return (MurlGLView)activity.findViewById(R.id.glview);
  }

  /** Creates and sizes the window surface, then waits for frames drawn on it. */
  public Game surface()
  {
    ShadowSurfaceView.FakeSurfaceHolder holder=shadowOf(view()).getFakeSurfaceHolder();
    for (SurfaceHolder.Callback callback: holder.getCallbacks())
    {
      callback.surfaceCreated(holder);
      callback.surfaceChanged(holder,PixelFormat.RGBA_8888,view().getWidth(),view().getHeight());
    }
    int framesBefore=NativeEngine.frames.get();
    waitFor(() -> NativeEngine.frames.get()>framesBefore+2);
    return this;
  }

  public static void idle()
  {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Runs the main looper until the condition holds; fails after ten seconds. */
  public void waitFor(BooleanSupplier condition)
  {
    long end=System.currentTimeMillis()+10000;
    while (!condition.getAsBoolean())
    {
      if (System.currentTimeMillis()>end)
      {
        throw new AssertionError("timed out; engine calls: "+NativeEngine.calls());
      }
      idle();
      try
      {
        Thread.sleep(5);
      }
      catch (InterruptedException e)
      {
        throw new AssertionError(e);
      }
    }
    idle();
  }

  /** Waits for an engine call whose entry starts with the given text. */
  public void waitForCall(String prefix)
  {
    waitFor(() -> NativeEngine.calls().stream().anyMatch(c -> c.startsWith(prefix)));
  }

  /** Pauses, stops and destroys the activity; the render thread ends with it. */
  public void finish()
  {
    controller.pause().stop().destroy();
  }
}
