/*
 * Builds the vertex and colour arrays for one flat quad and draws it as a four-vertex triangle
 * fan. Colours live in a float array that is copied whole to a direct buffer after every change.
 * AdjustSize must run before draw, because until then the vertex buffer holds only zeros and the
 * quad has no area.
 */
package com.sydetia.WindTurbinesFree;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Untextured quad centred on its origin, with a colour per corner that GL blends across it.
 */
public class Square
{
    /**
     * Kept only for GetHeight; the width is not stored.
     */
    private int height = 0;

    /**
     * Red, green, blue and alpha of each corner, counter-clockwise from the upper left as the
     * vertices are: UL, LL, LR, UR, so the fan faces the viewer.
     */
    private float colors[] = new float[16];
    /**
     * Direct, native-order buffers because GL reads the arrays outside the Java heap.
     */
    private FloatBuffer vertexBuffer;
    private FloatBuffer colorBuffer;

    /**
     * Colours in corner order UL, LL, LR, UR.
     */
    Square(CCTColor inUL, CCTColor inLL, CCTColor inLR, CCTColor inUR)
    {
        // Four corners of x, y and z, 4 bytes a float.
        vertexBuffer = ByteBuffer.allocateDirect(4 * 3 * 4).order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        colorBuffer = ByteBuffer.allocateDirect(colors.length * 4).order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        SetColorUL(inUL.r, inUL.g, inUL.b, inUL.a);
        SetColorLL(inLL.r, inLL.g, inLL.b, inLL.a);
        SetColorLR(inLR.r, inLR.g, inLR.b, inLR.a);
        SetColorUR(inUR.r, inUR.g, inUR.b, inUR.a);
    }

    private void SetColor(int corner, float r, float g, float b, float a)
    {
        // Corner n owns floats 4n to 4n+3; for example LR, corner 2, fills indices 8 to 11.
        colors[corner * 4] = r;
        colors[corner * 4 + 1] = g;
        colors[corner * 4 + 2] = b;
        colors[corner * 4 + 3] = a;
        // The whole array is copied from position 0, where the previous call left it, and the
        // position is reset so GL reads from the start.
        colorBuffer.put(colors);
        colorBuffer.position(0);
    }

    public void SetColorUL(float r, float g, float b, float a)
    {
        SetColor(0, r, g, b, a);
    }

    public void SetColorLL(float r, float g, float b, float a)
    {
        SetColor(1, r, g, b, a);
    }

    public void SetColorLR(float r, float g, float b, float a)
    {
        SetColor(2, r, g, b, a);
    }

    public void SetColorUR(float r, float g, float b, float a)
    {
        SetColor(3, r, g, b, a);
    }

    public void AdjustSize(int inWidth, int inHeight)
    {
        height = inHeight;
        // Half extents centre the quad on the origin: 480 by 800 gives corners at x ±240 and y
        // ±400.
        float x = inWidth / 2.0f;
        float y = height / 2.0f;
        // The vertex order UL, LL, LR, UR matches the colour order, so each colour lands on its
        // corner.
        vertexBuffer.put(new float[] { -x, y, 0, -x, -y, 0, x, -y, 0, x, y, 0 });
        vertexBuffer.position(0);
    }

    public int GetHeight()
    {
        return height;
    }

    /**
     * Expects texturing off, as CCTSprite leaves it, and leaves blending off and the colour array
     * disabled, as CCTSprite expects.
     */
    public void draw(GL10 gl, boolean blend)
    {
        if (blend)
        {
            gl.glEnable(GL10.GL_BLEND);
            // Source-alpha blending lets a corner with alpha 0 show what lies behind it, fading
            // towards the opaque corners.
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        }
        else
        {
            gl.glDisable(GL10.GL_BLEND);
        }
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
        gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
        // The vertex array is left enabled; only the colour array and blending are turned off.
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        gl.glDisable(GL10.GL_BLEND);
    }
}
