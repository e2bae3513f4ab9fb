/*
 * Wallpaper service that builds a new GL engine with its own GLRenderer for each engine requested
 * and sets it to render continuously. The fields keep only the latest engine and renderer pair.
 */
package com.sydetia.WindTurbinesFree;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;

public class WindTurbineWallpaper extends GLWallpaperService
{
    private GLWallpaperService.GLEngine engine;
    private GLRenderer renderer;
    
    @Override
    public WallpaperService.Engine onCreateEngine() {
        engine = new GLWallpaperService.GLEngine();
        renderer=new GLRenderer(this,engine);
        engine.setRenderer(renderer);
        // Render continuously
        engine.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        return engine;
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
}
