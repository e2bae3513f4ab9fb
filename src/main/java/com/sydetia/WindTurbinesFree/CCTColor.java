/*
 * Holds an RGBA colour as four public floats; the no-argument constructor gives opaque red, (1, 0,
 * 0, 1).
 */
package com.sydetia.WindTurbinesFree;

public class CCTColor
{
    public float r;
    public float g;
    public float b;
    public float a;
   
    CCTColor(float inR, float inG,float inB,float inA)
    {
        r=inR;
        g=inG;
        b=inB;
        a=inA;
    }
    CCTColor()
    {
        r=1.0f;
        g=0.0f;
        b=0.0f;
        a=1.0f;
    }
}
