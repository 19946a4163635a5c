package at.ixrelix.parse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import at.ixrelix.murl.Log;

import com.parse.ParseAnalytics;
import com.parse.ParsePushBroadcastReceiver;

import org.json.JSONException;
import org.json.JSONObject;

    /**
     * Acts as a go-between for push receipt from parse.
     *
     * You must 'configure' this class as a receiver in your androidManifest
     *
     */
    public class PushBroadcastReceiver extends ParsePushBroadcastReceiver
    {
        private static final String TAG = ParseConfiguration.TAG;

        @Override
        public void onReceive(Context context, Intent intent)
        {
            Log.d(TAG, "onReceive");
            super.onReceive(context, intent);
        }


        @Override
        public void onPushReceive(Context context, Intent intent)
        {
            // If you want to implement custom app behavior for when a push
            // notification is received, this is your opportunity to do so.

            Log.d(TAG, "onPushReceive");
            super.onPushReceive(context, intent);
        }

        @Override
        public void onPushDismiss(Context context, Intent intent)
        {
            Log.d(TAG, "onPushDismiss");
            super.onPushDismiss(context, intent);
        }

        /**
         * This method is called when a push notification has been opened by the user.
         * Opens the push's "uri" if present, otherwise the application's activity.
         */
        @Override
        public void onPushOpen(Context context, Intent intent)
        {
            Log.d(TAG, "onPushOpen");
            // The open is recorded for analytics before routing, so it is counted on both
            // branches.
            ParseAnalytics.trackAppOpenedInBackground(intent);

            JSONObject jsonObj = null;
            String pushDataURI = null;

            try {
                // If the payload cannot be parsed, the error is only logged, pushDataURI stays
                // null and the push opens the activity instead of a URI.
                jsonObj = new JSONObject(intent.getStringExtra("com.parse.Data"));
                // A payload without a "uri" key yields null here, which selects the activity
                // branch below.
                pushDataURI = jsonObj.optString("uri", null);
            } catch (JSONException e) {
                Log.e(TAG, "Unexpected JSONException when receiving push data: ", e);
            }
            Class<? extends Activity> cls = getActivity(context, intent);
            Log.d(TAG, "PushBroadcastReceiver::onPushOpen() " + "PushDataURI=" + pushDataURI + " ClassName=" + cls.getName());
            Intent finalIntent;
            if (pushDataURI != null) {
                finalIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(pushDataURI));
            } else {
                finalIntent = new Intent(context, cls);
            }
            // All extras of the incoming push, including the payload, are copied so the started
            // activity or viewer can read them.
            finalIntent.putExtras(intent.getExtras());

            // From API 16 an existing instance of the activity is brought to the front; older
            // versions instead clear the activities above it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                finalIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } else {
                finalIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            // Required because a receiver's context is not an Activity, and starting an activity
            // from it without a new task fails.
            finalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(finalIntent);

        }

    }
