// Stand-in for the game's native engine (not part of this repository): answers the native methods
// of MurlJniBridge. Lifecycle calls return 1 (the callers treat 0 as failure) and move
// NativeEngine.state; every call from Java is recorded in NativeEngine without the platform pointer,
// except the per-frame calls, the Is*Requested polls and the Get* getters.
package nativeengine;

import at.ixrelix.murl.MurlConfiguration;
import at.ixrelix.murl.MurlJniBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The run-state calls keep the other flag. PauseEngine while suspended gives setRunState(true,
 * true), so the state stays SUSPENDED; ResumeEngine then gives setRunState(true, false) and the
 * state becomes PAUSED. CreateEngine clears both flags and stores its flags as the GL ES version
 * that GetGlEsVersion reports. InitNativePlatform, SetNativePlatformConfig and Resize store the
 * size that the two size getters return. EndFrame is the only call that counts frames.
 */
@Implements(MurlJniBridge.class)
public class ShadowMurlJniBridge {

    @Implementation
    protected static long CreateNativePlatform(String[] jniClassList) {
        NativeEngine.record("CreateNativePlatform", (Object) jniClassList);
        synchronized (NativeEngine.class) {
            return NativeEngine.sNextPlatform++;
        }
    }

    @Implementation
    protected static void DestroyNativePlatform(long ptr) {
        NativeEngine.record("DestroyNativePlatform", ptr);
    }

    private static int lifecycle(String name, String newState) {
        NativeEngine.record(name);
        NativeEngine.state = newState;
        return 1;
    }

    @Implementation
    protected static int CreateEngine(long ptr, int flags) {
        NativeEngine.record("CreateEngine", flags);
        NativeEngine.sGlEsVersion = flags;
        NativeEngine.sPaused = NativeEngine.sSuspended = false;
        NativeEngine.state = "CREATED";
        return 1;
    }

    @Implementation protected static int InitEngine(long ptr) { return lifecycle("InitEngine", "INITIALISED"); }
    @Implementation protected static int DeInitEngine(long ptr) { return lifecycle("DeInitEngine", "DEINITIALISED"); }
    @Implementation protected static int StopEngine(long ptr) { return lifecycle("StopEngine", "STOPPED"); }
    @Implementation protected static int DestroyEngine(long ptr) { return lifecycle("DestroyEngine", "DESTROYED"); }

    private static int runState(String name, boolean paused, boolean suspended) {
        NativeEngine.record(name);
        NativeEngine.setRunState(paused, suspended);
        return 1;
    }

    @Implementation protected static int StartEngine(long ptr) { return runState("StartEngine", false, false); }
    @Implementation protected static int ContinueEngine(long ptr) { return runState("ContinueEngine", false, NativeEngine.sSuspended); }
    @Implementation protected static int PauseEngine(long ptr) { return runState("PauseEngine", true, NativeEngine.sSuspended); }
    @Implementation protected static int ResumeEngine(long ptr) { return runState("ResumeEngine", NativeEngine.sPaused, false); }
    @Implementation protected static int SuspendEngine(long ptr) { return runState("SuspendEngine", NativeEngine.sPaused, true); }

    @Implementation
    protected static int DeInitNativePlatform(long ptr) {
        NativeEngine.record("DeInitNativePlatform");
        return 1;
    }

    private static int config(String name, MurlConfiguration config) {
        NativeEngine.record(name, config.mDisplaySurfaceWidth, config.mDisplaySurfaceHeight);
        NativeEngine.sWidth = config.mDisplaySurfaceWidth;
        NativeEngine.sHeight = config.mDisplaySurfaceHeight;
        return 1;
    }

    @Implementation protected static int InitNativePlatform(long ptr, MurlConfiguration nativeConfig) { return config("InitNativePlatform", nativeConfig); }
    @Implementation protected static int SetNativePlatformConfig(long ptr, MurlConfiguration nativeConfig) { return config("SetNativePlatformConfig", nativeConfig); }
    @Implementation protected static int GetNativePlatformConfig(long ptr, MurlConfiguration nativeConfig) { return 1; }

    @Implementation
    protected static int SetNativeBackBufferConfig(long ptr, MurlConfiguration nativeBackBuffer) {
        NativeEngine.record("SetNativeBackBufferConfig");
        return 1;
    }

    @Implementation protected static int BeginFrame(long ptr) { return 1; }

    @Implementation
    protected static int EndFrame(long ptr) {
        NativeEngine.frames.incrementAndGet();
        return 1;
    }

    // the engine keeps the context it was created with (the version handed to CreateEngine, one sample):
    @Implementation protected static int GetNumberOfAntialiasSamples(long ptr) { return 1; }
    @Implementation protected static int GetGlEsVersion(long ptr) { return NativeEngine.sGlEsVersion; }
    @Implementation protected static int GetDisplaySurfaceWidth(long ptr) { return NativeEngine.sWidth; }
    @Implementation protected static int GetDisplaySurfaceHeight(long ptr) { return NativeEngine.sHeight; }

    @Implementation
    protected static int Resize(long ptr, int newWidth, int newHeight) {
        NativeEngine.record("Resize", newWidth, newHeight);
        NativeEngine.sWidth = newWidth;
        NativeEngine.sHeight = newHeight;
        return 1;
    }

    @Implementation protected static boolean IsAccelerometerRequested(long ptr) { return NativeEngine.accelerometerRequested; }
    @Implementation protected static boolean IsGyroscopeRequested(long ptr) { return NativeEngine.gyroscopeRequested; }
    @Implementation protected static boolean IsHeadingRequested(long ptr) { return NativeEngine.headingRequested; }
    @Implementation protected static boolean IsLocationRequested(long ptr) { return NativeEngine.locationRequested; }
    @Implementation protected static float GetRequestedLocationAccuracy(long ptr) { return NativeEngine.locationAccuracy; }
    @Implementation protected static float GetRequestedLocationDistanceFilter(long ptr) { return NativeEngine.locationDistanceFilter; }

    @Implementation protected static void SetMemoryWarning(long ptr, boolean showsMemoryWarning) { NativeEngine.record("SetMemoryWarning", showsMemoryWarning); }
    @Implementation protected static void RawButtonDown(long ptr, int id) { NativeEngine.record("RawButtonDown", id); }
    @Implementation protected static void RawButtonUp(long ptr, int id) { NativeEngine.record("RawButtonUp", id); }
    @Implementation protected static void TouchDown(long ptr, int touchId, float mx, float my) { NativeEngine.record("TouchDown", touchId, mx, my); }
    @Implementation protected static void TouchMove(long ptr, int touchId, float mx, float my) { NativeEngine.record("TouchMove", touchId, mx, my); }
    @Implementation protected static void TouchUp(long ptr, int touchId, float mx, float my) { NativeEngine.record("TouchUp", touchId, mx, my); }
    @Implementation protected static void TouchCancel(long ptr, int touchId) { NativeEngine.record("TouchCancel", touchId); }
    @Implementation protected static void AccelerometerChanged(long ptr, float vx, float vy, float vz) { NativeEngine.record("AccelerometerChanged", vx, vy, vz); }
    @Implementation protected static void OrientationChanged(long ptr, int x, int y) { NativeEngine.record("OrientationChanged", x, y); }
    @Implementation protected static void StartedShaking(long ptr) { NativeEngine.record("StartedShaking"); }
    @Implementation protected static void StoppedShaking(long ptr) { NativeEngine.record("StoppedShaking"); }

    @Implementation protected static void UrlRequestNotifyResponseData(long ptr, long requestId, byte[] data, long requestResponse) { NativeEngine.record("UrlRequestNotifyResponseData", requestId, data, requestResponse); }
    @Implementation protected static void UrlRequestFinished(long ptr, long requestId) { NativeEngine.record("UrlRequestFinished", requestId); }
    @Implementation protected static void UrlRequestRejected(long ptr, long requestId) { NativeEngine.record("UrlRequestRejected", requestId); }
    @Implementation protected static void KeyboardInputStr(long ptr, String userInput) { NativeEngine.record("KeyboardInputStr", userInput); }
    @Implementation protected static void KeyboardInputCode(long ptr, int virtualKeyCode) { NativeEngine.record("KeyboardInputCode", virtualKeyCode); }

    @Implementation protected static void SetAccelerometerAvailable(long ptr, boolean available) { NativeEngine.record("SetAccelerometerAvailable", available); }
    @Implementation protected static void SetGyroscopeAvailable(long ptr, boolean available) { NativeEngine.record("SetGyroscopeAvailable", available); }
    @Implementation protected static void SetLocationAvailable(long ptr, boolean available) { NativeEngine.record("SetLocationAvailable", available); }
    @Implementation protected static void SetHeadingAvailable(long ptr, boolean available) { NativeEngine.record("SetHeadingAvailable", available); }
    @Implementation protected static void HeadingChanged(long ptr, float xVector, float yVector, float zVector, float direction, float range) { NativeEngine.record("HeadingChanged", xVector, yVector, zVector, direction, range); }
    @Implementation protected static void GyroscopeChanged(long ptr, float x, float y, float z) { NativeEngine.record("GyroscopeChanged", x, y, z); }
    @Implementation protected static void LocationStatusChanged(long ptr, int locationStatus) { NativeEngine.record("LocationStatusChanged", locationStatus); }

    @Implementation
    protected static void LocationChanged(long ptr, double longitude, double latitude, double altitude, float horizontalAccuracy, float verticalAccuracy, float speed) {
        NativeEngine.record("LocationChanged", longitude, latitude, altitude, horizontalAccuracy, verticalAccuracy, speed);
    }

    @Implementation protected static void AppStoreConnected(long ptr) { NativeEngine.record("AppStoreConnected"); }
    @Implementation protected static void AppStoreError(long ptr, String errorString) { NativeEngine.record("AppStoreError", errorString); }

    @Implementation
    protected static void AppStoreProductUpdate(long ptr, String sku, String headline, String description, String priceString, String localCurrency, String localPriceString, int isConsumeable, byte[] nativeSKUDetailsPtr, byte[] nativePendingPurchasePtr) {
        NativeEngine.record("AppStoreProductUpdate", sku, headline, description, priceString, localCurrency, localPriceString, isConsumeable, nativeSKUDetailsPtr, nativePendingPurchasePtr);
    }

    @Implementation protected static void AppStoreProductUpdateStatus(long ptr, String sku, int statusCode) { NativeEngine.record("AppStoreProductUpdateStatus", sku, statusCode); }

    @Implementation
    protected static void AppStoreProductUpdateStatusReceipt(long ptr, String productID, int statusCode, byte[] nativeStatusReceiptPtr, byte[] nativeTransactionReceiptPtr) {
        NativeEngine.record("AppStoreProductUpdateStatusReceipt", productID, statusCode, nativeStatusReceiptPtr, nativeTransactionReceiptPtr);
    }

    @Implementation protected static void AppStoreProductInvalid(long ptr, String sku) { NativeEngine.record("AppStoreProductInvalid", sku); }
    @Implementation protected static void AppStoreProductPurchaseError(long ptr, String sku, String errorString) { NativeEngine.record("AppStoreProductPurchaseError", sku, errorString); }
    @Implementation protected static void SystemDialogClosed(long ptr, int dialogId, int returnValue) { NativeEngine.record("SystemDialogClosed", dialogId, returnValue); }
}
