// Stand-in for the device's EGL/GL (android's native implementation cannot load under Robolectric):
// one display with one config (RGBA 8888, depth 16, stencil 8, GLES 1.x and 2.0, window, pbuffer and
// pixmap surfaces); contexts and surfaces are plain objects (android's EGLContextImpl etc.);
// eglSwapBuffers is paced like a display refresh. eglGetError is always EGL_SUCCESS.
package com.google.android.gles_jni;

import android.graphics.Rect;
import android.view.SurfaceHolder;

import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Every call ignores its display argument and answers for the one display. The binding set by
 * eglMakeCurrent lives in fields shared by all threads, unlike EGL, where each thread has its own
 * current context and surfaces.
 */
public class EGLImpl implements EGL10 {
    private static final int EGL_OPENGL_ES_BIT = 0x0001, EGL_OPENGL_ES2_BIT = 0x0004;
    // Robolectric answers System.nanoTime with its paused clock, so each swap sleeps one frame
    private static final long FRAME_MS = 16;

    // attribute/value pairs of the one config
    private static final int[] CONFIG_ATTRIBS = {
        EGL_CONFIG_ID, 1, EGL_BUFFER_SIZE, 32, EGL_RED_SIZE, 8, EGL_GREEN_SIZE, 8, EGL_BLUE_SIZE, 8,
        EGL_ALPHA_SIZE, 8, EGL_DEPTH_SIZE, 16, EGL_STENCIL_SIZE, 8, EGL_SAMPLE_BUFFERS, 0, EGL_SAMPLES, 0,
        EGL_LEVEL, 0, EGL_NATIVE_RENDERABLE, 0, EGL_NATIVE_VISUAL_TYPE, 0, EGL_TRANSPARENT_TYPE, EGL_NONE,
        EGL_CONFIG_CAVEAT, EGL_NONE, EGL_SURFACE_TYPE, EGL_WINDOW_BIT | EGL_PBUFFER_BIT | EGL_PIXMAP_BIT,
        EGL_RENDERABLE_TYPE, EGL_OPENGL_ES_BIT | EGL_OPENGL_ES2_BIT
    };

    private static class SurfaceInfo {
        final Object window;
        final int width, height;

        SurfaceInfo(Object window, int width, int height) {
            this.window = window;
            this.width = width;
            this.height = height;
        }
    }

    private final EGLDisplay mDisplay = new EGLDisplayImpl(1);
    private final EGLConfig mConfig = new EGLConfigImpl(1);
    private final Map<EGLSurface, SurfaceInfo> mSurfaces = new HashMap<>();
    private long mNextHandle = 1;
    private EGLDisplay mCurrentDisplay = EGL_NO_DISPLAY;
    private EGLSurface mCurrentDraw = EGL_NO_SURFACE, mCurrentRead = EGL_NO_SURFACE;
    private EGLContext mCurrentContext = EGL_NO_CONTEXT;

    public synchronized EGLDisplay eglGetDisplay(Object native_display) { return mDisplay; }

    public boolean eglInitialize(EGLDisplay display, int[] major_minor) {
        if (major_minor != null) {
            major_minor[0] = 1;
            major_minor[1] = 4;
        }
        return true;
    }

    /**
     * Leaves the display usable, whereas EGL marks a terminated display uninitialised until
     * eglInitialize is called again.
     */
    public boolean eglTerminate(EGLDisplay display) { return true; }

    private static int attrib(int[] attribs, int attribute, int otherwise) {
        for (int i = 0; attribs != null && i + 1 < attribs.length && attribs[i] != EGL_NONE; i += 2)
            if (attribs[i] == attribute)
                return attribs[i + 1];
        return otherwise;
    }

    public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
        int v = attrib(CONFIG_ATTRIBS, attribute, Integer.MIN_VALUE);
        if (v == Integer.MIN_VALUE)
            return false;
        value[0] = v;
        return true;
    }

    /**
     * Each requested attribute is taken as a minimum, except the two bit masks; attributes the
     * config does not list always pass, and EGL_CONFIG_ID or EGL_LEVEL are not matched exactly as
     * EGL requires.
     */
    private static boolean matches(int[] attribs) {
        for (int i = 0; attribs != null && i + 1 < attribs.length && attribs[i] != EGL_NONE; i += 2) {
            int want = attribs[i + 1];
            int have = attrib(CONFIG_ATTRIBS, attribs[i], want);
            boolean mask = attribs[i] == EGL_SURFACE_TYPE || attribs[i] == EGL_RENDERABLE_TYPE;
            if (want != EGL_DONT_CARE && (mask ? (have & want) != want : have < want))
                return false;
        }
        return true;
    }

    private boolean configs(boolean match, EGLConfig[] configs, int config_size, int[] num_config) {
        int n = match ? 1 : 0;
        if (configs != null) {
            n = Math.min(n, config_size);
            if (n > 0)
                configs[0] = mConfig;
        }
        num_config[0] = n;
        return true;
    }

    public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int config_size, int[] num_config) {
        return configs(true, configs, config_size, num_config);
    }

    public boolean eglChooseConfig(EGLDisplay display, int[] attrib_list, EGLConfig[] configs, int config_size, int[] num_config) {
        return configs(matches(attrib_list), configs, config_size, num_config);
    }

    /**
     * Ignores the config, share context and attribute list, so any requested
     * EGL_CONTEXT_CLIENT_VERSION is accepted.
     */
    public synchronized EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share_context, int[] attrib_list) {
        return new EGLContextImpl(mNextHandle++);
    }

    public boolean eglDestroyContext(EGLDisplay display, EGLContext context) { return true; }

    private synchronized EGLSurface surface(Object window, int[] attrib_list) {
        EGLSurface surface = new EGLSurfaceImpl(mNextHandle++);
        mSurfaces.put(surface, new SurfaceInfo(window, attrib(attrib_list, EGL_WIDTH, 0), attrib(attrib_list, EGL_HEIGHT, 0)));
        return surface;
    }

    public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object native_window, int[] attrib_list) {
        return surface(native_window, attrib_list);
    }

    public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attrib_list) {
        return surface(null, attrib_list);
    }

    public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object native_pixmap, int[] attrib_list) {
        return surface(null, attrib_list);
    }

    public synchronized boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        mSurfaces.remove(surface);
        return true;
    }

    // a window surface has the size of its holder's frame when there is one, else the size given
    public synchronized boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
        SurfaceInfo s = mSurfaces.get(surface);
        if (s == null || (attribute != EGL_WIDTH && attribute != EGL_HEIGHT))
            return false;
        Rect frame = s.window instanceof SurfaceHolder ? ((SurfaceHolder) s.window).getSurfaceFrame() : null;
        if (frame != null && !frame.isEmpty())
            value[0] = attribute == EGL_WIDTH ? frame.width() : frame.height();
        else
            value[0] = attribute == EGL_WIDTH ? s.width : s.height;
        return true;
    }

    public synchronized boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
        mCurrentDisplay = display;
        mCurrentDraw = draw;
        mCurrentRead = read;
        mCurrentContext = context;
        return true;
    }

    public synchronized EGLContext eglGetCurrentContext() { return mCurrentContext; }
    public synchronized EGLDisplay eglGetCurrentDisplay() { return mCurrentDisplay; }
    public synchronized EGLSurface eglGetCurrentSurface(int readdraw) { return readdraw == EGL_READ ? mCurrentRead : mCurrentDraw; }

    public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        try {
            Thread.sleep(FRAME_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return true;
    }

    public int eglGetError() { return EGL_SUCCESS; }

    public String eglQueryString(EGLDisplay display, int name) {
        return name == EGL_VENDOR ? "stand-in" : name == EGL_VERSION ? "1.4" : "";
    }

    /**
     * Answers false for every attribute, whereas EGL answers EGL_CONFIG_ID and others for a valid
     * context.
     */
    public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) { return false; }
    public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object native_pixmap) { return true; }
    public boolean eglReleaseThread() { return true; }
    public boolean eglWaitGL() { return true; }
    public boolean eglWaitNative(int engine, Object bindTarget) { return true; }
}
