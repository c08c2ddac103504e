/*
 * Plane through three face vertices; all behavior comes from CrossPlane.
 */
package com.calvilor.geometry;

import javax.vecmath.Vector3d;

public class CrossPlaneFace extends CrossPlane{

	public CrossPlaneFace(Vector3d v1, Vector3d v2, Vector3d v3) {
		super(v1,v2,v3);
	}

}
