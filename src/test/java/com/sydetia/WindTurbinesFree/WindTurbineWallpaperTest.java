/*
 * Exercises a running wallpaper engine through the call record: what a frame draws, how scrolling
 * moves each layer, how hiding, resizing and teardown drive the render thread and EGL, how a
 * window that yields no surface is waited out, and where the sky sits and what colours it takes.
 * setUp starts an engine with a shown 480 by 800 surface and tearDown stops it, so each test
 * begins with drawing under way and must leave the engine in a state that stop can handle.
 */
package com.sydetia.WindTurbinesFree;

import static com.sydetia.WindTurbinesFree.WallpaperHost.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLContext.Call;
import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WindTurbineWallpaperTest
{
    private WallpaperService.Engine engine;

    @Before
    public void setUp()
    {
        engine = start();
    }

    @After
    public void tearDown()
    {
        stop(engine);
    }

    @Test
    public void drawsTheSceneWithTurningPropellers()
    {
        List<List<Call>> frames = frames(3);
        List<Call> first = split().get(0);
        // Six textures are generated during the setup that comes before the first swap.
        assertEquals(6, last(first, "glGenTextures", 0)[0]);
        // The viewport matches the size given to onSurfaceChanged, so the size reached the
        // renderer before the first frame.
        assertArrayEquals(new Object[] { 0, 0, WIDTH, HEIGHT }, last(first, "glViewport", 0));
        List<Call> frame = frames.get(2);
        assertEquals(Map.of(0, 76, 1, 76, 2, 100, 5, 3), bound(frame));
        assertEquals(76 * 2 + 100 + 3 + 2, count(frame, "glDrawArrays"));
        // Angles in frames 1 and 3 differ, so the propeller turns as time passes.
        assertNotEquals(propeller(frames.get(0)).args[0], propeller(frame).args[0]);
    }

    @Test
    public void scrollingShiftsEachLayerByItsRate()
    {
        float xOffset = 0.25f;
        // Offset 0.25 is the second of five pages; each layer should move by its rate times -0.25.
        engine.onOffsetsChanged(xOffset, 0, 0.25f, 0, -WIDTH / 4, 0);
        frames(1);
        // One more frame passes first, so the frame read has surely seen the new offset.
        List<Call> frame = frames(1).get(0);
        float ground = HEIGHT * 0.05f;
        // With offset 0.25 the two ground shifts are -7.5 and -150, both at y = 800 * 0.05 = 40.
        assertEquals(1, translations(frame, -30 * xOffset, ground));
        assertEquals(1, translations(frame, -600 * xOffset, ground));
        // The four bands shift by -150, -90, -45 and -22.5 pixels for this offset.
        assertEquals(6, translations(frame, -xOffset * 600 * 1.0f, 0));
        assertEquals(10, translations(frame, -xOffset * 600 * 0.6f, 0));
        assertEquals(20, translations(frame, -xOffset * 600 * 0.3f, 0));
        assertEquals(40, translations(frame, -xOffset * 600 * 0.15f, 0));
    }

    @Test
    public void stopsWhileHiddenAndReleasesEglWhenGone() throws InterruptedException
    {
        frames(1);
        engine.onVisibilityChanged(false);
        int drawn = split().size();
        Thread.sleep(300);
        // Only a frame already under way may still end.
        assertTrue(split().size() <= drawn + 1);

        engine.onVisibilityChanged(true);
        frames(1);
        // Swapping width and height gives a new size, which reaches the renderer through
        // sizeChanged on the next frame.
        engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBX_8888, HEIGHT, WIDTH);
        frames(2);
        assertTrue(split().stream().flatMap(List::stream).anyMatch(call -> call.name.equals("glViewport")
                && Arrays.equals(call.args, new Object[] { 0, 0, HEIGHT, WIDTH })));

        engine.onSurfaceDestroyed(engine.getSurfaceHolder());
        // onSurfaceDestroyed blocks until the render thread has freed the surface, so the count is
        // already 1 when it returns.
        assertEquals(1, count(EGLContext.RECORD, "eglDestroySurface"));
        engine.onDestroy();
        // requestExitAndWait joins the thread, so no thread named GLThread remains.
        assertFalse(Thread.getAllStackTraces().keySet().stream()
                .anyMatch(thread -> thread.getName().equals("GLThread")));
        // The context and display are released once, in run's finally block.
        assertEquals(1, count(EGLContext.RECORD, "eglDestroyContext"));
        assertEquals(1, count(EGLContext.RECORD, "eglTerminate"));
    }

    @Test
    public void waitsForTheNextWindowWhenItsWindowIsGone() throws InterruptedException
    {
        frames(1);
        SurfaceHolder holder = engine.getSurfaceHolder();
        engine.onSurfaceDestroyed(holder);
        // With the Surface released, the second window-surface request is expected to yield
        // nothing, leaving the thread waiting with no holder.
        holder.getSurface().release();
        engine.onSurfaceCreated(holder);
        // Polls up to twenty seconds for the second eglCreateWindowSurface.
        for (int i = 0; i < 2000 && windowSurfacesAsked() < 2; i++)
        {
            Thread.sleep(10);
        }
        int drawn = split().size();
        // 200 ms with no new frames and still two requests shows the thread is waiting rather than
        // retrying.
        Thread.sleep(200);
        int asked = windowSurfacesAsked();
        int drawnSince = split().size() - drawn;
        // A new window comes; the engine hears of it below.
        ReflectionHelpers.setField(holder, "mSurface", new Surface());
        assertEquals(2, asked);
        assertEquals(0, drawnSince);

        // The new window is reported as the framework would, destroyed then created, after which
        // drawing resumes.
        engine.onSurfaceDestroyed(holder);
        engine.onSurfaceCreated(holder);
        frames(1);
    }

    @Test
    public void skyCoversTheSurfaceDarkAboveDuskBelow()
    {
        List<Call> frame = frames(1).get(0);
        // The sky is the first fan drawn; its translation plus each vertex gives screen
        // coordinates, which must land on 0 or the surface edge.
        Object[] at = last(frame, "glTranslatef", GL10.GL_TRIANGLE_FAN);
        float[] corners = (float[]) last(frame, "glVertexPointer", GL10.GL_TRIANGLE_FAN)[3];
        float[] colors = (float[]) last(frame, "glColorPointer", GL10.GL_TRIANGLE_FAN)[3];
        for (int i = 0; i < 4; i++)
        {
            float x = (float) at[0] + corners[i * 3];
            float y = (float) at[1] + corners[i * 3 + 1];
            assertTrue(x == 0 || x == WIDTH);
            assertTrue(y == 0 || y == HEIGHT);
            // Corners at y == HEIGHT, the top, are expected opaque black and the bottom ones the
            // dusk colour.
            float[] expected = y == HEIGHT ? new float[] { 0, 0, 0, 1 } : new float[] { 0.72f, 0.65f, 0.58f, 1 };
            for (int c = 0; c < 4; c++)
            {
                assertEquals(expected[c], colors[i * 4 + c], 0.001f);
            }
        }
    }

    private static int windowSurfacesAsked()
    {
        // Read under the record's monitor, since the render thread appends to it while this
        // counts.
        synchronized (EGLContext.RECORD)
        {
            return count(EGLContext.RECORD, "eglCreateWindowSurface");
        }
    }
}
