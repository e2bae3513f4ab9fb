/*
 * Drives a wallpaper engine through its lifecycle under Robolectric and reads back what each frame
 * did from the shared record of EGL and GL calls. start clears the record and plays the
 * framework's callbacks in order, frames polls the record until enough frames exist, split cuts it
 * into frames at each eglSwapBuffers, and the other helpers query one frame by call name and
 * arguments. The render thread appends to the record while tests read it, so split and the clear
 * hold its monitor.
 */
package com.sydetia.WindTurbinesFree;

import static org.junit.Assert.fail;

import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLContext.Call;
import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: does the wallpaper framework's part, which Robolectric does not, and prints what the
 * frames drew, read from the EGL stand-in's record. Run by `mvn -q test -Dtest=WallpaperHost`;
 * the tests use its steps too.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperHost
{
    /**
     * The surface size start reports; tests compare viewports and quad corners against it.
     */
    static final int WIDTH = 480;
    static final int HEIGHT = 800;

    @Test
    public void run()
    {
        WallpaperService.Engine engine = start();
        List<List<Call>> frames = frames(5);
        // Calls made while the renderer sets up fall before the first swap, so the first frame's
        // glGenTextures count tells how many textures were made.
        System.out.println("first frame: " + last(split().get(0), "glGenTextures", 0)[0] + " textures loaded"
                + " (names 0 base, 1 prop, 2 grass, 3 prop2, 4 prop3, 5 stars)");
        for (int i = 0; i < frames.size(); i++)
        {
            List<Call> frame = frames.get(i);
            System.out.printf("frame %d: %d quads, textures bound %s, propeller at %.1f degrees%n", i + 1,
                    count(frame, "glDrawArrays"), bound(frame), propeller(frame).args[0]);
            // The colours printed are those set before the frame's first fan draw.
            System.out.println("  sky corners UL, LL, LR, UR (rgba): "
                    + Arrays.toString((float[]) last(frame, "glColorPointer", GL10.GL_TRIANGLE_FAN)[3]));
        }
        stop(engine);
    }

    /**
     * Binds the wallpaper, takes its engine and gives it a shown surface of WIDTH x HEIGHT at
     * offset 0.5, as Android does.
     */
    static WallpaperService.Engine start()
    {
        synchronized (EGLContext.RECORD)
        {
            // The record is shared by every test, so it is emptied before each engine starts,
            // under the same monitor its readers hold.
            EGLContext.RECORD.clear();
        }
        // setupService runs the service's own onCreate; the engine is then asked for directly, as
        // binding would.
        WallpaperService.Engine engine = Robolectric.setupService(WindTurbineWallpaper.class).onCreateEngine();
        SurfaceHolder holder = engine.getSurfaceHolder();
        // The order follows the framework: create, surface, size, then shown; the render thread
        // draws only once it has a surface and visibility, so the first frame already sees WIDTH x
        // HEIGHT.
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, WIDTH, HEIGHT);
        engine.onVisibilityChanged(true);
        // An offset of 0.5 with a step of 0.25 is the middle of five pages, scrolled by -WIDTH
        // pixels.
        engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, -WIDTH, 0);
        return engine;
    }

    static void stop(WallpaperService.Engine engine)
    {
        // Hiding stops drawing; onSurfaceDestroyed then blocks until the surface is freed, and
        // onDestroy until the render thread has ended.
        engine.onVisibilityChanged(false);
        engine.onSurfaceDestroyed(engine.getSurfaceHolder());
        engine.onDestroy();
    }

    /**
     * Waits for n more frames than the record holds now and returns those n, each ending with its
     * eglSwapBuffers.
     */
    static List<List<Call>> frames(int n)
    {
        // Counting from frames already complete means the ones returned finished after this call
        // began.
        int start = split().size();
        // Polls every 10 ms for up to twenty seconds before failing.
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline)
        {
            List<List<Call>> frames = split();
            if (frames.size() >= start + n)
            {
                // split builds a new list on each call, so the view returned does not change as
                // more frames arrive.
                return frames.subList(start, start + n);
            }
            try
            {
                Thread.sleep(10);
            }
            catch (InterruptedException e)
            {
                break;
            }
        }
        fail("no " + n + " frames drawn");
        // fail throws, so this return only completes the method.
        return null;
    }

    static List<List<Call>> split()
    {
        List<List<Call>> frames = new ArrayList<>();
        List<Call> frame = new ArrayList<>();
        synchronized (EGLContext.RECORD)
        {
            for (Call call : EGLContext.RECORD)
            {
                frame.add(call);
                // Calls after the last swap belong to a frame still being drawn and are left out.
                if (call.name.equals("eglSwapBuffers"))
                {
                    frames.add(frame);
                    frame = new ArrayList<>();
                }
            }
        }
        return frames;
    }

    static int count(List<Call> calls, String name)
    {
        return (int) calls.stream().filter(call -> call.name.equals(name)).count();
    }

    /** How many of the frame's translations go by (x, y). */
    static int translations(List<Call> frame, float x, float y)
    {
        // Compares exact float values, so callers must compute x and y the same way the drawing
        // code did.
        return (int) frame.stream().filter(call -> call.name.equals("glTranslatef")
                && (float) call.args[0] == x && (float) call.args[1] == y).count();
    }

    /**
     * The arguments of the last call of that name before the first glDrawArrays of mode, or before
     * the end when mode is 0.
     */
    static Object[] last(List<Call> calls, String name, int mode)
    {
        Object[] found = null;
        for (Call call : calls)
        {
            // A mode of 0 turns the stop off, so the whole list is searched.
            if (mode != 0 && call.name.equals("glDrawArrays") && (int) call.args[0] == mode)
            {
                break;
            }
            if (call.name.equals(name))
            {
                // Later matches overwrite earlier ones; the result stays null when none is seen.
                found = call.args;
            }
        }
        return found;
    }

    /** Texture name to the number of binds in the frame's drawing (initialize's binds left out). */
    static Map<Integer, Integer> bound(List<Call> frame)
    {
        Map<Integer, Integer> bound = new TreeMap<>();
        boolean drawing = false;
        for (Call call : frame)
        {
            // Binds before the frame's first glClear are setup work and are not counted.
            drawing |= call.name.equals("glClear");
            if (drawing && call.name.equals("glBindTexture"))
            {
                // args[1] is the texture name, after the target in glBindTexture(target, texture).
                bound.merge((Integer) call.args[1], 1, Integer::sum);
            }
        }
        return bound;
    }

    /** The first turbine's propeller turn: the rotation about z that follows a translation. */
    static Call propeller(List<Call> frame)
    {
        for (int i = 1; i < frame.size(); i++)
        {
            Call call = frame.get(i);
            // args[3] is the z part of the axis in glRotatef(angle, x, y, z).
            if (call.name.equals("glRotatef") && (float) call.args[3] == 1
                    && frame.get(i - 1).name.equals("glTranslatef"))
            {
                return call;
            }
        }
        return null;
    }
}
