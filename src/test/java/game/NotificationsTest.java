/*
 * Tests local notifications and the rating view through NotificationsJniBridge, called with the
 * game's platform pointer. Scheduling is observed through the shadow AlarmManager and posting
 * through the shadow NotificationManager. With auto scheduling on, advancing the shadow clock runs
 * alarms that are due. Opening a notification restarts the game with the notification's intent,
 * which yields the notification's id once. Unknown pointers get -1 from each bridge method, and
 * the rating view starts a market link unless strict activity checks leave only the web page
 * resolvable.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import at.ixrelix.notifications.NotificationsJniBridge;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;

/** Local notifications and the rating view, driven as the engine calls NotificationsJniBridge. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest
{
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

  private ShadowAlarmManager alarms()
  {
    return shadowOf(app.getSystemService(AlarmManager.class));
  }

  /**
   * Returns null until a notification with that id has been posted.
   */
  private Notification posted(int id)
  {
    return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
  }

  /** The alarm posts the notification when due; opening it gives its id once. */
  @Test
  public void notificationFiresAndOpensWithItsId()
  {
    game=Game.start();
    // Auto scheduling makes due alarms fire when the clock advances.
    ShadowAlarmManager.setAutoSchedule(true);
    // Id 7 fires after 60000 ms with the given title and text; 0 means the notification was
    // scheduled.
    assertEquals(0,NotificationsJniBridge.SetNotification(game.ptr,7,60000,"Dive","Come back"));
    // Robolectric's wall clock is its elapsed clock: only the type tells them apart.
    assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP,alarms().peekNextScheduledAlarm().type);
    // After 59 s the alarm is not yet due; one more second makes 60 s and posts the notification.
    ShadowSystemClock.advanceBy(Duration.ofSeconds(59));
    Game.idle();
    assertNull(posted(7));
    ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
    Game.idle();
    Notification n=posted(7);
    assertEquals("Dive",n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    assertEquals("Come back",n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    // The intent saved in the notification's tap action is used to launch the next game.
    Intent open=shadowOf(n.contentIntent).getSavedIntent();
    game.finish();
    game=Game.start(open);
    // The start parameter is the notification's id, 7, and reading it clears it, so a second read
    // gives 0.
    assertEquals(7,NotificationsJniBridge.GetAndClearStartParameter(game.ptr));
    assertEquals(0,NotificationsJniBridge.GetAndClearStartParameter(game.ptr));
  }

  /** Cancelling one id leaves the other's alarm; an unknown platform pointer is refused. */
  @Test
  public void cancelAndUnknownPlatform()
  {
    game=Game.start();
    NotificationsJniBridge.SetNotification(game.ptr,1,1000,"a","a");
    NotificationsJniBridge.SetNotification(game.ptr,2,1000,"b","b");
    // Cancelling removes only id 1's alarm; the remaining alarm's intent carries notification-id
    // 2.
    assertEquals(0,NotificationsJniBridge.CancelNotification(game.ptr,1));
    List<ShadowAlarmManager.ScheduledAlarm> alarms=alarms().getScheduledAlarms();
    assertEquals(1,alarms.size());
    assertEquals(2,shadowOf(alarms.get(0).operation).getSavedIntent().getIntExtra("notification-id",0));
    // One past the real pointer names no platform, so each of the four methods returns -1.
    long unknown=game.ptr+1;
    assertEquals(-1,NotificationsJniBridge.SetNotification(unknown,3,1000,"c","c"));
    assertEquals(-1,NotificationsJniBridge.CancelNotification(unknown,2));
    assertEquals(-1,NotificationsJniBridge.LaunchRatingView(unknown));
    assertEquals(-1,NotificationsJniBridge.GetAndClearStartParameter(unknown));
  }

  /** The store app's link first; the web page when no store app answers. */
  @Test
  public void ratingViewOpensStoreElseWeb()
  {
    game=Game.start();
    String id="details?id="+app.getPackageName();
    assertEquals(0,NotificationsJniBridge.LaunchRatingView(game.ptr));
    // Without activity checks, the start of the market link is recorded as it is.
    assertEquals("market://"+id,shadowOf(app).getNextStartedActivity().getDataString());
    // With checks on, an intent that no activity resolves is not started; only the browser
    // resolves the web link, so the bridge falls back to it.
    shadowOf(app).checkActivities(true);
    Intent web=new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/"+id));
    ResolveInfo browser=new ResolveInfo();
    browser.activityInfo=new android.content.pm.ActivityInfo();
    browser.activityInfo.packageName="browser";
    browser.activityInfo.name="Browser";
    shadowOf(app.getPackageManager()).addResolveInfoForIntent(web,browser);
    NotificationsJniBridge.LaunchRatingView(game.ptr);
    assertEquals(web.getData(),shadowOf(app).getNextStartedActivity().getData());
  }
}
