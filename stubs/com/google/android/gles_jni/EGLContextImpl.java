/*
 * Contexts whose GL only records calls; the constructor ignores its handle.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

/**
 * Part of the EGL stand-in (see javax.microedition.khronos.egl.EGLContext in stubs/), ahead of
 * Android's class of this name, whose GL needs the device's natives: EGL10's EGL_NO_CONTEXT and the
 * stand-in's contexts are of this class, and each has a recording GL.
 */
public class EGLContextImpl extends EGLContext
{
    private final GL gl = newGL();

    public EGLContextImpl(long context)
    {
    }

    @Override
    public GL getGL()
    {
        return gl;
    }
}
