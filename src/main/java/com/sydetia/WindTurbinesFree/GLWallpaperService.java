/*
 * Runs each live wallpaper engine's OpenGL ES drawing on a render thread of its own. The engine
 * receives framework callbacks on its own thread and passes surface, size, visibility and render
 * mode to the GLThread under that thread's monitor, waking it with notifyAll. The thread starts
 * EGL lazily, draws through the Renderer outside the lock, and frees surfaces when the window goes
 * and the context when the engine is destroyed. setRenderer must run before any other engine
 * callback, since every forwarding method dereferences the thread it creates. Settings and the
 * scroll offset sit in volatile fields that the renderer reads from the render thread.
 */
package com.sydetia.WindTurbinesFree;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * Wallpaper service whose engines draw with OpenGL ES 1 on a render thread of their own.
 */
public abstract class GLWallpaperService extends WallpaperService
{
    /**
     * Called on the render thread: onSurfaceCreated once per EGL context, onSurfaceChanged on the
     * first frame of each surface and on each size change, onDrawFrame every frame.
     */
    public interface Renderer
    {
        void onSurfaceCreated(GL10 gl, EGLConfig config);
        void onSurfaceChanged(GL10 gl, int width, int height);
        void onDrawFrame(GL10 gl);
    }

    /**
     * Hands surface, size and visibility to its render thread, and keeps the home screen's offset
     * and the settings screen's choices for the renderer to read.
     */
    public class GLEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener
    {
        private GLThread thread;
        private GLWrapper glWrapper;
        private SharedPreferences prefs;
        /**
         * Written by onOffsetsChanged on the engine's thread and read on the render thread, hence
         * volatile; the framework reports 0 for the leftmost home-screen page and 1 for the
         * rightmost.
         */
        private volatile float xOffset;
        private volatile int skyColor;
        private volatile int turbineStyle;
        private volatile int turbineSpeed;
        /**
         * Parsed from text like the other list settings; the default string "1" gives 1.0.
         */
        private volatile float turbineDensity;
        private volatile boolean showStars;

        public void setRenderer(Renderer renderer)
        {
            // The thread starts at once but sleeps in its wait loop until it has both a surface
            // and visibility, so no EGL work happens here.
            thread = new GLThread(renderer);
            thread.start();
        }

        /**
         * GLSurfaceView.RENDERMODE_CONTINUOUSLY draws continuously; any other mode draws only when
         * the surface is new or resized.
         */
        public void setRenderMode(int renderMode)
        {
            // Runs under the thread's lock and wakes it, so switching to continuous mode resumes
            // drawing without waiting for another event.
            thread.setRenderMode(renderMode);
        }

        public void setGLWrapper(GLWrapper wrapper)
        {
            glWrapper = wrapper;
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder)
        {
            super.onCreate(surfaceHolder);
            // The same default store the settings screen writes, so changes there reach this
            // listener.
            prefs = PreferenceManager.getDefaultSharedPreferences(GLWallpaperService.this);
            prefs.registerOnSharedPreferenceChangeListener(this);
            // One call by hand loads the stored values before the first frame; the key is never
            // read, so null is fine.
            onSharedPreferenceChanged(prefs, null);
        }

        /**
         * Reads every setting again. A sky colour of 0, until one is chosen, keeps the sky's own
         * colours.
         */
        @Override
        public void onSharedPreferenceChanged(SharedPreferences preferences, String key)
        {
            // The list settings store their values as strings, so each is parsed here; a value
            // that does not parse makes parseColor, parseInt or parseFloat throw on the calling
            // thread.
            skyColor = Color.parseColor(preferences.getString("skyColor", "#00000000"));
            turbineStyle = Integer.parseInt(preferences.getString("turbineStyle", "1"));
            turbineSpeed = Integer.parseInt(preferences.getString("turbineSpeed", "2"));
            turbineDensity = Float.parseFloat(preferences.getString("turbineDensity", "1"));
            showStars = preferences.getBoolean("showStars", true);
        }

        @Override
        public void onDestroy()
        {
            super.onDestroy();
            // Unregistering stops preference callbacks reaching an ending engine;
            // requestExitAndWait then blocks until the render thread has destroyed its context and
            // terminated the display.
            prefs.unregisterOnSharedPreferenceChangeListener(this);
            thread.requestExitAndWait();
        }

        @Override
        public void onVisibilityChanged(boolean visible)
        {
            // Hiding stops the loop at its next wait check, after any frame under way; showing
            // again reuses the same context and surface.
            thread.setVisible(visible);
        }

        @Override
        public void onOffsetsChanged(float inXOffset, float yOffset, float xStep, float yStep,
                int xPixels, int yPixels)
        {
            // Only the horizontal offset is kept; the y offset, steps and pixel values are
            // ignored.
            xOffset = inXOffset;
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder)
        {
            // Only records the holder; the EGL window surface is made later on the render thread,
            // once the engine is also visible.
            thread.surfaceCreated(holder);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height)
        {
            // The format is ignored; the new size also marks sizeChanged, so the next frame calls
            // onSurfaceChanged even when not drawing continuously.
            thread.resize(width, height);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder)
        {
            // Blocks until the render thread has let go of its EGL surface, because the framework
            // may free the window once this callback returns.
            thread.surfaceDestroyed();
        }

        public float getXOffset()
        {
            return xOffset;
        }

        public int getSkyColor()
        {
            return skyColor;
        }

        public int getTurbineStyle()
        {
            return turbineStyle;
        }

        public int getTurbineSpeed()
        {
            return turbineSpeed;
        }

        public float getTurbineDensity()
        {
            return turbineDensity;
        }

        public boolean getShowStars()
        {
            return showStars;
        }

        /**
         * Owns EGL. It draws while it has a surface and is visible, and otherwise waits on its own
         * lock, which guards every field below that the engine sets.
         */
        private class GLThread extends Thread
        {
            private final Renderer renderer;
            /**
             * Only the renderer differs between engines; config, context and surface handling are
             * fixed to these implementations.
             */
            private final EGLConfigChooser configChooser = new DefaultConfigChooser();
            private final EGLContextFactory contextFactory = new DefaultContextFactory();
            private final EGLWindowSurfaceFactory surfaceFactory = new DefaultWindowSurfaceFactory();
            /**
             * EGL state is set and used only on the render thread; context doubles as the sign
             * that startEgl has already run.
             */
            private EGL10 egl;
            private EGLDisplay display;
            private EGLConfig config;
            private EGLContext context;
            private EGLSurface surface;
            private GL10 gl;
            /**
             * Non-null while a window exists; cleared by surfaceDestroyed, or by run when the
             * window yields no surface.
             */
            private SurfaceHolder holder;
            private boolean visible;
            /**
             * Starts true, so an engine draws every frame until setRenderMode says otherwise.
             */
            private boolean continuous = true;
            /**
             * Set by resize and by each new surface, and consumed by the next frame, which turns
             * it into one onSurfaceChanged call.
             */
            private boolean sizeChanged;
            private boolean done;
            private int width;
            private int height;

            GLThread(Renderer inRenderer)
            {
                super("GLThread");
                renderer = inRenderer;
            }

            @Override
            public void run()
            {
                try
                {
                    // Set when a context is made and carried out of the lock, where the renderer
                    // is told; cleared once onSurfaceCreated has run.
                    boolean created = false;
                    while (true)
                    {
                        boolean changed;
                        int w;
                        int h;
                        synchronized (this)
                        {
                            // Sleeps unless there is a window, the engine is shown and there is
                            // something to draw: continuous mode or a pending size change. For
                            // example, in non-continuous mode with no resize pending the thread
                            // waits here after each frame.
                            while (!done && (holder == null || !visible || !(continuous || sizeChanged)))
                            {
                                // When the window has gone while waiting, the surface is freed
                                // here and surfaceDestroyed, blocked on this monitor, is woken to
                                // return.
                                if (holder == null && surface != null)
                                {
                                    releaseSurface();
                                    notifyAll();
                                }
                                // wait releases the lock so the engine's setters can run; an
                                // interrupt ends the thread through the catch below.
                                wait();
                            }
                            if (done)
                            {
                                return;
                            }
                            // The context outlives windows: after a surface is destroyed only the
                            // surface is remade, so onSurfaceCreated is not repeated for a new
                            // window.
                            if (context == null)
                            {
                                startEgl();
                                created = true;
                            }
                            if (surface == null)
                            {
                                // The SurfaceHolder itself is passed as the native window.
                                surface = surfaceFactory.createWindowSurface(egl, display, config, holder);
                                if (surface == null || surface == EGL10.EGL_NO_SURFACE)
                                {
                                    // This window takes no surface: wait for the next one
                                    surface = null;
                                    holder = null;
                                    continue;
                                }
                                // A new surface is bound to the existing context, and sizeChanged
                                // is forced so the renderer learns this window's size even when no
                                // resize arrives.
                                egl.eglMakeCurrent(display, surface, surface, context);
                                sizeChanged = true;
                            }
                            // Copies are taken under the lock so the frame uses a width and height
                            // that belong together even if resize runs mid-frame.
                            changed = sizeChanged;
                            sizeChanged = false;
                            w = width;
                            h = height;
                        }
                        // Renderer calls run without the lock, so the engine's setters never wait
                        // for a frame to finish.
                        if (created)
                        {
                            renderer.onSurfaceCreated(gl, config);
                            created = false;
                        }
                        if (changed)
                        {
                            renderer.onSurfaceChanged(gl, w, h);
                        }
                        // Each pass draws one frame and swaps; in continuous mode the loop goes
                        // straight back, so the frame rate is whatever drawing and swapping allow.
                        renderer.onDrawFrame(gl);
                        egl.eglSwapBuffers(display, surface);
                    }
                }
                catch (InterruptedException e)
                {
                }
                finally
                {
                    // Runs on every exit, normal or interrupted: frees the surface, then the
                    // context and display, and wakes any caller blocked in surfaceDestroyed.
                    synchronized (this)
                    {
                        releaseSurface();
                        if (context != null)
                        {
                            contextFactory.destroyContext(egl, display, context);
                            egl.eglTerminate(display);
                            context = null;
                        }
                        notifyAll();
                    }
                }
            }

            private void startEgl()
            {
                egl = (EGL10) EGLContext.getEGL();
                display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
                // The display must be initialised before a config can be chosen, and the context
                // needs that config; the array receives the EGL major and minor version, which are
                // not kept.
                egl.eglInitialize(display, new int[2]);
                config = configChooser.chooseConfig(egl, display);
                context = contextFactory.createContext(egl, display, config);
                // When a GLWrapper is set, the wrapped GL is what every renderer callback
                // receives.
                gl = (GL10) (glWrapper == null ? context.getGL() : glWrapper.wrap(context.getGL()));
            }

            private void releaseSurface()
            {
                if (surface != null)
                {
                    // Unbinding first means the surface is no longer current on this thread when
                    // it is destroyed.
                    egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
                            EGL10.EGL_NO_CONTEXT);
                    surfaceFactory.destroySurface(egl, display, surface);
                    surface = null;
                }
            }

            synchronized void setRenderMode(int renderMode)
            {
                continuous = renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY;
                notifyAll();
            }

            synchronized void setVisible(boolean inVisible)
            {
                visible = inVisible;
                notifyAll();
            }

            synchronized void surfaceCreated(SurfaceHolder inHolder)
            {
                holder = inHolder;
                notifyAll();
            }

            synchronized void resize(int inWidth, int inHeight)
            {
                width = inWidth;
                height = inHeight;
                sizeChanged = true;
                notifyAll();
            }

            /**
             * Returns once the thread no longer holds an EGL surface on the old window.
             */
            synchronized void surfaceDestroyed()
            {
                holder = null;
                notifyAll();
                // isAlive keeps this from waiting forever if the render thread has already ended;
                // otherwise the loop returns once run has freed the surface and called notifyAll.
                while (surface != null && isAlive())
                {
                    try
                    {
                        wait();
                    }
                    catch (InterruptedException e)
                    {
                        return;
                    }
                }
            }

            void requestExitAndWait()
            {
                synchronized (this)
                {
                    // done is tested first in the wait loop, so the thread leaves even while
                    // hidden or without a window; a frame under way finishes first.
                    done = true;
                    notifyAll();
                }
                try
                {
                    // join returns only after run's finally block, so the context is destroyed
                    // when onDestroy returns.
                    join();
                }
                catch (InterruptedException e)
                {
                    // The interrupt flag is restored for the caller rather than dropped.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }
}
