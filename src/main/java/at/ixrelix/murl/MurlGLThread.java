/*
 * Runs the engine's render loop on a dedicated thread that owns the EGL display, context and
 * surfaces, and forwards Android lifecycle, surface, focus and keyboard events to the native
 * engine through MurlJniBridge. A static one-permit semaphore lets only one such thread hold EGL
 * at a time. Callbacks on other threads write "requested" flags (mSet...) under this object's
 * monitor, wake the loop with notifyAll, and mostly block until the loop has moved the matching
 * "current" flag (mIs...). Each loop pass compares requested with current state, makes the
 * matching native call, then draws one frame outside the lock when drawing is allowed, or waits.
 * Without an offscreen pbuffer or pixmap surface, engine start, resume and continue are deferred
 * until a window surface exists, and losing that window surface forces a suspend.
 */
package at.ixrelix.murl;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.concurrent.Semaphore;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * One instance drives one engine lifetime: run performs startup, the loop and teardown. The public
 * callbacks are meant to be called from other threads while run is active.
 */
class MurlGLThread extends Thread {
  MurlGLView mGlView;
  MurlPlatform mJavaPlatform;
  /**
   * Native handle fetched from the bridge at construction and passed as first argument to every
   * MurlJniBridge call made here.
   */
  long mNativePlatform;
  MurlConfiguration mConfig;

  /**
   * Static with one permit, so across all instances only one thread at a time is inside RunLocked;
   * a new GL thread blocks until the previous one has released its EGL resources.
   */
  private static final Semaphore sEglSemaphore = new Semaphore(1);

  /**
   * Set under the monitor once startup has finished. Before that the lifecycle callbacks only
   * store the requested state and return, because no loop exists yet to answer their waits; the
   * first loop pass then applies what they stored.
   */
  private boolean mIsReady;
  private boolean mIsRunning;

  /**
   * mSetSurfaceCreated is the requested window-surface state, set only when both a surface and
   * non-zero dimensions are known. mIsSurfaceCreated is true while the loop holds an EGL window
   * surface. mHasSurfaceChanged asks the loop to rebuild that surface after a size change.
   */
  private boolean mSetSurfaceCreated;
  private boolean mIsSurfaceCreated;
  private boolean mHasSurfaceChanged;

  /**
   * In each mSetX / mIsX pair, mSetX is the state requested by a callback and mIsX the state the
   * engine actually has; RunLocked is the one writing the mIs flags, after the native call
   * succeeded.
   */
  private boolean mSetSuspended;
  private boolean mIsSuspended;

  private boolean mSetPaused;
  private boolean mIsPaused;

  private boolean mHasFocus;
  private boolean mHasSurface;
  private boolean mHasDimensions;
  private boolean mHasContext;

  /**
   * True while a frame is being rendered outside the monitor; surfaceDestroyed waits for it to
   * drop before it lets the surface go away.
   */
  private boolean mIsSurfaceBusy;

  /**
   * Desired keyboard state set by ShowKeyboard and HideKeyboard; the loop compares it with the
   * connection's IsOpen and acts on the difference.
   */
  private boolean mIsKeyboardOpen;
  /**
   * Volatile because the ResultReceiver callbacks in DoShowKeyboard and DoHideKeyboard clear it,
   * and those may run on a thread other than this one.
   */
  private volatile boolean mIsKeyboardBusy;
  /**
   * Set without locking by ForceKeyboardUpdate; the next keyboard pass re-issues the desired state
   * even when the connection already reports it.
   */
  private boolean mForceKeyboardUpdate;

  /**
   * Stays false when no offscreen surface exists, in which case StartEngine is called at the first
   * window surface creation instead of during startup.
   */
  private boolean mIsEngineStarted;

  private int mWidth;
  private int mHeight;
  /**
   * 0 means "no version chosen yet", so CreateEglContext tries GLES 2.0 first; after a context
   * exists it holds 20 or 11.
   */
  private int mGlEsVersion;
  /**
   * Antialias sample count; a value of 1 or less skips the multisample config in CreateEglContext.
   */
  private int mNumSamples;

  EGL10 mEgl;
  EGLDisplay mEglDisplay;
  EGLConfig mEglConfig;
  EGLSurface mEglSurface;
  EGLSurface mEglOffscreenSurface;
  EGLSurface mEglWindowSurface;
  EGLContext mEglContext;
  /**
   * True when a pbuffer or pixmap offscreen surface was made; it decides whether start, resume and
   * continue run at once or wait for a window surface.
   */
  boolean mHaveOffscreenSurface;

  /**
   * Backing store of the pixmap offscreen surface; held here while the surface exists and set back
   * to null when the pixmap fallback failed.
   */
  Bitmap mOffscreenBitmap;

  /**
   * Only records collaborators and resets every flag; no EGL or native work happens until run. The
   * bridge must already hold its native platform, as its handle is read here.
   */
  MurlGLThread(MurlGLView glView, MurlPlatform platform, MurlConfiguration config) {
    super();
    mJavaPlatform = platform;
    mNativePlatform = platform.GetJniBridge().GetNativePlatform();
    mGlView = glView;
    mConfig = config;

    mIsReady = false;
    mIsRunning = false;
    mSetSurfaceCreated = false;
    mIsSurfaceCreated = false;
    mHasSurfaceChanged = false;
    mSetSuspended = false;
    mIsSuspended = false;
    mSetPaused = false;
    mIsPaused = false;
    mHasFocus = false;
    mHasSurface = false;
    mHasDimensions = false;
    mHasContext = false;
    mIsSurfaceBusy = false;
    mForceKeyboardUpdate = false;
    mIsEngineStarted = false;

    mWidth = 0;
    mHeight = 0;
    mGlEsVersion = 0;
    mNumSamples = 1;

    setName("GLThread");
  }

  /**
   * Holds the shared EGL permit for the whole of RunLocked; the finally block returns it on normal
   * exit, on an interrupt and on any exception, so a later GL thread can proceed.
   */
  @Override
  public void run() {
    Log.d("Murl", "MurlGLThread::run() ...");

    // ---------------------------- Start of shared EGL section -------------------------------
    try {
      sEglSemaphore.acquire();
    } catch (InterruptedException e) {
      // Acquire failed, so no permit is held and nothing must be released; the thread ends without
      // touching EGL.
      return;
    }
    try {
      try {
        RunLocked();
      } catch (InterruptedException e) {
        // do not rethrow InterruptedException as this is the only possibility
        // to exit here anyways
      }
    } finally {
      sEglSemaphore.release();
    }
    // ---------------------------- End of shared EGL section ---------------------------------

    Log.d("Murl", "MurlGLThread::run() done");
  }

  /**
   * Startup order matters: EGL context, native platform, engine creation, optional context
   * rebuild, engine init and start, then the loop, then teardown in reverse. A failure during
   * startup logs and returns before mIsReady is set, so the lifecycle callbacks stay on their
   * non-blocking path.
   */
  private void RunLocked() throws InterruptedException {
    // The loop runs until this is cleared by a failing native or EGL call or by
    // requestExitAndWait.
    mIsRunning = true;
    Log.d("Murl", "MurlGLThread::RunLocked() ...");

    Log.d("Murl", "MurlGLThread::RunLocked(): wait for view size ...");
    // Blocks until the view has reported its size, so the configured display surface size is known
    // before the engine is created.
    mConfig.WaitForViewSize();
    Log.d("Murl", "MurlGLThread::RunLocked(): wait for view size done");

    // Start from "any version, no multisampling": the engine states its wishes only after
    // creation, and the context is rebuilt below if they differ.
    mGlEsVersion = 0;
    mNumSamples = 1;

    if (false == CreateEglContext()) {
      // Do not set mIsRunning = false here, to prevent entering the main loop

      Log.e("Murl", "MurlGLThread::RunLocked(): CreateEglContext() failed");
      return;
    }

    // Initialize platform layer
    if (0 == MurlJniBridge.InitNativePlatform(mNativePlatform, mConfig)) {
      // Do not set mIsRunning = false here, to prevent entering the main loop

      Log.e("Murl", "MurlGLThread::RunLocked(): MurlJniBridge.InitNativePlatform() failed");
      return;
    }

    // Announce active JNI bridge to other classes
    mGlView.SetJniBridgeActive(true);
    mGlView.AnnounceListeners();

    // Create engine
    int selectedWidth = mConfig.mDisplaySurfaceWidth;
    int selectedHeight = mConfig.mDisplaySurfaceHeight;
    if (0 == MurlJniBridge.CreateEngine(mNativePlatform, mGlEsVersion)) {
      // Do not set mIsRunning = false here, to prevent entering the main loop

      Log.e("Murl", "MurlGLThread::RunLocked(): MurlJniBridge.CreateEngine() failed");
      return;
    }
    mConfig.mDisplaySurfaceWidth = MurlJniBridge.GetDisplaySurfaceWidth(mNativePlatform);
    mConfig.mDisplaySurfaceHeight = MurlJniBridge.GetDisplaySurfaceHeight(mNativePlatform);
    if (selectedWidth != mConfig.mDisplaySurfaceWidth
        || selectedHeight != mConfig.mDisplaySurfaceHeight) {
      Log.d("Murl", "MurlGLThread::RunLocked(): selected display surface size changed from "
          + selectedWidth + "x" + selectedHeight
          + " to "
          + mConfig.mDisplaySurfaceWidth + "x" + mConfig.mDisplaySurfaceHeight);

      // The view is changed through post, which runs the runnable on the view's UI thread instead
      // of this GL thread.
      mGlView.post(new Runnable() {
        public void run() {
          mGlView.SetDisplaySurfaceSize(mConfig.mDisplaySurfaceWidth, mConfig.mDisplaySurfaceHeight);
        }
      });
    }

    // Configure EGL context
    int newGlEsVersion = MurlJniBridge.GetGlEsVersion(mNativePlatform);
    int newNumSamples = MurlJniBridge.GetNumberOfAntialiasSamples(mNativePlatform);
    if (((0 != newGlEsVersion) && (newGlEsVersion != mGlEsVersion))
        || (newNumSamples != mNumSamples)) {
      Log.d("Murl", "MurlGLThread::RunLocked(): config changed, recreating context (version:"
          + newGlEsVersion + ", samples:" + newNumSamples + ")");

      if (false == DestroyEglContext()) {
        // Do not set mIsRunning = false here, to prevent entering the main loop
        Log.e("Murl", "MurlGLThread::RunLocked(): DestroyEglContext() failed");
        return;
      }

      // Assigned after DestroyEglContext because that call resets mGlEsVersion to 0.
      mGlEsVersion = newGlEsVersion;
      mNumSamples = newNumSamples;
      if (false == CreateEglContext()) {
        // Do not set mIsRunning = false here, to prevent entering the main loop

        Log.e("Murl", "MurlGLThread::RunLocked(): CreateEglContext() failed");
        return;
      }

      // Apply the new backbuffer size information aka "config"
      if (0 == MurlJniBridge.SetNativeBackBufferConfig(mNativePlatform, mConfig)) {
        // Do not set mIsRunning = false here, to prevent entering the main loop

        Log.e("Murl",
            "MurlGLThread::RunLocked(): MurlJniBridge.SetNativeBackBufferConfig() failed");
        return;
      }
    }

    // Initialize engine
    if (0 == MurlJniBridge.InitEngine(mNativePlatform)) {
      // Do not set mIsRunning = false here, to prevent entering the main loop

      Log.e("Murl", "MurlGLThread::RunLocked(): MurlJniBridge.InitEngine() failed");

      return;
    } else if (mHaveOffscreenSurface) {
      // Start engine
      // Do not set mIsRunning = false here, to prevent entering the main loop
      if (0 == MurlJniBridge.StartEngine(mNativePlatform)) {
        Log.e("Murl", "MurlGLThread::RunLocked(): MurlJniBridge.StartEngine() failed");

        return;
      }

      mIsEngineStarted = true;

    } else {
      Log.e("Murl", "MurlGLThread::RunLocked(): no offscreen surface, delaying engine start");
    }

    // Load configuration back from native
    MurlJniBridge.GetNativePlatformConfig(mNativePlatform, mConfig);

    Log.d("Murl", "MurlGLThread::RunLocked(): dump config");
    mConfig.DumpConfig();

    Log.d("Murl", "MurlGLThread::RunLocked(): checking listeners");
    // Run once here and then before every drawn frame.
    mGlView.CheckListeners(false, false);

    // Bring view to front
    Log.d("Murl", "MurlGLThread::RunLocked(): bring view to front ...");
    // Visibility, layout and focus are view operations, so they are posted to the UI thread; this
    // thread does not wait for them.
    mGlView.post(new Runnable() {
      public void run() {
        Log.d("Murl", "MurlGLThread::RunLocked()::Runnable(): bring view to front ...");
        mGlView.setVisibility(View.VISIBLE);
        mGlView.requestLayout();
        mGlView.requestFocus();
        Log.d("Murl", "MurlGLThread::RunLocked()::Runnable(): bring view to front done");
      }
    });
    Log.d("Murl", "MurlGLThread::RunLocked(): bring view to front done");

    // Increase thread priority
    setPriority(Thread.MAX_PRIORITY);

    // From this point the lifecycle callbacks block until the loop applies their requests;
    // anything requested earlier is already in the mSet flags and is handled in the first pass.
    synchronized (this) {
      mIsReady = true;
    }

    // Each pass applies pending state under the monitor, possibly waits, and then draws one frame
    // outside the monitor, so callbacks can set flags while a frame is in progress.
    while (mIsRunning) {
      synchronized (this) {
        // && binds tighter than ||: build a surface when one is requested and none exists, or
        // rebuild the existing one after a size change. A size change while no surface is
        // requested waits until a surface is requested.
        if (!mIsSurfaceCreated && mSetSurfaceCreated
            || (mIsSurfaceCreated && mHasSurfaceChanged)) {
          Log.d("Murl", "MurlGLThread::RunLocked(): CreateEglSurface() ..., w=" + mWidth + " h=" + mHeight);
          if (!CreateEglSurface()) {
            Log.e("Murl", "MurlGLThread::RunLocked(): CreateEglSurface() failed");
            mIsRunning = false;
            break;
          }
          Log.d("Murl", "MurlGLThread::RunLocked(): CreateEglSurface() done");

          // Only reached without an offscreen surface, at the first window surface; later rebuilds
          // skip it.
          if (!mIsEngineStarted) {
          	// Performing delayed engine start
          	Log.d("Murl", "MurlGLThread::RunLocked(): performing delayed engine start ...");
          	if (0 == MurlJniBridge.StartEngine(mNativePlatform)) {
          		Log.e("Murl", "MurlGLThread::RunLocked(): MurlJniBridge.StartEngine() failed");
          		mIsRunning = false;
          		break;
          	}
          	Log.d("Murl", "MurlGLThread::RunLocked(): performing delayed engine start done");
          	mIsEngineStarted = true;
          }

          // Called after every (re)creation with the size last stored by onWindowResize.
          if (0 == MurlJniBridge.Resize(mNativePlatform, mWidth, mHeight)) {
            mIsRunning = false;
            Log.e("Murl", "MurlGLThread::RunLocked(): MurlJniBridge.Resize() failed");
            break;
          }

          if (!mHaveOffscreenSurface) {
            // Without an offscreen surface, resume and continue were delayed
            // until a window surface is available, so perform them now.

            if (mIsSuspended && !mSetSuspended) {
              // Fake/delay resume engine
              Log.e("Murl", "MurlGLThread::RunLocked(): no offscreen surface, trigger delayed resume");

              if (0 == MurlJniBridge.ResumeEngine(mNativePlatform)) {
                Log.e("Murl", "MurlJniBridge.Resume() failed");
                mIsRunning = false;
                break;
              }

              // Cleared here so the resume branch further down does not call ResumeEngine a second
              // time in this pass.
              mIsSuspended = false;
              Log.e("Murl", "MurlGLThread::RunLocked(): trigger delayed resume done");
            }

            if (mIsPaused && !mSetPaused) {
              // Fake/delay continue engine
              Log.e("Murl", "MurlGLThread::RunLocked(): no offscreen surface, trigger delayed continue");

              if (0 == MurlJniBridge.ContinueEngine(mNativePlatform)) {
                Log.e("Murl", "MurlGLThread::RunLocked(): MurlJniBridge.Continue() failed");
                mIsRunning = false;
                break;
              }

              mIsPaused = false;
              Log.e("Murl", "MurlGLThread::RunLocked(): trigger delayed continue done");
            }
          }

          // mIsPaused/mIsSuspended keep the engine's state, so the branches below continue or
          // resume it, or pause or suspend it, as requested.
          mIsSurfaceCreated = true;
          mHasSurfaceChanged = false;

          // Wakes callers blocked in onStart or onResume that wait for a deferred resume or
          // continue done above.
          notifyAll();
        }
        // Teardown requested by surfaceDestroyed, by a zero-size resize or by requestExitAndWait
        // while a window surface is still held.
        if (mIsSurfaceCreated && !mSetSurfaceCreated) {
          Log.d("Murl", "MurlGLThread::RunLocked(): DestroyEglSurface() ...");

          if (!mHaveOffscreenSurface) {
            // We need to stop the engine at this point if we have no offscreen surface

            if (!mIsSuspended) {
              // Fake/immediate suspend engine
              Log.e("Murl", "MurlGLThread::RunLocked(): no offscreen surface, trigger immediate suspend");

              if (0 == MurlJniBridge.SuspendEngine(mNativePlatform)) {
                Log.e("Murl", "MurlJniBridge.Suspend() failed");
                mIsRunning = false;
                break;
              }

              mIsSuspended = true;
              Log.e("Murl", "MurlGLThread::RunLocked(): trigger immediate suspend done");
            }

            // Take over the state here in case of further run loop cycles until
            // mIsSurfaceCreated becomes false, as otherwise regarding to the current
            // structure, mSetSuspended == !mIsSuspended will always be true and we would
            // jump right into the beginning of the wait() below if all other conditions
            // such as mIsPaused == mSetPaused are also satisfied.
            mSetSuspended = true;
          }

          // DestroyEglSurface first makes the offscreen surface (or none) current and only then
          // destroys the window surface.
          if (!DestroyEglSurface()) {
            mIsRunning = false;
            Log.e("Murl", "MurlGLThread::RunLocked(): DestroyEglSurface() failed");
            break;
          }

          Log.d("Murl", "MurlGLThread::RunLocked(): DestroyEglSurface() done");

          mIsSurfaceCreated = false;
          // Releases surfaceDestroyed and requestExitAndWait, which both wait for
          // mIsSurfaceCreated to become false.
          notifyAll();
        }

        // Pause requested by onPause, directly or through a focus loss; onPause is blocked until
        // the notifyAll below.
        if (!mIsPaused && mSetPaused) {
          Log.d("Murl", "MurlGLThread::RunLocked(): MurlJniBridge.Pause() ...");

          // pause engine
          if (0 == MurlJniBridge.PauseEngine(mNativePlatform)) {
            Log.e("Murl", "MurlGLThread::RunLocked(): MurlJniBridge.Pause() failed");
            mIsRunning = false;
            break;
          }
          mIsPaused = true;
          notifyAll();

          Log.d("Murl", "MurlGLThread::RunLocked(): MurlJniBridge.Pause() done");
        }

        if (!mIsSuspended && mSetSuspended) {
          Log.d("Murl", "MurlGLThread::RunLocked(): MurlJniBridge.Suspend() ...");

          // Only logs whether the window or the offscreen surface is current at suspend time.
          if (mEglSurface == mEglWindowSurface) {
            Log.d("Murl", "MurlGLThread::RunLocked(): MurlJniBridge.Suspend(), window surface");
          } else {
            Log.d("Murl", "MurlGLThread::RunLocked(): MurlJniBridge.Suspend(), offscreen surface");
          }

          // suspend engine
          if (0 == MurlJniBridge.SuspendEngine(mNativePlatform)) {
            Log.e("Murl", "MurlGLThread::RunLocked(): MurlJniBridge.Suspend() failed");
            mIsRunning = false;
            break;
          }
          mIsSuspended = true;
          notifyAll();

          Log.d("Murl", "MurlGLThread::RunLocked(): MurlJniBridge.Suspend() done");
        }

        // Resume requested by onStart. Without an offscreen surface the flags stay as they are,
        // and the surface-creation branch above performs the resume later.
        if (mIsSuspended && !mSetSuspended) {
          if (mHaveOffscreenSurface) {
            Log.d("Murl", "MurlGLThread::RunLocked(): MurlJniBridge.Resume() ...");

            if (mEglSurface == mEglWindowSurface) {
              Log.d("Murl", "MurlGLThread::RunLocked(): MurlJniBridge.Resume(), window surface");
            } else {
              Log.d("Murl", "MurlGLThread::RunLocked(): MurlJniBridge.Resume(), offscreen surface");
            }

            if (0 == MurlJniBridge.ResumeEngine(mNativePlatform)) {
              Log.e("Murl", "MurlJniBridge.Resume() failed");
              mIsRunning = false;
              break;
            }

            mIsSuspended = false;
            notifyAll();

            Log.d("Murl", "MurlGLThread::RunLocked(): MurlJniBridge.Resume() done");
          } else {
            Log.d("Murl", "MurlGLThread::RunLocked(): no offscreen surface, delay resume");
          }
        }

        // Same deferral rule as resume: without an offscreen surface continue waits for the next
        // window surface creation.
        if (mIsPaused && !mSetPaused) {
          if (mHaveOffscreenSurface) {
            Log.d("Murl", "MurlGLThread::RunLocked(): MurlJniBridge.Continue() ...");

            // continue engine
            if (0 == MurlJniBridge.ContinueEngine(mNativePlatform)) {
              Log.e("Murl", "MurlGLThread::RunLocked(): MurlJniBridge.Continue() failed");
              mIsRunning = false;
              break;
            }
            mIsPaused = false;
            notifyAll();

            Log.d("Murl", "MurlGLThread::RunLocked(): MurlJniBridge.Continue() done");
          } else {
            Log.d("Murl", "MurlGLThread::RunLocked(): no offscreen surface, delay continue");
          }
        }

        // Keyboard sync runs only when a connection exists and no earlier show or hide request is
        // still awaiting its result, so requests do not pile up.
        if (null != mGlView.mKeyboardConnection && !mIsKeyboardBusy) {
          boolean forceKeyboardOpen = false;
          boolean forceKeyboardClose = false;

          // A forced update re-issues the desired state once, whatever the connection currently
          // reports.
          if (mForceKeyboardUpdate) {
            if (mIsKeyboardOpen) {
              forceKeyboardOpen = true;
            } else {
              forceKeyboardClose = true;
            }

            mForceKeyboardUpdate = false;
          }

          // Example: focused, desired open, connection closed gives a show; desired closed but
          // connection open gives a hide. Without focus only closing is ever done.
          if (mHasFocus) {
            if (mIsKeyboardOpen && !mGlView.mKeyboardConnection.IsOpen()) {
              forceKeyboardOpen = true;
            } else if (mIsKeyboardOpen == false && mGlView.mKeyboardConnection.IsOpen()) {
              forceKeyboardClose = true;
            }
          } else {
            // Always close keyboard if the app is not focused
            if (mIsKeyboardOpen && mGlView.mKeyboardConnection.IsOpen()) {
              forceKeyboardClose = true;
            }
          }

          if (forceKeyboardOpen) {
            DoShowKeyboard();
          }

          // Closing the keyboard is followed by restoring the activity's system UI visibility.
          if (forceKeyboardClose) {
            DoHideKeyboard();

            // Revert system UI visibility to the previous state
            mJavaPlatform.GetMurlActivity().UpdateSystemUIVisibility();
          }
        }

        // Sleeps while nothing can be drawn. This is a single wait per pass, not a loop: any
        // notifyAll, including a spurious wakeup, just leads into another pass that re-checks all
        // flags.
        if ((mIsPaused || mIsSuspended || !mHasSurface || !mHasContext) && mIsRunning) {
          Log.d("Murl", "MurlGLThread::RunLocked(): wait(): p=" + mIsPaused
              + " f=" + mHasFocus
              + " s=" + mHasSurface
              + " c=" + mHasContext
              + " r=" + mIsRunning);

          wait();

          Log.d("Murl", "MurlGLThread::RunLocked(): wait() done");
        }

        // Lets requestExitAndWait end the loop right after its notifyAll instead of drawing
        // another frame.
        if (!mIsRunning) {
          break;
        }
      }

      // Engine drawing loop
      mGlView.CheckStopShaking();

      mGlView.CheckMemory();

      // Re-reads the flags under the monitor, because they may have changed since the synchronized
      // block above was left.
      if (IsDrawLoopRunning()) {
        mGlView.CheckListeners(false, false);

        // Marks a frame in progress so surfaceDestroyed cannot clear the surface flags in the
        // middle of it.
        synchronized (this) {
          mIsSurfaceBusy = true;
        }

        // render
        if (0 == MurlJniBridge.BeginFrame(mNativePlatform)) {
          Log.e("Murl", "MurlGLThread::RunLocked(): BeginFrame() failed");
          mIsRunning = false;
        }

        if (false == SwapBuffers()) {
          Log.e("Murl", "MurlGLThread::RunLocked(): SwapBuffers() failed");
          mIsRunning = false;
        }

        if (0 == MurlJniBridge.EndFrame(mNativePlatform)) {
          mIsRunning = false;
        }

        // Wakes surfaceDestroyed if it is waiting for the frame to finish.
        synchronized (this) {
          mIsSurfaceBusy = false;
          notifyAll();
        }
      }
    }

    // Teardown runs in reverse order of startup; each failure is only logged so the remaining
    // steps still run.
    if (0 == MurlJniBridge.StopEngine(mNativePlatform)) {
      Log.e("Murl", "MurlGLThread::RunLocked(): MurlJniBridge.StopEngine() failed");
    }

    if (0 == MurlJniBridge.DeInitEngine(mNativePlatform)) {
      Log.e("Murl", "MurlGLThread::RunLocked(): MurlJniBridge.DeInitEngine() failed");
    }

    if (0 == MurlJniBridge.DestroyEngine(mNativePlatform)) {
      Log.e("Murl", "MurlGLThread::RunLocked(): MurlJniBridge.DestroyEngine() failed");
    }

    // Deactivate JNI bridge in other classes, which might use any JNI methods
    mGlView.SetJniBridgeActive(false);

    if (0 == MurlJniBridge.DeInitNativePlatform(mNativePlatform)) {
      Log.e("Murl", "MurlGLThread::RunLocked(): MurlJniBridge.DeInitNativePlatform() failed");
    }

    if (!DestroyEglSurface()) {
      Log.e("Murl", "MurlGLThread::RunLocked(): DestroyEglSurface() failed");
    }
    if (!DestroyEglContext()) {
      Log.e("Murl", "MurlGLThread::RunLocked(): DestroyEglContext() failed");
    }

    Log.d("Murl", "MurlGLThread::RunLocked() done");
  }

  /**
   * A frame is drawn only with an EGL window surface and a context, and while the engine is
   * neither paused nor suspended.
   */
  private boolean IsDrawLoopRunning() {
    synchronized (this) {
      return mIsSurfaceCreated && mHasContext && !mIsPaused && !mIsSuspended;
    }
  }

  /**
   * Non-blocking. The EGL surface is requested only when non-zero dimensions are already known;
   * otherwise onWindowResize requests it once a size arrives.
   */
  public void surfaceCreated() {
    synchronized (this) {
      Log.d("Murl", "MurlGLThread::surfaceCreated() ...");

      mHasSurface = true;

      if (mHasDimensions) {
        mSetSurfaceCreated = true;
        notifyAll();
      }

      Log.d("Murl", "MurlGLThread::surfaceCreated() done");
    }
  }

  /**
   * Blocks in two steps: first until any frame in progress has finished, then until the loop has
   * destroyed the EGL window surface, so the native window is not released while EGL still uses
   * it. An interrupt ends either wait early without notice. Focus is cleared as well.
   */
  public void surfaceDestroyed() {
    synchronized (this) {
      Log.d("Murl", "MurlGLThread::surfaceDestroyed(): wait busy ...");

      try {
        // A while loop because notifyAll is also sent for unrelated state changes.
        while (mIsSurfaceBusy) {
          wait();
        }
      } catch (InterruptedException e) {
      }

      Log.d("Murl", "MurlGLThread::surfaceDestroyed(): wait busy done");

      mHasSurface = false;
      mSetSurfaceCreated = false;
      mHasFocus = false;
      notifyAll();

      Log.d("Murl", "MurlGLThread::surfaceDestroyed(): wait destroyed ...");

      try {
        // Returns once the loop's teardown branch, including the forced suspend when there is no
        // offscreen surface, has run.
        while (mIsSurfaceCreated) {
          wait();
        }
      } catch (InterruptedException e) {
      }

      Log.d("Murl", "MurlGLThread::surfaceDestroyed(): wait destroyed done");
    }
  }

  /**
   * Changes no state; it only logs under the monitor.
   */
  public void onRestart() {
    synchronized (this) {
      Log.d("Murl", "MurlGLThread::onRestart() ...");

      Log.d("Murl", "MurlGLThread::onRestart() done");
    }
  }

  /**
   * Requests the resume counterpart of onStop. Before ready it only records the wish. After that
   * it blocks until the loop has resumed the engine when an offscreen surface exists; without one
   * it returns at once and the resume happens at the next window surface creation.
   */
  public void onStart() {
    synchronized (this) {
      Log.d("Murl", "MurlGLThread::onStart() ...");

      if (!mIsReady) {
        // Non-blocking path while not ready

        // Set the initial suspended state
        mSetSuspended = false;

        Log.d("Murl", "MurlGLThread::onStart() done while not ready");
        return;
      }

      if (mIsSuspended) {
        mSetSuspended = false;

        if (mHaveOffscreenSurface) {
          Log.d("Murl", "MurlGLThread::onStart(): trigger resume");

          notifyAll();
          try {
            while (mIsSuspended) {
              wait();
            }
          } catch (InterruptedException e) {
          }
        } else {
          // Delay until we have a surface where we are
          // allowed to render and update

          Log.d("Murl", "MurlGLThread::onStart(): no offscreen surface, delay resume");
        }
      }

      Log.d("Murl", "MurlGLThread::onStart() done");
    }
  }

  /**
   * Requests a suspend and, once ready, blocks until the loop has called SuspendEngine. The loop
   * suspends whether or not an offscreen surface exists, so this wait always has a matching
   * branch.
   */
  public void onStop() {
    synchronized (this) {
      Log.d("Murl", "MurlGLThread::onStop() ...");

      if (!mIsReady) {
        // Non-blocking path while not ready

        // Set the initial suspended state
        mSetSuspended = true;

        Log.d("Murl", "MurlGLThread::onStop() done while not ready");
        return;
      }

      if (!mIsSuspended) {
        mSetSuspended = true;

        notifyAll();
        try {
          while (!mIsSuspended) {
            wait();
          }
        } catch (InterruptedException e) {
        }
      }

      Log.d("Murl", "MurlGLThread::onStop() done");
    }
  }

  /**
   * Same pattern as onStop for the paused state: record the wish before ready, otherwise request
   * and block until the loop has paused the engine.
   */
  public void onPause() {
    synchronized (this) {
      Log.d("Murl", "MurlGLThread::onPause() ...");

      if (!mIsReady) {
        // Non-blocking path while not ready

        // Set the initial paused state
        mSetPaused = true;

        Log.d("Murl", "MurlGLThread::onPause() done while not ready");
        return;
      }

      if (!mIsPaused) {
        mSetPaused = true;

        notifyAll();
        try {
          while (!mIsPaused) {
            wait();
          }
        } catch (InterruptedException e) {
        }
      }

      Log.d("Murl", "MurlGLThread::onPause() done");
    }
  }

  /**
   * Counterpart of onResume to onPause: with an offscreen surface it blocks until the loop
   * continues the engine, without one the continue is deferred to the next window surface
   * creation.
   */
  public void onResume() {
    synchronized (this) {
      Log.d("Murl", "MurlGLThread::onResume() ...");

      if (!mIsReady) {
        // Non-blocking path while not ready

        // Set the initial paused state
        mSetPaused = false;

        Log.d("Murl", "MurlGLThread::onResume() done while not ready");
        return;
      }

      if (mIsPaused) {
        mSetPaused = false;

        if (mHaveOffscreenSurface) {
          Log.d("Murl", "MurlGLThread::onResume(): trigger continue");

          notifyAll();
          try {
            while (mIsPaused) {
              wait();
            }
          } catch (InterruptedException e) {
          }
        } else {
          // Delay until we have a surface where we are
          // allowed to render and update

          Log.d("Murl", "MurlGLThread::onResume(): no offscreen surface, delay continue");
        }
      }

      Log.d("Murl", "MurlGLThread::onResume() done");
    }
  }

  /**
   * Records focus and tells the configuration. On focus loss an open keyboard is hidden directly
   * from the calling thread. When the deactivated run state is "PAUSED", onPause or onResume is
   * called while this monitor is held; Java monitors are reentrant, and their wait releases every
   * hold, so the loop can still run.
   */
  public void onWindowFocusChanged(boolean focus) {
    synchronized (this) {
      Log.d("Murl", "MurlGLThread::onWindowFocusChanged(): focus=" + focus);

      mHasFocus = focus;
      mConfig.WindowFocusChanged(focus);

      if (!focus) {
        if (mIsKeyboardOpen) {
          DoHideKeyboard();
        }

        // Only if the deactivated run state is PAUSED, synchronously pause the engine
        if (mConfig.mDeactivatedAppRunState.compareTo("PAUSED") == 0) {
          Log.d("Murl", "MurlGLThread::onWindowFocusChanged(): call onPause() ...");
          onPause();
          Log.d("Murl", "MurlGLThread::onWindowFocusChanged(): call onPause() done");
        }
      } else
      // Only if the deactivated run state is PAUSED, synchronously resume the engine
      if (mConfig.mDeactivatedAppRunState.compareTo("PAUSED") == 0) {
        Log.d("Murl", "MurlGLThread::onWindowFocusChanged(): call onResume() ...");
        onResume();
        Log.d("Murl", "MurlGLThread::onWindowFocusChanged(): call onResume() done");
      }

      // Wakes the loop so it re-runs the keyboard sync with the new focus value.
      notifyAll();

      Log.d("Murl", "MurlGLThread::onWindowFocusChanged() done");
    }
  }

  /**
   * Acts only when the size actually changes. Example: 720x1280 to 1080x1920 marks the surface
   * changed and, if a surface exists, requests it, so the loop rebuilds the EGL surface and calls
   * Resize. A change to 0x0 clears the request without notifying; the loop sees it on its next
   * pass.
   */
  public void onWindowResize(int w, int h) {
    synchronized (this) {
      Log.d("Murl", "MurlGLThread::onWindowResize(): w=" + w + " h=" + h);

      if (w != mWidth || h != mHeight) {
        mWidth = w;
        mHeight = h;

        if (mWidth != 0 && mHeight != 0) {
          mHasSurfaceChanged = true;
          mHasDimensions = true;
          if (mHasSurface) {
            mSetSurfaceCreated = true;
            notifyAll();
          }
        } else {
          mHasDimensions = false;
          mSetSurfaceCreated = false;
        }
      }

      Log.d("Murl", "MurlGLThread::onWindowResize() done");
    }
  }

  /**
   * Asks the loop to drop the window surface, waits for that, then stops the loop and joins the
   * thread. If interrupted during join, the interrupt flag is set again for the caller.
   */
  public void requestExitAndWait() {
    Log.d("Murl", "MurlGLThread::requestExitAndWait() ...");

    synchronized (this) {
      mSetSurfaceCreated = false;
      notifyAll();

      try {
        while (mIsSurfaceCreated) {
          wait();
        }
      } catch (InterruptedException e) {
      }

      // Cleared only after the surface is gone, so the loop's surface teardown (and the forced
      // suspend without an offscreen surface) runs before the loop exits.
      mIsRunning = false;
      notifyAll();
    }

    try {
      join();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }

    Log.d("Murl", "MurlGLThread::requestExitAndWait() done");
  }

  /**
   * Returns 0 when the query fails, so a failed read looks the same as an attribute of size 0.
   */
  private int GetConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute) {
    int[] value = new int[1];
    return egl.eglGetConfigAttrib(display, config, attribute, value) ? value[0] : 0;
  }

  /**
   * Copies the chosen config's bit depths into mConfig, where the native side reads them through
   * SetNativeBackBufferConfig.
   */
  private void ApplyEglConfig(EGL10 egl, EGLDisplay display, EGLConfig config) {
    int r = GetConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE);
    int g = GetConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE);
    int b = GetConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE);
    int a = GetConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE);
    int d = GetConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE);
    int s = GetConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE);

    mConfig.mDisplaySurfaceRedBits = r;
    mConfig.mDisplaySurfaceGreenBits = g;
    mConfig.mDisplaySurfaceBlueBits = b;
    mConfig.mDisplaySurfaceAlphaBits = a;
    mConfig.mDisplaySurfaceDepthBits = d;
    mConfig.mDisplaySurfaceStencilBits = s;
  }

  /**
   * Logging only; each short key in the line stands for the attribute queried just above it, in
   * the same order.
   */
  private void DumpEglConfig(EGL10 egl, EGLDisplay display, EGLConfig config) {
    int rt = GetConfigAttrib(egl, display, config, EGL10.EGL_RENDERABLE_TYPE);
    int bs = GetConfigAttrib(egl, display, config, EGL10.EGL_BUFFER_SIZE);
    int lv = GetConfigAttrib(egl, display, config, EGL10.EGL_LEVEL);
    int nv = GetConfigAttrib(egl, display, config, EGL10.EGL_NATIVE_VISUAL_TYPE);
    int tt = GetConfigAttrib(egl, display, config, EGL10.EGL_TRANSPARENT_TYPE);
    int id = GetConfigAttrib(egl, display, config, EGL10.EGL_CONFIG_ID);
    int cc = GetConfigAttrib(egl, display, config, EGL10.EGL_CONFIG_CAVEAT);
    int nr = GetConfigAttrib(egl, display, config, EGL10.EGL_NATIVE_RENDERABLE);
    int sb = GetConfigAttrib(egl, display, config, EGL10.EGL_SAMPLE_BUFFERS);
    int ns = GetConfigAttrib(egl, display, config, EGL10.EGL_SAMPLES);
    int st = GetConfigAttrib(egl, display, config, EGL10.EGL_SURFACE_TYPE);
    int d = GetConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE);
    int s = GetConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE);
    int r = GetConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE);
    int g = GetConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE);
    int b = GetConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE);
    int a = GetConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE);

    String str = "";
    str += " rt=" + rt;
    str += " bs=" + bs;
    str += " lv=" + lv;
    str += " nv=" + nv;
    str += " tt=" + tt;
    str += " id=" + id;
    str += " cc=" + cc;
    str += " nr=" + nr;
    str += " sb=" + sb;
    str += " ns=" + ns;
    str += " st=" + st;
    str += " d=" + d;
    str += " s=" + s;
    str += " r=" + r;
    str += " g=" + g;
    str += " b=" + b;
    str += " a=" + a;

    Log.d("Murl", str);
  }

  /**
   * Tries GLES 2.0 attribute lists from most to least demanding, then falls back to GLES 1.1, then
   * makes a 16x16 offscreen surface (pbuffer, else pixmap) and makes the context current on it.
   * Sets mGlEsVersion, mEglConfig, mHasContext and mHaveOffscreenSurface, and returns false only
   * when no context could be created.
   */
  private boolean CreateEglContext() {
    int EGL_CONTEXT_CLIENT_VERSION = 0x3098; // not defined in EGL10

    int EGL_OPENGL_ES2_BIT = 0x0004;
    int[] version = new int[2];

    final int[] configSpecEs11 = {
        EGL10.EGL_DEPTH_SIZE, 16,
        EGL10.EGL_NONE
      };

    // Ordered from richest to plainest: multisample, RGBA8, RGB8, stencil only, depth only; the
    // trailing null ends the search loop.
    int[][] configSpecEs20 = {
        // multisample config
        {
          EGL10.EGL_DEPTH_SIZE, 16,
          EGL10.EGL_RED_SIZE, 8,
          EGL10.EGL_GREEN_SIZE, 8,
          EGL10.EGL_BLUE_SIZE, 8,
          EGL10.EGL_ALPHA_SIZE, 8,
          EGL10.EGL_STENCIL_SIZE, 8,
          EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
          EGL10.EGL_SAMPLE_BUFFERS, 1,
          EGL10.EGL_SAMPLES, mNumSamples,
          EGL10.EGL_NONE
        },
        {
          EGL10.EGL_DEPTH_SIZE, 16,
          EGL10.EGL_RED_SIZE, 8,
          EGL10.EGL_GREEN_SIZE, 8,
          EGL10.EGL_BLUE_SIZE, 8,
          EGL10.EGL_ALPHA_SIZE, 8,
          EGL10.EGL_STENCIL_SIZE, 8,
          EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
          EGL10.EGL_NONE
        },
        {
          EGL10.EGL_DEPTH_SIZE, 16,
          EGL10.EGL_RED_SIZE, 8,
          EGL10.EGL_GREEN_SIZE, 8,
          EGL10.EGL_BLUE_SIZE, 8,
          EGL10.EGL_STENCIL_SIZE, 8,
          EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
          EGL10.EGL_NONE
        },
        {
          EGL10.EGL_DEPTH_SIZE, 16,
          EGL10.EGL_STENCIL_SIZE, 8,
          EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
          EGL10.EGL_NONE
        },
        {
          EGL10.EGL_DEPTH_SIZE, 16,
          EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
          EGL10.EGL_NONE
        },
        null
      };

    // Example: mNumSamples 1 starts at index 1 and skips multisampling; mNumSamples 4 starts at
    // index 0, which asks for one sample buffer with 4 samples.
    int firstEs20Config = 0;
    if (mNumSamples <= 1) {
      Log.d("Murl", "MurlGLThread::CreateEglContext(): Disabling multisample configuration");
      firstEs20Config = 1;
    } else {
      Log.d("Murl", "MurlGLThread::CreateEglContext(): Enabling multisample configuration with "
          + mNumSamples + " samples");
    }
    EGLContext context = null;
    mEgl = (EGL10) EGLContext.getEGL();

    mEglDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

    mEgl.eglInitialize(mEglDisplay, version);

    int[] num_config = new int[1];
    // Called with a null array only to count the configs; the second call below fetches them for
    // logging.
    mEgl.eglGetConfigs(mEglDisplay, null, 0, num_config);

    Log.d("Murl", "MurlGLThread::CreateEglContext(): total # of configs: " + num_config[0]);

    // dump all configurations
    if (num_config[0] > 0) {
      EGLConfig[] configs = new EGLConfig[num_config[0]];
      mEgl.eglGetConfigs(mEglDisplay, configs, num_config[0], num_config);
      for (int i = 0; i < num_config[0]; i++) {
        DumpEglConfig(mEgl, mEglDisplay, configs[i]);
      }
    }

    mEglContext = null;

    // Try to create a new GLES 2.0 context
    if (mGlEsVersion == 0 || mGlEsVersion == 20) {
      // Stops at the first list that yields a context or at the null entry.
      for (int n = firstEs20Config; null == mEglContext && null != configSpecEs20[n]; n += 1) {
        Log.d("Murl", "MurlGLThread::CreateEglContext(): Trying to choose GLES 2.0 config #" + n);

        // Two calls: the first counts the matches, the second fills an array of that size.
        mEgl.eglChooseConfig(mEglDisplay, configSpecEs20[n], null, 0, num_config);
        Log.d("Murl", "MurlGLThread::CreateEglContext(): # configs: " + num_config[0]);

        EGLConfig[] configs = new EGLConfig[num_config[0]];
        mEgl.eglChooseConfig(mEglDisplay, configSpecEs20[n], configs, num_config[0], num_config);

        for (int i = 0; i < num_config[0]; i++) {
          DumpEglConfig(mEgl, mEglDisplay, configs[i]);
        }

        if (num_config[0] > 0) {
          Log.d("Murl", "MurlGLThread::CreateEglContext(): Using GLES 2.0 config");
          // The first matching config is used; the others are only logged.
          mEglConfig = configs[0];
          int[] gl2Attribs = {
              EGL_CONTEXT_CLIENT_VERSION, 2,
              EGL10.EGL_NONE
            };
          context = mEgl.eglCreateContext(mEglDisplay, mEglConfig, EGL10.EGL_NO_CONTEXT,
              gl2Attribs);
          if (null != context) {
            Log.d("Murl", "MurlGLThread::CreateEglContext(): Created GLES 2.0 context");
            mEglContext = context;
            mGlEsVersion = 20;

            ApplyEglConfig(mEgl, mEglDisplay, mEglConfig);
            DumpEglConfig(mEgl, mEglDisplay, mEglConfig);
          }
        }

      }
    }

    // As a second try, create a GLES 1.1 context
    if (null == mEglContext) {
      // Only one config is fetched here, and no client-version attribute is passed, so the context
      // gets the default version.
      EGLConfig[] configs = new EGLConfig[1];

      Log.w("Murl", "MurlGLThread::CreateEglContext(): GLES 2.0 config not available, switching to GLES 1.1");
      mEgl.eglChooseConfig(mEglDisplay, configSpecEs11, configs, 1, num_config);

      if (num_config[0] > 0) {
        Log.d("Murl", "MurlGLThread::CreateEglContext(): Using GLES 1.1 config");

        mEglConfig = configs[0];
        context = mEgl.eglCreateContext(mEglDisplay, mEglConfig, EGL10.EGL_NO_CONTEXT, null);
        if (null == context) {
          Log.e("Murl", "MurlGLThread::CreateEglContext(): Failed to create GLES 1.1 context");
        } else {
          Log.d("Murl", "MurlGLThread::CreateEglContext(): Created GLES 1.1 context");
          mEglContext = context;
          mGlEsVersion = 11;

          ApplyEglConfig(mEgl, mEglDisplay, mEglConfig);
          DumpEglConfig(mEgl, mEglDisplay, mEglConfig);
        }
      } else {
        Log.i("Murl", "MurlGLThread::CreateEglContext(): GLES 1.1 config not available");
      }
    }

    boolean fail = false;
    if (null == mEglContext) {
      Log.e("Murl", "MurlGLThread::CreateEglContext(): Failed to create GLES context");
      fail = true;
    } else {
      // A tiny offscreen surface gives the context something to be current on while no window
      // exists, which lets the engine start and resume without a window.
      int[] attr = {
          EGL10.EGL_WIDTH, 16,
          EGL10.EGL_HEIGHT, 16,
          EGL10.EGL_NONE
        };

      mHaveOffscreenSurface = false;

      // First try to create a pbuffer surface
      mEglOffscreenSurface = mEgl.eglCreatePbufferSurface(mEglDisplay, mEglConfig, attr);

      if (mEglOffscreenSurface != EGL10.EGL_NO_SURFACE) {
        Log.d("Murl", "MurlGLThread::CreateEglContext(): Have offscreen pbuffer surface");
        mHaveOffscreenSurface = true;
      } else {
        Log.d("Murl", "MurlGLThread::CreateEglContext(): No pbuffer offscreen surface, trying pixmap surface");

        // Next, try to create a pixmap surface
        mOffscreenBitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        mEglOffscreenSurface = mEgl.eglCreatePixmapSurface(mEglDisplay, mEglConfig, mOffscreenBitmap, attr);

        if (mEglOffscreenSurface != EGL10.EGL_NO_SURFACE) {
          Log.d("Murl", "MurlGLThread::CreateEglContext(): Have offscreen pixmap surface");
          mHaveOffscreenSurface = true;
        } else {
          Log.d("Murl", "MurlGLThread::CreateEglContext(): No pixmap offscreen surface, using delay fallback");
          mOffscreenBitmap = null;
        }
      }

      // When both offscreen attempts failed this is EGL_NO_SURFACE and no context is left current
      // until a window surface arrives.
      mEglSurface = mEglOffscreenSurface;

      if (mEglSurface != EGL10.EGL_NO_SURFACE) {
        mEgl.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext);
      } else {
        mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
            EGL10.EGL_NO_CONTEXT);
      }

      // Set even when no surface is current, since the context itself exists.
      mHasContext = true;
    }

    return !fail;
  }

  /**
   * Destroys the window surface, the context and the display connection, and resets the version so
   * a following CreateEglContext starts from GLES 2.0 again. Always returns true.
   */
  public boolean DestroyEglContext() {
    DestroyEglSurface();

    if (null != mEglContext) {
      mEgl.eglDestroyContext(mEglDisplay, mEglContext);
      mEglContext = null;
    }

    if (null != mEglDisplay) {
      mEgl.eglTerminate(mEglDisplay);
      mEglDisplay = null;
    }

    mGlEsVersion = 0;

    mHasContext = false;

    return true;
  }

  /**
   * Replaces any existing window surface with a new one on the view's holder and makes it current.
   * glFinish completes pending work before the current surface changes. Returns false only when no
   * context exists; a failed window surface creation is logged.
   */
  private boolean CreateEglSurface() {
    boolean fail = false;

    if (null == mEglContext) {
      Log.e("Murl", "MurlGLThread::CreateEglSurface(): No context available");
      fail = true;
    } else {
      DestroyEglSurface();

      Log.d("Murl", "MurlGLThread::CreateEglSurface(): eglCreateWindowSurface() ...");

      mEglWindowSurface = mEgl.eglCreateWindowSurface(mEglDisplay, mEglConfig, mGlView.mHolder, null);
      if (mEglWindowSurface == EGL10.EGL_NO_SURFACE) {
        Log.d("Murl", "MurlGLThread::CreateEglSurface(): eglCreateWindowSurface() failed");
      } else {
        Log.d("Murl", "MurlGLThread::CreateEglSurface(): eglCreateWindowSurface() done");
      }

      GL10 gl = (GL10) mEglContext.getGL();
      gl.glFinish();

      mEglSurface = mEglWindowSurface;
      mEgl.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext);

      Log.d("Murl", "MurlGLThread::CreateEglSurface(): Vendor=" + gl.glGetString(GL10.GL_VENDOR));
      Log.d("Murl", "MurlGLThread::CreateEglSurface(): Renderer=" + gl.glGetString(GL10.GL_RENDERER));
      Log.d("Murl", "MurlGLThread::CreateEglSurface(): Version=" + gl.glGetString(GL10.GL_VERSION));
      Log.d("Murl", "MurlGLThread::CreateEglSurface(): Extensions="
          + gl.glGetString(GL10.GL_EXTENSIONS));
    }

    return !fail;
  }

  /**
   * The window surface is current while drawing, so the offscreen surface (or none) is made
   * current first, then the window surface is destroyed. With no window surface it does nothing;
   * it returns false only when no context exists.
   */
  public boolean DestroyEglSurface() {
    boolean fail = false;

    if (null == mEglContext) {
      Log.e("Murl", "MurlGLThread::DestroyEglSurface(): No context available");
      fail = true;
    } else if (null != mEglWindowSurface) {
      GL10 gl = (GL10) mEglContext.getGL();
      gl.glFinish();

      mEglSurface = mEglOffscreenSurface;
      if (mEglSurface != EGL10.EGL_NO_SURFACE) {
        mEgl.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext);
      } else {
        mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
            EGL10.EGL_NO_CONTEXT);
      }

      Log.d("Murl", "MurlGLThread::DestroyEglSurface(): eglDestroySurface() ...");

      if (false == mEgl.eglDestroySurface(mEglDisplay, mEglWindowSurface)) {
        Log.d("Murl", "MurlGLThread::DestroyEglSurface(): eglDestroySurface() failed");
      } else {
        Log.d("Murl", "MurlGLThread::DestroyEglSurface(): eglDestroySurface() done");
      }

      mEglWindowSurface = null;
    }

    return !fail;
  }

  /**
   * Enables every write mask first so a mask left by earlier drawing cannot keep colour, depth or
   * stencil from being cleared. Leaves depth testing enabled.
   */
  public boolean ClearSurface() {
    synchronized (this) {
      GL10 gl = (GL10) mEglContext.getGL();

      gl.glEnable(GL10.GL_DEPTH_TEST);

      gl.glColorMask(true, true, true, true);
      gl.glDepthMask(true);
      gl.glStencilMask(0xff);

      gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT
          | GL10.GL_STENCIL_BUFFER_BIT);

      return true;
    }
  }

  /**
   * Swaps only when the window surface is current; offscreen frames are not swapped. eglGetError
   * also resets the pending error, so a skipped frame lets the next one swap. Always returns true.
   */
  public boolean SwapBuffers() {
    synchronized (this) {
      if (null != mEglDisplay && null != mEglSurface) {
        if (mEglSurface == mEglWindowSurface) {
          // Skip swapping while an EGL error is pending
          if (mEgl.eglGetError() == EGL10.EGL_SUCCESS) {
            mEgl.eglSwapBuffers(mEglDisplay, mEglSurface);
          }
        }
      }

      return true;
    }
  }

  /**
   * Only records the wish; the loop performs the actual show on its next keyboard pass. Without a
   * connection nothing changes.
   */
  public synchronized void ShowKeyboard() {
    if (null != mGlView.mKeyboardConnection) {
      mIsKeyboardOpen = true;
    }
  }

  public synchronized void HideKeyboard() {
    if (null != mGlView.mKeyboardConnection) {
      mIsKeyboardOpen = false;
    }
  }

  /**
   * Marks the keyboard busy so the loop issues no further request, then asks the input method
   * manager to show the keyboard. Busy is cleared by the result callback, or at once when the
   * request was not accepted.
   */
  public void DoShowKeyboard() {
    Log.d("Murl", "MurlGLThread::DoShowKeyboard() ...");

    mIsKeyboardBusy = true;
    mGlView.mKeyboardConnection.SetOpen(true);

    InputMethodManager imm = (InputMethodManager) mGlView.getContext().getSystemService(
        Context.INPUT_METHOD_SERVICE);

    boolean ret = imm.showSoftInput(mGlView, InputMethodManager.SHOW_FORCED,
                                    new ResultReceiver(null) {
      @Override
      protected void onReceiveResult(int resultCode, Bundle resultData) {
        Log.d("Murl", "MurlGLThread::DoShowKeyboard(): onReceiveResult=" + resultCode);
        mIsKeyboardBusy = false;
      }
    });

    Log.d("Murl", "MurlGLThread::DoShowKeyboard(), ret=" + ret);

    if (!ret) {
      mIsKeyboardBusy = false;
    }

    Log.d("Murl", "MurlGLThread::DoShowKeyboard() done");
  }

  /**
   * Mirrors DoShowKeyboard for hiding, using the view's window token; also called directly from
   * onWindowFocusChanged when focus is lost.
   */
  public void DoHideKeyboard() {
    Log.d("Murl", "MurlGLThread::DoHideKeyboard() ...");

    mIsKeyboardBusy = true;
    mGlView.mKeyboardConnection.SetOpen(false);

    InputMethodManager imm = (InputMethodManager) mGlView.getContext().getSystemService(
        Context.INPUT_METHOD_SERVICE);

    boolean ret = imm.hideSoftInputFromWindow(mGlView.getWindowToken(), 0,
                                              new ResultReceiver(null) {
      @Override
      protected void onReceiveResult(int resultCode, Bundle resultData) {
        Log.d("Murl", "MurlGLThread::DoHideKeyboard(): onReceiveResult=" + resultCode);
        mIsKeyboardBusy = false;
      }
    });

    Log.d("Murl", "MurlGLThread::DoHideKeyboard(), ret=" + ret);

    if (!ret) {
      mIsKeyboardBusy = false;
    }

    Log.d("Murl", "MurlGLThread::DoHideKeyboard() done");
  }

  /**
   * Unsynchronized write picked up by the loop on its next keyboard pass, as long as a connection
   * exists and no request is in flight.
   */
  public void ForceKeyboardUpdate() {
    mForceKeyboardUpdate = true;
  }
}
