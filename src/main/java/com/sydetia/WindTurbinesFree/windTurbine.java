/*
 * Draws one turbine as a base sprite plus a propeller sprite spun about its own centre, both
 * shifted sideways by a scroll offset. Each draw call advances the propeller angle by the
 * milliseconds elapsed since the previous call, so spin rate follows wall time rather than frame
 * rate.
 */
package com.sydetia.WindTurbinesFree;

import android.content.Context;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class windTurbine {
	
	private float rotSpeed = 0.1f;
	private float rot = 0;
	
	
	public float locX = 0;
	public float locY = 0;
	public float locZ = 0;
	
	private Random generator = new Random();
	
	private float rotX = 0;
	private float rotY = 0;
	private float rotZ = 0;
	
	private float moveScale = 1.0f;
	
	private Context context;
	private CCTSprite base;
	private CCTSprite prop;

	private int _textureID = 0;
	
	private float _scale = 0;
	
	/**
	 * Set at construction, so the first draw's delta counts time since the turbine was created.
	 */
	long lastframe = System.currentTimeMillis();
	long now = System.currentTimeMillis();
	long delta = now - lastframe;

	windTurbine(GL10 gl, Context incontext, int intexBase, int intextProp, float scale, float inrotSpeed, float inMoveScale) {
		context = incontext; 
		_textureID = intextProp;
		_scale = scale;
		base = new CCTSprite(gl, context, 0); //TODO: get rid of int param
		base.setScale(_scale, _scale, 1);
		
		prop = new CCTSprite(gl, context, 1); //TODO: get rid of int param;
		prop.setScale(_scale * 0.75f, _scale * 0.75f, 1);
		
		moveScale = inMoveScale;
		
		// The added 0.1 keeps the propeller turning even when inrotSpeed is 0.
		rotSpeed = (inrotSpeed * 1.0f) + 0.1f;
	}
	
	public void setPropTexture(GL10 gl, int intex){
		_textureID = intex;
		prop = new CCTSprite(gl, context, _textureID);
		prop.setScale(_scale * 0.75f, _scale * 0.75f, 1);

		}
	
	
	public void draw(GL10 gl, int surfaceWidth, int surfaceHeight, float xoffset, int tex, int speed){
		
		now = System.currentTimeMillis();
		delta = now - lastframe;
				
		gl.glPushMatrix();
		// For example, xoffset 0.5 with moveScale 2 shifts the turbine left by 600 units.
		gl.glTranslatef(-xoffset * 600* moveScale, 0, 0);
		
		gl.glPushMatrix();
		gl.glTranslatef(locX, locY, 0);
		base.draw(gl, true); 
		gl.glPopMatrix();
				
		gl.glPushMatrix();
		// place the propeller hub at the top centre of the base, then spin it around its own centre
		gl.glTranslatef(locX + (base.getScaleX()/2) - (prop.getScaleX()/2), 
				locY + (base.getScaleY()) - (prop.getScaleY()/2), 
				0); 
		// Moving to the propeller centre, rotating, then moving back makes it pivot on its centre
		// instead of its corner.
		gl.glTranslatef(prop.getScaleX()/2, prop.getScaleY()/2, 0);
		gl.glRotatef (rot, 0, 0, 1);
		gl.glTranslatef(-prop.getScaleX()/2, -prop.getScaleY()/2, 0);				
		prop.draw(gl, true, tex); 
		gl.glPopMatrix();
		
		gl.glPopMatrix();
		
		// For example, rotSpeed 0.6, speed 2 and delta 20 give 0.6 * 1 * 20 / 10 = 1.2 degrees
		// less; speed 0 stops the spin.
		rot = rot - (rotSpeed * (.5f * speed) * delta) / 10;
		lastframe = System.currentTimeMillis();

		 
	}	
  
}
