/*
 * Builds and draws the 2D wind-farm scene: sky, ground, stars, 76 turbines in four rows and a
 * strip of grass. initialize, called with the surface size, sets GL state, uploads six bitmaps as
 * textures and creates the sprites. drawFrame then runs each frame, first reading sky colour,
 * turbine style, speed, density and star visibility from the engine. A sky colour change recolours
 * the background quad, and a density change rebuilds all turbines; each is compared with the value
 * cached from the previous frame. Drawing happens between Begin2D and End2D, so one unit is one
 * surface pixel with the origin at the bottom left.
 */
package com.sydetia.WindTurbinesFree;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.opengl.GLU;
import android.opengl.GLUtils;
import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class GLWallpaper
{

    private int textureptr[];
    private Context context;

    private FloatBuffer _vertexBuffer;

    private FloatBuffer _colorBuffer;

    private ShortBuffer _indexBuffer;

    private int _nrOfVertices = 0;

    private float t = 0.0f;

    private Random generator = new Random();

    /**
     * Packed ARGB sky colour last applied to BG. It starts at 0, so updateSkyColor runs only once
     * the engine reports a value other than 0.
     */
    int skyColor = 0;

    private Square BG = new Square(new CCTColor(0.0f, 0.0f, 0.0f, 1.0f),
            new CCTColor(0.72f, 0.65f, 0.58f, 1.0f), new CCTColor(0.72f,
                    0.65f, 0.58f, 1.0f), new CCTColor(0.0f, 0.0f, 0.0f, 1.0f));
    private Square Ground = new Square(new CCTColor(0.0f, 0.0f, 0.0f, 1.0f),
            new CCTColor(0.0f, 0.0f, 0.0f, 1.0f), new CCTColor(0.0f, 0.0f,
                    0.0f, 1.0f), new CCTColor(0.0f, 0.0f, 0.0f, 1.0f));
    /**
     * Filled by setupTurbines: indices 0-5, 6-15, 16-35 and 36-75 form four rows. drawFrame draws
     * every entry, so setupTurbines must run before the first frame.
     */
    private windTurbine turbines[];
    private CCTSprite grasses[] = new CCTSprite[100];
    
    private CCTSprite stars[] = new CCTSprite[3];

    /**
     * Density last used to place the turbines. Starting at 0 puts every turbine of a row at that
     * row's starting x until drawFrame sees a different density.
     */
    private float _turbineDensity = 0f;

    private long _mStartTime = SystemClock.elapsedRealtime();

    private GLWallpaperService.GLEngine engine;
    
    
    /**
     * Only sizes the turbine array; textures and sprites need the GL context that initialize
     * receives.
     */
    GLWallpaper(GLWallpaperService.GLEngine inEngine)
    {
        super();
        engine = inEngine;
        turbines = new windTurbine[76];
    }

    /**
     * Converts each 0-255 channel of skyColor to the 0-1 range, e.g. red 0x33 = 51 becomes 0.2. UL
     * and UR get alpha 0, and LL and LR get alpha 1.
     */
    public void updateSkyColor()
    {
        BG.SetColorUL(Color.red(skyColor) / 255.0f, Color.green(skyColor) / 255.0f, Color
                .blue(skyColor) / 255.0f, 0.0f);
        BG.SetColorUR(Color.red(skyColor) / 255.0f, Color.green(skyColor) / 255.0f, Color
                .blue(skyColor) / 255.0f, 0.0f);
        BG.SetColorLL(Color.red(skyColor) / 255.0f, Color.green(skyColor) / 255.0f, Color
                .blue(skyColor) / 255.0f, 1.0f);
        BG.SetColorLR(Color.red(skyColor) / 255.0f, Color.green(skyColor) / 255.0f, Color
                .blue(skyColor) / 255.0f, 1.0f);
    }

    /**
     * Runs on each surface size change: resets the viewport and GL state, reloads all six
     * textures, and rebuilds the turbines, grass and stars scaled to the new height.
     */
    void initialize(int surfaceWidth, int surfaceHeight, GL11 gl, Context inContext)
    {
        context = inContext;
        gl.glMatrixMode(GL10.GL_PROJECTION);

        gl.glViewport(0, 0, surfaceWidth, surfaceHeight);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glEnable(GL10.GL_CULL_FACE);
        textureptr = new int[6];
        // Each stream is closed right after decoding, and a failed close is only logged, so
        // decoding carries on with the next resource.
        InputStream is = context.getResources().openRawResource(R.drawable.base);
        Bitmap bmpBase = BitmapFactory.decodeStream(is);
        try
        {
            is.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();

        }
        is = context.getResources().openRawResource(R.drawable.prop);
        Bitmap bmpProp = BitmapFactory.decodeStream(is);
        try
        {
            is.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        is = context.getResources().openRawResource(R.drawable.prop2);
        Bitmap bmpProp2 = BitmapFactory.decodeStream(is);
        try
        {
            is.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        
        is = context.getResources().openRawResource(R.drawable.prop3);
        Bitmap bmpProp3 = BitmapFactory.decodeStream(is);
        try
        {
            is.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        is = context.getResources().openRawResource(R.drawable.grass);
        Bitmap bmpGrass = BitmapFactory.decodeStream(is);
        try
        {
            is.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        is = context.getResources().openRawResource(R.drawable.stars);
        Bitmap bmpStars = BitmapFactory.decodeStream(is);
        try
        {
            is.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        
        // Each bitmap is uploaded under the texture name passed to glBindTexture: base 0, prop 1,
        // grass 2, prop2 3, prop3 4, stars 5. The sprites below pick their textures by these
        // numbers, so the order must stay in step with them. Only level 0 is uploaded, which the
        // GL_NEAREST filters allow.
        gl.glGenTextures(6, textureptr, 0);
        
        gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
                GL10.GL_NEAREST);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
                GL10.GL_NEAREST);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmpBase, 0);

        gl.glBindTexture(GL10.GL_TEXTURE_2D, 1);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
                GL10.GL_NEAREST);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
                GL10.GL_NEAREST);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmpProp, 0);

        gl.glBindTexture(GL10.GL_TEXTURE_2D, 2);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
                GL10.GL_NEAREST);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
                GL10.GL_NEAREST);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmpGrass, 0);

        gl.glBindTexture(GL10.GL_TEXTURE_2D, 3);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
                GL10.GL_NEAREST);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
                GL10.GL_NEAREST);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmpProp2, 0);
        
        gl.glBindTexture(GL10.GL_TEXTURE_2D, 4);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
                GL10.GL_NEAREST);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
                GL10.GL_NEAREST);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmpProp3, 0);
        
        gl.glBindTexture(GL10.GL_TEXTURE_2D, 5);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
                GL10.GL_NEAREST);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
                GL10.GL_NEAREST);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmpStars, 0);


        setupTurbines(gl, surfaceWidth, surfaceHeight);
        
        // Grass tiles are squares 5% of the surface height wide, laid edge to edge from x = -800.
        // With a height of 800, each is 40 wide, tile 10 starts at -400, and the 100 tiles span
        // 4000 units.
        for (int x = 0; x < grasses.length; x++)
        {
            grasses[x] = new CCTSprite(gl, context, 2);
            grasses[x].setScale(surfaceHeight * 0.05f, surfaceHeight * 0.05f, 1);
            grasses[x].setPosition(-800 + grasses[x].getScaleX() * x, 0, 0);
        }
        // Three star tiles, each 0.9 of the surface height wide, with their top edges at the
        // surface top. A height of 1000 gives size 900, y = 100, and x = -50, 850 and 1750.
        for (int x = 0; x < stars.length; x++)
        {
            stars[x] = new CCTSprite(gl, context, 5);
            stars[x].setScale(surfaceHeight * 0.9f, surfaceHeight * 0.9f, 1);
            stars[x].setPosition(-50 + stars[x].getScaleX() * x, surfaceHeight - stars[x].getScaleY(), 0);
        }        
        // The ground is three surface widths wide and 5% of the height tall; drawFrame also uses
        // its height to lift the stars and grass.
        BG.AdjustSize(surfaceWidth, surfaceHeight);
        Ground.AdjustSize(surfaceWidth * 3, (int) (surfaceHeight * 0.05f));
    }

    /**
     * Builds four rows of 6, 10, 20 and 40 turbines, with height fractions 0.6, 0.4, 0.3 and 0.15
     * and a fresh random float for each. Spacing grows with density: in row one, x = -650 + 450 *
     * density * index, so at density 1 turbine 2 sits at 250. In row four, turbine 40 sits at -800
     * + 120 * 4 = -320. Each call replaces every turbine object.
     */
    private void setupTurbines(GL10 gl, int surfaceWidth, int surfaceHeight)
    {
        for (int x = 0; x <= 5; x++)
        {
            turbines[x] = new windTurbine(gl, context, 0, 1, surfaceHeight * 0.6f,
                    generator.nextFloat(), 1.0f);
            turbines[x].locX = -650 + 450 * _turbineDensity * x;
        }
        for (int x = 6; x < 16; x++)
        {
            turbines[x] = new windTurbine(gl, context, 0, 1, surfaceHeight * 0.4f,
                    generator.nextFloat(), 0.6f);
            turbines[x].locX = -800 + 300 * _turbineDensity * (x - 6);
        }
        for (int x = 16; x < 36; x++)
        {
            turbines[x] = new windTurbine(gl, context, 0, 1, surfaceHeight * 0.3f,
                    generator.nextFloat(), 0.3f);
            turbines[x].locX = -800 + 250 * _turbineDensity * (x - 16);
        }
        for (int x = 36; x < 76; x++)
        {
            turbines[x] = new windTurbine(gl, context, 0, 1, surfaceHeight * 0.15f,
                    generator.nextFloat(), 0.15f);
            turbines[x].locX = -800 + 120 * _turbineDensity * (x - 36);
        }
    }
    
    /**
     * Depth testing is off inside Begin2D, so later draws cover earlier ones. The drawing order is
     * stars, sky, ground, turbines, then grass.
     */
    void drawFrame(GL11 gl, int surfaceWidth, int surfaceHeight, float xOffset)
    {
        int inskyColor = engine.getSkyColor();
        int turbineStyle = engine.getTurbineStyle();
        int turbineSpeed = engine.getTurbineSpeed();
        float  turbineDensity=engine.getTurbineDensity();
        boolean showStars=engine.getShowStars();
        
        if (inskyColor != skyColor)
        {                
            skyColor = inskyColor;
            updateSkyColor();
            
        }
        // Exact float comparison, so any change in density, however small, rebuilds and
        // re-randomizes all 76 turbines.
        if (turbineDensity!=_turbineDensity)
        {
            _turbineDensity = turbineDensity;
            setupTurbines(gl, surfaceWidth, surfaceHeight);
        }
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        Begin2D(gl, surfaceWidth, surfaceHeight);
        // Sets the clear colour that the next frame's glClear uses.
        gl.glClearColor(0, 0, 0, 1.0f); // Black Background
        if (showStars)
        {
            gl.glPushMatrix();
            // As xOffset goes from 0 to 1, stars shift by 30 units while grass shifts by 600, so
            // the two layers scroll at different rates.
            gl.glTranslatef(-30*xOffset, Ground.GetHeight(), 0.0f);
            for (int x = 0; x < stars.length; x++)
            {                
                stars[x].draw(gl, true);        
            }
            gl.glPopMatrix();    
        }
        
        gl.glPushMatrix();
        gl.glTranslatef(surfaceWidth / 2, surfaceHeight / 2, 0.0f);
        BG.draw(gl, true); // Draw the sky background
        gl.glPopMatrix();
        
        gl.glPushMatrix();
        gl.glTranslatef(surfaceWidth / 2, this.Ground.GetHeight() / 2, 0);
        this.Ground.draw(gl, false);//Draw the Ground
        gl.glPopMatrix();

        for (int x = 0; x < turbines.length; x++)
        {
            turbines[x].draw(gl, surfaceWidth, surfaceHeight, xOffset,
                    turbineStyle, turbineSpeed);
        }
        gl.glPushMatrix();
        gl.glTranslatef(-600*xOffset, Ground.GetHeight(), 0.0f);
        for (int x = 0; x < grasses.length; x++)
        {                
                grasses[x].draw(gl, true);        
        }
        gl.glPopMatrix();
        End2D(gl);
    }

    /**
     * Straight-line distance between (x1, y1) and (x2, y2).
     */
    double Distance(float x1, float y1, float x2, float y2)
    {
        return Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }

    /**
     * Saves both matrices, disables depth testing, and sets an orthographic projection mapping x
     * 0..Width and y 0..Height onto the viewport, with an identity modelview. Every call must be
     * matched by End2D, which pops both pushes.
     */
    void Begin2D(GL10 gl, float Width, float Height) // Switch To An Ortho
                                                        // View
    {
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glPushMatrix();
        gl.glLoadIdentity();
        GLU.gluOrtho2D(gl, 0,  Width, 0, Height);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glPushMatrix();
        gl.glLoadIdentity();
    }

    /**
     * Undoes Begin2D in reverse order: pops the modelview matrix (the current mode), then the
     * projection matrix, returns to modelview mode and re-enables depth testing.
     */
    void End2D(GL10 gl) // Switch Back To The Old Perspective View
    {
       gl.glPopMatrix();
       gl.glMatrixMode(GL10.GL_PROJECTION);
       gl.glPopMatrix();
       gl.glMatrixMode(GL10.GL_MODELVIEW);
       gl.glEnable(GL10.GL_DEPTH_TEST);
    }

    private class vector2
    {
        public float x = 0f;

        public float y = 0f;

        vector2(float inx, float iny)
        {
            x = inx;
            y = iny;
        }
    }
}
