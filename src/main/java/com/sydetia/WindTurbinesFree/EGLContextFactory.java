/*
 * Pairs creating an EGL context for a display and chosen config with destroying that context on
 * the same display.
 */
package com.sydetia.WindTurbinesFree;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

interface EGLContextFactory
{
    EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig);
    void destroyContext(EGL10 egl, EGLDisplay display,
            EGLContext context);
}
