/*
 * Broadcast receiver for the alarms scheduled by the notifications bridge. It posts the
 * notification carried in the intent extras under the id carried beside it, or only logs when the
 * notification extra is absent.
 */
package at.ixrelix.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import at.ixrelix.murl.Log;

public class AlarmReceiver
  extends BroadcastReceiver {
  public static String NOTIFICATION_ID = "notification-id";
  public static String NOTIFICATION = "notification";

  @Override
  public void onReceive(Context context, Intent intent) {
    Notification notification = (Notification) intent.getParcelableExtra(NOTIFICATION);
    // A missing id extra falls back to 0, so such notifications share one slot and replace each
    // other.
    int notificationId = intent.getIntExtra(NOTIFICATION_ID, 0);

    NotificationManager notificationManager = (NotificationManager) context
      .getSystemService(Context.NOTIFICATION_SERVICE);

    if (notification == null) {
      Log.d("Murl", "AlarmReceiver::onReceive(): failed to get notification object: "
        + "notification == null, "
        + "notificationId == " + notificationId);
    } else {
      notificationManager.notify(notificationId, notification);
    }
  }
}
