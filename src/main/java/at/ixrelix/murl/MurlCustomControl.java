package at.ixrelix.murl;

import android.content.Intent;
import android.os.Bundle;

/**
 * An addon or custom control that MurlPlatform creates by name (a public constructor taking the
 * Activity) and drives through the activity lifecycle.
 */
public interface MurlCustomControl
{
  void onCreate(Bundle savedInstanceState);
  void onStart();
  void onStop();
  void onRestart();
  void onResume();
  void onPause();
  void onSaveInstanceState(Bundle outState);
  void onDestroy();
  void onActivityResult(int requestCode, int resultCode, Intent data);
}
