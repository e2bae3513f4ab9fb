/*
 * Draws a textured unit square that can be placed, scaled and rotated, and is used for scene
 * pieces such as grass and stars. The constructor copies the quad's corners and texture
 * coordinates into native-order direct buffers, which draw hands to GL. The setters and move and
 * rotate update each sprite's own transform state. draw applies that state inside a pushed
 * modelview matrix and pops it at the end, so one sprite's transform does not carry into the next
 * draw.
 */
package com.sydetia.WindTurbinesFree;

import android.content.Context;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class CCTSprite
{
    private float locX=0;
    private float locY=0;
    private float locZ=0;
    private Random generator = new Random();
    private float rotX=0;
    private float rotY=0;
    private float rotZ=0;
    
    private float rotYSpeed=0;
    
    private float scaleX=1;
    private float scaleY=1;
    private float scaleZ=1;
    
    private float ySpeed=0;
    private boolean visible=false;
    
    /**
     * Unit square in the XY plane with its lower-left corner at the origin, ordered for a triangle
     * strip; setPosition therefore places that corner, and setScale sets the width and height.
     */
    private float vertices[]={
            0.0f,0.0f,0.0f,
            1.0f,0.0f,0.0f,
            0.0f,1.0f,0.0f,
            1.0f,1.0f,0.0f
    };
    
    /**
     * V is flipped relative to y, so the bitmap's first row, which texImage2D stores at t = 0,
     * shows along the quad's top edge.
     */
    private float texture[] = {
            //Mapping coordinates for the vertices
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f
    };
    private FloatBuffer vertexBuffer;
    private FloatBuffer textureBuffer;
    /**
     * GL texture name bound by the two-argument draw.
     */
    private int textureptr;
    CCTSprite (GL10 gl, Context context,int intex)
    {
        textureptr=intex;
        // GL reads these arrays from native memory, so they need direct buffers in native byte
        // order with 4 bytes per float; position(0) rewinds after put so GL starts at the first
        // value.
        ByteBuffer byteBuf = ByteBuffer.allocateDirect(vertices.length * 4);
        byteBuf.order(ByteOrder.nativeOrder());
        vertexBuffer = byteBuf.asFloatBuffer();
        vertexBuffer.put(vertices);
        vertexBuffer.position(0);

        byteBuf = ByteBuffer.allocateDirect(texture.length * 4);
        byteBuf.order(ByteOrder.nativeOrder());
        textureBuffer = byteBuf.asFloatBuffer();
        textureBuffer.put(texture);
        textureBuffer.position(0);
    }
    void setScale(float inScaleX,float inScaleY,float inScaleZ)
    {
        scaleX=inScaleX;
        scaleY=inScaleY;
        scaleZ=inScaleZ;
    }
    float getScaleX()
    {
        return scaleX;
    }
    float getScaleY()
    {
        return scaleY;
    }
    void setVisibility(boolean vis)
    {
        visible=vis;
    }
    boolean getVisible()
    {
        return visible;
    }
    void setPosition(float x,float y,float z)
    {
        locX=x;
        locY=y;
        locZ=z;
    }
    float getLocX()
    {
        return locX;
    }
    float getLocY()
    {
        return locY;
    }
    float getLocZ()
    {
        return locZ;
    }
    float getYSpeed()
    {
        return ySpeed;
    }
    /**
     * Angles accumulate in degrees, the unit glRotatef takes.
     */
    void rotate(float x, float y, float z)
    {
        rotX+=x;
        rotY+=y;
        rotZ+=z;
    }
    void move(float x,float y,float z)
    {
        locX+=x;
        locY+=y;
        locZ+=z;
    }
    /**
     * Because the order is translate, scale, rotate, rotation happens about the quad's lower-left
     * corner in unit space before scaling. When blend is true, blending uses source alpha.
     * Texturing and blending are both switched off on return, while the vertex and
     * texture-coordinate client states stay enabled.
     */
    public void draw(GL10 gl, boolean blend)
    {
        gl.glPushMatrix();
        gl.glTranslatef(locX, locY , locZ);
        gl.glScalef(scaleX,scaleY,scaleZ);
        gl.glRotatef(rotX, 1, 0, 0);
        gl.glRotatef(rotY, 0, 1, 0);
        gl.glRotatef(rotZ, 0, 0, 1);
        
        gl.glEnable(GL10.GL_TEXTURE_2D);
        if (blend)
        {
           gl.glEnable(GL10.GL_BLEND);
           gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        }
        else
        {
            gl.glDisable(GL10.GL_BLEND);
        }
        
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureptr);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);        
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
        // 12 floats / 3 = 4 vertices, which the strip draws as two triangles.
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertices.length / 3);
        
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisable(GL10.GL_BLEND);
        gl.glPopMatrix();
    }
    /**
     * Same as draw(gl, blend), but binds the given texture name instead of the stored one, so one
     * quad can show several textures.
     */
    public void draw(GL10 gl, boolean blend, int intex)
    {
        gl.glPushMatrix();
        gl.glTranslatef(locX, locY , locZ);
        gl.glScalef(scaleX,scaleY,scaleZ);
        gl.glRotatef(rotX, 1, 0, 0);
        gl.glRotatef(rotY, 0, 1, 0);
        gl.glRotatef(rotZ, 0, 0, 1);
        
        gl.glEnable(GL10.GL_TEXTURE_2D);
        if (blend)
        {
           gl.glEnable(GL10.GL_BLEND);
           gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        }
        else
        {
            gl.glDisable(GL10.GL_BLEND);
        }
        
        gl.glBindTexture(GL10.GL_TEXTURE_2D, intex);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);        
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertices.length / 3);
        
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisable(GL10.GL_BLEND);
        gl.glPopMatrix();
    }
}
