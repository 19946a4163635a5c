/*
 * Drives system dialogs, system font canvases and telephony queries through the static
 * MurlJniBridge methods. Each test uses the platform pointer of a game started before it and
 * finished after it. Opening and closing a dialog is posted to the main looper, so each step idles
 * before checking the shown AlertDialog or the engine's SystemDialogClosed report. Font tests
 * render into the bitmap from GetSystemFontBitmap and count ink per column range, while the
 * telephony test sets shadow TelephonyManager values and reads them back through the bridge.
 */
package game;

import static at.ixrelix.murl.MurlJniBridge.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.telephony.TelephonyManager;

import nativeengine.NativeEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTelephonyManager;

/** System dialogs, system fonts (drawn by Robolectric's native graphics) and telephony. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialogsFontsTelephonyTest
{
  private Game game;

  @Before
  public void start()
  {
    game=Game.start();
  }

  @After
  public void finish()
  {
    game.finish();
  }

  @Test
  public void j11PressedButtonIndexReachesEngine()
  {
    long p=game.ptr;
    // The returned id is the handle for every later call on this dialog; the third text is the
    // message that the dialog shows.
    int id=CreateSystemDialog(p,"Retry?","The dive failed.");
    AddSystemDialogButton(p,id,"Yes");
    AddSystemDialogButton(p,id,"No");
    // Open returns 1 for an existing dialog, but the dialog only appears after the main looper
    // idles.
    assertEquals(1,OpenSystemDialog(p,id));
    Game.idle();
    AlertDialog dialog=ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(dialog.isShowing());
    assertEquals("The dive failed.",shadowOf(dialog).getMessage().toString());
    // The second button added, No, is the negative button, so the engine receives button index 1
    // for it.
    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    Game.idle();
    assertFalse(dialog.isShowing());
    assertEquals("SystemDialogClosed("+id+",1)",NativeEngine.last("SystemDialogClosed"));
    // Once the button has closed it, closing again returns 0, and an id that was never created is
    // refused by Open with 0.
    assertEquals(0,CloseSystemDialog(p,id));
    assertEquals(0,OpenSystemDialog(p,id+1));
  }

  @Test
  public void j11DialogsCloseAndDestroyOnTheEnginesRequest()
  {
    long p=game.ptr;
    int id=CreateSystemDialog(p,"Pause","");
    assertEquals(1,OpenSystemDialog(p,id));
    Game.idle();
    AlertDialog dialog=ShadowAlertDialog.getLatestAlertDialog();
    // Closing on the engine's request returns 1 and hides the dialog; the same id can then be
    // opened again.
    assertEquals(1,CloseSystemDialog(p,id));
    Game.idle();
    assertFalse(dialog.isShowing());
    assertEquals(1,OpenSystemDialog(p,id));
    Game.idle();
    assertTrue(dialog.isShowing());

    // destroyed while open, and a second one destroyed before its opening ran on the UI thread
    DestroySystemDialog(p,id);
    int other=CreateSystemDialog(p,"Other","");
    assertEquals(1,OpenSystemDialog(p,other));
    // Destroyed before idling, so the opening still queued for this dialog runs after the dialog
    // is gone.
    DestroySystemDialog(p,other);
    Game.idle();
    assertFalse(dialog.isShowing());
    // A destroyed id can no longer be opened, and neither destroy nor close sends a
    // SystemDialogClosed report.
    assertEquals(0,OpenSystemDialog(p,id));
    assertNull(NativeEngine.last("SystemDialogClosed"));
  }

  @Test
  public void j12TextIsRenderedMeasuredAndWrapped()
  {
    long p=game.ptr;
    int c=CreateSystemFontCanvas(p,160,40);
    // The second color fills the canvas, as the empty render leaves every pixel 0xFF000000, which
    // ink() treats as background.
    SetSystemFontCanvasColors(p,c,0xFFFFFFFF,0xFF000000);
    SetSystemFontCanvasStyle(p,c,"sans-serif",400,20);
    // Rendering empty text must still clear the canvas, giving zero ink over all 160 columns.
    RenderSystemFontCanvasText(p,c,"",0,1);
    Bitmap bitmap=(Bitmap)GetSystemFontBitmap(p);
    assertEquals(0,ink(bitmap,0,160));
    RenderSystemFontCanvasText(p,c,"Dive",0,1);
    assertTrue(ink(bitmap,0,160)>0);

    // The last argument selects wrapping; each result holds width first and height second.
    float[] word=QuerySystemFontCanvasTextSize(p,c,"Dive",0);
    float[] words=QuerySystemFontCanvasTextSize(p,c,"Dive deeper",0);
    assertTrue(words[0]>word[0]);
    assertEquals(word[1],words[1],0);
    float[] line=QuerySystemFontCanvasTextSize(p,c,"one two three four five six",0);
    float[] wrapped=QuerySystemFontCanvasTextSize(p,c,"one two three four five six",1);
    // Unwrapped, the six words are wider than the 160-pixel canvas; wrapped, they fit that width
    // and need at least two lines, so at least twice the height of one.
    assertTrue(line[0]>160&&wrapped[0]<=160);
    assertTrue(wrapped[1]>=2*word[1]);
  }

  @Test
  public void j12AlignmentPlacesTextAndClearingErasesIt()
  {
    long p=game.ptr;
    int c=CreateSystemFontCanvas(p,160,40);
    SetSystemFontCanvasColors(p,c,0xFFFFFFFF,0xFF000000);
    SetSystemFontCanvasStyle(p,c,"sans-serif",700,20);
    RenderSystemFontCanvasText(p,c,"Dive",0,1);
    Bitmap bitmap=(Bitmap)GetSystemFontBitmap(p);
    // Default alignment puts Dive in the left half: ink in columns 0 to 79 and none from 80 to
    // 159.
    assertTrue(ink(bitmap,0,80)>0);
    assertEquals(0,ink(bitmap,80,160));
    // Horizontal value 2 moves the text into the right half, as the next checks show.
    SetSystemFontCanvasAlignment(p,c,2,0);
    // Rendering again must erase the earlier text, otherwise the left half would keep its ink.
    RenderSystemFontCanvasText(p,c,"Dive",0,1);
    assertEquals(0,ink(bitmap,0,80));
    assertTrue(ink(bitmap,80,160)>0);
  }

  // Counts the pixels of columns [from, to) that are not the black background
  private static int ink(Bitmap bitmap,int from,int to)
  {
    int count=0;
    for (int x=from; x<to; x++)
    {
      for (int y=0; y<bitmap.getHeight(); y++)
      {
        // Any pixel that is not exactly opaque black counts, so antialiased edges count as ink
        // too.
        count+=(bitmap.getPixel(x,y)!=0xFF000000) ? 1 : 0;
      }
    }
    return count;
  }

  @Test
  public void j14TelephonyValuesComeBack()
  {
    long p=game.ptr;
    ShadowTelephonyManager telephony=shadowOf(game.activity.getSystemService(TelephonyManager.class));
    telephony.setNetworkOperatorName("A1");
    // The SIM name differs from the network name, so the carrier check shows that the network
    // operator name, A1, is read.
    telephony.setSimOperatorName("bob");
    telephony.setNetworkCountryIso("at");
    telephony.setNetworkOperator("23201");
    assertEquals("A1",GetTelephonyCarrierName(p));
    assertEquals("at",GetTelephonyCountryCode(p));
    // The network code is what follows the first three digits of the network operator: 23201 gives
    // 01.
    assertEquals("01",GetTelephonyNetworkCode(p));
    // A null operator name comes back as the empty string, not null.
    telephony.setNetworkOperatorName(null);
    assertEquals("",GetTelephonyCarrierName(p));
  }
}
