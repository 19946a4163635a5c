/*
 * Feeds touch events, key presses and soft keyboard input into the game's GL view and activity.
 * The resulting engine calls are compared after a mark taken just before the input, so calls made
 * during start-up do not count. Every test creates the surface first. The touch helper builds
 * multi-pointer MotionEvents from flat x,y pairs with pointer ids counting from 0, and the key
 * helper sends a down and an up for one key code. The keyboard test configures and opens the
 * keyboard through MurlJniBridge, then checks the editor info and the text and delete codes that
 * reach the engine.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import at.ixrelix.murl.MurlJniBridge;

import java.util.Arrays;
import java.util.List;

import nativeengine.NativeEngine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Touch and keys, and the soft keyboard. */
@RunWith(RobolectricTestRunner.class)
public class InputTest
{
  private Game game;

  @After
  public void end()
  {
    if (game!=null)
    {
      game.finish();
    }
  }

  private static MotionEvent touch(int action,float... xy)
  {
    // Coordinates come in pairs, so two pairs give two pointers with ids 0 and 1; an odd trailing
    // value is dropped by the integer division.
    int n=xy.length/2;
    MotionEvent.PointerProperties[] props=new MotionEvent.PointerProperties[n];
    MotionEvent.PointerCoords[] coords=new MotionEvent.PointerCoords[n];
    for (int i=0; i<n; i++)
    {
      props[i]=new MotionEvent.PointerProperties();
      props[i].id=i;
      coords[i]=new MotionEvent.PointerCoords();
      coords[i].x=xy[2*i];
      coords[i].y=xy[2*i+1];
    }
    // Times, meta and button states, device, edge flags, source and flags are 0 and both
    // precisions 1; only the action and the pointers vary.
    return MotionEvent.obtain(0,0,action,n,props,coords,0,0,1,1,0,0,0,0);
  }

  private void key(int code)
  {
    game.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,code));
    game.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,code));
  }

  @Test
  public void touchesAndButtonsReachEngine()
  {
    game=Game.start().surface();
    int mark=NativeEngine.calls().size();
    // Puts pointer index 1 into the action's index bits, so POINTER_DOWN and POINTER_UP refer to
    // the second pointer.
    int second=1<<MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    game.view().dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN,10,20));
    game.view().dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN|second,10,20,30,40));
    game.view().dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE,11,21,31,41));
    // Both pointers are in the event, but only pointer 1 is reported up.
    game.view().dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP|second,11,21,31,41));
    // A cancel carrying one pointer gives just TouchCancel(0).
    game.view().dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL,11,21));
    key(KeyEvent.KEYCODE_BUTTON_A);
    key(KeyEvent.KEYCODE_BACK);
    List<String> calls=NativeEngine.calls();
    // BUTTON_A has key code 96 and BACK has 4; each key gives a RawButtonDown followed by a
    // RawButtonUp.
    assertEquals(Arrays.asList("TouchDown(0,10.0,20.0)","TouchDown(1,30.0,40.0)","TouchMove(0,11.0,21.0)",
        "TouchMove(1,31.0,41.0)","TouchUp(1,31.0,41.0)","TouchCancel(0)","RawButtonDown(96)","RawButtonUp(96)",
        "RawButtonDown(4)","RawButtonUp(4)"),calls.subList(mark,calls.size()));
    // Back went to the engine as a button, so the activity is not finishing.
    assertFalse(game.activity.isFinishing());
  }

  /** Issue 12: after the device turns, touches are scaled to the surface's new size. */
  @Test
  public void touchesFollowSurfaceAfterRotation()
  {
    game=Game.start().surface();
    // The orientation request runs on the main looper; the qualifier change and configuration
    // change then reproduce the turned device.
    MurlJniBridge.SetDisplaySurfaceOrientation(game.ptr,ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    Game.idle();
    RuntimeEnvironment.setQualifiers("+land");
    game.controller.configurationChange();
    Game.idle();
    // A second surface() creates and sizes the surface again, after which the engine gets the
    // landscape size 470 by 320.
    game.surface();
    game.waitForCall("Resize(470,320)");
    int mark=NativeEngine.calls().size();
    game.view().dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN,460,310));
    // A touch at 460,310, near the far corner, arrives unchanged, so touch scaling matches the new
    // 470 by 320 surface.
    assertEquals("TouchDown(0,460.0,310.0)",NativeEngine.calls().get(mark));
  }

  @Test
  public void softKeyboardShowsConfiguresAndSendsText()
  {
    game=Game.start().surface();
    game.controller.windowFocusChanged(true);
    InputMethodManager imm=(InputMethodManager)game.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    // Config slot 0 sets the keyboard type and slot 1 sets the return key, as the EditorInfo
    // checks below confirm.
    MurlJniBridge.SetKeyboardConfig(game.ptr,0,MurlJniBridge.KEYBOARD_TYPE_KEYBOARD_EMAIL);
    MurlJniBridge.SetKeyboardConfig(game.ptr,1,MurlJniBridge.KEYBOARD_RETURN_KEY_SEND);
    // 1 asks for the keyboard to be shown; this happens on the main looper, hence the wait for the
    // IME to become visible.
    MurlJniBridge.PostKeyboardRequest(game.ptr,1);
    game.waitFor(() -> shadowOf(imm).isSoftInputVisible());

    EditorInfo info=new EditorInfo();
    InputConnection ic=game.view().onCreateInputConnection(info);
    assertEquals(EditorInfo.TYPE_CLASS_TEXT|EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,info.inputType);
    assertEquals(EditorInfo.IME_ACTION_SEND,info.imeOptions&EditorInfo.IME_MASK_ACTION);
    // The view returns the same connection on each call, so the composing state carries over
    // between calls.
    assertSame(ic,game.view().onCreateInputConnection(new EditorInfo()));

    int mark=NativeEngine.calls().size();
    ic.setComposingText("he",1);
    ic.setComposingText("hel",1);
    ic.commitText("help",1);
    ic.deleteSurroundingText(1,0);
    // While the keyboard is open its delete key is keyboard input, not a button.
    key(KeyEvent.KEYCODE_DEL);
    List<String> calls=NativeEngine.calls();
    String del="KeyboardInputCode(67)";
    // Each new composing text first deletes the previous one, one code 67 per character: he, then
    // 2 deletes and hel, then 3 deletes and help on commit. deleteSurroundingText(1,0) and the DEL
    // key each add one more delete.
    assertEquals(Arrays.asList("KeyboardInputStr(he)",del,del,"KeyboardInputStr(hel)",del,del,del,
        "KeyboardInputStr(help)",del,del),calls.subList(mark,calls.size()));

    // Issue 17: text finished while the bridge is inactive is not erased by the next composing.
    ic.setComposingText("ab",1);
    // With the bridge inactive, finishing "ab" sends nothing to the engine, and the next composing
    // text c must not first delete those two characters.
    game.view().SetJniBridgeActive(false);
    ic.finishComposingText();
    game.view().SetJniBridgeActive(true);
    mark=NativeEngine.calls().size();
    ic.setComposingText("c",1);
    assertEquals(Arrays.asList("KeyboardInputStr(c)"),NativeEngine.calls().subList(mark,NativeEngine.calls().size()));
  }
}
