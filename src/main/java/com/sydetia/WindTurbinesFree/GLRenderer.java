/*
 * Connects the GL thread's callbacks to GLWallpaper. On surface creation, GL implementations
 * without GL11Ext are rejected with an exception. Each size change reinitializes the scene and
 * records the new size. Each frame is drawn with that size and the engine's horizontal offset. The
 * casts to GL11 require the supplied GL object to implement it.
 */
package com.sydetia.WindTurbinesFree;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public class GLRenderer implements GLSurfaceView.Renderer,GLWallpaperService.Renderer
{
    private GLWallpaper myWallpaper;
    private Context context;
    private GLWallpaperService.GLEngine engine;
    private int surfaceWidth;
    private int surfaceHeight;
    
    GLRenderer(Context inContext,GLWallpaperService.GLEngine inEngine)
    {
        super();
        this.context = inContext;
        engine=inEngine;
        myWallpaper=new GLWallpaper(engine);        
    }
    @Override
    public void onDrawFrame(GL10 gl)
    {
        float xOffset;        
        if (engine!=null)
        {
            xOffset=engine.getXOffset();
        }
        else
        {
            // Without an engine, the offset falls back to the middle value 0.5.
            xOffset=0.5f;
        }
        myWallpaper.drawFrame((GL11)gl,this.surfaceWidth,this.surfaceHeight,xOffset);
        
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        // Runs on every size change, so all textures and sprites are rebuilt each time.
        myWallpaper.initialize(width, height, (GL11)gl, this.context);
        this.surfaceWidth=width;
        this.surfaceHeight=height;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        if (!(gl instanceof GL11Ext))
        {
            throw new RuntimeException("GL11Ext not supported");
        }
    }
}
