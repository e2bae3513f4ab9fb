package com.sydetia.WindTurbinesFree;

import javax.microedition.khronos.opengles.GL;

/**
 * Single-method hook that may return the given GL or a wrapper around it.
 */
interface GLWrapper {
    /**
     * Wraps a gl interface in another gl interface.
     * @param gl a GL interface that is to be wrapped.
     * @return either the input argument or another GL object that wraps the input argument.
     */
    GL wrap(GL gl);
}
