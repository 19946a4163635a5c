/*
 * Static entry points called with a native platform pointer; each one first re-resolves the
 * platform and context through init and returns -1 if that fails. SetNotification schedules a
 * notification through AlarmManager for AlarmReceiver to post, and CancelNotification cancels it
 * by rebuilding an equal intent. Tapping the notification relaunches the activity with an id extra
 * that GetAndClearStartParameter later reads and removes.
 */
package at.ixrelix.notifications;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import at.ixrelix.murl.Log;
import at.ixrelix.murl.MurlJniBridge;
import at.ixrelix.murl.MurlPlatform;

import com.garrolor.olympic_diving.R;

public class NotificationsJniBridge {
  public static final String TAG = "[NOTIF] Murl";
  public static final String PREFIX = "at.ixrelix.notifications.";
  /**
   * The id is appended so each alarm gets its own action, keeping pending intents for different
   * ids apart.
   */
  public static final String ACTION_SHOW_NOTIFICATION = "at.ixrelix.notifications.SHOW_NOTIFICATION_";
  public static final String INTENT_ID_NAME = "at.ixrelix.notifications.id";

  private static MurlPlatform mPlatform = null;
  private static Context mContext = null;

  /**
   * Last Parse payload taken from the launch intent; extractId reads it, so it must be set before
   * that call.
   */
  private static String mLastPushNotification = null;

  /**
   * time is a delay in milliseconds on the elapsed-realtime clock, so wall-clock changes don't
   * shift it; e.g. time=60000 fires about a minute later, waking the device.
   */
  public static int SetNotification(long platform_ptr,
                                    int id,
			                              int time,
                                    String title,
			                              String message)
  {
    Log.d(TAG, "NotificationsJniBridge::SetNotification():"
      + " id=" + id
      + " time=" + time
      + " title=" + title
      + " msg=" + message);

    int result = 0;

    if (init(platform_ptr) != 0) {
      result = -1;
    } else {
      Notification notification = createNotification(title, message, id);

      Intent notificationIntent = new Intent(mContext, AlarmReceiver.class);
      notificationIntent.setAction(ACTION_SHOW_NOTIFICATION + id);
      notificationIntent.putExtra(AlarmReceiver.NOTIFICATION_ID, id);
      notificationIntent.putExtra(AlarmReceiver.NOTIFICATION, notification);
      // With FLAG_UPDATE_CURRENT, scheduling the same id again reuses the pending intent with new
      // extras, and AlarmManager.set then replaces the earlier alarm.
      PendingIntent pendingIntent =
        PendingIntent.getBroadcast(mContext, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

      AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
      alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
        SystemClock.elapsedRealtime() + time,
        pendingIntent);
    }

    return result;
  }

  public static int CancelNotification(long platform_ptr, int id) {
    Log.d(TAG, "NotificationsJniBridge::CancelNotification(): id=" + id);

    int result = 0;

    if (init(platform_ptr) != 0) {
      result = -1;
    } else {
      // No extras are needed: pending intents match on action, component and request code, not
      // extras, so this finds the one SetNotification made for this id.
      Intent notificationIntent = new Intent(mContext, AlarmReceiver.class);
      notificationIntent.setAction(ACTION_SHOW_NOTIFICATION + id);
      PendingIntent pendingIntent =
        PendingIntent.getBroadcast(mContext, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

      AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
      alarmManager.cancel(pendingIntent);
    }

    return result;
  }

  private static final String MARKET_GOOGLE_URL = "market://details?id=";
  private static final String MARKET_AMAZON_URL = "amzn://apps/android?p=";

  private static final String WEB_GOOGLE_URL = "http://play.google.com/store/apps/details?id=";
  private static final String WEB_AMAZON_URL = "http://www.amazon.com/gp/mas/dl/android?p=";

  public static int LaunchRatingView(long platform_ptr) {
    Log.d(TAG, "NotificationsJniBridge::LaunchRatingView()");

    int result = 0;

    if (init(platform_ptr) != 0) {
      result = -1;
    } else {
      String marketUrl = MARKET_GOOGLE_URL + mContext.getPackageName();
      String webUrl = WEB_GOOGLE_URL + mContext.getPackageName();

      // The market URL is tried first, and the web URL only if starting it throws. The method
      // returns 0 either way once init succeeded.
      boolean marketFound = true;
      try {
        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
        // Needed because mContext need not be an Activity, and starting an activity from another
        // context requires a new task.
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(myIntent);
      } catch (Exception e) {
        Log.e(TAG, "Market application not found! " + e.getMessage());
        marketFound = false;
      }
      if (!marketFound) {
        try {
          Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
          myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          mContext.startActivity(myIntent);
        } catch (Exception e) {
          Log.e(TAG, "Activity not found! " + e.getMessage());
        }
      }
    }

    return result;
  }

  /**
   * The extras read are removed from the launch intent, so a second call for the same intent
   * returns 0.
   */
  public static int GetAndClearStartParameter(long platform_ptr) {
    if (init(platform_ptr) != 0) {
      return -1;
    } else {
      return testIntentExtras();
    }
  }

  private static int testIntentExtras() {
    // 0 means no notification launched the activity. A Parse payload gives 100 plus its id, e.g. a
    // payload holding "id":"7" yields 107; a local id, if also present, overrides it because it is
    // checked second.
    int result = 0;
    Activity curContext = mPlatform.getActivity();
    Intent intent = curContext.getIntent();
    Bundle extras = intent.getExtras();
    if (extras != null) {
      Log.d(TAG, extras.toString());
      if (extras.containsKey("com.parse.Data")) {
        // Push notification from Parse
        mLastPushNotification = extras.getString("com.parse.Data");
        Log.d(TAG, "Parse Push found:" + mLastPushNotification);
        Log.d(TAG, "Removing parse push information from intent");
        intent.removeExtra("com.parse.Data");
        result = 100 + extractId();
      }

      if (extras.containsKey(INTENT_ID_NAME)) {
        // Local notification clicked
        result = extras.getInt(INTENT_ID_NAME);
        Log.d(TAG, "Local Push found: " + extras.getInt(INTENT_ID_NAME));
        Log.d(TAG, "Removing local push information from intent");
        intent.removeExtra(INTENT_ID_NAME);
      }
    }
    return result;
  }

  /**
   * Finds "id":" in the raw payload text and parses the characters up to the next quote. A missing
   * key, an empty id or a non-numeric one all give 0.
   */
  static int extractId() {
    int result = 0;

    String searchId = "\"id\":\"";
    int index = mLastPushNotification.indexOf(searchId);
    if (index >= 0) {
      String substring = mLastPushNotification.substring(searchId.length() + index);
      index = substring.indexOf("\"");
      if (index > 0) {
        String id = substring.substring(0, index);
        try {
          result = Integer.parseInt(id);

        } catch (Exception e) {

        }
      }
    }
    return result;
  }

  @SuppressWarnings("deprecation")
  private static Notification createNotification(String title, String message, int id) {
    NotificationCompat.Builder b = new NotificationCompat.Builder(mContext);
    b.setContentTitle(title);
    b.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
    b.setContentText(message);
    // Before Lollipop the regular app icon is used; from Lollipop on, a separate notification icon
    // plus an accent color.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      b.setSmallIcon(R.drawable.icon);
    } else {
      b.setSmallIcon(R.drawable.icon_notification);
      b.setColor(Color.rgb(18,100,150));
    }
    b.setTicker(message);
    b.setCategory(NotificationCompat.CATEGORY_RECOMMENDATION);
    b.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
    b.setLights(Color.BLUE, 500, 2000);

    // Tapping relaunches the platform's activity class with the id extra that testIntentExtras
    // later reads.
    Intent resultIntent = new Intent(mContext, mPlatform.getActivity().getClass());
    resultIntent.putExtra(INTENT_ID_NAME, id);
    // one pending intent per id, so each notification keeps its own id extra
    PendingIntent resultPendingIntent =
      PendingIntent.getActivity(mContext, id, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    b.setContentIntent(resultPendingIntent);

    Notification notification = b.build();
    notification.flags |= Notification.FLAG_AUTO_CANCEL;
    return notification;
  }

  /**
   * When no platform is found, this returns -1 and mContext keeps its value from the last
   * successful call.
   */
  private static int init(long platform_ptr) {
    mPlatform = MurlJniBridge.GetJavaPlatform(platform_ptr);
    if (mPlatform == null) {
      Log.d(TAG, "NotificationsJniBridge::init(): failed to get Java platform.");
      return -1;
    }
    mContext = mPlatform.getContext();

    return 0;
  }

}
