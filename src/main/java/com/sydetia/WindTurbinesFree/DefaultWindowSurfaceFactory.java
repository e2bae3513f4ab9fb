package com.sydetia.WindTurbinesFree;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Creates window surfaces with no attribute list, and destroys them.
 */
class DefaultWindowSurfaceFactory implements EGLWindowSurfaceFactory
{

    // Retries every 10 ms until a window surface could be created; returns null once creation
    // throws, as it does when the native window is gone
    @Override
    public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display,
            EGLConfig config, Object nativeWindow)
    {
        EGLSurface result = null;
        while (result == null)
        {
            try
            {
                // A null result is retried; an exception ends the tries. An interrupt only cuts
                // the current sleep short.
                result = egl.eglCreateWindowSurface(display, config, nativeWindow, null);
            }
            catch (Throwable t)
            {
                return null;
            }
            finally
            {
                if (result == null)
                {
                    try
                    {
                        Thread.sleep(10);
                    }
                    catch (InterruptedException t2)
                    {
                    }
                }
            }
        }
        // Never null here, because the loop exits only on success.
        return result;
    }

    @Override
    public void destroySurface(EGL10 egl, EGLDisplay display,
            EGLSurface surface)
    {
        egl.eglDestroySurface(display, surface);
    }
}
