/*
 * Declares the pair of calls that make and free the EGL window surface a render thread draws into;
 * whatever the first returns is what the second is later given.
 */
package com.sydetia.WindTurbinesFree;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Pairs creation and destruction of a window surface on a display.
 */
interface EGLWindowSurfaceFactory
{
    EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config,
            Object nativeWindow);
    void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface);
}
