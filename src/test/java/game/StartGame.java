package game;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import nativeengine.NativeEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start example: starts the game as a device would, lets it run briefly and ends it, then
 * prints the log and what the engine stand-in was handed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame
{
  @Test
  public void start()
  {
    ShadowLog.stream=System.out;
    Game game=Game.start().surface();
    long now=SystemClock.uptimeMillis();
    game.view().dispatchTouchEvent(MotionEvent.obtain(now,now,MotionEvent.ACTION_DOWN,100,200,0));
    game.view().dispatchTouchEvent(MotionEvent.obtain(now,now+10,MotionEvent.ACTION_UP,100,200,0));
    game.activity.onBackPressed();
    game.controller.pause();
    game.controller.resume();
    int frames=NativeEngine.frames.get();
    game.waitFor(() -> NativeEngine.frames.get()>frames+30);
    game.finish();
    ShadowLog.stream=null;
    System.out.println("---- engine stand-in: state "+NativeEngine.state+", "+NativeEngine.frames.get()+" frames");
    for (String call: NativeEngine.calls())
    {
      System.out.println(call);
    }
    assertEquals("DESTROYED",NativeEngine.state);
  }
}
