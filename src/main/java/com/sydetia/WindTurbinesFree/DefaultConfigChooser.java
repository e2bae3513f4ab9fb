/*
 * Asks EGL for at most one config with a depth buffer of at least 16 bits and returns it, so a
 * context and window surface can later be built from that config.
 */
package com.sydetia.WindTurbinesFree;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Chooses the display's first config with a 16-bit depth buffer, as GLWallpaper enables the depth
 * test.
 */
class DefaultConfigChooser implements EGLConfigChooser
{
    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
    {
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        egl.eglChooseConfig(display, new int[] { EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_NONE },
                configs, 1, count);
        // eglChooseConfig reports its matches in count; zero means configs[0] is still null, so
        // this throws instead of returning it.
        if (count[0] == 0)
        {
            throw new IllegalArgumentException("No EGL config with a depth buffer");
        }
        return configs[0];
    }
}
