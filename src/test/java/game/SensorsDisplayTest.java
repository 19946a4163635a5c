/*
 * Covers motion sensors, location and display handling. Sensors are added to the shadow
 * SensorManager before start() so the game announces them. Tests then set NativeEngine's request
 * flags and wait for listeners on the game view to appear or go, then feed in events and read the
 * converted values back from recorded calls. ShadowSystemClock moves simulated time for shake
 * timing and for the age of each location reading. offMain runs a bridge call on its own thread,
 * then idles so that work posted to the main thread runs.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.View;

import at.ixrelix.murl.MurlJniBridge;

import java.time.Duration;
import java.util.Arrays;

import nativeengine.NativeEngine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

/** Motion sensors, location and display. */
@RunWith(RobolectricTestRunner.class)
public class SensorsDisplayTest
{
  private static final float G=SensorManager.GRAVITY_EARTH;
  private Game game;
  /**
   * Set by start(); the shadow of this manager delivers events and reports listeners.
   */
  private SensorManager sensors;

  @After
  public void end()
  {
    if (game!=null)
    {
      game.finish();
    }
  }

  /** Gives the device a sensor; before Game.start() so it is announced. */
  private static Sensor sensor(int type)
  {
    Sensor s=ShadowSensor.newInstance(type);
    // A maximum range of 100 is set on every sensor this helper adds.
    shadowOf(s).setMaximumRange(100);
    shadowOf((SensorManager)RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE)).addSensor(s);
    return s;
  }

  private void send(Sensor s,float x,float y,float z)
  {
    shadowOf(sensors).sendSensorEventToListeners(
        SensorEventBuilder.newBuilder().setSensor(s).setValues(new float[] {x,y,z}).build());
  }

  private void start()
  {
    game=Game.start().surface();
    sensors=(SensorManager)game.activity.getSystemService(Context.SENSOR_SERVICE);
  }

  @Test
  public void motionSensorsReachEngineWhileRequested()
  {
    Sensor acc=sensor(Sensor.TYPE_ACCELEROMETER), gyro=sensor(Sensor.TYPE_GYROSCOPE),
        mag=sensor(Sensor.TYPE_MAGNETIC_FIELD);
    start();
    assertTrue(NativeEngine.calls().containsAll(Arrays.asList("SetAccelerometerAvailable(true)",
        "SetGyroscopeAvailable(true)","SetHeadingAvailable(true)")));
    // Setting these flags is enough; the listeners are awaited, with the magnetic one as the last
    // sign that all three are registered.
    NativeEngine.accelerometerRequested=NativeEngine.gyroscopeRequested=NativeEngine.headingRequested=true;
    game.waitFor(() -> shadowOf(sensors).hasListener(game.view(),mag));
    int mark=NativeEngine.calls().size();
    send(acc,0,0,G);
    send(gyro,0.5f,0,0);
    send(mag,20,0,-40);
    // The accelerometer reading 0,0,G arrives as 1.0, so acceleration is reported in units of g.
    assertEquals(Arrays.asList("AccelerometerChanged(0.0,0.0,1.0)","GyroscopeChanged(0.5,0.0,0.0)",
        "HeadingChanged(20.0,0.0,-40.0,270.0,100.0)"),NativeEngine.calls().subList(mark,mark+3));

    // Shaking: above 2 g starts it, it stops 500 ms after the last strong reading.
    send(acc,3*G,0,0);
    ShadowSystemClock.advanceBy(Duration.ofMillis(400));
    send(acc,3*G,0,0);
    ShadowSystemClock.advanceBy(Duration.ofMillis(400));
    int frames=NativeEngine.frames.get();
    // Waiting a few frames at 800 ms, 400 ms after the last 3 g reading, shows that shaking has
    // not yet stopped. At 1000 ms, 600 ms after it, it stops.
    game.waitFor(() -> NativeEngine.frames.get()>frames+2);
    assertEquals(1,NativeEngine.calls("StartedShaking").size());
    assertTrue(NativeEngine.calls("StoppedShaking").isEmpty());
    ShadowSystemClock.advanceBy(Duration.ofMillis(200));
    game.waitForCall("StoppedShaking");

    // Paused, nothing is registered; resumed, the requests hold again; withdrawn, they end.
    game.controller.pause();
    // Pausing removes every listener, and resuming registers only those still requested.
    assertFalse(shadowOf(sensors).hasListener(game.view()));
    game.controller.resume();
    assertTrue(shadowOf(sensors).hasListener(game.view(),gyro));
    NativeEngine.gyroscopeRequested=false;
    game.waitFor(() -> !shadowOf(sensors).hasListener(game.view(),gyro));

    ActivityManager.MemoryInfo low=new ActivityManager.MemoryInfo();
    low.lowMemory=true;
    shadowOf((ActivityManager)game.activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(low);
    // A low-memory state set on the shadow ActivityManager reaches the engine as
    // SetMemoryWarning(true).
    game.waitForCall("SetMemoryWarning(true)");
  }

  private void fix(LocationManager lm,double lat,float accuracy)
  {
    Location l=new Location(LocationManager.NETWORK_PROVIDER);
    l.setLatitude(lat);
    l.setLongitude(16.4);
    l.setAccuracy(accuracy);
    l.setSpeed(1.5f);
    // Each reading is 2 s newer than the last and is stamped with the elapsed-realtime clock.
    ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
    l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
    shadowOf(lm).simulateLocation(l);
    Game.idle();
  }

  @Test
  public void locationProvidersFixesAndStatus()
  {
    start();
    LocationManager lm=(LocationManager)game.activity.getSystemService(Context.LOCATION_SERVICE);
    shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER,true);
    // A requested accuracy of 100 m, so only the network provider is used.
    NativeEngine.locationAccuracy=100;
    NativeEngine.locationRequested=true;
    game.waitForCall("LocationStatusChanged");
    Game.idle();
    // GPS only for a requested accuracy below 10 m.
    assertTrue(shadowOf(lm).getLocationUpdateListeners("gps").isEmpty());
    assertEquals(1,shadowOf(lm).getLocationUpdateListeners("network").size());

    fix(lm,48.2,30);
    // The accuracy of 30 appears in both of the last two fields.
    assertEquals("LocationChanged(48.2,16.4,0.0,1.5,30.0,30.0)",NativeEngine.last("LocationChanged"));
    // A fix closer than its own accuracy is not better; one farther away is.
    fix(lm,48.2009,500);
    assertEquals(1,NativeEngine.calls("LocationChanged").size());
    fix(lm,48.3,50);
    assertEquals("LocationChanged(48.3,16.4,0.0,1.5,50.0,50.0)",NativeEngine.last("LocationChanged"));

    NativeEngine.locationRequested=false;
    game.waitFor(() -> NativeEngine.calls("LocationStatusChanged").size()==3);
    // Three status changes, the last one coming when the request is withdrawn.
    assertEquals(Arrays.asList("LocationStatusChanged(0)","LocationStatusChanged(2)","LocationStatusChanged(0)"),
        NativeEngine.calls("LocationStatusChanged"));
    assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
  }

  /** Runs an engine call on another thread, as the render thread would. */
  private static void offMain(Runnable call) throws InterruptedException
  {
    Thread t=new Thread(call);
    t.start();
    t.join();
    Game.idle();
  }

  @Test
  public void displayOrientationSizeAndSystemUi() throws InterruptedException
  {
    Sensor acc=sensor(Sensor.TYPE_ACCELEROMETER);
    start();
    long p=game.ptr;
    // Orientation is reported only while active: -G along x gives (1,90), and 0,G gives (0,0). The
    // reading after it is switched off gives nothing.
    offMain(() -> MurlJniBridge.SetOrientationActive(p,true));
    send(acc,-G,0,0);
    send(acc,0,G,0);
    offMain(() -> MurlJniBridge.SetOrientationActive(p,false));
    send(acc,G,0,0);
    assertEquals(Arrays.asList("OrientationChanged(1,90)","OrientationChanged(0,0)"),NativeEngine.calls("OrientationChanged"));

    offMain(() -> MurlJniBridge.SetDisplaySurfaceOrientation(p,ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));
    // The surface orientation is passed on as the activity's requested orientation.
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,game.activity.getRequestedOrientation());

    for (SurfaceHolder.Callback c: shadowOf(game.view()).getFakeSurfaceHolder().getCallbacks())
    {
      // Robolectric's fake holder never calls its callbacks itself, so each is told of a 470 by
      // 320 surface.
      c.surfaceChanged(game.view().getHolder(),PixelFormat.RGBA_8888,470,320);
    }
    game.waitForCall("Resize(470,320)");

    View decor=game.activity.getWindow().getDecorView();
    offMain(() -> MurlJniBridge.SetNavigationBarFlags(p,0x02));
    // Flag 0x02 sets this exact visibility, and flag 0x01 replaces it with low profile alone.
    assertEquals(0x1706,decor.getSystemUiVisibility());
    offMain(() -> MurlJniBridge.SetNavigationBarFlags(p,0x01));
    assertEquals(View.SYSTEM_UI_FLAG_LOW_PROFILE,decor.getSystemUiVisibility());
  }
}
