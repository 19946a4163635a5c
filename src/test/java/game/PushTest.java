/*
 * Checks the Parse push path. A RECEIVE broadcast posts a notification, and opening it starts the
 * olympic_diving activity. NotificationsJniBridge.GetAndClearStartParameter then reads the start
 * id from the activity's intent and clears it. openPush sends an OPEN intent straight to
 * PushBroadcastReceiver and returns the activity it starts. Only some tests start a game, so end()
 * finishes one only if it exists.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import at.ixrelix.notifications.NotificationsJniBridge;
import at.ixrelix.parse.PushBroadcastReceiver;

import com.garrolor.olympic_diving.olympic_diving;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Parse push received, opened and reported back through GetAndClearStartParameter. */
@RunWith(RobolectricTestRunner.class)
public class PushTest
{
  /**
   * The extra that carries the push's JSON payload, both in broadcasts and in the intents the
   * activity gets.
   */
  private static final String DATA="com.parse.Data";
  private final Application app=RuntimeEnvironment.getApplication();
  private Game game;

  @After
  public void end()
  {
    if (game!=null)
    {
      game.finish();
    }
  }

  private Intent openPush(String payload)
  {
    new PushBroadcastReceiver().onReceive(app,new Intent("com.parse.push.intent.OPEN").putExtra(DATA,payload));
    return shadowOf(app).getNextStartedActivity();
  }

  /** A received push shows Parse's notification; opening it starts the game with id 142. */
  @Test
  public void pushOpensGameWithItsId() throws Exception
  {
    // setPackage addresses the broadcast to the app itself, and the idle below delivers it.
    app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName())
        .putExtra(DATA,"{\"alert\":\"Jump\",\"id\":\"42\"}"));
    Game.idle();
    Notification n=shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
    assertEquals("Jump",n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    n.contentIntent.send();
    Game.idle();
    Intent started=shadowOf(app).getNextStartedActivity();
    assertEquals(olympic_diving.class.getName(),started.getComponent().getClassName());
    game=Game.start(started);
    // Push id 42 is reported as 142, and payloads without a usable id give 100, as
    // startParameterRules shows. The second read gives 0 because the first one cleared it.
    assertEquals(142,NotificationsJniBridge.GetAndClearStartParameter(game.ptr));
    assertEquals(0,NotificationsJniBridge.GetAndClearStartParameter(game.ptr));
  }

  /** A push with a uri opens it; one whose payload is not JSON opens the game. */
  @Test
  public void pushOpenRoutesByUri()
  {
    assertEquals("http://127.0.0.1/news",openPush("{\"uri\":\"http://127.0.0.1/news\"}").getDataString());
    assertEquals(olympic_diving.class.getName(),openPush("not json").getComponent().getClassName());
  }

  /** extractId's rules, and a local notification id taking precedence over a push id. */
  @Test
  public void startParameterRules()
  {
    game=Game.start();
    // An empty id, a non-numeric id, a space after the colon and no id key each give 100.
    String[] payloads={"{\"id\":\"\"}","{\"id\":\"x\"}","{\"id\": \"42\"}","{\"alert\":\"a\"}"};
    for (String p: payloads)
    {
      game.activity.setIntent(new Intent().putExtra(DATA,p));
      assertEquals(p,100,NotificationsJniBridge.GetAndClearStartParameter(game.ptr));
    }
    // The local notification id 3 wins over push id 5 and is returned unchanged.
    game.activity.setIntent(new Intent().putExtra(DATA,"{\"id\":\"5\"}").putExtra(NotificationsJniBridge.INTENT_ID_NAME,3));
    assertEquals(3,NotificationsJniBridge.GetAndClearStartParameter(game.ptr));
    assertEquals(0,NotificationsJniBridge.GetAndClearStartParameter(game.ptr));
  }
}
