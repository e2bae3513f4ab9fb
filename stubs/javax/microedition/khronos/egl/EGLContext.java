/*
 * Unlike Android's EGL, getEGL hands out a proxy that records every call, with FloatBuffer
 * contents, in RECORD and reports success without any driver.
 */
package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import com.google.android.gles_jni.EGLContextImpl;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

/**
 * Stand-in for the device's EGL driver and GPU, on the test class path only, ahead of Android's
 * class of this name (whose natives do not load off a device). getEGL() hands out a display, a
 * config, contexts (stubs/'s EGLContextImpl) and window surfaces that are plain objects; a
 * context's GL draws nothing. Every EGL and GL call is kept in order in RECORD, with float
 * buffers' contents copied at the call, for the start and the tests to read. eglSwapBuffers waits
 * 16 ms, as a display's refresh would. eglCreateWindowSurface throws, as Android's does, for a
 * SurfaceHolder whose Surface is no longer valid.
 */
public abstract class EGLContext
{
    public static final List<Call> RECORD = new ArrayList<>();

    /** One EGL or GL call: its method name, its arguments and when it was made, in ms. */
    public static final class Call
    {
        public final String name;
        public final Object[] args;
        public final long time = System.currentTimeMillis();

        Call(String inName, Object[] inArgs)
        {
            name = inName;
            args = inArgs;
        }
    }

    private static final EGLDisplay DISPLAY = new EGLDisplay() { };
    private static final EGLConfig CONFIG = new EGLConfig() { };

    /**
     * eglChooseConfig always yields one shared config, boolean results are always true and int
     * results EGL_SUCCESS, whatever the arguments.
     */
    private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(
            EGLContext.class.getClassLoader(), new Class<?>[] { EGL11.class }, (proxy, method, args) -> {
                String name = method.getName();
                record(name, args);
                if (name.equals("eglChooseConfig"))
                {
                    ((EGLConfig[]) args[2])[0] = CONFIG;
                    ((int[]) args[4])[0] = 1;
                }
                else if (name.equals("eglCreateWindowSurface") && !isValid(args[2]))
                {
                    throw new IllegalArgumentException("The SurfaceHolder has no valid Surface");
                }
                else if (name.equals("eglSwapBuffers"))
                {
                    // Swapping presents nothing here; the call only waits 16 ms.
                    Thread.sleep(16);
                }
                Class<?> type = method.getReturnType();
                if (type == boolean.class) return true;
                if (type == int.class) return EGL10.EGL_SUCCESS;
                if (type == EGLDisplay.class) return DISPLAY;
                if (type == EGLSurface.class) return new EGLSurface() { };
                if (type == EGLContext.class) return new EGLContextImpl(1);
                return null;
            });

    public static EGL getEGL()
    {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();

    protected static GL newGL()
    {
        // The GL only records calls: queries give false, 0 or an empty string rather than real
        // state.
        return (GL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
                new Class<?>[] { GL10.class, GL11.class, GL11Ext.class }, (proxy, method, args) -> {
                    record(method.getName(), args);
                    Class<?> type = method.getReturnType();
                    if (type == boolean.class) return false;
                    if (type == int.class) return 0;
                    if (type == String.class) return "";
                    return null;
                });
    }

    /**
     * Whether a SurfaceHolder's Surface is valid. Read by reflection, as this class is not loaded
     * with the Android classes that the engine hands in.
     */
    private static boolean isValid(Object holder) throws ReflectiveOperationException
    {
        Object surface = Class.forName("android.view.SurfaceHolder", false, holder.getClass().getClassLoader())
                .getMethod("getSurface").invoke(holder);
        return (boolean) surface.getClass().getMethod("isValid").invoke(surface);
    }

    private static void record(String name, Object[] args)
    {
        Object[] copy = args == null ? new Object[0] : args.clone();
        for (int i = 0; i < copy.length; i++)
        {
            if (copy[i] instanceof FloatBuffer)
            {
                FloatBuffer buffer = ((FloatBuffer) copy[i]).duplicate();
                float[] values = new float[buffer.remaining()];
                buffer.get(values);
                copy[i] = values;
            }
        }
        synchronized (RECORD)
        {
            RECORD.add(new Call(name, copy));
        }
    }
}
