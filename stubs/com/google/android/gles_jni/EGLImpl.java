// Stand-in for Android's EGLImpl (com.google.android.gles_jni), the EGL10 that
// javax.microedition.khronos.egl.EGLContext.getEGL() returns. The real one binds to the device's
// native EGL (its class init is native and fails on a plain JVM / under Robolectric, where this
// class is loaded outside the sandbox). This one is plain Java: one display offering one
// RGBA8888 / depth 16 / stencil 8 config for OpenGL ES 2 windows and pbuffers; contexts and
// surfaces are handles with nothing native behind them; the renderer's GL is played by whoever
// plays the device (test side: device.GdxSurface).
package com.google.android.gles_jni;

import java.util.HashMap;
import java.util.Map;
import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EGLImpl implements EGL10 {
    private static final int EGL_OPENGL_ES2_BIT = 4;

    private final EGLDisplayImpl display = new EGLDisplayImpl(1);
    private final EGLConfigImpl config = new EGLConfigImpl(1);
    private final Map<Integer, Integer> configAttribs = new HashMap<>();
    private long nextHandle = 1;
    private int error = EGL_SUCCESS;
    private EGLContext currentContext = EGL_NO_CONTEXT;
    private EGLDisplay currentDisplay = EGL_NO_DISPLAY;
    private EGLSurface currentDraw = EGL_NO_SURFACE;
    private EGLSurface currentRead = EGL_NO_SURFACE;

    public EGLImpl() {
        int[] pairs = {EGL_CONFIG_ID, 1, EGL_BUFFER_SIZE, 32, EGL_RED_SIZE, 8, EGL_GREEN_SIZE, 8,
                EGL_BLUE_SIZE, 8, EGL_ALPHA_SIZE, 8, EGL_DEPTH_SIZE, 16, EGL_STENCIL_SIZE, 8,
                EGL_SAMPLE_BUFFERS, 0, EGL_SAMPLES, 0, EGL_LEVEL, 0, EGL_CONFIG_CAVEAT, EGL_NONE,
                EGL_SURFACE_TYPE, EGL_WINDOW_BIT | EGL_PBUFFER_BIT,
                EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT};
        for (int i = 0; i < pairs.length; i += 2) configAttribs.put(pairs[i], pairs[i + 1]);
    }

    private boolean fail(int code) {
        error = code;
        return false;
    }

    // A requested attribute matches as EGL says: bit masks must all be set, IDs, level and caveat
    // exactly, sizes at least; EGL_DONT_CARE matches anything.
    private boolean matches(int[] attribList) {
        for (int i = 0; attribList != null && i + 1 < attribList.length && attribList[i] != EGL_NONE; i += 2) {
            int name = attribList[i], wanted = attribList[i + 1];
            if (wanted == EGL_DONT_CARE) continue;
            Integer has = configAttribs.get(name);
            // Attributes the single config does not list match anything here, where EGL would
            // compare them too.
            if (has == null) continue;
            if (name == EGL_SURFACE_TYPE || name == EGL_RENDERABLE_TYPE) {
                if ((has & wanted) != wanted) return false;
            } else if (name == EGL_CONFIG_ID || name == EGL_LEVEL || name == EGL_CONFIG_CAVEAT) {
                if (has != wanted) return false;
            } else if (has < wanted) {
                return false;
            }
        }
        return true;
    }

    public synchronized EGLDisplay eglGetDisplay(Object nativeDisplay) {
        return nativeDisplay == EGL_DEFAULT_DISPLAY ? display : EGL_NO_DISPLAY;
    }

    public boolean eglInitialize(EGLDisplay d, int[] majorMinor) {
        if (!display.equals(d)) return fail(EGL_BAD_DISPLAY);
        if (majorMinor != null && majorMinor.length >= 2) {
            majorMinor[0] = 1;
            majorMinor[1] = 4;
        }
        return true;
    }

    public boolean eglTerminate(EGLDisplay d) {
        return display.equals(d) || fail(EGL_BAD_DISPLAY);
    }

    /**
     * The display is not checked here, unlike EGL, which fails with EGL_BAD_DISPLAY for an unknown
     * one.
     */
    public String eglQueryString(EGLDisplay d, int name) {
        if (name == EGL_VENDOR) return "headless";
        if (name == EGL_VERSION) return "1.4";
        if (name == EGL_EXTENSIONS) return "";
        fail(EGL_BAD_PARAMETER);
        return null;
    }

    public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] configs, int configSize, int[] numConfig) {
        return eglChooseConfig(d, null, configs, configSize, numConfig);
    }

    public boolean eglChooseConfig(EGLDisplay d, int[] attribList, EGLConfig[] configs, int configSize, int[] numConfig) {
        if (!display.equals(d)) return fail(EGL_BAD_DISPLAY);
        int n = matches(attribList) ? 1 : 0;
        if (configs != null) {
            n = Math.min(n, configSize);
            if (n > 0) configs[0] = config;
        }
        if (numConfig != null) numConfig[0] = n;
        return true;
    }

    public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig c, int attribute, int[] value) {
        if (c != config) return fail(EGL_BAD_CONFIG);
        Integer v = configAttribs.get(attribute);
        if (v == null) return fail(EGL_BAD_ATTRIBUTE);
        value[0] = v;
        return true;
    }

    /**
     * The share context and attribute list are ignored, so any requested client version yields a
     * context.
     */
    public synchronized EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext shareContext, int[] attribList) {
        if (c != config) {
            fail(EGL_BAD_CONFIG);
            return EGL_NO_CONTEXT;
        }
        return new EGLContextImpl(nextHandle++);
    }

    public synchronized EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object nativeWindow, int[] attribList) {
        return newSurface(c);
    }

    public synchronized EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] attribList) {
        return newSurface(c);
    }

    /**
     * Succeeds though the config lacks EGL_PIXMAP_BIT; EGL would fail with EGL_BAD_MATCH.
     */
    public synchronized EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object nativePixmap, int[] attribList) {
        return newSurface(c);
    }

    private EGLSurface newSurface(EGLConfig c) {
        if (c != config) {
            fail(EGL_BAD_CONFIG);
            return EGL_NO_SURFACE;
        }
        return new EGLSurfaceImpl(nextHandle++);
    }

    public synchronized boolean eglDestroyContext(EGLDisplay d, EGLContext context) {
        // Unknown handles still give true, and a current context stops being current at once; EGL
        // reports EGL_BAD_CONTEXT for the first and defers destroying a current one.
        if (context.equals(currentContext)) currentContext = EGL_NO_CONTEXT;
        return true;
    }

    public synchronized boolean eglDestroySurface(EGLDisplay d, EGLSurface surface) {
        if (surface.equals(currentDraw)) currentDraw = EGL_NO_SURFACE;
        if (surface.equals(currentRead)) currentRead = EGL_NO_SURFACE;
        return true;
    }

    public synchronized boolean eglMakeCurrent(EGLDisplay d, EGLSurface draw, EGLSurface read, EGLContext context) {
        // Nothing is checked, so pairings EGL rejects with EGL_BAD_MATCH are accepted.
        currentDisplay = context == EGL_NO_CONTEXT ? EGL_NO_DISPLAY : d;
        currentDraw = draw;
        currentRead = read;
        currentContext = context;
        return true;
    }

    public synchronized EGLContext eglGetCurrentContext() {
        return currentContext;
    }

    public synchronized EGLDisplay eglGetCurrentDisplay() {
        return currentDisplay;
    }

    public synchronized EGLSurface eglGetCurrentSurface(int readdraw) {
        return readdraw == EGL_READ ? currentRead : currentDraw;
    }

    public boolean eglQueryContext(EGLDisplay d, EGLContext context, int attribute, int[] value) {
        if (attribute != EGL_CONFIG_ID) return fail(EGL_BAD_ATTRIBUTE);
        value[0] = configAttribs.get(EGL_CONFIG_ID);
        return true;
    }

    public boolean eglQuerySurface(EGLDisplay d, EGLSurface surface, int attribute, int[] value) {
        // EGL_WIDTH and EGL_HEIGHT are not known here and fail with EGL_BAD_ATTRIBUTE, unlike on a
        // real surface.
        if (attribute != EGL_CONFIG_ID) return fail(EGL_BAD_ATTRIBUTE);
        value[0] = configAttribs.get(EGL_CONFIG_ID);
        return true;
    }

    public synchronized int eglGetError() {
        int e = error;
        error = EGL_SUCCESS;
        return e;
    }

    public boolean eglSwapBuffers(EGLDisplay d, EGLSurface surface) {
        return true;
    }

    public boolean eglCopyBuffers(EGLDisplay d, EGLSurface surface, Object nativePixmap) {
        return true;
    }

    public boolean eglWaitGL() {
        return true;
    }

    public boolean eglWaitNative(int engine, Object bindTarget) {
        return true;
    }

    public boolean eglReleaseThread() {
        return eglMakeCurrent(currentDisplay, EGL_NO_SURFACE, EGL_NO_SURFACE, EGL_NO_CONTEXT);
    }
}
