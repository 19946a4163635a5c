package at.ixrelix.murl;

import android.app.ActivityManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

/**
 * The view the engine draws into. Surface, focus and lifecycle events go to the MurlGLThread;
 * touches, keys, IME text, sensor values, location fixes and memory state go to the engine through
 * MurlJniBridge. The view stays invisible until the render thread has started the engine, so its
 * surface is created only then.
 */
public class MurlGLView extends SurfaceView implements SurfaceHolder.Callback, SensorEventListener {
  SurfaceHolder mHolder;
  MurlKeyInputConnection mKeyboardConnection;

  private MurlPlatform mPlatform;
  private MurlConfiguration mConfig;
  private MurlGLThread mGlThread;
  private long mNativePlatform;
  private volatile boolean mIsJniBridgeActive;
  // Size of the surface as last changed; touch positions are scaled to it.
  private int mSurfaceWidth;
  private int mSurfaceHeight;

  private int mKeyboardInputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
  private int mKeyboardImeAction = EditorInfo.IME_ACTION_UNSPECIFIED;

  private SensorManager mSensorManager;
  private ActivityManager mActivityManager;
  private MurlLocationDevice mLocationDevice;
  private OrientationEventListener mOrientationListener;

  // Engine requests as last polled, and what is registered for them. mListenersStopped is set
  // between onPause() and onResume().
  private boolean mListenersStopped;
  private boolean mAccelerometerRequested;
  private boolean mGyroscopeRequested;
  private boolean mHeadingRequested;
  private boolean mLocationRequested;
  private boolean mOrientationRequested;
  private float mLocationDistanceFilter;
  private float mLocationAccuracy;
  private boolean mAccelerometerRegistered;
  private boolean mGyroscopeRegistered;
  private boolean mMagnetometerRegistered;
  private boolean mLocationRegistered;

  private final float[] mGravity = new float[3];
  private boolean mIsShaking;
  private long mLastShakeTime;
  private int mDeviceOrientation = -1;
  private int mMemoryCheckCount;
  private boolean mMemoryWarning;

  // Acceleration beyond this many g counts as shaking; shaking stops after SHAKE_STOP_MS without.
  private static final float SHAKE_THRESHOLD = 2.0f;
  private static final long SHAKE_STOP_MS = 500;

  public MurlGLView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mHolder = getHolder();
    mHolder.addCallback(this);
  }

  public void onCreate(MurlPlatform platform, MurlConfiguration config) {
    Log.d("Murl", "MurlGLView::onCreate()");
    mPlatform = platform;
    mConfig = config;
    mNativePlatform = platform.GetJniBridge().GetNativePlatform();
    mSensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
    mActivityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
    mLocationDevice = new MurlLocationDevice(getContext(), this);
    mKeyboardConnection = new MurlKeyInputConnection(this, true);

    // MurlGLThread makes the view visible once the engine is started.
    setVisibility(View.INVISIBLE);

    mGlThread = new MurlGLThread(this, platform, config);
    mGlThread.start();
  }

  public void onStart() {
    mGlThread.onStart();
  }

  public void onStop() {
    mGlThread.onStop();
  }

  public void onPause() {
    mGlThread.onPause();
    CheckListeners(true, false);
  }

  public void onResume() {
    mGlThread.onResume();
    CheckListeners(false, true);
  }

  public void onRestart() {
    mGlThread.onRestart();
  }

  public void onDestroy() {
    mConfig.CancelWaitForViewSize();
    mGlThread.requestExitAndWait();
  }

  /**
   * The back key is left to the activity, which hands it here; it reaches the engine as a button
   * press and release.
   */
  public void onBackPressed() {
    if (mIsJniBridgeActive) {
      MurlJniBridge.RawButtonDown(mNativePlatform, KeyEvent.KEYCODE_BACK);
      MurlJniBridge.RawButtonUp(mNativePlatform, KeyEvent.KEYCODE_BACK);
    }
  }

  public long GetNativePlatform() {
    return mNativePlatform;
  }

  public boolean IsJniBridgeActive() {
    return mIsJniBridgeActive;
  }

  public void SetJniBridgeActive(boolean active) {
    mIsJniBridgeActive = active;
  }

  // -------------------------------- Surface --------------------------------

  public void surfaceCreated(SurfaceHolder holder) {
    Log.d("Murl", "MurlGLView::surfaceCreated()");
    mGlThread.surfaceCreated();

    View startupView = mPlatform.GetMurlActivity().GetStartupView();
    if (null != startupView) {
      startupView.setVisibility(View.GONE);
    }
  }

  public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    Log.d("Murl", "MurlGLView::surfaceChanged(): w=" + w + " h=" + h);
    mSurfaceWidth = w;
    mSurfaceHeight = h;
    mGlThread.onWindowResize(w, h);
  }

  /**
   * Returns only after the render thread has released its window surface.
   */
  public void surfaceDestroyed(SurfaceHolder holder) {
    Log.d("Murl", "MurlGLView::surfaceDestroyed()");
    mGlThread.surfaceDestroyed();
  }

  @Override
  public void onWindowFocusChanged(boolean hasWindowFocus) {
    super.onWindowFocusChanged(hasWindowFocus);
    mGlThread.onWindowFocusChanged(hasWindowFocus);
  }

  /**
   * Runs on the UI thread. The surface keeps the size the engine chose; the view size stays.
   */
  public void SetDisplaySurfaceSize(int width, int height) {
    Log.d("Murl", "MurlGLView::SetDisplaySurfaceSize(): w=" + width + " h=" + height);
    mHolder.setFixedSize(width, height);
  }

  /**
   * The orientation is an ActivityInfo.SCREEN_ORIENTATION_* value. It is applied on the UI thread.
   */
  public void SetDisplaySurfaceOrientation(final int orientation) {
    post(new Runnable() {
      public void run() {
        mPlatform.setRequestedOrientation(orientation);
      }
    });
  }

  // -------------------------------- Touch and keys --------------------------------

  /**
   * Positions are scaled from the view to the surface size.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (!mIsJniBridgeActive) {
      return true;
    }
    float sx = getWidth() > 0 && mSurfaceWidth > 0 ? (float) mSurfaceWidth / getWidth() : 1.0f;
    float sy = getHeight() > 0 && mSurfaceHeight > 0 ? (float) mSurfaceHeight / getHeight() : 1.0f;
    int index = event.getActionIndex();
    int id = event.getPointerId(index);

    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
      case MotionEvent.ACTION_POINTER_DOWN:
        MurlJniBridge.TouchDown(mNativePlatform, id, event.getX(index) * sx, event.getY(index) * sy);
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_POINTER_UP:
        MurlJniBridge.TouchUp(mNativePlatform, id, event.getX(index) * sx, event.getY(index) * sy);
        break;
      case MotionEvent.ACTION_MOVE:
        for (int i = 0; i < event.getPointerCount(); i++) {
          MurlJniBridge.TouchMove(mNativePlatform, event.getPointerId(i), event.getX(i) * sx,
              event.getY(i) * sy);
        }
        break;
      case MotionEvent.ACTION_CANCEL:
        for (int i = 0; i < event.getPointerCount(); i++) {
          MurlJniBridge.TouchCancel(mNativePlatform, event.getPointerId(i));
        }
        break;
    }
    return true;
  }

  /**
   * System keys (back, volume, ...) are left to the activity. While the soft keyboard is open, its
   * delete and enter keys are keyboard input; any other key is a button.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (event.isSystem()) {
      return super.onKeyDown(keyCode, event);
    }
    if (mIsJniBridgeActive) {
      if (IsKeyboardKey(keyCode)) {
        MurlJniBridge.KeyboardInputCode(mNativePlatform, keyCode);
      } else {
        MurlJniBridge.RawButtonDown(mNativePlatform, keyCode);
      }
    }
    return true;
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    if (event.isSystem()) {
      return super.onKeyUp(keyCode, event);
    }
    if (mIsJniBridgeActive && !IsKeyboardKey(keyCode)) {
      MurlJniBridge.RawButtonUp(mNativePlatform, keyCode);
    }
    return true;
  }

  private boolean IsKeyboardKey(int keyCode) {
    return (keyCode == KeyEvent.KEYCODE_DEL || keyCode == KeyEvent.KEYCODE_ENTER)
        && mKeyboardConnection.IsOpen();
  }

  // -------------------------------- Soft keyboard --------------------------------

  public void ShowKeyboard() {
    mGlThread.ShowKeyboard();
  }

  public void HideKeyboard() {
    mGlThread.HideKeyboard();
  }

  public void setKeyboardInputType(int inputType) {
    mKeyboardInputType = inputType;
    RestartInput();
  }

  public void setKeyboardImeAction(int imeAction) {
    mKeyboardImeAction = imeAction;
    RestartInput();
  }

  /**
   * Makes the IME ask for the connection again, so a changed type or action takes effect.
   */
  private void RestartInput() {
    post(new Runnable() {
      public void run() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
            Context.INPUT_METHOD_SERVICE);
        imm.restartInput(MurlGLView.this);
      }
    });
  }

  @Override
  public boolean onCheckIsTextEditor() {
    return true;
  }

  /**
   * The one connection of this view, which sends IME text to the engine. No extract UI is used, so
   * the IME never covers the game with a text field.
   */
  @Override
  public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
    outAttrs.inputType = mKeyboardInputType;
    outAttrs.imeOptions = mKeyboardImeAction | EditorInfo.IME_FLAG_NO_EXTRACT_UI
        | EditorInfo.IME_FLAG_NO_FULLSCREEN;
    return mKeyboardConnection;
  }

  // -------------------------------- Sensors and location --------------------------------

  /**
   * Called on the render thread once the native platform is initialised.
   */
  public void AnnounceListeners() {
    boolean accelerometer = null != mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    boolean magnetometer = null != mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    MurlJniBridge.SetAccelerometerAvailable(mNativePlatform, accelerometer);
    MurlJniBridge.SetGyroscopeAvailable(mNativePlatform,
        null != mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE));
    MurlJniBridge.SetHeadingAvailable(mNativePlatform, accelerometer && magnetometer);
    MurlJniBridge.SetLocationAvailable(mNativePlatform, mLocationDevice.IsAvailable());
  }

  /**
   * Brings the sensor, orientation and location registrations in line with the engine's requests.
   * With both flags false (the render thread, every frame) the requests are polled from the
   * engine. stopAll unregisters everything and keeps the requests (pause); restart
   * registers the kept requests again without asking the engine (resume, on the UI thread).
   */
  public synchronized void CheckListeners(boolean stopAll, boolean restart) {
    if (stopAll) {
      mListenersStopped = true;
    } else if (restart) {
      mListenersStopped = false;
    } else if (mIsJniBridgeActive) {
      mAccelerometerRequested = MurlJniBridge.IsAccelerometerRequested(mNativePlatform);
      mGyroscopeRequested = MurlJniBridge.IsGyroscopeRequested(mNativePlatform);
      mHeadingRequested = MurlJniBridge.IsHeadingRequested(mNativePlatform);
      boolean location = MurlJniBridge.IsLocationRequested(mNativePlatform);
      if (location && !mLocationRequested) {
        mLocationDistanceFilter = MurlJniBridge.GetRequestedLocationDistanceFilter(mNativePlatform);
        mLocationAccuracy = MurlJniBridge.GetRequestedLocationAccuracy(mNativePlatform);
      }
      mLocationRequested = location;
    }

    boolean on = !mListenersStopped;
    // The heading is computed from the accelerometer and the magnetic field.
    mAccelerometerRegistered = RegisterSensor(Sensor.TYPE_ACCELEROMETER,
        on && (mAccelerometerRequested || mHeadingRequested), mAccelerometerRegistered);
    mGyroscopeRegistered = RegisterSensor(Sensor.TYPE_GYROSCOPE, on && mGyroscopeRequested,
        mGyroscopeRegistered);
    mMagnetometerRegistered = RegisterSensor(Sensor.TYPE_MAGNETIC_FIELD, on && mHeadingRequested,
        mMagnetometerRegistered);

    ApplyOrientationListener();

    if (mLocationRegistered != (on && mLocationRequested)) {
      mLocationRegistered = on && mLocationRequested;
      if (mLocationRegistered) {
        mLocationDevice.RegisterLocationUpdates(mLocationDistanceFilter, mLocationAccuracy);
      } else {
        mLocationDevice.UnregisterLocationUpdates();
      }
    }
  }

  /**
   * Returns the new registration state; a sensor the device lacks stays unregistered.
   */
  private boolean RegisterSensor(int type, boolean on, boolean registered) {
    if (on == registered) {
      return registered;
    }
    Sensor sensor = mSensorManager.getDefaultSensor(type);
    if (null == sensor) {
      return false;
    }
    if (on) {
      mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
    } else {
      mSensorManager.unregisterListener(this, sensor);
    }
    return on;
  }

  /**
   * Accelerometer values go to the engine in units of g. The heading is the compass direction in
   * degrees, corrected by the declination at the last location fix.
   */
  public synchronized void onSensorChanged(SensorEvent event) {
    if (!mIsJniBridgeActive) {
      return;
    }
    float[] v = event.values;
    switch (event.sensor.getType()) {
      case Sensor.TYPE_ACCELEROMETER:
        System.arraycopy(v, 0, mGravity, 0, 3);
        if (mAccelerometerRequested) {
          float g = SensorManager.GRAVITY_EARTH;
          MurlJniBridge.AccelerometerChanged(mNativePlatform, v[0] / g, v[1] / g, v[2] / g);

          if (Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]) / g > SHAKE_THRESHOLD) {
            mLastShakeTime = SystemClock.uptimeMillis();
            if (!mIsShaking) {
              mIsShaking = true;
              MurlJniBridge.StartedShaking(mNativePlatform);
            }
          }
        }
        break;

      case Sensor.TYPE_GYROSCOPE:
        MurlJniBridge.GyroscopeChanged(mNativePlatform, v[0], v[1], v[2]);
        break;

      case Sensor.TYPE_MAGNETIC_FIELD:
        float[] rotation = new float[9];
        if (SensorManager.getRotationMatrix(rotation, null, mGravity, v)) {
          float[] orientation = SensorManager.getOrientation(rotation, new float[3]);
          float direction = (float) Math.toDegrees(orientation[0]) + mLocationDevice.GetDeclination();
          MurlJniBridge.HeadingChanged(mNativePlatform, v[0], v[1], v[2], (direction + 360.0f) % 360.0f,
              event.sensor.getMaximumRange());
        }
        break;
    }
  }

  public void onAccuracyChanged(Sensor sensor, int accuracy) {
  }

  /**
   * Called on the render thread every loop pass.
   */
  public synchronized void CheckStopShaking() {
    if (mIsShaking && SystemClock.uptimeMillis() - mLastShakeTime > SHAKE_STOP_MS) {
      mIsShaking = false;
      MurlJniBridge.StoppedShaking(mNativePlatform);
    }
  }

  /**
   * The engine gets OrientationChanged(quarter, degrees) whenever the device turns into another
   * quarter: 0 upright, 1 left side up, 2 upside down, 3 right side up.
   */
  public synchronized void SetOrientationActive(boolean enable) {
    mOrientationRequested = enable;
    if (enable && null == mOrientationListener) {
      mOrientationListener = new OrientationEventListener(getContext()) {
        @Override
        public void onOrientationChanged(int degrees) {
          int quarter = ((degrees + 45) / 90) % 4;
          if (degrees != ORIENTATION_UNKNOWN && quarter != mDeviceOrientation && mIsJniBridgeActive) {
            mDeviceOrientation = quarter;
            MurlJniBridge.OrientationChanged(mNativePlatform, quarter, degrees);
          }
        }
      };
    }
    ApplyOrientationListener();
  }

  private void ApplyOrientationListener() {
    if (null != mOrientationListener) {
      if (mOrientationRequested && !mListenersStopped) {
        mOrientationListener.enable();
      } else {
        mOrientationListener.disable();
      }
    }
  }

  /**
   * Called on the render thread every loop pass; the memory state is read every 30th call and a
   * change is sent to the engine.
   */
  public void CheckMemory() {
    if (++mMemoryCheckCount < 30) {
      return;
    }
    mMemoryCheckCount = 0;
    ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
    mActivityManager.getMemoryInfo(info);
    if (info.lowMemory != mMemoryWarning) {
      mMemoryWarning = info.lowMemory;
      Log.d("Murl", "MurlGLView::CheckMemory(): low memory=" + mMemoryWarning);
      MurlJniBridge.SetMemoryWarning(mNativePlatform, mMemoryWarning);
    }
  }
}
