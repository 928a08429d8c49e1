// Stand-in for Android's EGLContextImpl (com.google.android.gles_jni): an EGL context handle.
// The real one builds a native GLImpl for the context (whose class init is native and fails on
// a plain JVM / under Robolectric); this one builds nothing native and has no GL of its own:
// getGL() gives none, the renderer's GL is handed over by whoever plays the device
// (test side: device.GdxSurface). EGL10.EGL_NO_CONTEXT is the handle 0.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
    long mEGLContext;

    public EGLContextImpl(long ctx) {
        mEGLContext = ctx;
    }

    @Override
    public GL getGL() {
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return mEGLContext == ((EGLContextImpl) o).mEGLContext;
    }

    @Override
    public int hashCode() {
        return 31 * 17 + (int) (mEGLContext ^ (mEGLContext >>> 32));
    }
}
