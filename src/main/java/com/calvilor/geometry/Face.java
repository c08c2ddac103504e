/*
 * Holds one polygon as a public list of short vertex indices.
 */
package com.calvilor.geometry;

import java.util.Vector;

public class Face { 

	public Vector<Short> tmpFaces = new Vector<Short>();

	public Face(Vector<Short> faces){
		this.tmpFaces = faces;
	}

}
