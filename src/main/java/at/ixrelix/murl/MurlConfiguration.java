package at.ixrelix.murl;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.io.File;

/**
 * Settings shared with the native platform. InitNativePlatform and SetNativeBackBufferConfig read
 * the fields, GetNativePlatformConfig writes them back. The display surface size is known either
 * from the display at Init, or once the startup view reports its laid-out size.
 */
public class MurlConfiguration {
  public int mDisplaySurfaceWidth;
  public int mDisplaySurfaceHeight;

  // Bit sizes of the chosen EGL config, set by the render thread.
  public int mDisplaySurfaceRedBits;
  public int mDisplaySurfaceGreenBits;
  public int mDisplaySurfaceBlueBits;
  public int mDisplaySurfaceAlphaBits;
  public int mDisplaySurfaceDepthBits;
  public int mDisplaySurfaceStencilBits;

  public String mFileCategoryPathRoot;
  public String mFileCategoryPathApplication;
  public String mFileCategoryPathCurrent;
  public String mFileCategoryPathResource;
  public String mFileCategoryPathShared;
  public String mFileCategoryPathPrivate;
  public String mFileCategoryPathCache;
  public String mFileCategoryPathTemporary;
  public String mFileCategoryPathLibrary;

  public boolean mLowProfileNavigationBarEnabled;
  public boolean mHideNavigationBarImmersiveStickyEnabled;

  // "PAUSED" makes the render thread pause the engine while the window has no focus.
  public String mDeactivatedAppRunState;

  public String mUniqueDeviceId;

  public boolean mHasWindowFocus;

  private final boolean mUseDisplaySize;
  private boolean mHasViewSize;
  private boolean mWaitCancelled;

  /**
   * With useDisplaySize, Init takes the size of the display. Without it, the size is unknown until
   * SetViewSize() is called by the startup view.
   */
  public MurlConfiguration(boolean useDisplaySize) {
    mUseDisplaySize = useDisplaySize;
    mHasViewSize = false;
    mDeactivatedAppRunState = "PAUSED";
  }

  /**
   * RESOURCE has no folder: resources are the package assets, read through the AssetManager.
   */
  public void Init(Activity activity, MurlPlatform platform) {
    if (mUseDisplaySize) {
      DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
      SetViewSize(metrics.widthPixels, metrics.heightPixels);
    }

    File files = activity.getFilesDir();
    File shared = activity.getExternalFilesDir(null);

    mFileCategoryPathRoot = "/";
    mFileCategoryPathApplication = activity.getApplicationInfo().dataDir;
    mFileCategoryPathCurrent = files.getAbsolutePath();
    mFileCategoryPathResource = "";
    mFileCategoryPathShared = (null != shared ? shared : files).getAbsolutePath();
    mFileCategoryPathPrivate = files.getAbsolutePath();
    mFileCategoryPathCache = activity.getCacheDir().getAbsolutePath();
    mFileCategoryPathTemporary = mFileCategoryPathCache;
    mFileCategoryPathLibrary = activity.getDir("library", Context.MODE_PRIVATE).getAbsolutePath();

    String id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    mUniqueDeviceId = (null != id) ? id : "";
  }

  public synchronized void SetViewSize(int width, int height) {
    mDisplaySurfaceWidth = width;
    mDisplaySurfaceHeight = height;
    mHasViewSize = true;
    notifyAll();
  }

  /**
   * Throws InterruptedException once CancelWaitForViewSize() was called, so the render thread ends
   * without creating the engine.
   */
  public synchronized void WaitForViewSize() throws InterruptedException {
    while (!mHasViewSize && !mWaitCancelled) {
      wait();
    }
    if (mWaitCancelled) {
      throw new InterruptedException("view destroyed");
    }
  }

  public synchronized void CancelWaitForViewSize() {
    mWaitCancelled = true;
    notifyAll();
  }

  public void WindowFocusChanged(boolean focus) {
    mHasWindowFocus = focus;
  }

  public void DumpConfig() {
    Log.d("Murl", "MurlConfiguration: size=" + mDisplaySurfaceWidth + "x" + mDisplaySurfaceHeight
        + " rgba=" + mDisplaySurfaceRedBits + mDisplaySurfaceGreenBits + mDisplaySurfaceBlueBits
        + mDisplaySurfaceAlphaBits + " depth=" + mDisplaySurfaceDepthBits
        + " stencil=" + mDisplaySurfaceStencilBits);
    Log.d("Murl", "MurlConfiguration: root=" + mFileCategoryPathRoot
        + " application=" + mFileCategoryPathApplication
        + " current=" + mFileCategoryPathCurrent
        + " resource=" + mFileCategoryPathResource
        + " shared=" + mFileCategoryPathShared
        + " private=" + mFileCategoryPathPrivate
        + " cache=" + mFileCategoryPathCache
        + " temporary=" + mFileCategoryPathTemporary
        + " library=" + mFileCategoryPathLibrary);
    Log.d("Murl", "MurlConfiguration: lowProfile=" + mLowProfileNavigationBarEnabled
        + " immersiveSticky=" + mHideNavigationBarImmersiveStickyEnabled
        + " deactivatedRunState=" + mDeactivatedAppRunState
        + " focus=" + mHasWindowFocus
        + " deviceId=" + mUniqueDeviceId);
  }
}
